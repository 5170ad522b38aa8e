/*
 * Runs a check for new content when an activity resumes, at most once for each change in the
 * stored day. It compares today's day of year with a saved datestamp. It then records today on a
 * background thread and asks the subclass's update manager whether an update exists. If one does,
 * it relaunches the app. A static thread field, shared by every subclass, stops a second check
 * from starting while one is still running.
 */
package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torleno.commonandroid.util.ContentUpdateManager;
import com.torleno.commonandroid.util.DateUtil;
import com.torleno.commonandroid.util.PrefUtil;

import java.io.IOException;

public abstract class BaseActivity extends Activity {

	/**
	 * Shared by all instances and subclasses; it is non-null only while a check runs, and
	 * interruptContentCheckThread resets it to null when the check ends.
	 */
	static Thread contentCheckThread;
	
	protected void onResume() {
		super.onResume();
		startDailyBackgroundContentUpdateIfNeeded();
	}

	// Checks for a content update at most once per day, on a background thread.
	private void startDailyBackgroundContentUpdateIfNeeded() {
		
		final int today = DateUtil.getDayOfYear();
		
		int currentDay = PrefUtil.getIntValue(getApplicationContext(), PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY);
		
		// Any difference counts. For example, a stored 45 and a current 46 start a check, and
		// afterwards the stored value equals today, so later resumes that day skip it.
		if (currentDay !=  today) {

			if(contentCheckThread!=null){
				Log.i(getClass().getSimpleName(), "content check already started");
				return;
			}
			
			contentCheckThread = new Thread(new Runnable() {
				
				public void run() {
					
					// Written before the check, so a check that throws IOException still counts
					// for today and is not retried until the day changes.
					PrefUtil.setValue(getApplicationContext(), PrefUtil.LAST_SERVER_CONNECTION_DATESTAMP_KEY, today);
					
					ContentUpdateManager contentUpdateManager = getContentUpdateManager();
					
					try {
						if(contentUpdateManager.isContentUpdateAvialable()){
							startContentUpdate();
						}
						
						interruptContentCheckThread();
						
					} catch (IOException e) {
						Log.i(getClass().getSimpleName(), "daily check for content update error");
						interruptContentCheckThread();
					}
				}
			});
			
			contentCheckThread.start();
		}
	}
	
	
	/**
	 * Supplied by each subclass and called on the background thread.
	 */
	protected abstract ContentUpdateManager getContentUpdateManager();
	
	
	// Relaunches the app in a fresh task.
	private void startContentUpdate(){
		
		Intent restartIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(restartIntent);
	}
	
	private void interruptContentCheckThread(){
		
		if(contentCheckThread!=null){
			contentCheckThread.interrupt();
			contentCheckThread=null;
		}
	}
	
}
