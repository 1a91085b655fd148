/*
 * Tests jigsaw mode on France, whose three vertical bands make a wrongly cut piece show the wrong
 * colour. The activity tests move pieces by the paths a player uses: drag events on the board
 * built by drag, finger moves on a group built by move, and direct calls to snapToNeighbors.
 * groups sorts by groupID so that list indexes follow group ids. The last two tests build pieces
 * and groups on their own to check bump pairing, hasConnectablePiece and the margins left by
 * mergeGroup.
 */
package com.zenlenor.puzzlenationalflaggames

import android.content.ClipData
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zenlenor.puzzlenationalflaggames.PuzzlePiece.BumpType.FEMALE_BUMP
import com.zenlenor.puzzlenationalflaggames.PuzzlePiece.BumpType.MALE_BUMP
import com.zenlenor.puzzlenationalflaggames.PuzzlePiece.BumpType.NO_BUMP
import com.zenlenor.puzzlenationalflaggames.adapters.PiecesListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JigsawTest {
    /**
     * Snap distance handed to snapToNeighbors: maxScore scaled by screen density.
     */
    private val tolerance = SizeConverter.scaleValue(SettingsFragment.maxScore)
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Opens the game as MainActivity does, France (blue | white | red) in the default jigsaw mode
    private fun start(): GamePlayActivity = startGame(1).get().also { idle() }

    private fun board(a: GamePlayActivity) = a.findViewById<ViewGroup>(R.id.puzzle_groups_layout)

    private fun groups(a: GamePlayActivity) = board(a).let { b -> (0 until b.childCount).map { b.getChildAt(it) as PuzzleGroup } }
        .sortedBy { it.groupID }

    /**
     * The clip text carries the group id, and the result says whether the board took the event.
     */
    private fun drag(board: View, action: Int, x: Float = 0f, y: Float = 0f, groupId: Int = 0) =
        board.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
            .setClipData(ClipData.newPlainText("groupID", groupId.toString())).build())

    // Moves a group with the finger by (dx, dy): the touch listener moves it and checks it on ACTION_UP
    private fun move(group: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        // Down lands at (100, 300), then move and up land at (100 + dx, 300 + dy), so a (0, 0)
        // move is a tap.
        for ((action, d) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f))
            group.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100 + dx * d, 300 + dy * d, 0))
        idle()
    }

    @Test
    fun piecesAreCutDraggedPlacedAndWin() {
        val a = start()
        val groups = groups(a)
        // single() also asserts that each group starts with exactly one piece.
        val pieces = groups.map { it.grouppedPieces.single() }
        val list = a.findViewById<RecyclerView>(R.id.puzzle_pieces_list)
        assertEquals(9, pieces.size)
        assertEquals(9, list.adapter!!.itemCount)
        // Each piece shows its part of the flag
        val flag = BitmapFactory.decodeResource(a.resources, BaseApplication.puzzleArrayList[1].image)
        // Column c is sampled at x = (2c + 1)/6 of the width, the middle of its third, so column 1
        // is sampled at 3/6. The piece's bitmap is sampled at its centre, leaving out the bump
        // offsets.
        for (p in pieces) assertEquals(flag.getPixel((p.col * 2 + 1) * flag.width / 6, (p.row * 2 + 1) * flag.height / 6),
            (p.drawable as BitmapDrawable).bitmap.getPixel(p.offsetXLeft + p.widthWithoutOffset / 2, p.offsetYTop + p.heightWithoutOffset / 2))

        // The piece first in the list is dragged last; the others are laid at home, corners first
        val holder = list.findViewHolderForAdapterPosition(0) as PiecesListAdapter.PieceViewHolder
        // The list image and the group's piece share one bitmap instance, which ties them
        // together.
        val last = groups.single { (it.grouppedPieces[0].drawable as BitmapDrawable).bitmap === (holder.pieceImage.drawable as BitmapDrawable).bitmap }
        // sortedBy is stable, so after the corners 0, 2, 6 and 8 the rest keep their id order.
        for (g in groups.filter { it !== last }.sortedBy { if (it.groupID in listOf(0, 2, 6, 8)) 0 else 1 }) {
            val p = g.grouppedPieces[0]
            val lp = g.layoutParams as RelativeLayout.LayoutParams
            // Margins set to the home coordinates put the group exactly at home before snapping.
            lp.leftMargin = p.xCoord
            lp.topMargin = p.yCoord
            g.layoutParams = lp
            g.visibility = View.VISIBLE
            idle()
            a.snapToNeighbors(g, tolerance, lp)
            assertTrue(p.isPlaced)
            assertSame(board(a), p.parent)
        }
        assertFalse(a.isFinishing)

        // Drag from the list and drop on the board at the piece's home
        val p = last.grouppedPieces[0]
        val t = SystemClock.uptimeMillis()
        // The list image gets a move touch before the board receives the started, drop and ended
        // events.
        holder.pieceImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5f, 5f, 0))
        drag(board(a), DragEvent.ACTION_DRAG_STARTED)
        // Dropping at the home coordinates plus half the group's size aims at its centre, and the
        // group lands with its top at the home y.
        assertTrue(drag(board(a), DragEvent.ACTION_DROP, (p.xCoord + last.width / 2).toFloat(), (p.yCoord + last.height / 2).toFloat(), last.groupID))
        drag(board(a), DragEvent.ACTION_DRAG_ENDED)
        assertEquals(View.VISIBLE, last.visibility)
        assertEquals(p.yCoord, (last.layoutParams as RelativeLayout.LayoutParams).topMargin)
        // The dropped piece leaves the list: 9 − 1 = 8.
        assertEquals(8, list.adapter!!.itemCount)
        // Three seconds let the win animation reach progress 1 and GameOver start.
        idle(3000)
        assertTrue(p.isPlaced)
        val win = a.findViewById<LottieAnimationView>(R.id.win_animation_view)
        assertTrue(win.composition != null && win.progress == 1f)
        assertEquals(GameOver::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun neighboursMergeButNotRotatedOnes() {
        val a = start()
        val groups = groups(a)
        // These are the pieces of the groups whose ids are 0, 1 and 2.
        val (p0, p1, p2) = (0..2).map { groups[it].grouppedPieces[0] }
        // Piece 0 and 1 dropped apart, below their home; then piece 1 moved by finger next to piece 0
        drag(board(a), DragEvent.ACTION_DRAG_STARTED)
        drag(board(a), DragEvent.ACTION_DROP, 100f, 330f, 0)
        drag(board(a), DragEvent.ACTION_DROP, 150f, 460f, 1)
        idle()
        assertNotSame(p0.parent, p1.parent)
        // Puts group 1 at group 0's left plus the home x gap plus 4 px, and 3 px lower. That is
        // close enough to merge but off home.
        move(groups[1], (groups[0].left + p1.xCoord - p0.xCoord + 4 - groups[1].left).toFloat(), (groups[0].top + 3 - groups[1].top).toFloat())
        assertSame(groups[0], p1.parent)
        assertEquals(listOf(p0, p1), groups[0].grouppedPieces)
        assertTrue(p0.isConnectedRight && p1.isConnectedLeft)
        assertFalse(p0.isPlaced || p1.isPlaced)
        assertEquals(p1.xCoord - p0.xCoord, p1.left - p0.left)
        assertEquals(p1.yCoord - p0.yCoord, p1.top - p0.top)

        // With rotation on, a tap turns piece 2; turned, it neither joins piece 1 nor locks at its home until turned back
        drag(board(a), DragEvent.ACTION_DROP, 150f, 460f, 2)
        idle()
        AppPreferences.putValue(a, AppPreferences.settingsPrefsName, AppPreferences.rotatePiecesKey, true)
        move(groups[2], 0f, 0f)
        assertEquals(1, groups[2].groupRotation)
        // The group sits exactly at piece 2's home gap from piece 0, yet a turned group does not
        // merge.
        move(groups[2], (groups[0].left + p2.xCoord - p0.xCoord - groups[2].left).toFloat(), (groups[0].top - groups[2].top).toFloat())
        assertSame(groups[2], p2.parent)
        assertFalse(p2.isConnectedLeft || p1.isConnectedRight)
        move(groups[2], (p2.xCoord - groups[2].left).toFloat(), (p2.yCoord - groups[2].top).toFloat())
        // The check runs before each of three more taps at home, so piece 2 locks only after the
        // fourth turn overall, when rotation is back to 0.
        repeat(3) { assertFalse(p2.isPlaced); move(groups[2], 0f, 0f) }
        assertEquals(0, groups[2].groupRotation)
        assertTrue(p2.isPlaced)
    }

    @Test
    fun bumpsMatchAndOnlyConnectableGroupsLock() {
        val context = RuntimeEnvironment.getApplication()
        val pieces = ArrayList<PuzzlePiece>()
        // Pieces are added in row-major order, and apply runs before add, so assignBumps sees only
        // the earlier pieces.
        for (r in 0 until 4) for (c in 0 until 4) pieces.add(PuzzlePiece(context).apply {
            row = r; col = c; idNo = r * 4 + c; assignBumps(4, 4, pieces)
        })
        // Touching sides must pair male with female, and border sides must be flat.
        val opposite = mapOf(MALE_BUMP to FEMALE_BUMP, FEMALE_BUMP to MALE_BUMP)
        for (p in pieces) {
            assertEquals(p.row == 0, p.topBump == NO_BUMP)
            assertEquals(p.row == 3, p.bottomBump == NO_BUMP)
            assertEquals(p.col == 0, p.leftBump == NO_BUMP)
            assertEquals(p.col == 3, p.rightBump == NO_BUMP)
            if (p.col < 3) assertEquals(opposite[p.rightBump], pieces[p.idNo + 1].leftBump)
            if (p.row < 3) assertEquals(opposite[p.bottomBump], pieces[p.idNo + 4].topBump)
        }

        // Size 4 matches the 4 × 4 pieces built above.
        AppPreferences.putValue(context, AppPreferences.settingsPrefsName, AppPreferences.puzzleSizeKey, 4)
        // The group takes its id from the first piece id given.
        fun group(vararg ids: Int) = PuzzleGroup(context, ids[0]).apply { ids.forEach { addView(pieces[it]) } }
        // Pieces 14 and 15 lie on the bottom row and lock with nothing placed.
        assertTrue(group(14, 15).hasConnectablePiece(pieces))
        val inner = group(5)
        pieces[7].isPlaced = true
        assertFalse(inner.hasConnectablePiece(pieces))
        // Piece 7, at (1, 3), is not next to piece 5 at (1, 1), but piece 1, right above it, is.
        pieces[1].isPlaced = true
        assertTrue(inner.hasConnectablePiece(pieces))
    }

    @Test
    fun mergedPiecesAlignToTheGroupsLeftColumnAndTopRow() {
        val context = RuntimeEnvironment.getApplication()
        fun group(id: Int, vararg bumps: PuzzlePiece.BumpType) = PuzzleGroup(context, id).apply {
            layoutParams = RelativeLayout.LayoutParams(0, 0)
            addView(PuzzlePiece(context).apply {
                row = id / 3; col = id % 3; idNo = id; pieceBumps = arrayOf(*bumps)
                widthWithoutOffset = 100; heightWithoutOffset = 100
                // Only a male left or top side gets a 20 px offset.
                if (leftBump == MALE_BUMP) offsetXLeft = 20
                if (topBump == MALE_BUMP) offsetYTop = 20
            })
        }
        // Piece 4, with male left and top bumps, takes in piece 0, whose left and top are flat: piece 0 sits at the corner
        val inner = group(4, MALE_BUMP, FEMALE_BUMP, FEMALE_BUMP, MALE_BUMP)
        inner.mergeGroup(group(0, NO_BUMP, MALE_BUMP, MALE_BUMP, NO_BUMP))
        val margins = inner.grouppedPieces.map { (it.layoutParams as RelativeLayout.LayoutParams).let { lp -> listOf(lp.leftMargin, lp.topMargin) } }
        // Piece 4 sits at home (1, 1): 100 per cell minus its 20 px offset gives 80, and flat
        // piece 0 gives 0. The inner piece stays first and the merged one follows.
        assertEquals(listOf(listOf(80, 80), listOf(0, 0)), margins)
    }
}
