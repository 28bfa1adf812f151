/*
 * Builds a mention model from a JSON object, reading the channel URL, channel type, message text
 * and the sending user from the nested "user" object, and keeps the object for re-serialization.
 * Unlike the message classes, it has no id or timestamp. It accepts a present flag but ignores it.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class Mention {

    private String channelUrl;
    private String channelType;
    private String message;
    private Sender sender;
    private JsonObject jsonObj;

    {
        channelUrl = "";
        channelType = "";
        message = "";
    }

    public static Mention build(JsonElement el) {
        // Delegates with present set to true, a value the two-argument build never reads.
        return build(el, true);
    }

    public static Mention build(JsonElement el, boolean present) {
        Mention m = new Mention();
        try {
            JsonObject obj = el.getAsJsonObject();
            m.jsonObj = obj;
            m.channelUrl = obj.get("channel_url").getAsString();
            m.channelType = obj.get("channel_type").getAsString();
            m.message = obj.get("message").getAsString();
            // A failed sender parse rethrows into this catch, so the whole mention becomes null
            // instead of a mention without a sender.
            m.sender = Sender.build(obj.get("user"));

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

    protected Mention() {
    }

    public String getMessage() {
        return message;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getChannelType() {
        return channelType;
    }

    /**
     * The sender getters fall back to empty strings when no sender is set.
     */
    public String getSenderName() {
        if (sender == null) {
            return "";
        }
        return sender.getName();
    }

    public String getSenderImageUrl() {
        if (sender == null) {
            return "";
        }
        return sender.getImageUrl();
    }
    
    /**
     * Returns the sender's guest id string, which is empty when "guest_id" was absent, not the
     * numeric id.
     */
    public String getSenderId() {
        if (sender == null) {
            return "";
        }
        return sender.getGuestId();
    }
    
    /**
     * Nested holder for the user fields. Only guest_id is optional.
     */
    private static class Sender {

        private long id;
        private String name;
        private String imageUrl;
        private String guestId;

        {
            id = -1;
            name = "";
            imageUrl = "";
            guestId = "";
        }

        /**
         * Prints and then rethrows, so Mention.build's catch turns the failure into a null
         * mention.
         */
        public static Sender build(JsonElement el) throws Exception {
            Sender s = new Sender();
            try {
                JsonObject obj = el.getAsJsonObject();
                s.id = obj.get("id").getAsLong();
                s.name = obj.get("name").getAsString();
                s.imageUrl = obj.get("image").getAsString();
                s.guestId = obj.has("guest_id") ? obj.get("guest_id").getAsString() : "";
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        protected Sender() {
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getGuestId() {
            return guestId;
        }
        
    }
}
