/*
 * setEffects clears the view and appends up to four groups. Each group is a title followed by one
 * row per StatBundle, formatted with its level, speed and defense. A group whose list is null or
 * empty is left out entirely. Visibility follows the child count, so when all four lists are empty
 * the view is GONE.
 */
package com.dalrodex.jianrpg2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.valledor.StatBundle;

import java.util.List;

/**
 * The effects of items: one titled group per kind (on equip, on use, on hit, on kill), a row per effect.
 * With no effects at all the view is hidden.
 */
public final class ItemEffectsView extends LinearLayout {

    public ItemEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEffects(List<StatBundle> onEquip, List<StatBundle> onUse, List<StatBundle> onHit,
                           List<StatBundle> onKill, boolean isWeapon) {
        removeAllViews();
        addGroup(R.string.itemeffects_onequip, onEquip);
        addGroup(R.string.itemeffects_onuse, onUse);
        // isWeapon changes only the title of the on-hit group, not its rows.
        addGroup(isWeapon ? R.string.itemeffects_onhit_weapon : R.string.itemeffects_onhit, onHit);
        addGroup(R.string.itemeffects_onkill, onKill);
        setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void addGroup(int titleId, List<StatBundle> effects) {
        // A null list is treated like an empty one: no title is added for it.
        if (effects == null || effects.isEmpty()) {
            return;
        }
        TextView title = new TextView(getContext());
        title.setText(titleId);
        addView(title);
        for (StatBundle effect : effects) {
            TextView row = new TextView(getContext());
            row.setText(getContext().getString(R.string.itemeffects_stats,
                    effect.getLevel(), effect.getSpeed(), effect.getDefense()));
            addView(row);
        }
    }
}
