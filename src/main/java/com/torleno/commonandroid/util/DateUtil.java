/*
 * Date helpers: day of year, current time in milliseconds, MM/dd/yyyy formatting, parsing
 * expiration strings, and two checks of the current time against fixed cutoff dates, one limited
 * to once a day through preferences.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Pattern is four-digit year, English month abbreviation and two-digit day. A string that
     * fails to parse is logged, then expDate.getTime() throws NullPointerException.
     */
    public long formatExpirationDate(String expDateStr) {
        Date expDate = null;
        long expirationDateInLong = 0;
        SimpleDateFormat expDateformat = new SimpleDateFormat("yyyyMMMdd", Locale.US);

        try {
            expDate = expDateformat.parse(expDateStr);
        } catch (ParseException e) {
            Log.i(getClass().getSimpleName(), e.getMessage());
        }
        expirationDateInLong = expDate.getTime();

        Log.i(getClass().getSimpleName(), "expiration date in long= " + expirationDateInLong + " expiration date in string= " + expDateStr);
        return expirationDateInLong;
    }

    public static long getTimeInstance() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String getDate(long milliseconds) {

        // Uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns true at most once per calendar day: only when the stored last-launch date does not
     * contain today's date, in which case today is stored and the result is whether now is after
     * the cutoff. Any exception yields false.
     */
    public static boolean getSunSetNotificationDate(Context mContext) {

        Calendar calendar = null;
        boolean maTriggerNotification = false;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            // Parsed as local midnight of the cutoff day; after() needs a strictly later instant.
            Date sunsetDate = sdf.parse("11/01/2022");

            String lastLaunchDate = PrefUtil.getLastSunsetTriggeredDate(mContext, "LAST_LAUNCH_DATE");
            String todayDate = sdf.format(currentDate);
            // Today is recorded before the cutoff check, so a call before the cutoff still uses up
            // the day.
            if (!lastLaunchDate.contains(todayDate)) {
                PrefUtil.setLastLaunchDate(mContext, sdf.format(currentDate));
                if (currentDate.after(sunsetDate))
                    maTriggerNotification = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maTriggerNotification;
    }

    /**
     * No per-day limit: true whenever the current time is after the fixed date; a parse failure
     * leaves false.
     */
    public static boolean getSunSetTriggeredDate (Context mContext) {
        boolean maTriggerNotification = false;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            Date currentDate = calendar.getTime();
            Date persistDate = sdf.parse("12/01/2022");
            if (currentDate.after(persistDate)) {
                maTriggerNotification = true;
            }
        }catch (Exception ex){
            // an unparsable date means no notification
        }

        return maTriggerNotification;
    }
}
