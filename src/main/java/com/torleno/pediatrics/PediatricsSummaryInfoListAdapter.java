package com.torleno.pediatrics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torleno.pediatrics.db.DrugSummaryInfo;

import java.util.List;

/**
 * Rows of drugs or formulas: the name, and below it the generic name where that differs.
 */
public class PediatricsSummaryInfoListAdapter extends ArrayAdapter<DrugSummaryInfo> {

	public PediatricsSummaryInfoListAdapter(Context context, List<DrugSummaryInfo> items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		DrugSummaryInfo info = getItem(position);
		String genericName = info.getGenericName();
		boolean showGeneric = genericName != null && !genericName.equals("") && !genericName.equals(info.getName());
		((TextView) row.findViewById(android.R.id.text1)).setText(info.getName());
		TextView genericView = row.findViewById(android.R.id.text2);
		genericView.setText(showGeneric ? genericName : "");
		genericView.setVisibility(showGeneric ? View.VISIBLE : View.GONE);
		return row;
	}
}
