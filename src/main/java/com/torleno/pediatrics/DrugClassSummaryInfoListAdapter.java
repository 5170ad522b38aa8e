package com.torleno.pediatrics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torleno.pediatrics.db.DrugClassSummaryInfo;

import java.util.List;

/**
 * Rows of drug classes, each showing the class name.
 */
public class DrugClassSummaryInfoListAdapter extends ArrayAdapter<DrugClassSummaryInfo> {

	public DrugClassSummaryInfoListAdapter(Context context, List<DrugClassSummaryInfo> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
