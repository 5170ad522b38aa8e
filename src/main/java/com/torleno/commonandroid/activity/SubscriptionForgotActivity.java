package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torleno.commonandroid.util.DeviceUtil;
import com.torleno.commonandroid.util.SubscriptionServiceClient;
import com.torleno.commonandroid.widget.TorlenoBlueButton;

/**
 * Asks the subscription service to send a forgotten password to the User ID's e-mail address.
 */
public class SubscriptionForgotActivity extends Activity {
    static final int VIEW_ID_LEFT_HEADER = 100;
    static final String MESSAGE_NO_USERNAME = SubscriptionRestoreActivity.MESSAGE_NO_USERNAME;

    SubscriptionActivity.SubscriptionConfig subscriptionConfig;
    SubscriptionServiceClient subscriptionClient;
    LinearLayout form;
    EditText editUsername;
    Button sendButton;
    TextView statusMessage;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptionClient = new SubscriptionServiceClient(this);
        subscriptionConfig =
                (SubscriptionActivity.SubscriptionConfig) getIntent().getExtras().get("extra.subscription.config");
        setContentView(createUi());
    }

    View createUi() {
        RelativeLayout uiLayout = new RelativeLayout(this);
        uiLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
        new LogoHeaderCreator().addHeader(this, uiLayout, VIEW_ID_LEFT_HEADER,
                subscriptionConfig.getLeftSplashResource(), subscriptionConfig.getRightSplashResource());

        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(20, 20, 20, 20);
        RelativeLayout.LayoutParams formParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        formParams.addRule(RelativeLayout.BELOW, VIEW_ID_LEFT_HEADER);
        uiLayout.addView(form, formParams);

        addFields();

        sendButton = new TorlenoBlueButton(this);
        sendButton.setText(getSendButtonLabel());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) new DeviceUtil().convertDeviceIndependentToPhysical(this, 33.0f));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.setMargins(0, 20, 0, 20);
        form.addView(sendButton, buttonParams);

        statusMessage = new TextView(this);
        form.addView(statusMessage);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        scrollView.addView(uiLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return scrollView;
    }

    EditText addField(String label, String hint) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        form.addView(labelView);
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }

    void addFields() {
        editUsername = addField("User ID:", "Enter user id");
    }

    String getSendButtonLabel() {
        return "Send Password";
    }

    void send() {
        if (editUsername.getText().toString().equals("")) {
            statusMessage.setText(MESSAGE_NO_USERNAME);
            return;
        }
        startRequest();
    }

    /**
     * Sends the request on a background thread under a wait dialog, then reports on this thread.
     */
    void startRequest() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        requestCompleted();
                    }
                });
            }
        }).start();
    }

    void sendRequest() {
        subscriptionClient.requestForgotPassword(editUsername.getText().toString(), subscriptionConfig.getAppName());
    }

    void requestCompleted() {
        statusMessage.setText(subscriptionClient.getResponseCode() == -1
                ? SubscriptionRestoreActivity.MESSAGE_SERVER_DOWN : subscriptionClient.getResponseCodeMessage());
    }
}
