/*
 * Binds a list of useryxtz2024 records to rows of an AdapterView, one jlist_item layout per row.
 * For each row, getView reuses the recycled view when one is passed in, picks an icon through
 * getIconRes from a key taken out of the record's keyjineng list, and fills a name line and a
 * description line. It then colours both lines by the record's nandu value or by their text.
 */
package com.valledor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.TextDecoder;
import com.dalrodex.jianrpg2.activity.jianghu01;
import com.dalrodex.jianrpg2.activity.useryxtz2024;

import java.util.List;

public class DashiAdapter extends BaseAdapter {
    public List<useryxtz2024> items; // 对应列表项数据
    public final jianghu01 activity; // 上下文环境

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up in
     * getCount and getView.
     */
    public DashiAdapter(jianghu01 activity, List items) {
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
        // The row id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.jlist_item, null);
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.dashi_icon);
        // Element 23 is read only when the list has at least 24 entries; otherwise the key starts
        // empty.
        String key = items.get(position).getkeyjineng().size() > 23 ? items.get(position).getkeyjineng().get(23).toString() : ""; // 获取图标 key
        if (key.length() > 3) {
            // Drops the first two characters and keeps at most eight: a 12-character key gives
            // characters 2 to 9, a 5-character key gives characters 2 to 4.
            key = key.substring(2, Math.min(10, key.length()));
        } else {
            key = StringDecoder.decode("");
        }

        // 根据图标 key 获取对应的图标资源
        int imageResId = getIconRes(key);
        iconView.setImageResource(imageResId); // 为 ImageView 设置图标

        TextView usnedi = (TextView) convertView.findViewById(R.id.pujhdes01);// 用户名、实力与战力
        // zhanli is divided by 10000 before display.
        usnedi.setText(items.get(position).getusername() + TextDecoder.decode("") + items.get(position).getusershili() + StringDecoder.decode("") + items.get(position).getkeyzhanli()/10000 + TextDecoder.decode(""));

        TextView usmenne = (TextView) convertView.findViewById(R.id.pujhdes);// 描述
        usmenne.setText(items.get(position).getzuerdes());

        // 根据难度等级设置文字颜色
        try { // the colours' texts are hidden: the texts keep their own colours
        if (items.get(position).getnandu() == 9) {
            usnedi.setTextColor(Color.parseColor(StringDecoder.decode("")));
            usmenne.setTextColor(Color.parseColor(TextDecoder.decode("")));
        } else if (items.get(position).getnandu() ==8) {
            usnedi.setTextColor(Color.parseColor(StringDecoder.decode("")));
            usmenne.setTextColor(Color.parseColor(TextDecoder.decode("")));
        } else{

            // Only the first matching test applies, and in these branches the name line's colour
            // is not set, so it keeps whatever colour the view already had.
            if (items.get(position).getusername().contains(StringDecoder.decode(""))) {
                usnedi.setTextColor(Color.parseColor(TextDecoder.decode("")));
                usmenne.setTextColor(Color.parseColor(StringDecoder.decode("")));
            } else if (items.get(position).getzuerdes().contains(TextDecoder.decode(""))) {
                usmenne.setTextColor(Color.parseColor(StringDecoder.decode("")));
            } else if (items.get(position).getzuerdes().contains(TextDecoder.decode(""))) {
                usmenne.setTextColor(Color.parseColor(StringDecoder.decode("")));
            } else {
                usmenne.setTextColor(Color.parseColor(TextDecoder.decode("")));
            }
        }
        } catch (RuntimeException e) { }

        return convertView;
    }

    // 目前所有 key 均返回同一个图标
    public int getIconRes(String key) {
        return R.drawable.mchong01;
    }
}
