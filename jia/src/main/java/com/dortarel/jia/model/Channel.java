/*
 * Builds a channel model from a JSON object. The id, member count, channel URL, name and cover
 * image are required: if any of them is missing or mistyped, build prints the error and returns
 * null.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

public class Channel extends MessageModel {

    private long id, created_at;
    private String url;
    private String name;
    private String coverUrl;
    private int memberCount;
    private JsonObject jsonObj;

    public static Channel build(JsonElement el) {
        Channel c = new Channel();
        try {
            JsonObject obj = el.getAsJsonObject();
            c.jsonObj = obj;
            c.id = obj.get("id").getAsLong();
            c.memberCount = obj.get("member_count").getAsInt();
            c.url = obj.get("channel_url").getAsString();
            c.name = obj.get("name").getAsString();
            // The value is scaled by 1000, so 12 is stored as 12000. An absent field gives 0.
            c.created_at = obj.has("created_at") ? obj.get("created_at").getAsLong()*1000 : 0;
            c.coverUrl = obj.get("cover_img_url").getAsString();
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

    protected Channel() {
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getCreatedAt() { return created_at; }

    public String getUrlWithoutAppPrefix() {
    	String url = getUrl();
    	// Returns the segment after the first dot: "app.room" gives "room" and "a.b.c" gives "b".
    	// A URL with no dot comes back unchanged, and so does "app.", which splits to a single
    	// piece.
    	if (url.contains(".") && url.split("\\.").length > 1) {
        	return url.split("\\.")[1];
    	} else {
    		return url;
    	}
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
