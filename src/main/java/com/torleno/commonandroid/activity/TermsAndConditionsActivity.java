/*
 * Shows the terms page from a bundled HTML asset in a WebView and records the user's answer in
 * preferences through PrefUtil. Agree stores true under "eula_show_needed_key" and finishes with
 * RESULT_OK. Disagree stores the decline flag and asks for confirmation. Continue returns to the
 * page, while confirming stores false under the same key and finishes with RESULT_CANCELED.
 */
package com.torleno.commonandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torleno.commonandroid.R;
import com.torleno.commonandroid.util.PrefUtil;

import java.util.Map;

public class TermsAndConditionsActivity extends Activity {
    WebView webviewEula;
    Button agreeBtn;
    Button disagreeBtn;
    Typeface typeface;



    // Intent extra keys
    public static final String ASSET_NAME = "asset";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String URL = "url";
    public static final String TOKEN_REPLACEMENTS = "tokenMap";



    private String assetName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_display_screen);
        webviewEula = findViewById(R.id.webview_eula);
        agreeBtn = findViewById(R.id.btn_agree);
        disagreeBtn = findViewById(R.id.btn_disagree);



        Intent intent = this.getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; a missing key just yields null through these casts.
        assetName = (String) intent.getExtras().get(ASSET_NAME);
        String content = (String) intent.getExtras().get(CONTENT);
        String title = (String) intent.getExtras().get(TITLE);
        String url = (String) intent.getExtras().get(URL);
        Map tokenMap = (Map) intent.getExtras().get(TOKEN_REPLACEMENTS);

        this.typeface = ResourcesCompat.getFont(this, R.font.app_font);
        setTitle(getString(R.string.terms_conditions));
        webviewEula.getSettings().setJavaScriptEnabled(true);
        webviewEula.loadUrl("file:///android_asset/Eula_Disclaimer.htm");

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is stored before setResult and finish, so it is already set when the
                // caller handles RESULT_OK.
                PrefUtil.setValue(TermsAndConditionsActivity.this, "eula_show_needed_key", true);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decline flag is written before the dialog appears, so it stays set even if
                // the user then picks Continue.
                markDeclinedEula();
                showEulaDialog();
            }
        });

    }

    public void markDeclinedEula()
    {
        PrefUtil.setValue(this, "eula_decline_key", true);
    }


    /**
     * The dialog cannot be closed by back or by touching outside, so the user must press one of
     * its two buttons.
     */
    public void showEulaDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(TermsAndConditionsActivity.this)
                .setTitle("Are you sure?")
                .setMessage("The use of this app requires agreement to the Terms and Conditions")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming clears the show flag that Agree would set, then returns
                        // RESULT_CANCELED to the caller.
                        PrefUtil.setValue(TermsAndConditionsActivity.this, "eula_show_needed_key", false);
                        setResult(Activity.RESULT_CANCELED);
                        finish();


                    }
                })
                .create();


        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The message view exists only after show(). Any exception while setting its font is
        // ignored, and the text keeps the default font.
        try {
            TextView textView = alertDialog.findViewById(android.R.id.message);

            textView.setTypeface(this.typeface);

        } catch (Exception e) {
            ;
        }

    }

}
