/*
 * Wires four buttons to the messages, trip report, map and route screens, starting each with the
 * extras it expects. Each time the screen comes to the front, it sends UUService type 171, which
 * looks up the newest trip and stores last_drivertime without reporting. On creation, a background
 * thread reads the server's version text. Back on the main thread, an upgrade prompt is shown, and
 * its button asks UUService (type 50) to download that version.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.HttpDownloader;

/**
 * The hub a successful login lands on: messages, trip report, vehicle position and route.
 * On opening it offers an upgrade when the server names another version.
 */
public class IndexActivity extends Activity implements View.OnClickListener {
	/**
	 * Built on the main thread; checkVersion posts to it so the prompt is shown from the main
	 * thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.index);
		findViewById(R.id.btn_in_message).setOnClickListener(this);
		findViewById(R.id.btn_in_report).setOnClickListener(this);
		findViewById(R.id.Button_Index_CurrentPosition).setOnClickListener(this);
		findViewById(R.id.btn_in_route).setOnClickListener(this);
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, UUService.class);
		intent.putExtra("Act_Type", 171);
		startService(intent);
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_in_message:
			intent = new Intent(this, MsgActivity.class);
			// total_miles was saved by UUService at login; it is empty if none was stored.
			intent.putExtra("total_miles", PreferenceManager.getDefaultSharedPreferences(this)
					.getString("total_miles", ""));
			break;
		case R.id.btn_in_report:
			intent = new Intent(this, TripActivity.class);
			break;
		case R.id.Button_Index_CurrentPosition:
			intent = new Intent(this, GoogleMapActivity.class);
			// Tells the map screen which screen opened it.
			intent.putExtra("activity", "IndexActivity");
			break;
		// Only btn_in_route reaches this, as the fourth button with this listener.
		default:
			intent = new Intent(this, GoogleMapRouteActivity.class);
			break;
		}
		startActivity(intent);
	}

	/** Reads <m_strUrls>version off the main thread; another version than ours is offered. */
	private void checkVersion() {
		final String url = HttpConnection.getServerUrl() + "version";
		new Thread() {
			public void run() {
				final String version = new HttpDownloader().download(url).trim();
				handler.post(new Runnable() {
					public void run() {
						// An empty answer offers nothing, and isFinishing keeps the dialog off a
						// closing page. If versionName fails it returns empty, so any non-empty
						// server version is offered.
						if (!version.equals("") && !version.equals(versionName()) && !isFinishing())
							showUpgradePrompt(version);
					}
				});
			}
		}.start();
	}

	private String versionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private void showUpgradePrompt(final String version) {
		UpgradePromptDialog dialog = new UpgradePromptDialog(this);
		dialog.setPrompt(getString(R.string.upgrade_prompt_text1) + version
				+ getString(R.string.upgrade_prompt_text2));
		dialog.setOnUpgradeClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this, UUService.class);
				intent.putExtra("Act_Type", 50);
				// UUService passes ver on to the download page.
				intent.putExtra("ver", version);
				startService(intent);
			}
		});
		dialog.show();
	}
}
