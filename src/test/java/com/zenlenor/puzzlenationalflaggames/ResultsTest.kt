/*
 * Solves the Europe puzzle at index 1 three times through SlideTest's helpers with level 3 set,
 * checking the saved best time after each solve. It then checks that MainActivity's list row shows
 * that time and the matching stars.
 */
package com.zenlenor.puzzlenationalflaggames

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    @Test
    fun bestTimeIsSavedOnlyWhenFasterAndListed() {
        val app = RuntimeEnvironment.getApplication()
        AppPreferences.putValue(app, AppPreferences.settingsPrefsName, AppPreferences.puzzleLevelKey, 3)
        // Solve times in seconds, each with the best time in seconds it leaves
        for ((seconds, best) in listOf(65L to 65L, 90L to 65L, 30L to 30L)) {
            // Game Over is handed the level that the settings hold
            assertEquals(3, solveSlide(startSlide(1).get(), seconds).getIntExtra("LevelCompleted", 0))
            // Best times are stored in milliseconds under region_index_type_level. 65 s is kept
            // against 90 s and replaced by 30 s.
            assertEquals(best, AppPreferences.getValue(app, AppPreferences.resultsPrefsName, "EUROPE_1_SLIDE_3", 0L) as Long / 1000)
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val item = main.findViewById<RecyclerView>(R.id.puzzleListView).findViewHolderForAdapterPosition(1)!!.itemView
        // Row 1 shows the 30 s best as m:ss, and level 3 is expected to fill three of the four
        // stars.
        assertEquals("0:30", item.findViewById<TextView>(R.id.puzzleTime).text.toString())
        val filled = R.drawable.ic_star_filled_24dp
        assertEquals(listOf(filled, filled, filled, R.drawable.ic_star_border_24dp),
            listOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4)
                .map { shadowOf(item.findViewById<ImageView>(it).drawable).createdFromResId })
    }
}
