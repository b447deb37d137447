/*
 * Part of the stand-in API server (see ApiServer): contacts: friends, blacklists, public numbers, people nearby, mini games, group management.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ContactRoutes {
    static void register(ApiServer s) {
        s.route("miniGameUrl", req -> ApiServer.ok(s.table("miniGames")));
    }
}
