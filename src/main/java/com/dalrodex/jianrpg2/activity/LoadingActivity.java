/*
 * Loads on an AsyncTask. doInBackground loads the data and, for modes 0 and 2, a saved game, all
 * under a lock on the application. onPostExecute then runs on the main thread: it starts a new
 * game for mode 1 and opens the main screen, or shows a failure text and stays.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.Lookup;

/**
 * Loads the game data once, then the game the start screen asked for (ShusanApplication's Lookup):
 * mode 0 continues the game saved in slot 0, mode 1 makes a new hero with the typed name and his starting
 * values on the first map, mode 2 loads the game saved in the slot the load screen chose (Lookup.index).
 * Then it opens the main screen.
 */
public final class LoadingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		new LoadTask().execute();
	}

	private final class LoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			ShusanApplication app = ShusanApplication.from(LoadingActivity.this);
			// Locking the application object keeps this load from overlapping other code that
			// synchronizes on it.
			synchronized (app) {
				app.loadData();
				Lookup lookup = app.getLookup();
				if (lookup.mode == 0 || lookup.mode == 2) {
					// Mode 0 always reads slot 0; mode 2 reads lookup.index.
					int slot = lookup.mode == 0 ? 0 : lookup.index;
					return Savegames.loadGame(LoadingActivity.this, app.getGameContext(), app.getGameContext2(), slot) != null;
				}
			}
			// Mode 1, or any other mode, loads no game here and counts as success.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			ShusanApplication app = ShusanApplication.from(LoadingActivity.this);
			Lookup lookup = app.getLookup();
			if (lookup.mode == 1) {
				app.newGame(lookup.text);
			}
			// A failed load leaves this screen open with the failure text and opens nothing else.
			if (!loaded) {
				((TextView) findViewById(R.id.loading_text)).setText(R.string.loading_failed);
				return;
			}
			((TextView) findViewById(R.id.loading_text)).setText(R.string.loading_done);
			startActivity(new Intent(LoadingActivity.this, MainActivity.class));
			finish();
		}
	}
}
