/*
 * Fills the about layout's version text with the package's own versionName, formatted through the
 * about_version string.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;

/** About the game: its name and version. */
public final class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager cannot find this package, the version shows as empty instead
			// of the screen failing.
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
	}
}
