// Stand-in for Firebase's heartbeat component factory: makes d_2 from a container.
package com.google.firebase.m;

import com.google.firebase.components.h;

class b {
    static h<f_2> b() {
        return d_2::newInstance;
    }
}
