package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.R;
import com.valledor.DashiAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The masters' list: the 江湖 rows (useryxtz2024), read only, strongest first, each with its rank text and
 * description (DashiAdapter). Needs no game.
 */
public class jianghu01 extends Activity {
	private ListView listView;
	private DashiAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
					Toast.makeText(jianghu01.this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				List<useryxtz2024> masters = new ArrayList<useryxtz2024>();
				for (useryxtz2024 row : rows) {
					if (!row.getisplay()) {
						masters.add(row);
					}
				}
				adapter = new DashiAdapter(jianghu01.this, masters);
				listView.setAdapter(adapter);
			}
		});
	}
}
