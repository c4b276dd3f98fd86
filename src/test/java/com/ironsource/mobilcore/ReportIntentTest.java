/*
 * Robolectric tests of ReportIntent built for error reports. They cover the extras set by the
 * constructor, the setters, the parameter maps written only on send, and error text that begins
 * with the caller. They also cover the round trip through MobileCoreReport's log. All tests share
 * one Application, and ShadowLog keeps entries across service runs within a test.
 */
package com.ironsource.mobilcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportIntentTest {

	// the keys as ReportIntent writes them
	private static final String TYPE = "s#ge1%dp1%dys#gT1%dt1%dr1%do1%dps#ge1%dr";
	private static final String APP = "1%dns#ge1%dk1%do1%dt";
	private static final String UID = "s#gds#gis#g_s#ge1%du1%dqs#gi1%dn1%dus#g_s#ga1%dr1%dt1%dxs#ge";
	private static final String EXTRA = "com.ironsource.mobilcore.MobileCoreReport_extra_";
	private static final String ADDITIONAL = EXTRA + "additional_params";
	private static final String FLAT = EXTRA + "flat_additional_params";

	private final Application app = RuntimeEnvironment.getApplication();

	private ReportIntent report() {
		return new ReportIntent(app, ReportConstants.ReportType.REPORT_TYPE_ERROR);
	}

	/** Runs the request as Android would and returns what the service logged. */
	private List<ShadowLog.LogItem> runService(Intent request) {
		// Creates the service with the request and delivers it with flags 0 and startId 1; every
		// run must end with the service stopping itself.
		ServiceController<MobileCoreReport> service = Robolectric.buildService(MobileCoreReport.class, request).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Returns every entry logged under the tag so far in this test, so a second run sees the
		// first run's entry too.
		return ShadowLog.getLogsForTag("MobileCoreReport");
	}

	@Test
	public void constructorTargetsServiceWithTypeAppAndInstallId() {
		ReportIntent r = report();
		assertEquals(MobileCoreReport.class.getName(), r.getComponent().getClassName());
		// The type is stored as its ordinal, so REPORT_TYPE_ERROR reads back as 1.
		assertEquals(ReportConstants.ReportType.REPORT_TYPE_ERROR.ordinal(), r.getIntExtra(TYPE, -1));
		assertEquals(app.getPackageName(), r.getStringExtra(APP));
		assertNotNull(r.getStringExtra(UID));
		// A second ReportIntent gets the same install id, because ServiceHelper keeps it in
		// preferences.
		assertEquals(r.getStringExtra(UID), report().getStringExtra(UID));
	}

	@Test
	public void settersWriteTheirExtras() throws Exception {
		ReportIntent r = report().setResult(ReportConstants.ResultCode.RESULT_FAILURE)
				.setComponentEvent("item", "event", "action").setFlow("from", "to");
		assertEquals(1, r.getIntExtra("com.ironsource.mobilecore.MobileCoreReport_extra_result", -1));
		assertEquals("item", r.getStringExtra(EXTRA + "component"));
		assertEquals("event", r.getStringExtra(EXTRA + "event"));
		assertEquals("action", r.getStringExtra(EXTRA + "action"));
		assertEquals("from", r.getStringExtra("com.ironsource.mobilecore.MobileCoreReport_extra_flow"));
		assertEquals("to", r.getStringExtra(EXTRA + "flow_type"));
		r.setResult("done");
		assertEquals("done", r.getStringExtra("com.ironsource.mobilecore.MobileCoreReport_extra_result"));

		r.addOffers(new JSONObject().put("id", 7));
		// A single JSONObject is wrapped in a one-element array.
		assertEquals("[{\"id\":7}]", r.getStringExtra(EXTRA + "offers"));
		r.addOffers((JSONObject) null);
		// A null object leaves the offers already stored unchanged.
		assertEquals("[{\"id\":7}]", r.getStringExtra(EXTRA + "offers"));
		r.addOffers(new JSONArray().put(1).put(2));
		// An array replaces the stored offers rather than adding to them.
		assertEquals("[1,2]", r.getStringExtra(EXTRA + "offers"));
	}

	@Test
	public void sendWritesOnlyNonEmptyMapsAndSkipsNulls() throws Exception {
		ReportIntent r = report().putBoolean("b", true).putString("s", "v").putString("none", null)
				.putArray("a", new String[] { "x", "y" })
				.putParams(new ReportParams.ParamPair[] { new ReportParams.ParamPair("p", 3), null })
				.putFlatString("none", null);
		// Map parameters are only collected; nothing is written to the intent before send.
		assertFalse(r.hasExtra(ADDITIONAL));
		r.send();
		JSONObject params = new JSONObject(r.getStringExtra(ADDITIONAL));
		// The null string and the null pair are skipped, and the String array becomes a JSON
		// array.
		assertEquals("{\"b\":true,\"s\":\"v\",\"a\":[\"x\",\"y\"],\"p\":3}", params.toString());
		// The flat map held only a null value, so nothing is written for it.
		assertFalse(r.hasExtra(FLAT));

		r.putLong("l", 5L).putFlatString("f", "g").send();
		// putLong also goes to the flat map, so both "l" and "f" appear there.
		assertEquals("{\"l\":5,\"f\":\"g\"}", r.getStringExtra(FLAT));
	}

	@Test
	public void errorsStartWithNearestCallerInPackage() {
		// The text names this test class and method and then a line number that changes with
		// edits, so only the prefix is checked.
		String caller = "class: " + getClass().getName() + " ### method: errorsStartWithNearestCallerInPackage ### line: ";
		ReportIntent r = report().setError("timeout");
		String ex = r.getStringExtra(EXTRA + "ex");
		assertTrue(ex, ex.startsWith(caller) && ex.endsWith(" ### timeout"));

		r.setException(new IllegalStateException("boom"));
		ex = r.getStringExtra(EXTRA + "ex");
		// The exception part is the stack trace text: class, message, then "at" frames.
		assertTrue(ex, ex.startsWith(caller) && ex.contains(" ### java.lang.IllegalStateException: boom\n\tat "));

		r.setExceptionWithMessage(new IllegalStateException("boom"), "while sending");
		ex = r.getStringExtra(EXTRA + "ex");
		// The extra message follows the stack trace after one more " ### ".
		assertTrue(ex, ex.startsWith(caller) && ex.contains("IllegalStateException: boom") && ex.endsWith(" ### while sending"));
	}

	@Test
	public void sendStartsServiceWhichLogsWholeReport() throws Exception {
		ReportIntent r = report().setFlow("from", "to").putString("s", "v");
		r.send();
		// Under Robolectric, send only records the started intent; runService delivers it.
		Intent started = shadowOf(app).getNextStartedService();
		List<ShadowLog.LogItem> logs = runService(started);
		assertEquals(1, logs.size());
		JSONObject logged = new JSONObject(logs.get(0).msg);
		assertEquals(r.getStringExtra(UID), logged.getString(UID));
		assertEquals(1, logged.getInt(TYPE));
		assertEquals("to", logged.getString(EXTRA + "flow_type"));
		assertEquals("{\"s\":\"v\"}", logged.getString(ADDITIONAL));

		// Parameters build up across sends, so the second report holds both "s" and "t".
		r.putString("t", "w").send();
		// Index 1 is taken because the first run's entry is still held in the log.
		logged = new JSONObject(runService(shadowOf(app).getNextStartedService()).get(1).msg);
		assertEquals("{\"s\":\"v\",\"t\":\"w\"}", logged.getString(ADDITIONAL));
	}

	@Test
	public void requestWithoutReportMarkIsNotLogged() {
		// A request without the report mark is not logged, yet runService still checks that the
		// service stopped itself.
		assertTrue(runService(new Intent(app, MobileCoreReport.class).putExtra(APP, "x")).isEmpty());
	}
}
