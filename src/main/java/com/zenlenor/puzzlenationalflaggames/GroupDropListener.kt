/*
 * Handles pieces dropped onto the game board. A drop outside the menu band and the pieces-list
 * band places the dragged group centred under the drop point, then asks GamePlayActivity to snap
 * it to its neighbours. The drag's clip carries the group's index into allPuzzleGroups as text.
 * After a successful drop, the adapter removes the selected piece. When the drag ends, whatever
 * its outcome, the adapter's selected row is redrawn and its selection is reset.
 */
package com.zenlenor.puzzlenationalflaggames

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.widget.RelativeLayout
import com.zenlenor.puzzlenationalflaggames.adapters.PiecesListAdapter

class GroupDropListener(
    val context: Context,
    private val allPuzzleGroups: ArrayList<PuzzleGroup>,
    private val piecesListAdapter: PiecesListAdapter,
    private val puzzleItem: Puzzle
) :
    View.OnDragListener {
    @SuppressLint("LongLogTag")
    override fun onDrag(view: View, event: DragEvent): Boolean {
        return when (event.action) {
            // Returning true here is what lets this listener receive the later DROP and DRAG_ENDED
            // events.
            DragEvent.ACTION_DRAG_STARTED -> {
                Log.d("GamePlayLayoutDragListener", "ACTION_DRAG_STARTED - view : $view")
                // Return value indicates this listener receives new drag events
                // for the duration of the current drag.
                true
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                Log.d("GamePlayLayoutDragListener", "ACTION_DRAG_ENTERED - view : $view")
                // Return value is meaningless.
                false
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                Log.d("GamePlayLayoutDragListener", "ACTION_DRAG_LOCATION - view : $view")
                false
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                Log.d("GamePlayLayoutDragListener", "ACTION_DRAG_EXITED - view  : $view")
                // Return value is meaningless.
                false
            }
            DragEvent.ACTION_DROP -> {
                Log.d(
                    "GamePlayLayoutDragListener",
                    "View is dropped! on position x = ${event.x} and y = ${event.y} " +
                            "view width is ${view.width} and list width is ${
                                context.resources.getDimension(R.dimen.puzzle_items_list_size)
                            }"
                )
                // In landscape the rejected bands are the rightmost list-sized strip and the
                // leftmost menu-sized strip, checked on x. In the other orientation they are the
                // bottom and top strips, checked on y.
                if(puzzleItem.getOrientation()==Puzzle.Orientation.LANDSCAPE){
                    // getDimension returns pixels. For example, with a view 1000 px wide and a 150
                    // px list dimension, any drop at x of 850 or more is rejected.
                    if (event.x >= view.width - context.resources.getDimension(R.dimen.puzzle_items_list_size)) {
                        return false // don't allow drop on top of the pieces list area!
                    }
                    if (event.x <= context.resources.getDimension(R.dimen.menu_layout_size)) {
                        return false // don't allow drop on top of the menu/top info layout area!
                    }
                }else{
                    if (event.y >= view.height - context.resources.getDimension(R.dimen.puzzle_items_list_size)) {
                        return false // don't allow drop on top of the pieces list area!
                    }
                    if (event.y <= context.resources.getDimension(R.dimen.menu_layout_size)) {
                        return false // don't allow drop on top of the menu/top info layout area!
                    }
                }


                // Only the first clip item is read. Its text must parse as an integer, or toInt
                // throws. An index outside allPuzzleGroups throws on the lookup.
                val item: ClipData.Item = event.clipData.getItemAt(0)
                val positionString = item.text.toString()
                val puzzleGroupId = positionString.toInt()
                Log.d("GamePlayLayoutDragListener", "position ${puzzleGroupId}")
                val v = allPuzzleGroups[puzzleGroupId]
                val rp = v.layoutParams as? RelativeLayout.LayoutParams
                // The margins centre the group on the drop point. For example, a 200x100 group
                // dropped at (500, 300) gets a leftMargin of 400 and a topMargin of 250.
                rp?.leftMargin = (event.x - v.width / 2).toInt()
                rp?.topMargin = (event.y - v.height / 2).toInt()
                rp?.bottomMargin = -1000
                rp?.rightMargin = -1000
                v.setVisibility(View.VISIBLE)
                v.layoutParams = rp
                v.bringToFront()
                v.updateVirtualBounds()
                Log.d(
                    "GamePlayLayoutDragListener",
                    "Left margin ${rp?.leftMargin} top margin->${rp?.topMargin}"
                )
                // Snapping is posted, so it runs after this drop handling returns and reads the
                // layout params at that time. If the context is not a GamePlayActivity, the safe
                // cast yields null and no snapping happens.
                v.post {
                    val act = context as? GamePlayActivity
                    act?.snapToNeighbors(
                        v,
                        SizeConverter.scaleValue(SettingsFragment.maxScore),
                        v.layoutParams as RelativeLayout.LayoutParams
                    )
                }
                // The piece leaves the list only on an accepted drop. Rejected drops return
                // earlier and keep it there.
                piecesListAdapter.removeSelectedPiece()
                true
            }

            // This arrives for every drag, dropped or not. The old selected row is redrawn before
            // selectedPosition is set to -1, so the notify still targets the previous row.
            DragEvent.ACTION_DRAG_ENDED -> {
                piecesListAdapter.notifyItemChanged(piecesListAdapter.selectedPosition)
                piecesListAdapter.selectedPosition = -1
                // returns true; the value is ignored.
                true
            }

            else -> {
                Log.e(
                    "GamePlayLayoutDragListener",
                    "Unknown action type received by GameplayLayoutDragListener."
                )
                false
            }
        }
    }
}
