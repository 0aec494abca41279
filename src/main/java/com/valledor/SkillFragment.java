/*
 * Inflates the shared hero-info list layout. Once the application is ready, it fills the list with
 * one ActionRequest per skill counter, taken from the action factory or built as a fallback for
 * skills the hero holds but that have no definition.
 */
package com.valledor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's skill tab: the thirty skills in SkillListAdapter's rows (name, level, description),
 * the ones the hero has and the normally learned ones.
 */
public final class SkillFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.heroinfo_list, container, false);
        ListView list = (ListView) v.findViewById(R.id.heroinfo_list);
        list.setEmptyView(v.findViewById(R.id.heroinfo_list_empty));
        ShusanApplication app = ShusanApplication.from(getActivity());
        // Without a ready application no adapter is set, so the list's empty view is what shows.
        if (app.isReady()) {
            GameState hero = app.getGameContext().save.database;
            list.setAdapter(new SkillListAdapter(getActivity(), skills(app.getGameContext(), hero), hero));
        }
        return v;
    }

    /**
     * The definition of each of the thirty skills (GameContext.actionFactory). No data file defines them,
     * so a skill the hero has but that has no definition gets a plain one: normal, no limit, any level.
     */
    private static List<ActionRequest> skills(GameContext context, GameState hero) {
        List<ActionRequest> skills = new ArrayList<>();
        for (Counters.CounterType skill : Counters.CounterType.values()) {
            // Going through every counter and filtering with SkillId.of keeps the skills in
            // counter order and skips counters that are not skills.
            if (SkillCatalog.SkillId.of(skill) == null) {
                continue;
            }
            ActionRequest action = context.actionFactory.create(skill);
            // Only a skill with a count above zero gets the fallback, so an undefined skill the
            // hero does not hold is left off the list.
            if (action == null && hero.countOf(skill) > 0) {
                action = new ActionRequest(skill, ActionRequest.Kind.NORMAL, 0, 0, 0);
            }
            if (action != null) {
                skills.add(action);
            }
        }
        return skills;
    }
}
