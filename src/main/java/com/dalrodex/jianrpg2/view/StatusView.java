/*
 * Shows the hero's stat line between two buttons and keeps it current by listening to game events.
 * The constructor takes both game contexts from the application, so the view's context must let
 * ShusanApplication.from reach them. attach must supply the toolbox and quick-item bar before the
 * buttons do anything; until then toggle gets null and returns. After register adds this view to
 * the command queue of controllers.shop, every ItemSelectionListener callback reruns update.
 * unregister takes it out again and should pair with each register.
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
import com.valledor.GameState;
import com.valledor.ItemSelectionListener;

/**
 * The status bar of the main screen: the hero's name, level, hit points, action points and
 * experience, with the buttons that show or hide the toolbox and the quick-item bar.
 */
public final class StatusView extends LinearLayout implements ItemSelectionListener {
    private final GameContext context;
    private final GameContext2 controllers;
    private final TextView heroText;
    private final Button toolboxButton;
    private final Button quickButton;
    private ToolboxView toolbox;
    private QuickitemView quickitems;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShusanApplication app = ShusanApplication.from(context);
        this.context = app.getGameContext();
        this.controllers = app.getGameContext2();
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xC0000000);

        quickButton = new Button(context);
        quickButton.setText(R.string.status_quickitems);
        quickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, not when the listener is made, so the bar
                // passed later to attach is the one toggled.
                toggle(quickitems);
            }
        });
        addView(quickButton);

        heroText = new TextView(context);
        heroText.setTextColor(0xFFFFFFFF);
        heroText.setPadding(8, 0, 8, 0);
        // Zero width with weight 1 gives the text all the space between the two buttons, which
        // pushes the toolbox button to the far end.
        addView(heroText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        toolboxButton = new Button(context);
        toolboxButton.setText(R.string.status_toolbox);
        toolboxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(toolbox);
            }
        });
        addView(toolboxButton);
    }

    /** The toolbox and the quick-item bar that this bar's buttons show and hide. */
    public void attach(ToolboxView toolbox, QuickitemView quickitems) {
        this.toolbox = toolbox;
        this.quickitems = quickitems;
    }

    /**
     * Hides a shown view completely (GONE, so it takes no layout space) or shows a hidden one.
     * bringToFront lifts it above its siblings so it is not drawn under other children of its
     * parent.
     */
    private static void toggle(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }

    /** Shows the hero's current values. */
    public void update() {
        // With no loaded game the text is cleared, so it does not keep showing the previous hero.
        if (context.save == null) {
            heroText.setText("");
            return;
        }
        GameState hero = context.save.database;
        // The format string gets name, level, mp and max mp, hp and max hp, then energy, and its
        // placeholders must follow exactly this order.
        heroText.setText(getResources().getString(R.string.status_hero, hero.getName(), hero.getLevel(),
                hero.getMp(), hero.getMaxMp(), hero.getHp(), hero.getMaxHp(), hero.getEnergy()));
    }

    /** Follows the combat turns, which change the hero's values. */
    public void register() {
        controllers.shop.commandQueue.add(this);
    }

    public void unregister() {
        controllers.shop.commandQueue.remove(this);
    }

    /**
     * All six callbacks do the same thing: whatever event arrives, the whole line is rebuilt from
     * the current state.
     */
    @Override
    public void onRefresh() {
        update();
    }

    @Override
    public void onClose() {
        update();
    }

    @Override
    public void onItemSelected(Encounter encounter) {
        update();
    }

    @Override
    public void onBack() {
        update();
    }

    @Override
    public void onItemLongPressed(Encounter item) {
        update();
    }

    @Override
    public void onReset2() {
        update();
    }
}
