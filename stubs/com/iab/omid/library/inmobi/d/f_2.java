// Stand-in for OMID's ViewUtils: whether a view is shown, and its z.
package com.iab.omid.library.inmobi.d;

import android.view.View;

public class f_2 {
    public static boolean c(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }

    public static float a(View view) {
        return view.getZ();
    }
}
