package com.torleno.commonandroid.db;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An object holding details about a user's subscription
 * 
 *
 */
public class SubscriptionDetails {

    /**
     * MM/dd/yyyy with Locale.US, for example "03/15/2024". Dates are parsed with the device's
     * default time zone.
     */
    static final String DATE_FORMAT="MM/dd/yyyy";
    /**
     * 86,400,000 milliseconds.
     */
    static final long MILLIS_PER_DAY=1000*60*60*24;

    String username;
    String password;
    String startDate;
    String endDate;
    boolean expired;
    boolean activated;

    /**
     * Get the username (subscription id) for this subscription
     * @return the subscription id
     */
    public String getUsername() {
        return username;
    }
    /**
     * Set the username (subscription id) for this subscription
     * @param username the subscription id
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * Get the password associated with the username (subscription id)
     * @return the password
     */
    public String getPassword() {
        return password;
    }
    /**
     * Set the password for the subscription id
     * @param password the password
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Get the subscription start date as a string
     * in the format @see #DATE_FORMAT
     * @return the start date
     */
    public String getStartDate() {
        return startDate;
    }
    
    /**
     * Set the subscription start date
     * @param dt the start date
     */
    public void setStartDate(Date dt) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        this.startDate = sdf.format(dt);
    }


    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    public String getEndDate() {
        return endDate;
    }
    
    /**
     * Returns null if the end date cannot be parsed. A null endDate is not caught here.
     */
    public Date getEndDateAsDate() {
    
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date retDate=null;
        try {
            retDate=sdf.parse(endDate);
        } catch(ParseException e) {
            Log.i(getClass().getSimpleName(), "parse exception: "+endDate);
        }
        return retDate;
    }
    
    public void setEndDate(Date dt) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        this.endDate = sdf.format(dt);
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    public boolean isExpired() {
        return expired;
    }
    
    public void setExpired(boolean expired) {
        this.expired = expired;
    }
    
    public boolean hasBeenActivated() {
		return activated;
	}
	
	
    public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
     * Calculate whether the subscription is active. This is a calculation that also
     * explicitly takes into account the subscription start and end dates. (Active =
     * if subscription has NOT expired, and now is between subscription start and
     * end date.)
     */
    public boolean calcIsActive() {
        // An expired flag, or a missing date, makes the subscription inactive without parsing.
        if (isExpired() || startDate == null || endDate == null) return false;
        
        SimpleDateFormat sdf;
        boolean active = false;
        Date start, end, now;
        
        try {
            // A parsed date is midnight at the start of that day. With end "03/15/2024", any
            // moment after 00:00 on March 15 is past the end, so the last day itself is not
            // counted.
            sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            start = sdf.parse(startDate);
            end = sdf.parse(endDate);
            now = Calendar.getInstance().getTime();
            
            // The bounds are inclusive: a now exactly equal to start or end counts as active.
            if (now.getTime() < start.getTime()) {	//today is before subscription start date: too soon to be valid
            	active = false;
            } else if (now.getTime() > end.getTime()) {	//today is after subscription end date: subscription is too old to be valid
            	active = false;
            } else {
            	active=true;
            }
            Log.i(getClass().getSimpleName(), "start= "+start);
            Log.i(getClass().getSimpleName(), "end= "+end);
            Log.i(getClass().getSimpleName(), "now= "+now);
        }
        catch(ParseException e) {
            Log.i(getClass().getSimpleName(), "startDate= "+startDate);
            Log.i(getClass().getSimpleName(), "endDate= "+endDate);
            
            Log.i(getClass().getSimpleName(), "inactive due to date parse error");
        }
        
        return active;
    }
    
    
}
