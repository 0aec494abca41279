/*
 * Caches the title, description and icon views of one RecyclerView row, looked up by id once when
 * the holder is built.
 */
package com.valledor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrodex.jianrpg2.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView descView;
    public ImageView iconView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descView = (TextView) itemView.findViewById(R.id.tv_des);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
    }
}
