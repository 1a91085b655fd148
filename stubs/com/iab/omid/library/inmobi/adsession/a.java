// Stand-in for OMID's AdSession: an ad session and its ad view.
package com.iab.omid.library.inmobi.adsession;

import android.view.View;

public class a {
    private final View adView;

    public a(View adView) {
        this.adView = adView;
    }

    public View c() {
        return adView;
    }
}
