/*
 * Result screen shown after a puzzle ends: it shows the time and star rating and offers retry,
 * next, home, share and rate. "Next" means the following entry in the shared puzzle list, wrapping
 * to the start. If that puzzle is locked, a dialog offers a rewarded ad. Earning the reward stores
 * an unlock flag and clears isLocked, and dismissing the ad then starts the next puzzle. For
 * unlocked puzzles, every second "Next" press shows the cached interstitial, and its dismiss or
 * failure callback moves on. The current puzzle and the list are written to the saved state so the
 * screen can be rebuilt.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics

class GameOver : BaseActivity(), OnUserEarnedRewardListener {
    /**
     * Set in onCreate from saved state or the intent extra; nextPuzzle and every button depend on
     * it being set first.
     */
    private lateinit var puzzleItem: Puzzle //current puzzle
    /**
     * Holds a loaded ad that has not been shown yet; it is cleared once shown or on failure, so
     * each ad is shown at most once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Four star views, bound in onCreate; entries stay null until then and are accessed with safe
     * calls.
     */
    private val starImages: Array<ImageView?> = arrayOfNulls(4)

    /**
     * Recomputed on each access, so it follows the current list and puzzleItem.
     */
    private val nextPuzzle: Puzzle get() = BaseApplication.puzzleArrayList[getNextPuzzleIndex()]

    /**
     * Wraps around at the end of the list: with 10 puzzles, index 3 gives 4 and index 9 gives 0.
     */
    private fun getNextPuzzleIndex(): Int =
        if (puzzleItem.index < BaseApplication.puzzleArrayList.size - 1) puzzleItem.index + 1 else 0

    private val rewardAdCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            // Preloads a replacement ad silently. isLocked is only cleared by markRewardClaimed,
            // so a user who closed the ad without earning the reward gets the toast and stays on
            // this screen.
            override fun onAdDismissedFullScreenContent() {
                Log.d("GameOver", "Reward Ad was dismissed.")
                loadRewardedAd(false)
                if (nextPuzzle.isLocked) {
                    Toast.makeText(
                        this@GameOver,
                        R.string.complete_video_ad,
                        Toast.LENGTH_LONG
                    ).show()
                } else startNextPuzzle()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d("GameOver", "Reward Ad failed to show.")
                // Clearing the ad makes the dialog's next attempt load a fresh ad instead of
                // retrying this one.
                rewardedAd = null
                Toast.makeText(this@GameOver, R.string.error_msg, Toast.LENGTH_LONG).show()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("GameOver", "Ad showed fullscreen content.")
                // A shown ad cannot be shown again, so the reference is dropped; the dialog path
                // will load a new one.
                rewardedAd = null
            }
        }

    /**
     * displayOnComplete true means the user is waiting: a progress bar is shown, the ad is shown
     * as soon as it loads, and a failure shows a toast. false is a silent preload.
     */
    private fun loadRewardedAd(displayOnComplete: Boolean) {
        // When SettingsFragment.maxScore is 100 nothing is loaded and rewardedAd keeps its current
        // value.
        if (SettingsFragment.maxScore == 100) return
        if(displayOnComplete)findViewById<ProgressBar>(R.id.progressBar)
            ?.setVisibility(View.VISIBLE)
        RewardedAd.load(
            this,
            getString(R.string.rewarded_ad_id),
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("GameOver", adError.message)
                    if(displayOnComplete)findViewById<ProgressBar>(R.id.progressBar)
                        ?.setVisibility(View.GONE)
                    rewardedAd = null

                    if (displayOnComplete) {
                        Toast.makeText(
                            this@GameOver,
                            R.string.error_msg,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d("GameOver", "Rewarded Ad was loaded.")
                    rewardedAd = ad
                    // Attached before any show, so the dismiss and failure handling above applies
                    // to this ad.
                    rewardedAd?.setFullScreenContentCallback(rewardAdCallback)
                    if (displayOnComplete) {
                        findViewById<ProgressBar>(R.id.progressBar)
                            ?.setVisibility(View.GONE)

                        // The activity is both the context and the reward listener, so
                        // onUserEarnedReward unlocks the next puzzle.
                        rewardedAd?.show(
                            this@GameOver, this@GameOver
                        )
                    }
                }
            })
    }

    /**
     * Dismissal and failure both clear the shared ad, which lets loadInterstitialAd request a new
     * one, and both continue to the next puzzle so the user is never left on this screen.
     */
    private val interstitialCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            BaseApplication.interstitialAd = null
            // Called when fullscreen content is dismissed.
            Log.d("GameOver Ads", "Ad was dismissed, we should play next puzzle")
            startNextPuzzle()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            BaseApplication.interstitialAd = null
            // Called when fullscreen content failed to show.
            Log.d("GameOver Ads", "Ad failed to show, we should play next puzzle")
            startNextPuzzle()
        }

        override fun onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            Log.d("GameOver Ads", "Ad showed fullscreen content.")
        }
    }

    private fun startNextPuzzle() {
        startActivity(
            Intent(applicationContext, GamePlayActivity::class.java).putExtra(
                Puzzle.getDefaultName(),
                nextPuzzle
            )
        )
        finish()
    }

    /**
     * Puts a loaded interstitial into the shared field and records its response id as a
     * Crashlytics key; a failed load leaves the field null, so a later load call tries again.
     */
    class GameOverInterstitialCallback : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            Log.d("GameOver Ads", "Interstitial ad failed to load")
            BaseApplication.interstitialAd = null
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            super.onAdLoaded(interstitialAd)
            Log.d("GameOver Ads", "Interstitial is loaded")
            BaseApplication.interstitialAd = interstitialAd
            interstitialAd.responseInfo?.responseId?.let {
                FirebaseCrashlytics.getInstance().setCustomKey("interstitial_ad_response_id", it)
            }
        }
    }

    private val interstitialLoadCallback: InterstitialAdLoadCallback = GameOverInterstitialCallback()

    /**
     * Fills the first puzzleLevel stars and outlines the rest: level 2 fills stars 0 and 1 and
     * outlines 2 and 3, and level 0 outlines all four.
     */
    private fun updateStarRating(puzzleLevel: Int) {
        for (i in puzzleLevel until starImages.size) {
            starImages[i]?.setImageResource(R.drawable.ic_star_border_24dp)
        }
        for (i in 0 until puzzleLevel) {
            starImages[i]?.setImageResource(R.drawable.ic_star_filled_24dp)
        }
    }

    /**
     * The dialog can't be cancelled by tapping outside it. "Yes" shows an ad that is already
     * loaded or starts a load that shows on completion; "Not now" only closes the dialog.
     */
    private fun showRewardDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setView(R.layout.dialog_reward)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        dialog.findViewById<Button>(R.id.btnYes)?.setOnClickListener {
            dialog.dismiss()
            if (rewardedAd != null) {
                rewardedAd?.show(this, this)
            } else {
                loadRewardedAd(true)
            }
        }
        dialog.findViewById<Button>(R.id.btnNotNow)?.setOnClickListener(GameOverDismissListener(dialog))
    }

    /**
     * Saves the unlock under unlockedKey + "_" + index, for example unlockedKey_5. It also clears
     * the in-memory flag so the isLocked checks pass without reloading puzzles.
     */
    private fun markRewardClaimed(puzzleIndex: Int) {
        AppPreferences.putValue(
            this,
            AppPreferences.resultsPrefsName,
            AppPreferences.unlockedKey + "_" + puzzleIndex,
            true
        )
        // Updates nextPuzzle rather than the entry at puzzleIndex; the only caller passes
        // getNextPuzzleIndex(), so both refer to the same puzzle.
        nextPuzzle.isLocked = false
    }

    private class GameOverDismissListener(private val dialog: AlertDialog) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val nextPuzzleIndex = getNextPuzzleIndex()
        markRewardClaimed(nextPuzzleIndex)
    }

    /**
     * Back leads to MainActivity and closes this screen rather than returning to the finished
     * game.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.game_over)
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView)
            .loadAd(adRequest)
        // The list is restored first because the fallback puzzle is read from it. The fallback
        // index is the stored indexStartedKey value, defaulting to the Europe ordinal.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelableArrayList<Puzzle>("PuzzleArrayList") != null) {
                BaseApplication.puzzleArrayList =
                    savedInstanceState.getParcelableArrayList("PuzzleArrayList")!!
            }
            puzzleItem = savedInstanceState.getParcelable(Puzzle.getDefaultName())
                ?: BaseApplication.puzzleArrayList[AppPreferences.getValue(
                    this,
                    AppPreferences.settingsPrefsName,
                    AppPreferences.indexStartedKey,
                    Puzzle.Region.EUROPE.ordinal
                ) as Int]
        } else {
            puzzleItem = intent.getParcelableExtra(Puzzle.getDefaultName())
                ?: BaseApplication.puzzleArrayList[AppPreferences.getValue(
                    this,
                    AppPreferences.settingsPrefsName,
                    AppPreferences.indexStartedKey,
                    Puzzle.Region.EUROPE.ordinal
                ) as Int]
        }

        // Requests the interstitial early so it can be ready when Next is pressed; the call does
        // nothing if one is already cached.
        BaseApplication.loadInterstitialAd(this, interstitialLoadCallback)

        // A rewarded ad is only preloaded when the next puzzle needs unlocking.
        if(nextPuzzle.isLocked) {
            loadRewardedAd(false)
        }
        starImages[0] = findViewById(R.id.img_star_1)
        starImages[1] = findViewById(R.id.img_star_2)
        starImages[2] = findViewById(R.id.img_star_3)
        starImages[3] = findViewById(R.id.img_star_4)
        val appRated = AppPreferences.getValue(
            this,
            AppPreferences.settingsPrefsName,
            AppPreferences.appRatedKey,
            false
        ) as Boolean
        if (!appRated) SizeConverter.showRateDialog(this)
        val txtTime = findViewById<TextView>(R.id.puzzleTime)
        txtTime.text = SizeConverter.formatTime(puzzleItem.timeMillis)

        // The star count comes from the stored puzzle level, defaulting to
        // SettingsFragment.minStars.
        updateStarRating(
            (AppPreferences.getValue(
                this,
                AppPreferences.settingsPrefsName,
                AppPreferences.puzzleLevelKey,
                SettingsFragment.minStars
            ) as Int)
        )
        // Replays the same puzzle in a new game screen.
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    GamePlayActivity::class.java
                ).putExtra(Puzzle.getDefaultName(), puzzleItem)
            )
            finish()
        }
        // Only unlocked presses count. The first press goes straight on; the second shows the
        // interstitial if one is cached, and its callback then calls startNextPuzzle. If no ad is
        // cached, the game moves on directly.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            if (!nextPuzzle.isLocked){
                BaseApplication.gameCounter++
                if (BaseApplication.gameCounter % 2 == 0 && BaseApplication.interstitialAd != null) {
                    BaseApplication.interstitialAd?.setFullScreenContentCallback(interstitialCallback)
                    BaseApplication.interstitialAd?.show(this@GameOver)
                } else {
                    startNextPuzzle()
                }
            } else {
                showRewardDialog()
                return@setOnClickListener
            }
        }
        findViewById<Button>(R.id.btnHome).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    MainActivity::class.java
                )
            )
            finish()
        }
        findViewById<ImageButton>(R.id.btnShare).setOnClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            // The shared text is the app name, a space, the store URL and the package name.
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.app_name) + " " + SizeConverter.getStoreUrl() + packageName
            )
            startActivity(Intent.createChooser(sharingIntent, "Share with"))
        }
        findViewById<Button>(R.id.btnRate).setOnClickListener { SizeConverter.rateApp(this) }
    }

    /**
     * Companion state does not survive the loss of the process, so the current puzzle and the
     * whole list are saved for onCreate to restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("GameOver", "onSaveInstanceState: ")
        outState.putParcelable(Puzzle.getDefaultName(), puzzleItem)
        outState.putParcelableArrayList(
            "PuzzleArrayList",
            BaseApplication.puzzleArrayList
        )
        super.onSaveInstanceState(outState)
    }
}
