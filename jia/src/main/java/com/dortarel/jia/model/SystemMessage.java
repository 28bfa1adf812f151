/*
 * Builds a system notice from a received command's JSON object. It keeps both the message text and
 * the whole object, which toJson and toJsonElement hand back.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class SystemMessage extends MessageModel {

    private String message = "";
    private JsonObject jsonObj;

    /**
     * Returns null if el is not an object or lacks "message".
     */
    public static SystemMessage build(JsonElement el, boolean present) {
        SystemMessage m = new SystemMessage();
        // Any failure prints its stack trace and gives null. That covers el not being an object,
        // and "message" being absent so that get returns null. MessageModelTest expects such a
        // SYSM line to parse to null.
        try {
            JsonObject obj = el.getAsJsonObject();

            m.setPresent(present);

            // MessageModel Common
            m.parseMessageId(obj);
            m.parseMessageTimestamp(obj);

            // System Message Specific Implementation
            m.jsonObj = obj;
            m.message = obj.get("message").getAsString();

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

    protected SystemMessage() {
    }

    public String getMessage() {
        return message;
    }
}
