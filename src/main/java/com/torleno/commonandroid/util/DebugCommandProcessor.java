/*
 * Handles a "$debugenv <name>" text command that switches the content server stored in
 * preferences, shows a toast and resets the stored published timestamp to 0 so the next update
 * check treats any content as newer. ContentUpdateManager reads the stored key when constructed,
 * so the switch takes effect for managers built afterwards.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.widget.Toast;

public class DebugCommandProcessor {
    public void process(Context context, String command) {
        // Splits on single spaces only, so "$debugenv  qa" with two spaces yields three tokens and
        // is ignored.
        String[] tokens = command.split(" ");
        if (tokens[0].equals("$debugenv")) {
            // Anything but exactly one argument is ignored, as is an unknown server name below.
            if (tokens.length != 2) {
                return;
            }
            if (tokens[1].equals("prod")) {
                setServerUrl(context, PrefUtil.PROD_SERVER_KEY, "prod server is used");
                clearLastPublishedTimestamp(context);
            } else if (tokens[1].equals("int")) {
                setServerUrl(context, PrefUtil.INT_SERVER_KEY, "int server is used");
                clearLastPublishedTimestamp(context);
            } else if (tokens[1].equals("qa")) {
                setServerUrl(context, PrefUtil.QA_SERVER_KEY, "qa server is used");
                clearLastPublishedTimestamp(context);
            } else if (tokens[1].equals("pre")) {
                setServerUrl(context, PrefUtil.PRE_SERVER_KEY, "pre server is used");
                clearLastPublishedTimestamp(context);
            } else if (tokens[1].equals("maint")) {
                setServerUrl(context, PrefUtil.MAINT_SERVER_KEY, "maint server is used");
                clearLastPublishedTimestamp(context);
            }
        }
    }

    /**
     * Stores the server key as an int, the type setServer reads back.
     */
    private void setServerUrl(Context context, int key, String msg) {
        PrefUtil.setValue(context, PrefUtil.SERVER_URL_KEY, key);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void clearLastPublishedTimestamp(Context context) {
        // Stored as a long so it matches getLongValue in ContentUpdateManager.
        PrefUtil.setValue(context, PrefUtil.LAST_PUBLISHED_TIMESTAMP_KEY, 0L);
    }
}
