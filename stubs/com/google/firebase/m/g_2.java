// Stand-in for Firebase's HeartBeatInfoStorage: the last heartbeat time of each tag, in SharedPreferences.
package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

class g_2 {
    private static final String GLOBAL = "fire-global";
    private final SharedPreferences prefs;

    private g_2(Context context) {
        prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static g_2 a(Context context) {
        return new g_2(context);
    }

    synchronized boolean d(String tag, long millis) {
        return firstOfDay(tag, millis);
    }

    synchronized boolean c(long millis) {
        return firstOfDay(GLOBAL, millis);
    }

    private boolean firstOfDay(String key, long millis) {
        if (prefs.contains(key) && day(prefs.getLong(key, 0)) == day(millis)) return false;
        prefs.edit().putLong(key, millis).apply();
        return true;
    }

    private static long day(long millis) {
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), 86_400_000L);
    }
}
