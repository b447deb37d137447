/*
 * Part of the stand-in API server (see ApiServer): chats: rooms, meetings, chat settings, customer-service grading.
 */
package server;

class ChatRoutes {
    static void register(ApiServer s) {
    }
}
