/*
 * Part of the stand-in API server (see ApiServer): contacts: friends, blacklists, public numbers, people nearby, mini games, group management.
 * A room's "roomId" in these requests is its jid (the id the app keeps rooms under).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ContactRoutes {
    static void register(ApiServer s) {
        s.route("miniGameUrl", req -> ApiServer.ok(s.table("miniGames")));
        s.route("roomTransferUrl", req -> {
            JSONObject room = s.find("rooms", "jid", req.get("roomId"));
            String to = req.get("");
            if (room == null || !req.userId().equals(room.getString("owner"))) {
                return ApiServer.fail(0, "Only the owner may hand the group over");
            }
            if (!room.getJSONArray("members").contains(to) || to.equals(room.getString("owner"))) {
                return ApiServer.fail(0, "Not a member");
            }
            room.put("owner", to);
            room.getJSONArray("managers").remove(to);
            return ApiServer.ok(null);
        });
    }

    /** 1 owner, 2 manager, 3 normal. */
    static int role(JSONObject room, String userId) {
        return userId.equals(room.getString("owner")) ? 1 : room.getJSONArray("managers").contains(userId) ? 2 : 3;
    }

    /** The room's members as the app reads them: userId, nickName, role. */
    static JSONArray members(ApiServer s, JSONObject room) {
        JSONArray members = new JSONArray();
        for (Object id : room.getJSONArray("members")) {
            JSONObject m = new JSONObject();
            m.put("userId", id);
            m.put("nickName", s.user((String) id).getString("nickName"));
            m.put("role", role(room, (String) id));
            members.add(m);
        }
        return members;
    }
}
