/*
 * Part of the stand-in API server (see ApiServer): the Me tab: favourites, privacy, wallet, transfers, recharges, quick pay.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class MeRoutes {
    static void register(ApiServer s) {
        // Sets the pay password; changing one needs the old one.
        s.route("updatePayPasswordUrl", req -> {
            String old = req.user.getString("payPassword");
            if (old != null && !old.equals(req.get("oldPassword"))) {
                return ApiServer.fail(1040302, "wrong pay password");
            }
            req.user.put("payPassword", req.get("password"));
            return ApiServer.ok(null);
        });

        // The user's favourites of one type (0: all), newest first, a page at a time.
        s.route("collectListUrl", req -> {
            int type = req.getInt("type", 0);
            List<JSONObject> mine = new ArrayList<>();
            for (Object o : s.table("collections")) {
                JSONObject c = (JSONObject) o;
                if (c.getString("userId").equals(req.userId()) && (type == 0 || c.getIntValue("type") == type)) {
                    mine.add(c);
                }
            }
            mine.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
            int size = req.getInt("pageSize", 10);
            int from = Math.min(mine.size(), req.getInt("pageIndex", 0) * size);
            return ApiServer.ok(new JSONArray(new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + size)))));
        });

        // Adds a chat message to the user's favourites, with the fields that collectListUrl gives back.
        s.route("collectAddUrl", req -> {
            JSONObject favourite = new JSONObject();
            for (String key : Arrays.asList("type", "msg", "url", "fileName", "fileSize", "fileLength", "collectMsgId", "toUserId", "toUserName")) {
                favourite.put(key, req.get(key));
            }
            favourite.put("emojiId", UUID.randomUUID().toString());
            favourite.put("userId", req.userId());
            favourite.put("createTime", System.currentTimeMillis() / 1000);
            s.table("collections").add(favourite);
            return ApiServer.ok(null);
        });

        // Deletes the user's favourites with the given ids (comma separated).
        s.route("collectDeleteUrl", req -> {
            List<String> ids = Arrays.asList(req.get("emojiId").split(","));
            s.table("collections").removeIf(o -> ((JSONObject) o).getString("userId").equals(req.userId())
                    && ids.contains(((JSONObject) o).getString("emojiId")));
            return ApiServer.ok(null);
        });

        // Records a report of a favourite's content for review.
        s.route("collectReportUrl", req -> {
            JSONObject favourite = s.find("collections", "emojiId", req.get("emojiId"));
            if (favourite == null) {
                return ApiServer.fail(0, "no such favourite");
            }
            JSONObject report = new JSONObject();
            report.put("emojiId", favourite.getString("emojiId"));
            report.put("reporterId", req.userId());
            report.put("time", System.currentTimeMillis());
            s.table("reports").add(report);
            return ApiServer.ok(null);
        });

        s.route("getPrivacyUrl", req -> ApiServer.ok(privacy(s, req.userId())));

        // authSwitch is a number; every other field given is a privacy list of user ids.
        s.route("updatePrivacyUrl", req -> {
            JSONObject setting = privacy(s, req.userId());
            for (String key : req.params.keySet()) {
                if (key.equals("access_token") || key.equals("userId")) {
                    continue;
                }
                String value = req.get(key);
                if (key.equals("authSwitch")) {
                    setting.put(key, Integer.parseInt(value));
                } else {
                    setting.put(key, new JSONArray(value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")))));
                }
            }
            return ApiServer.ok(null);
        });

        s.route("hideChatPasswordUrl", req -> {
            String password = req.get("password");
            if (password == null || !password.matches("\\d{6}")) {
                return ApiServer.fail(0, "the password has six digits");
            }
            req.user.put("hideChatPassword", password);
            return ApiServer.ok(null);
        });

        // Users whose phone number (with or without the area code) or nickname is the key.
        s.route("userSearchUrl", req -> {
            String key = req.get("nickname");
            JSONArray found = new JSONArray();
            for (Object o : s.table("users")) {
                JSONObject u = (JSONObject) o;
                String phone = u.getString("telephone");
                String area = u.getString("areaCode");
                if (key.equals(phone) || key.equals(u.getString("nickName"))
                        || (area != null && phone != null && phone.equals(area + key))) {
                    found.add(publicUser(u));
                }
            }
            int size = req.getInt("pageSize", 10);
            int from = Math.min(found.size(), req.getInt("pageIndex", 0) * size);
            return ApiServer.ok(new JSONArray(new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)))));
        });

        s.route("walletBalanceUrl", req -> {
            JSONObject data = new JSONObject();
            data.put("balance", req.user.getDoubleValue("balance"));
            return ApiServer.ok(data);
        });

        // Moves money from the user's balance to another user's, with the pay password.
        s.route("transferMoneyUrl", req -> {
            JSONObject to = s.user(req.get("toUserId"));
            BigDecimal money = money(req.get("money"));
            JSONObject refused = checkPay(req, money);
            if (refused != null) {
                return refused;
            }
            if (to == null || to == req.user) {
                return ApiServer.fail(0, "no such payee");
            }
            move(s, req.user, to, money, 7, 8, "Transfer to " + to.getString("nickName"), "Transfer from " + req.user.getString("nickName"));
            return ApiServer.ok(null);
        });

        // Records a declared recharge with the payer's name (type 3 bank, 1 WeChat, 2 Alipay) as pending:
        // the payment was made outside the app, so the balance changes only once it is confirmed.
        s.route("scanRechargeUrl", req -> {
            BigDecimal money = money(req.get("money"));
            if (money == null) {
                return ApiServer.fail(0, "wrong amount");
            }
            JSONObject recharge = new JSONObject();
            recharge.put("userId", req.userId());
            recharge.put("money", money);
            recharge.put("type", req.getInt("type", 0));
            recharge.put("payName", req.get("payName"));
            recharge.put("time", System.currentTimeMillis());
            recharge.put("status", "pending");
            s.table("recharges").add(recharge);
            return ApiServer.ok(recharge);
        });

        s.route("transferRecordsUrl", req -> {
            List<JSONObject> mine = new ArrayList<>();
            for (Object o : s.table("transferRecords")) {
                if (((JSONObject) o).getString("userId").equals(req.userId())) {
                    mine.add((JSONObject) o);
                }
            }
            mine.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
            JSONObject data = new JSONObject();
            data.put("pageData", new JSONArray(new ArrayList<>(mine)));
            return ApiServer.ok(data);
        });

        // An outside order named by its link's appId and prepayId; the sign must match.
        s.route("payOrderInfoUrl", req -> {
            JSONObject order = payOrder(s, req);
            if (order == null) {
                return ApiServer.fail(0, "no such order");
            }
            JSONObject info = new JSONObject();
            info.put("desc", order.getString("desc"));
            info.put("money", order.getBigDecimal("money"));
            info.put("payeeName", s.user(order.getString("payeeId")).getString("nickName"));
            info.put("status", order.getIntValue("status"));
            return ApiServer.ok(info);
        });

        // Pays an outside order from the balance, with the pay password.
        s.route("payOrderUrl", req -> {
            JSONObject order = payOrder(s, req);
            if (order == null) {
                return ApiServer.fail(0, "no such order");
            }
            if (order.getIntValue("status") == 1) {
                return ApiServer.fail(0, "the order is paid already");
            }
            BigDecimal money = order.getBigDecimal("money");
            JSONObject refused = checkPay(req, money);
            if (refused != null) {
                return refused;
            }
            move(s, req.user, s.user(order.getString("payeeId")), money, 10, 11, order.getString("desc"), order.getString("desc"));
            order.put("status", 1);
            order.put("payerId", req.userId());
            return ApiServer.ok(null);
        });
    }

    private static JSONObject privacy(ApiServer s, String userId) {
        JSONObject setting = s.find("privacy", "userId", userId);
        if (setting == null) {
            setting = new JSONObject();
            setting.put("userId", userId);
            setting.put("authSwitch", 0);
            s.table("privacy").add(setting);
        }
        return setting;
    }

    private static JSONObject publicUser(JSONObject u) {
        JSONObject p = new JSONObject();
        for (String key : new String[]{"userId", "nickName", "telephone", "areaCode", "account"}) {
            p.put(key, u.get(key));
        }
        return p;
    }

    private static JSONObject payOrder(ApiServer s, ApiServer.Req req) {
        for (Object o : s.table("payOrders")) {
            JSONObject order = (JSONObject) o;
            if (order.getString("appId").equals(req.get("appId")) && order.getString("prepayId").equals(req.get("prepayId"))
                    && order.getString("sign").equals(req.get("sign"))) {
                return order;
            }
        }
        return null;
    }

    /** Null when the user may pay the amount; else the refusal. */
    private static JSONObject checkPay(ApiServer.Req req, BigDecimal money) {
        String password = req.user.getString("payPassword");
        if (password == null) {
            return ApiServer.fail(1040301, "no pay password set");
        }
        if (!password.equals(req.get("password"))) {
            return ApiServer.fail(1040302, "wrong pay password");
        }
        if (money == null) {
            return ApiServer.fail(0, "wrong amount");
        }
        if (balance(req.user).compareTo(money) < 0) {
            return ApiServer.fail(1040303, "balance too low");
        }
        return null;
    }

    private static BigDecimal money(String text) {
        try {
            BigDecimal money = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
            return money.signum() > 0 ? money : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BigDecimal balance(JSONObject user) {
        return user.getBigDecimal("balance") == null ? BigDecimal.ZERO : user.getBigDecimal("balance");
    }

    private static void move(ApiServer s, JSONObject from, JSONObject to, BigDecimal money, int outType, int inType, String outDesc, String inDesc) {
        from.put("balance", balance(from).subtract(money));
        to.put("balance", balance(to).add(money));
        long now = System.currentTimeMillis();
        record(s, from.getString("userId"), outType, money, outDesc, now);
        record(s, to.getString("userId"), inType, money, inDesc, now);
    }

    /** A wallet record; types 1, 2, 3, 4, 7, 10 and 12 are money out. */
    private static void record(ApiServer s, String userId, int type, BigDecimal money, String desc, long time) {
        JSONObject r = new JSONObject();
        r.put("userId", userId);
        r.put("type", type);
        r.put("money", money);
        r.put("desc", desc);
        r.put("status", 1);
        r.put("time", time);
        s.table("transferRecords").add(r);
    }
}
