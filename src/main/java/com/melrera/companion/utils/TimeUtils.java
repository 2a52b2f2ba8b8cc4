/*
 * Turns a duration in milliseconds into a short age string using only the largest unit that fits,
 * with months as 30 days and years as 365 days. fromTimeToAge adds the report_age_base string
 * before the value for French or after it for English, while fromTimeToAgeLite leaves it out.
 * Durations under one minute give the time_utils_now string. getDaysTextFromActualDateToNow counts
 * whole days from a date to the current time.
 */
package com.melrera.companion.utils;

import android.content.Context;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

	// Year, Month, Week, Day, Hour, Minute
	public static final List<Long> units = Arrays.asList(
			TimeUnit.DAYS.toMillis(365),
			TimeUnit.DAYS.toMillis(30),
			TimeUnit.DAYS.toMillis(7),
			TimeUnit.DAYS.toMillis(1),
			TimeUnit.HOURS.toMillis(1),
			TimeUnit.MINUTES.toMillis(1));

	/**
	 * Input is a duration, not a timestamp: 5,400,000 ms is 0 years down to 1 hour, giving "1
	 * hour" plus the base string. Zero or negative input matches no unit and returns the "now"
	 * string.
	 */
	public static String fromTimeToAge(Context context, long currentTime) {
		String currentTimeAge = "";

		final List<String> unitsString = Arrays.asList(
				context.getResources().getString(R.string.time_utils_year),
				context.getResources().getString(R.string.time_utils_month),
				context.getResources().getString(R.string.time_utils_week),
				context.getResources().getString(R.string.time_utils_day),
				context.getResources().getString(R.string.time_utils_hour),
				context.getResources().getString(R.string.time_utils_minute));

		// Convert time to age string
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < units.size(); i++) {
			long current = units.get(i);
			// Integer division truncates, so 13 days yields "1 week".
			long temp = currentTime / current;
			if (temp > 0) {
				if (Locale.FRENCH.getLanguage().equals(ApplicationContext.LANGUAGE_CODE)){
					sb.append(context.getResources().getString(R.string.report_age_base));
					sb.append(" ");
				}
				// An "s" is added only when the count is above 1 and the unit string does not
				// already end in "s".
				sb.append(temp).append(" ").append(unitsString.get(i)).append(temp > 1 ? (unitsString.get(i).endsWith("s") ? "" : "s") : "");
				if (Locale.ENGLISH.getLanguage().equals(ApplicationContext.LANGUAGE_CODE)) {
					sb.append(" " + context.getResources().getString(R.string.report_age_base));
				}
				// Stops at the first nonzero unit, so smaller units never appear.
				break;
			}
		}

		if ("".equals(sb.toString())) {
			currentTimeAge = context.getResources().getString(R.string.time_utils_now);
		} else {
			currentTimeAge = sb.toString();
		}

		return currentTimeAge;
	}

	public static String fromTimeToAgeLite(Context context, long currentTime) {
		String currentTimeAge = "";

		final List<String> unitsString = Arrays.asList(
				context.getResources().getString(R.string.time_utils_year),
				context.getResources().getString(R.string.time_utils_month),
				context.getResources().getString(R.string.time_utils_week),
				context.getResources().getString(R.string.time_utils_day),
				context.getResources().getString(R.string.time_utils_hour),
				context.getResources().getString(R.string.time_utils_minute));

		// Convert time to age string
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < units.size(); i++) {
			long current = units.get(i);
			long temp = currentTime / current;
			if (temp > 0) {
				sb.append(temp).append(" ").append(unitsString.get(i)).append(temp > 1 ? (unitsString.get(i).endsWith("s") ? "" : "s") : "");
				break;
			}
		}

		if ("".equals(sb.toString())) {
			currentTimeAge = context.getResources().getString(R.string.time_utils_now);
		} else {
			currentTimeAge = sb.toString();
		}

		return currentTimeAge;
	}
	
	public static String getDaysTextFromActualDateToNow(Context context, Date startDate){
		// A future date gives a negative difference, so the day count is negative and gets no
		// plural "s".
		long diff = new Date().getTime() - startDate.getTime();

		StringBuffer sb = new StringBuffer();
		Long days = diff / TimeUnit.DAYS.toMillis(1);
		// Any gap under 24 hours, in either direction, gives an empty string rather than "0 days".
		if (days == 0){
			return "";
		}
		sb.append(days).append(" ").append(context.getResources().getString(R.string.time_utils_day)).append(days > 1 ? (context.getResources().getString(R.string.time_utils_day).endsWith("s") ? "" : "s") : "");
		return sb.toString();
	}
}
