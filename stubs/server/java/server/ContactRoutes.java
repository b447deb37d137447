/*
 * Part of the stand-in API server (see ApiServer): contacts: friends, blacklists, public numbers, people nearby, mini games, group management.
 */
package server;

class ContactRoutes {
    static void register(ApiServer s) {
    }
}
