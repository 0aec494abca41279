/*
 * Works the same way as the grid adapter but for the zhuang01 activity. Each ListItem fills the
 * list_item layout with its ID, its name, and its price and quantity. The adapter reads the list
 * it was given on every call rather than a copy, and uses the row position as the item ID.
 */
package com.valledor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.zhuang01;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    public List<ListItem> items;
    public final zhuang01 activity;
    public ProductListAdapter(zhuang01 activity, List<ListItem> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when no recycled view is offered, and inflation is given no
            // parent.
            view = activity.getLayoutInflater().inflate(R.layout.list_item, null);
        }
        // 根据position获取数据
        TextView puid = view.findViewById(R.id.puid);
        puid.setText(items.get(position).getItemId()); // id
        TextView puname = view.findViewById(R.id.puname);
        puname.setText(items.get(position).getItemName()); // 商品名称
        TextView pushili = view.findViewById(R.id.pushili);
        // The integer price and quantity become decimal text, joined by the result of
        // StringDecoder.decode.
        String pusr  = items.get(position).getPrice() + StringDecoder.decode("") + items.get(position).getQuantity();
        pushili.setText(pusr);
        return view;
    }
}
