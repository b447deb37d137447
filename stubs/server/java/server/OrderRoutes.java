/*
 * Part of the stand-in API server (see ApiServer): carts, orders, payment, refunds, tracking, reviews.
 *
 * Tables (seed/order.json): "carts" (one row per cart entry: id, userId, shopId, shopName, productId,
 * productName, productPic, price, cartNum, productAttr), "settlements" (an order being confirmed: the
 * ConfirmOrder the app reads plus userId and checkedOut), "orders" (the order as the app reads it,
 * ShopProduct's field names: coverUrl = id, colorInfo = buyer id, description = shop id, rank 1–8 …),
 * "payOrders" (payOrderId, userId, orderIds, amount, paid), "refunds", "reviews", "uploads",
 * "payChannels" (the channels offered). Shops come from "shops" (seed/mall.json).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class OrderRoutes {
    private static int seq = 100;

    static void register(ApiServer s) {
        s.route("cartListUrl", req -> {
            JSONArray shops = new JSONArray();
            for (Object o : s.table("carts")) {
                JSONObject entry = (JSONObject) o;
                if (!req.userId().equals(entry.getString("userId"))) {
                    continue;
                }
                JSONObject shop = null;
                for (Object c : shops) {
                    if (((JSONObject) c).getString("shopId").equals(entry.getString("shopId"))) {
                        shop = (JSONObject) c;
                    }
                }
                if (shop == null) {
                    shop = new JSONObject();
                    shop.put("shopId", entry.getString("shopId"));
                    shop.put("shopName", entry.getString("shopName"));
                    shop.put("productList", new JSONArray());
                    shops.add(shop);
                }
                shop.getJSONArray("productList").add(entry);
            }
            return ApiServer.ok(page(shops, req.getInt("pageIndex", 0), req.getInt("pageSize", 10)));
        });
        s.route("cartUpdateNumUrl", req -> {
            JSONObject entry = cartEntry(s, req, req.get("cartProductId"));
            int num = req.getInt("num", 0);
            if (entry == null || num < 1) {
                return ApiServer.fail(0, "no such cart entry or number");
            }
            entry.put("cartNum", num);
            return ApiServer.ok(null);
        });
        s.route("cartDeleteUrl", req -> {
            for (String id : req.get("cartProductIds").split(",")) {
                s.table("carts").remove(cartEntry(s, req, id));
            }
            return ApiServer.ok(null);
        });
        s.route("cartConfirmOrderUrl", req -> {
            JSONObject address = address(s, req.userId(), req.get("addressId"));
            if (address == null) {
                return ApiServer.fail(500103, "please add a delivery address");
            }
            JSONArray items = new JSONArray();
            for (String id : req.get("cartProductIds").split(",")) {
                JSONObject entry = cartEntry(s, req, id);
                if (entry == null) {
                    return ApiServer.fail(0, "no such cart entry: " + id);
                }
                items.add(entry);
            }
            return ApiServer.ok(createSettlement(s, req.userId(), address, items));
        });
        s.route("changeOrderAddressUrl", req -> {
            JSONObject settlement = s.find("settlements", "orderId", req.get("settlementId"));
            if (settlement == null || !req.userId().equals(settlement.getString("userId"))) {
                return ApiServer.fail(0, "no such order");
            }
            JSONObject address = new JSONObject();
            address.put("addressId", req.get("id"));
            address.put("phone", req.get("id"));
            address.put("name", req.get("detail"));
            address.put("detail", req.get("areaCode"));
            address.put("province", req.get("telephone"));
            address.put("city", req.get("userName"));
            address.put("default", "1".equals(req.get("isDefault")));
            settlement.put("address", address);
            return ApiServer.ok(null);
        });
        s.route("checkOutUrl", req -> {
            JSONObject settlement = s.find("settlements", "orderId", req.get("id"));
            if (settlement == null || !req.userId().equals(settlement.getString("userId"))) {
                return ApiServer.fail(0, "no such order");
            }
            if (settlement.getBooleanValue("checkedOut")) {
                return ApiServer.fail(600103, "the order has been placed already");
            }
            settlement.put("checkedOut", true);
            List<String> orderIds = new ArrayList<>();
            BigDecimal amount = BigDecimal.ZERO;
            for (Object o : settlement.getJSONArray("products")) {
                JSONObject order = createOrder(s, req.user, settlement.getJSONObject("address"), (JSONObject) o);
                orderIds.add(order.getString("coverUrl"));
                amount = amount.add(order.getBigDecimal("category"));
            }
            return ApiServer.ok(payOrder(s, req.userId(), orderIds, amount));
        });

        s.route("payChannelsUrl", req -> {
            JSONObject payOrder = payOrder(s, req);
            if (payOrder == null) {
                return ApiServer.fail(0, "no such payment");
            }
            JSONObject data = new JSONObject();
            data.put("payChannelList", s.table("payChannels"));
            data.put("balance", req.user.getDoubleValue("balance"));
            return ApiServer.ok(data);
        });
        s.route("payPrepayUrl", req -> {
            JSONObject payOrder = payOrder(s, req);
            if (payOrder == null || payOrder.getBooleanValue("paid")) {
                return ApiServer.fail(600103, "no such payment, or paid already");
            }
            String channel = req.get("channelId");
            payOrder.put("channel", channel);
            String nonce = Long.toHexString(System.nanoTime());
            JSONObject data = new JSONObject();
            if ("ALIPAY".equals(channel)) {
                // A real Alipay app payment string holds fields such as app_id, method and
                // biz_content and is signed with the merchant's RSA key (sign_type RSA2). This one
                // holds only the trade number, amount and a nonce with an MD5 of them as its sign,
                // so it is not in the form the Alipay SDK expects.
                String info = "out_trade_no=" + payOrder.getString("payOrderId") + "&total_amount=" + payOrder.getString("amount") + "&nonce=" + nonce;
                data.put("orderInfo", info + "&sign=" + md5(info));
            } else if ("WXPAY".equals(channel)) {
                // WeChat Pay's APP payment needs the merchant's appid and partnerid, plus a
                // package of "Sign=WXPay" and a sign made with the merchant key over all of these
                // fields. Here both ids are empty, there is no package, and the sign covers only
                // the prepayId and the nonce.
                data.put("appId", "");
                data.put("partnerId", "");
                data.put("prepayId", "wx" + payOrder.getString("payOrderId"));
                data.put("nonceStr", nonce);
                data.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("sign", md5(data.getString("prepayId") + nonce));
            } else {
                return ApiServer.fail(0, "unknown channel: " + channel);
            }
            return ApiServer.ok(data);
        });
        // The balance payment: the pay password (as its MD5), the balance, then the money moves.
        s.route("payExecuteUrl", req -> {
            JSONObject payOrder = payOrder(s, req);
            if (payOrder == null || payOrder.getBooleanValue("paid")) {
                return ApiServer.fail(600103, "no such payment, or paid already");
            }
            String password = req.user.getString("payPassword");
            if (password == null) {
                return ApiServer.fail(1040301, "no pay password set yet");
            }
            if (!md5(password).equals(req.get("payPassword"))) {
                return ApiServer.fail(1040302, "wrong pay password");
            }
            BigDecimal amount = payOrder.getBigDecimal("amount");
            BigDecimal balance = req.user.getBigDecimal("balance");
            if (balance.compareTo(amount) < 0) {
                return ApiServer.fail(1040303, "balance not enough");
            }
            req.user.put("balance", balance.subtract(amount).doubleValue());
            payOrder.put("paid", true);
            payOrder.put("channel", "BALANCE");
            for (Object id : payOrder.getJSONArray("orderIds")) {
                JSONObject order = s.find("orders", "coverUrl", id);
                order.put("rank", 2);
                order.put("expireTime", now());
            }
            return ApiServer.ok(null);
        });

        s.route("mallOrderList", req -> {
            int status = req.getInt("status", 0);
            String shopId = req.get("shopId");
            JSONArray found = new JSONArray();
            for (Object o : s.table("orders")) {
                JSONObject order = (JSONObject) o;
                boolean mine = shopId == null ? req.userId().equals(order.getString("colorInfo")) : shopId.equals(order.getString("description"));
                if (mine && (status == 0 || order.getIntValue("rank") == status)) {
                    found.add(order);
                }
            }
            found.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("startTime"), ((JSONObject) a).getLongValue("startTime")));
            return ApiServer.ok(page(found, req.getInt("pageIndex", 0), req.getInt("pageSize", 20)));
        });
        s.route("mallOrderDetail", req -> {
            JSONObject order = s.find("orders", "coverUrl", req.get("orderId"));
            return order == null ? ApiServer.fail(0, "no such order") : ApiServer.ok(order);
        });
        s.route("mallOrderCancel", req -> {
            // The buyer or the shop's owner cancels.
            JSONObject order = order(s, req) != null ? order(s, req) : ShopRoutes.sellerOrder(s, req);
            if (order == null || order.getIntValue("rank") > 2) {
                return ApiServer.fail(0, "this order can not be cancelled");
            }
            if (order.getIntValue("rank") == 2) {
                JSONObject buyer = s.user(order.getString("colorInfo"));
                buyer.put("balance", buyer.getBigDecimal("balance").add(order.getBigDecimal("category")).doubleValue());
            }
            order.put("rank", 7);
            return ApiServer.ok(null);
        });
        s.route("mallOrderPayInfo", req -> {
            JSONObject order = s.find("orders", "coverUrl", req.get("orderId"));
            if (order == null || order.getIntValue("rank") != 1) {
                return ApiServer.fail(600103, "this order can not be paid now");
            }
            return ApiServer.ok(payOrder(s, req.userId(), Arrays.asList(order.getString("coverUrl")), order.getBigDecimal("category")));
        });
        ApiServer.Route receipt = req -> {
            JSONObject order = order(s, req);
            if (order == null || order.getIntValue("rank") != 3) {
                return ApiServer.fail(0, "this order is not on its way");
            }
            order.put("rank", 8);
            order.put("status", 3);
            order.put("publishTime", now());
            return ApiServer.ok(null);
        };
        s.route("mallOrderFinish", receipt);
        s.route("mallOrderConfirmReceipt", receipt);
        s.route("mallOrderDelete", req -> {
            JSONObject order = order(s, req);
            if (order == null || order.getIntValue("rank") < 5) {
                return ApiServer.fail(0, "this order can not be deleted");
            }
            s.table("orders").remove(order);
            return ApiServer.ok(null);
        });
        // The shop's owner, as a chat partner: orderId = user id, orderNo = nickname, goodsImage = shop name.
        s.route("mallShopInfo", req -> {
            JSONObject shop = s.find("shops", "shopId", req.get("shopId"));
            if (shop == null) {
                return ApiServer.fail(0, "no such shop");
            }
            JSONObject owner = s.user(shop.getString("userId"));
            JSONObject data = new JSONObject();
            data.put("orderId", owner.getString("userId"));
            data.put("orderNo", owner.getString("nickName"));
            data.put("goodsImage", shop.getString("shopName"));
            return ApiServer.ok(data);
        });
        s.route("orderTrackUrl", req -> {
            JSONObject order = s.find("orders", "coverUrl", req.get("orderId"));
            if (order == null) {
                return ApiServer.fail(0, "no such order");
            }
            JSONArray lines = new JSONArray();
            if (order.getJSONArray("images") != null) {
                lines.addAll(order.getJSONArray("images"));
            }
            java.util.Collections.reverse(lines);
            return ApiServer.ok(lines);
        });
        s.route("refundUrl", req -> {
            JSONObject order = order(s, req);
            if (order == null || order.getIntValue("rank") != 8 || order.getIntValue("stock") > 0) {
                return ApiServer.fail(0, "no refund can be asked for this order");
            }
            JSONObject refund = new JSONObject();
            refund.put("orderId", order.getString("coverUrl"));
            refund.put("content", req.get("reason"));
            refund.put("timestamp", now());
            s.table("refunds").add(refund);
            order.put("rank", 4);
            order.put("stock", 1);
            return ApiServer.ok(null);
        });
        s.route("evaluateAddUrl", req -> {
            JSONObject order = order(s, req);
            if (order == null || order.getIntValue("rank") != 8 || order.getIntValue("sales") == 1) {
                return ApiServer.fail(0, "this order can not be reviewed");
            }
            for (Object o : com.alibaba.fastjson.JSON.parseArray(req.get("jsonData"))) {
                JSONObject entry = (JSONObject) o;
                JSONObject review = new JSONObject();
                review.put("productId", entry.getString("shopPhone"));
                review.put("spec", entry.getString("shopName"));
                review.put("comment", entry.getString("shopLogo"));
                review.put("images", entry.getString("shopAddress"));
                review.put("orderId", order.getString("coverUrl"));
                review.put("shopId", req.get("shopId"));
                review.put("userId", req.userId());
                review.put("nickName", req.user.getString("nickName"));
                review.put("time", now());
                s.table("reviews").add(review);
            }
            order.put("sales", 1);
            return ApiServer.ok("");
        });
        s.route("upload", req -> {
            byte[] data = Base64.getDecoder().decode(req.get("file"));
            JSONObject upload = new JSONObject();
            upload.put("id", String.valueOf(++seq));
            upload.put("name", req.get("name"));
            upload.put("size", data.length);
            upload.put("data", req.get("file"));
            upload.put("url", req.base + "/uploads/" + upload.getString("id") + "/" + req.get("name"));
            s.table("uploads").add(upload);
            return ApiServer.ok(upload.getString("url"));
        });
    }

    /**
     * A new order being confirmed from goods entries (cart rows, or goods bought at once: shopId,
     * shopName, productId, productName, productPic, price, cartNum, productAttr, and id when from
     * the cart), grouped by shop; each shop's freight is its "freight" in "shops", or 0.
     */
    public static JSONObject createSettlement(ApiServer s, String userId, JSONObject address, JSONArray items) {
        JSONObject settlement = new JSONObject();
        settlement.put("orderId", "S" + (++seq));
        settlement.put("userId", userId);
        settlement.put("address", address);
        JSONArray products = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            JSONObject group = null;
            for (Object p : products) {
                if (((JSONObject) p).getString("shopId").equals(item.getString("shopId"))) {
                    group = (JSONObject) p;
                }
            }
            if (group == null) {
                JSONObject shop = s.find("shops", "shopId", item.getString("shopId"));
                String fare = shop == null || shop.getString("freight") == null ? "0" : shop.getString("freight");
                group = new JSONObject();
                group.put("shopId", item.getString("shopId"));
                group.put("shopName", item.getString("shopName"));
                group.put("fare", fare);
                group.put("productList", new JSONArray());
                products.add(group);
                total = total.add(new BigDecimal(fare));
            }
            group.getJSONArray("productList").add(item);
            total = total.add(item.getBigDecimal("price").multiply(new BigDecimal(item.getIntValue("cartNum"))));
        }
        settlement.put("products", products);
        settlement.put("totalPrice", total.setScale(2).toPlainString());
        s.table("settlements").add(settlement);
        return settlement;
    }

    /** One shop's part of a settlement becomes an unpaid order; its cart entries leave the cart. */
    private static JSONObject createOrder(ApiServer s, JSONObject buyer, JSONObject address, JSONObject group) {
        JSONObject order = new JSONObject();
        String id = "O" + (++seq);
        order.put("coverUrl", id);
        order.put("brand", "2026" + id.substring(1));
        order.put("description", group.getString("shopId"));
        order.put("remark", group.getString("shopName"));
        order.put("colorInfo", buyer.getString("userId"));
        order.put("materialInfo", buyer.getString("nickName"));
        order.put("rank", 1);
        order.put("status", 0);
        order.put("startTime", now());
        order.put("title", group.getString("fare"));
        BigDecimal total = new BigDecimal(group.getString("fare"));
        JSONArray attributes = new JSONArray();
        for (Object o : group.getJSONArray("productList")) {
            JSONObject item = (JSONObject) o;
            JSONObject attribute = new JSONObject();
            attribute.put("unit", item.getString("productId"));
            attribute.put("group", item.getString("productName"));
            attribute.put("code", item.getString("productPic"));
            attribute.put("flag", item.getString("cartNum"));
            attribute.put("value", item.getString("productAttr"));
            attribute.put("name", item.getString("price"));
            attributes.add(attribute);
            total = total.add(item.getBigDecimal("price").multiply(new BigDecimal(item.getIntValue("cartNum"))));
            if (item.getString("id") != null) {
                s.table("carts").remove(s.find("carts", "id", item.getString("id")));
            }
        }
        order.put("attributes", attributes);
        order.put("category", total.setScale(2).toPlainString());
        JSONObject stats = new JSONObject();
        stats.put("name", address.getString("city"));
        stats.put("areaCode", address.getString("detail"));
        stats.put("phone", address.getString("province"));
        stats.put("address", address.getString("name"));
        order.put("stats", stats);
        order.put("images", new JSONArray());
        s.table("orders").add(order);
        return order;
    }

    private static JSONObject payOrder(ApiServer s, String userId, List<String> orderIds, BigDecimal amount) {
        JSONObject payOrder = new JSONObject();
        payOrder.put("payOrderId", "P" + (++seq));
        payOrder.put("userId", userId);
        payOrder.put("orderIds", new JSONArray(new ArrayList<>(orderIds)));
        payOrder.put("amount", amount.setScale(2).toPlainString());
        payOrder.put("paid", false);
        s.table("payOrders").add(payOrder);
        JSONObject data = new JSONObject();
        data.put("payOrderId", payOrder.getString("payOrderId"));
        data.put("orderId", String.join(",", orderIds));
        return data;
    }

    private static JSONObject payOrder(ApiServer s, ApiServer.Req req) {
        JSONObject payOrder = s.find("payOrders", "payOrderId", req.get("payOrderId"));
        return payOrder != null && req.userId().equals(payOrder.getString("userId")) ? payOrder : null;
    }

    /** The buyer's order named by orderId, or null. */
    private static JSONObject order(ApiServer s, ApiServer.Req req) {
        JSONObject order = s.find("orders", "coverUrl", req.get("orderId"));
        return order != null && req.userId().equals(order.getString("colorInfo")) ? order : null;
    }

    private static JSONObject cartEntry(ApiServer s, ApiServer.Req req, String id) {
        JSONObject entry = s.find("carts", "id", id);
        return entry != null && req.userId().equals(entry.getString("userId")) ? entry : null;
    }

    /** The user's address of that id, else the user's default one; null when none. */
    private static JSONObject address(ApiServer s, String userId, String addressId) {
        for (Object o : s.table("addresses")) {
            JSONObject a = (JSONObject) o;
            if (userId.equals(a.getString("userId")) && (addressId == null ? a.getBooleanValue("default") : addressId.equals(a.getString("addressId")))) {
                return a;
            }
        }
        return null;
    }

    private static JSONArray page(JSONArray all, int pageIndex, int pageSize) {
        JSONArray page = new JSONArray();
        for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
