/*
 * Tests the app's upgrade path against the server replacement. A newer served version brings up a
 * prompt on IndexActivity. A first UpgradingDialog downloads upgrade.apk into the app's external
 * files folder, and a second one, started with install=true, hands the file to the package
 * installer. Two tests hold the server's lock so that the download stays in flight while they
 * cancel it or stop the server. The last test checks that an equal version shows no prompt.
 */
package com.garrovo.uuaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Upgrade: prompt, download, install or abort. */
public class UpgradeTest extends AppTestBase {

	/**
	 * Where the download is expected to land; the tests compare it with the served file or check
	 * that it is absent.
	 */
	private File apk() {
		return new File(app.getExternalFilesDir(null), "upgrade.apk");
	}

	@Test
	public void newerVersionLeadsThroughTheDownloadToTheInstaller() throws Exception {
		// Serving a version above the sample data's makes IndexActivity show the upgrade prompt.
		server.version = "1.1";
		open(IndexActivity.class, new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradePromptDialog);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Version 1.1 is available. Upgrade now?",
				((TextView) prompt.findViewById(R.id.upgrade_prompt_message)).getText().toString());
		prompt.findViewById(R.id.upgrade_prompt_upgrade_button).performClick();

		// The first page is started with install=false, to download. When the download is done it
		// starts a second page with install=true and finishes itself.
		Intent downloading = nextStarted(UpgradingDialog.class);
		assertFalse(downloading.getBooleanExtra("install", true));
		UpgradingDialog first = open(UpgradingDialog.class, downloading).get();
		Intent done = nextStarted(UpgradingDialog.class);
		assertTrue(done.getBooleanExtra("install", false));
		assertTrue(first.isFinishing());
		// The saved file must equal, byte for byte, the resource the server sends.
		byte[] served = Files.readAllBytes(new File(getClass().getResource("/remote/upgrade.apk").toURI()).toPath());
		assertArrayEquals(served, Files.readAllBytes(apk().toPath()));

		UpgradingDialog install = open(UpgradingDialog.class, done).get();
		install.findViewById(R.id.upgrade_prompt_upgrade_button).performClick();
		// Pressing upgrade on the install page should start an ACTION_VIEW of the saved file,
		// typed as an Android package archive. The test polls because the intent may arrive later.
		waitFor(() -> {
			Intent started = shadowOf(app).getNextStartedActivity();
			return started != null && Intent.ACTION_VIEW.equals(started.getAction())
					&& "application/vnd.android.package-archive".equals(started.getType())
					&& apk().getPath().equals(started.getData().getPath());
		});
	}

	@Test
	public void abortDuringTheDownloadLeavesNoFile() throws Exception {
		// The server replacement answers one request at a time: holding it keeps the download running.
		synchronized (server) {
			// Starting UUService with these extras leads to an UpgradingDialog being started,
			// which nextStarted picks up. The held lock keeps its download request waiting.
			app.startService(new Intent(app, UUService.class).putExtra("Act_Type", 50).putExtra("ver", "1.1"));
			ActivityController<UpgradingDialog> dialog = open(UpgradingDialog.class, nextStarted(UpgradingDialog.class));
			// Cancel is pressed while the download request is still blocked on the server's lock.
			dialog.get().findViewById(R.id.upgrade_prompt_cancel_button).performClick();
			pump();
		}
		// Once the lock is released the pending request can finish. Half a second plus a pump lets
		// any late work run before the checks.
		Thread.sleep(500);
		pump();
		assertFalse(apk().exists());
		Intent started;
		// Drains every activity started so far, so an install page anywhere in that queue fails
		// the test.
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
			assertFalse(started.getBooleanExtra("install", false));
	}

	@Test
	public void failedDownloadClosesTheDownloadPage() throws Exception {
		UpgradingDialog dialog;
		synchronized (server) {
			app.startService(new Intent(app, UUService.class).putExtra("Act_Type", 50).putExtra("ver", "1.1"));
			dialog = open(UpgradingDialog.class, nextStarted(UpgradingDialog.class)).get();
			// Stopping the server while its lock is held makes the pending download fail instead
			// of finish.
			server.stop();
		}
		waitFor(() -> app.getString(R.string.upgrade_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isFinishing());
		assertFalse(apk().exists());
	}

	@Test
	public void sameVersionShowsNoPrompt() throws Exception {
		open(IndexActivity.class, new Intent());
		// There is no prompt to wait for, so the test gives the version check half a second and
		// then checks that no dialog was ever shown.
		Thread.sleep(500);
		pump();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
