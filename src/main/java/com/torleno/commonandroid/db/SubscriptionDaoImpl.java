/*
 * Stores and loads one subscription record in a private SharedPreferences file, with each field
 * encrypted by the injected AESCryptor under its own key. setContext and setCryptor must be called
 * before fetchSubscription or persistSubscription, because both methods dereference those fields
 * at once. fetchSubscription decrypts every field and maps the two flags from "0" or other text to
 * booleans. If a non-empty, unexpired record with both dates no longer passes calcIsActive, it
 * sets expired and writes the whole record back through persistSubscription.
 */
package com.torleno.commonandroid.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torleno.commonandroid.util.AESCryptor;

public class SubscriptionDaoImpl {

    /**
     * fetchSubscription and persistSubscription read and write under these same names, so changing
     * a value leaves entries already stored under the old name unread.
     */
    static final String KEY_SUBSCRIPTION_USERNAME = "mdxsub_u";
    static final String KEY_SUBSCRIPTION_PASSWORD = "mdxsub_p";
    static final String KEY_SUBSCRIPTION_STARTDATE = "mdxsub_start";
    static final String KEY_SUBSCRIPTION_ENDDATE = "mdxsub_end";
    static final String KEY_SUBSCRIPTION_EXPIRED = "mdxsub_expired";
    static final String KEY_SUBSCRIPTION_ACTIVATED = "mdxsub_activated";

    /**
     * These fields are null until the setters below run.
     */
    Context context;
    String prefsName;
    AESCryptor cryptor;
    String externalFilename;
    
    public void setPreferencesName(String pref) {
        prefsName = pref;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCryptor(AESCryptor cryptor) {
        this.cryptor = cryptor;
    }
    
    
    public SubscriptionDetails fetchSubscription() {

        SubscriptionDetails subDetails = new SubscriptionDetails();
        SharedPreferences pref = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Absent keys default to an encrypted empty string, so decrypt returns "" instead of null
        // or throwing; a never-saved record comes back with username "".
        String emptyText = cryptor.encrypt("");
        try {
            subDetails.setUsername(cryptor.decrypt(pref.getString(
                    KEY_SUBSCRIPTION_USERNAME, emptyText)));
            subDetails.setPassword(cryptor.decrypt(pref.getString(
                    KEY_SUBSCRIPTION_PASSWORD, emptyText)));
            subDetails.setStartDate(cryptor.decrypt(pref.getString(
                    KEY_SUBSCRIPTION_STARTDATE, emptyText)));
            subDetails.setEndDate(cryptor.decrypt((pref.getString(
                    KEY_SUBSCRIPTION_ENDDATE, emptyText))));

            // An absent flag defaults to encrypted "0" and so reads as false; any decrypted text
            // other than "0" counts as true, and persistSubscription writes only "1" or "0".
            String expiredStr = cryptor.decrypt(pref.getString(
                    KEY_SUBSCRIPTION_EXPIRED, cryptor.encrypt("0")));
            subDetails.setExpired(expiredStr == null ? false : !expiredStr
                    .equals("0"));
            String activatedStr = cryptor.decrypt(pref.getString(
                    KEY_SUBSCRIPTION_ACTIVATED, cryptor.encrypt("0")));
            subDetails.setActivated(activatedStr == null ? false : !(activatedStr
                    .equals("0")));
        } catch (AESCryptor.CryptorException e) {
        	Log.i(getClass().getSimpleName(), "cryptor exception: "+e.getMessage(), e);
            // A CryptorException from any field, for example data written under another key, keeps
            // the fields already set but nulls the username, so the expiry check below is skipped
            // for it.
            subDetails.setUsername(null);
        }
        
        //sanity check expiration
        if (subDetails.getUsername() != null && !subDetails.getUsername().equals("") && !subDetails.isExpired() &&
        		subDetails.getStartDate() != null && subDetails.getEndDate() != null && !subDetails.calcIsActive()) {
        		// Reached only for a record with a non-empty username, not yet flagged expired,
        		// with both dates present, yet calcIsActive false: an end date already passed, a
        		// start date still ahead, or a date that fails to parse.
        		Log.i(getClass().getSimpleName(), "marking sub expired");
        		subDetails.setExpired(true);
        		// The flag is saved so later fetches see it without re-parsing;
        		// persistSubscription re-encrypts and rewrites all six fields, not only this one.
        		persistSubscription(subDetails);
        }

    	Log.i(getClass().getSimpleName(), "subscription username: " + subDetails.getUsername());
    	Log.i(getClass().getSimpleName(), "subscription expired: " + subDetails.isExpired());

        return subDetails;
    }

    /**
     * A null field encrypts to null, and Android treats putString with null like remove, so a
     * later fetch reads that field's default.
     */
    public void persistSubscription(SubscriptionDetails subDetails) {
        SharedPreferences pref = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString(KEY_SUBSCRIPTION_USERNAME,
                cryptor.encrypt(subDetails.getUsername()));
        edit.putString(KEY_SUBSCRIPTION_PASSWORD,
                cryptor.encrypt(subDetails.getPassword()));
        edit.putString(KEY_SUBSCRIPTION_STARTDATE,
                cryptor.encrypt(subDetails.getStartDate()));
        edit.putString(KEY_SUBSCRIPTION_ENDDATE,
                cryptor.encrypt(subDetails.getEndDate()));
        edit.putString(KEY_SUBSCRIPTION_EXPIRED,
                cryptor.encrypt(subDetails.isExpired() ? "1" : "0"));
        edit.putString(KEY_SUBSCRIPTION_ACTIVATED, cryptor.encrypt(subDetails
                .hasBeenActivated() ? "1" : "0"));

        // commit writes synchronously on the calling thread before returning.
        edit.commit();
    }

}
