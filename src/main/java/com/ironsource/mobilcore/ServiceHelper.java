/*
 * Process-wide singleton over the app's private "mobilcore" preferences, used to keep one random
 * UUID for each install.
 */
package com.ironsource.mobilcore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

final class ServiceHelper {

	private static ServiceHelper instance;
	private final SharedPreferences prefs;

	private ServiceHelper(Context context) {
		prefs = context.getSharedPreferences("mobilcore", Context.MODE_PRIVATE);
	}

	static synchronized ServiceHelper getInstance(Context context) {
		if (instance == null)
			instance = new ServiceHelper(context.getApplicationContext());
		return instance;
	}

	/**
	 * An id made once for this install and kept in the app's preferences.
	 */
	synchronized String getUniqueId() {
		String id = prefs.getString("unique_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// apply writes in the background, while the synchronized method keeps two threads in
			// one process from making different ids.
			prefs.edit().putString("unique_id", id).apply();
		}
		return id;
	}
}
