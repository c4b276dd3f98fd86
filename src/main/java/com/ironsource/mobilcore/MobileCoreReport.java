/*
 * Android service that takes each start request on its own. It logs only requests whose
 * service-type extra holds the report mark. It copies every extra of such a request into one JSON
 * object and logs that object under one tag. It then stops itself, whether or not the request was
 * a report.
 */
package com.ironsource.mobilcore;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the requests that ReportIntent sends. Nothing names where a report goes, so each
 * report is written to the log as one JSON object of all its extras.
 */
public class MobileCoreReport extends Service {

	private static final String TAG = "MobileCoreReport";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// only requests that carry the report mark are reports
		if (intent != null && ServiceTypes.ServiceType.SERVICE_TYPE_REPORT.name().equals(intent.getStringExtra("extra_service_type"))) {
			JSONObject report = new JSONObject();
			Bundle extras = intent.getExtras();
			try {
				// If put throws, the loop ends early, and the extras copied before that key are
				// still logged.
				for (String key : extras.keySet())
					report.put(key, extras.get(key));
			} catch (JSONException e) {
				//ignore
			}
			Log.i(TAG, report.toString());
		}
		// Stopping with this startId ends the service once this request is handled, and
		// START_NOT_STICKY keeps the system from restarting it after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
