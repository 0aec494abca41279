/*
 * Shows ScopedItem entries in a RecyclerView, inflating each row from item_policy and filling it
 * with the item's title, description and icon resource.
 */
package com.valledor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrodex.jianrpg2.R;

import java.util.List;

public class PolicyAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private Context context;
    private List<ScopedItem> policyList;
    private LayoutInflater inflater;

    public PolicyAdapter(Context mContext, List<ScopedItem> mData) {
        this.context = mContext;
        this.policyList = mData;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView has no rows to bind and onBindViewHolder
        // never reads from it.
        return policyList == null ? 0 : policyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type, 0, is reported for all positions.
        return 0;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the layout params resolve.
        ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.item_policy, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        holder.titleView.setText(policyList.get(position).getTitle());
        holder.descView.setText(policyList.get(position).getDescription());
        holder.iconView.setImageResource(policyList.get(position).getIconResId());
    }

}
