/*
 * Stand-in for the app's IM message server (not the real one): plain Java sockets on this machine.
 * Frames are the app's own (TcpServerEncoder / TcpServerDecoder). A connection signs in with the
 * token the ApiServer gave; each message frame is relayed to its recipient (a user, or each member
 * of a room), kept for one that is offline and answered with an ACK of its synSeq. Meeting start
 * and end messages in a room set the room's meeting status.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.chat.socket.protocol.ImPacket;
import com.altarel.im.chat.socket.protocol.TcpPacket;
import com.altarel.im.chat.socket.protocol.TcpServerDecoder;
import com.altarel.im.chat.socket.protocol.TcpServerEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer {
    private final ApiServer api;
    private final Map<String, Socket> online = new HashMap<>();
    private final Map<String, List<TcpPacket>> kept = new HashMap<>();
    /** Every message frame the server got, as {from, command, message}. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public ImServer(ApiServer api) {
        this.api = api;
    }

    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "im-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        String userId = null;
        try (InputStream in = socket.getInputStream()) {
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.put(chunk, 0, n);
                buffer.flip();
                TcpPacket p;
                while ((p = TcpServerDecoder.decode(buffer)) != null) {
                    if (p.getCommand() == ImPacket.COMMAND_LOGIN) {
                        userId = login(socket, JSON.parseObject(p.getBodyText()));
                    } else if (userId != null) {
                        handle(socket, userId, p);
                    }
                }
                buffer.compact();
            }
        } catch (IOException e) {
            // the client went away
        }
        synchronized (this) {
            if (userId != null && online.get(userId) == socket) {
                online.remove(userId);
            }
        }
    }

    private synchronized String login(Socket socket, JSONObject body) throws IOException {
        String userId = body.getString("userId");
        JSONObject reply = new JSONObject();
        if (userId == null || !userId.equals(api.userIdOfToken(body.getString("token")))) {
            reply.put("code", 0);
            write(socket, new TcpPacket(ImPacket.COMMAND_LOGIN_RESP, reply.toJSONString()));
            return null;
        }
        JSONArray friends = new JSONArray();
        for (Object o : api.table("friends")) {
            JSONObject f = (JSONObject) o;
            if (userId.equals(f.getString("userId"))) {
                JSONObject user = api.user(f.getString("toUserId"));
                JSONObject c = new JSONObject();
                c.put("userId", f.getString("toUserId"));
                c.put("nickName", user.getString("nickName"));
                c.put("status", f.getIntValue("status"));
                friends.add(c);
            }
        }
        for (Object o : api.table("follows")) {
            JSONObject f = (JSONObject) o;
            if (userId.equals(f.getString("userId"))) {
                JSONObject c = new JSONObject();
                c.put("userId", f.getString("toUserId"));
                c.put("nickName", api.find("publicNumbers", "userId", f.getString("toUserId")).getString("nickName"));
                c.put("status", 8);
                friends.add(c);
            }
        }
        JSONArray rooms = new JSONArray();
        for (Object o : api.table("rooms")) {
            JSONObject r = (JSONObject) o;
            if (r.getJSONArray("members").contains(userId)) {
                JSONObject c = new JSONObject();
                c.put("userId", r.getString("jid"));
                c.put("nickName", r.getString("name"));
                c.put("status", 2);
                c.put("members", ContactRoutes.members(api, r));
                rooms.add(c);
            }
        }
        reply.put("code", 1);
        reply.put("friends", friends);
        reply.put("rooms", rooms);
        online.put(userId, socket);
        write(socket, new TcpPacket(ImPacket.COMMAND_LOGIN_RESP, reply.toJSONString()));
        for (TcpPacket p : kept.getOrDefault(userId, new ArrayList<>())) {
            write(socket, p);
        }
        kept.remove(userId);
        return userId;
    }

    private synchronized void handle(Socket socket, String userId, TcpPacket p) throws IOException {
        if (p.getCommand() == ImPacket.COMMAND_HEARTBEAT) {
            write(socket, new TcpPacket(ImPacket.COMMAND_HEARTBEAT, "{}"));
            return;
        }
        JSONObject message = JSON.parseObject(p.getBodyText());
        JSONObject record = new JSONObject();
        record.put("from", userId);
        record.put("command", p.getCommand());
        record.put("message", message);
        received.add(record);
        TcpPacket ack = new TcpPacket(ImPacket.COMMAND_ACK, "{}");
        ack.setSynSeq(p.getSynSeq());
        write(socket, ack);
        message.put("fromUserId", userId);
        if (p.getCommand() == ImPacket.COMMAND_GROUP_CHAT) {
            JSONObject room = api.find("rooms", "jid", message.getString("toUserId"));
            if (room == null) {
                return;
            }
            int type = message.getIntValue("type");
            if (type == 127 || type == 126) {
                room.put("meetingStatus", type == 127 ? 1 : 2);
            } else if (type == 129 || type == 119) {
                room.put("meetingStatus", 0);
            }
            for (Object member : room.getJSONArray("members")) {
                if (!userId.equals(member)) {
                    deliver((String) member, new TcpPacket(ImPacket.COMMAND_GROUP_CHAT, message.toJSONString()));
                }
            }
        } else if (p.getCommand() == ImPacket.COMMAND_CHAT) {
            deliver(message.getString("toUserId"), new TcpPacket(ImPacket.COMMAND_CHAT, message.toJSONString()));
        }
    }

    /** Sends a message frame to the user, or keeps it until the user signs in. */
    public synchronized void deliver(String userId, TcpPacket p) {
        Socket socket = online.get(userId);
        try {
            if (socket != null) {
                write(socket, p);
                return;
            }
        } catch (IOException e) {
            online.remove(userId);
        }
        kept.computeIfAbsent(userId, k -> new ArrayList<>()).add(p);
    }

    private static void write(Socket socket, TcpPacket p) throws IOException {
        ByteBuffer frame = TcpServerEncoder.encode(p);
        frame.flip();
        OutputStream out = socket.getOutputStream();
        out.write(frame.array(), 0, frame.limit());
        out.flush();
    }

    public void stop() throws IOException {
        server.close();
    }
}
