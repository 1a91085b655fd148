/*
 * Drives GamePlayActivity under Robolectric through its in-game tools and its settings panel. Time
 * advances only through idle, which moves the main looper clock, so timer text and scroll
 * positions depend on the milliseconds passed. Settings change either through pref before the
 * action that reads them or through the panel's controls, and read checks what was stored. start
 * opens puzzle 0 and idles so startup work settles before any check.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameToolsTest {
    private val settings = AppPreferences.settingsPrefsName
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun pref(key: String, value: Any) = AppPreferences.putValue(RuntimeEnvironment.getApplication(), settings, key, value)
    private fun read(key: String, default: Any) = AppPreferences.getValue(RuntimeEnvironment.getApplication(), settings, key, default)

    private fun start(): GamePlayActivity = startGame(0).get().also { idle() }

    /**
     * Down and up share one time and point, making a tap; the idle then lets posted handlers run.
     */
    private fun touch(v: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * Returns the board's children in child order, which are compared by identity to tell old
     * pieces from new ones.
     */
    private fun groups(a: GamePlayActivity) = a.findViewById<ViewGroup>(R.id.puzzle_groups_layout).let { b -> (0 until b.childCount).map { b.getChildAt(it) } }

    @Test
    fun inGameTools() {
        val a = start()
        val timer = a.findViewById<Chronometer>(R.id.timer_view)
        idle(5000)
        // The chronometer shows zero-padded minutes, "00:05", unlike SizeConverter.formatTime.
        assertEquals("00:05", timer.text)
        // The timer stands still while the settings panel is open
        a.settingsButton.performClick()
        idle(5000)
        // Five seconds with the panel open add nothing; after closing, 2.5 more seconds add 2
        // whole seconds, giving "00:07".
        assertEquals("00:05", timer.text)
        a.settingsButton.performClick()
        idle(2500)
        assertEquals("00:07", timer.text)

        val helper = a.findViewById<View>(R.id.helper_image)
        assertEquals(View.INVISIBLE, helper.visibility)
        // Each click is read right after it happens: shown, still shown, then hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
            List(3) { a.findViewById<View>(R.id.btn_show_image).performClick(); helper.visibility })

        // Restart deals new pieces, here 6 x 6 without a timer
        val old = groups(a)
        // Both settings are stored before the restart button is clicked, which then deals with
        // them.
        pref(AppPreferences.puzzleSizeKey, 6)
        pref(AppPreferences.showTimerKey, false)
        a.findViewById<View>(R.id.btn_rotate).performClick()
        idle()
        assertEquals(View.INVISIBLE, timer.visibility)
        assertEquals(36, groups(a).size)
        // A 6 × 6 board gives 36 groups, none of them kept from the old deal.
        assertTrue(groups(a).none { it in old })
        val list = a.findViewById<RecyclerView>(R.id.puzzle_pieces_list)
        val layout = list.layoutManager as LinearLayoutManager
        assertEquals(36, list.adapter!!.itemCount)
        val lastShown = layout.findLastVisibleItemPosition()
        a.findViewById<View>(R.id.btn_scroll_down).performClick()
        idle(2000)
        // Scrolling down brings the last visible item to the top, and the 2-second idle gives the
        // scroll time to end.
        assertEquals(lastShown, layout.findFirstVisibleItemPosition())
        a.findViewById<View>(R.id.btn_scroll_up).performClick()
        idle(2000)
        assertTrue(layout.findFirstVisibleItemPosition() < lastShown)

        a.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)

        // Slide mode: show image opens the whole flag in a dialog; a moved tile clicks only while sound is on
        pref(AppPreferences.puzzleTypeKey, PuzzleMode.SLIDE.toString())
        // The size goes back to 3, so the 3 × 3 board set by hand below matches.
        pref(AppPreferences.puzzleSizeKey, 3)
        val s = start()
        val view = s.findViewById<PuzzleView>(R.id.slide_puzzle_view)
        s.findViewById<View>(R.id.btn_show_image).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val image = (dialog.findViewById<ImageView>(R.id.iVFullImage).drawable as BitmapDrawable).bitmap
        val flag = BitmapFactory.decodeResource(s.resources, BaseApplication.puzzleArrayList[0].image)
        // The dialog shows the flag at its decoded size.
        assertEquals(flag.width to flag.height, image.width to image.height)
        dialog.findViewById<View>(R.id.bFullScreenClose).performClick()
        assertFalse(dialog.isShowing)

        // soundPool is private, so reflection reads it, and its shadow records which resources
        // played.
        val sounds = shadowOf(GamePlayActivity::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(s) as SoundPool)
        // Cell 0 is blank and cell i holds home i − 1; for example, cell 4 holds (1,0).
        view.mTiles = Array(9) { if (it == 0) null else GridSize((it - 1) / 3, (it - 1) % 3) }
        view.mBlankLocation = 0
        // (width/2, height/6) is row 0, column 1. Cell 1 touches blank 0, so it slides and clicks.
        touch(view, view.width / 2f, view.height / 6f)
        assertTrue(sounds.wasResourcePlayed(R.raw.slide_click))
        sounds.clearPlayed()
        pref(AppPreferences.soundKey, false)
        // Cell 2 now touches blank 1 and slides, but with sound off no click plays.
        touch(view, view.width * 5 / 6f, view.height / 6f)
        assertEquals(2, view.mBlankLocation)
        assertFalse(sounds.wasResourcePlayed(R.raw.slide_click))
    }

    @Test
    fun settingsPanel() {
        val a = start()
        a.settingsButton.performClick()
        idle()
        val panel = (a.supportFragmentManager.findFragmentById(R.id.fragment_settings) as SettingsFragment).requireView()
        val stars = listOf(R.id.img_star_1, R.id.img_star_2, R.id.img_star_3, R.id.img_star_4).map { panel.findViewById<ImageView>(it) }
        // Counts filled stars and requires the stored level to match, so every call checks the
        // screen and the setting together.
        fun starsShown(): Int {
            val n = stars.count { shadowOf(it.drawable).createdFromResId == R.drawable.ic_star_filled_24dp }
            assertEquals(n, read(AppPreferences.puzzleLevelKey, 0))
            return n
        }
        val seek = panel.findViewById<SeekBar>(R.id.seekPuzzlePieces)
        // Treats the track between the paddings as sizes 3 to 6 in three equal steps, so size 4
        // lands a third of the way along.
        fun seekTo(pieces: Int) = touch(seek, seek.paddingLeft + (pieces - 3) * (seek.width - seek.paddingLeft - seek.paddingRight) / 3f, seek.height / 2f)
        val numberRotate = panel.findViewById<SwitchCompat>(R.id.switchNumberRotate)
        // Stars start at 1, then size 4 gives 2, size 6 gives 3, and rotation adds a fourth.
        assertEquals(1, starsShown())
        seekTo(4)
        assertEquals(4, read(AppPreferences.puzzleSizeKey, 0))
        assertEquals("16", panel.findViewById<TextView>(R.id.txtPuzzlePieces).text)
        assertEquals(2, starsShown())
        seekTo(6)
        idle(1000)
        assertEquals(6, read(AppPreferences.puzzleSizeKey, 0))
        assertEquals(3, starsShown())
        numberRotate.performClick()
        assertEquals(true, read(AppPreferences.rotatePiecesKey, false))
        assertEquals(4, starsShown())

        // In slide mode the same switch is relabelled for numbers, and turning numbers off raises
        // the stars from 3 to 4.
        panel.findViewById<View>(R.id.optSlidingPuzzle).performClick()
        assertEquals("SLIDE", read(AppPreferences.puzzleTypeKey, ""))
        assertEquals(a.getString(R.string.numbers), numberRotate.text)
        assertEquals(3, starsShown())
        numberRotate.performClick()
        assertEquals(false, read(AppPreferences.showNumbersKey, true))
        assertEquals(4, starsShown())

        panel.findViewById<View>(R.id.switchTime).performClick()
        assertEquals(false, read(AppPreferences.showTimerKey, true))
        // The timer hides at once, before the panel closes.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.timer_view).visibility)
        panel.findViewById<View>(R.id.switchSound).performClick()
        assertEquals(false, read(AppPreferences.soundKey, true))

        // Reset asks first; its "yes" clears the results file
        AppPreferences.putValue(a, AppPreferences.resultsPrefsName, "EUROPE_0_JIGSAW_1", 5000L)
        panel.findViewById<View>(R.id.btnReset).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.are_you_sure), shadowOf(dialog).message)
        val yes = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(a.getString(R.string.yes), yes.text)
        yes.performClick()
        idle()
        assertTrue(a.getSharedPreferences(AppPreferences.resultsPrefsName, 0).all.isEmpty())

        // Closing reloads the puzzle in the new mode and size
        panel.findViewById<View>(R.id.btnClose).performClick()
        idle()
        assertFalse(a.supportFragmentManager.findFragmentById(R.id.fragment_settings)!!.isAdded)
        assertFalse(a.settingsButton.isChecked)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.slide_puzzle_layout).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.main_jigsaw_puzzle_layout).visibility)
        // Closing applied the slide mode and the 6 × 6 size, giving 36 tiles.
        assertEquals(36, a.findViewById<PuzzleView>(R.id.slide_puzzle_view).mTiles!!.size)
    }
}
