// Stand-in for Firebase's HeartBeatInfo: which heartbeats are due for an SDK tag.
package com.google.firebase.m;

public interface f_2 {
    enum a { NONE, SDK, GLOBAL, COMBINED }

    a a(String tag);
}
