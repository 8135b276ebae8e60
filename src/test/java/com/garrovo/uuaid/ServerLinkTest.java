/*
 * Starts UUService with an Act_Type, or calls HttpConnection directly, and reads the outcome from
 * the app's broadcasts, each carrying an int update code, and from the last_drivertime preference.
 * waitForUpdate scans every broadcast recorded so far, so it also matches one sent before the wait
 * began. The logged-out cases clear HttpConnection's login flag so that a screen logs in again
 * with the stored credentials.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import org.junit.Test;

import java.util.TimeZone;

/** UUService and HttpConnection against the server replacement. */
public class ServerLinkTest extends AppTestBase {

	/**
	 * Act_Type picks the request; in these tests 11 fetches the newest trip.
	 */
	private void startService(int actType) {
		Intent intent = new Intent(app, UUService.class);
		intent.putExtra("Act_Type", actType);
		app.startService(intent);
	}

	/** Waits for a broadcast of that action carrying that update code. */
	private void waitForUpdate(String action, int update) throws Exception {
		waitFor(() -> {
			// A broadcast without an update extra reads as 0, so it would match a wait for code 0.
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if (action.equals(i.getAction()) && i.getIntExtra("update", 0) == update)
					return true;
			return false;
		});
	}

	@Test
	public void newestTripIsStoredAndReported() throws Exception {
		logIn();
		startService(11);
		// The trip request gives 134 when a trip is stored and 135 when the table is empty.
		waitForUpdate(TripActivity.TRIPREPORT_REFRESH_BROADCAST, 134);
		assertEquals("2024-05-02 16:30:00", prefs().getString("last_drivertime", ""));
	}

	@Test
	public void noTripIsReported() throws Exception {
		server.tables.get("trips").clear();
		logIn();
		startService(11);
		waitForUpdate(TripActivity.TRIPREPORT_REFRESH_BROADCAST, 135);
		assertEquals("", prefs().getString("last_drivertime", ""));
	}

	@Test
	public void loggedOutScreenLogsInAgainAndGetsItsData() throws Exception {
		logIn();
		// With the flag cleared, TripActivity starts IsRefreshBufferActivity, which logs in again
		// before the day's data arrives.
		HttpConnection.setIsLogin(false);
		TripActivity trip = open(TripActivity.class, new Intent()).get();
		IsRefreshBufferActivity page = open(IsRefreshBufferActivity.class, nextStarted(IsRefreshBufferActivity.class)).get();
		waitForUpdate(TripActivity.TRIPREPORT_REFRESH_BROADCAST, 15);
		waitFor(() -> text(trip, R.id.trip_day_mileage).equals("70.80 Km"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void failedReloginTellsTheScreen() throws Exception {
		logIn();
		// A wrong stored password makes the re-login fail, and the screen gets 15 and then 153.
		prefs().edit().putString("suc_pass", "wrong").commit();
		HttpConnection.setIsLogin(false);
		open(MsgActivity.class, new Intent().putExtra("total_miles", "6200"));
		waitForUpdate(MsgActivity.MSG_REFRESH_BROADCAST, 15);
		waitForUpdate(MsgActivity.MSG_REFRESH_BROADCAST, 153);
	}

	@Test
	public void stoppedServerGives152AndServerErrors153() throws Exception {
		logIn();
		// The quoted bad argument draws an error: 153 for getAlarmList and the week-failure code
		// for getAlarmList_week, so the second argument chooses which code is broadcast.
		new HttpConnection().httpTest(Tool.paramToByte("RemoteInterface", "getAlarmList", "12|\"bad\""),
				"getAlarmList");
		waitForUpdate(MsgActivity.MSG_REFRESH_BROADCAST, 153);
		new HttpConnection().httpTest(Tool.paramToByte("RemoteInterface", "getAlarmList", "12|\"bad\""),
				"getAlarmList_week");
		waitForUpdate(MsgActivity.MSG_REFRESH_BROADCAST, MsgActivity.MSG_TO_ALARM_WEEK_FAIL);
		// With the server stopped, the trip request gets 152.
		server.stop();
		startService(11);
		waitForUpdate(TripActivity.TRIPREPORT_REFRESH_BROADCAST, 152);
	}

	@Test
	public void before8timeGivesUtc() {
		// Berlin is UTC+2 in May and UTC+1 in January, so midnight of 2 May becomes 22:00 the day
		// before and 23:59:59 becomes 22:59:59; single-digit fields such as 0:0:0 are accepted.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		assertEquals("2024-05-01 22:00:00", Tool.before8time("2024-05-02 0:0:0"));
		assertEquals("2024-01-02 22:59:59", Tool.before8time("2024-01-02 23:59:59"));
	}
}
