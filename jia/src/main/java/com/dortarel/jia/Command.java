/*
 * Holds one wire command as a four-letter name plus a JSON element. parse builds one from a
 * received line, and encode writes it back out. bPing builds the PING whose id is the current
 * time.
 */
package com.dortarel.jia;

import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;
import com.dortarel.jia.shadow.com.google.gson.JsonParser;

/**
 * One line of the wire format: a 4-letter name followed at once by its JSON, as in
 * MESG{"message":"hi"}\n.
 */
public class Command {

    private String command;
    private JsonElement json;

    public Command(String command, JsonElement json) {
        this.command = command;
        this.json = json;
    }

    /**
     * Reads a line without its "\n", such as MESG{"message":"hi"}.
     */
    public static Command parse(String data) {
        // The name is always the first four characters, so a line shorter than four throws
        // StringIndexOutOfBoundsException.
        return new Command(data.substring(0, 4), JsonParser.parseString(data.substring(4)));
    }

    /**
     * A PING whose JSON holds the current time in ms.
     */
    public static Command bPing() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", System.currentTimeMillis());
        return new Command("PING", obj);
    }

    public String encode() {
        // For example, MESG with {"message":"hi"} encodes to MESG{"message":"hi"} followed by a
        // newline.
        return command + json.toString() + "\n";
    }

    public String getCommand() {
        return command;
    }

    public JsonElement getJsonElement() {
        return json;
    }
}
