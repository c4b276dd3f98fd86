/*
 * Builds error text from the caller description, then " ### " and the exception's full stack
 * trace.
 */
package com.ironsource.mobilcore;

import android.util.Log;

final class ErrorFormatter {

	/**
	 * The caller description, then the exception's class, message and stack trace.
	 */
	static String format(Exception ex, String caller) {
		return caller + " ### " + Log.getStackTraceString(ex);
	}
}
