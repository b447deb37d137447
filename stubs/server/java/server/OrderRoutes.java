/*
 * Part of the stand-in API server (see ApiServer): carts, orders, payment, refunds, tracking, reviews.
 */
package server;

class OrderRoutes {
    static void register(ApiServer s) {
    }
}
