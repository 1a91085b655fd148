// Stand-in for leochuan's ScaleLayoutManager: a horizontal carousel whose items shrink away from the centre.
package com.leochuan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * No scrollToPosition override exists, so that call does nothing here, whereas leochuan's manager
 * moves to the requested item.
 */
public class ScaleLayoutManager extends RecyclerView.LayoutManager {
    private final float minScale;
    private final int itemSpace;
    private int offset, itemWidth;

    public ScaleLayoutManager(Builder builder) {
        minScale = builder.minScale;
        itemSpace = builder.itemSpace;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        detachAndScrapView(first, recycler);
        offset = Math.min(offset, maxOffset());
        fill(recycler);
    }

    // A new adapter starts at its first item
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        offset = 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offset + dx, maxOffset()));
        dx = target - offset;
        offset = target;
        fill(recycler);
        return dx;
    }

    private int maxOffset() {
        return Math.max(0, (getItemCount() - 1) * (itemWidth + itemSpace));
    }

    // Lays out the items within the width, item 0 centred at offset 0, and recycles the rest.
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int step = Math.max(1, itemWidth + itemSpace), centre = getWidth() / 2;
        for (int i = 0; i < getItemCount(); i++) {
            int left = centre - itemWidth / 2 + i * step - offset;
            if (left >= getWidth() || left + itemWidth <= 0) continue;
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int height = getDecoratedMeasuredHeight(child), top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + height);
            float scale = 1 - Math.min(1f, Math.abs(left + itemWidth / 2f - centre) / step) * (1 - minScale);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    public static class Builder {
        private float minScale = 1f;
        private int itemSpace;

        /**
         * Context and orientation are ignored, so layout is always horizontal; leochuan's library
         * can also lay items out vertically.
         */
        public Builder(Context context, int orientation) {
        }

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public Builder setItemSpace(int itemSpace) {
            this.itemSpace = itemSpace;
            return this;
        }
    }
}
