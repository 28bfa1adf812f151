/*
 * Builds a broadcast message model from a JSON object. It reads the id and timestamp through the
 * shared base parsing, then a required "message" string and an optional "data" string, and keeps
 * the object for re-serialization.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class BroadcastMessage extends MessageModel {

    private String message = "";
    private String data = "";
    private JsonObject jsonObj;

    public static BroadcastMessage build(JsonElement el, boolean present) {
        BroadcastMessage m = new BroadcastMessage();
        try {
            JsonObject obj = el.getAsJsonObject();

            m.setPresent(present);

            // MessageModel Common
            m.parseMessageId(obj);
            m.parseMessageTimestamp(obj);

            // Broadcast Message Specific Implementation
            m.jsonObj = obj;
            // A missing or non-string "message" throws here, and the catch turns that into a null
            // result instead of an exception.
            m.message = obj.get("message").getAsString();
            // An absent "data" leaves an empty string, never null.
            m.data = obj.has("data") ? obj.get("data").getAsString() : "";

            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJson() {
        return new Gson().toJson(jsonObj);
    }

    public JsonElement toJsonElement() {
        return jsonObj;
    }

    protected BroadcastMessage() {
    }

    public String getMessage() {
        return message;
    }
    
    public String getData() {
        return data;
    }
}
