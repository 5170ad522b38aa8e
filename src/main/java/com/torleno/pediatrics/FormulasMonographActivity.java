package com.torleno.pediatrics;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torleno.pediatrics.db.FormulasDetali;

import java.util.ArrayList;

/**
 * The table of one enteral formula, one row a section, followed by its product notes.
 */
public class FormulasMonographActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<FormulasDetali> rows = (ArrayList<FormulasDetali>) getIntent().getSerializableExtra("extra.formula.detail");
		if (!rows.isEmpty()) {
			setTitle(rows.get(0).getTitle());
		}

		StringBuilder html = new StringBuilder("<table border=\"1\" cellpadding=\"2\" cellspacing=\"1\">");
		html.append("<tr><th></th><th>per 100 Cal</th><th>per liter</th></tr>");
		for (FormulasDetali row : rows) {
			html.append("<tr><td>").append(row.getSectionName()).append("</td><td>").append(row.getPerCalValue())
					.append("</td><td>").append(row.getPerLiterValue()).append("</td></tr>");
		}
		// The notes close the table: their rows are written as continuations of it.
		html.append(rows.isEmpty() ? "" : rows.get(0).getNote()).append("</table>");
		WebView webView = new WebView(this);
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		setContentView(webView);
	}
}
