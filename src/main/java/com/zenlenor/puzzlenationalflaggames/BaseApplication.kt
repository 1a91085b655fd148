/*
 * Sets up the app once per process: vector drawable support, ad SDK start-up, locale handling, and
 * the puzzle list for the saved region. The companion object holds state that every activity
 * shares. That state is the puzzle list, at most one cached interstitial ad, and two counters.
 * loadInterstitialAd does nothing while an ad is cached. The load and show callbacks in other
 * classes fill or clear that cache, so a new ad is only requested after the old one has been
 * cleared.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.franmontiel.localechanger.LocaleChanger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Locale

class BaseApplication : androidx.multidex.MultiDexApplication() {
    private val logTag = "CustomAPP"

    companion object {
        /**
         * Filled by MainActivity.loadPuzzles and read by index in GameOver; GameOver replaces the
         * whole list when it restores saved state.
         */
        var puzzleArrayList = ArrayList<Puzzle>()

        //ads related
        var interstitialAd: InterstitialAd? = null

        var interstitialCounter = 0

        /**
         * Counts "Next" presses on unlocked puzzles in GameOver; an interstitial is shown on even
         * counts.
         */
        var gameCounter = 0

        fun loadInterstitialAd(context: Context, callback: InterstitialAdLoadCallback) {
            // A cached ad blocks new requests, so the show callbacks must set interstitialAd back
            // to null or no further ad is ever loaded.
            if (interstitialAd != null) {
                Log.d("BaseApplication", "Interstitial is not null, aborting load...")
                return
            }
            InterstitialAd.load(
                context,
                context.getString(R.string.interstitial_ad_id),
                AdRequest.Builder().build(),
                callback
            )
        }

        /**
         * Drops the cached ad and zeroes both counters together.
         */
        fun resetCounters() {
            interstitialAd = null
            interstitialCounter = 0
            gameCounter = 0
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleChanger.onConfigurationChanged()
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Starts the ad SDK before any activity loads ads; the listener ignores the result.
        MobileAds.initialize(this, AdInitListener)

        Log.d(logTag, "onCreate: App is created")
        interstitialCounter = 0
        gameCounter = 0
        val locales: List<Locale> = SizeConverter.getLocales(applicationContext)
        LocaleChanger.initialize(applicationContext, locales)
        // The stored value is used as an index into Region.values(), so it must be a valid
        // ordinal; the default is the Europe ordinal.
        val regionIndex =
            AppPreferences.getValue(this, AppPreferences.settingsPrefsName, AppPreferences.categoryIndexStartedKey, Puzzle.Region.EUROPE.ordinal) as Int
        // Loads puzzles for that region at process start, before activities read puzzleArrayList.
        MainActivity.loadPuzzles(applicationContext, Puzzle.Region.values()[regionIndex])
    }

    private object AdInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d(logTag, "onTerminate: APP IS TERMINATED")
    }
}
