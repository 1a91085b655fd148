// Stand-in for Firebase's heartbeat ThreadFactory: threads made by d_2.
package com.google.firebase.m;

import java.util.concurrent.ThreadFactory;

class c_2 {
    static ThreadFactory a() {
        return d_2::newThread;
    }
}
