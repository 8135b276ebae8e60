/*
 * Exercises MsgActivity's three tabs: trouble codes (gz), alarms (jq) and maintenance (by), each
 * fed by the server after a login and opened with total_miles 6200 in the extras. Tests fill
 * server.tables before opening the screen, then wait on the lists the activity builds in its
 * public m_Malfunction_* and m_Alarm_* fields. These lists run parallel: index i of the groups
 * matches index i of the children, icons and times. Other tests watch the background readers by
 * their thread class names, switch tabs mid-load and pick alarm periods through TimeRouteActivity.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.uuaid.Application.MsgPointerView;
import com.garrovo.uuaid.germany.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/** The messages screen: malfunctions, alarms, maintenance and where an alarm happened. */
public class MsgTest extends AppTestBase {

	/**
	 * The server answers only a logged-in session, and total_miles is the figure the maintenance
	 * tab prints.
	 */
	private MsgActivity openMessages() throws Exception {
		logIn();
		MsgActivity msg = open(MsgActivity.class, new Intent().putExtra("total_miles", "6200")).get();
		return msg;
	}

	@Test
	public void malfunctionsShowTheCodeFileText() throws Exception {
		MsgActivity msg = openMessages();
		ExpandableListView list = (ExpandableListView) msg.findViewById(R.id.listMalfunction);
		// The list is enabled once the load completes, and the server's trouble codes make four
		// groups.
		waitFor(() -> list.isEnabled() && list.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Groups are named by the class of each code taken from the code file, not by the raw
		// code.
		assertEquals(app.getString(R.string.msg_fuel_air_metering), msg.m_Malfunction_Groups.get(0));
		assertEquals(app.getString(R.string.msg_ignition_misfire), msg.m_Malfunction_Groups.get(1));
		assertEquals(app.getString(R.string.msg_engine_system), msg.m_Malfunction_Groups.get(3));
		// Each child row is a map keyed by MsgActivity's constants: here GZM holds the code with
		// its text, RQ the date and SJ the time.
		Map<String, String> p0101 = msg.m_Malfunction_Childs.get(0).get(0);
		assertEquals("P0101 Mass air flow circuit range/performance", p0101.get(MsgActivity.GZM));
		assertEquals("2024-05-02", p0101.get(MsgActivity.RQ));
		assertEquals("08:03:00", p0101.get(MsgActivity.SJ));
		// Not in the class 0 file: found in the general file.
		assertTrue(msg.m_Malfunction_Childs.get(2).get(0).get(MsgActivity.GZM).startsWith("P0171 "));
		// A code found in no file gets asterisks in place of its text and the reserved text as its
		// GZYY value.
		Map<String, String> unknown = msg.m_Malfunction_Childs.get(3).get(0);
		assertEquals("P1234 ******", unknown.get(MsgActivity.GZM));
		assertEquals(app.getString(R.string.msg_reserved), unknown.get(MsgActivity.GZYY));
	}

	/** Adds that many trouble codes of the last drive's day, so that reading them takes a while. */
	private void addMalfunctions(int count) {
		// Times run upward from 18:00:00 by one second per row; i = 125 gives 18:02:05, and i / 60
		// % 60 keeps the minutes below 60.
		for (int i = 0; i < count; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("car_id", "12");
			row.put("time", String.format("2024-05-02 18:%02d:%02d", i / 60 % 60, i % 60));
			row.put("displayCode", "P0300");
			row.put("type", "1");
			row.put("car_type", "0");
			server.tables.get("malfunctions").add(row);
		}
	}

	/** Threads still reading trouble codes for the screen. */
	private static long codeReaders() {
		// Counts threads whose class is nested in MsgActivity, across the whole JVM, taken here as
		// the screen's code readers.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith(MsgActivity.class.getName() + "$")).count();
	}

	@Test
	public void troubleCodesReachTheListOnlyOnTheMainThread() throws Exception {
		// The 300 added codes plus the day's four give 304 groups, enough rows for the load to
		// span several checks.
		addMalfunctions(300);
		MsgActivity msg = openMessages();
		long end = System.currentTimeMillis() + 20000;
		// Between pumps the main thread does no work, so the group count must not move during the
		// 50 ms sleep; growth there would mean the list was changed off the main thread. The 20 s
		// deadline bounds the loop.
		while (msg.m_Malfunction_Groups.size() < 304) {
			int shown = msg.m_Malfunction_Groups.size();
			Thread.sleep(50);
			assertEquals(shown, msg.m_Malfunction_Groups.size());
			assertTrue(System.currentTimeMillis() < end);
			pump();
		}
		// Children grow in step with groups, one entry per group.
		assertEquals(304, msg.m_Malfunction_Childs.size());
	}

	@Test
	public void leavingTheTroubleCodesWhileTheyLoadStopsTheirReading() throws Exception {
		// 1000 rows keep the reader busy long enough to switch tabs while it runs.
		addMalfunctions(1000);
		MsgActivity msg = openAlarms();
		// Waits out the first tab's reader and any left by earlier tests, so the counts below
		// start at zero.
		waitFor(() -> codeReaders() == 0);
		msg.findViewById(R.id.btn_menu_gz).performClick();
		waitFor(() -> codeReaders() == 1);
		// Leaving for the alarm tab must stop the reader instead of letting it run on.
		msg.findViewById(R.id.btn_menu_jq).performClick();
		waitFor(() -> codeReaders() == 0);
	}

	@Test
	public void noTroubleCodesIsSaid() throws Exception {
		server.tables.get("malfunctions").clear();
		MsgActivity msg = openMessages();
		waitFor(() -> msg.findViewById(R.id.msg_nulllayout).getVisibility() == View.VISIBLE);
		// An empty malfunction table yields the no-trouble-codes message in the shared empty
		// layout.
		assertEquals(app.getString(R.string.msg_no_dtcs), text(msg, R.id.msg_nulltext));
	}

	@Test
	public void noTripIsSaid() throws Exception {
		// Even with trouble codes on the server, an empty trip table shows the no-trip message.
		server.tables.get("trips").clear();
		MsgActivity msg = openMessages();
		waitFor(() -> msg.findViewById(R.id.msg_nulllayout).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.msg_no_trip), text(msg, R.id.msg_nulltext));
	}

	/** Opens the alarm tab once the malfunction tab has loaded. */
	private MsgActivity openAlarms() throws Exception {
		MsgActivity msg = openMessages();
		// Waiting for the list to be enabled keeps the tab switch from racing the first tab's
		// load.
		waitFor(() -> msg.findViewById(R.id.listMalfunction).isEnabled());
		msg.findViewById(R.id.btn_menu_jq).performClick();
		waitFor(() -> msg.findViewById(R.id.jqlayout).getVisibility() == View.VISIBLE);
		return msg;
	}

	/**
	 * Adds an alarm row for car 12, with its type and threshold as strings, as the server's table
	 * holds them.
	 */
	private void addAlarm(String time, String type, String threshold) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("car_id", "12");
		row.put("time", time);
		row.put("alarmType", type);
		row.put("threshold", threshold);
		server.tables.get("alarms").add(row);
	}

	@Test
	public void alarmsOfTheDayWithNameInfoAndIcon() throws Exception {
		// Two alarms on the last drive's day join that day's others, giving six groups.
		addAlarm("2024-05-02 09:00:00", "24", "15");
		addAlarm("2024-05-02 09:30:00", "29", "0");
		MsgActivity msg = openAlarms();
		// The header names the last drive's date.
		assertEquals(app.getString(R.string.tripport_recent_drive) + "2024-05-02",
				text(msg, R.id.msg_last_time));
		assertEquals(6, msg.getExpandableListAdapter().getGroupCount());
		assertEquals(app.getString(R.string.msg_idling_speed), msg.m_Alarm_Groups.get(0));
		assertEquals(app.getString(R.string.msg_speeding), msg.m_Alarm_Groups.get(1));
		assertEquals(app.getString(R.string.msg_speed) + " > 120km/h" + app.getString(R.string.msg_safe_speed),
				msg.m_Alarm_Childs.get(1).get(0));
		// Icons are stored as resource ids in string form, which ResourceIdsTest keeps stable.
		assertEquals(String.valueOf(R.drawable.warning_speed_over), msg.m_Alarm_Icons.get(1));
		assertEquals(String.valueOf(R.drawable.warning_high_water_temperature), msg.m_Alarm_Icons.get(2));
		// Times show only the clock part of the row's time.
		assertEquals("08:14:30", msg.m_Alarm_Times.get(1));
		assertEquals(app.getString(R.string.msg_sharp_turn_alarm), msg.m_Alarm_Groups.get(3));
		assertEquals(app.getString(R.string.msg_geofence_parking_alarm), msg.m_Alarm_Groups.get(4));
		// The geofence parking text carries the added threshold, 15, as minutes.
		assertEquals(app.getString(R.string.msg_geofence_parking) + "15" + app.getString(R.string.msg_minutes),
				msg.m_Alarm_Childs.get(4).get(0));
		assertEquals(app.getString(R.string.msg_rfid_alarm), msg.m_Alarm_Groups.get(5));
	}

	@Test
	public void moreThan100AlarmsComeAPageAPull() throws Exception {
		// 150 rows one second apart, from 12:00:00 to 12:02:29, all of type 8 on the same day.
		for (int i = 0; i < 150; i++)
			addAlarm(String.format("2024-05-02 12:%02d:%02d", i / 60, i % 60), "8", "4500");
		MsgActivity msg = openAlarms();
		// Only the first 100 are shown until the user pulls.
		assertEquals(100, msg.getExpandableListAdapter().getGroupCount());
		View pull = msg.findViewById(R.id.pull_refresh_expandable_list);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 400 in 20-pixel steps, then a release, triggers the pull-to-load on
		// the list's container.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 400; y += 20)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
		// 154 is the 150 added rows plus the day's four, reached once the next page has loaded.
		waitFor(() -> msg.getExpandableListAdapter().getGroupCount() == 154);
		// The last group, index 153, is one of the added rows, named as fast rpm.
		assertEquals(app.getString(R.string.msg_fast_rpm), msg.m_Alarm_Groups.get(153));
	}

	private void pickAlarmPeriod(MsgActivity msg, int fromDay, int toDay) throws Exception {
		// The period row starts TimeRouteActivity, which has to be opened from its recorded intent
		// to run.
		msg.findViewById(R.id.layout_jq_day).performClick();
		TimeRouteActivity time = open(TimeRouteActivity.class, nextStarted(TimeRouteActivity.class)).get();
		// Sets the start date, moves to the end date with time_after, sets it and confirms; the
		// page finishes on confirm.
		setWheels(time, 2024, 5, fromDay);
		time.findViewById(R.id.time_after).performClick();
		setWheels(time, 2024, 5, toDay);
		clickBeforeAnswer(time.findViewById(R.id.btn_ok));
		assertTrue(time.isFinishing());
	}

	@Test
	public void alarmPeriodListsTheRangeOrSaysNone() throws Exception {
		MsgActivity msg = openAlarms();
		pickAlarmPeriod(msg, 1, 2);
		// May 1 to 2 lists six groups and shows the range as the header.
		waitFor(() -> msg.getExpandableListAdapter().getGroupCount() == 6);
		assertEquals("2024-05-01 ~ 2024-05-02", text(msg, R.id.msg_last_time));
		assertEquals(app.getString(R.string.msg_low_voltage), msg.m_Alarm_Groups.get(0));

		// A range without rows shows the no-alarm layout but still updates the header.
		pickAlarmPeriod(msg, 10, 12);
		waitFor(() -> msg.findViewById(R.id.lay_nullalarm).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.msg_no_alarms), text(msg, R.id.txt_nullalarm));
		assertEquals("2024-05-10 ~ 2024-05-12", text(msg, R.id.msg_last_time));
	}

	/**
	 * Native graphics measure the real text, which getLineCount needs; 320x533 dp at hdpi (1.5x)
	 * is 480x800 pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void tabLabelsFitOnOneLineAt480x800() throws Exception {
		MsgActivity msg = openMessages();
		for (int tab : new int[] { R.id.btn_menu_gz, R.id.btn_menu_jq, R.id.btn_menu_by })
			assertEquals(1, ((TextView) msg.findViewById(tab)).getLineCount());
	}

	@Test
	public void maintenanceShowsMileagePointerAndTipsAndBackClosesTheDetailFirst() throws Exception {
		MsgActivity msg = openMessages();
		msg.findViewById(R.id.btn_menu_by).performClick();
		assertEquals(View.VISIBLE, msg.findViewById(R.id.bylayout).getVisibility());
		// The header prints the total_miles extra.
		assertEquals("Total mileage: 6200 km", text(msg, R.id.txt_by_info));
		// The pointer gauge is added as the first child of by_pointer.
		assertTrue(((ViewGroup) msg.findViewById(R.id.by_pointer)).getChildAt(0) instanceof MsgPointerView);
		// Nineteen maintenance tips fill the list.
		assertEquals(19, ((ListView) msg.findViewById(R.id.msg_by_list)).getAdapter().getCount());
		msg.findViewById(R.id.btn_by_detail).performClick();
		assertEquals(View.VISIBLE, msg.findViewById(R.id.msg_by_dialog).getVisibility());
		// The first Back hides the detail layer and keeps the screen open; the second Back
		// finishes it.
		msg.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, msg.findViewById(R.id.msg_by_dialog).getVisibility());
		assertFalse(msg.isFinishing());
		msg.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(msg.isFinishing());
	}

	@Test
	public void tappingAnAlarmOpensWhereItHappened() throws Exception {
		MsgActivity msg = openAlarms();
		ExpandableListView list = msg.getExpandableListView();
		// With group 1 expanded and group 0 closed, flat position 2 is group 1's first child: 0 is
		// group 0, 1 is group 1, 2 is its child.
		list.expandGroup(1);
		list.performItemClick(null, 2, 0);
		// Without Google Play services installed, the tap opens CurrentPositionActivity with the
		// raw coordinates.
		Intent where = nextStarted(CurrentPositionActivity.class);
		assertEquals("189097200", where.getStringExtra("latitude"));
		assertEquals("48270600", where.getStringExtra("longitude"));
		CurrentPositionActivity position = open(CurrentPositionActivity.class, where).get();
		// 52.5270000 is 189097200 / 3600000 printed with seven decimals.
		assertTrue(text(position, R.id.TextView_CurrentPosition_Label).contains("52.5270000"));

		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		services.applicationInfo = new ApplicationInfo();
		services.applicationInfo.packageName = services.packageName;
		// Once a package named com.google.android.gms is installed, the same tap opens the map
		// screen in event mode instead.
		shadowOf(app.getPackageManager()).installPackage(services);
		list.performItemClick(null, 2, 0);
		Intent map = nextStarted(GoogleMapActivity.class);
		assertEquals("MsgActivity", map.getStringExtra("activity"));
		assertEquals("189097200", map.getStringExtra("latitude"));
	}
}
