/*
 * Helpers, also used by ResultsTest, start GamePlayActivity in slide mode, set the 3 x 3 board one
 * move from solved and make the winning tap after a chosen wait; the tests cover tile moves and
 * rotation. The board is read through PuzzleView's mTiles and mBlankLocation. mTiles is indexed by
 * cell, and each entry holds its tile's home row and column, or null for the blank.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import com.airbnb.lottie.LottieTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.Executor

// Starts the game on puzzle [index] as MainActivity does
fun startGame(index: Int): ActivityController<GamePlayActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), GamePlayActivity::class.java)
        .putExtra(Puzzle.getDefaultName(), BaseApplication.puzzleArrayList[index])
    return Robolectric.buildActivity(GamePlayActivity::class.java, intent).setup()
}

// Starts the slide game on puzzle [index]; Lottie loads the win animation at once
fun startSlide(index: Int): ActivityController<GamePlayActivity> {
    LottieTask.EXECUTOR = Executor(Runnable::run)
    // Saved before startGame so the activity is built in slide mode.
    AppPreferences.putValue(RuntimeEnvironment.getApplication(), AppPreferences.settingsPrefsName, AppPreferences.puzzleTypeKey, "SLIDE")
    return startGame(index)
}

// Touches (down and up) the middle of cell [cell] of the 3 x 3 slide view
private fun touch(view: PuzzleView, cell: Int) {
    // For cell 8: column 8 % 3 = 2 gives x = 2.5 × width / 3, and row 8 / 3 = 2 gives y = 2.5 ×
    // height / 3. That is the centre of the bottom-right cell.
    val x = (cell % 3 + 0.5f) * view.width / 3
    val y = (cell / 3 + 0.5f) * view.height / 3
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
}

// Puts the tiles one move from solved: tile 8 (home cell 7) at cell 8, the blank at cell 7
private fun oneMoveFromSolved(game: GamePlayActivity): PuzzleView {
    val view = game.findViewById<PuzzleView>(R.id.slide_puzzle_view)
    // Cells 0 to 6 hold their own tiles (cell 5 gets row 1, column 2). Cell 8 holds row 2, column
    // 1, the tile whose home is cell 7.
    view.mTiles = Array(9) { if (it < 7) GridSize(it / 3, it % 3) else if (it == 8) GridSize(2, 1) else null }
    view.mBlankLocation = 7
    view.invalidate()
    return view
}

// Solves the game [seconds] after its start; answers the activity it opens after the win animation
fun solveSlide(game: GamePlayActivity, seconds: Long): Intent {
    val view = oneMoveFromSolved(game)
    // The wait comes before the winning tap, so it is the solve time the game records. The 5 s
    // after the tap cover the win animation before GameOver is started.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    touch(view, 8)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    return shadowOf(game).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class SlideTest {
    /**
     * Maps each cell's tile to its home cell (row × 3 + column), or null for the blank. A solved
     * board reads 0 to 7, then null.
     */
    private fun cells(view: PuzzleView) = view.mTiles!!.map { it?.let { t -> t.rows * 3 + t.columns } }

    @Test
    fun touchSlidesOnlyTileBesideBlankAndSolvingOpensGameOver() {
        val game = startSlide(1).get()
        val view = oneMoveFromSolved(game)
        // Cell 0 is not beside the blank at cell 7, so the board, the blank and the started
        // activity are expected to stay unchanged.
        touch(view, 0)
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6, null, 7), cells(view))
        assertEquals(7, view.mBlankLocation)
        assertNull(shadowOf(game).nextStartedActivity)

        val gameOver = solveSlide(game, 65)
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6, 7, null), cells(view))
        assertEquals(GameOver::class.java.name, gameOver.component!!.className)
        val puzzle = gameOver.getParcelableExtra<Puzzle>(Puzzle.getDefaultName())!!
        assertEquals(1, puzzle.index)
        assertEquals(65L, puzzle.timeMillis / 1000)
    }

    @Test
    fun tilesAndClockSurviveRotation() {
        val controller = startSlide(0)
        fun state() = controller.get().findViewById<PuzzleView>(R.id.slide_puzzle_view).let { cells(it) to it.mBlankLocation }
        val before = state()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        // Switching to landscape and recreating builds a new activity that should keep the same
        // tiles, blank and 40 s of clock. So the later 60 s wait gives 100 s in total.
        RuntimeEnvironment.setQualifiers("+land")
        controller.recreate()
        assertEquals(before, state())
        val gameOver = solveSlide(controller.get(), 60)
        assertEquals(100L, gameOver.getParcelableExtra<Puzzle>(Puzzle.getDefaultName())!!.timeMillis / 1000)
    }
}
