/*
 * Turns a JSON object holding a "blocked_user_list" map into a lookup table of user id keys to
 * start and end values, and keeps the original object for re-serialization. The static build fills
 * the table, and isBlocked checks whether a user id and a timestamp fall inside that user's stored
 * window.
 */
package com.dortarel.jia;

import android.util.Pair;

import com.dortarel.jia.shadow.com.google.gson.Gson;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;
import com.dortarel.jia.shadow.com.google.gson.JsonObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class UserBlockList {

    private Hashtable<String, Pair<Long, Long>> userBlockSet = new Hashtable<>();
    private JsonObject jsonObj;

    public static UserBlockList build(JsonElement el) {
        UserBlockList m = new UserBlockList();
        try {
            // Returns null when the list is absent, and also when any entry lacks a numeric start
            // or end, because the exception from that entry is caught below.
            if (el == null || !el.isJsonObject() || !el.getAsJsonObject().has("blocked_user_list")) {
                return null;
            }

            JsonObject obj = el.getAsJsonObject();
            m.jsonObj = obj;
            obj = obj.get("blocked_user_list").getAsJsonObject();
            Iterator<Map.Entry<String, JsonElement>> it = obj.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> entry = it.next();
                JsonObject value = entry.getValue().getAsJsonObject();
                long start = value.get("start").getAsLong();
                long end = value.get("end").getAsLong();
                m.userBlockSet.put(entry.getKey(), new Pair<>(start, end));
            }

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

    protected UserBlockList() {
    }

    public boolean isBlocked(final long userId, final long timestamp){

        if(userBlockSet == null) return false;

        // The JSON keys are strings, so the numeric id is converted with String.valueOf before the
        // lookup.
        Pair<Long, Long> timeframe = userBlockSet.get(String.valueOf(userId));
        // Both ends of the window count: for a window of 100 to 200, timestamps 100 and 200 are
        // blocked and 201 is not. An unknown id is never blocked.
        if(timeframe != null && timeframe.first <= timestamp && timestamp <= timeframe.second){
            return true;
        } else {
            return false;
        }
    }

}
