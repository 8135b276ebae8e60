/*
 * Drives the login screen end to end. Each test fills MainState's form through logInAs, which taps
 * Login and opens the IsLoginBufferActivity page that the tap starts, then waits for that page to
 * finish or for a LoginDialog. Success is read from the started IndexActivity and from the
 * preferences the login writes. Failure is read from the dialog's label and from whether the Login
 * button is enabled again. The hub tests open IndexActivity directly and check which screen, with
 * which extras, each button starts.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: login, its failures and cancel, and the hub. */
public class LoginTest extends AppTestBase {

	/** Fills the form, taps Login and opens the waiting page that MainState starts. */
	private ActivityController<IsLoginBufferActivity> logInAs(MainState main, String user, String password)
			throws Exception {
		((EditText) main.findViewById(R.id.user)).setText(user);
		((EditText) main.findViewById(R.id.password)).setText(password);
		// Under Robolectric a started activity is only recorded, so the waiting page has to be
		// opened from its intent here for its code to run.
		main.findViewById(R.id.btn_login).performClick();
		return open(IsLoginBufferActivity.class, nextStarted(IsLoginBufferActivity.class));
	}

	@Test
	public void sampleAccountReachesTheHubAndClosesTheForm() throws Exception {
		MainState main = open(MainState.class, new Intent()).get();
		ActivityController<IsLoginBufferActivity> waiting = logInAs(main, "demo", "demo123");
		// The hub's intent is looked for only after the waiting page has finished handling the
		// answer.
		waitFor(() -> waiting.get().isFinishing());
		assertEquals(IndexActivity.class.getName(), nextStarted(IndexActivity.class).getComponent().getClassName());
		// The waiting page goes through its teardown before the form is checked for finishing.
		waiting.pause().stop().destroy();
		assertTrue(main.isFinishing());
		// The successful login leaves car_id 12 and the user name in the preferences.
		assertEquals("12", prefs().getString("car_id", ""));
		assertEquals("demo", prefs().getString("suc_user", ""));
	}

	@Test
	public void wrongPasswordShowsMismatchAndTheFormWorksAgain() throws Exception {
		MainState main = open(MainState.class, new Intent()).get();
		ActivityController<IsLoginBufferActivity> waiting = logInAs(main, "demo", "wrong");
		// While the answer is pending the Login button stays disabled, so a second tap can't start
		// another login.
		assertFalse(main.findViewById(R.id.btn_login).isEnabled());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.login_dialog_mismatch),
				((TextView) dialog.findViewById(R.id.TextView_LoginDialog_Label)).getText().toString());
		// Re-enter must close the waiting page and enable Login again; pump lets the posted work
		// run before the checks.
		dialog.findViewById(R.id.btn_re_enter).performClick();
		pump();
		assertTrue(waiting.get().isFinishing());
		assertTrue(main.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void noAnswerShowsNetworkError() throws Exception {
		// Stopping the server before the form opens leaves the login request unanswered, which the
		// dialog reports as a network error.
		server.stop();
		MainState main = open(MainState.class, new Intent()).get();
		logInAs(main, "demo", "demo123");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertEquals(app.getString(R.string.login_dialog_network_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_LoginDialog_Label)).getText().toString());
	}

	@Test
	public void cancelClosesTheWaitingPageAndLeavesTheFormUsable() throws Exception {
		MainState main = open(MainState.class, new Intent()).get();
		ActivityController<IsLoginBufferActivity> waiting = logInAs(main, "demo", "demo123");
		Button cancel = (Button) waiting.get().findViewById(R.id.Button_Islogin_dialog_Cancel);
		cancel.performClick();
		pump();
		assertTrue(waiting.get().isFinishing());
		assertTrue(main.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void hubOpensEachScreenWithItsExtras() throws Exception {
		// The hub forwards total_miles from the preferences: the 6200 stored here comes out as the
		// MsgActivity extra.
		prefs().edit().putString("total_miles", "6200").commit();
		IndexActivity index = open(IndexActivity.class, new Intent()).get();
		index.findViewById(R.id.btn_in_message).performClick();
		assertEquals("6200", nextStarted(MsgActivity.class).getStringExtra("total_miles"));
		index.findViewById(R.id.btn_in_report).performClick();
		nextStarted(TripActivity.class);
		index.findViewById(R.id.Button_Index_CurrentPosition).performClick();
		// The position button tags the map screen with its caller's name, the same extra MapsTest
		// uses to choose vehicle or event mode.
		assertEquals("IndexActivity", nextStarted(GoogleMapActivity.class).getStringExtra("activity"));
		index.findViewById(R.id.btn_in_route).performClick();
		nextStarted(GoogleMapRouteActivity.class);
	}

	@Test
	public void hubAsksForTheNewestTripWhenItComesToTheFront() throws Exception {
		logIn();
		open(IndexActivity.class, new Intent());
		// Opening the hub is enough to fetch the newest trip, whose time lands in last_drivertime,
		// as ServerLinkTest also expects from the service.
		waitFor(() -> prefs().getString("last_drivertime", "").equals("2024-05-02 16:30:00"));
	}
}
