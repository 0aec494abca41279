package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;

/** The hero ranking. */
public class jianghu03 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(com.dalrodex.jianrpg2.R.string.startscreen_paihang);
	}
}
