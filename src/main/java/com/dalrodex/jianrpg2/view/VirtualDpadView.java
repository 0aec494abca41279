/*
 * Places four buttons in a 3x3 grid, leaving the corners and the centre empty, each bound to a
 * fixed (dx, dy) where negative y is up. A click goes through step, which acts by game state:
 * nothing without a save, a select on the shop controller while paused, otherwise a move through
 * the items controller from the hero's position.
 */
package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.GameContext;
import com.valledor.GameContext2;

/**
 * The on-screen direction pad of the main screen: each arrow moves the hero one cell that way, as
 * the arrow keys do.
 */
public final class VirtualDpadView extends GridLayout {
    private final GameContext context;
    private final GameContext2 controllers;

    public VirtualDpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShusanApplication app = ShusanApplication.from(context);
        this.context = app.getGameContext();
        this.controllers = app.getGameContext2();
        setColumnCount(3);
        setRowCount(3);
        // The arguments are label, row, column, dx, dy. The top middle cell moves y by -1, left
        // middle moves x by -1, right middle moves x by +1, and bottom middle moves y by +1.
        addArrow("\u2191", 0, 1, 0, -1);
        addArrow("\u2190", 1, 0, -1, 0);
        addArrow("\u2192", 1, 2, 1, 0);
        addArrow("\u2193", 2, 1, 0, 1);
    }

    /**
     * dx and dy are final so the anonymous listener can capture them.
     */
    private void addArrow(String label, int row, int column, final int dx, final int dy) {
        Button arrow = new Button(getContext());
        arrow.setText(label);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(dx, dy);
            }
        });
        LayoutParams params = new LayoutParams(spec(row), spec(column));
        params.setGravity(Gravity.CENTER);
        addView(arrow, params);
    }

    /** Moves the hero one cell in the direction, when a game is shown (in a fight: aims that way). */
    public boolean step(int dx, int dy) {
        // Returns false when nothing is loaded and always false while paused. Otherwise it passes
        // on whatever applyTouch returns.
        if (context.save == null) {
            return false;
        }
        if (context.save.stats.paused) {
            // in a fight the arrow aims at the cell that way and acts on it, as the keys do
            controllers.shop.handleSelect(dx, dy);
            return false;
        }
        // The hero's current position goes to applyTouch together with the direction, and its
        // result is returned as it is.
        return controllers.items.applyTouch(dx, dy, context.save.database.position);
    }
}
