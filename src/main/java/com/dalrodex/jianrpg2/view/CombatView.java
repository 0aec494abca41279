/*
 * Builds its children in code: a status text that takes the remaining width, then an attack button
 * and an end-turn button. The panel starts hidden. Both game contexts are fetched from the
 * application once, in the constructor. refresh chooses visibility from save.stats.paused and
 * fills the text from the save and the pending encounter. register and unregister add this view
 * to, and remove it from, controllers.shop.commandQueue. Every ItemSelectionListener callback here
 * only calls refresh.
 */
package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.Encounter;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.ItemSelectionListener;

/**
 * The combat panel of the main screen, shown while a fight runs: the hero's action points, the
 * selected monster with its hit points, and the buttons to attack it and to end the turn.
 */
public final class CombatView extends LinearLayout implements ItemSelectionListener {
    private final GameContext context;
    private final GameContext2 controllers;
    private final TextView statusText;
    private final Button attackButton;

    public CombatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShusanApplication app = ShusanApplication.from(context);
        // Inside the constructor, the name context means the Android Context parameter; everywhere
        // else in the class it means this GameContext field.
        this.context = app.getGameContext();
        this.controllers = app.getGameContext2();
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xC0400000);

        statusText = new TextView(context);
        statusText.setTextColor(0xFFFFFFFF);
        statusText.setPadding(8, 0, 8, 0);
        // A width of 0 with weight 1 makes the text fill whatever width the two buttons leave.
        addView(statusText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        attackButton = new Button(context);
        attackButton.setText(R.string.combatview_attack);
        attackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controllers.shop.onIdle(0, 0);
            }
        });
        addView(attackButton);

        Button endTurnButton = new Button(context);
        endTurnButton.setText(R.string.combatview_endturn);
        endTurnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controllers.shop.onPageSelected(1);
            }
        });
        addView(endTurnButton);
        // Hidden until refresh finds a paused fight.
        setVisibility(View.GONE);
    }

    /** Shown only while a fight runs; shows the action points and the selected monster. */
    public void refresh() {
        // A null save hides the panel too, so refresh can run before any game is loaded.
        if (context.save == null || !context.save.stats.paused) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        Encounter target = context.save.stats.pendingTask;
        // The hero's current and maximum hp fill the format's two arguments; hp 7 of 10, for
        // example, passes 7 and 10.
        String ap = getResources().getString(R.string.combatview_ap, context.save.database.getHp(),
                context.save.database.getMaxHp());
        if (target != null) {
            statusText.setText(ap + "  " + getResources().getString(R.string.combatview_target, target.getName(),
                    target.getMp(), target.getMaxMp()));
        } else {
            statusText.setText(ap);
        }
        // Attack is clickable only while there is a pending encounter to hit.
        attackButton.setEnabled(target != null);
    }

    public void register() {
        // Pair with unregister, because the queue keeps a reference to this view until it is
        // removed.
        controllers.shop.commandQueue.add(this);
    }

    public void unregister() {
        controllers.shop.commandQueue.remove(this);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onClose() {
        refresh();
    }

    @Override
    public void onItemSelected(Encounter encounter) {
        refresh();
    }

    @Override
    public void onBack() {
        refresh();
    }

    @Override
    public void onItemLongPressed(Encounter item) {
        refresh();
    }

    @Override
    public void onReset2() {
        refresh();
    }
}
