/*
 * Each setConditions call rebuilds the vertical list from scratch, with one TextView per condition
 * showing String.valueOf of its state.
 */
package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valledor.ActorCondition;

import java.util.Collection;

/**
 * The list of the conditions an actor is under, one row per condition (TraitsInfoPanel).
 */
public final class ActorConditionList extends LinearLayout {

    public ActorConditionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setConditions(Collection<ActorCondition> conditions) {
        // The old rows are removed first so repeated calls do not stack up. An empty collection
        // leaves the list empty, and a null collection throws in the loop.
        removeAllViews();
        for (ActorCondition condition : conditions) {
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(condition.state));
            addView(row);
        }
    }
}
