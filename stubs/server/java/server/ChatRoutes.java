/*
 * Part of the stand-in API server (see ApiServer): chats: rooms, meetings, chat settings, customer-service grading.
 */
package server;

import com.alibaba.fastjson.JSONObject;

class ChatRoutes {
    static void register(ApiServer s) {
        s.route("roomUrl", req -> room(s, req.get("roomJid")));
        s.route("mucRoomUrl", req -> room(s, req.get("roomJid")));
        s.route("meetingStatusUrl", req -> {
            JSONObject room = s.find("rooms", "id", req.get("roomId"));
            if (room == null) {
                return ApiServer.fail(0, "no such room");
            }
            room.put("meetingStatus", req.getInt("type", 0));
            return ApiServer.ok(null);
        });
        s.route("endpoint", req -> {
            int grade = req.getInt("grade", 0);
            if (grade < 1 || grade > 5) {
                return ApiServer.fail(0, "grade 1 to 5");
            }
            JSONObject row = new JSONObject();
            row.put("userId", req.userId());
            row.put("companyMpId", req.get("companyMpId"));
            row.put("grade", grade);
            row.put("content", req.get("content"));
            s.table("grades").add(row);
            return ApiServer.ok(null);
        });
        s.route("chatSettingsUrl", req -> {
            JSONObject row = new JSONObject();
            row.put("userId", req.userId());
            row.put("", req.get(""));
            s.table("chatSettings").add(row);
            return ApiServer.ok(null);
        });
    }

    /** A room by jid; a user's own meeting (jid = the user's id) counts as a room without members. */
    private static JSONObject room(ApiServer s, String jid) {
        JSONObject room = s.find("rooms", "jid", jid);
        if (room == null) {
            return ApiServer.fail(0, "no such room");
        }
        JSONObject data = (JSONObject) room.clone();
        data.remove("members");
        return ApiServer.ok(data);
    }
}
