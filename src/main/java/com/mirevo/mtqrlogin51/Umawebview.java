/*
 * Shows a page titled with the passTitle extra that loads the link in the passValue extra with
 * JavaScript on. The login screens start it with both extras set.
 */
package com.mirevo.mtqrlogin51;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Umawebview extends Activity {

	WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umawebview);

		setTitle(getIntent().getStringExtra("passTitle"));

		// This lookup must come after setContentView, or it would find no webview.
		webview = findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// the hotspot's redirects stay inside the app
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("passValue"));
	}
}
