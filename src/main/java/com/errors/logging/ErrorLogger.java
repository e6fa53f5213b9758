package com.errors.logging;

import android.util.Log;

/**
 * Logs a caught exception and hands it on to the crash reporter.
 */
public class ErrorLogger {

	public static void log(Exception e) {
		// String.valueOf turns a null message into the text "null".
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
		com.a.a.a_2.a(e);
	}
}
