/*
 * Feeds a RecyclerView with puzzle rows built from a list that the caller passes in and the
 * adapter keeps by reference. onCreateViewHolder inflates one row layout, and PuzzleViewHolder
 * looks up its time, title, thumbnail, lock and four star views once. onBindViewHolder then fills
 * those views from the puzzle at the bound position and loads the thumbnail through Glide. Taps on
 * a row go from the holder to the listener set with setItemClickListener, using the holder's
 * current adapter position, so clicks are reported only after a listener has been set.
 */
package com.zenlenor.puzzlenationalflaggames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zenlenor.puzzlenationalflaggames.SizeConverter;
import com.zenlenor.puzzlenationalflaggames.R;
import com.zenlenor.puzzlenationalflaggames.Puzzle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {
    private final ArrayList<Puzzle> puzzles;

    private final Context context;

    private OnItemClickListener itemClickListener;

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
     */
    public final Puzzle getPuzzle(int position) {
        Puzzle puzzle = puzzles.get(position);
        Intrinsics.checkExpressionValueIsNotNull(puzzle, "puzzleArrayList[position]");
        return puzzle;
    }

    public void onBindViewHolder(PuzzleAdapter.PuzzleViewHolder puzzleViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(puzzleViewHolder, "puzzleViewHolder");
        Puzzle puzzle = getPuzzle(position);
        puzzleViewHolder.getTimeView().setText(SizeConverter.INSTANCE.formatTime(puzzle.getTimeMillis()));
        puzzleViewHolder.getNameView().setText(puzzle.getTitle());

        // The corner radius comes from a dimension resource converted to whole pixels, so it
        // scales with screen density.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.puzzle_corner_radius);

        // The image is center-cropped first and then given rounded corners, so the corners are
        // rounded on the cropped image rather than on the source.
        RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new CenterCrop(), new RoundedCorners(radius));
        RequestManager gl=Glide.with(context);
        gl.applyDefaultRequestOptions(requestOptions);
        gl.load(puzzle.getImage()).into(puzzleViewHolder.getThumbnailView());
        int stars=puzzle.getStars();

        // Rows are recycled, so stars left filled by a previous puzzle must be reset here: with 2
        // stars and four star views, indices 2 and 3 get the border icon and the next loop fills 0
        // and 1. A star count above four or below zero would index past the array, so it must stay
        // between 0 and 4.
        for(int i=stars; i < puzzleViewHolder.getStarViews().length; ++i) {
            ImageView imageView = puzzleViewHolder.getStarViews()[i];
            // The holder does not null-check its star lookups, so a layout that lacks a star id
            // leaves a null slot, and that slot is skipped here.
            if(imageView != null) {
                imageView.setImageResource(R.drawable.ic_star_border_24dp);
            }
        }

        for(int i=0; i < stars; ++i) {
            ImageView imageView = puzzleViewHolder.getStarViews()[i];
            if(imageView != null) {
                imageView.setImageResource(R.drawable.ic_star_filled_24dp);
            }
        }

        // Both branches set visibility so that a recycled row never keeps the lock icon of the
        // puzzle it showed before.
        if(puzzle.isLocked()) {
            puzzleViewHolder.getLockedView().setVisibility(View.VISIBLE);
        }
        else {
            puzzleViewHolder.getLockedView().setVisibility(View.GONE);
        }

    }

    public PuzzleAdapter.PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "viewGroup");
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(item, "itemView");
        return new PuzzleViewHolder(item);
    }

    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        Intrinsics.checkParameterIsNotNull(onItemClickListener, "itemClickListener");
        this.itemClickListener = onItemClickListener;
    }

    public int getItemCount() {
        return this.puzzles.size();
    }

    public PuzzleAdapter(Context context, ArrayList<Puzzle> puzzleArrayList) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(puzzleArrayList, "puzzleArrayList");
        this.puzzles = puzzleArrayList;

        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * This is an inner, non-static class, so onClick reads the adapter's current itemClickListener
     * when the click happens.
     */
    public final class PuzzleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView timeView;

        private TextView nameView;

        private ImageView thumbnailView;

        private ImageView lockedView;

        private ImageView[] starViews;

        public final TextView getTimeView() {
            return this.timeView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final ImageView getThumbnailView() {
            return this.thumbnailView;
        }

        public final ImageView getLockedView() {
            return this.lockedView;
        }

        public final ImageView[] getStarViews() {
            return this.starViews;
        }

        public PuzzleViewHolder(View view) {
            super(view );
            Intrinsics.checkParameterIsNotNull(view, "view");
            View findViewById = view.findViewById(R.id.puzzleTime);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.puzzleTime)");
            this.timeView = ((TextView) findViewById);
            findViewById = view.findViewById(R.id.puzzle_name);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.puzzle_name)");
            this.nameView =  ((TextView) findViewById);
            findViewById = view.findViewById(R.id.puzzle_thumbnail);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.puzzle_thumbnail)");
            this.thumbnailView = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.locked);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.locked)");
            this.lockedView = ( ImageView) findViewById;
            // Star views are kept in display order; onBindViewHolder fills them from index 0
            // upward.
            this.starViews = new ImageView[] {(ImageView)view.findViewById(R.id.star_1), (ImageView)view.findViewById(R.id.star_2), (ImageView)view.findViewById(R.id.star_3), (ImageView)view.findViewById(R.id.star_4)};
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // The position is read at click time because the row may have moved since it was
            // bound. NO_POSITION means the row has no valid position right now, and the click is
            // then dropped, as it is when no listener has been set.
            int adapterPosition = this.getAdapterPosition();
            if(itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(view, adapterPosition);
            }
        }
    }
}
