/*
 * Wraps another a and lists the root views that session views currently sit in, ordered by the
 * float f_2.a returns for each root. For each session in the observer's collection, a view that
 * passes f_2.c contributes its root view once. The processor is then handed each root view
 * together with the delegate and the caller's JSON object. This object's own state for any view is
 * the four-zero result of b.a.
 */
package com.iab.omid.library.inmobi.c;

import android.view.View;

import com.iab.omid.library.inmobi.d.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class c_2 implements a {

    private final a delegate;

    public c_2(a delegate) {
        this.delegate = delegate;
    }

    ArrayList<View> a() {
        ArrayList<View> rootViews = new ArrayList<View>();

        com.iab.omid.library.inmobi.b.a activityStateObserver = com.iab.omid.library.inmobi.b.a.a();
        // With no observer the list comes back empty, and the processor is never called.
        if (activityStateObserver != null) {
            Collection<com.iab.omid.library.inmobi.adsession.a> sessions = activityStateObserver.c();
            // An identity map adds the same root view object only once, whatever its equals says.
            // The capacity is only a sizing hint; for example, 4 sessions give 11.
            IdentityHashMap<View, View> rootViewSet = new IdentityHashMap<View, View>(sessions.size() * 2 + 3);
            for (com.iab.omid.library.inmobi.adsession.a session : sessions) {
                View adView = session.c();
                if (adView != null && f_2.c(adView)) {
                    View rootView = adView.getRootView();
                    if (rootView != null && !rootViewSet.containsKey(rootView)) {
                        rootViewSet.put(rootView, rootView);
                        float rootViewZIndex = f_2.a(rootView);
                        // keep the list sorted by z index, searching from the end
                        int index;
                        // The loop walks back past entries with a larger key, so equal keys keep
                        // their arrival order. For example, keys [1, 3] and a new key 2 insert at
                        // index 1, giving [1, 2, 3].
                        for (index = rootViews.size(); index > 0 && f_2.a(rootViews.get(index - 1)) > rootViewZIndex; index--) {
                        }
                        rootViews.add(index, rootView);
                    }
                }
            }
        }

        return rootViews;
    }

    @Override
    public JSONObject a(View view) {
        return com.iab.omid.library.inmobi.d.b.a(0, 0, 0, 0);
    }

    @Override
    public void a(
            View view,
            JSONObject object,
            a.a_2 processor,
            boolean hasWindowFocus) {
        // Root views are gathered afresh on every call; the view and focus arguments play no part.
        for (View rootView : a()) {
            processor.a(rootView, delegate, object);
        }
    }
}
