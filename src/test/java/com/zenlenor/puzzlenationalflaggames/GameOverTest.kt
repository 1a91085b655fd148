/*
 * Drives GameOver under Robolectric, checking the shown time and stars, the screen each button
 * opens, and a rate dialog that shows once per app start until the app is rated. gameOver builds
 * the activity with a Puzzle extra. click makes a fresh activity per click, so each returned
 * intent comes from that click alone. Settings written in one step, such as the rate counter,
 * carry into the next step.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameOverTest {
    private val app = RuntimeEnvironment.getApplication()

    // Opens Game Over for puzzle [index] as the game does
    private fun gameOver(index: Int): GameOver {
        val intent = Intent(app, GameOver::class.java)
            .putExtra(Puzzle.getDefaultName(), BaseApplication.puzzleArrayList[index])
        // setup takes the activity through create, start and resume, so its views and dialogs
        // exist on return.
        return Robolectric.buildActivity(GameOver::class.java, intent).setup().get()
    }

    // Clicks button [id] on Game Over for puzzle [index]; answers the intent started
    private fun click(index: Int, id: Int): Intent {
        val activity = gameOver(index)
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun puzzleIndex(intent: Intent) = intent.getParcelableExtra<Puzzle>(Puzzle.getDefaultName())!!.index

    @Test
    fun showsTimeAndStarsAndButtonsOpenTheirScreens() {
        // Level 2 expects two filled stars out of four, and 83000 ms expects "1:23".
        AppPreferences.putValue(app, AppPreferences.settingsPrefsName, AppPreferences.puzzleLevelKey, 2)
        BaseApplication.puzzleArrayList[1].timeMillis = 83000
        val shown = gameOver(1)
        assertEquals("1:23", shown.findViewById<TextView>(R.id.puzzleTime).text.toString())
        val filled = R.drawable.ic_star_filled_24dp
        val border = R.drawable.ic_star_border_24dp
        assertEquals(listOf(filled, filled, border, border),
            listOf(R.id.img_star_1, R.id.img_star_2, R.id.img_star_3, R.id.img_star_4)
                .map { shadowOf(shown.findViewById<ImageView>(it).drawable).createdFromResId })

        val retry = click(1, R.id.btnRetry)
        assertEquals(GamePlayActivity::class.java.name, retry.component!!.className)
        assertEquals(1, puzzleIndex(retry))
        // Next opens the index plus one and wraps from the last puzzle to 0.
        val next = click(1, R.id.btnNext)
        assertEquals(GamePlayActivity::class.java.name, next.component!!.className)
        assertEquals(2, puzzleIndex(next))
        assertEquals(0, puzzleIndex(click(BaseApplication.puzzleArrayList.size - 1, R.id.btnNext)))
        assertEquals(MainActivity::class.java.name, click(1, R.id.btnHome).component!!.className)

        // Share wraps an ACTION_SEND intent whose text starts with the app name and ends with the
        // web store link.
        val chooser = click(1, R.id.btnShare)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith(app.getString(R.string.app_name)))
        assertTrue(text, text.endsWith(SizeConverter.getStoreUrl() + app.packageName))

        val rate = click(1, R.id.btnRate)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=" + app.packageName, rate.dataString)
    }

    @Test
    fun rateDialogShowsOncePerStartUntilRated() {
        gameOver(0)
        // The first open sets the rate counter, so the second open in the same start adds no
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        gameOver(0)
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // A new start of the app, as the splash makes it
        AppPreferences.putValue(app, AppPreferences.settingsPrefsName, AppPreferences.rateCountKey, 0)
        val activity = gameOver(0)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the click's queued main-thread work before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button marked the app rated and started the market link from the activity.
        assertEquals(true, AppPreferences.getValue(app, AppPreferences.settingsPrefsName, AppPreferences.appRatedKey, false))
        assertEquals("market://details?id=" + app.packageName, shadowOf(activity).nextStartedActivity.dataString)

        AppPreferences.putValue(app, AppPreferences.settingsPrefsName, AppPreferences.rateCountKey, 0)
        // With the counter reset but the rated flag set, the dialog count stays at 2.
        gameOver(0)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }
}
