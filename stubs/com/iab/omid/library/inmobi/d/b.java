// Stand-in for OMID's JSON utilities: the state of a view's box as JSON.
package com.iab.omid.library.inmobi.d;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    public static JSONObject a(int x, int y, int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException ignored) {
            // put only throws for a null name
        }
        return json;
    }
}
