/*
 * Part of the stand-in API server (see ApiServer): the Me tab: favourites, privacy, wallet, transfers, recharges, quick pay.
 */
package server;

class MeRoutes {
    static void register(ApiServer s) {
    }
}
