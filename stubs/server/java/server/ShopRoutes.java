/*
 * Part of the stand-in API server (see ApiServer): the seller side: shops, goods publishing, specifications, shipping, relations and invites.
 */
package server;

class ShopRoutes {
    static void register(ApiServer s) {
    }
}
