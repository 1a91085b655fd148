/*
 * A Spinner that tracks whether its dropdown is open and reports opening and closing to an
 * optional listener. performClick marks it opened and notifies the listener. Regaining window
 * focus while opened is treated as the dropdown closing.
 */
package com.zenlenor.puzzlenationalflaggames;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import kotlin.jvm.internal.Intrinsics;

public final class CustomSpinner extends Spinner {
    private OnSpinnerEventsListener listener;
    private boolean opened;

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(Spinner spin);

        void onSpinnerClosed(Spinner spin);

    }

    /**
     * attrs must be non-null, so creating this view from code requires passing real attributes.
     */
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }

    public final boolean isOpened() {
        return opened;
    }

    /**
     * This method is public, so outside code can also mark the spinner closed; the listener is
     * notified even if the spinner was already closed.
     */
    public final void performClose() {
        opened = false;

        if (listener != null) {
            listener.onSpinnerClosed(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus gain is read as a close only while opened. Without that check, every focus gain
        // would fire onSpinnerClosed.
        if (isOpened() && hasFocus) {
            performClose();
        }
    }

    @Override
    public boolean performClick() {
        // The flag is set and the listener notified before super.performClick, so the listener
        // already sees isOpened() as true.
        opened = true;

        if (listener != null) {
            listener.onSpinnerOpened(this);
        }

        return super.performClick();
    }

    public final void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        Intrinsics.checkParameterIsNotNull(onSpinnerEventsListener, "onSpinnerEventsListener");

        listener = onSpinnerEventsListener;
    }
}
