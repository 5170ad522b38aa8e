package com.torleno.pediatrics;

import android.view.Menu;
import android.view.MenuItem;

import com.torleno.commonandroid.activity.BaseActivity;
import com.torleno.commonandroid.util.ContentUpdateManager;
import com.torleno.pediatrics.util.PediatricsContentUpdateManager;

/**
 * Base of the search screens: the pediatrics content check and the menu that moves between drugs,
 * enteral formulas and info.
 */
public abstract class PediatricsBaseActivityWithHelp extends BaseActivity {
	static final int MENU_ITEM_ID_DRUGS = 1;
	static final int MENU_ITEM_ID_FORMULAS = 2;
	static final int MENU_ITEM_ID_INFO = 3;

	@Override
	protected ContentUpdateManager getContentUpdateManager() {
		return new PediatricsContentUpdateManager(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ITEM_ID_DRUGS, Menu.NONE, "Drugs");
		menu.add(Menu.NONE, MENU_ITEM_ID_FORMULAS, Menu.NONE, "Enteral Formulas");
		menu.add(Menu.NONE, MENU_ITEM_ID_INFO, Menu.NONE, "Info");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_ID_DRUGS:
				showDrugs();
				return true;
			case MENU_ITEM_ID_FORMULAS:
				showFormulas();
				return true;
			case MENU_ITEM_ID_INFO:
				showInfo();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected abstract void showDrugs();

	protected abstract void showFormulas();

	protected abstract void showInfo();
}
