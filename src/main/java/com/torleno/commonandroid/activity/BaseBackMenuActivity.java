/*
 * Adds an optional options-menu entry that returns to an earlier activity. The starting intent's
 * extras supply the entry's label and the target class. The menu shows the entry only when a label
 * arrived, and choosing it brings the target activity forward.
 */
package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public abstract class BaseBackMenuActivity extends Activity {
	
	 public static final String BACK_MENU_ITEM_LABEL = "extra.back.item";
	 public static final String BACK_ACTIVITY_CLASS = "extra.back.activity";
	
	
	/**
	 * Fixed item id that onOptionsItemSelected matches to recognise the back entry.
	 */
	protected static final int MENU_ITEM_ID_BACK_TO_ACTIVITY = 999;
	
	protected String backMenuItemLabel;
	protected Class backActivityClass;
	
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(getClass().getSimpleName(), "onCreate");
		super.onCreate(savedInstanceState);
		
		Intent startingIntent = getIntent();
		
		if(startingIntent!=null){
			if(startingIntent.getExtras()!=null){
				
				// Both fields stay null when the extras are missing, so no back entry is added.
				backMenuItemLabel = (String) startingIntent.getExtras().get(BACK_MENU_ITEM_LABEL);
				backActivityClass = (Class) startingIntent.getExtras().get(BACK_ACTIVITY_CLASS);
			}
		}
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean activated = false;
        
        if(backMenuItemLabel!=null){

        	menu.add(Menu.NONE, MENU_ITEM_ID_BACK_TO_ACTIVITY, Menu.NONE, backMenuItemLabel);
            activated = true;
        }
        
		// Returning false when no label was given tells the platform not to show the menu.
		return activated;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 
	    if (item.getItemId() == MENU_ITEM_ID_BACK_TO_ACTIVITY) {

	    	backToActivity();
	    }

	    // Returns true for every item, so all selections are reported as handled here.
	    return true;
	}
	
	void backToActivity(){
		Intent intent = new Intent(this, backActivityClass);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target and
		// finishes the activities above it, rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

}
