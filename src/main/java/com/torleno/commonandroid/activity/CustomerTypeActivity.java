/*
 * Builds a scrollable white screen in code where the user picks one of two customer types, stores
 * that choice through a DAO, and finishes with RESULT_OK. Subclasses supply the DAO class, the two
 * header images and an app name that picks the wording of the first section. A caller can use
 * activityNeeded to skip launching once a type has been stored. onCreate calls createUi, which
 * chains views in a RelativeLayout by fixed view IDs, and each button's click listener hands
 * "password" or "subscription" to selectCustomerType.
 */
package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import com.torleno.commonandroid.db.CustomerTypeDao;
import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.widget.TorlenoBlueButton;

/**
 * Present the user with an option to select either a password-based customer, or subscription based.
 *
 */
abstract public class CustomerTypeActivity extends Activity {
	/**
	 * Tag used by logi for every log line from this activity.
	 */
	final static String LOGTAG = CustomerTypeActivity.class.getSimpleName();
	final static int SUBSCRIBE_REQUEST = 1001;
	static final int PASSWORD_REQUEST = 1002;
	final static String ACCESS = "Access";
	final static String RESTORE_ACCESS = "Restore Access";
	final static String PASSWORD_BUTTON_LABEL = "Micromedex Customer";
	final static String PASSWORD_BUTTON_LABEL_FOR_NEOFAX = "NeoFax Customer";
	final static String PASSWORD_BUTTON_LABEL_FOR_PEDIATRICS = "Pediatrics Customer";
	final static String PASSWORD_BUTTON_LABEL_FOR_INTERACTIONS = "Drug Interactions Customer";
	final static String PASSWORD_BUTTON_LABEL_FOR_IVCOMP = "IV Compatibility Customer";
	final static String RESTORE_BUTTON_LABEL = "Restore User ID and Password";
	final static String MESSAGE_PASSWORD_PREAMBLE = "If your institution subscribes to IBM Micromedex\u00AE via the internet, please select Micromedex Customer.";
	final static String MESSAGE_PASSWORD_PREAMBLE_FOR_NEOFAX = "If your institution is an IBM Micromedex\u00AE NeoFax, select NeoFax Customer.";
	final static String MESSAGE_PASSWORD_PREAMBLE_FOR_PEDIATRICS = "If your institution is an IBM Micromedex\u00AE Pediatrics, select Pediatrics Customer.";
	final static String MESSAGE_PASSWORD_PREAMBLE_FOR_INTERACTIONS = "If your institution subscribes to IBM Micromedex\u00AE via the internet, select Drug Interactions Customer.";
	final static String MESSAGE_PASSWORD_PREAMBLE_FOR_IVCOMP = "If your institution is an IBM Micromedex\u00AE IV Compatibility customer, select IV Compatibility Customer.";
	final static String MESSAGE_SUBSCRIBE_PREAMBLE = "If you have already created a unique personal User ID and password, you can load this app on multiple devices, "
			+ "and can restore this app in the event it was inadvertently deleted from this or any authorized device.";
	/**
	 * createUi checks the value from getAppNameForType against these constants to choose the first
	 * section's preamble and button label; any other value, or null, gets the default wording.
	 */
	final static String NEOFAX_APP_NAME = "NeoFax";
	final static String PEDIATRICS_APP_NAME = "Pediatrics";
	final static String INTERACTIONS_APP_NAME = "Interactions";
	final static String IVCOMPATIBILITY_APP_NAME = "IVCompatibility";
	

	/**
	 * IDs given to the views in createUi so the BELOW rules can refer to them; they must stay
	 * distinct within the layout, or a rule would attach to the wrong view.
	 */
	final static int VIEW_ID_SUBSCRIBE_BUTTON = 100;
	final static int VIEW_ID_PASSWORD_BUTTON = 101;
	final static int VIEW_ID_SUBSCRIBE_PREAMBLE = 102;
	final static int VIEW_ID_PASSWORD_PREAMBLE = 103;
	final static int VIEW_ID_LEFT_HEADER = 104;
	final static int VIEW_ID_SUBSCRIBE_ACCESS = 105;
	final static int VIEW_ID_PASSWORD_ACCESS = 106;

	/**
	 * View references are assigned in createUi and stay null until onCreate has run.
	 */
	Button subscribeButton;
	Button passwordButton;
	AppCompatTextView subscribePreamble;
	AppCompatTextView passwordPreamble;
	AppCompatTextView subscribeAccess;
	AppCompatTextView passwordAccess;
	RelativeLayout relativeLayout;
	ScrollView scrollView;


	/**
	 * @return true if the activity will be needed when launched.
	 */
	public boolean activityNeeded(Context context) {
		// Builds a fresh DAO on the given context instead of the activity's own, because this can
		// be called before the activity is created.
		CustomerTypeDao dao = newDao(context);
		String customerType = dao.fetchCustomerType();
		// Returns true only while fetchCustomerType yields null, that is, while no type has been
		// stored.
		return (customerType == null);
	}

	/**
	 * @param ctx
	 * @return newly created DAO
	 */
	CustomerTypeDao newDao(Context ctx) {
		try {
			// Creates the DAO by reflection, so the class from getDaoFactory needs an accessible
			// no-argument constructor and must be a CustomerTypeDao, or the cast fails.
			CustomerTypeDao dao = (CustomerTypeDao)getDaoFactory().newInstance();
			dao.setContext(ctx);
			return dao;
		} catch (InstantiationException e) {
			// The checked reflection errors are rethrown unchecked, so a bad factory class crashes
			// the caller instead of returning null.
			throw new RuntimeException("factory error", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("factory error", e);
		}
	}

	/**
	 * @return The DAO class to instantiate.
	 */
	abstract protected Class getDaoFactory();

	/**
	 * @return The splash image to use on the left side of the page.
	 */
	abstract protected int getLeftSplashResource();

	/**
	 * @return The splash image to use on the right side of the page.
	 */
	abstract protected int getRightSplashResource();

	/**
	 * @return the name of the app for which this activity is showing a customer type selection.
	 */
	abstract protected String getAppNameForType();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logi("onCreate");
		super.onCreate(savedInstanceState);

		// The whole view tree is built in code, and setContentView receives the outer ScrollView.
		View view = createUi();
		setContentView(view);

	}	//	onCreate

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown on this screen.
		return false;
	}

	View createUi() {
		RelativeLayout rl = new RelativeLayout(this);
		new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout = rl;
		rl.setBackgroundColor(Color.argb(255, 255, 255, 255));

		//	Header.
		LogoHeaderCreator headerCreator = new LogoHeaderCreator();
		// Places both logos at the top and gives the left one VIEW_ID_LEFT_HEADER, which the first
		// text below anchors to.
		headerCreator.addHeader(this, rl, VIEW_ID_LEFT_HEADER, getLeftSplashResource(), getRightSplashResource());

		//	Create the "Access" text.
		passwordAccess = new AppCompatTextView(this);
		passwordAccess.setId(VIEW_ID_PASSWORD_ACCESS);
		passwordAccess.setText(ACCESS);
		passwordAccess.setTextSize(20.0f);
		passwordAccess.setTypeface(Typeface.DEFAULT_BOLD);
		passwordAccess.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        DeviceUtil deviceUtil = new DeviceUtil();
        // The top margin is a quarter of the display height, so a 1920-pixel-tall display leaves
        // 480 pixels between the header and "Access".
        lparams.setMargins(20, deviceUtil.getDisplayHeight(this) / 4, 20, 0);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparams.addRule(RelativeLayout.BELOW, VIEW_ID_LEFT_HEADER);
		rl.addView(passwordAccess,lparams);

		//	Create the "Micromedex Customer" text.
		passwordPreamble = new AppCompatTextView(this);
		passwordPreamble.setId(VIEW_ID_PASSWORD_PREAMBLE);
		// Picks the preamble when the subclass returns one of the name constants; the label chain
		// further down makes the same choice, so the two must be kept in step.
		if (getAppNameForType() != null && getAppNameForType() == NEOFAX_APP_NAME) {
			passwordPreamble.setText(MESSAGE_PASSWORD_PREAMBLE_FOR_NEOFAX);
		} else if (getAppNameForType() != null && getAppNameForType() == PEDIATRICS_APP_NAME) {
			passwordPreamble.setText(MESSAGE_PASSWORD_PREAMBLE_FOR_PEDIATRICS);
		} else if (getAppNameForType() != null && getAppNameForType() == INTERACTIONS_APP_NAME) {
			passwordPreamble.setText(MESSAGE_PASSWORD_PREAMBLE_FOR_INTERACTIONS);
		} else if (getAppNameForType() != null && getAppNameForType() == IVCOMPATIBILITY_APP_NAME) {
            passwordPreamble.setText(MESSAGE_PASSWORD_PREAMBLE_FOR_IVCOMP);
        } else {
			passwordPreamble.setText(MESSAGE_PASSWORD_PREAMBLE);
		}
		passwordPreamble.setGravity(Gravity.CENTER);
		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.setMargins(20, 10, 20, 0);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparams.addRule(RelativeLayout.BELOW, VIEW_ID_PASSWORD_ACCESS);
		rl.addView(passwordPreamble,lparams);

		//	Create a button.
		int buttonHeight = (int)new DeviceUtil().convertDeviceIndependentToPhysical(this, 33);
		passwordButton = new TorlenoBlueButton(this);
		if (getAppNameForType() != null && getAppNameForType() == NEOFAX_APP_NAME) {
			passwordButton.setText(PASSWORD_BUTTON_LABEL_FOR_NEOFAX);
		} else if (getAppNameForType() != null && getAppNameForType() == PEDIATRICS_APP_NAME) {
			passwordButton.setText(PASSWORD_BUTTON_LABEL_FOR_PEDIATRICS);
		} else if (getAppNameForType() != null && getAppNameForType() == INTERACTIONS_APP_NAME) {
			passwordButton.setText(PASSWORD_BUTTON_LABEL_FOR_INTERACTIONS);
		} else if (getAppNameForType() != null && getAppNameForType() == IVCOMPATIBILITY_APP_NAME) {
			passwordButton.setText(PASSWORD_BUTTON_LABEL_FOR_IVCOMP);
		} else {
			passwordButton.setText(PASSWORD_BUTTON_LABEL);
		}
		passwordButton.setId(VIEW_ID_PASSWORD_BUTTON);
		passwordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Stores "password" as the customer type and closes the activity.
				selectCustomerType("password");
			}});

		// The button is centred and given a fixed height, and its bottom margin of 20 separates it
		// from the restore section.
		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
		lparams.setMargins(0, 10, 0, 20);
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lparams.addRule(RelativeLayout.BELOW, VIEW_ID_PASSWORD_PREAMBLE);
		rl.addView(passwordButton,lparams);

		//	Create the "Access" text.
		subscribeAccess = new AppCompatTextView(this);
		subscribeAccess.setId(VIEW_ID_SUBSCRIBE_ACCESS);
		subscribeAccess.setText(RESTORE_ACCESS);
		subscribeAccess.setTextSize(20.0f);
		subscribeAccess.setTypeface(Typeface.DEFAULT_BOLD);
		subscribeAccess.setGravity(Gravity.CENTER);
		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.setMargins(20, 30, 20, 0);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The second section starts below the first button, which keeps the two sections in one
		// vertical chain.
		lparams.addRule(RelativeLayout.BELOW, VIEW_ID_PASSWORD_BUTTON);

		rl.addView(subscribeAccess,lparams);

		//	Create the restore text.
		subscribePreamble = new AppCompatTextView(this);
		subscribePreamble.setId(VIEW_ID_SUBSCRIBE_PREAMBLE);
		subscribePreamble.setText(MESSAGE_SUBSCRIBE_PREAMBLE);
		subscribePreamble.setGravity(Gravity.CENTER);
		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.setMargins(20, 10, 20, 0);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lparams.addRule(RelativeLayout.BELOW, VIEW_ID_SUBSCRIBE_ACCESS);
		rl.addView(subscribePreamble,lparams);

		//	Create a restore button.
		subscribeButton = new TorlenoBlueButton(this);
		subscribeButton.setText(RESTORE_BUTTON_LABEL);
		subscribeButton.setId(VIEW_ID_SUBSCRIBE_BUTTON);
		subscribeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Stores "subscription" as the customer type and closes the activity.
				selectCustomerType("subscription");
			}});

		lparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
		lparams.setMargins(0, 10, 0, 0);
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lparams.addRule(RelativeLayout.BELOW, VIEW_ID_SUBSCRIBE_PREAMBLE);
		rl.addView(subscribeButton,lparams);

		//	Wrap the layout in a scroll view.
		scrollView = new ScrollView(this);
		FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		scrollView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		scrollView.addView(rl, sparams); 
		return scrollView;
	} 	//	createUi

	/**
	 * Persist the specified customer type (either via the in-app password or subscription),
	 * and finish with RESULT_OK.
	 */
	void selectCustomerType(String customerType) {
		// Each selection gets a new DAO bound to this activity.
		CustomerTypeDao dao = newDao(this);
		dao.persistCustomerType(customerType);
		// The result is set before finish so that the launching activity receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}

	static void logi(String message) {
		Log.i(LOGTAG, message);
	}
}
