/*
 * Gives report code one name for the host app: the context's package name.
 */
package com.ironsource.mobilcore;

import android.content.Context;

final class MobileCore {

	/**
	 * The host app's identifier: its package name.
	 */
	static String getAppIdentifier(Context context) {
		return context.getPackageName();
	}
}
