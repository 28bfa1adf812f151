/*
 * Runs Jiver end to end against real WebSocket servers. The stub ChatServer covers chat, an
 * unknown user and wss, and SilentServer covers split frames and the ping timeout. Events turns
 * the callbacks into a queue that the test thread reads in order. Peer adds other users as plain
 * clients. Jiver is static, so each test's connect replaces the client the previous test left.
 */
package com.dortarel.jia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dortarel.jia.model.BroadcastMessage;
import com.dortarel.jia.model.FileLink;
import com.dortarel.jia.model.Message;
import com.dortarel.jia.model.MessageModel;
import com.dortarel.jia.model.SystemMessage;
import com.dortarel.jia.shadow.com.google.gson.JsonParser;
import com.dortarel.jia.stubs.ChatServer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JiverTest {

    private static final String USERS = "../stubs/users.json";

    /** Records the app's events in order. */
    private static class Events implements Jiver.JiverEventHandler {
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        public void onConnect() { queue.add("connect"); }
        public void onMessageReceived(MessageModel model) { queue.add(model); }
        public void onDisconnect() { queue.add("disconnect"); }
        public void onError() { queue.add("error"); }

        Object next() throws InterruptedException {
            // Waiting up to 30 s and failing on null keeps a missing event from hanging the test.
            Object event = queue.poll(30, TimeUnit.SECONDS);
            assertNotNull(event);
            return event;
        }

        String nextSystemMessage() throws InterruptedException {
            return ((SystemMessage) next()).getMessage();
        }
    }

    private static class Peer extends WebSocketClient {
        Peer(String url) throws Exception {
            super(new URI(url));
            // The constructor returns only once the connection is open, and fails the test after
            // 10 s otherwise.
            assertTrue(connectBlocking(10, TimeUnit.SECONDS));
        }

        public void onOpen(ServerHandshake handshake) { }
        public void onMessage(String message) { }
        public void onClose(int code, String reason, boolean remote) { }
        public void onError(Exception ex) { }
    }

    /** Sends two lines split across frames, and never answers a PING. */
    private static class SilentServer extends WebSocketServer {
        volatile long sentAt;
        final BlockingQueue<Long> pings = new LinkedBlockingQueue<>();

        SilentServer() throws InterruptedException {
            // Port 0 lets the system choose a free port. start() runs the server on its own
            // thread, so the loop waits until getPort no longer gives 0.
            super(new InetSocketAddress("localhost", 0));
            start();
            while (getPort() == 0) {
                Thread.sleep(10);
            }
        }

        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            // The first frame ends with the start of a second line, SY, and the next frame
            // completes it as SYSM. The client must join the two frames so that both lines arrive
            // whole and in order.
            conn.send("MESG{\"message\":\"first\",\"is_op_msg\":false,\"is_guest_msg\":false,"
                    + "\"user\":{\"id\":9,\"name\":\"Peer\",\"image\":\"\"}}\nSY");
            conn.send("SM{\"message\":\"second\"}\n");
            // Taken after both frames go out, so it marks the last data the client receives before
            // the server goes silent.
            sentAt = System.currentTimeMillis();
        }

        public void onMessage(WebSocket conn, String message) {
            if (message.startsWith("PING")) {
                pings.add(System.currentTimeMillis());
            }
        }

        public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        public void onError(WebSocket conn, Exception ex) { }
        public void onStart() { }
    }

    @Test
    public void chatThroughStubServer() throws Exception {
        ChatServer server = ChatServer.start(new String[] {"0", USERS});
        String url = "ws://localhost:" + server.getPort() + "/?user_id=";
        Events events = new Events();
        // In users.json, users 1, 2 and 3 are Alice, Bob and Carol. Each join is broadcast to
        // everyone, Alice included.
        Jiver.connect(url + 1, events);
        assertEquals("connect", events.next());
        assertEquals("Alice joined", events.nextSystemMessage());

        Peer bob = new Peer(url + 2);
        assertEquals("Bob joined", events.nextSystemMessage());
        Peer carol = new Peer(url + 3);
        assertEquals("Carol joined", events.nextSystemMessage());

        bob.send("MESG{\"message\":\"hi\"}\n");
        Message fromBob = (Message) events.next();
        assertEquals("Bob", fromBob.getSenderName());
        assertEquals("hi", fromBob.getMessage());
        // Bob's message is expected to be blocked and Carol's not. This relies on the LOGI record
        // for user 1 blocking user 2, but not user 3, at the message's time.
        assertTrue(fromBob.isBlocked());

        carol.send("MESG{\"message\":\"hello\"}\n");
        Message fromCarol = (Message) events.next();
        assertEquals("Carol", fromCarol.getSenderName());
        assertFalse(fromCarol.isBlocked());

        carol.send("FILE{\"url\":\"http://localhost/a.txt\",\"name\":\"a.txt\",\"size\":3,\"type\":\"text/plain\",\"custom\":\"\"}\n");
        FileLink file = (FileLink) events.next();
        assertEquals("Carol", file.getSenderName());
        assertEquals("a.txt", file.getFileInfo().getName());
        assertFalse(file.isBlocked());

        bob.send("BRDM{\"message\":\"news\"}\n");
        assertEquals("news", ((BroadcastMessage) events.next()).getMessage());

        Jiver.disconnect();
        assertEquals("disconnect", events.next());
        server.stop();
    }

    @Test
    public void unknownUserGivesError() throws Exception {
        ChatServer server = ChatServer.start(new String[] {"0", USERS});
        Events events = new Events();
        Jiver.connect("ws://localhost:" + server.getPort() + "/?user_id=99", events);
        assertEquals("connect", events.next());
        // ChatServer closes an unknown user_id's connection right after the handshake. So
        // onConnect still comes first, and the close arrives as onError because it doesn't follow
        // disconnect().
        assertEquals("error", events.next());
        server.stop();
    }

    @Test
    public void splitLinesArriveInOrderAndUnansweredPingGivesError() throws Exception {
        SilentServer server = new SilentServer();
        Events events = new Events();
        Jiver.connect("ws://localhost:" + server.getPort() + "/", events);
        assertEquals("connect", events.next());
        assertEquals("first", ((Message) events.next()).getMessage());
        assertEquals("second", events.nextSystemMessage());
        // poll gives null after 30 s, and unboxing that null into pingAt then throws, which fails
        // the test.
        long pingAt = server.pings.poll(30, TimeUnit.SECONDS);
        // The client must wait at least 15000 ms after the last data it received before sending
        // its PING. It must then report onError no sooner than 4900 ms after that PING goes
        // unanswered.
        assertTrue(pingAt - server.sentAt >= 15000);
        assertEquals("error", events.next());
        assertTrue(System.currentTimeMillis() - pingAt >= 4900);
        server.stop();
    }

    @Test
    public void exchangeOverWss() throws Exception {
        // The trust store named by the system properties is also the server's keystore, so the
        // client trusts the certificate the server presents.
        ChatServer server = ChatServer.start(new String[] {"0", USERS,
                System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword")});
        Events events = new Events();
        Jiver.connect("wss://localhost:" + server.getPort() + "/?user_id=1", events);
        assertEquals("connect", events.next());
        assertEquals("Alice joined", events.nextSystemMessage());
        // This returns true only while a client exists and WSClient.send accepts the command.
        assertTrue(Jiver.send(new Command("MESG", JsonParser.parseString("{\"message\":\"secure\"}"))));
        assertEquals("secure", ((Message) events.next()).getMessage());
        Jiver.disconnect();
        assertEquals("disconnect", events.next());
        server.stop();
    }
}
