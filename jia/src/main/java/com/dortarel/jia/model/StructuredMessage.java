package com.dortarel.jia.model;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;
import com.dortarel.jia.shadow.com.google.gson.JsonParser;

/**
 * A message whose text body may carry a JSON object of display fields such as title, desc, thumb,
 * url, name and icon.
 */
public class StructuredMessage extends MessageModel {

    private JsonObject jsonObj;
    private String message = "";
    private Sender sender;
    private JsonObject dataJson;

    /**
     * Builds a MessageModel from a JsonElement
     * @param el The JsonElement representing the message
     * @param isPresent Whether the message is present
     * @return A MessageModel built from the specified JsonElement, or null if build failed
     */
    public static StructuredMessage build(JsonElement el, boolean isPresent) {
        StructuredMessage m = new StructuredMessage();
        try {
            JsonObject obj = el.getAsJsonObject();
            m.setPresent(isPresent);
            m.parseMessageId(obj);
            m.parseMessageTimestamp(obj);
            m.jsonObj = obj;
            // A missing "message" field throws here, and build then returns null.
            m.message = obj.get("message").getAsString();
            // Sender.build rethrows when "user" lacks id, name or image, so such a message makes
            // build return null.
            m.sender = Sender.build(obj.get("user"));
            try {
                // The message text is tried as a JSON object. If it is not one, dataJson stays
                // null and every data getter returns "" while the message itself is still built.
                m.dataJson = new JsonParser().parse(m.message).getAsJsonObject();
            } catch (Exception ex) {
                m.dataJson = null;
            }
            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Constructor kept protected; instances are created through build
     */
    protected StructuredMessage() {
    }

    /**
     * Generates a String representing this MessageModel
     * @return A String representing this MessageModel
     */
    public String toJson() {
        // Serializes the object received in build, not the parsed fields.
        return new Gson().toJson(this.jsonObj);
    }


    /**
     * Returns the JsonElement representing this MessageModel
     * @return A JsonElement representing this MessageModel
     */
    public JsonElement toJsonElement() {
        return this.jsonObj;
    }

    public String getMessage() {
        return message;
    }


    /**
     * Gives "" when the text was not a JSON object and when the key is absent or null; a nested
     * object or array is given as its JSON text.
     */
    private String getStringData(String key) {
        if (dataJson == null) {
            return "";
        }
        if (!dataJson.has(key) || dataJson.get(key).isJsonNull()) {
            return "";
        }
        JsonElement value = dataJson.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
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

    public String getSenderId() {
        if (sender == null) {
            return "";
        }
        return sender.getGuestId();
    }

    public String getTitle() {
        return getStringData("title");
    }

    public String getDescription() {
        return getStringData("desc");
    }

    public String getThumbnail() {
        return getStringData("thumb");
    }

    public String getUrl() {
        return getStringData("url");
    }

    public String getName() {
        return getStringData("name");
    }

    public String getIcon() {
        return getStringData("icon");
    }

    public String getData(String key) {
        return getStringData(key);
    }

    private static class Sender {
        private long id = -1;
        private String name = "";
        private String imageUrl = "";
        private String guestId = "";

        /**
         * Logs and rethrows so the enclosing message build fails as a whole.
         */
        public static Sender build(JsonElement el) throws Exception {
            Sender s = new Sender();
            try {
                JsonObject obj = el.getAsJsonObject();
                s.id = obj.get("id").getAsLong();
                s.name = obj.get("name").getAsString();
                s.imageUrl = obj.get("image").getAsString();
                // Only guest_id is optional; it defaults to "".
                s.guestId = obj.has("guest_id") ? obj.get("guest_id").getAsString() : "";
            } catch(Exception e) {
                e.printStackTrace();
                throw e;
            }
            return s;
        }

        protected Sender() { }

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
