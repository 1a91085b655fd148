/*
 * Supplies a RecyclerView with one row per puzzle group, each showing the first piece of that
 * group, rotated by the group's quarter-turn count and sized by which of its sides have outward
 * bumps. Dragging a row starts an Android drag-and-drop carrying the group's ID as plain-text
 * ClipData, with the shared shadowView as the drag image. selectedPosition ties the parts
 * together: the touch handler sets it when a drag starts, binding draws that row with a border,
 * and removeSelectedPiece deletes that row from the list. Taps are forwarded to an optional
 * OnPieceClickListener.
 */
package com.zenlenor.puzzlenationalflaggames.adapters

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zenlenor.puzzlenationalflaggames.SizeConverter
import com.zenlenor.puzzlenationalflaggames.GamePlayActivity
import com.zenlenor.puzzlenationalflaggames.Puzzle
import com.zenlenor.puzzlenationalflaggames.PuzzleGroup
import com.zenlenor.puzzlenationalflaggames.PuzzlePiece
import com.zenlenor.puzzlenationalflaggames.R

/**
 * The caller's list is kept by reference, so removeSelectedPiece also shrinks the caller's list,
 * and shadowView is one view reused as the shadow for every drag.
 */
class PiecesListAdapter(
    private val context: Context,
    puzzleGroupsArrayList: ArrayList<PuzzleGroup>,
    private val shadowView: ImageView
) :
    RecyclerView.Adapter<PiecesListAdapter.PieceViewHolder>() {
    private val puzzleGroups: ArrayList<PuzzleGroup>
    private var listener: OnPieceClickListener? = null
    /**
     * Holds -1 when no row is selected; otherwise it is an adapter position set by the drag
     * handler.
     */
    var selectedPosition: Int = -1

    init {
        this.puzzleGroups = puzzleGroupsArrayList
    }

    /**
     * Builds the row image and sets its layout size in pixels from dp values. Example: a list size
     * of 90dp with 3dp margins gives itemSize 90 - 6 = 84, then 84 * 4 / 6 = 56. If
     * Puzzle.getMinSize() and Puzzle.getMaxSize() returned 3 and 4, scaledSize would be 3 * 56 / 4
     * = 42, quadItemSize 14 and quadScaledSize 10.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(pieceViewHolder: PieceViewHolder, position: Int) {
        try {
            pieceViewHolder.pieceImage.tag = "pieceImage"
            val resources = context.getResources()
            val dm = resources.getDisplayMetrics()
            val density = dm.density
            val groupRotation = puzzleGroups.get(position).groupRotation
            Log.d(
                "On Bind ViewHolder",
                "position -> " + position + "  groupRotation -> " + groupRotation + "    pieceViewHolder used " + pieceViewHolder
            )
            // Each dimension is converted from pixels back to dp and truncated to an Int before
            // subtracting, so the rest of the arithmetic is whole-dp integer math.
            var itemSize =
                (resources.getDimension(R.dimen.puzzle_items_list_size) / density).toInt() - (resources.getDimension(
                R.dimen.puzzle_item_in_list_margin
            ) / density).toInt() * 2
            // Multiplying before dividing keeps more precision in integer math: 88 * 4 / 6 = 58,
            // whereas 88 / 6 * 4 = 56.
            itemSize *= 4
            itemSize /= 6
            var scaledSize = Puzzle.getMinSize() * itemSize / Puzzle.getMaxSize()
            val piece: PuzzlePiece = puzzleGroups.get(position).grouppedPieces.get(0)
            val quadItemSize = itemSize / 4
            val quadScaledSize = scaledSize / 4
            val drawable = puzzleGroups.get(position).grouppedPieces.get(0)
                .getDrawable() as BitmapDrawable
            var drawableBitmap = drawable.bitmap

            // Adding an Border for Selected Puzzle Piece for better Visibility..
            if (selectedPosition == position) {
                // Only the selected row swaps in the bordered bitmap of its group's first piece;
                // all other rows keep the plain drawable.
                drawableBitmap = puzzleGroups.get(pieceViewHolder.adapterPosition)
                    .grouppedPieces.get(0)
                    .getBorderPuzzleBitmap()
            }

            // groupRotation counts quarter turns, so a value of 1 rotates 90 degrees and 3 rotates
            // 270 degrees; 0 uses the bitmap unrotated.
            if (groupRotation != 0) {
                pieceViewHolder.pieceImage.setImageBitmap(
                    SizeConverter.rotateBitmap(
                        drawableBitmap,
                        90f * groupRotation
                    )
                )
            } else {
                pieceViewHolder.pieceImage.setImageBitmap(drawableBitmap)
            }
            // For any rotation other than 0 or 2, the axes swap: left/right bumps drive the view's
            // height and top/bottom bumps its width. Each outward bump adds a quarter of the base
            // size, so with itemSize 56 the height is 84, 70 or 56 dp for two, one or no
            // left/right bumps, then multiplied by density. The three tests per axis are mutually
            // exclusive, so exactly one sets each dimension.
            if ((groupRotation != 0) && (groupRotation != 2)) {
                if (piece.getLeftBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getRightBump() == PuzzlePiece.BumpType.MALE_BUMP) {
                    pieceViewHolder.pieceImage.getLayoutParams().height =
                        ((itemSize + quadItemSize * 2) * density).toInt()
                }
                if ((piece.getLeftBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getRightBump() != PuzzlePiece.BumpType.MALE_BUMP) || (piece.getLeftBump() != PuzzlePiece.BumpType.MALE_BUMP && piece.getRightBump() == PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().height =
                        ((itemSize + quadItemSize) * density).toInt()
                }
                if ((piece.getLeftBump() != PuzzlePiece.BumpType.MALE_BUMP) && (piece.getRightBump() != PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().height =
                        (itemSize.toFloat() * density).toInt()
                }
                // The top/bottom axis is based on scaledSize instead of itemSize, so it is shorter
                // by the min-to-max ratio; with scaledSize 42 it becomes 62, 52 or 42 dp.
                if (piece.getTopBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getBottomBump() == PuzzlePiece.BumpType.MALE_BUMP) {
                    pieceViewHolder.pieceImage.getLayoutParams().width =
                        ((scaledSize + quadScaledSize * 2) * density).toInt()
                }
                if ((piece.getTopBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getBottomBump() != PuzzlePiece.BumpType.MALE_BUMP) || (piece.getTopBump() != PuzzlePiece.BumpType.MALE_BUMP && piece.getBottomBump() == PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().width =
                        ((scaledSize + quadScaledSize) * density).toInt()
                }
                if ((piece.getTopBump() != PuzzlePiece.BumpType.MALE_BUMP) && (piece.getBottomBump() != PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().width =
                        (scaledSize.toFloat() * density).toInt()
                }
            } else {
                // Unrotated or half-turned pieces keep their natural axes: left/right bumps set
                // the width and top/bottom bumps set the height, with the same quarter-size
                // additions.
                if (piece.getLeftBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getRightBump() == PuzzlePiece.BumpType.MALE_BUMP) {
                    pieceViewHolder.pieceImage.getLayoutParams().width =
                        ((itemSize + quadItemSize * 2) * density).toInt()
                }
                if ((piece.getLeftBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getRightBump() != PuzzlePiece.BumpType.MALE_BUMP) || (piece.getLeftBump() != PuzzlePiece.BumpType.MALE_BUMP && piece.getRightBump() == PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().width =
                        ((itemSize + quadItemSize) * density).toInt()
                }
                if ((piece.getLeftBump() != PuzzlePiece.BumpType.MALE_BUMP) && (piece.getRightBump() != PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().width =
                        (itemSize.toFloat() * density).toInt()
                }
                if (piece.getTopBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getBottomBump() == PuzzlePiece.BumpType.MALE_BUMP) {
                    pieceViewHolder.pieceImage.getLayoutParams().height =
                        ((scaledSize + quadScaledSize * 2) * density).toInt()
                }
                if ((piece.getTopBump() == PuzzlePiece.BumpType.MALE_BUMP && piece.getBottomBump() != PuzzlePiece.BumpType.MALE_BUMP) || (piece.getTopBump() != PuzzlePiece.BumpType.MALE_BUMP && piece.getBottomBump() == PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().height =
                        ((scaledSize + quadScaledSize) * density).toInt()
                }
                if ((piece.getTopBump() != PuzzlePiece.BumpType.MALE_BUMP) && (piece.getBottomBump() != PuzzlePiece.BumpType.MALE_BUMP)) {
                    pieceViewHolder.pieceImage.getLayoutParams().height =
                        (scaledSize.toFloat() * density).toInt()
                }
            }
        } catch (e: Exception) {
            // Any failure ends binding at the failing step without rethrowing. Only the position
            // is logged, plus the puzzle title when the context is a GamePlayActivity.
            val puzzle = (context as? GamePlayActivity)?.puzzleItem
            FirebaseCrashlytics.getInstance().log("PiecesListAdapter position->" + position + "   puzzle->" + puzzle?.getTitle())
        }
    }

    override fun getItemCount(): Int {
        return puzzleGroups.size
    }


    /**
     * The row is inflated with attachToRoot false because the RecyclerView attaches the returned
     * view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PieceViewHolder {
        return PieceViewHolder(
            LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.piece_item, viewGroup, false)
        )
    }

    /**
     * Does nothing when nothing is selected or the index is out of range. After removing, it
     * notifies the removal and then a range change from that index, so the rows below rebind and
     * pick up their shifted positions.
     */
    fun removeSelectedPiece() {
        val size: Int = puzzleGroups.size
        if (this.selectedPosition >= 0 && size > this.selectedPosition) {
            puzzleGroups.removeAt(this.selectedPosition)
            notifyItemRemoved(this.selectedPosition)
            notifyItemRangeChanged(this.selectedPosition, puzzleGroups.size)
        }
    }


    /**
     * Receives the tapped row view and its adapter position.
     */
    interface OnPieceClickListener {
        fun onPieceClick(view: View?, position: Int)
    }


    @SuppressLint("ClickableViewAccessibility")
    inner class PieceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val pieceImage: ImageView

        init {
            this.pieceImage = itemView.findViewById(R.id.pieceImage)
            itemView.setOnClickListener(this)

            // Only ACTION_MOVE is handled, so a drag starts when the finger moves on a piece, not
            // on touch down.
            this.pieceImage.setOnTouchListener(
                { view: View?, event: MotionEvent? ->
                    if (event?.getAction() == MotionEvent.ACTION_MOVE) {
                        try {
                            Log.d(TAG, "Action move")
                            if (context is GamePlayActivity) context.hideHelperImage()
                            // adapterPosition is NO_POSITION (-1) while the holder is detached or
                            // being removed, and the bounds check below skips the drag in that
                            // case.
                            selectedPosition = adapterPosition
                            if (selectedPosition != -1 && selectedPosition >= 0 && puzzleGroups.size > selectedPosition) {
                                // The drop side receives the group's ID as text under the label
                                // "groupID", so groupID.toString() must stay parseable by whatever
                                // reads it.
                                val clipData = ClipData.newPlainText(
                                    "groupID",
                                    puzzleGroups.get(selectedPosition).groupID.toString()
                                )
                                val drawable = puzzleGroups.get(selectedPosition)
                                    .grouppedPieces.get(0)
                                    .getDrawable() as BitmapDrawable
                                val drawableBitmap = drawable.bitmap
                                val groupRotation = puzzleGroups.get(selectedPosition)
                                    .groupRotation
                                val rotate = SizeConverter.rotateBitmap(
                                    drawableBitmap,
                                    (90 * groupRotation).toFloat()
                                )
                                // The shadow image uses the group's first piece with the same
                                // quarter-turn rotation as the list row, but without the selection
                                // border.
                                shadowView.setImageBitmap(rotate)

                                val myShadow = View.DragShadowBuilder(shadowView)

                                // startDragAndDrop exists from API 24 (N) and startDrag is used on
                                // older versions. Both calls are posted, so the drag starts after
                                // this touch event has been dispatched, and the touched view is
                                // passed as the drag's local state.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    this.pieceImage.post(Runnable {
                                        this.pieceImage.startDragAndDrop(
                                            clipData,
                                            myShadow,
                                            view,
                                            0
                                        )
                                    })
                                } else {
                                    this.pieceImage.post(Runnable {
                                        this.pieceImage.startDrag(
                                            clipData,
                                            myShadow,
                                            view,
                                            0
                                        )
                                    })
                                }
                            }
                        } catch (e: Exception) {
                            // Logs the exception message, or a fixed fallback text when the
                            // exception has no message.
                            FirebaseCrashlytics.getInstance().log(
                                (if (e.message != null) e.message else "Error in MotionEvent.ACTION_MOVE")!!
                            )
                        }
                    }

                    // The listener's result consumes the touch only while the activity's
                    // settingsButton is unchecked; when it is checked, false is returned so the
                    // event can continue to other handlers, such as the row's click listener.
                    !(context as GamePlayActivity?)!!.settingsButton.isChecked()
                })
        }

        /**
         * Taps are forwarded only when a listener is set and the holder still has a valid adapter
         * position.
         */
        override fun onClick(view: View) {
            val position: Int = adapterPosition

            if (listener != null && position != RecyclerView.NO_POSITION) listener!!.onPieceClick(view, position)
        }
    }

    companion object {
        private const val TAG = "PiecesListAdapter"
    }
}
