package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.resource.ResourceLoader;
import com.valledor.GameContext;
import com.valledor.Lookup;
import com.valledor.SaveGame;

/**
 * Loads the game data once, then the game the start screen asked for (ShusanApplication's Lookup):
 * mode 1 makes a new hero with the typed name.
 */
public final class LoadingActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		new LoadTask().execute();
	}

	private final class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			ShusanApplication app = ShusanApplication.from(LoadingActivity.this);
			synchronized (app) {
				if (!app.isInitialized()) {
					System.loadLibrary("resourcekey");
					ResourceLoader.loadAll(app.getGameContext(), getResources());
					app.setInitialized();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ShusanApplication app = ShusanApplication.from(LoadingActivity.this);
			Lookup lookup = app.getLookup();
			if (lookup.mode == 1) {
				GameContext game = app.getGameContext();
				game.save = new SaveGame();
				game.save.database.setName(lookup.text);
			}
			((TextView) findViewById(R.id.loading_text)).setText(R.string.loading_done);
		}
	}
}
