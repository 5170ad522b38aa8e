package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.widget.TorlenoBlueButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements a marketing page (like an advertisement) for your app.
 *
 */
abstract public class MarketingActivity extends Activity {
	final static String LOGTAG = MarketingActivity.class.getSimpleName();

	final static int VIEW_ID_CENTER = 100;
	final static int VIEW_ID_SPLASH = 101;
	final static int VIEW_ID_TAKE_ME_THERE = 102;
	final static int VIEW_ID_ENTER_APP = 103;

	final static String KEY_ROTATION_INDEX = "marketing_rotation_index";
	final static String KEY_LAST_SHOWN = "marketing_last_shown";
	final static String DATE_FORMAT = "MM/dd/yyyy";


	/**
	 * This flag is not read or written in this class.
	 */
	static boolean shown;

	Button takeMeThereButton;
	Button enterAppButton;

	/**
	 * @return The url of the specific marketing URL for your specific app.
	 */
	abstract protected String getMarketingUrl();

	/**
	 * @return The resource ID of the marketing splash screen for your app.
	 */
	abstract protected int getSplashResourceId();

	/**
	 * @return The resource prefix for rotating splash screens. Returns null if there is no splash screen rotation.
	 */
	protected String getSplashRotationPrefix() {
		return null;
	}

	/**
	 * @return The name of the SharedPreferences file for the preferences for the app.
	 */
	abstract protected String getPreferencesName();

	/**
	 * @return true if the activity will be needed when launched.
	 */
	public boolean activityNeeded(Context context) {
		// This returns true whenever the stored date string differs from today's, including when
		// nothing has been stored yet and the default empty value is returned.
		return !wasShownToday(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logi("onCreate");
		super.onCreate(savedInstanceState);

		// The date is recorded as soon as the screen is created, so it counts as shown even if the
		// user leaves right away.
		markShownToday();

		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageView imageView = new ImageView(this);
        imageView.setImageResource(getSplashResourceId());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setId(VIEW_ID_SPLASH);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The splash fills the space above the Take Me There button, which is placed further down,
		// after this rule.
		lparams.addRule(RelativeLayout.ABOVE, VIEW_ID_TAKE_ME_THERE);
		rl.addView(imageView, lparams);
		rl.setBackgroundColor(Color.rgb(0x10,0x55,0x8c));

		AppCompatTextView invisibleTextView = new AppCompatTextView(this);
		invisibleTextView.setVisibility(View.INVISIBLE);
		// This invisible view is a horizontal centre anchor: one button sits to its left and the
		// other to its right.
		invisibleTextView.setId(VIEW_ID_CENTER);
		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addView(invisibleTextView, lparams);


//		take me there button
		int buttonHeight = (int)new DeviceUtil().convertDeviceIndependentToPhysical(this, 33);

		takeMeThereButton = new TorlenoBlueButton(this);
		takeMeThereButton.setText("Take Me There");
		// This StateListDrawable is built but never applied to the button; the button background
		// is set to plain white on the next line.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.argb(255, 0, 83, 176)));
		drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.argb(255, 2, 113, 206)));
		takeMeThereButton.setBackgroundColor(Color.argb(255, 255, 255, 255));


		takeMeThereButton.setTextColor(Color.argb(255, 0, 113, 206));
		takeMeThereButton.setPadding(5, 0, 5, 0);
		takeMeThereButton.setId(VIEW_ID_TAKE_ME_THERE);
		takeMeThereButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showMarketingPage();
			}});

		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lparams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_CENTER);
//		lift the button 15% of the display height above the bottom
		lparams.setMargins(0, 0, 0, (int)(new DeviceUtil().getDisplayHeight(this) * 0.15));
		rl.addView(takeMeThereButton,lparams);
		
//		enter app button
		enterAppButton = new TorlenoBlueButton(this);
		enterAppButton.setText("Enter Application");
		enterAppButton.setBackgroundColor(Color.argb(255, 255, 255, 255));

		enterAppButton.setTextColor(Color.argb(255, 0, 113, 206));
		enterAppButton.setPadding(5, 0, 5, 0);
		enterAppButton.setId(VIEW_ID_ENTER_APP);
		enterAppButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}});

		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
		// The Enter Application button aligns its bottom with Take Me There, so it shares that
		// button's raised position.
		lparams.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_TAKE_ME_THERE);
		lparams.addRule(RelativeLayout.RIGHT_OF, VIEW_ID_CENTER);
		lparams.setMargins(25, 0, 0, 0);

		rl.addView(enterAppButton,lparams);


		setContentView(rl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		logi("onStart");
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		logi("onStop");
		super.onStop();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	static void logi(String message) {
		Log.i(LOGTAG, message);
	}


	//----------------//
	//	Date methods. //
	//----------------//

	/**
	 * @return todays date in MM/dd/yyyy format.
	 */
	public static String getTodaysDate() {
		final Date currentTime = Calendar.getInstance().getTime();
		// Locale.US keeps the digits and format stable whatever the device locale. The stored
		// value and today's value are compared as strings, so both must use this same format.
		DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
	    String dateString = dateFormat.format(currentTime);
	    return dateString;
	}	//	getTodaysDate

	//-----------------------------------//
	//	Shared preference access methods. //
	//-----------------------------------//

	/**
	 * @param ctx
	 * @return true if the ad has already been shown at least once today.
	 */
	boolean wasShownToday(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		String lastShown = sp.getString(KEY_LAST_SHOWN, "");
		logi("last shown= " + lastShown);
		// The comparison uses the device's local calendar day, so changing the time zone or the
		// clock can make the page show again, or be skipped, on the same day.
		return getTodaysDate().equals(lastShown);
	}	//	wasShownToday

	/**
	 * @return The rotation index.
	 */
	int fetchRotationIndex() {
		SharedPreferences sp = getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		return sp.getInt(KEY_ROTATION_INDEX, 0);
	}	//	fetchRotationIndex

	/**
	 * Persist the rotation index.
	 */
	void persistRotationIndex(int index) {
		SharedPreferences sp = getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putInt(KEY_ROTATION_INDEX, index);
		// commit writes synchronously, so the new index is on disk before the next read.
		se.commit();
	}	//	persistRotationIndex

	/**
	 * Write a flag to indicate the marketing ad was shown today.
	 */
	void markShownToday() {
		SharedPreferences sp = getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putString(KEY_LAST_SHOWN, getTodaysDate());
		// commit is synchronous, so a later activityNeeded check sees today's date.
		se.commit();
		logi("done markShownToday");
	}	//	markShownToday

	/**
	 * Show the marketing page.
	 */
	void showMarketingPage() {
		String url = getMarketingUrl();
		// The URL is passed to ACTION_VIEW; if no installed app can handle it, startActivity
		// throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}	//	showMarketingPage

	/**
	 * @return the resource ID of the rotating splash image, or 0 if there is none.
	 */
	protected int getNextSplashRotationResourceId() {
		// Resource names are prefix plus index. For example, with prefix "splash" and a stored
		// index of 2, it looks up splash2. If that is missing, it wraps to splash0 and then stores
		// 1.
		int result=0;

		String prefix = getSplashRotationPrefix();
		if (prefix != null) {
			int index = fetchRotationIndex();
			String resourceName = prefix + index;
			result = getResources().getIdentifier(resourceName, "drawable", getPackageName());
			// getIdentifier returns 0 when no drawable has that name, which is how the end of the
			// sequence is detected and the index wrapped to 0.
			if (result <= 0) {
				index = 0;
				resourceName = prefix + index;
				result = getResources().getIdentifier(resourceName, "drawable", getPackageName());
			}
			logi("resource name= " + resourceName + ", id= " + result);
			++index;
			// The incremented index is saved on every call, so each call moves to the next image.
			persistRotationIndex(index);
		}

		return result;
	}	//	getNextSplashRotationResourceId

}
