package com.garrovo.uuaid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import remote.RemoteInterfaceServer;

/**
 * Runs the app as Android would under Robolectric: the server replacement on a free loopback
 * port named in m_strUrls, started services delivered to one UUService, and the main looper run
 * while the app's threads answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected RemoteInterfaceServer server;
	protected Global_data app;
	private ServiceController<UUService> service;
	private int startId;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = (Global_data) RuntimeEnvironment.getApplication();
		HttpConnection.setIsLogin(false);
		TimeRouteActivity.timeRouteActivity = null;
		IsRefreshBufferActivity.isRefreshBufferActivity = null;
		server = new RemoteInterfaceServer();
		prefs().edit().putString("m_strUrls", server.start(0)).commit();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> c : opened)
			if (!c.get().isDestroyed())
				c.destroy();
		if (service != null)
			service.destroy();
		server.stop();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Runs queued main-thread work and hands started and stopped services to UUService. */
	protected void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(UUService.class).create();
			service.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (shadowApp.getNextStoppedService() != null) {
			if (service != null)
				service.destroy();
			service = null;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds, failing after ten seconds; checks before each pump. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
			pump();
		}
	}

	/**
	 * Clicks with the server held, so the codes that the click posts on the main thread reach the
	 * screens before the server's answer, as on a device.
	 */
	protected void clickBeforeAnswer(View view) {
		synchronized (server) {
			view.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next activity started of that class; others started before it are passed over. */
	protected Intent nextStarted(Class<? extends Activity> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Creates, starts and resumes the activity as Android would for that intent. */
	protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		opened.add(controller);
		return controller;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sets the period picker's year, month (1-12) and day wheels. */
	protected static void setWheels(TimeRouteActivity time, int year, int month, int day) {
		((WheelView) time.findViewById(R.id.time_year)).setCurrentItem(year - 1970);
		((WheelView) time.findViewById(R.id.time_month)).setCurrentItem(month - 1);
		((WheelView) time.findViewById(R.id.time_day)).setCurrentItem(day - 1);
	}

	/** Logs in with the sample account through UUService, as MainState does. */
	protected void logIn() throws Exception {
		Intent intent = new Intent(app, UUService.class);
		intent.putExtra("Act_Type", 15);
		intent.putExtra("s_user", "demo");
		intent.putExtra("s_password", "demo123");
		app.startService(intent);
		waitFor(() -> !prefs().getString("car_id", "").equals(""));
	}
}
