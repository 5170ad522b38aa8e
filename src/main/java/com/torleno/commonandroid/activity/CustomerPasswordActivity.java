/*
 * Shows a password gate screen that checks a customer password against records held by a
 * data-access object, and tells callers whether the screen is needed at all. activityNeeded() lets
 * a caller decide whether to launch the screen. onCreate() builds the DAO through newDao(), builds
 * the UI in code with createUi(), and then runs checkPasswordStatus() against the stored password.
 * Continue and the keyboard both lead to validatePassword(), which sets the status text, can store
 * the password or mark it expired, and shows Skip when expiry is near. Subclasses supply the DAO
 * class, header images, paid-app details and any replacement messages.
 */
package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.torleno.commonandroid.db.CustomerAccessDao;
import com.torleno.commonandroid.db.CustomerPassword;
import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.util.SubscriptionServiceClient;
import com.torleno.commonandroid.widget.TorlenoBlueButton;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * CustomerPasswordActivity
 * Class that represents the "password entry" functionality and UI of the app.
 * Subclasses supply the DAO, header images and app-specific details.
 */
public abstract class CustomerPasswordActivity extends Activity implements TextView.OnEditorActionListener {
	
	/**
	 * Tag used only by logi(); onCreate logs under the runtime class's simple name instead.
	 */
	static final String LOGTAG = "CustomerPasswordActivity";
	
    /**
     * Holds the same literal that createUi() and validatePassword() compare against
     * getAppNameForPassword() to choose the alternate preamble and incorrect-password text.
     */
    static final String APP_NAME = "NeoFax_Pediatrics";

	// Logic "constants" which should remain here in common
    static final int DAYS_EXPIRING_SOON = 3;
    
	// View ID's
    static final int VIEW_ID_ENTRY_LABEL = 100;
    /**
     * Each ID is set on a view and also used as an anchor in RelativeLayout.BELOW rules, so
     * changing a value changes where the views below it are placed.
     */
    static final int VIEW_ID_PASSWORD_ENTRY = 101;
    static final int VIEW_ID_STATUS_MESSAGE = 102;
    static final int VIEW_ID_SKIP_BUTTON = 103;
    static final int VIEW_ID_LEFT_HEADER = 104;
    static final int VIEW_ID_PREAMBLE1 = 105;
    static final int VIEW_ID_PREAMBLE2 = 106;
    static final int VIEW_ID_SUPPORT_BUTTON = 107;
    static final int VIEW_ID_APPSTORE_BUTTON = 108;
    static final int VIEW_ID_ABOVE_CENTER = 99;
    static final int VIEW_ID_CONTINUE_BUTTON = 109;
    static final int VIEW_ID_LINEAR_GROUP = 110;
    static final int VIEW_ID_PREAMBLE_NEOFAX_PEDIATRICS = 107;

    // Page constants, subclasses may override the message getters below
    static final String PASSWORD_INCORRECT = "The password you entered was incorrect.  Please enter the password obtained via the \"Download Center\" link in the IBM Micromedex - or simply contact our Customer Support Team and they will be happy to assist you.";
   
    static final String PASSWORD_INCORRECT_NEOFAX_PEDIATRICS = "The password you entered was incorrect.  Please enter the password obtained via the \"Mobile\" link in the Neofax and Pediatrics - or simply contact our Customer Support Team and they will be happy to assist you.";

    static final String PASSWORD_BLANK = "Please provide a password to continue.";

    static final String PASSWORD_EXPIRED = "Your password has expired.  Please provide a current password to continue.";
    /**
     * The %d is filled by String.format in validatePassword() with calcDaysUntilExpiration(); for
     * example, 2 gives "expiring in 2 days".
     */
    static final String EXPIRING_SOON = "Your Micromedex customer password is expiring in %d days.  You can update it now or touch the Skip button to enter the application.";

    static final String MESSAGE_PREAMBLE1_NEOFAX_PEDIATRICS = 
    		"This app is free only for clinicians (\"subscribers\") who work at a hospital or facility with an online subscription to IBM Micromedex\u00ae NeoFax\u00ae and Pediatrics. " +
    				"Subscribers can obtain their password by signing into NeoFax and Pediatrics and clicking the Mobile link at the top of the page or by simply contacting our Support Center.\n\n" +
    				"The password only needs to be entered once per year.\n\n" +
    				"Need Help?  Not sure if you work at a hospital or facility that subscribes to NeoFax and Pediatrics?\n" +
    				"Can't find the link to the password?\n" +
        			"Visit Our Support Center:";
        			
    static final String MESSAGE_PREAMBLE1 = 
    	"This app is free only for clinicians (\"subscribers\") who work at a hospital or facility with an online subscription to IBM Micromedex\u00AE. " +
    			"Subscribers can obtain their password by signing into Micromedex and following the \"Download Center\" link at the top of the page - or by simply contacting our Support Center.\n\n" +
    			"The password only needs to be entered once per year.\n\n" +
    			"Need Help?  Not sure if you work at a hospital or facility that subscribes to Micromedex?\n" +
    			"Can't find the link to the password?\n" +
    			"Visit Our Support Center:";
    		
    /**
     * The <APPNAME> token in this text is replaced with getPaidAppName() in createUi() before
     * display, and this text is shown only when a paid app name exists.
     */
    static final String MESSAGE_PREAMBLE2 = 
    	"Don't work at a hospital or facility that subscribes to Micromedex?\n" +
    			"There's a low-cost solution for you. <APPNAME> is available for a small annual fee. It has the same content and " +
    			"functionality as this app, and content is updated on a monthly basis.\n\n" +
    			"Click here to go to this app:";

    /**
     * Token that createUi() searches for and replaces; it must match the placeholder in
     * MESSAGE_PREAMBLE2 exactly, or the text keeps the raw token.
     */
    static final String MESSAGE_PREAMBLE2_APPTOKEN = "<APPNAME>";

    // layout constants
    static final int OFFSET_FROM_CENTER = 100;

    static final String SUPPORT_BUTTON_LABEL = "www.ibm.com/support...";
    static final String SUPPORT_URL = "https://www.ibm.com/support/home/pages/support-guide/?product=4592222";
    private static final String SUNSET_ENTERPRISE_USER_MESSAGE = "\nImportant Update: After November 30, 2022, this app will no longer be available. If your organization subscribes to Micromedex online, please reinstall this application from the app store. Please access the app passwords from your online subscription before downloading. We apologize for any inconvenience. Contact Micromedex Support for any questions.\n";
    /**
     * ID for the red notice view, which sits below the status message at the bottom of the layout.
     */
    static final int SUNSET_ID_STATUS_MESSAGE = 201;
    
	// Layout components
	RelativeLayout relativeLayout;
	ScrollView scrollView;
	AppCompatTextView sunsetMessage;
	AppCompatTextView entryLabel;
	EditText passwordEntry;
	AppCompatTextView statusMessage;
	Button skipButton;
	Button continueButton;
	AppCompatTextView preamble1;
	AppCompatTextView preamble2;
	Button supportButton;
	Button appstoreButton;
	protected static SQLiteDatabase sqlDb;

    // Logic components
    CustomerAccessDao dao;

    /**
     * Builds a DAO from the class returned by getDaoClass() through reflection, so that class
     * needs an accessible no-argument constructor; the checked reflection failures are rethrown as
     * RuntimeException, so callers never receive a null DAO.
     */
    CustomerAccessDao newDao(Context context)
    {
        try {
            CustomerAccessDao dao = (CustomerAccessDao) getDaoClass().newInstance();
            dao.setContext(context);
            return dao;
        } catch (InstantiationException e) {
            throw new RuntimeException("factory error", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("factory error", e);
        }
    }

    // Method to determine if the activity is needed
    public boolean activityNeeded(Context context) {
        // Decides without any UI whether the gate must be shown, using a fresh DAO bound to the
        // caller's context. The screen is needed when no current password or detail record exists,
        // when the record is inactive, or when expiry is within DAYS_EXPIRING_SOON and the expiry
        // text has not been recorded as shown today. For example, 2 days left and nothing shown
        // today gives true, and 5 days left gives false.
        boolean returnValue = false;

        CustomerAccessDao dao = newDao(context);

        String passwordCurrent = dao.fetchCurrentPassword();
        // The detail is looked up by the stored current password, so a record exists only for a
        // password that was persisted earlier.
        CustomerPassword cpDB = dao.fetchPasswordDetail(passwordCurrent);

        if ((passwordCurrent == null) || (cpDB == null)) { // if no password present or no validated password information available
            returnValue = true;
        }
        else if (!cpDB.calcIsActive()) 	// if we have password information, and it is not active
            returnValue = true;
        else {                // if the password is active, and validated
            // check to see if the password is expiring soon
            if ((cpDB.calcDaysUntilExpiration() <= DAYS_EXPIRING_SOON) && (!dao.wasExpirationTextShownToday(context))) {
                returnValue = true; // indicate that the activity is needed
            }
        }


        return returnValue;
    }

    // Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	Log.i(getClass().getSimpleName(), "onCreate");
    	
    	super.onCreate(savedInstanceState);
    	
    	// This placeholder content view is replaced a few lines later by the scroll view from
    	// createUi(), which is built after the DAO exists.
    	setContentView(new RelativeLayout(this));
    	
        // The DAO has to be assigned before checkPasswordStatus(), which dereferences this.dao.
        this.dao = newDao(this);

    	View currentView = createUi();
    	
    	setContentView(currentView);
    	
        // Validates the stored password when the screen opens. The boolean result is discarded, so
        // the screen stays open even for a valid password, and this call is what shows the
        // countdown text and Skip button for a stored password that is expiring soon.
        checkPasswordStatus();
    }
    
    /**
     * Builds the whole view tree in code. Each view is anchored BELOW the one before it: header,
     * first preamble, support button, then the optional paid-app text and app store button, then
     * the entry label, password field, button row, status text and red notice. The result is
     * wrapped in a ScrollView and returned.
     */
    View createUi() {
    	RelativeLayout.LayoutParams rl;
    	
    	// Create main content holder
    	RelativeLayout currentView = new RelativeLayout(this);
    	
    	//Set default layout params for parent layout 
    	rl = new RelativeLayout.LayoutParams(
                 LayoutParams.FILL_PARENT, 
                 LayoutParams.FILL_PARENT);
    	  
    	currentView.setBackgroundDrawable(new ColorDrawable(Color.argb(255,255,255,255)));  
    	this.relativeLayout = currentView;

        // Add standardized header
        new LogoHeaderCreator().addHeader(this, currentView, VIEW_ID_LEFT_HEADER, getHeaderLeftResourceId(),
                getHeaderRightResourceId());
    	
    	// Password introduction messages
    	AppCompatTextView preamble1 = new AppCompatTextView(this);
        this.preamble1 = preamble1;
    	preamble1.setGravity(Gravity.BOTTOM);
    	preamble1.setId(VIEW_ID_PREAMBLE1);

        // The alternate preamble replaces the one from getPreambleMessage() only when the app name
        // matches this literal, so an override of getPreambleMessage() has no effect for that app.
        if ("NeoFax_Pediatrics".equals(this.getAppNameForPassword())){
        	preamble1.setText(MESSAGE_PREAMBLE1_NEOFAX_PEDIATRICS);
        } else {
        	preamble1.setText(getPreambleMessage());
        }
    	
    	rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  
    	rl.setMargins(20, 10, 20, 0);
        rl.addRule(RelativeLayout.BELOW, VIEW_ID_LEFT_HEADER);
    	
    	currentView.addView(preamble1, rl);
    	
    	// Company support button
        int referenceHeightPixels = (int) new DeviceUtil().convertDeviceIndependentToPhysical(this, 33);
    	
        this.supportButton = new TorlenoBlueButton(this);
        this.supportButton.setText(getSupportButtonLabel());
        this.supportButton.setId(VIEW_ID_SUPPORT_BUTTON);

        this.supportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSupportPage();
            }

        });

        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, referenceHeightPixels);
    	rl.setMargins(0, 10, 0, 0);
        rl.addRule(RelativeLayout.BELOW, VIEW_ID_PREAMBLE1);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        currentView.addView(this.supportButton, rl);
        
        // add **LINK** to the paid app - if a paid app exists
        int referenceID = VIEW_ID_SUPPORT_BUTTON;
        
        // The paid-app text and app store button are added only when getPaidAppName() is non-null;
        // otherwise the entry label anchors directly below the support button.
        if (getPaidAppName() != null)
        {
            AppCompatTextView preamble2 = new AppCompatTextView(this);
            this.preamble2 = preamble2;
        	preamble2.setId(VIEW_ID_PREAMBLE2);
        	preamble2.setGravity(Gravity.BOTTOM);
        	// Replaces every occurrence of the token; for example, a paid app named "X" turns
        	// "<APPNAME> is available" into "X is available".
        	preamble2.setText(getPreamblePaidMessage().replace(MESSAGE_PREAMBLE2_APPTOKEN, getPaidAppName()));
        	
        	rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	rl.setMargins(20, 20, 20, 0);
            rl.addRule(RelativeLayout.BELOW, VIEW_ID_SUPPORT_BUTTON);
        	
        	currentView.addView(preamble2, rl);

        	this.appstoreButton = new TorlenoBlueButton(this);
        	this.appstoreButton.setText(getPaidAppName());
        	
        	this.appstoreButton.setId(VIEW_ID_APPSTORE_BUTTON);
        	// The app store button is shown together with the paid-app text above it.
        	this.appstoreButton.setVisibility(View.VISIBLE);
            this.appstoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAppStore();
                }

            });

            rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, referenceHeightPixels);
        	rl.setMargins(0, 10, 0, 0);
            rl.addRule(RelativeLayout.BELOW, VIEW_ID_PREAMBLE2);
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            currentView.addView(this.appstoreButton, rl);
            
            referenceID = VIEW_ID_APPSTORE_BUTTON;
        }
    	// Password entry label
    	this.entryLabel = new AppCompatTextView(this);
        this.entryLabel.setText("Once you've obtained your password, please enter it below:");
        this.entryLabel.setTextColor(Color.BLACK);
        this.entryLabel.setId(VIEW_ID_ENTRY_LABEL);
    	
    	rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
    	rl.setMargins(20, 20, 20, 0);
    	rl.addRule(RelativeLayout.BELOW, referenceID);
    	
    	currentView.addView(this.entryLabel, rl);

        // Password entry
        this.passwordEntry = new EditText(this);
        this.passwordEntry.setId(VIEW_ID_PASSWORD_ENTRY);
        // clear the multi-line flag
        int inputType = this.passwordEntry.getInputType();
        // Clears only the multi-line bit and keeps the other input-type bits.
        inputType &= ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        this.passwordEntry.setInputType(inputType);
        this.passwordEntry.setOnEditorActionListener(this);
        // This call sets the whole input type to masked text, replacing the value written just
        // above.
        this.passwordEntry.setInputType(InputType.TYPE_CLASS_TEXT |
        		InputType.TYPE_TEXT_VARIATION_PASSWORD);

        rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rl.setMargins(20, 0, 20, 0);
    	rl.addRule(RelativeLayout.BELOW, VIEW_ID_ENTRY_LABEL);

    	currentView.addView(this.passwordEntry, rl);

        // button linear layout

        LinearLayout linearGroup = new LinearLayout(this);
        linearGroup.setId(VIEW_ID_LINEAR_GROUP);

        this.continueButton = new TorlenoBlueButton(this);
        this.continueButton.setText("Continue");
        this.continueButton.setId(VIEW_ID_CONTINUE_BUTTON);
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                handleContinue();
            }
        });

        this.skipButton = new TorlenoBlueButton(this);
        this.skipButton.setText("Skip");
        this.skipButton.setId(VIEW_ID_SKIP_BUTTON);
        this.skipButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                handleSkip();
            }
        });
        // validatePassword() makes Skip visible only on the expiring-soon path and hides it again
        // at the start of every validation.
        this.skipButton.setVisibility(View.GONE); // show only when needed

        LinearLayout.LayoutParams llcontinue = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, referenceHeightPixels);
        llcontinue.setMargins(0, 0, 20, 0);
        linearGroup.addView(this.continueButton, llcontinue);

        LinearLayout.LayoutParams llskip = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, referenceHeightPixels);
        linearGroup.addView(this.skipButton, llskip);

        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, VIEW_ID_PASSWORD_ENTRY);

        currentView.addView(linearGroup, rl);

        // Status message
        this.statusMessage = new AppCompatTextView(this);
        this.statusMessage.setText("");
        this.statusMessage.setId(VIEW_ID_STATUS_MESSAGE);

        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	rl.setMargins(20, 0, 20, 0);
    	rl.addRule(RelativeLayout.BELOW, VIEW_ID_LINEAR_GROUP);

        currentView.addView(this.statusMessage, rl);

        //sunset message
        this.sunsetMessage = new AppCompatTextView(this);
        this.sunsetMessage.setText(SUNSET_ENTERPRISE_USER_MESSAGE);
        this.sunsetMessage.setTextColor(Color.RED);
        this.sunsetMessage.setId(SUNSET_ID_STATUS_MESSAGE);

        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.setMargins(20, 0, 20, 0);
        rl.addRule(RelativeLayout.BELOW, VIEW_ID_STATUS_MESSAGE);

        currentView.addView(this.sunsetMessage, rl);
    	
        // add to a scroll view for smaller screens and return
        this.scrollView = new ScrollView(this);
        FrameLayout.LayoutParams sl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.scrollView.setBackgroundColor(Color.argb(255,255,255,255));
        this.scrollView.addView(currentView, sl);
    	
    	return this.scrollView;
    }
    /**
     * Method checkPasswordStatus
     * Assess the status of the customer password and information stored in the database
     * based upon those findings, provide some guidance or information to the user
     */
    void checkPasswordStatus() {
        // Guards the case where no DAO is set by logging and requesting finish().
        if (this.dao == null) {
            logi("no dao");
            this.finish(); //close it, just in case
        }
        // On each access, assess the current password and password information in the database
        String passwordCurrent = this.dao.fetchCurrentPassword();
        validatePassword(passwordCurrent);

    }
    
    /**
     * Closes with RESULT_OK only when validation succeeds, including the expiring-soon case.
     * Otherwise the screen stays open with the status message that validatePassword() set.
     */
    void handleContinue() {
        if (validatePassword(passwordEntry.getText().toString())) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * Returns true only for a non-blank password whose record is active. It has side effects on
     * the DAO: it stores the current password on success, records the expiry text as shown when
     * within DAYS_EXPIRING_SOON, and records expiry for an inactive record that is past its date
     * but not yet marked expired.
     */
    boolean validatePassword(String passwordEntered) {
    	boolean validationResults = false;
    	
    	// The lookup runs before the blank check, so it also receives null or empty input.
    	CustomerPassword cpDB = this.dao.fetchPasswordDetail(passwordEntered);

        this.skipButton.setVisibility(View.GONE); // hide the skip button - as we don't need it at this time

        // Check to see if we have a valid password
        if ((passwordEntered != null) && (!passwordEntered.equals(""))) {
            // An unknown password gets the app-specific incorrect message when the app-name
            // literal matches, and getPasswordIncorrectMessage() otherwise.
            if ((cpDB == null) && "NeoFax_Pediatrics".equals(this.getAppNameForPassword())) {
            	this.statusMessage.setText(PASSWORD_INCORRECT_NEOFAX_PEDIATRICS);
            } else if (cpDB == null) { // if there is no information about this password, we will let the user know that the password is incorrect
            	this.statusMessage.setText(getPasswordIncorrectMessage());
            } else {
                // check to see if the password is active
                if (cpDB.calcIsActive()) {
                    // password needs to be remembered, it is valid and recorded
                    // as an active password
                	validationResults = true;
                	
                    // check to see if we are in the "Notify" world - e.g. "Expiring soon"
                    if (cpDB.calcDaysUntilExpiration() <= DAYS_EXPIRING_SOON) {
                        // this will let us know that "expiring soon" window
                        // information has been shown to the customer
                    	this.dao.markExpirationTextShownToday(this);
                    	
                        // set the current password, customer can proceed
                    	this.dao.persistCurrentPassword(passwordEntered);
                    	
                        // set status message countdown
                    	this.statusMessage.setText(String.format(this.getExpiringSoonMessage(), 
                                cpDB.calcDaysUntilExpiration()));
                        // show skip button
                    	this.skipButton.setVisibility(View.VISIBLE);
                    } else {
                        // Normal login process
                        // Password is known and acceptable
                    	this.dao.persistCurrentPassword(passwordEntered);
                    }
                } else {
                    // password is not active
                    // check to see if expiration occurred 
                    if ((!cpDB.isExpired()) && (cpDB.calcDaysUntilExpiration() <= 0)) {
                        // not yet recorded as expired, but past its expiration date
                    	this.dao.persistPasswordExpiration(passwordEntered);
                        // set status message "expired"
                    	this.statusMessage.setText(PASSWORD_EXPIRED);
                    } else {
                        // password is incorrect
                    	if ("NeoFax_Pediatrics".equals(this.getAppNameForPassword())) {
                    		this.statusMessage.setText(PASSWORD_INCORRECT_NEOFAX_PEDIATRICS);
                    	} else {
                    		this.statusMessage.setText(getPasswordIncorrectMessage());
                    	}
                    }
                }
            }
        } else {
            // password is blank
        	this.statusMessage.setText(PASSWORD_BLANK);
        }
    	
    	return validationResults;
    }

    /**
     * Shows a non-cancelable dialog whose single-choice items come from
     * SubscriptionRestoreActivity.mChooseUrl with nothing preselected (-1). Selecting an item has
     * no handler action, and OK only cancels the dialog.
     */
    void showChangeUrlDialog() {
        new SubscriptionServiceClient(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = null;
        builder.setTitle("Select Url").setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setSingleChoiceItems(SubscriptionRestoreActivity.mChooseUrl, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                            }
                        });
        alert = builder.create();
        alert.show();
    }
    
    /**
     * Opens the support URL from getSupportUrl() with an ACTION_VIEW intent, so a subclass
     * override changes the destination.
     */
    void showSupportPage() {
    	startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(this.getSupportUrl())));
    }

    /**
     * Opens getPaidAppStoreUrl() with ACTION_VIEW; the button that triggers this exists only when
     * getPaidAppName() is non-null.
     */
    void showAppStore() {
    	startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(this.getPaidAppStoreUrl())));
    }
    
    /**
     * Reports RESULT_OK without validating, which is acceptable because Skip is visible only after
     * a stored or typed password has just validated as active but expiring soon.
     */
    void handleSkip() {
        setResult(RESULT_OK);
        finish();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is displayed for this screen.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the keyboard action unconsumed, so the EditText's default
		// editor-action handling still runs.
		return false;
	}

	static void logi(String message) {
		Log.i(LOGTAG, message);
	}
	
	// Abstract methods, for overriding in application classes

    protected abstract String getAppNameForPassword();
    /**
     * A null return drops the paid-app text and app store button from the layout in createUi().
     */
    protected abstract String getPaidAppName();
    protected abstract int getSplashResourceId();
    protected abstract int getHeaderLeftResourceId();
    protected abstract int getHeaderRightResourceId();
    protected abstract String getPaidAppStoreUrl();
    /**
     * Must name a CustomerAccessDao subclass that newDao() can instantiate reflectively with no
     * arguments; any other class fails the cast in newDao().
     */
    protected abstract Class getDaoClass();

    // messages, provide overrides if you need non-standard content
    protected String getSupportUrl() {return SUPPORT_URL;}
    protected String getSupportButtonLabel() {return SUPPORT_BUTTON_LABEL;}
    protected String getPreambleMessage() {return MESSAGE_PREAMBLE1;}
    protected String getPreamblePaidMessage() {return MESSAGE_PREAMBLE2;}
    protected String getPasswordIncorrectMessage() {return PASSWORD_INCORRECT;}
    protected String getExpiringSoonMessage() {return EXPIRING_SOON;}
}
