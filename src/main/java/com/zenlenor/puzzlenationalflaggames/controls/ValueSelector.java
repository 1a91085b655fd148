/*
 * Shows one string of a list between "<" and ">" buttons. Each click steps the index by one with
 * wrap-around, shows the new value and then calls the optional callback.
 */
package com.zenlenor.puzzlenationalflaggames.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class ValueSelector extends LinearLayout {
    private final TextView valueView;
    private ArrayList<String> values = new ArrayList<>();
    private int selectedIndex;
    private ActionCallback callback;

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER_VERTICAL);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        addView(button(context, "<", -1));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button(context, ">", 1));
    }

    private Button button(Context context, String text, int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            // Adding size keeps the dividend non-negative: index 0, step -1 and size 5 give 4. An
            // empty list would make % divide by zero, so setValues must supply a non-empty list
            // first.
            setSelectedIndex((selectedIndex + step + values.size()) % values.size());

            if (callback != null) {
                callback.onAction();
            }
        });
        return button;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
        // Resets to the first value; the list is kept by reference, not copied.
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        // There is no range check, so the index must lie within values, and no callback fires from
        // here.
        selectedIndex = index;
        valueView.setText(values.get(index));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        callback = actionCallback;
    }
}
