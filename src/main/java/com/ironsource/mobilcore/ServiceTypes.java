/*
 * Names request kinds; a kind marks an intent by storing its enum name under a key the caller
 * picks.
 */
package com.ironsource.mobilcore;

import android.content.Intent;

final class ServiceTypes {

	enum ServiceType {
		SERVICE_TYPE_REPORT;

		/**
		 * Marks the intent as a request of this service type.
		 */
		public void addToIntent(String key, Intent intent) {
			intent.putExtra(key, name());
		}
	}
}
