/*
 * Part of the stand-in API server (see ApiServer): the mall for buyers: home goods, categories, search, goods detail, shops, reviews, favourites.
 */
package server;

class MallRoutes {
    static void register(ApiServer s) {
    }
}
