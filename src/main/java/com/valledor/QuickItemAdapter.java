/*
 * Binds the BagEntry list to mlist_item rows that show the name of the referenced item. Tapping a
 * row's text asks the owner of the QuickitemView to move that entry's ItemRef to the view's target
 * through its itemManager.
 */
package com.valledor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.view.QuickitemView;

import java.util.List;

public class QuickItemAdapter extends BaseAdapter {
	public List<BagEntry> items;
	public final QuickitemView view;

	public QuickItemAdapter(QuickitemView quickitemView, List<BagEntry> list)
	{
		view = quickitemView;
		items = list;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView;
		itemView = convertView;
		// The QuickitemView's context is cast to Activity to reach its layout inflater, so the
		// view must sit in an Activity.
		Activity activity = (Activity)view.getContext();
		if (convertView == null)
		{
			itemView = activity.getLayoutInflater().inflate(R.layout.mlist_item, null);
		}

		final ItemRef hero = items.get(position).itemRef;
		TextView textView = (TextView)itemView.findViewById(R.id.pujhdes02);
		if (items.get(position).itemRef.item.name != null)
		{
			textView.setText(items.get(position).itemRef.item.name);
		}

		// A new listener is attached on every bind and holds this row's ItemRef. A recycled view
		// therefore moves the entry it currently shows, and the owner and target are looked up
		// only when it is tapped.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				QuickitemView.getOwner(QuickItemAdapter.this.view).itemManager.moveItem(hero, QuickitemView.getTarget(QuickItemAdapter.this.view));
			}
		});
		return itemView;
	}
}
