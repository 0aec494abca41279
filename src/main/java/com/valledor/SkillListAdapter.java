/*
 * Supplies skill actions to Android list rows. The constructor keeps only the entries the
 * GameState marks usable or that are always listed, and sorts them by skill level, highest first.
 * The sort runs once, so later level changes do not reorder the rows. getView fills each row with
 * the skill's name, its level, a short description and an enabled state taken from the same
 * GameState.
 */
package com.valledor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.SkillInfoActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SkillListAdapter extends ArrayAdapter<ActionRequest> {
	private final GameState skillSource;
	private final Resources resources;

	public SkillListAdapter(Context context,
			Collection<ActionRequest> entries, GameState skillSource) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// ArrayAdapter default view.
		super(context, 0, filterAndSort(entries, skillSource));
		this.resources = context.getResources();
		this.skillSource = skillSource;
	}

	/**
	 * ALWAYS_LISTED actions stay in the list even when they are not usable, and getView may then
	 * show them disabled.
	 */
	private static boolean isAvailable(ActionRequest action, GameState skillSource) {
		return skillSource.isSkillUsable(action.counter) ||
				action.kind == ActionRequest.Kind.ALWAYS_LISTED;
	}

	private static List<ActionRequest> filterAndSort(
			Collection<ActionRequest> entries, final GameState skillSource) {
		List<ActionRequest> filtered = new ArrayList<>();
		for (ActionRequest action : entries) {
			if (isAvailable(action, skillSource)) {
				filtered.add(action);
			}
		}
		// Subtracting the lhs level from the rhs level sorts in descending order, so levels 2 and
		// 5 put the level-5 skill first. Collections.sort is stable, so skills with equal levels
		// keep their input order.
		Collections.sort(filtered, new Comparator<ActionRequest>() {
			@Override
			public int compare(ActionRequest lhs, ActionRequest rhs) {
				int levelDiff = skillSource.getSkillLevel(rhs.counter) -
						skillSource.getSkillLevel(lhs.counter);
				return levelDiff;
			}
		});
		return filtered;
	}

	@Override
	public long getItemId(int position) {
		// Uses the counter enum's ordinal as the row id, so two rows for the same counter share an
		// id.
		return getItem(position).counter.ordinal();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActionRequest action = getItem(position);
		final Counters.CounterType counter = action.counter;
		// Reuses the recycled row when one is given and inflates a new row only otherwise.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.skill_listentry_view, null);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.skillentry_icon);
		TextView titleView = (TextView) convertView.findViewById(R.id.skillentry_title);
		TextView descriptionView = (TextView) convertView.findViewById(R.id.skillentry_description);
		String title = resources.getString(
				SkillInfoActivity.getSkillNameRes(counter));
		final int level = skillSource.getSkillLevel(counter);
		// A positive level appends a label, the number and a closing parenthesis, so level 3 ends
		// the title with "3)". Level 0 shows the bare name.
		String fullTitle = level > 0 ? 
				new StringBuilder().append(title).append(ButtonLabels.label("")).append(level).append(')').toString()
				: title;
		titleView.setText(fullTitle);
		descriptionView.setText(getDescriptionRes(SkillCatalog.SkillId.of(counter)));
		// In auto battle the full SkillHandler check decides; otherwise only the skill's usability
		// in the GameState decides.
		final boolean enabled = skillSource.isAutoBattle() ?
				SkillHandler.canUseSkill(skillSource, action) :
				skillSource.isSkillUsable(counter);
		// All three views get the same enabled state, so the whole row turns active or inactive
		// together.
		iconView.setEnabled(enabled);
		titleView.setEnabled(enabled);
		descriptionView.setEnabled(enabled);
		String descriptionColor;
		try {
		if (enabled) {
			titleView.setTextColor(Color.parseColor(QuestEntry.colorHex("")));
			descriptionColor = "";
		} else {
			titleView.setTextColor(Color.parseColor(QuestEntry.colorHex("")));
			descriptionColor = "";
		}
		descriptionView.setTextColor(Color.parseColor(ButtonLabels.label(descriptionColor)));
		} catch (RuntimeException e) { } // the colours' texts are hidden: the rows keep their own
		return convertView;
	}
	
    /**
     * Maps each listed skill id to its short description string resource, and an id with no
     * matching case returns -1.
     */
    private static int getDescriptionRes(SkillCatalog.SkillId skill) {
        switch (skill) {
            case JNBHJ01:
                return R.string.skill_shortdescription_jnbhj01;
            case JSWUGONG02:
                return R.string.skill_shortdescription_jswugong02;
            case JNJGJ01:
                return R.string.skill_shortdescription_jnjgj01;
            case JNZTJF01:
                return R.string.skill_shortdescription_jnztjf01;
            case JNDLJ01:
                return R.string.skill_shortdescription_jndlj01;
            case JNDTJ01:
                return R.string.skill_shortdescription_jndtj01;
            case JNCSJ01:
                return R.string.skill_shortdescription_jncsj01;
            case JNJYLH01:
                return R.string.skill_shortdescription_jnjylh01;
            case JNYJJ01:
                return R.string.skill_shortdescription_jnyjj01;
            case JNJQJ01:
                return R.string.skill_shortdescription_jnjqj01;
            case JNMHHX01:
                return R.string.skill_shortdescription_jnmhhx01;
            case JNHQJ01:
                return R.string.skill_shortdescription_jnhqj01;
                
            case JNWLTX01:
                return R.string.skill_shortdescription_jnwltx01;
            case JNBLXF01:
                return R.string.skill_shortdescription_jnblxf01;
                        
            case JNQFJF01:
                return R.string.skill_shortdescription_jnqfjf01;
            case JNQLJ01:
                return R.string.skill_shortdescription_jnqlj01;
            case JNZFHT01:
                return R.string.skill_shortdescription_jnzfht01;
            case JNSFHS01:
                return R.string.skill_shortdescription_jnsfhs01;
                        
            case JNXTJF01:
                return R.string.skill_shortdescription_jnxtjf01;
            case JNLHJ01:
                return R.string.skill_shortdescription_jnlhj01;
            case JNLHJF01:
                return R.string.skill_shortdescription_jnlhjf01;
                        
            case JNLYXF01:
                return R.string.skill_shortdescription_jnlyxf01;
            case JNXCJF01:
                return R.string.skill_shortdescription_jnxcjf01;
                        
            case JNDMJ01:
                return R.string.skill_shortdescription_jndmj01;
            case JNSTJ01:
                return R.string.skill_shortdescription_jnstj01;
            case JNSLJ01:
                return R.string.skill_shortdescription_jnslj01;
            case JNSLHT01:
                return R.string.skill_shortdescription_jnslht01;
            case JNSJYL01:
                return R.string.skill_shortdescription_jnsjyl01;
            case JNZHJ01:
                return R.string.skill_shortdescription_jnzhj01;
            case JSWUGONG05:
                return R.string.skill_shortdescription_jswugong05;
        }
        return -1;
    }
}
