/*
 * Runs the launch flow. On a first run where GDPR applies, a non-cancelable consent dialog must be
 * accepted before anything else. Then the splash animation plays while an interstitial ad loads.
 * Whether the ad loads or fails, the next step waits until at least 4 seconds have passed since
 * loading started. A loaded ad is shown, and MainActivity opens once it is dismissed or fails to
 * show; a failed load opens MainActivity directly.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class SplashActivity : androidx.appcompat.app.AppCompatActivity() {
    /**
     * Set when ad loading starts. Both load callbacks measure elapsed time against it.
     */
    private var startTimeMillis: Long = 0

    /**
     * Attached only to an ad loaded here. Both ending callbacks clear the shared BaseApplication
     * ad reference before moving on.
     */
    private val adCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            BaseApplication.interstitialAd = null
            android.util.Log.d("SPLASH Ads", "Ad was dismissed, we should start game")
            proceedToMain()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            BaseApplication.interstitialAd = null
            android.util.Log.d("SPLASH Ads", "Ad failed to show, we should start game")
            proceedToMain()
        }

        override fun onAdShowedFullScreenContent() {
            android.util.Log.d("SPLASH Ads", "Ad showed fullscreen content.")
            findViewById<LottieAnimationView>(R.id.splashAnimation).cancelAnimation()
        }
    }

    private fun proceedToMain() {
        findViewById<LottieAnimationView>(R.id.splashAnimation).cancelAnimation()
        // Each time this runs, the stored rate counter is reset to 0.
        AppPreferences.putValue(this, AppPreferences.settingsPrefsName, AppPreferences.rateCountKey, 0)
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    private fun showGdprDialog() {
        try {
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setView(R.layout.dialog_gdpr)
            builder.setCancelable(false)

            val dialog = builder.create()
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // The dialog's views are looked up only after show(), because the AlertDialog installs
            // its content view when it is shown.
            dialog.show()

            val dialogText = dialog.findViewById<TextView>(R.id.dialogText)
            dialogText?.setText(R.string.dialogContent)
            dialog.findViewById<TextView>(R.id.dialogText)?.movementMethod = LinkMovementMethod.getInstance()

            // The dialog is not cancelable, so OK is its only exit. OK marks the first run as
            // done, so the dialog is not shown again, and then starts ad loading.
            dialog.findViewById<Button>(R.id.btnOk)?.setOnClickListener {
                dialog.dismiss()
                AppPreferences.putValue(this, AppPreferences.settingsPrefsName, AppPreferences.isFirstRunKey, false)
                loadInterstitialAd()
            }
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is reported and then handled like
            // pressing OK.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
            // Fallback
            AppPreferences.putValue(this, AppPreferences.settingsPrefsName, AppPreferences.isFirstRunKey, false)
            loadInterstitialAd()
        }
    }

    private fun needsGdprConsent(): Boolean {
        // Defaults to true when the key was never stored, so a fresh install counts as a first
        // run.
        val isFirstRun = AppPreferences.getValue(this, AppPreferences.settingsPrefsName, AppPreferences.isFirstRunKey, true) as Boolean
        return isFirstRun && com.zenlenor.puzzlenationalflaggames.utils.GdprHelper.isGdprApplicable(this)
    }

    private fun loadInterstitialAd() {
        findViewById<LottieAnimationView>(R.id.splashAnimation).setVisibility(android.view.View.VISIBLE)
        findViewById<LottieAnimationView>(R.id.splashAnimation).playAnimation()
        startTimeMillis = System.currentTimeMillis()

        BaseApplication.loadInterstitialAd(this, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                android.util.Log.w("SPLASH Ads", "onAdFailedToLoad:${loadAdError.message}")
                // Load callbacks can arrive after the activity has started finishing, for example
                // after Back. In that case nothing more is done.
                if (isFinishing) return

                BaseApplication.interstitialAd = null

                val loadingTime = System.currentTimeMillis() - startTimeMillis
                // For example, a failure after 1,500 ms schedules proceedToMain another 2,500 ms
                // later, while a failure after 4,500 ms proceeds at once.
                if (loadingTime >= 4_000L) {
                    proceedToMain()
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The activity may finish during the delay, so isFinishing is checked
                        // again.
                        if (!isFinishing) proceedToMain()
                    }, 4_000L - loadingTime)
                }
            }

            override fun onAdLoaded(interstitial: InterstitialAd) {
                super.onAdLoaded(interstitial)
                if (isFinishing) return

                android.util.Log.i("SPLASH Ads", "on InterstitialAdd Loaded")
                // The ad is stored on BaseApplication, and its full-screen callback is set before
                // any show call.
                BaseApplication.interstitialAd = interstitial

                // responseId can be null, and it is recorded only when present.
                interstitial.responseInfo.responseId?.let {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("interstitial_ad_response_id", it)
                }

                BaseApplication.interstitialAd?.setFullScreenContentCallback(adCallback)

                val loadingTime = System.currentTimeMillis() - startTimeMillis
                if (loadingTime >= 4_000L) {
                    BaseApplication.interstitialAd?.show(this@SplashActivity)
                } else {
                    // As with failure, showing waits for the rest of the 4 seconds and is skipped
                    // if the activity is finishing by then.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isFinishing) {
                            BaseApplication.interstitialAd?.show(this@SplashActivity)
                        }
                    }, 4_000L - loadingTime)
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving the splash with Back also resets BaseApplication's counters.
        BaseApplication.resetCounters()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<LottieAnimationView>(R.id.splashAnimation).setAnimation("splash_animation.json")

        if (needsGdprConsent()) {
            showGdprDialog()
        } else {
            loadInterstitialAd()
        }
    }
}
