/*
 * onCreate sets the title and the layout, then calls showRanking. showRanking queries the cloud
 * table and, in the callback, builds the adapter through the given function and sets it on the
 * list view. The layout must be set first, because showRanking looks up plistView at once.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.R;
import com.valledor.HeroWeaponListAdapter;

import java.util.List;
import java.util.function.Function;

/**
 * The hero ranking of the start screen: the 江湖 rows (useryxtz2024) that jianghu02 uploads, read only,
 * strongest first, each with its weapon (HeroWeaponListAdapter). Needs no game.
 */
public class jianghu03 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(com.dalrodex.jianrpg2.R.string.startscreen_paihang);
		setContentView(R.layout.list_paihang);
		showRanking(this, heroes -> new HeroWeaponListAdapter(this, heroes));
	}

	/**
	 * Lists the 江湖 rows that are not flagged (isplay), strongest first, in the screen's plistView through
	 * the adapter that rows makes of them.
	 */
	static void showRanking(final Activity screen, final Function<List<useryxtz2024>, ListAdapter> rows) {
		final ListView listView = (ListView) screen.findViewById(R.id.plistView);
		BmobQuery<useryxtz2024> query = new BmobQuery<useryxtz2024>();
		// The leading minus sorts descending by keyzhanli. Only rows with isplay false are read,
		// and at most 128 of them.
		query.order("-keyzhanli");
		query.addWhereEqualTo("isplay", false);
		query.setLimit(128);
		query.findObjects(new FindListener<useryxtz2024>() {
			@Override
			public void done(List<useryxtz2024> found, BmobException e) {
				// On error a long toast shows the message and the list stays as it was.
				if (e != null) {
					Toast.makeText(screen, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				listView.setAdapter(rows.apply(found));
			}
		});
	}
}
