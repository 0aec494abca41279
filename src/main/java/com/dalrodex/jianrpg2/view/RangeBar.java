/*
 * Builds a horizontal row of icon, label, progress bar and a "current/max" text, all made in code.
 * setIconAndLabel fills the fixed parts from resource ids, and setRange can run on every change
 * because it updates the bar and the text together.
 */
package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A labelled bar showing a value out of a maximum (the hero's hit points and experience).
 */
public final class RangeBar extends LinearLayout {
    private final ImageView icon;
    private final TextView label;
    private final ProgressBar bar;
    private final TextView value;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        icon = new ImageView(context);
        label = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        value = new TextView(context);
        addView(icon);
        addView(label);
        // Zero width with weight 1 lets the bar take whatever width the other three children
        // leave.
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(value);
    }

    public void setIconAndLabel(int drawableId, int labelId) {
        icon.setImageResource(drawableId);
        label.setText(labelId);
    }

    public void setRange(int current, int max) {
        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current max. For 30 of 50 the bar fills three fifths and the text reads 30/50.
        bar.setMax(max);
        bar.setProgress(current);
        value.setText(current + "/" + max);
    }
}
