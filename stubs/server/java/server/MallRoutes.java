/*
 * Part of the stand-in API server (see ApiServer): the mall for buyers: home goods, categories, search, goods detail, shops, reviews, favourites.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

class MallRoutes {
    /** The app's category data file: the goods' categoryId values are its ids. */
    static final String CATEGORIES = "src/main/res/raw/mall_categories.json";

    static void register(ApiServer s) {
        JSONArray categories;
        try {
            categories = JSON.parseArray(new String(Files.readAllBytes(Paths.get(CATEGORIES)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Where the category icons are (icon name or category id + ".jpg"); no picture is kept there.
        s.db.getJSONObject("config").put("categoryImagePrefix", "http://localhost/category/");
        s.db.getJSONObject("config").put("categoryIconUrl", "http://localhost/category/");

        s.route("mallHomeGoodsList", req -> ApiServer.ok(page(s, req.getInt("pageIndex", 0), req.getInt("pageSize", 20),
                p -> req.get("groupId") == null || inCategory(categories, p.getString("categoryId"), req.get("groupId")))));

        // A keyword matches the goods' name or the name of its category or one of its parents.
        s.route("goodsSearchUrl", req -> {
            String keyword = req.get("keyword") == null ? "" : req.get("keyword").toLowerCase();
            return ApiServer.ok(page(s, req.getInt("pageIndex", 0), req.getInt("pageSize", 20),
                    p -> p.getString("productName").toLowerCase().contains(keyword)
                            || categoryNamed(categories, p.getString("categoryId"), keyword)));
        });

        s.route("shopSearchUrl", req -> {
            String keyword = req.get("keyword") == null ? "" : req.get("keyword").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("shops")) {
                if (((JSONObject) o).getString("shopName").toLowerCase().contains(keyword)) {
                    found.add(shopRow((JSONObject) o));
                }
            }
            return ApiServer.ok(slice(found, req.getInt("page", 0), req.getInt("limit", 20)));
        });

        s.route("goodsDetailUrl", req -> {
            JSONObject p = s.find("products", "id", req.get("id"));
            return p == null ? ApiServer.fail(400101, "no such goods") : ApiServer.ok(detail(s, p));
        });

        s.route("collectionCheckUrl", req -> favourite(s, req) != null ? ApiServer.ok(null) : ApiServer.fail(400102, "not collected"));
        s.route("addCollectionUrl", req -> {
            if (s.find("products", "id", req.get("id")) == null) {
                return ApiServer.fail(400101, "no such goods");
            }
            if (favourite(s, req) == null) {
                JSONObject row = new JSONObject();
                row.put("userId", req.userId());
                row.put("productId", req.get("id"));
                s.table("favourites").add(row);
            }
            return ApiServer.ok(null);
        });
        s.route("cancelCollectionUrl", req -> {
            JSONObject row = favourite(s, req);
            if (row == null) {
                return ApiServer.fail(400102, "not collected");
            }
            s.table("favourites").remove(row);
            return ApiServer.ok(null);
        });

        // A transfer records who passed the goods on (parentId: the transfer it came through).
        s.route("goodsTransferUrl", req -> {
            if (s.find("products", "id", req.get("productId")) == null) {
                return ApiServer.fail(400101, "no such goods");
            }
            JSONObject row = new JSONObject();
            row.put("transferId", "t" + UUID.randomUUID().toString().substring(0, 8));
            row.put("userId", req.userId());
            row.put("shopId", req.get("shopId"));
            row.put("productId", req.get("productId"));
            row.put("parentId", req.get("parentId"));
            s.table("transfers").add(row);
            return ApiServer.ok(row.getString("transferId"));
        });

        s.route("shopServiceUrl", req -> {
            JSONObject shop = s.find("shops", "shopId", req.get("shopId"));
            return shop == null ? ApiServer.fail(500101, "no such shop") : ApiServer.ok(shopRow(shop));
        });

        // A shop that asks for invite codes opens only with its code (or for its owner).
        s.route("shopInfoUrl", req -> {
            JSONObject shop = s.find("shops", "shopId", req.get("shopId"));
            if (shop == null) {
                return ApiServer.fail(500101, "no such shop");
            }
            String code = req.get("inviteCode");
            if (code != null && shop.getIntValue("quantity") == 1 && !code.equals(shop.getString("inviteCode"))
                    && !shop.getString("userId").equals(req.userId())) {
                return ApiServer.fail(500102, "wrong invite code");
            }
            return ApiServer.ok(shopRow(shop));
        });

        s.route("shopGoodsListUrl", req -> ApiServer.ok(page(s, req.getInt("pageIndex", 0), req.getInt("pageSize", 20),
                p -> p.getString("shopId").equals(req.get("shopId")))));

        s.route("shopShareUrl", req -> {
            if (s.find("shops", "shopId", req.get("shopId")) == null) {
                return ApiServer.fail(500101, "no such shop");
            }
            JSONObject row = new JSONObject();
            row.put("token", UUID.randomUUID().toString().replace("-", ""));
            row.put("shopId", req.get("shopId"));
            row.put("parentId", req.get("parentId"));
            s.table("shopShares").add(row);
            return ApiServer.ok(row.getString("token"));
        });

        s.route("evaluateListUrl", req -> {
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("reviews")) {
                JSONObject r = (JSONObject) o;
                if (r.getString("productId").equals(req.get("productId")) && r.getString("shopId").equals(req.get("shopId"))) {
                    found.add(review(r));
                }
            }
            return ApiServer.ok(slice(found, req.getInt("pageIndex", 0), req.getInt("pageSize", 50)));
        });

        s.route("addCartUrl", req -> {
            JSONObject p = s.find("products", "id", req.get("productId"));
            if (p == null || p.getIntValue("isSale") == 0) {
                return ApiServer.fail(400103, "this goods is not on sale");
            }
            JSONObject row = goodsLine(s, p, req);
            row.put("id", "c" + UUID.randomUUID().toString().substring(0, 8));
            row.put("userId", req.userId());
            s.table("carts").add(row);
            return ApiServer.ok(null);
        });

        // Direct buy: a settlement of one goods line to the given (or the default) address.
        s.route("confirmOrderUrl", req -> {
            JSONObject p = s.find("products", "id", req.get("productId"));
            if (p == null || p.getIntValue("isSale") == 0) {
                return ApiServer.fail(400103, "this goods is not on sale");
            }
            JSONObject address = address(s, req.userId(), req.get("addressId"));
            if (address == null) {
                return ApiServer.fail(600102, "no delivery address");
            }
            JSONArray lines = new JSONArray();
            lines.add(goodsLine(s, p, req));
            return ApiServer.ok(OrderRoutes.createSettlement(s, req.userId(), address, lines));
        });

        s.route("addressListUrl", req -> {
            List<Object> found = new ArrayList<>();
            for (Object o : s.table("addresses")) {
                if (req.userId().equals(((JSONObject) o).getString("userId"))) {
                    found.add(o);
                }
            }
            return ApiServer.ok(found);
        });
    }

    /** A goods line as a cart entry and a settlement carry it (see OrderRoutes). */
    static JSONObject goodsLine(ApiServer s, JSONObject p, ApiServer.Req req) {
        JSONObject shop = s.find("shops", "shopId", p.getString("shopId"));
        JSONObject line = new JSONObject();
        line.put("shopId", p.getString("shopId"));
        line.put("shopName", shop.getString("shopName"));
        line.put("productId", p.getString("id"));
        line.put("productName", p.getString("productName"));
        line.put("productPic", p.getJSONArray("images").getString(0));
        line.put("price", p.getString("price"));
        line.put("cartNum", req.getInt("productNum", 1));
        line.put("productAttr", req.get("productAttr"));
        line.put("forwardInfo", req.get("forwardInfo"));
        return line;
    }

    /** The user's address with this id, or without an id the user's default address. */
    static JSONObject address(ApiServer s, String userId, String addressId) {
        for (Object o : s.table("addresses")) {
            JSONObject a = (JSONObject) o;
            if (userId.equals(a.getString("userId"))
                    && (addressId == null ? a.getBooleanValue("default") : addressId.equals(a.getString("addressId")))) {
                return a;
            }
        }
        return null;
    }

    /** A shop as the app's OrderDetail bean carries it (see ShopDetailActivity). */
    static JSONObject shopRow(JSONObject shop) {
        JSONObject row = new JSONObject();
        row.put("createTime", shop.getString("shopId"));
        row.put("goodsName", shop.getString("userId"));
        row.put("goodsImage", shop.getString("shopName"));
        row.put("receiverAddress", shop.getString("notice"));
        row.put("orderId", shop.getString("userId"));
        row.put("orderNo", shop.getString("nickName"));
        row.put("status", shop.getIntValue("status"));
        row.put("quantity", shop.getIntValue("quantity"));
        row.put("totalPrice", shop.getIntValue("totalPrice"));
        return row;
    }

    static JSONObject summary(JSONObject p) {
        JSONObject row = new JSONObject();
        row.put("productId", p.getString("id"));
        row.put("title", p.getString("productName"));
        row.put("imageUrl", p.getJSONArray("images").getString(0));
        row.put("price", p.getString("price"));
        row.put("saleCount", p.getString("saleNum"));
        return row;
    }

    static JSONObject detail(ApiServer s, JSONObject p) {
        JSONObject d = (JSONObject) p.clone();
        d.remove("images");
        JSONArray imgs = new JSONArray();
        for (Object url : p.getJSONArray("images")) {
            JSONObject img = new JSONObject();
            img.put("url", url);
            imgs.add(img);
        }
        d.put("productImg", imgs);
        for (Object o : s.table("reviews")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("productId").equals(p.getString("id"))) {
                JSONObject c = new JSONObject();
                c.put("commentId", r.getString("orderId") + "/" + r.getString("productId"));
                c.put("commentContent", r.getString("comment"));
                c.put("commentUserId", r.getString("userId"));
                c.put("commentUsername", r.getString("nickName"));
                c.put("commentCreateTime", r.getString("time"));
                c.put("commentImages", images(r));
                d.put("productComment", c);
                break;
            }
        }
        return d;
    }

    /** A review as the app's Coupon bean carries it (see EvaluateListActivity). */
    static JSONObject review(JSONObject r) {
        JSONObject row = new JSONObject();
        row.put("code", r.getString("userId"));
        row.put("status", r.getString("nickName"));
        row.put("expireTime", r.getLongValue("time"));
        row.put("remark", r.getString("spec"));
        row.put("title", r.getString("comment"));
        row.put("tags", images(r));
        return row;
    }

    /** A review's images, kept as one comma-separated string of URLs. */
    private static List<String> images(JSONObject review) {
        String images = review.getString("images");
        return images == null || images.isEmpty() ? new ArrayList<>() : java.util.Arrays.asList(images.split(","));
    }

    private static JSONObject favourite(ApiServer s, ApiServer.Req req) {
        for (Object o : s.table("favourites")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("userId").equals(req.userId()) && row.getString("productId").equals(req.get("id"))) {
                return row;
            }
        }
        return null;
    }

    private static List<Object> page(ApiServer s, int pageIndex, int pageSize, Predicate<JSONObject> filter) {
        List<Object> found = new ArrayList<>();
        for (Object o : s.table("products")) {
            if (filter.test((JSONObject) o)) {
                found.add(summary((JSONObject) o));
            }
        }
        return slice(found, pageIndex, pageSize);
    }

    private static List<Object> slice(List<Object> all, int pageIndex, int pageSize) {
        int from = Math.min(all.size(), pageIndex * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static JSONObject category(JSONArray categories, String id) {
        for (Object o : categories) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Whether the category or one of its parents is the given one. */
    private static boolean inCategory(JSONArray categories, String id, String ancestor) {
        for (JSONObject c = category(categories, id); c != null; c = category(categories, c.getString("parentId"))) {
            if (c.getString("id").equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean categoryNamed(JSONArray categories, String id, String keyword) {
        for (JSONObject c = category(categories, id); c != null; c = category(categories, c.getString("parentId"))) {
            if (c.getString("name").toLowerCase().equals(keyword)) {
                return true;
            }
        }
        return false;
    }
}
