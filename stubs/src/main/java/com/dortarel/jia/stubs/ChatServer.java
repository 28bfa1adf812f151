/*
 * Stands in for the chat server, which is the maker's service and can't be had here. Users come
 * from a JSON file; each gets its record as LOGI, PING is answered with PONG, and every other
 * command line is stamped with an id, a time and its sender, and sent to every connected user.
 */
package com.dortarel.jia.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * ChatServer.start reads the port and users file, optionally wraps the socket in TLS from a
 * keystore, and blocks on a latch until onStart releases it, so callers get a listening server.
 * onOpen takes user_id from the query string, closes unknown ids with a policy error, and stores
 * the id as the connection's attachment, which onMessage and the join and leave notices later use
 * to look up the user's record. onClose announces a departure only for connections that got that
 * attachment. Message ids come from one counter shared by all connections.
 */
public class ChatServer extends WebSocketServer {

    private final JsonObject users;
    private final AtomicLong lastMessageId = new AtomicLong();
    private final CountDownLatch started = new CountDownLatch(1);

    public ChatServer(int port, JsonObject users) {
        super(new InetSocketAddress("localhost", port));
        this.users = users;
    }

    /**
     * Arguments: [port (default 9000) [users file (default stubs/users.json) [keystore password]]].
     * With a keystore it serves wss://. Returns once the server listens.
     */
    public static ChatServer start(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        Path usersFile = Path.of(args.length > 1 ? args[1] : "stubs/users.json");
        ChatServer server = new ChatServer(port, JsonParser.parseString(Files.readString(usersFile)).getAsJsonObject());
        if (args.length > 3) {
            char[] password = args[3].toCharArray();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(KeyStore.getInstance(new File(args[2]), password), password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
        }
        server.start();
        server.started.await();
        return server;
    }

    public static void main(String[] args) throws Exception {
        ChatServer server = start(args);
        System.out.println("Chat server listening on localhost:" + server.getPort());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String userId = null;
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("user_id=")) {
                userId = pair.substring("user_id=".length());
            }
        }
        if (userId == null || !users.has(userId)) {
            conn.close(CloseFrame.POLICY_VALIDATION, "Unknown user");
            return;
        }
        conn.setAttachment(userId);
        JsonObject login = users.getAsJsonObject(userId).deepCopy();
        login.addProperty("id", Long.parseLong(userId));
        conn.send("LOGI" + login + "\n");
        broadcastSystemMessage(conn, " joined");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) {
            broadcastSystemMessage(conn, " left");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        for (String line : message.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String command = line.substring(0, 4);
            JsonObject json = JsonParser.parseString(line.substring(4)).getAsJsonObject();
            if (command.equals("PING")) {
                conn.send("PONG" + json + "\n");
                continue;
            }
            String userId = conn.getAttachment();
            JsonObject record = users.getAsJsonObject(userId);
            JsonObject user = new JsonObject();
            user.addProperty("id", Long.parseLong(userId));
            user.add("name", record.get("name"));
            user.add("image", record.get("image"));
            if (record.has("guest_id")) {
                user.add("guest_id", record.get("guest_id"));
            }
            json.add("user", user);
            json.addProperty("is_op_msg", false);
            json.addProperty("is_guest_msg", false);
            broadcastStamped(command, json);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private void broadcastSystemMessage(WebSocket conn, String event) {
        JsonObject json = new JsonObject();
        json.addProperty("message", users.getAsJsonObject(conn.getAttachment()).get("name").getAsString() + event);
        broadcastStamped("SYSM", json);
    }

    private void broadcastStamped(String command, JsonObject json) {
        json.addProperty("msg_id", lastMessageId.incrementAndGet());
        json.addProperty("ts", System.currentTimeMillis());
        broadcast(command + json + "\n");
    }
}
