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
        // The users within 50 km of the signed-in user's position, nearest first; "sex" "1" men, "0" women, "" all.
        s.route("nearbyUserUrl", req -> {
            JSONObject me = s.find("positions", "userId", req.userId());
            String sex = req.get("sex");
            JSONArray near = new JSONArray();
            for (Object o : s.table("positions")) {
                JSONObject p = (JSONObject) o;
                double km = me == null ? 0 : distance(me, p);
                if (me != null && p != me && km <= 50 && (sex == null || sex.isEmpty() || sex.equals(p.getString("sex")))) {
                    JSONObject u = new JSONObject();
                    u.put("userId", p.getString("userId"));
                    u.put("nickName", s.user(p.getString("userId")).getString("nickName"));
                    u.put("sex", p.getIntValue("sex"));
                    u.put("distance", km);
                    near.add(u);
                }
            }
            near.sort((a, b) -> Double.compare(((JSONObject) a).getDoubleValue("distance"), ((JSONObject) b).getDoubleValue("distance")));
            return ApiServer.ok(near);
        });
        // The group's blacklisted members; the owner and managers only.
        s.route("blackListUrl", req -> {
            JSONObject room = s.find("rooms", "jid", req.get("roomId"));
            if (room == null || role(room, req.userId()) > 2) {
                return ApiServer.fail(0, "Only the owner and managers see the blacklist");
            }
            JSONArray black = new JSONArray();
            for (Object o : members(s, room)) {
                if (room.getJSONArray("blacklist").contains(((JSONObject) o).getString("userId"))) {
                    black.add(o);
                }
            }
            return ApiServer.ok(black);
        });
        s.route("removeBlackListUrl", req -> {
            JSONObject room = s.find("rooms", "jid", req.get("roomId"));
            if (room == null || role(room, req.userId()) > 2) {
                return ApiServer.fail(0, "Only the owner and managers may change the blacklist");
            }
            if (!room.getJSONArray("blacklist").remove(req.get("userId"))) {
                return ApiServer.fail(0, "Not on the blacklist");
            }
            return ApiServer.ok(null);
        });
        // Puts a member of the group on its blacklist (what blackListUrl reads); the owner and managers only.
        s.route("addBlackListUrl", req -> {
            JSONObject room = s.find("rooms", "jid", req.get("roomId"));
            if (room == null || role(room, req.userId()) > 2) {
                return ApiServer.fail(0, "Only the owner and managers may change the blacklist");
            }
            if (!room.getJSONArray("members").contains(req.get("userId")) || room.getJSONArray("blacklist").contains(req.get("userId"))) {
                return ApiServer.fail(0, "Not a member, or on the blacklist already");
            }
            room.getJSONArray("blacklist").add(req.get("userId"));
            return ApiServer.ok(null);
        });
        // Adds a friend or agrees to a request: the two become friends both ways.
        s.route("friendsAttentionAdd", req -> {
            String to = req.get("toUserId");
            if (s.user(to) == null || to.equals(req.userId())) {
                return ApiServer.fail(0, "No such user");
            }
            friendship(s, req.userId(), to).put("status", 2);
            friendship(s, to, req.userId()).put("status", 2);
            return ApiServer.ok(new JSONObject());
        });
        // Takes the user off the blacklist: friends again (2) if the other still has them as a friend, else following (1).
        s.route("friendsBlacklistDelete", req -> {
            String to = req.get("toUserId");
            JSONObject mine = friendship(s, req.userId(), to);
            if (mine.getIntValue("status") != -1) {
                return ApiServer.fail(0, "Not on the blacklist");
            }
            mine.put("status", friendship(s, to, req.userId()).getIntValue("status") == 2 ? 2 : 1);
            JSONObject data = new JSONObject();
            data.put("status", mine.getIntValue("status"));
            return ApiServer.ok(data);
        });
        // Stops following a public number.
        s.route("publicNumberDelete", req -> {
            JSONObject follow = null;
            for (Object o : s.table("follows")) {
                JSONObject f = (JSONObject) o;
                if (req.userId().equals(f.getString("userId")) && f.getString("toUserId").equals(req.get("toUserId"))) {
                    follow = f;
                }
            }
            if (follow == null) {
                return ApiServer.fail(0, "Not followed");
            }
            s.table("follows").remove(follow);
            return ApiServer.ok(null);
        });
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

    /** The friends row from userId to toUserId, made (status 0) if missing. */
    static JSONObject friendship(ApiServer s, String userId, String toUserId) {
        for (Object o : s.table("friends")) {
            JSONObject f = (JSONObject) o;
            if (userId.equals(f.getString("userId")) && toUserId.equals(f.getString("toUserId"))) {
                return f;
            }
        }
        JSONObject f = new JSONObject();
        f.put("userId", userId);
        f.put("toUserId", toUserId);
        f.put("status", 0);
        s.table("friends").add(f);
        return f;
    }

    /** Great-circle distance in km between two positions (lat, lng in degrees). */
    static double distance(JSONObject a, JSONObject b) {
        double la1 = Math.toRadians(a.getDoubleValue("lat")), la2 = Math.toRadians(b.getDoubleValue("lat"));
        double dLat = la2 - la1, dLng = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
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
