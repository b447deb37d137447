/*
 * Part of the stand-in API server (see ApiServer): the seller side: shops, goods publishing, specifications, shipping, relations and invites.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

class ShopRoutes {
    /** A shop's review state ("state"; a seeded shop without one is open): 0 under review, 1 open, -1 rejected, -2 banned. */
    static final int OPEN = 1;

    static void register(ApiServer s) {
        // The user's shop as the app's OrderDetail carries it (createTime = shop id, status = reward strategy, goodsName = picture, goodsImage = name, receiverAddress = notice, quantity = invite code needed); no shop: no data.
        s.route("myShopUrl", req -> {
            JSONObject shop = s.find("shops", "userId", req.userId());
            // Only an open shop is the user's to run.
            if (shop == null || state(shop) != OPEN) {
                return ApiServer.ok(null);
            }
            JSONObject row = new JSONObject();
            row.put("createTime", shop.getString("shopId"));
            row.put("status", shop.getIntValue("status"));
            row.put("goodsName", shop.getString("shopImg"));
            row.put("goodsImage", shop.getString("shopName"));
            row.put("receiverAddress", shop.getString("notice"));
            row.put("quantity", shop.getIntValue("quantity"));
            return ApiServer.ok(row);
        });

        // The user's shop whatever its review state (createTime = shop id, status = state); no shop: no data.
        s.route("shopStateUrl", req -> {
            JSONObject shop = s.find("shops", "userId", req.userId());
            if (shop == null) {
                return ApiServer.ok(null);
            }
            JSONObject row = new JSONObject();
            row.put("createTime", shop.getString("shopId"));
            row.put("status", state(shop));
            return ApiServer.ok(row);
        });

        s.route("shopLicenseCheckUrl", req -> ApiServer.ok(s.table("shopLicense").getJSONObject(0).getString("required")));

        // 200105: the licence is missing or not a Base64 JPEG; 222103: an application of the user is under review (confirming replaces it).
        s.route("shopApplyUrl", req -> {
            if (isEmpty(req.get("shopImg")) || isEmpty(req.get("shopName")) || isEmpty(req.get("rewardStrategy"))) {
                return ApiServer.fail(0, "shop picture, name and reward strategy are needed");
            }
            if ("1".equals(s.table("shopLicense").getJSONObject(0).getString("required")) && !isJpeg(req.get("businessLicense"))) {
                return ApiServer.fail(200105, "the business licence is not valid");
            }
            JSONObject shop = s.find("shops", "userId", req.userId());
            if (shop != null && state(shop) == 0 && !shop.getBooleanValue("replace")) {
                shop.put("replace", true);
                return ApiServer.fail(222103, "an application is under review");
            }
            if (shop != null && state(shop) != 0) {
                return ApiServer.fail(0, "the user has a shop");
            }
            if (shop == null) {
                shop = new JSONObject();
                shop.put("shopId", "s" + UUID.randomUUID().toString().substring(0, 8));
                shop.put("userId", req.userId());
                shop.put("nickName", req.user.getString("nickName"));
                shop.put("freight", "0.00");
                shop.put("totalPrice", 0);
                s.table("shops").add(shop);
            }
            shop.put("state", 0);
            shop.put("replace", false);
            shop.put("businessLicense", req.get("businessLicense"));
            edit(shop, req);
            JSONObject data = new JSONObject();
            data.put("createTime", shop.getString("shopId"));
            return ApiServer.ok(data);
        });

        s.route("shopUpdateUrl", req -> {
            JSONObject shop = s.find("shops", "shopId", req.get("shopId"));
            if (shop == null || !shop.getString("userId").equals(req.userId())) {
                return ApiServer.fail(500101, "no such shop");
            }
            if (isEmpty(req.get("shopName"))) {
                return ApiServer.fail(0, "the shop name is needed");
            }
            edit(shop, req);
            return ApiServer.ok(null);
        });

        // The shop's goods passed on by users: material = goods id, transferName / transferImage = who passed it (name, user id).
        s.route("transferGoodsListUrl", req -> {
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("transfers")) {
                JSONObject t = (JSONObject) o;
                JSONObject goods = s.find("products", "id", t.getString("productId"));
                if (req.get("shopId") != null && req.get("shopId").equals(t.getString("shopId")) && goods != null) {
                    JSONObject row = new JSONObject();
                    row.put("material", goods.getString("id"));
                    row.put("transferName", s.user(t.getString("userId")).getString("nickName"));
                    row.put("transferImage", t.getString("userId"));
                    row.put("mainImage", goods.getJSONArray("images").getString(0));
                    row.put("mainTitle", goods.getString("productName"));
                    found.add(row);
                }
            }
            return ApiServer.ok(slice(found, req.getInt("pageIndex", 0), req.getInt("pageSize", 20)));
        });

        // The shops the user belongs to (as owner or member).
        s.route("shopListUrl", req -> {
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("shops")) {
                JSONObject shop = (JSONObject) o;
                if (shop.getString("userId").equals(req.userId()) || member(s, shop.getString("shopId"), req.userId()) != null) {
                    found.add(MallRoutes.shopRow(shop));
                }
            }
            return ApiServer.ok(slice(found, req.getInt("page", 0), req.getInt("limit", 20)));
        });

        // The user's members in a shop: those the user brought in (name = user id, code = nickname), and the count of those they brought in, on down.
        s.route("memberCountUrl", req -> {
            JSONArray first = new JSONArray();
            int others = 0;
            for (Object o : s.table("shopMembers")) {
                JSONObject m = (JSONObject) o;
                if (!m.getString("shopId").equals(req.get("shopId"))) {
                    continue;
                }
                if (req.userId().equals(m.getString("parentId"))) {
                    JSONObject option = new JSONObject();
                    option.put("name", m.getString("userId"));
                    option.put("code", s.user(m.getString("userId")).getString("nickName"));
                    first.add(option);
                } else if (descends(s, m, req.userId())) {
                    others++;
                }
            }
            JSONObject data = new JSONObject();
            data.put("firstChildNum", first.size());
            data.put("otherChildNum", others);
            data.put("firstChildList", first);
            return ApiServer.ok(data);
        });

        s.route("inviteChildrenUrl", req -> {
            String userId = isEmpty(req.get("userId")) ? req.userId() : req.get("userId");
            JSONArray children = new JSONArray();
            for (Object o : s.table("invites")) {
                JSONObject invite = (JSONObject) o;
                if (userId.equals(invite.getString("parentId"))) {
                    JSONObject child = new JSONObject();
                    child.put("userId", invite.getString("userId"));
                    child.put("nickName", s.user(invite.getString("userId")).getString("nickName"));
                    children.add(child);
                }
            }
            return ApiServer.ok(children);
        });

        s.route("logisticsListUrl", req -> ApiServer.ok(s.table("logistics")));

        // Seller's order steps: a paid order (rank 2) ships (3); a refund asked (4) is agreed (5, the money goes back) or refused (6).
        s.route("orderShipUrl", req -> {
            JSONObject order = sellerOrder(s, req);
            if (order == null || order.getIntValue("rank") != 2) {
                return ApiServer.fail(0, "this order can not be shipped");
            }
            if (isEmpty(req.get("expressNo")) || isEmpty(req.get("expressId"))) {
                return ApiServer.fail(0, "the carrier and tracking number are needed");
            }
            long now = System.currentTimeMillis() / 1000;
            order.put("rank", 3);
            order.put("status", 1);
            order.put("serviceInfo", req.get("expressNo"));
            order.put("originInfo", req.get("expressId"));
            order.put("updateTime", now);
            JSONArray track = order.getJSONArray("images") == null ? new JSONArray() : order.getJSONArray("images");
            JSONObject line = new JSONObject();
            line.put("alt", "Shipped by " + req.get("expressId") + ", " + req.get("expressNo"));
            line.put("url", String.valueOf(now));
            track.add(line);
            order.put("images", track);
            return ApiServer.ok(null);
        });
        s.route("refundDetailUrl", req -> {
            JSONObject order = sellerOrder(s, req);
            JSONObject refund = order == null ? null : s.find("refunds", "orderId", order.getString("coverUrl"));
            return refund == null ? ApiServer.fail(0, "no refund was asked for this order") : ApiServer.ok(refund);
        });
        s.route("refundHandleUrl", req -> {
            JSONObject order = sellerOrder(s, req);
            if (order == null || order.getIntValue("rank") != 4) {
                return ApiServer.fail(0, "no refund waits for this order");
            }
            if ("1".equals(req.get("status"))) {
                JSONObject buyer = s.user(order.getString("colorInfo"));
                buyer.put("balance", buyer.getBigDecimal("balance").add(new BigDecimal(order.getString("category"))).doubleValue());
                order.put("rank", 5);
            } else if ("-1".equals(req.get("status"))) {
                order.put("rank", 6);
            } else {
                return ApiServer.fail(0, "status is 1 or -1");
            }
            return ApiServer.ok(null);
        });

        s.route("publishGoodsUrl", req -> {
            JSONObject shop = s.find("shops", "userId", req.userId());
            if (shop == null || state(shop) != OPEN) {
                return ApiServer.fail(500101, "the user has no open shop");
            }
            if (isEmpty(req.get("attrubutes"))) {
                return ApiServer.fail(0, "the specifications are needed");
            }
            JSONObject goods = new JSONObject();
            goods.put("id", "p" + UUID.randomUUID().toString().substring(0, 8));
            goods.put("shopId", shop.getString("shopId"));
            goods.put("saleNum", 0);
            goods.put("isSale", 1);
            JSONArray attributes = new JSONArray();
            for (String block : req.get("attrubutes").split(";")) {
                attributes.add(attribute(block));
            }
            goods.put("attributes", attributes);
            String error = editGoods(goods, req);
            if (error != null) {
                return ApiServer.fail(0, error);
            }
            s.table("products").add(goods);
            return ApiServer.ok(goods.getString("id"));
        });
        s.route("editGoodsUrl", req -> {
            JSONObject goods = ownGoods(s, req, req.get("id"));
            if (goods == null) {
                return ApiServer.fail(400101, "no such goods in the user's shop");
            }
            String error = editGoods((JSONObject) goods.clone(), req);
            if (error != null) {
                return ApiServer.fail(0, error);
            }
            editGoods(goods, req);
            return ApiServer.ok(null);
        });
        s.route("addSpecificationUrl", req -> {
            JSONObject goods = ownGoods(s, req, req.get("id"));
            if (goods == null) {
                return ApiServer.fail(400101, "no such goods in the user's shop");
            }
            JSONObject attribute = attribute(req.get("attrubutes"));
            attributes(goods).add(attribute);
            return ApiServer.ok(attribute);
        });
        s.route("modifySpecificationUrl", req -> {
            JSONObject attribute = ownAttribute(s, req, req.get("id"));
            if (attribute == null) {
                return ApiServer.fail(0, "no such specification");
            }
            JSONObject changed = attribute(req.get("attrubutes"));
            attribute.put("name", changed.getString("name"));
            attribute.put("values", changed.getString("values"));
            return ApiServer.ok(null);
        });
        s.route("removeSpecificationUrl", req -> {
            for (String id : req.get("attributesIds").split(",")) {
                JSONObject attribute = ownAttribute(s, req, id);
                if (attribute == null) {
                    return ApiServer.fail(0, "no such specification: " + id);
                }
                for (Object o : s.table("products")) {
                    attributes((JSONObject) o).remove(attribute);
                }
            }
            return ApiServer.ok(null);
        });

        // The goods of the user's shop, on sale (isSale 1) or off sale (0).
        s.route("myGoodsListUrl", req -> {
            JSONObject shop = s.find("shops", "userId", req.userId());
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("products")) {
                JSONObject goods = (JSONObject) o;
                if (shop != null && shop.getString("shopId").equals(goods.getString("shopId"))
                        && goods.getIntValue("isSale") == req.getInt("isSale", 1)) {
                    found.add(MallRoutes.summary(goods));
                }
            }
            return ApiServer.ok(slice(found, req.getInt("pageIndex", 0), req.getInt("pageSize", 20)));
        });
        s.route("goodsCollectionListUrl", req -> {
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("favourites")) {
                JSONObject favourite = (JSONObject) o;
                JSONObject goods = s.find("products", "id", favourite.getString("productId"));
                if (favourite.getString("userId").equals(req.userId()) && goods != null) {
                    found.add(MallRoutes.summary(goods));
                }
            }
            return ApiServer.ok(found);
        });
        s.route("userUpdateUrl", req -> {
            if (isEmpty(req.get("nickName"))) {
                return ApiServer.fail(0, "the nickname is needed");
            }
            s.user(req.userId()).put("nickName", req.get("nickName"));
            return ApiServer.ok(null);
        });
    }

    static int state(JSONObject shop) {
        return shop.containsKey("state") ? shop.getIntValue("state") : OPEN;
    }

    private static void edit(JSONObject shop, ApiServer.Req req) {
        if (!isEmpty(req.get("shopImg"))) {
            shop.put("shopImg", req.get("shopImg"));
        }
        shop.put("shopName", req.get("shopName"));
        if (req.get("announcement") != null) {
            shop.put("notice", req.get("announcement"));
        }
        shop.put("status", req.getInt("rewardStrategy", shop.getIntValue("status")));
        shop.put("quantity", req.getInt("needInviteCode", 0));
    }

    /** Fills the goods from the request; gives the first problem, or null. */
    private static String editGoods(JSONObject goods, ApiServer.Req req) {
        for (String key : Arrays.asList("categoryId", "productName", "productDescTitle", "productDescEnd", "productImg", "price", "fare")) {
            if (isEmpty(req.get(key))) {
                return key + " is needed";
            }
            goods.put(key, req.get(key));
        }
        if (new BigDecimal(req.get("price")).signum() <= 0) {
            return "the price must be more than 0";
        }
        goods.remove("productImg");
        goods.put("images", new JSONArray(new ArrayList<>(Arrays.asList(req.get("productImg").split(",")))));
        goods.put("forwardCommission", req.get("forwardCommission"));
        return null;
    }

    /** "title:v1,v2" as a goods attribute with a new id. */
    private static JSONObject attribute(String block) {
        int colon = block.indexOf(':');
        JSONObject attribute = new JSONObject();
        attribute.put("itemId", "a" + UUID.randomUUID().toString().substring(0, 8));
        attribute.put("name", block.substring(0, colon));
        attribute.put("values", block.substring(colon + 1));
        return attribute;
    }

    private static JSONObject ownGoods(ApiServer s, ApiServer.Req req, String goodsId) {
        JSONObject shop = s.find("shops", "userId", req.userId());
        JSONObject goods = s.find("products", "id", goodsId);
        return shop == null || goods == null || !shop.getString("shopId").equals(goods.getString("shopId")) ? null : goods;
    }

    private static JSONObject ownAttribute(ApiServer s, ApiServer.Req req, String itemId) {
        JSONObject shop = s.find("shops", "userId", req.userId());
        for (Object o : s.table("products")) {
            JSONObject goods = (JSONObject) o;
            for (Object a : attributes(goods)) {
                if (shop != null && shop.getString("shopId").equals(goods.getString("shopId"))
                        && ((JSONObject) a).getString("itemId").equals(itemId)) {
                    return (JSONObject) a;
                }
            }
        }
        return null;
    }

    private static JSONArray attributes(JSONObject goods) {
        if (goods.getJSONArray("attributes") == null) {
            goods.put("attributes", new JSONArray());
        }
        return goods.getJSONArray("attributes");
    }

    /** An order of the user's shop. */
    static JSONObject sellerOrder(ApiServer s, ApiServer.Req req) {
        JSONObject order = s.find("orders", "coverUrl", req.get("orderId"));
        JSONObject shop = order == null ? null : s.find("shops", "shopId", order.getString("description"));
        return shop == null || !shop.getString("userId").equals(req.userId()) ? null : order;
    }

    private static JSONObject member(ApiServer s, String shopId, String userId) {
        for (Object o : s.table("shopMembers")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("shopId").equals(shopId) && m.getString("userId").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    /** Whether the member came in, two or more steps down, through the user. */
    private static boolean descends(ApiServer s, JSONObject m, String userId) {
        JSONObject parent = member(s, m.getString("shopId"), m.getString("parentId"));
        for (int depth = 0; parent != null && depth < 100; depth++) {
            if (userId.equals(parent.getString("parentId"))) {
                return true;
            }
            parent = member(s, parent.getString("shopId"), parent.getString("parentId"));
        }
        return false;
    }

    private static boolean isJpeg(String base64) {
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static List<Object> slice(List<Object> all, int pageIndex, int pageSize) {
        int from = Math.min(all.size(), pageIndex * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
