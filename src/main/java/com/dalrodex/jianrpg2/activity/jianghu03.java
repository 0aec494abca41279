package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.R;
import com.valledor.HeroListAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero ranking of the start screen: the 江湖 rows (useryxtz2024) that jianghu02 uploads, read only,
 * strongest first, each with its weapon (HeroListAdapter2). Needs no game.
 */
public class jianghu03 extends Activity {
	private ListView listView;
	private HeroListAdapter2 adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(com.dalrodex.jianrpg2.R.string.startscreen_paihang);
		setContentView(R.layout.list_paihang);
		listView = (ListView) findViewById(R.id.plistView);
		loadRanking();
	}

	private void loadRanking() {
		BmobQuery<useryxtz2024> query = new BmobQuery<useryxtz2024>();
		query.order("-keyzhanli");
		query.addWhereEqualTo("isplay", false);
		query.setLimit(128);
		query.findObjects(new FindListener<useryxtz2024>() {
			@Override
			public void done(List<useryxtz2024> rows, BmobException e) {
				if (e != null) {
					Toast.makeText(jianghu03.this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				List<useryxtz2024> heroes = new ArrayList<useryxtz2024>();
				for (useryxtz2024 row : rows) {
					if (!row.getisplay()) {
						heroes.add(row);
					}
				}
				adapter = new HeroListAdapter2(jianghu03.this, heroes);
				listView.setAdapter(adapter);
			}
		});
	}
}
