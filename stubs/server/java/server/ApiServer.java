/*
 * Stand-in for the app's HTTP API server (not the real one): plain Java on this machine, data in
 * memory, seeded from the files in stubs/server/seed/. Each config field that names a request is served at
 * /api/<field name>; parameters come as a form POST (or a query string), replies are
 * {resultCode, resultMsg, data} with resultCode 1 for success. The wallet's WeChat / Alipay recharge
 * codes are served at /recharge/qr<n>.png: a plain placeholder picture, no real QR code.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    /** One request: its form parameters and the signed-in user (null without a valid token). */
    public static class Req {
        public final Map<String, String> params;
        public final JSONObject user;
        /** This server's address as the app reaches it, e.g. http://127.0.0.1:8080. */
        public String base;

        Req(Map<String, String> params, JSONObject user) {
            this.params = params;
            this.user = user;
        }

        public String get(String key) {
            return params.get(key);
        }

        public int getInt(String key, int def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        public String userId() {
            return user == null ? null : user.getString("userId");
        }
    }

    public interface Route {
        JSONObject handle(Req req);
    }

    /** The data: the seed file's content, changed in place by the requests. */
    public final JSONObject db;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer http;

    public ApiServer() throws IOException {
        db = new JSONObject();
        try (DirectoryStream<Path> seeds = Files.newDirectoryStream(Paths.get("stubs/server/seed"), "*.json")) {
            for (Path seed : seeds) {
                db.putAll(JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
            }
        }
        MallRoutes.register(this);
        OrderRoutes.register(this);
        ShopRoutes.register(this);
        MeRoutes.register(this);
        ChatRoutes.register(this);
        ContactRoutes.register(this);
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", 1);
        reply.put("resultMsg", "success");
        reply.put("data", data);
        return reply;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", code);
        reply.put("resultMsg", msg);
        return reply;
    }

    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** The row of a table whose key field has the value, or null. */
    public JSONObject find(String table, String key, Object value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.toString().equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** The user id a token was given to, or null. */
    public synchronized String userIdOfToken(String token) {
        return tokens.get(token);
    }

    public JSONObject user(String userId) {
        return find("users", "userId", userId);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.createContext("/recharge/", this::serveRechargeCode);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String path = ex.getRequestURI().getPath();
            Req req;
            synchronized (this) {
                req = new Req(params, user(tokens.get(params.get("access_token"))));
            }
            reply = dispatch(path, req, "http://" + ex.getRequestHeaders().getFirst("Host"));
        } catch (RuntimeException e) {
            reply = fail(0, String.valueOf(e));
        }
        byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The recharge code picture: the placeholder seed/recharge_qr.png, one dark square. */
    private void serveRechargeCode(HttpExchange ex) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/seed/recharge_qr.png"));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    private synchronized JSONObject dispatch(String path, Req req, String base) {
        req.base = base;
        if (path.equals("/user/login")) {
            JSONObject u = find("users", "account", req.get("account"));
            if (u == null || !u.getString("password").equals(req.get("password"))) {
                return fail(1040101, "wrong account or password");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u.getString("userId"));
            JSONObject data = (JSONObject) u.clone();
            data.remove("password");
            data.put("payPasswordSet", data.remove("payPassword") != null);
            data.put("accessToken", token);
            return ok(data);
        }
        if (req.user == null) {
            return fail(1030101, "not signed in");
        }
        if (path.equals("/config")) {
            JSONObject config = (JSONObject) db.getJSONObject("config").clone();
            for (String name : routes.keySet()) {
                config.put(name, base + "/api/" + name);
            }
            return ok(config);
        }
        Route route = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
        return route == null ? fail(404, "no such request: " + path) : route.handle(req);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server alone: {@code java server.ApiServer [port]}. */
    public static void main(String[] args) throws IOException {
        int port = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on port " + port);
    }
}
