package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrodex.jianrpg2.R;

/** Loads the game the start screen asked for (ShusanApplication's Lookup). */
public final class LoadingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
	}
}
