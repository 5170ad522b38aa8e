package com.torleno.pediatrics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.selririx.pediatrics.BuildConfig;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

/**
 * The app and content versions, and what is new in the content.
 */
public class InfoActivity extends Activity {
	PediatricsDaoImpl dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			dao = (PediatricsDaoImpl) ((Class) getIntent().getSerializableExtra("extra.drugs.dao.class")).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("dao creation", e);
		}
		dao.setContext(this);
		setTitle("Info");
		WebView webView = new WebView(this);
		webView.loadDataWithBaseURL(null, getInfoHtml(), "text/html", "utf-8", null);
		setContentView(webView);
	}

	String getInfoHtml() {
		return "<p>App version: " + BuildConfig.VERSION_NAME + "</p>"
				+ "<p>Content version: " + dao.fetchVersion() + "</p>"
				+ "<h3>What's New</h3>" + TextUtils.join("", dao.fetchWhatsNewAdded());
	}
}
