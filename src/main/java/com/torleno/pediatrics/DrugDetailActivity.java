package com.torleno.pediatrics;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torleno.pediatrics.db.DrugDetail;
import com.torleno.pediatrics.db.DrugSummaryInfo;
import com.torleno.pediatrics.db.PediatricsDaoImpl;

/**
 * The monograph of one drug: each section and subsection with its text, in order.
 */
public class DrugDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrugSummaryInfo info = (DrugSummaryInfo) getIntent().getSerializableExtra("extra.drug.info");
		PediatricsDaoImpl dao;
		try {
			dao = (PediatricsDaoImpl) ((Class) getIntent().getSerializableExtra("extra.drugs.dao.class")).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("dao creation", e);
		}
		dao.setContext(this);
		setTitle(info.getName());

		StringBuilder html = new StringBuilder();
		for (DrugDetail detail : dao.fetchDrugDetail(info.getId())) {
			html.append("<h3>").append(detail.getSectionName()).append("</h3>");
			html.append("<h4>").append(detail.getSubsectionName()).append("</h4>");
			html.append(detail.getMonograph());
		}
		WebView webView = new WebView(this);
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		setContentView(webView);
	}
}
