/*
 * Drag listener for the pieces RecyclerView. It only redraws the adapter's selected row, at drag
 * start and when a piece is dropped back onto the list, and never changes list data.
 */
package com.zenlenor.puzzlenationalflaggames

import android.util.Log
import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenlenor.puzzlenationalflaggames.adapters.PiecesListAdapter

class PieceDragListener : View.OnDragListener {
    override fun onDrag(view: View, event: DragEvent): Boolean {
        // Both casts are unchecked. The listener must be attached to a RecyclerView whose adapter
        // is a PiecesListAdapter, or it throws ClassCastException.
        val v = view as RecyclerView
        val piecesAdapter = v.adapter as PiecesListAdapter
        return when (event.action) {
            // Returning true keeps this list receiving the rest of the drag's events, including a
            // drop onto it.
            DragEvent.ACTION_DRAG_STARTED -> {
                Log.d("PiecesListDragListener", "ACTION_DRAG_STARTED - view : $v")
                piecesAdapter.notifyItemChanged(piecesAdapter.selectedPosition)
                // Return value indicates this listener receives new drag events
                // for the duration of the current drag.
                true
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                Log.d("PiecesListDragListener", "ACTION_DRAG_ENTERED - view : $v")
                // Return value is meaningless.
                false
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                Log.d("PiecesListDragListener", "ACTION_DRAG_LOCATION - view : $v")
                false
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                false
            }

            // Accepting the drop here removes nothing. Only the board's listener calls
            // removeSelectedPiece, so the piece stays in the list.
            DragEvent.ACTION_DROP -> {
                piecesAdapter.notifyItemChanged(piecesAdapter.selectedPosition)
                true
            }

            // Selection is left untouched here. GroupDropListener resets selectedPosition when the
            // drag ends.
            DragEvent.ACTION_DRAG_ENDED -> {
                false
            }

            else -> {
                Log.e(
                    "PiecesListDragListener",
                    "Unknown action type received by OnDragListener."
                )
                false
            }
        }
    }
}
