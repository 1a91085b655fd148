/*
 * Runs a sliding-tile puzzle cut from one bitmap. initPuzzle either restores a given board or
 * shuffles a solved one by random legal slides. touchDown remembers the cell under the finger, and
 * touchUp slides that tile into the blank when the two cells touch. mTiles, mBlankLocation and
 * gridSize are shared by every step, and initPuzzle must run before touchUp because slide reads
 * mTiles with !!.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.Chronometer
import kotlin.math.abs

// Sliding puzzle: mTiles[i] is the tile (its home row and column) now at cell i, null for the blank
class PuzzleView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var mTiles: Array<GridSize?>? = null
    /**
     * Row-major index of the null cell, so its row is index / gridSize and its column is index %
     * gridSize.
     */
    var mBlankLocation = 0
    var currentImage: Bitmap? = null
    private var gridSize = 3
    private var showNumbers = false
    private var touchedCell = 0
    private val tilePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        setShadowLayer(4f, 0f, 0f, Color.BLACK)
    }

    fun initPuzzle(tiles: Array<GridSize?>?, blankLocation: Int, timer: Chronometer, puzzle: Puzzle, gridSize: Int) {
        this.gridSize = gridSize
        currentImage = BitmapFactory.decodeResource(resources, puzzle.image)
        val n = gridSize * gridSize
        if (tiles != null) {
            mTiles = tiles
            mBlankLocation = blankLocation
        } else {
            // Start solved with the bottom-right tile left out, then shuffle by legal moves
            mTiles = Array(n) { if (it < n - 1) GridSize(it / gridSize, it % gridSize) else null }
            mBlankLocation = n - 1
            do {
                // A 3×3 board gets 180 random slides. Because only legal moves are applied, the
                // board stays solvable, and the loop runs again whenever the result is solved.
                repeat(n * 20) { slide((0 until n).filter { isNextToBlank(it) }.random()) }
            } while (isSolved())
        }
        refresh()
    }

    /**
     * Adjacent means a Manhattan distance of 1. In 3×3, cells 2 and 3 are consecutive, yet (0,2)
     * and (1,0) lie 3 apart.
     */
    private fun isNextToBlank(cell: Int) =
        abs(cell / gridSize - mBlankLocation / gridSize) + abs(cell % gridSize - mBlankLocation % gridSize) == 1

    private fun slide(cell: Int) {
        val tiles = mTiles!!
        tiles[mBlankLocation] = tiles[cell]
        tiles[cell] = null
        mBlankLocation = cell
    }

    fun touchDown(x: Float, y: Float) {
        // With width 300 and gridSize 3, x 150 gives column 1, and x 300 gives 3, which is clamped
        // to 2.
        touchedCell = (y * gridSize / height).toInt().coerceIn(0, gridSize - 1) * gridSize +
                (x * gridSize / width).toInt().coerceIn(0, gridSize - 1)
    }

    fun touchMove(x: Float, y: Float) {}

    fun touchUp(x: Float, y: Float): Boolean {
        // The touch coordinates are ignored; the move uses the cell from touchDown, and true means
        // a tile moved.
        if (isLocked() || !isNextToBlank(touchedCell)) return false
        slide(touchedCell)
        invalidate()
        return true
    }

    /**
     * Compares each tile's home index, rows * gridSize + columns, with its cell; a null board
     * counts as not solved.
     */
    fun isSolved() =
        mTiles?.withIndex()?.all { (i, tile) -> tile == null || tile.rows * gridSize + tile.columns == i } == true

    fun isLocked() = isSolved()

    fun refresh() {
        showNumbers = AppPreferences.getValue(context, AppPreferences.settingsPrefsName,
            AppPreferences.showNumbersKey, SettingsFragment.defaultSlideRotate) as Boolean
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val image = currentImage ?: return
        val tiles = mTiles ?: return
        val w = width.toFloat() / gridSize
        val h = height.toFloat() / gridSize
        // The source part size is an integer, so in a 301-wide image with gridSize 3 the last
        // pixel column is never drawn.
        val sw = image.width / gridSize
        val sh = image.height / gridSize
        numberPaint.textSize = h / 3
        for (i in tiles.indices) {
            val tile = tiles[i] ?: continue
            val left = i % gridSize * w
            val top = i / gridSize * h
            // The 1-pixel inset on each side leaves a 2-pixel gap between tiles.
            canvas.drawBitmap(image, Rect(tile.columns * sw, tile.rows * sh, (tile.columns + 1) * sw, (tile.rows + 1) * sh),
                RectF(left + 1, top + 1, left + w - 1, top + h - 1), tilePaint)
            // Labels the home index plus one, so home (1,2) on a 3×3 board shows 6.
            if (showNumbers) canvas.drawText((tile.rows * gridSize + tile.columns + 1).toString(),
                left + w / 2, top + (h + numberPaint.textSize) / 2, numberPaint)
        }
    }
}
