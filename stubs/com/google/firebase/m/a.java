// Stand-in for Firebase's heartbeat storage provider: opens the storage of a context.
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.n.b;

class a {
    static b<g_2> a(Context context) {
        return () -> d_2.openStorage(context);
    }
}
