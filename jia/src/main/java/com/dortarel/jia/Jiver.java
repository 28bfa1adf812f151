/*
 * Keeps one static WebSocket client and one block list, and relays between the client and the
 * app's handler. connect wraps the handler, and every received line other than LOGI becomes a
 * MessageModel. send and disconnect act on the latest client.
 */
package com.dortarel.jia;

import com.dortarel.jia.model.MessageModel;

public class Jiver {

    public static boolean DEBUG = false;

    /**
     * Null until the server sends one.
     */
    private static UserBlockList sUserBlockList;
    private static WSClient sWSClient;

    /**
     * onDisconnect follows disconnect(); every other end of the connection gives onError.
     */
    public interface JiverEventHandler {
        void onConnect();
        void onMessageReceived(MessageModel model);
        void onDisconnect();
        void onError();
    }

    public static boolean isUserBlocked(long userId, long timestamp) {
        // Nobody counts as blocked before any LOGI arrives, or when its list could not be built.
        return sUserBlockList != null && sUserBlockList.isBlocked(userId, timestamp);
    }

    /**
     * The url's query tells the server who the user is, e.g. ws://localhost:9000/?user_id=1.
     */
    public static void connect(String url, final JiverEventHandler handler) {
        // A second connect replaces the client, and from then on send and disconnect reach only
        // the newest one.
        sWSClient = new WSClient(url);
        sWSClient.setEventHandler(new WSClient.WSClientEventHandler() {
            @Override
            public void onOpen() {
                handler.onConnect();
            }

            @Override
            public void onMessage(String recv) {
                if (recv.startsWith("LOGI")) {
                    // LOGI carries the user's record and replaces the block list, which otherwise
                    // stays from earlier connections. The handler never sees LOGI.
                    sUserBlockList = UserBlockList.build(Command.parse(recv).getJsonElement());
                    return;
                }
                MessageModel model = MessageModel.parse(recv, true);
                // Lines that parse turns into null, such as PONG, are dropped.
                if (model != null) {
                    handler.onMessageReceived(model);
                }
            }

            @Override
            public void onClose() {
                handler.onDisconnect();
            }

            @Override
            public void onError() {
                handler.onError();
            }
        });
        sWSClient.connect();
    }

    /**
     * Returns false when there is no connection.
     */
    public static boolean send(Command command) {
        return sWSClient != null && sWSClient.send(command);
    }

    public static void disconnect() {
        if (sWSClient != null) {
            sWSClient.disconnect();
        }
    }
}
