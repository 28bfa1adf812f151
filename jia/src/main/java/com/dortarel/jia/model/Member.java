/*
 * Builds a member model from a JSON object's id, nickname, picture and optional guest_id fields.
 * If a required field is missing, build returns null.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class Member {

    private long id;
    private String name;
    private String imageUrl;
    private String guestId;
    private JsonObject jsonObj;

    {
        id = -1;
        name = "";
        imageUrl = "";
        guestId = "";
    }

    public static Member build(JsonElement el) {
        Member c = new Member();
        try {
            JsonObject obj = el.getAsJsonObject();
            c.jsonObj = obj;
            c.id = obj.get("id").getAsLong();
            c.name = obj.get("nickname").getAsString();
            c.imageUrl = obj.get("picture").getAsString();
            // An absent guest_id gives an empty string, which is then what getId returns.
            c.guestId = obj.has("guest_id") ? obj.get("guest_id").getAsString() : "";
            return c;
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

    protected Member() {
    }

    /**
     * Returns the guest id string, not the numeric value parsed from "id", which no getter
     * exposes.
     */
    public String getId() {
        return guestId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
