/*
 * Builds a chat message model from a JSON object. It combines the base id and timestamp parsing
 * with the message text, the operator and guest flags, sender details from the nested "user"
 * object, and the optional data and "tid" strings. A missing required field makes build return
 * null. Messages can be compared by the sender's numeric id and merged by appending text, and that
 * numeric id together with the timestamp drives the block check through Jiver.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.Jiver;
import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class Message extends MessageModel {

    private Sender sender;
    private String tempId;
    private String message;
    private JsonObject jsonObj;

    private boolean isOpMessage;
    private boolean isGuestMessage;

    private String data;

    {
        // tempId has no default here, but a successful build always sets it, to an empty string
        // when "tid" is absent.
        message = "";
        data = "";
    }

    public static Message build(JsonElement el) {
        return build(el, true);
    }

    public static Message build(JsonElement el, boolean present) {
        Message m = new Message();
        try {
            JsonObject obj = el.getAsJsonObject();

            m.setPresent(present);

            // MessageModel Common
            m.parseMessageId(obj);
            m.parseMessageTimestamp(obj);

            // Message Specific Implementation
            m.jsonObj = obj;
            m.message = obj.get("message").getAsString();
            m.isOpMessage = obj.get("is_op_msg").getAsBoolean();
            m.isGuestMessage = obj.get("is_guest_msg").getAsBoolean();
            // Sender.build rethrows, so a bad "user" object makes this build return null.
            m.sender = Sender.build(obj.get("user"));
            m.data = obj.has("data") ? obj.get("data").getAsString() : "";
            m.tempId = obj.has("tid") ? obj.get("tid").getAsString() : "";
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

    /**
     * Uses the sender's numeric id and this message's timestamp as the moment to check.
     */
    public boolean isBlocked() {
        return Jiver.isUserBlocked(this.sender.getId(), this.getTimestamp());
    }

    /**
     * Compares the numeric ids parsed from "user.id", not the guest id strings returned by
     * getSenderId.
     */
    public boolean hasSameSender(Message msg) {
        return (this.sender.getId() == msg.sender.getId());
    }

    public void mergeWith(Message mergee) {
        // Example: "hi" merged with "there" becomes "hi\nthere". Only the text changes: the id,
        // timestamp, data and stored JSON stay as they were, so toJson still shows the original
        // text.
        this.message += ("\n" + mergee.getMessage());
    }

    protected Message() {
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
    
    public String getTempId() {
        return tempId;
    }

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
     * Returns the guest id string, which is empty when absent, not the numeric id used by
     * hasSameSender.
     */
    public String getSenderId() {
        if (sender == null) {
            return "";
        }
        return sender.getGuestId();
    }


    @Deprecated
    public boolean isOpMessage() {
        return isOpMessage;
    }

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
         * Prints and then rethrows, so Message.build's catch turns the failure into a null
         * message.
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
