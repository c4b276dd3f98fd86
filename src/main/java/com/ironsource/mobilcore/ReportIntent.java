package com.ironsource.mobilcore;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one report request for the MobileCoreReport service. The put* methods only collect values
 * in two JSON maps, and those maps are written into extras only in send().
 */
final class ReportIntent extends Intent {

	private Context context;
	private JSONObject additional_params;
	private JSONObject flat_additional_params;

	public ReportIntent(Context context, ReportConstants.ReportType reportType) {
		super(context, MobileCoreReport.class);
		this.context = context;

		additional_params = new JSONObject();
		flat_additional_params = new JSONObject();
		// mark this intent as a report service request
		ServiceTypes.ServiceType.SERVICE_TYPE_REPORT.addToIntent("extra_service_type", this);
		// The report type goes out as its ordinal, so reordering the ReportType constants changes
		// the number the service receives.
		putExtra("s#ge1%dp1%dys#gT1%dt1%dr1%do1%dps#ge1%dr", reportType.ordinal());
		putExtra("1%dns#ge1%dk1%do1%dt", MobileCore.getAppIdentifier(context));
		putExtra("s#gds#gis#g_s#ge1%du1%dqs#gi1%dn1%dus#g_s#ga1%dr1%dt1%dxs#ge", ServiceHelper.getInstance(context).getUniqueId());
	}

	/**
	 * Sets the type of result in this report.
	 *
	 * @param resultCode the result code
	 * @return ReportIntent, so you can chain commands
	 */
	public ReportIntent setResult(ReportConstants.ResultCode resultCode) {
		// Both setResult overloads share one key: this one stores an int code, the other a String,
		// and the last call wins.
		putExtra("com.ironsource.mobilecore.MobileCoreReport_extra_result", resultCode.getCode());
		return this;
	}

	/**
	 * Sets the type of result in this report.
	 *
	 * @param result the result
	 * @return ReportIntent, so you can chain commands
	 */
	public ReportIntent setResult(String result) {
		putExtra("com.ironsource.mobilecore.MobileCoreReport_extra_result", result);
		return this;
	}

	/**
	 * Adds a boolean name/value pair to the additional params map.
	 */
	public ReportIntent putBoolean(String name, boolean value) {
		try {
			additional_params.put(name, value);
		} catch (JSONException e) {
			//ignore
		}
		return this;
	}

	/**
	 * Adds a long name/value pair to the flat additional params map
	 */
	public ReportIntent putLong(String name, long value) {
		try {
			// Long values go to the flat map, while putBoolean and putString write to
			// additional_params.
			flat_additional_params.put(name, value);
		} catch (JSONException e) {
			//DO NOTHING
		}
		return this;
	}

	/**
	 * Adds a string name/value pair to the flat additional params map.
	 * <br/>Values of null are ignored.
	 */
	public ReportIntent putFlatString(String name, String value) {
		if (value != null) {
			try {
				flat_additional_params.put(name, value);
			} catch (JSONException e) {
				//DO NOTHING
			}
		}
		return this;
	}

	/**
	 * Adds a string name/value pair to the additional params map.
	 * <br/>Values of null are ignored.
	 *
	 * @param name  Key name
	 * @param value Value
	 */
	public ReportIntent putString(String name, String value) {
		if (value != null) {
			try {
				additional_params.put(name, value);
			} catch (JSONException e) {
				//DO NOTHING
			}
		}
		return this;
	}

	/**
	 * Adds a string array name/value pair to the additional params map.
	 *
	 * @param name Key name
	 * @param list Values
	 */
	public ReportIntent putArray(String name, String[] list) {
		try {
			// A null list throws NullPointerException here, which the catch below does not cover.
			JSONArray jsonArray = new JSONArray(Arrays.asList(list));
			additional_params.put(name, jsonArray);
		} catch (JSONException e) {
			//ignore
		}
		return this;
	}

	/**
	 * Sets the offer params for the report.
	 *
	 * @param jsonArray A json array containing all the data for the offer.
	 */
	public ReportIntent addOffers(JSONArray jsonArray) {
		setOffers(JsonUtils.toJsonString(jsonArray));
		return this;
	}

	/**
	 * Sets the offer params for the report.
	 * This is similar to <code>addOffers(JSONArray)</code>, except it receives one JSONObject.
	 * A null object is ignored.
	 *
	 * @param jsonObject A json object containing all the data for the offer.
	 */
	public ReportIntent addOffers(JSONObject jsonObject) {
		if (jsonObject != null) {
			JSONArray offers = new JSONArray();
			offers.put(jsonObject);
			// Wrapping the single object keeps the offers extra always a JSON array string.
			addOffers(offers);
		}
		return this;
	}

	/**
	 * Sets the offer params for the report.
	 *
	 * @param jsonString A json array string containing all the data for the offer.
	 */
	public ReportIntent setOffers(String jsonString) {
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_offers", jsonString);
		return this;
	}

	/**
	 * Sets the item, event and action for the report.
	 *
	 * @param item   A report item
	 * @param event  A report event
	 * @param action A report action
	 * @return ReportIntent. so you can chain commands
	 */
	public ReportIntent setComponentEvent(String item, String event, String action) {
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_component", item);
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_event", event);
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_action", action);
		return this;
	}

	/**
	 * Sets the flow source and flow type for this report.
	 *
	 * @param from Flow source
	 * @param to   Flow type
	 * @return ReportIntent, so you can chain commands
	 */
	public ReportIntent setFlow(String from, String to) {
		putExtra("com.ironsource.mobilecore.MobileCoreReport_extra_flow", from);
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_flow_type", to);
		return this;
	}

	/**
	 * Adds a formatted exception message to the report with a description of the class, method and line
	 * of the caller.
	 * <p>You may instead use <code>setError(String)</code> if you do not have an exception.
	 *
	 * @param ex thrown exception
	 * @return ReportIntent, so you can chain commands
	 */
	public ReportIntent setException(Exception ex) {
		// setException, setError and setExceptionWithMessage all write the same extra, so the last
		// one called wins.
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_ex", ErrorFormatter.format(ex, describeCaller()));
		return this;
	}

	private String describeCaller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Fallback if no stack frame below matches. The result is then a bare class name, without
		// the method and line details.
		String caller = stack[1].getClassName(); // in case we do not find our class
		try {
			for (StackTraceElement e : stack) {
				String clazz = e.getClassName();
				if (clazz == null)
					continue;
				// Skips frames outside this package and frames of this class itself. The first
				// frame kept is the nearest caller inside the package. The name check uses
				// contains, so subpackages also match.
				if (!clazz.contains(getClass().getPackage().getName())
						|| clazz.equals(getClass().getName()))
					continue;
				caller = "class: " + e.getClassName() +
						" ### method: " + e.getMethodName() +
						" ### line: " + e.getLineNumber();
				break;
			}
		} catch (Exception e) {
			//ignore
		}
		return caller;
	}

	/**
	 * Adds a generic error to the report. Supports a textual message only, prefixed with a description
	 * of the caller.
	 * <br/>You may instead use <code>setException(Exception)</code> if an exception occurred.
	 *
	 * @param error error message/description
	 * @return ReportIntent, so you can chain commands
	 */
	public ReportIntent setError(String error) {
		// For example, the caller description plus "timeout" gives "class: X ### method: m ###
		// line: 42 ### timeout".
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_ex", describeCaller() + " ### " + error);
		return this;
	}

	/**
	 * Adds a generic error to the report together with the formatted <code>Exception</code> data.
	 *
	 * @param ex    exception that happened
	 * @param error error message/description
	 * @return ReportIntent, so you can chain commands
	 */
	public ReportIntent setExceptionWithMessage(Exception ex, String error) {
		putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_ex", ErrorFormatter.format(ex, describeCaller()) + " ### " + error);
		return this;
	}

	/**
	 * Add pairs of key and value to the additional params. Null pairs are skipped.
	 */
	public ReportIntent putParams(ReportParams.ParamPair[] paramPairs) {
		// A null array throws NullPointerException. Only null entries inside it are skipped.
		for (ReportParams.ParamPair p : paramPairs) {
			try {
				if (p != null) {
					additional_params.put(p.key, p.value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * Sends out the report
	 */
	public void send() {

		// Set additional params
		if (additional_params.length() > 0)
			putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_additional_params", additional_params.toString());

		// Set flat additional params
		if (flat_additional_params.length() > 0)
			putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_flat_additional_params", flat_additional_params.toString());

		// The maps are serialised at this point only, so values added after send() are not in this
		// report. Calling send() again rebuilds both extras and starts the service again.
		context.startService(this);
	}

}
