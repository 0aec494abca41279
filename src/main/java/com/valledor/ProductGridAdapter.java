/*
 * List adapter that shows each ListItem in the list_item layout with its ID, its name, and its
 * price and quantity on one line. It keeps the list it is given and reads it on every call, so
 * changes to items show up when rows are next bound.
 */
package com.valledor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.zhuang;

import java.util.List;

public class ProductGridAdapter extends BaseAdapter {
    public List<ListItem> items;
    public final zhuang activity;
    public ProductGridAdapter(zhuang activity, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates a new row only when there is no recycled view to reuse, and passes no
            // parent to the inflater.
            view = activity.getLayoutInflater().inflate(R.layout.list_item, null);
        }
        // 根据position获取数据
        TextView puid = view.findViewById(R.id.puid);
        puid.setText(items.get(i).getItemId()); // id
        TextView puname = view.findViewById(R.id.puname);
        puname.setText(items.get(i).getItemName()); // 商品名称

        TextView pushili = view.findViewById(R.id.pushili);
        // The price and quantity are ints, so string concatenation turns them into decimal text
        // around the decoded middle string.
        String pusr  = items.get(i).getPrice() + XorText.unscrambleText("") + items.get(i).getQuantity();
        pushili.setText(pusr);
        return view;
    }
}
