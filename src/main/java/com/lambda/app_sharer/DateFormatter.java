/*
 * Formats a date as day, full month name and year in the device's default locale, returning an
 * empty string on any failure.
 */
package com.lambda.app_sharer;

import com.errors.logging.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
	public static String formatDate(Date date) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
			return dateFormat.format(date);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return "";
		}
	}
}
