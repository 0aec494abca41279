package com.valledor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.SkillInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's skill tab: the skills the hero has learned, each with its level.
 */
public final class SkillFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.heroinfo_list, container, false);
        ListView list = (ListView) v.findViewById(R.id.heroinfo_list);
        list.setEmptyView(v.findViewById(R.id.heroinfo_list_empty));
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, skillRows()));
        return v;
    }

    /** One row per learned skill: its name and level. */
    private List<String> skillRows() {
        List<String> rows = new ArrayList<>();
        ShusanApplication app = ShusanApplication.from(getActivity());
        if (!app.isReady()) {
            return rows;
        }
        GameState hero = app.getGameContext().save.database;
        for (Counters.CounterType skill : Counters.CounterType.values()) {
            int level = hero.countOf(skill);
            if (level > 0) {
                rows.add(getString(R.string.heroinfo_skill_entry,
                        getString(SkillInfoActivity.getSkillNameRes(skill)), level));
            }
        }
        return rows;
    }
}
