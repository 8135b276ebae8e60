/*
 * Drives the trip report screen and its period picker under Robolectric, against the local server
 * replacement from AppTestBase, after logging in. Each test opens TripActivity through openReport,
 * waits for the asynchronous load to fill the views, and then checks view texts, toasts, stored
 * preferences or the server's tables. The period tests reach TimeRouteActivity by clicking the day
 * layout, taking the recorded start intent and opening the activity with it, since Robolectric
 * records started activities rather than launching them.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Trip report, its period picker and the public switch, against the server replacement. */
public class TripTest extends AppTestBase {

	/**
	 * Logs in before the activity opens; the returned activity may still be loading, so callers
	 * wait on its views before reading them.
	 */
	private TripActivity openReport() throws Exception {
		logIn();
		TripActivity trip = open(TripActivity.class, new Intent()).get();
		return trip;
	}

	@Test
	public void reportShowsTheLastDriveDayAndRefreshes() throws Exception {
		TripActivity trip = openReport();
		// The report loads asynchronously, so the test waits for the mileage text before reading
		// any other field.
		waitFor(() -> text(trip, R.id.trip_day_mileage).equals("70.80 Km"));
		assertEquals("Last drive: 2024-05-02", text(trip, R.id.txt_last_time));
		assertEquals("1:30:30", text(trip, R.id.trip_day_drivinglong));
		assertEquals("5.80 L", text(trip, R.id.trip_day_fuelconsumption));
		assertEquals("8.19 L/100Km", text(trip, R.id.trip_day_kilfuelconsumption));
		assertEquals("\uff04 8.70", text(trip, R.id.trip_day_money));
		assertEquals("13.34 Kg", text(trip, R.id.trip_day_emissions));
		// The report stores the last drive time in preferences; publicSwitchShowsAndSendsTheStatus
		// waits for this key to be non-empty.
		assertEquals("2024-05-02 16:30:00", prefs().getString("last_drivertime", ""));

		// Refreshing with unchanged server data should give the "latest" toast and leave the
		// figures as they were.
		trip.findViewById(R.id.btn_trip_refresh).performClick();
		waitFor(() -> app.getString(R.string.vehiclestate_latest).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("70.80 Km", text(trip, R.id.trip_day_mileage));
	}

	@Test
	public void noTripsShowsTheEmptyLayout() throws Exception {
		// Emptying the server replacement's trips table before opening makes every trip query come
		// back without rows.
		server.tables.get("trips").clear();
		TripActivity trip = openReport();
		waitFor(() -> trip.findViewById(R.id.nulltimelayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, trip.findViewById(R.id.triplistlayout).getVisibility());
	}

	@Test
	public void serverDownShowsFailConnect() throws Exception {
		logIn();
		// Stopping the server after login makes the report's first request fail to connect, so
		// only the fail-connect toast is expected.
		server.stop();
		open(TripActivity.class, new Intent());
		waitFor(() -> app.getString(R.string.login_dialog_fail_connect).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The day layout starts TimeRouteActivity with an "activity" extra naming the caller; the test
	 * opens the picker with that exact intent.
	 */
	private TimeRouteActivity openPeriod(TripActivity trip) throws Exception {
		trip.findViewById(R.id.layout_trip_day).performClick();
		Intent intent = nextStarted(TimeRouteActivity.class);
		assertEquals("TripActivity", intent.getStringExtra("activity"));
		return open(TimeRouteActivity.class, intent).get();
	}

	@Test
	public void periodPickerChecksTheRangeAndReportsIt() throws Exception {
		TripActivity trip = openReport();
		waitFor(() -> text(trip, R.id.trip_day_mileage).equals("70.80 Km"));
		TimeRouteActivity time = openPeriod(trip);
		// Both ends of the picker start at the device's current date, formatted with Locale.US to
		// match the view's text.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(today, text(time, R.id.time_before));
		assertEquals(today, text(time, R.id.time_after));

		// Setting the end (time_after) to 2024-05-02 while the start stays at today puts the start
		// after the end, so OK is refused with the not-correct toast and the picker stays open.
		time.findViewById(R.id.time_after).performClick();
		setWheels(time, 2024, 5, 2);
		assertEquals("2024-05-02", text(time, R.id.time_after));
		time.findViewById(R.id.btn_ok).performClick();
		assertEquals(app.getString(R.string.time_dialog_not_correct), ShadowToast.getTextOfLatestToast());
		assertFalse(time.isFinishing());

		// With the start moved to 2024-05-01 the range is valid; OK finishes the picker, and the
		// report reloads for the two days and shows them as "start ~ end".
		time.findViewById(R.id.time_before).performClick();
		setWheels(time, 2024, 5, 1);
		clickBeforeAnswer(time.findViewById(R.id.btn_ok));
		assertTrue(time.isFinishing());
		waitFor(() -> text(trip, R.id.trip_day_mileage).equals("111.95 Km"));
		assertEquals("2024-05-01 ~ 2024-05-02", text(trip, R.id.txt_last_time));
		assertEquals("9.50 L", text(trip, R.id.trip_day_fuelconsumption));
		assertTrue(trip.findViewById(R.id.layout_trip_day).isEnabled());
	}

	@Test
	public void stepButtonsAndWheelEditTheChosenDate() throws Exception {
		TripActivity trip = openReport();
		TimeRouteActivity time = openPeriod(trip);
		setWheels(time, 2024, 3, 31);
		// Stepping the month from 2024-03-31 clamps the day to April's last day, giving
		// 2024-04-30.
		time.findViewById(R.id.time_month_next).performClick();
		assertEquals("2024-04-30", text(time, R.id.time_before));
		time.findViewById(R.id.time_year_pre).performClick();
		assertEquals("2023-04-30", text(time, R.id.time_before));
		// The day step wraps inside the month without changing it: April 30 goes to April 1, not
		// May 1.
		time.findViewById(R.id.time_day_next).performClick();
		assertEquals("2023-04-01", text(time, R.id.time_before));
		// Stepping back wraps April 1 to April 30, and the month step then keeps day 30, because
		// March has 31 days: 2023-03-30.
		time.findViewById(R.id.time_day_pre).performClick();
		time.findViewById(R.id.time_month_pre).performClick();
		assertEquals("2023-03-30", text(time, R.id.time_before));

		// Dragging the day wheel up by two items moves the day on by two.
		WheelView day = (WheelView) time.findViewById(R.id.time_day);
		// Expected height of one wheel item: 15 scaled pixels plus 20 density pixels, each rounded
		// separately. At a density of 1 this is 15 + 20 = 35 px.
		int itemHeight = Math.round(15 * time.getResources().getDisplayMetrics().scaledDensity)
				+ Math.round(20 * time.getResources().getDisplayMetrics().density);
		// Two and a half items (87 px at 35 px each) move the wheel on by two, from day 30 through
		// 31 and wrapping to 1, giving 2023-03-01.
		drag(day, 2 * itemHeight + itemHeight / 2);
		assertEquals("2023-03-01", text(time, R.id.time_before));

		// Cancel must also finish the picker.
		time.findViewById(R.id.btn_cancel).performClick();
		assertTrue(time.isFinishing());
	}

	/**
	 * Sends a finger drag straight up from y=200. Each event keeps the same down time, and its
	 * event time grows by 1 ms per pixel moved.
	 */
	private static void drag(View view, int upBy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// Moves in 10 px steps while they fit within upBy. For upBy 87 the steps stop at 80.
		for (int dy = 10; dy <= upBy; dy += 10)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
		// The final move lands on the exact distance, so a value not divisible by ten, such as 87,
		// still ends at 200 - upBy.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + upBy + 10, MotionEvent.ACTION_MOVE, 10, 200 - upBy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + upBy + 20, MotionEvent.ACTION_UP, 10, 200 - upBy, 0));
	}

	@Test
	public void publicSwitchShowsAndSendsTheStatus() throws Exception {
		TripActivity trip = openReport();
		View ll = trip.findViewById(R.id.ll_switch);
		// Waits for both the switch drawable and the stored last drive time, so both loads have
		// come back before the click.
		waitFor(() -> shadowOf(ll.getBackground()).getCreatedFromResId() == R.drawable.switch_off
				&& !"".equals(prefs().getString("last_drivertime", "")));
		trip.findViewById(R.id.tv_switch_on).performClick();
		waitFor(() -> app.getString(R.string.server_address_save_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.switch_on, shadowOf(ll.getBackground()).getCreatedFromResId());
		// The server replacement's first car row now holds status "1". That server accepts only
		// "1" or "2" for this call.
		assertEquals("1", server.tables.get("cars").get(0).get("p_status"));
	}
}
