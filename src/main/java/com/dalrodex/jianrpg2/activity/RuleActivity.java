/*
 * Sets the title from the boolean extra and loads the page given by the string extra into the
 * layout's WebView.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrodex.jianrpg2.R;
import com.valledor.StringXor;
import com.valledor.XorDecoder;

/**
 * Shows one of the two rule pages of the consent dialog: the user agreement when the boolean extra says
 * so, else the privacy policy; the string extra is the address of the page.
 */
public final class RuleActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean agreement = getIntent().getBooleanExtra(StringXor.decode(""), false);
		String page = getIntent().getStringExtra(XorDecoder.decode(""));
		setTitle(agreement ? R.string.rule_agreement : R.string.rule_privacy);
		setContentView(R.layout.rule);
		WebView web = (WebView) findViewById(R.id.rule_page);
		// With no page extra the WebView is left empty.
		if (page != null) {
			web.loadUrl(page);
		}
	}
}
