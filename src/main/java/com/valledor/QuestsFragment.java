/*
 * Builds the quest tab's list once, when its view is created, from the save's started quest ids.
 * Each id is looked up in the loaded quest data for a display name, and the rows go into a plain
 * one-line ArrayAdapter. If the application is not ready or no quest has been started, the list is
 * empty and the layout's empty view shows instead.
 */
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

import java.util.ArrayList;
import java.util.List;

/**
 * The hero screen's quest tab: the quests the hero has started, first started first.
 */
public final class QuestsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.heroinfo_list, container, false);
        ListView list = (ListView) v.findViewById(R.id.heroinfo_list);
        list.setEmptyView(v.findViewById(R.id.heroinfo_list_empty));
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, questRows()));
        return v;
    }

    /** One row per started quest: its name from the quest data, else its id. */
    private List<String> questRows() {
        List<String> rows = new ArrayList<>();
        ShusanApplication app = ShusanApplication.from(getActivity());
        if (!app.isReady()) {
            return rows;
        }
        GameContext context = app.getGameContext();
        for (String id : context.save.database.getStartedQuests()) {
            QuestEntry quest = context.quests.getEntry(id);
            // A quest missing from the data, or one without a name, still gets a row showing its
            // raw id.
            rows.add(quest != null && quest.name != null ? quest.name : id);
        }
        return rows;
    }
}
