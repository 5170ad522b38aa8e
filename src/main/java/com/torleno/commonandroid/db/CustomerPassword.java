package com.torleno.commonandroid.db;

import java.util.Calendar;
import java.util.Date;

/**
 * An enterprise customer password with its start and end dates (MM/dd/yyyy) and its expired flag.
 * It is active on the same terms as a subscription.
 */
public class CustomerPassword extends SubscriptionDetails {

	/**
	 * Whole days from now to the end date; 0 or less once the end date is past.
	 */
	public long calcDaysUntilExpiration() {
		Date end = (endDate == null) ? null : getEndDateAsDate();
		if (end == null) {
			return 0;
		}
		return (end.getTime() - Calendar.getInstance().getTimeInMillis()) / MILLIS_PER_DAY;
	}
}
