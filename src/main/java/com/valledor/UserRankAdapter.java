/*
 * Feeds the ranking list from a list held by reference. The row count, items and ids follow the
 * list's current size and order, and each row's place is its position plus one, so the first row
 * shows 1.
 */
package com.valledor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.Paihang;
import com.dalrodex.jianrpg2.activity.userzhan2023;

import java.util.List;

/** The score ranking of Paihang: one row per userzhan2023 record, its place, name and score. */
public class UserRankAdapter extends BaseAdapter {
    public final Paihang activity;
    /**
     * Public and not copied; after the list changes, the caller must call notifyDataSetChanged so
     * the view redraws.
     */
    public List<userzhan2023> items;

    public UserRankAdapter(Paihang activity, List<userzhan2023> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a place in the list, not to a
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled row keeps its views and has its three texts
        // set again for the new position.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.puid)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.puname)).setText(items.get(position).getusername());
        ((TextView) convertView.findViewById(R.id.pushili)).setText(String.valueOf(items.get(position).getuserscore()));
        return convertView;
    }
}
