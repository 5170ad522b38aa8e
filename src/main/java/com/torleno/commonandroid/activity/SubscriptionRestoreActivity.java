/*
 * Lets a user enter a User ID and password to restore an existing subscription on this device. The
 * form is built in code as a chain of views in a RelativeLayout inside a ScrollView, and each view
 * is placed below the one before it by integer id. Pressing the restore button checks the fields,
 * shows a modal progress dialog and calls SubscriptionServiceClient on a worker thread. The worker
 * then posts an empty message to a Handler, so subscriptionRequestCompleted runs back on the main
 * thread. A success code saves the details through a DAO built from the passed-in config and
 * finishes with RESULT_OK; other codes show alert dialogs, and cancelling one dismisses the
 * progress dialog.
 */
package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.torleno.commonandroid.R;
import com.torleno.commonandroid.db.SubscriptionDao;
import com.torleno.commonandroid.db.SubscriptionDetails;
import com.torleno.commonandroid.util.DebugCommandProcessor;
import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.util.SubscriptionServiceClient;
import com.torleno.commonandroid.widget.TorlenoBlueButton;

import java.util.Calendar;

public class SubscriptionRestoreActivity extends Activity  implements TextView.OnEditorActionListener {
    static final String LOGTAG = "SubscriptionRestoreActivity";

    /**
     * View ids derived from one base so they stay distinct. Worked out: 98 above-center, 102
     * username field, 103 password field, 106 restore button, 107 forgot button, 109 status, 110
     * and 111 labels, 112 preamble, 113 support, 114 header. RelativeLayout BELOW rules look views
     * up by these ids, so two views sharing an id would break the vertical chain.
     */
    static final int OFFSET_FROM_CENTER = 100;
    static final int VIEW_ID_ABOVE_CENTER = OFFSET_FROM_CENTER - 2;
    static final int VIEW_ID_VALIDATE_BUTTON = VIEW_ID_ABOVE_CENTER + 8;
    static final int VIEW_ID_EDIT_USERNAME = VIEW_ID_ABOVE_CENTER + 4;
    static final int VIEW_ID_EDIT_PASSWORD = VIEW_ID_EDIT_USERNAME + 1;
    static final int VIEW_ID_FORGOT_BUTTON = VIEW_ID_VALIDATE_BUTTON + 1;
    static final int VIEW_ID_STATUS_MESSAGE = VIEW_ID_VALIDATE_BUTTON + 3;
    static final int VIEW_ID_LABEL_USERNAME = VIEW_ID_STATUS_MESSAGE + 1;
    static final int VIEW_ID_LABEL_PASSWORD = VIEW_ID_LABEL_USERNAME + 1;
    static final int VIEW_ID_PREAMBLE = VIEW_ID_LABEL_USERNAME + 2;
    static final int VIEW_ID_SUPPORT_BUTTON = VIEW_ID_LABEL_USERNAME + 3;
    static final int VIEW_ID_LEFT_HEADER = VIEW_ID_LABEL_USERNAME + 4;
    /**
     * Request codes for startActivityForResult; onActivityResult acts on UPDATE_ACCOUNT_REQUEST
     * only.
     */
    static final int FORGOT_REQUEST = 2000;
    static final int UPDATE_ACCOUNT_REQUEST = 2001;
    /**
     * Id of the red notice text placed under the status message; 201 lies outside the 98 to 114
     * range above.
     */
    static final int SUNSET_PAID_ID_STATUS_MESSAGE = 201;
    static final  String PROD_SERVER_URL="http://subscriptions.example:8090/prod/android";
    static final String SANDBOX_SERVER_URL="http://subscriptions.example:8091/sb/android";
    /**
     * mChooseUrl holds the labels listed by showChangeUrlDialog; its entries 0 and 1 line up with
     * the two entries of mUrl.
     */
    static final String[] mUrl={PROD_SERVER_URL,SANDBOX_SERVER_URL};
    static final String[] mChooseUrl={"prod url","sandbox url"};
    static final String VALIDATE_BUTTON_LABEL = "Restore User ID and Password";
    RelativeLayout relativeLayout;
    SubscriptionServiceClient subscriptionClient;
    /**
     * Result of the last fetch. It is written on a worker thread and read in
     * subscriptionRequestCompleted after the handler message arrives.
     */
    SubscriptionServiceClient.SubscriptionInfo subscription;
    AppCompatTextView sunsetMessages;
    EditText editUsername;
    EditText editPassword;
    Button validateButton;
    Typeface typeface;
    Button forgotButton;
    TextView statusMessage;
    TextView preamble;
    /**
     * Shared by the wait dialog and the error dialogs. Success dismisses it directly, while
     * failure leaves it showing until an error dialog is cancelled.
     */
    ProgressDialog progressDialog;
    Handler subscriptionHandler;
    Button supportButton;
    TextView labelUsername;
    TextView labelPassword;
    ScrollView scrollView;
    static final String MESSAGE_PREAMBLE =
            "If you have already created a unique personal User ID and password, you can use the restore process to load this app on multiple devices, and to restore this app in the event that it is inadvertently deleted from this or any authorized device. Click 'Restore User ID and Password' to continue.";
    /**
     * The first two keys carry the User ID and email to the reset screen; USER_PASS_KEY is read
     * from that screen's result in backgroundReturnTask.
     */
    String EXTRA_USERNAME_UPDATE_ACCOUNT = "updateAccount";
    String EXTRA_EMAIL_UPDATE_ACCOUNT = "eMail";
    String USER_PASS_KEY = "userPasskey";

    /**
     * Supplies the splash and header resources, the app name sent with each fetch, the DAO class
     * and the support URL.
     */
    SubscriptionActivity.SubscriptionConfig subscriptionConfig;

    static final String MESSAGE_NO_USERNAME = "Please enter " +
            "your unique User ID to continue.";
    static final String MESSAGE_NO_PASSWORD = "Please provide " +
            "your password to continue.";

    String MESSAGE_USER = "will be used to reach you for service like restoring your account when you forget the password";

    static final String MESSAGE_USER_WRONG =
            "We're sorry, but the User ID or password you entered was" +
                    " incorrect. Please enter the password you created or click on" +
                    " Forgot Password.";
    static final String MESSAGE_SERVER_DOWN =
            "We're sorry, but our service to restore your User ID " +
                    "is temporarily unavailable. We are actively working on getting the " +
                    "service back online. We appreciate your patience. Please try again " +
                    "later. If you need further assistance please contact our " +
                    "Customer Support Team.";

    private static final String SUNSET_PAID_USER_MESSAGE = "\nImportant Update: After November 30, 2022, " +
            "this app will no longer be available. If your organization subscribes to Micromedex " +
            "online, please reinstall this application from the app store. If you do not have a subscription to " +
            "Micromedex online, we recommend a license to DynaMedex for individual access to " +
            "trusted drug and disease content. Contact Micromedex Support for any questions.\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(getClass().getSimpleName(), "onCreate");

        super.onCreate(savedInstanceState);
        subscriptionClient = new SubscriptionServiceClient(this);
        // getExtras() is dereferenced directly, so the launching intent must carry this config
        // extra. It is read before createUi because the layout code uses it.
        this.subscriptionConfig =
                ((SubscriptionActivity.SubscriptionConfig)this.getIntent().getExtras().get("extra.subscription.config"));

        this.typeface = ResourcesCompat.getFont(this, R.font.app_font);

        // The handler must exist before any request thread can post to it.
        this.createSubscriptionHandler();

        setContentView(this.createUi());
    }

    /**
     * Handler() with no Looper argument binds to the calling thread's looper. Called from
     * onCreate, that is the main thread, so handleMessage runs where views may be touched. Any
     * message triggers subscriptionRequestCompleted, and its contents are ignored.
     */
    void createSubscriptionHandler() {

        this.subscriptionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                subscriptionRequestCompleted();
            }
        };
    }

    /**
     * Returns a ScrollView holding the whole form so it can scroll on short screens, and keeps the
     * inner layout in relativeLayout. The BELOW rules give this order: header, preamble, User ID
     * label and field, Password label and field, restore, forgot and support buttons, status text,
     * then the red notice.
     */
    View createUi() {
        RelativeLayout uiLayout;
        RelativeLayout.LayoutParams uiParams;
        RelativeLayout.LayoutParams buttonParams;
        RelativeLayout.LayoutParams labelParams;

        uiLayout = new RelativeLayout(this);
        uiParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.relativeLayout = uiLayout;

        uiLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));

        // A splash resource id of 0 or less means none. Otherwise the image is pinned to all four
        // parent edges so it fills the layout, and it is added first so it draws behind the later
        // views.
        if (this.subscriptionConfig.getScreenSplashResource() > 0) {
            ImageView backgroundImage;

            backgroundImage = new ImageView(this);
            backgroundImage.setImageResource(this.subscriptionConfig.getScreenSplashResource());
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            uiParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            uiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            uiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            uiParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            uiLayout.addView(backgroundImage, uiParams);
        }

         // The header is given VIEW_ID_LEFT_HEADER, the id the preamble below is placed under.
         new LogoHeaderCreator().addHeader(this, uiLayout, VIEW_ID_LEFT_HEADER,
                 this.subscriptionConfig.getLeftSplashResource(),
                 this.subscriptionConfig.getRightSplashResource());

        this.preamble = new TextView(this);
        this.preamble.setId(VIEW_ID_PREAMBLE);
        this.preamble.setText(MESSAGE_PREAMBLE);
        this.preamble.setGravity(Gravity.BOTTOM);
        labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ViewGroup.LayoutParams.WRAP_CONTENT));
        labelParams.setMargins(20, 0, 20, 0);
        labelParams.addRule(RelativeLayout.BELOW, VIEW_ID_LEFT_HEADER);
        uiLayout.addView(this.preamble, labelParams);

        this.labelUsername = new TextView(this);
        this.labelUsername.setText("User ID:");
        this.labelUsername.setGravity(Gravity.CENTER);
        this.labelUsername.setId(VIEW_ID_LABEL_USERNAME);
        labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (ViewGroup.LayoutParams.WRAP_CONTENT));
        labelParams.setMargins(20, 20, 20, 0);
        labelParams.addRule(RelativeLayout.BELOW, VIEW_ID_PREAMBLE);
        uiLayout.addView(this.labelUsername, labelParams);

        this.editUsername = new EditText(this);
        this.editUsername.setId(VIEW_ID_EDIT_USERNAME);
        this.editUsername.setHint("Enter user id");
        // Clearing the multi-line flag from the current input type keeps the entry on one line and
        // leaves the other flags unchanged.
        this.editUsername.setInputType(this.editUsername.getInputType() & ~ InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.editUsername.setOnEditorActionListener(this);
        uiParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uiParams.setMargins(20, 0, 20, 0);
        uiParams.addRule(RelativeLayout.BELOW, VIEW_ID_LABEL_USERNAME);
        uiLayout.addView(this.editUsername, uiParams);

        this.labelPassword = new TextView(this);
        this.labelPassword.setText("Password:");
        this.labelPassword.setGravity(Gravity.CENTER);
        this.labelPassword.setId(VIEW_ID_LABEL_PASSWORD);
        labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (ViewGroup.LayoutParams.WRAP_CONTENT));
        labelParams.setMargins(20, 0, 20, 0);
        labelParams.addRule(RelativeLayout.BELOW, VIEW_ID_EDIT_USERNAME);
        uiLayout.addView(this.labelPassword, labelParams);

        this.editPassword = new EditText(this);
        this.editPassword.setId(VIEW_ID_EDIT_PASSWORD);
        this.editPassword.setHint("Enter password");
        this.editPassword.setInputType(this.editPassword.getInputType() & ~ InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Masks the typed characters; the text read by getText() is still the plain password.
        this.editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.editPassword.setOnEditorActionListener(this);
        uiParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uiParams.setMargins(20, 0, 20, 0);
        uiParams.addRule(RelativeLayout.BELOW, VIEW_ID_LABEL_PASSWORD);
        uiLayout.addView(this.editPassword, uiParams);

        // One height shared by all three buttons, taken from DeviceUtil for 33.0f; their widths
        // wrap their text.
        int buttonHeight = ((int) new DeviceUtil().convertDeviceIndependentToPhysical(this, 33.0f));

        this.validateButton = new TorlenoBlueButton(this);
        this.validateButton.setText(VALIDATE_BUTTON_LABEL);
        this.validateButton.setId(VIEW_ID_VALIDATE_BUTTON);
        this.validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAccount();
            }
        });
        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        buttonParams.setMargins(0, 20, 0, 0);
        buttonParams.addRule(RelativeLayout.BELOW, VIEW_ID_EDIT_PASSWORD);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        uiLayout.addView(this.validateButton, buttonParams);

        this.forgotButton = new TorlenoBlueButton(this);
        this.forgotButton.setText("Forgot Password?  Click here");
        this.forgotButton.setId(VIEW_ID_FORGOT_BUTTON);
        this.forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotAccount();
            }
        });
        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        buttonParams.setMargins(0, 15, 0, 0);
        buttonParams.addRule(RelativeLayout.BELOW, VIEW_ID_VALIDATE_BUTTON);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        uiLayout.addView(this.forgotButton, buttonParams);

        this.supportButton = new TorlenoBlueButton(this);
        this.supportButton.setText("Visit Support");
        this.supportButton.setId(VIEW_ID_SUPPORT_BUTTON);
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSupportPage();
            }
        });
        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        buttonParams.setMargins(0, 15, 0, 0);
        buttonParams.addRule(RelativeLayout.BELOW, VIEW_ID_FORGOT_BUTTON);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        uiLayout.addView(this.supportButton, buttonParams);

        // Starts empty; validateAccount writes the missing-field prompts here rather than in a
        // dialog.
        this.statusMessage = new TextView(this);
        this.statusMessage.setText("");
        this.statusMessage.setGravity(Gravity.TOP);
        this.statusMessage.setId(VIEW_ID_STATUS_MESSAGE);
        labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ViewGroup.LayoutParams.WRAP_CONTENT));
        labelParams.setMargins(20, 10, 20, 20);
        labelParams.addRule(RelativeLayout.BELOW, VIEW_ID_SUPPORT_BUTTON);
        uiLayout.addView(this.statusMessage, labelParams);

          this.sunsetMessages = new AppCompatTextView(this);
        this.sunsetMessages.setText(SUNSET_PAID_USER_MESSAGE);
        this.sunsetMessages.setTextColor(Color.RED);
        this.sunsetMessages.setId(SUNSET_PAID_ID_STATUS_MESSAGE);
        labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (ViewGroup.LayoutParams.WRAP_CONTENT));
        labelParams.setMargins(20, 0, 20, 0);
        labelParams.addRule(RelativeLayout.BELOW, VIEW_ID_STATUS_MESSAGE);
        uiLayout.addView(this.sunsetMessages, labelParams);


        this.scrollView = new ScrollView(this);
        FrameLayout.LayoutParams scrollParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The ScrollView gets its own white background so any area beyond the inner layout matches
        // it.
        this.scrollView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        this.scrollView.addView(uiLayout, scrollParams);

        return this.scrollView;
    }

    /**
     * The checks run in order, so an empty User ID is reported even when the password is also
     * empty, and no request is sent in either case.
     */
    void validateAccount() {
        String username;
        String password;

        username = editUsername.getText().toString();
        password = editPassword.getText().toString();

        if (username.equals("")) {
            statusMessage.setText(MESSAGE_NO_USERNAME);
            return;
        }
        if (password.equals("")) {
            statusMessage.setText(MESSAGE_NO_PASSWORD);
            return;
        }

        // Both fields starting with "$debug" run a debug command instead of a restore
        if ((username.toLowerCase().startsWith("$debug") && (password.toLowerCase().startsWith("$debug")))) {
            // Only the username text goes to the processor, both fields are cleared afterwards,
            // and no network call is made. For example "$DEBUG x" with "$debug" matches, because
            // both are lowercased first.
            DebugCommandProcessor debugCommand = new DebugCommandProcessor();

            debugCommand.process(this, username);
            this.editUsername.setText("");
            this.editPassword.setText("");
        } else {
              // The progress dialog must exist before the worker starts, because both the success
              // path and the error dialogs' cancel handlers dismiss it.
              showRequestWaitDialog();
                backgroundValidate();
        }
    }
    /**
     * Lists the two labels in mChooseUrl with none preselected (-1). Because the dialog is not
     * cancelable, it closes only through OK.
     */
    void showChangeUrlDialog()
    {
        AlertDialog.Builder ab=new AlertDialog.Builder(this);
        ab.setTitle("Select Url")
                .setCancelable(false)
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                dialog.cancel();}
                        })
                .setSingleChoiceItems(mChooseUrl, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {


                            }
                        });
        AlertDialog alertDialog=ab.create();
        alertDialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returning false leaves the default key handling in place for both fields, so an editor
        // action never starts a restore by itself.
        return false;
    }

    void showRequestWaitDialog() {
        // A new dialog is made on each call. Touch and back cannot close it, so it stays until
        // code dismisses it.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Validating, please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void backgroundValidate() {
        // The fetch runs off the main thread and ends by sending an empty message, so the result
        // is handled on the main thread through subscriptionHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(getClass().getSimpleName(), "fetch active");
                subscription =
                        subscriptionClient.fetchActiveSubscription(editUsername.getText().toString(),
                                editPassword.getText().toString(), subscriptionConfig.getAppName());
                Log.i(getClass().getSimpleName(), "done");
                Message msg = Message.obtain();

                subscriptionHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Creates the config's DAO class through its no-argument constructor and gives it this
     * activity as context. Either reflection failure is rethrown unchecked as "factory error",
     * which ends the success path before anything is saved.
     */
    SubscriptionDao newDao() {
        try {
            Class<? extends SubscriptionDao> daoClass = subscriptionConfig.getDaoFactory();
            SubscriptionDao dao = daoClass.newInstance();
            dao.setContext(this);

            return dao;
        } catch (InstantiationException ie) {
            throw new RuntimeException("factory error", ie);
        } catch (IllegalAccessException ie) {
            throw new RuntimeException("factory error", ie);
        }
    }

    void subscriptionRequestCompleted() {
        // Response code 0 is the only success path; every other value, including -1, goes to
        // showSubscriptionError.
        if (subscriptionClient.getResponseCode() == 0) {
            SubscriptionDao dao  = newDao();
            SubscriptionDetails details  = new SubscriptionDetails();

            details.setUsername(editUsername.getText().toString());
            details.setPassword(editPassword.getText().toString());
            // The start date is the local time of the restore; the end date is the expiration from
            // the fetched subscription.
            details.setStartDate(Calendar.getInstance().getTime());
            details.setEndDate(subscription.getExpiration());

            // Details are saved before the dialog is dismissed and the activity finishes, so the
            // caller sees RESULT_OK only after the save call returns.
            dao.persistSubscription(details);
            progressDialog.dismiss();

            Log.i(getClass().getSimpleName(), String.format("finished validation"));

            this.setResult(RESULT_OK);
            this.finish();

        } else {
            showSubscriptionError();
        }
    }

    void showSubscriptionError() {
        // Codes 5 and -1 show fixed texts (wrong credentials, service unavailable). Code 19 shows
        // the server message in a dialog whose OK opens the reset screen. Code 18 and any other
        // code show the server message in a plain dialog.
        String responseMessage = subscriptionClient.getResponseCodeMessage();

        if(subscriptionClient.getResponseCode()==5)
        {
            this.alertDialog(MESSAGE_USER_WRONG);
        }
        else if (subscriptionClient.getResponseCode() == -1) {
            this.alertDialog(MESSAGE_SERVER_DOWN);
        } else if (subscriptionClient.getResponseCode() == 19) {
            this.alertSubscriptionNewError(responseMessage);
        }else if (subscriptionClient.getResponseCode() == 18) {
            this.alertDialog(subscriptionClient.getResponseCodeMessage());
        }

        else {
            this.alertDialog(responseMessage);
        }
    }

    /**
     * Passes the typed User ID, the email from the last client response and the config. The reset
     * screen's result comes back through onActivityResult as UPDATE_ACCOUNT_REQUEST.
     */
    void showRestoreEmailPage() {
        Intent nextIntent;
        Bundle args;

        nextIntent =
                new Intent(SubscriptionRestoreActivity.this, SubscriptionResetActivity.class);
        args = new Bundle();
        args.putString(EXTRA_USERNAME_UPDATE_ACCOUNT, editUsername.getText().toString());
        args.putString(EXTRA_EMAIL_UPDATE_ACCOUNT, subscriptionClient.geteMail());
        nextIntent.putExtra("extra.subscription.config", subscriptionConfig);
        nextIntent.putExtras(args);
        startActivityForResult(nextIntent, UPDATE_ACCOUNT_REQUEST);
    }

    /**
     * The result of this screen is only logged in onActivityResult.
     */
    void showForgotAccount() {
        Intent nextIntent;

        nextIntent = new Intent(SubscriptionRestoreActivity.this, SubscriptionForgotActivity.class);
        nextIntent.putExtra("extra.subscription.config", subscriptionConfig);
        startActivityForResult(nextIntent, FORGOT_REQUEST);
    }

    void showSupportPage() {
        Intent nextIntent;
        // Opens the config's support URL in whatever app handles ACTION_VIEW for it.
        nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionConfig.getSupportUrl()));
        startActivity(nextIntent);
    }

    /**
     * OK cancels the dialog rather than dismissing it, so the cancel listener runs and closes the
     * progress dialog still showing from the request.
     */
    public void alertDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(SubscriptionRestoreActivity.this)
                .setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        logi("subscription error dialog cancelled");
                        progressDialog.dismiss();
                    }
                }).create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The message view exists only after show(), so the font is applied afterwards. Any
        // exception is ignored and the text keeps the default font.
        try {
            TextView textView = alertDialog.findViewById(android.R.id.message);

            textView.setTypeface(this.typeface);

        } catch (Exception e) {
            ;
        }

    }

    /**
     * Works like alertDialog, except OK first starts the reset screen and then cancels, which
     * still dismisses the progress dialog.
     */
    public void alertSubscriptionNewError(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(SubscriptionRestoreActivity.this)
                .setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRestoreEmailPage();
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        logi("subscription error dialog cancelled");
                        progressDialog.dismiss();
                    }
                }).create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        try {
            TextView textView = alertDialog.findViewById(android.R.id.message);

            textView.setTypeface(this.typeface);

        } catch (Exception e) {
            ;
        }

    }

    /**
     * Repeats the fetch with the typed User ID but the password returned under USER_PASS_KEY
     * instead of the password field. The handler is rebuilt first so completion again runs
     * subscriptionRequestCompleted on the main thread. data is read directly, so it must not be
     * null.
     */
    public void backgroundReturnTask(Intent data) {
        createSubscriptionHandler();
        final String returnedPassword = data.getStringExtra(USER_PASS_KEY);

        showRequestWaitDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(getClass().getSimpleName(), "fetch active");
                subscription =
                        subscriptionClient.fetchActiveSubscription(editUsername.getText().toString(),
                                returnedPassword, subscriptionConfig.getAppName());
                Log.i(getClass().getSimpleName(), "done");
                Message msg = Message.obtain();

                subscriptionHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Logs under the fixed LOGTAG, unlike the other log calls, which use the class's simple name.
     */
    static void logi(String message) {
        Log.i(LOGTAG, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        logi(String.format("completed activity %d", requestCode));
        // Only a RESULT_OK from the reset screen starts another fetch; any other request code or
        // result is only logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_ACCOUNT_REQUEST:
                    backgroundReturnTask(data);
                    break;
            }
        }

    }
}
