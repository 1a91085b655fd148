/*
 * Drives MainActivity through its region selector, puzzle list and language spinner, and checks
 * the adapter, the started intent and the settings kept through AppPreferences. Each test then
 * calls app.onCreate() and starts a fresh MainActivity to imitate a restart. This checks that the
 * choice just made is read back: the region and list in the first test, and the language in the
 * second.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlenor.puzzlenationalflaggames.adapters.PuzzleAdapter
import com.zenlenor.puzzlenationalflaggames.controls.ValueSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * The selector's child 1 is read as the TextView with the region label; child 0 is clicked
     * below to step back.
     */
    private fun region(main: Activity) = (main.findViewById<ValueSelector>(R.id.by_category).getChildAt(1) as TextView).text.toString()

    private fun listed(main: Activity): List<String> {
        val adapter = main.findViewById<RecyclerView>(R.id.puzzleListView).adapter as PuzzleAdapter
        return (0 until adapter.itemCount).map { adapter.getPuzzle(it).title }
    }

    private fun setting(key: String, default: Any) = AppPreferences.getValue(app, AppPreferences.settingsPrefsName, key, default)

    @Test
    fun regionSwitchListsItsPuzzlesAndATappedPuzzleStartsTheGameAndIsRemembered() {
        val main = startMain().get()
        assertEquals("Europe", region(main))
        assertEquals(app.resources.getStringArray(R.array.europe).toList(), listed(main))

        // Two steps back from Europe are expected to land on Asia. idle() then runs the work the
        // clicks posted to the main looper.
        val prev = main.findViewById<ValueSelector>(R.id.by_category).getChildAt(0)
        prev.performClick()
        prev.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asia = app.resources.getStringArray(R.array.asia).toList()
        assertEquals("Asia", region(main))
        assertEquals(asia, listed(main))

        // Tapping row 1 is expected to start GamePlayActivity with that Asia puzzle as a
        // Parcelable extra. It should also save index 1 and the region's ordinal in settings.
        main.findViewById<RecyclerView>(R.id.puzzleListView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, intent.component!!.className)
        val puzzle = intent.getParcelableExtra<Puzzle>(Puzzle.getDefaultName())!!
        assertEquals(asia[1], puzzle.title)
        assertEquals(1, puzzle.index)
        assertEquals(1, setting(AppPreferences.indexStartedKey, -1))
        assertEquals(Puzzle.Region.ASIA.ordinal, setting(AppPreferences.categoryIndexStartedKey, -1))

        // Rerunning the Application's onCreate is expected to rebuild
        // BaseApplication.puzzleArrayList as Asia's list, so a new MainActivity shows Asia again.
        app.onCreate()
        assertEquals(asia, BaseApplication.puzzleArrayList.map { it.title })
        val again = startMain().get()
        assertEquals("Asia", region(again))
        assertEquals(asia, listed(again))
    }

    @Test
    fun languagePickedInTheSpinnerIsSavedAndShownAlsoAfterARestart() {
        val controller = startMain()
        val main = controller.get()
        val spinner = main.findViewById<Spinner>(R.id.languageSpinner)
        assertEquals("English", spinner.selectedItem)
        // A touch down reaches the spinner before setSelection(1), as it would ahead of a user's
        // pick.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("pl", setting(AppPreferences.userLocaleKey, ""))
        // controller.get() now returns another activity, so the locale change recreated
        // MainActivity. Its region and list are expected in Polish.
        val polish = controller.get()
        assertNotSame(main, polish)
        assertEquals("Europa", region(polish))
        assertEquals(listOf("Polska", "Francja", "Niemcy", "Włochy"), listed(polish))

        app.onCreate()
        val again = startMain().get()
        assertEquals("Polski", again.findViewById<Spinner>(R.id.languageSpinner).selectedItem)
        assertEquals("Europa", region(again))
        assertEquals("Polska", listed(again)[0])
    }
}
