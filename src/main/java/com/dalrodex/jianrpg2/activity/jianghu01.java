/*
 * Sets the list layout, then hands jianghu03.showRanking a factory that wraps the fetched rows in
 * a DashiAdapter; only the adapter differs from the hero ranking.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrodex.jianrpg2.R;
import com.valledor.DashiAdapter;

/**
 * The masters' list: the 江湖 rows (useryxtz2024), read only, strongest first, each with its rank text and
 * description (DashiAdapter). Needs no game.
 */
public class jianghu01 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_paihang);
		jianghu03.showRanking(this, masters -> new DashiAdapter(this, masters));
	}
}
