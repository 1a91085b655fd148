// Stand-in for OMID's NodeProcessor: gives a view's state as JSON and walks its children.
package com.iab.omid.library.inmobi.c;

import android.view.View;

import org.json.JSONObject;

public interface a {
    JSONObject a(View view);

    void a(View view, JSONObject state, a_2 walker, boolean hasWindowFocus);

    interface a_2 {
        void a(View view, a processor, JSONObject state);
    }
}
