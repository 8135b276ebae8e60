/*
 * Checks the map screens against the server's GPS data. GoogleMapActivity opened from
 * IndexActivity after a login shows the vehicle's latest position; opened from MsgActivity it
 * shows the point passed in the extras. GoogleMapRouteActivity draws a chosen time window of one
 * day as a polyline. The map helper reads back the markers, polylines and camera the screens set
 * on the fragment's map. Tests seed or clear server.tables before opening a screen so that its
 * first request sees that data, and they follow the background address thread through its life.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Vehicle position, event position and route on the stand-in map. */
public class MapsTest extends AppTestBase {

	/**
	 * Reads the map of the fragment with id map, the one each screen draws on.
	 */
	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Vehicle mode needs a logged-in session, so the login comes first; the activity extra
	 * IndexActivity selects that mode.
	 */
	private GoogleMapActivity openPosition() throws Exception {
		logIn();
		return open(GoogleMapActivity.class, new Intent().putExtra("activity", "IndexActivity")).get();
	}

	@Test
	public void vehiclePositionIsTheLatestFix() throws Exception {
		GoogleMapActivity activity = openPosition();
		// The marker appears only after the server answers, hence waiting rather than asserting at
		// once.
		waitFor(() -> map(activity).getMarkers().size() == 1);
		assertEquals(new LatLng(52.536, 13.420333), map(activity).getMarkers().get(0).getPosition());
		assertEquals(new LatLng(52.536, 13.420333), map(activity).getCameraPosition().target);
		// The layout that says there is no position is hidden once one is shown.
		assertEquals(View.GONE, activity.findViewById(R.id.googlemap_nulltimelayout).getVisibility());
	}

	/**
	 * Counts live threads of the screen's address-thread class across the whole JVM, including any
	 * left by earlier tests.
	 */
	private static long addressThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof GoogleMapActivity.ShowTopThread).count();
	}

	@Test
	public void oneAddressThreadServesTheScreenAndEndsWithIt() throws Exception {
		// Starts from zero so that leftovers of other tests don't skew the counts below.
		waitFor(() -> addressThreads() == 0);
		logIn();
		ActivityController<GoogleMapActivity> screen = open(GoogleMapActivity.class,
				new Intent().putExtra("activity", "IndexActivity"));
		GoogleMapActivity activity = screen.get();
		waitFor(() -> map(activity).getMarkers().size() == 1);
		// A re-login shows the position again.
		app.sendBroadcast(new Intent(GoogleMapActivity.GOOGLEMAP_REFRESH_BROADCAST).putExtra("update", 164));
		// The refresh broadcast adds a second marker, yet the address-thread count stays one, so a
		// refresh reuses the running thread.
		waitFor(() -> map(activity).getMarkers().size() == 2);
		assertEquals(1, addressThreads());
		screen.pause().stop().destroy();
		// Destroying the screen must end its thread; the wait fails if the thread lingers.
		waitFor(() -> addressThreads() == 0);
	}

	@Test
	public void aFixInsideChinaIsOffset() throws Exception {
		// Coordinates are in units of 1/3600000 degree: 143640000 / 3600000 = 39.9 and 419040000 /
		// 3600000 = 116.4.
		Map<String, String> beijing = new HashMap<String, String>();
		beijing.put("car_id", "12");
		beijing.put("time", "2024-05-03 09:00:00");
		beijing.put("latitude", "143640000");
		beijing.put("longitude", "419040000");
		beijing.put("latitude_way", "1");
		beijing.put("longitude_way", "1");
		// The row's later time, 2024-05-03 09:00:00, makes it the position the screen picks.
		server.tables.get("gps").add(beijing);
		GoogleMapActivity activity = openPosition();
		waitFor(() -> map(activity).getMarkers().size() == 1);
		LatLng shown = map(activity).getMarkers().get(0).getPosition();
		// The shown point must differ from the raw one by more than 0.0005 degrees yet stay within
		// 0.01, so a small shift is applied here, while the Berlin position in the vehicle test is
		// shown unchanged.
		assertNotEquals(39.9, shown.latitude, 0.0005);
		assertNotEquals(116.4, shown.longitude, 0.0005);
		assertEquals(39.9, shown.latitude, 0.01);
		assertEquals(116.4, shown.longitude, 0.01);
	}

	@Test
	public void noFixIsSaid() throws Exception {
		// With no GPS row the screen shows its no-position text and adds no marker.
		server.tables.get("gps").clear();
		GoogleMapActivity activity = openPosition();
		waitFor(() -> activity.findViewById(R.id.txt_googlemap_null).getVisibility() == View.VISIBLE);
		assertTrue(map(activity).getMarkers().isEmpty());
	}

	@Test
	public void theMapsAppIsHandedThePoint() throws Exception {
		// Registering the Google Maps app with a launcher filter makes it resolvable, so the
		// screen hands the point to that app instead of drawing it.
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
		GoogleMapActivity activity = openPosition();
		// getNextStartedActivity consumes the recorded intents one by one, so the loop polls until
		// the Maps intent carrying the latest position as q appears.
		waitFor(() -> {
			Intent started = shadowOf(app).getNextStartedActivity();
			return started != null && maps.equals(started.getComponent())
					&& "http://maps.google.com/maps?hl=en&mrt=loc&q=52.536,13.420333".equals(started.getDataString());
		});
		// Handing off to the app leaves the screen's own map without a marker.
		assertTrue(map(activity).getMarkers().isEmpty());
	}

	@Test
	public void eventPositionComesFromTheExtras() throws Exception {
		// Event mode needs no login because the point comes from the extras: 189097200 / 3600000 =
		// 52.527 and 48270600 / 3600000 = 13.4085, and longitude_way 0 makes the longitude
		// negative, as the assertion shows.
		GoogleMapActivity activity = open(GoogleMapActivity.class, new Intent().putExtra("activity", "MsgActivity")
				.putExtra("latitude", "189097200").putExtra("longitude", "48270600")
				.putExtra("latitude_way", "1").putExtra("longitude_way", "0")).get();
		assertEquals(new LatLng(52.527, -13.4085), map(activity).getMarkers().get(0).getPosition());
		// The label names the event position rather than the vehicle's.
		assertEquals(app.getString(R.string.googlemap_happenposition_label),
				((TextView) activity.findViewById(R.id.btn_googlemap_backindex_label)).getText().toString());
	}

	@Test
	public void routeOfTheChosenWindowIsOnePolyline() throws Exception {
		logIn();
		GoogleMapRouteActivity route = open(GoogleMapRouteActivity.class, new Intent()).get();
		// The route screen opens on today from 00:00, and that window yields the no-GPS toast.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(today, ((TextView) route.findViewById(R.id.tv_time_day)).getText().toString());
		assertEquals("00:00", ((TextView) route.findViewById(R.id.tv_time_begin)).getText().toString());
		waitFor(() -> app.getString(R.string.toast_no_gps).equals(ShadowToast.getTextOfLatestToast()));

		route.findViewById(R.id.tv_time_day).performClick();
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May and the day text becomes 2024-05-02.
		day.updateDate(2024, 4, 2);
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each pump lets the dialog's listener update the text before the next picker opens.
		pump();
		route.findViewById(R.id.tv_time_begin).performClick();
		TimePickerDialog begin = (TimePickerDialog) ShadowDialog.getLatestDialog();
		begin.updateTime(8, 5);
		begin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		route.findViewById(R.id.tv_time_end).performClick();
		TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
		end.updateTime(8, 30);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertEquals("2024-05-02", ((TextView) route.findViewById(R.id.tv_time_day)).getText().toString());
		assertEquals("08:05", ((TextView) route.findViewById(R.id.tv_time_begin)).getText().toString());
		// Refresh queries the window 2024-05-02 08:05 to 08:30.
		route.findViewById(R.id.btn_route_refresh).performClick();
		waitFor(() -> map(route).getPolylines().size() == 1);
		PolylineOptions track = map(route).getPolylines().get(0);
		// That window gives one track of four points, and the camera centres on the first point at
		// zoom 15.
		assertEquals(4, track.getPoints().size());
		assertEquals(new LatLng(52.522, 13.403), track.getPoints().get(0));
		assertEquals(new LatLng(52.522, 13.403), map(route).getCameraPosition().target);
		assertEquals(15f, map(route).getCameraPosition().zoom, 0f);
	}
}
