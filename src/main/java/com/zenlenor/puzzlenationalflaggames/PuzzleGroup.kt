/*
 * Holds PuzzlePiece children in a movable RelativeLayout and keeps a pieces list in step with them
 * through overridden add and remove calls. Rotation is applied as a view property, which leaves
 * left, top, right and bottom unchanged, so the group keeps separate virtual bounds for its
 * rotated rectangle: rotate and updateVirtualBounds set them, and correctPosition reads them to
 * animate the group back until a touch strip lies clear of the menu and item list. mergeGroup
 * takes over another group's pieces and realigns them by column and row. hasConnectablePiece
 * reports whether the group has a corner piece or touches a placed piece.
 */
package com.zenlenor.puzzlenationalflaggames

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * groupID is only stored here; a new group starts with no pieces, rotation step 0 and virtual
 * bounds read from a view not yet laid out.
 */
class PuzzleGroup
/**
 * Constructor
 * @param context  context of the parent
 */
(context: Context, val groupID: Int) : RelativeLayout(context) {

    // Mirror of the child views, typed as pieces; the add and remove overrides below are what keep
    // it in step with the layout's children.
    private val pieces: ArrayList<PuzzlePiece> = ArrayList<PuzzlePiece>()

    // Hands out the backing list itself rather than a copy, so it grows and shrinks with addView,
    // removeView and removeAllViews; code that changes children while walking it must copy it
    // first, as mergeGroup does.
    val grouppedPieces: List<PuzzlePiece>
        get() = pieces

    // This and the five properties below describe the group's on-screen rectangle in parent
    // coordinates after rotation: at steps 0 and 2 they equal the layout bounds, at 1 and 3 they
    // are the layout box turned a quarter about its centre. Each setter only stores and logs the
    // value.
    var virtLeft: Int = 0
        set(virtLeft) {
            field = virtLeft
            Log.d(TAG, "setVirtLeft: virtLeft: " + virtLeft + " real left : " + left)
        }

    var virtTop: Int = 0
        set(virtTop) {
            field = virtTop
            Log.d(TAG, "setVirtTop: " + virtTop + " realTop:  " + top)
        }
    var virtRight: Int = 0
        set(virtRight) {
            field = virtRight
            Log.d(TAG, "setVirtRigth: " + virtRight + " real right : " + right)
        }

    var virtBottom: Int = 0
        set(virtBottom) {
            field = virtBottom
            Log.d(TAG, "setVirtBottom: " + virtBottom + " real bottom : " + bottom)
        }

    var virtHeight: Int = 0
        set(virtHeight) {
            field = virtHeight
            Log.d(TAG, "setVirtHeight: " + virtHeight + " real pieceHeight : " + height)
        }

    var virtWidth: Int = 0
        set(virtWidth) {
            field = virtWidth
            Log.d(TAG, "setVirtWidth: " + virtWidth + " real pieceWidth : " + width)
        }

    // Quarter turns applied by rotate, kept in 0..3 by the modulo there; updateVirtualBounds swaps
    // width and height when it is odd.
    var groupRotation: Int = 0

    // Size of the strip, before SizeConverter.convertToPx turns it into pixels, that
    // correctPosition keeps visible beyond the menu and the item list.
    private val touchTargetSize = 48

    var canMove = true


    enum class Edge {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    // adds the space taken by the menu or the pieces list on the given edge
    internal fun computeSideOffset(orientation: Puzzle.Orientation, offset: Int, edge: Edge): Int {
        // Portrait puts the menu along the top and the item list along the bottom; landscape puts
        // the menu on the left and the list on the right. The offset grows only for the edge
        // holding one of them. Example: landscape, LEFT, offset 144 and a menu_layout_size of 60px
        // give 204, while landscape TOP returns 144 unchanged.
        when (edge) {
            PuzzleGroup.Edge.LEFT -> {
                when (orientation) {
                    Puzzle.Orientation.PORTRAIT -> return offset
                    Puzzle.Orientation.LANDSCAPE -> return offset + context.resources.getDimension(R.dimen.menu_layout_size).toInt()
                    else -> return offset
                }

            }
            PuzzleGroup.Edge.RIGHT -> {
                when (orientation) {
                    Puzzle.Orientation.PORTRAIT -> return offset
                    Puzzle.Orientation.LANDSCAPE -> return offset + context.resources.getDimension(R.dimen.puzzle_items_list_size).toInt()
                    else -> return offset
                }

            }
            PuzzleGroup.Edge.TOP -> {
                when (orientation) {
                    Puzzle.Orientation.PORTRAIT -> return offset + context.resources.getDimension(R.dimen.menu_layout_size).toInt()
                    Puzzle.Orientation.LANDSCAPE -> return offset
                    else -> return offset
                }

            }
            // Landscape falls into the else branch here, because the list then sits on the right
            // edge rather than the bottom.
            PuzzleGroup.Edge.BOTTOM -> {
                when (orientation) {
                    Puzzle.Orientation.PORTRAIT -> return offset + context.resources.getDimension(R.dimen.puzzle_items_list_size).toInt()
                    else -> return offset
                }

            }
        }
    }
    // Runs before any layout pass, when height, width, left and top all read 0, so every virtual
    // bound starts at zero until updateVirtualBounds runs.
    init {

        ViewConfiguration.get(context)
        virtHeight = height
        virtWidth = width

        virtLeft = left
        virtTop = top
    }


    // Clears the mirror list after the children go, so grouppedPieces and the child views agree.
    override fun removeAllViews() {
        super.removeAllViews()
        pieces.clear()

    }


    // Drops the same view from the mirror list; a view that is not in the list leaves the list
    // unchanged.
    override fun removeView(view: View) {
        super.removeView(view)
        pieces.remove(view)


    }


    // Every child passed here must be a PuzzlePiece; any other view makes the cast throw
    // ClassCastException.
    override fun addView(child: View) {
        super.addView(child)
        pieces.add(child as PuzzlePiece)
    }

    // Needs a RelativeLayout parent and current virtual bounds. The four checks are independent,
    // and each starts its own 400 ms animation on the shared layoutParams object: vertical moves
    // change topMargin, horizontal ones leftMargin. The virtual bounds are rewritten only when an
    // animation ends, so a call made mid-animation still sees the old position.
    fun correctPosition(puzzleOrientation: Puzzle.Orientation) {

     try {
         // Throws if there is no parent or it is not a ViewGroup, as does the layoutParams cast
         // below for other parameter types; the catch block prints the trace and reports it to
         // Crashlytics, and the group stays where it is.
         val parentGroup: ViewGroup = parent as ViewGroup
         val parentWidth = parentGroup.width
         val parentHeight = parentGroup.height
         val touchTargetSizePx = SizeConverter.convertToPx(touchTargetSize)
         val scale: Float
         val res = context.resources
         scale = res.displayMetrics.density
         val layoutParams = layoutParams as RelativeLayout.LayoutParams
         Log.d(TAG, "-----------------------------------CORRECTION TEST-----------------------------")

         Log.d(TAG, "vitrual top " + virtTop)
         Log.d(TAG, "real top " + top)
         Log.d(TAG, "parentHeight " + parentHeight)
         Log.d(TAG, "touchTargetSizePx " + touchTargetSizePx)


         // Too low: the top edge lies below parentHeight minus the strip and, in portrait, the
         // item list. Example: parentHeight 1000, strip 144 and list 200 give a limit of 656;
         // virtTop 700 yields dy -44, and topMargin animates 44px upward.
         if ((virtTop > parentHeight - computeSideOffset(puzzleOrientation, touchTargetSizePx, PuzzleGroup.Edge.BOTTOM))) {
             val dy = parentHeight - computeSideOffset(puzzleOrientation, touchTargetSizePx, PuzzleGroup.Edge.BOTTOM) - virtTop

             Log.d(TAG, "correctViewPosition: dy" + dy + " touchTargetSizePx " + touchTargetSizePx)
             val animation =
                 ValueAnimator.ofInt(layoutParams.topMargin, layoutParams.topMargin + dy)
             animation.duration = 400
             animation.addUpdateListener { animator ->
                 layoutParams.topMargin = animator.animatedValue as Int
                 setLayoutParams(layoutParams)
             }
             animation.addListener(object : AnimatorListenerAdapter() {
                 override fun onAnimationEnd(animation: Animator) {
                     super.onAnimationEnd(animation)
                     // Snaps the bounds to the target limit instead of adding dy, which gives the
                     // same result as long as virtTop has not changed meanwhile.
                     virtTop = parentHeight - computeSideOffset(
                         puzzleOrientation,
                         touchTargetSizePx,
                         PuzzleGroup.Edge.BOTTOM
                     )
                     virtBottom = virtTop + virtHeight;
                     Log.d(TAG, "-----------------------------------CORRECTION BOTTOM COMPLETE-----------------------------")

                 }
             })
             animation.start()
         }
         // check if piece is too high on the screen
         if ((virtBottom < computeSideOffset(puzzleOrientation, touchTargetSizePx, PuzzleGroup.Edge.TOP))) {
             // dy is positive here, so the group moves down until its bottom edge sits exactly the
             // strip (plus the portrait menu) below the parent's top; for example, a limit of 204
             // and virtBottom 150 give dy 54.
             val dy = computeSideOffset(puzzleOrientation, touchTargetSizePx, PuzzleGroup.Edge.TOP) - virtBottom

             Log.d(TAG, "correctViewPosition: dy" + dy + " touchTargetSizePx " + touchTargetSizePx)
             val animation =
                 ValueAnimator.ofInt(layoutParams.topMargin, layoutParams.topMargin + dy)
             animation.duration = 400
             animation.addUpdateListener { animator ->
                 layoutParams.topMargin = animator.animatedValue as Int
                 setLayoutParams(layoutParams)
             }
             animation.addListener(object : AnimatorListenerAdapter() {
                 override fun onAnimationEnd(animation: Animator) {
                     super.onAnimationEnd(animation)
                     virtBottom = computeSideOffset(
                         puzzleOrientation,
                         touchTargetSizePx,
                         Edge.TOP
                     )
                     virtTop = virtBottom - virtHeight;
                     Log.d(TAG, "-----------------------------------CORRECTION TOP COMPLETE-----------------------------")

                 }
             })
             animation.start()
         }
         // check if piece is too to the Left on the screen
         if ((virtRight < computeSideOffset(puzzleOrientation, touchTargetSizePx, Edge.LEFT))) {
             // Same scheme on leftMargin: with virtRight 30 and a left limit of 144, dx is 114,
             // and the group slides right until its right edge reaches the limit.
             val dx = computeSideOffset(puzzleOrientation, touchTargetSizePx, Edge.LEFT) - virtRight

             Log.d(TAG, "correctViewPosition: dx" + dx + " touchTargetSizePx " + touchTargetSizePx)
             val animation =
                 ValueAnimator.ofInt(layoutParams.leftMargin, layoutParams.leftMargin + dx)
             animation.duration = 400
             animation.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
                 layoutParams.leftMargin = animator.animatedValue as Int
                 setLayoutParams(layoutParams)
             })
             animation.addListener(object : AnimatorListenerAdapter() {
                 override fun onAnimationEnd(animation: Animator) {
                     super.onAnimationEnd(animation)
                     virtRight = computeSideOffset(
                         puzzleOrientation,
                         touchTargetSizePx,
                         Edge.LEFT
                     )
                     virtLeft = virtRight - virtWidth;
                     Log.d(TAG, "-----------------------------------CORRECTION LEFT COMPLETE-----------------------------")

                 }
             })
             animation.start()
         }
         // check if piece is too to the right on the screen
         if ((virtLeft > parentWidth - computeSideOffset(puzzleOrientation, touchTargetSizePx, PuzzleGroup.Edge.RIGHT))) {
             // Negative dx moves the group left, so that at least the strip, plus the landscape
             // item list, remains between its left edge and the parent's right side.
             val dx =
                 parentWidth - computeSideOffset(puzzleOrientation, touchTargetSizePx, PuzzleGroup.Edge.RIGHT) - virtLeft

             Log.d(TAG, "correctViewPosition: dx" + dx + " touchTargetSizePx " + touchTargetSizePx)
             val animation =
                 ValueAnimator.ofInt(layoutParams.leftMargin, layoutParams.leftMargin + dx)
             animation.duration = 400
             animation.addUpdateListener { animator ->
                 layoutParams.leftMargin = animator.animatedValue as Int
                 setLayoutParams(layoutParams)
             }
             animation.addListener(object : AnimatorListenerAdapter() {
                 override fun onAnimationEnd(animation: Animator) {
                     super.onAnimationEnd(animation)
                     virtLeft = parentWidth - computeSideOffset(
                         puzzleOrientation,
                         touchTargetSizePx,
                         Edge.RIGHT
                     )
                     virtRight = virtLeft + virtWidth;
                     Log.d(TAG, "-----------------------------------CORRECTION RIGHT COMPLETE-----------------------------")

                 }
             })
             animation.start()
         }
     }  catch (e: Exception) {
         e.printStackTrace()
         FirebaseCrashlytics.getInstance().recordException(e)
     }
    }

    // Animates the rotation property from the current quarter turn to the next over 200 ms, then
    // at once advances groupRotation and recomputes the virtual bounds, so these already hold the
    // end state while the animation runs. Example: at step 3 the angle goes from 270 to 360 and
    // groupRotation becomes 0; the next call animates 0 to 90, and this looks continuous because
    // 360 and 0 render alike.
    fun rotate() {


        val rotateAnimation = ObjectAnimator.ofFloat(
            this, "rotation", (90.0F * groupRotation), (90.0f * (groupRotation + 1))
        )
        rotateAnimation.duration = 200
        rotateAnimation.start()
        Log.d(TAG, "-----------------------------------ROTATION COMPLETE-----------------------------")
        groupRotation = (groupRotation + 1) % 4
        updateVirtualBounds()

        Log.d(
            PuzzleGroup.TAG, "this.getRotation() + " + rotation + " rotate no " + groupRotation
                    + " this.getVirtLeft() " + virtLeft + " this.getVirtTop() " + virtTop + " this.getVirtHeight() " + virtHeight + "this.getVirtWidth() " + virtWidth
        )

    }

    // For odd steps the layout box is turned a quarter about its centre: the centre stays fixed
    // while width and height swap. Example: left 100, top 200, width 300 and height 100 give
    // virtLeft 200, virtTop 100, virtRight 300 and virtBottom 400, a 100 by 300 box with the same
    // centre (250, 250). Integer division truncates when width and height differ by an odd amount.
    fun updateVirtualBounds() {
        if (groupRotation == 1 || groupRotation == 3) {

            virtLeft = left + (width - height) / 2
            virtTop = top + (height - width) / 2
            virtBottom = bottom + (width - height) / 2
            virtRight = right + (height - width) / 2
            virtHeight = width
            virtWidth = height
        } else {
            virtLeft = left
            virtTop = top
            virtBottom = bottom
            virtRight = right
            virtWidth = width
            virtHeight = height
        }
   }

    // returns true if the group holds a corner piece or a piece next to an already placed piece
    fun hasConnectablePiece(allPuzzlePieces: ArrayList<PuzzlePiece>): Boolean {

        // The stored size is used as the count of columns and rows, so valid indices run
        // 0..puzzleSize-1; the cast throws if the preference holds a non-Int value.
        val puzzleSize = AppPreferences.getValue(
            context, AppPreferences.settingsPrefsName,
            AppPreferences.puzzleSizeKey, SettingsFragment.minPieces
        ) as Int

        // First pass: a piece at any of the four grid corners is enough, whether or not anything
        // has been placed yet.
        for (piece in grouppedPieces) {
            if(piece.col == 0 && piece.row == 0 ||
                piece.col == 0 && piece.row == puzzleSize - 1 || piece.col == puzzleSize - 1
                && piece.row == puzzleSize - 1 || piece.col == puzzleSize - 1 && piece.row == 0) {
               return true
            }
        }

        for (piece in grouppedPieces) {
            for (p in allPuzzlePieces) {
                // Relies on idNo numbering pieces row by row, so ±1 is a horizontal neighbour and
                // ±puzzleSize a vertical one; the column guards stop ±1 from wrapping across rows.
                // Example with puzzleSize 4: piece 4 is in column 0, so a placed piece 3 (end of
                // the row above) does not count, while a placed 0 or 8 does.
                if (p.isPlaced && (p.idNo == piece.idNo - 1 && piece.col != 0 || p.idNo == piece.idNo + 1 && piece.col != puzzleSize - 1 || p.idNo == piece.idNo - puzzleSize || p.idNo == piece.idNo + puzzleSize)) {
                 return true
                }
            }
        }
        return false

    }


    // Margins move to the smaller left and top of the two groups, so the merged group starts at
    // their shared upper-left. groupToMerge is left empty.
    fun mergeGroup(groupToMerge: PuzzleGroup) {

        val layoutParams = layoutParams as RelativeLayout.LayoutParams
        layoutParams.leftMargin = minOf(this.left,groupToMerge.left)
        layoutParams.topMargin = minOf(this.top,groupToMerge.top)
        this.layoutParams = layoutParams
        // grouppedPieces is the live list that removeAllViews clears, so the pieces are copied out
        // first; they must leave the old parent before addView can attach them here.
        val piecesToMerge: ArrayList<PuzzlePiece> = ArrayList()
        for (piece in groupToMerge.grouppedPieces){
            piecesToMerge.add(piece)
        }
        groupToMerge.removeAllViews()
        for(piece in piecesToMerge){
            addView(piece)
        }
        // Both minimums start at the puzzle size, one past the largest valid index, so the first
        // piece always replaces them.
        var minY = AppPreferences.getValue(context, AppPreferences.settingsPrefsName,
            AppPreferences.puzzleSizeKey, SettingsFragment.minPieces) as Int
        var minX = AppPreferences.getValue(context, AppPreferences.settingsPrefsName,
            AppPreferences.puzzleSizeKey, SettingsFragment.minPieces) as Int
        var minXoffset = 0
        var minYoffset = 0
        // Finds the leftmost column. minXoffset becomes the offsetXLeft of the last male-bump
        // piece seen in that column, and is reset to 0 whenever a further-left column turns up, so
        // it stays 0 when no piece there has a left bump.
        for (piece in grouppedPieces) {
            if (piece.col <= minX) {
                if (piece.col < minX) minXoffset = 0
                minX = piece.col
                if (piece.leftBump == PuzzlePiece.BumpType.MALE_BUMP) {
                    minXoffset = piece.offsetXLeft
                }
            }
        }
        // Same search over rows, giving the topmost row and, through offsetYTop, the height of any
        // top bump it carries.
        for (piece in grouppedPieces) {
            if (piece.row <= minY) {
                if (piece.row < minY) minYoffset = 0
                minY = piece.row
                if (piece.topBump == PuzzlePiece.BumpType.MALE_BUMP) {
                    minYoffset = piece.offsetYTop
                }
            }
        }

        // align the pieces

        for (piece in grouppedPieces) {
            // Pieces in the edge column sit at 0 when their bump sticks out left and at minXoffset
            // otherwise, so their bodies line up. Other columns are placed one widthWithoutOffset
            // per column from that edge, less their own left bump: minX 2, minXoffset 20, col 4,
            // width 100 and offsetXLeft 20 give leftMargin 200, putting the body at 220 = 20 + 2 ×
            // 100.
            val pieceLayoutParams = piece.layoutParams as RelativeLayout.LayoutParams
            if(piece.col == minX){
               if(piece.leftBump == PuzzlePiece.BumpType.MALE_BUMP){
                    pieceLayoutParams.leftMargin = 0
                }else{
                   pieceLayoutParams.leftMargin = minXoffset
                }
            }else{
                pieceLayoutParams.leftMargin = (piece.col - minX) * piece.widthWithoutOffset + minXoffset - piece.offsetXLeft
           }

            // Rows follow the same rule with heightWithoutOffset, offsetYTop and minYoffset.
            if(piece.row == minY){
                if(piece.topBump == PuzzlePiece.BumpType.MALE_BUMP){
                    pieceLayoutParams.topMargin = 0
                }else{
                    pieceLayoutParams.topMargin = minYoffset
                }
            }else{
                pieceLayoutParams.topMargin = (piece.row - minY) * piece.heightWithoutOffset  + minYoffset -  piece.offsetYTop
            }

           piece.layoutParams = pieceLayoutParams
           // The flags depend only on which grid cells the group holds, and all of these are known
           // once the merge has added every piece.
           setPieceGroupConnections(piece)

        }
    }

    // Sets a side's flag when the group holds a piece in the adjacent cell; flags are only ever
    // set to true here, never cleared, and each call scans the whole group.
    private fun setPieceGroupConnections( piece: PuzzlePiece){
        for (p in grouppedPieces) {
            if (p.col == piece.col && p.row == piece.row - 1) {
                piece.isConnectedTop = true
            }
            if (p.col == piece.col + 1 && p.row == piece.row) {
                piece.isConnectedRight = true
            }
            if (p.col == piece.col && p.row == piece.row + 1) {
                piece.isConnectedBottom = true
            }
            if (p.col == piece.col - 1 && p.row == piece.row) {
                piece.isConnectedLeft = true
            }
        }
    }

    companion object {

        private val TAG = "PUZZLE_GROUP"
    }

}
