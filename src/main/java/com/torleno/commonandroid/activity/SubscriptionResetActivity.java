package com.torleno.commonandroid.activity;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Updates a subscription account that the service asked to update (response code 19): the
 * account's e-mail address and a new password. On success it returns the new password.
 */
public class SubscriptionResetActivity extends SubscriptionForgotActivity {
    static final String MESSAGE_NO_EMAIL = "Please enter your e-mail address to continue.";

    EditText editEmail;
    EditText editPassword;

    @Override
    void addFields() {
        editEmail = addField("E-mail:", "Enter e-mail address");
        editEmail.setText(getIntent().getStringExtra("eMail"));
        editPassword = addField("New password:", "Enter new password");
        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    String getSendButtonLabel() {
        return "Update Account";
    }

    @Override
    void send() {
        if (editEmail.getText().toString().equals("")) {
            statusMessage.setText(MESSAGE_NO_EMAIL);
        } else if (editPassword.getText().toString().equals("")) {
            statusMessage.setText(SubscriptionRestoreActivity.MESSAGE_NO_PASSWORD);
        } else {
            startRequest();
        }
    }

    @Override
    void sendRequest() {
        subscriptionClient.requestAccountUpdate(getIntent().getStringExtra("updateAccount"), editEmail.getText().toString(),
                editPassword.getText().toString(), subscriptionConfig.getAppName());
    }

    @Override
    void requestCompleted() {
        if (subscriptionClient.getResponseCode() == 0) {
            setResult(RESULT_OK, new Intent().putExtra("userPasskey", editPassword.getText().toString()));
            finish();
        } else {
            super.requestCompleted();
        }
    }
}
