/*
 * Builds a file message model from a JSON object. It combines the base id and timestamp parsing,
 * sender details from the nested "user" object, the operator and guest flags, and the file's URL,
 * name, size, type and custom strings packed into a FileInfo. A missing required field anywhere,
 * including inside the sender, makes build print the error and return null. The block check uses
 * the sender's numeric id, while getSenderId returns the guest id string.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.Jiver;
import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class FileLink extends MessageModel {

    private Sender sender;
    private FileInfo fileInfo;
    private JsonObject jsonObj;

    private boolean isOpMessage;
    private boolean isGuestMessage;

    public static FileLink build(JsonElement el, boolean present) {
        FileLink m = new FileLink();
        try {
            JsonObject obj = el.getAsJsonObject();

            m.setPresent(present);
            m.parseMessageId(obj);
            m.parseMessageTimestamp(obj);

            m.jsonObj = obj;
            // Sender.build rethrows its failure, so a bad "user" object aborts the whole build
            // here.
            m.sender = Sender.build(obj.get("user"));
            m.isOpMessage = obj.get("is_op_msg").getAsBoolean();
            m.isGuestMessage = obj.get("is_guest_msg").getAsBoolean();

            String url = obj.get("url").getAsString();
            // Of the file fields, only the name is optional, and it falls back to "File".
            String name = obj.has("name") ? obj.get("name").getAsString() : "File";
            int size = obj.get("size").getAsInt();
            String type = obj.get("type").getAsString();
            String custom = obj.get("custom").getAsString();

            m.fileInfo = FileInfo.build(url, name, type, size, custom);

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

    protected FileLink() {
    }

    @Deprecated
    public boolean isOpMessage() {
        return isOpMessage;
    }

    /**
     * Uses the sender's numeric id, not the guest id, with this message's timestamp as the moment
     * to check.
     */
    public boolean isBlocked() {
        return Jiver.isUserBlocked(this.sender.getId(), this.getTimestamp());
    }

    /**
     * Returns the guest id string, which is empty when the JSON has none, and also empty when
     * there is no sender.
     */
    public String getSenderId() {
        if (sender == null) {
            return "";
        }
        return sender.getGuestId();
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
     * Nested holder for the user fields. Only guest_id is optional, and it defaults to an empty
     * string.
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
         * Prints and then rethrows, so the enclosing build's catch decides the outcome.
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

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
