/*
 * Checks the launcher activity's timing on devices with a given SIM country. A us start shows no
 * dialog, asks for one ad and opens MainActivity 4 s after launch, not 1 ms sooner. A first de
 * start waits on a consent dialog until OK, asks for no ad, and counts the 4 s from the tap. Times
 * are measured from the uptime recorded in launch, and ad requests are counted from the log lines
 * their failed loads leave.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

// The splash times its 4 s with System.currentTimeMillis(): instrumenting the app's classes puts that on Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zenlenor.puzzlenationalflaggames"])
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Main-looper uptime at the last launch; startedAfter measures from it by default.
     */
    private var started = 0L

    // Starts the manifest's launcher activity on a device with a SIM of the given country.
    private fun launch(country: String): Activity {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso(country)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        started = SystemClock.uptimeMillis()
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    // Runs the main looper until the given time after the start (or after [from]) and answers the activity started by then.
    private fun startedAfter(splash: Activity, millis: Long, from: Long = started): String? {
        // Idles only the gap to the target time, so calls add up: after idling to 3,999 ms, asking
        // for 4,000 ms idles 1 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(from + millis - SystemClock.uptimeMillis()))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    /**
     * With the InterstitialAd stub every load posts a failure, so each logged failure stands for
     * one ad load requested.
     */
    private fun adsAsked() = ShadowLog.getLogsForTag("SPLASH Ads").count { it.msg.startsWith("onAdFailedToLoad:") }

    @Test
    fun splashPlaysAsksForAnAdAndMovesOnToMainAfterFourSeconds() {
        val splash = launch("us")
        val animation = splash.findViewById<LottieAnimationView>(R.id.splashAnimation)
        assertNull(ShadowDialog.getLatestDialog())
        // Lottie parses the animation on a thread of its own, then hands it to the main looper
        while (animation.composition == null) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, animation.visibility)
        assertEquals(1, adsAsked())
        assertNull(startedAfter(splash, 3_999))
        assertEquals(MainActivity::class.java.name, startedAfter(splash, 4_000))
        // At the switch the animation is expected to have played to its end and the splash to be
        // finishing.
        assertEquals(1f, animation.progress)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstRunInTheEeaAsksForConsentOnce() {
        val splash = launch("de")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.dialogContent), dialog.findViewById<TextView>(R.id.dialogText).text.toString())
        // While the dialog is up, 10 s pass with no activity started and no ad load.
        assertNull(startedAfter(splash, 10_000))
        assertEquals(0, adsAsked())

        dialog.findViewById<Button>(R.id.btnOk).performClick()
        val ok = SystemClock.uptimeMillis()
        assertFalse(dialog.isShowing)
        assertEquals(false, AppPreferences.getValue(app, AppPreferences.settingsPrefsName, AppPreferences.isFirstRunKey, true))
        assertNull(startedAfter(splash, 3_999, ok))
        assertEquals(MainActivity::class.java.name, startedAfter(splash, 4_000, ok))

        val next = launch("de")
        // The latest dialog is still the first one, so the second launch shows none, the first run
        // having been recorded.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, startedAfter(next, 4_000))
    }
}
