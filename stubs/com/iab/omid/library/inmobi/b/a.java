// Stand-in for OMID's AdSessionRegistry: the ad sessions now active.
package com.iab.omid.library.inmobi.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class a {
    private static final a INSTANCE = new a();
    private final ArrayList<com.iab.omid.library.inmobi.adsession.a> sessions = new ArrayList<>();

    public static a a() {
        return INSTANCE;
    }

    public Collection<com.iab.omid.library.inmobi.adsession.a> c() {
        return Collections.unmodifiableList(sessions);
    }

    public void a(com.iab.omid.library.inmobi.adsession.a session) {
        sessions.add(session);
    }

    public void b(com.iab.omid.library.inmobi.adsession.a session) {
        sessions.remove(session);
    }
}
