/*
 * Load callback that publishes its result to the shared BaseApplication.interstitialAd. A loaded
 * ad is stored there for later showing, and a failure clears the field so a later
 * loadInterstitialAd call requests again. When present, the ad's response id is recorded as a
 * Crashlytics custom key.
 */
package com.zenlenor.puzzlenationalflaggames

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MainInterstitialCallback : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        Log.d("${MainActivity.TAG} Ads", "Interstitial ad failed to load")
        BaseApplication.interstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        Log.d("${MainActivity.TAG} Ads", "Interstitial is loaded")
        BaseApplication.interstitialAd = interstitialAd
        interstitialAd.responseInfo?.responseId?.let {
            FirebaseCrashlytics.getInstance().setCustomKey("interstitial_ad_response_id", it)
        }
    }
}
