package com.garrovo.uuaid;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start (not part of the test run): launches the LAUNCHER activity against the
 * server replacement, logs in with the sample account as a user would and prints what the index
 * screen shows. Run: mvn -B -ntp test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Server replacement at " + prefs().getString("m_strUrls", ""));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainState main = (MainState) open(MainState.class, launch).get();
		((EditText) main.findViewById(R.id.user)).setText("demo");
		((EditText) main.findViewById(R.id.password)).setText("demo123");
		System.out.println("Login form: user demo, tapping " + ((TextView) main.findViewById(R.id.btn_login)).getText());
		main.findViewById(R.id.btn_login).performClick();
		ActivityController<IsLoginBufferActivity> waiting = open(IsLoginBufferActivity.class,
				nextStarted(IsLoginBufferActivity.class));
		waitFor(() -> waiting.get().isFinishing());
		IndexActivity index = open(IndexActivity.class, nextStarted(IndexActivity.class)).get();
		waiting.pause().stop().destroy();
		assertTrue(main.isFinishing());
		System.out.println("Logged in: car " + prefs().getString("car_id", "") + ", total mileage "
				+ prefs().getString("total_miles", "") + " km");
		System.out.println("Index screen shows:");
		print(index.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown())
			System.out.println("  [" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
