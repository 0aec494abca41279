/*
 * Backs an Android list view with bag entries. Each row shows the entry's item name. Tapping the
 * name uses that item through the game's map session and then shows a long toast naming it. A row
 * is inflated only when no recycled view is supplied.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodex.jianrpg2.AndroidLauncher;
import com.dalrodex.jianrpg2.R;

import java.util.List;

public class ReturnListAdapter extends BaseAdapter {

  public List<BagEntry> items;
  public final AndroidLauncher launcher;

  /**
   * The raw List is stored by reference, so its elements must be BagEntry; a wrong type fails only
   * when a row is built.
   */
  public ReturnListAdapter(AndroidLauncher launcher, List items ) {
    this.launcher=launcher;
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

  @SuppressLint("SuspiciousIndentation")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    Activity activity = (Activity) launcher.getContext();
    if (rowView == null) {
      rowView = activity.getLayoutInflater().inflate(R.layout.mlist_item, null);
    }
    final ItemRef item =items.get(position).itemRef;
    TextView text =rowView.findViewById(R.id.pujhdes02);
      // With a null name, a recycled row keeps the text it showed before.
      if (items.get(position).itemRef.item.name != null) {
        text.setText(items.get(position).itemRef.item.name);
}
    text.setOnClickListener(v -> {
         launcher.game.session.map.useItem(item);

      Toast.makeText(launcher.getContext(), new StringBuilder().insert(0, NamedNumber.unscramble("")).append(item.item.name).toString(), Toast.LENGTH_LONG).show();

    });
    return rowView;
  }
  
}
