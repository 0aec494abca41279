/*
 * Feeds an adapter view from a list of user records, one row per record. getView reuses a recycled
 * row when one is passed in, otherwise it inflates list_item. It then writes the user id, the name
 * and a third value wrapped between two decoded strings into the row's three text views. Item ids
 * are simply row positions.
 */
package com.valledor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import android.app.Activity;
import com.dalrodex.jianrpg2.activity.useryxtz2024;

import java.util.List;

public class RankAdapter extends BaseAdapter {
    public final Activity activity;
    public List<useryxtz2024> items;

    /**
     * The raw List is stored without a check, so an element of another type fails only when
     * getView reads it.
     */
    public RankAdapter(Activity activity, List items) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent ignores the parent's layout params. A recycled row's old
        // texts are all overwritten below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.puid)).setText(items.get(position).getUserid());
        ((TextView) convertView.findViewById(R.id.puname)).setText(items.get(position).getusername());
        ((TextView) convertView.findViewById(R.id.pushili)).setText(new StringBuilder().insert(0, Animator.decode("")).append(items.get(position).getzno()).append(GridSize.unscramble("")).toString());
        return convertView;
    }
}
