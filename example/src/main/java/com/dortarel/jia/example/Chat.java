/*
 * Drives Jiver from the console and uses two latches to order main against the handler's
 * callbacks. main reads no input until opened is counted down by onConnect, onDisconnect or
 * onError. The loop then ends at the end of input, or once ended is counted down by either of the
 * last two. After the loop it calls Jiver.disconnect() and waits on ended, so main returns only
 * after the handler reports the end.
 */
package com.dortarel.jia.example;

import com.dortarel.jia.Command;
import com.dortarel.jia.Jiver;
import com.dortarel.jia.model.BroadcastMessage;
import com.dortarel.jia.model.FileLink;
import com.dortarel.jia.model.Message;
import com.dortarel.jia.model.MessageModel;
import com.dortarel.jia.model.SystemMessage;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

/**
 * Connects to the chat server at args[0], prints each event and model, and sends each line of
 * standard input: a line such as FILE{...} or BRDM{...} as it stands, any other as a MESG.
 */
public class Chat {

    public static void main(String[] args) throws Exception {
        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        Jiver.connect(args[0], new Jiver.JiverEventHandler() {
            @Override
            public void onConnect() {
                System.out.println("Connected");
                opened.countDown();
            }

            @Override
            public void onMessageReceived(MessageModel model) {
                System.out.println(describe(model));
            }

            @Override
            public void onDisconnect() {
                System.out.println("Disconnected");
                // Counting opened down here too lets main leave its first await when the
                // connection ends before onConnect; ended is already zero then, so the input loop
                // reads no line.
                opened.countDown();
                ended.countDown();
            }

            @Override
            public void onError() {
                System.out.println("Error");
                opened.countDown();
                ended.countDown();
            }
        });
        opened.await();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (ended.getCount() > 0 && (line = in.readLine()) != null) {
            // The pattern must match the whole line. MESG{"message":"hi"} is sent as it stands,
            // while hello or mesg{} each become the text of a MESG. Whatever follows the four
            // letters must parse as JSON in Command.parse.
            if (line.matches("[A-Z]{4}\\{.*")) {
                Jiver.send(Command.parse(line));
            } else {
                JsonObject json = new JsonObject();
                json.addProperty("message", line);
                Jiver.send(new Command("MESG", json));
            }
        }
        Jiver.disconnect();
        ended.await();
    }

    private static String describe(MessageModel model) {
        if (model instanceof Message) {
            Message m = (Message) model;
            return "Message from " + m.getSenderName() + ": " + m.getMessage() + (m.isBlocked() ? " (blocked)" : "");
        } else if (model instanceof FileLink) {
            FileLink f = (FileLink) model;
            return "FileLink from " + f.getSenderName() + ": " + f.getFileInfo().getName() + " "
                    + f.getFileInfo().getUrl() + (f.isBlocked() ? " (blocked)" : "");
        } else if (model instanceof SystemMessage) {
            return "SystemMessage: " + ((SystemMessage) model).getMessage();
        } else if (model instanceof BroadcastMessage) {
            return "BroadcastMessage: " + ((BroadcastMessage) model).getMessage();
        }
        // Any other model type prints only its class's simple name.
        return model.getClass().getSimpleName();
    }
}
