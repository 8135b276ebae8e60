/*
 * Runs the network work of the screens in a started service. onStartCommand dispatches on the
 * Act_Type extra: it queues login and newest-trip lookups on one worker thread, so they run one
 * after another, and runs the upgrade download on a thread of its own. Results go back as
 * broadcasts carrying an int "update" code, which are also handed to the refresh waiting page.
 * Login results go to the login waiting page's handler. The trip lookup reads the car_id that
 * login stores, so it needs a successful login first.
 */
package com.garrovo.uuaid.Application;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.garrovo.uuaid.GoogleMapActivity;
import com.garrovo.uuaid.IsLoginBufferActivity;
import com.garrovo.uuaid.IsRefreshBufferActivity;
import com.garrovo.uuaid.MsgActivity;
import com.garrovo.uuaid.TripActivity;
import com.garrovo.uuaid.UpgradingDialog;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background service of the screens: logs in, finds the newest trip and downloads the upgrade.
 * The screens start it with an int extra "Act_Type" and hear back through broadcasts.
 */
public class UUService extends Service {
	private static final String TAG = "UUService";
	/**
	 * Set in onCreate and cleared in onDestroy, so getUUService returns null while no instance
	 * exists.
	 */
	static UUService uuService = null;
	private final HttpConnection http_conn = new HttpConnection();
	/**
	 * A single thread, so a re-login queued before a lookup finishes, and has stored car_id,
	 * before the lookup starts.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Created on the thread that builds the service, the main thread, so the posted download
	 * result may touch activities and toasts.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Volatile because case 52 sets it on the main thread while the download thread reads it
	 * between blocks.
	 */
	private volatile boolean abortDownload = false;

	public static UUService getUUService() {
		return uuService;
	}

	/** Stops the service once no TripActivity, MsgActivity or GoogleMapActivity is open. */
	public static void pauseService(Context context) {
		// If any of the three getters still returns an instance, the service keeps running.
		if (TripActivity.getTripActivity() == null && MsgActivity.getMsgActivity() == null
				&& GoogleMapActivity.getM_googleMapActivity() == null) {
			context.stopService(new Intent(context, UUService.class));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		uuService = this;
	}

	@Override
	public void onDestroy() {
		uuService = null;
		// shutdown lets tasks already queued run to their end but accepts no new ones.
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Bundle bun = intent == null ? null : intent.getExtras();
		// A sticky restart by the system delivers a null intent; with nothing to do, the service
		// just stays started.
		if (bun == null)
			return START_STICKY;
		final int type = bun.getInt("Act_Type");
		switch (type) {
		case 15:
			// A data screen's re-login carries on as that screen's opening Act_Type.
			final int flag = bun.getInt("i_flag");
			// For example i_flag 12 becomes 11, the trip report's opening type. MainState sends 1,
			// which maps to 0, so only the login runs.
			final int screen = flag == 12 ? 11 : flag == 8 ? 7 : flag == 22 ? 21 : 0;
			worker.execute(new Runnable() {
				public void run() {
					int result = login(bun.getString("s_user"), bun.getString("s_password"));
					// The lookup also runs after a failed login, so the screen is told 152 or 153
					// instead of waiting.
					if (screen != 0)
						newestTrip(screen, result);
				}
			});
			break;
		case 50:
			startDownload(bun.getString("ver"));
			break;
		case 51:
			Intent install = new Intent(Intent.ACTION_VIEW);
			// Installs the file that case 50 saved, at the same path.
			install.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			break;
		case 52:
			// Only raises the flag; download stops before its next read and deletes the partial
			// file.
			abortDownload = true;
			break;
		default:
			worker.execute(new Runnable() {
				public void run() {
					// newestTrip returns at once, without a request, for types it does not know.
					newestTrip(type, 0);
				}
			});
			break;
		}
		return START_STICKY;
	}

	/**
	 * Relays a period request: what 11 to the trip report, what 7 to the messages, with the int
	 * "IDorIntel" of the message data as update.
	 */
	public Handler login_http_hand = new Handler() {
		public void handleMessage(Message msg) {
			int update = msg.getData().getInt("IDorIntel");
			// Messages with any other what are ignored.
			if (msg.what == 11)
				report(TripActivity.TRIPREPORT_REFRESH_BROADCAST, update);
			else if (msg.what == 7)
				report(MsgActivity.MSG_REFRESH_BROADCAST, update);
		}
	};

	/** Broadcasts the code and hands it to an open refresh page. */
	private void report(String action, int update) {
		// Every listener of the action gets it, whether or not a refresh page is open.
		sendBroadcast(new Intent(action).putExtra("update", update));
		IsRefreshBufferActivity refreshing = IsRefreshBufferActivity.getIsRefreshBufferActivity();
		if (refreshing != null)
			refreshing.http_hand_refreshing.sendEmptyMessage(update);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/** Returns 0 on success, else the Login_Result: 1 wrong user or password, 2 no answer, 3 server error. */
	private int login(String user, String password) {
		HttpConnection.Answer answer = http_conn.login(user, password);
		int result = 0;
		// A success code with no rows falls to the last branch: code 0 is not -1, so the result is
		// 3.
		if (answer.code == 0 && answer.data.size() > 0) {
			Map<String, Object> car = answer.data.get(0);
			// commit writes synchronously, so car_id is stored before the worker takes a queued
			// lookup.
			prefs().edit().putString("suc_user", user).putString("suc_pass", password)
					.putString("car_id", String.valueOf(car.get("car_id")))
					.putString("car_class", String.valueOf(car.get("car_class")))
					.putString("oil_price", String.valueOf(car.get("oil_price")))
					.putString("total_miles", String.valueOf(car.get("total_miles"))).commit();
		} else if (answer.code == 2) {
			result = 1;
		} else {
			result = answer.code == -1 ? 2 : 3;
		}
		IsLoginBufferActivity logining = IsLoginBufferActivity.getIsLoginBufferActivity();
		if (logining != null) {
			// what is 1 on success and 2 on failure; Login_Result tells which failure it was.
			Message msg = logining.http_handler_Logining.obtainMessage(result == 0 ? 1 : 2);
			Bundle data = new Bundle();
			data.putInt("Login_Result", result);
			msg.setData(data);
			msg.sendToTarget();
		}
		return result;
	}

	/**
	 * Asks for the newest trip, keeps its time as last_drivertime and tells the asking screen;
	 * after a failed re-login (loginResult not 0) it tells the screen 152 (no answer) or 153.
	 */
	private void newestTrip(int type, int loginResult) {
		String action = null;
		int found = 0, none = 0;
		// Each type picks the broadcast and a pair of codes for found and none; for example type
		// 11 reports 134 with rows and 135 without.
		switch (type) {
		case 7:
			action = MsgActivity.MSG_REFRESH_BROADCAST;
			found = 114;
			none = 115;
			break;
		case 11:
			action = TripActivity.TRIPREPORT_REFRESH_BROADCAST;
			found = 134;
			none = 135;
			break;
		case 12:
			action = TripActivity.TRIPREPORT_REFRESH_BROADCAST;
			found = 131;
			none = 132;
			break;
		case 17:
			action = MsgActivity.MSG_REFRESH_BROADCAST;
			found = 161;
			none = 162;
			break;
		case 18:
			action = MsgActivity.MSG_REFRESH_BROADCAST;
			found = 164;
			none = 165;
			break;
		case 19:
			action = MsgActivity.MSG_REFRESH_BROADCAST;
			found = 167;
			none = 168;
			break;
		case 21:
			action = GoogleMapActivity.GOOGLEMAP_REFRESH_BROADCAST;
			found = 164;
			none = 165;
			break;
		case 171:
			// Type 171 leaves action null: the request is made and last_drivertime is stored, but
			// nothing is reported.
			break;
		default:
			return;
		}
		if (loginResult != 0) {
			// A login result of 2 maps to 152; 1 and 3 both map to 153.
			report(action, loginResult == 2 ? 152 : 153);
			return;
		}
		HttpConnection.Answer answer = http_conn.post(Tool.paramToByte("RemoteInterface",
				"getDayTravelLogDataNew", prefs().getString("car_id", "")));
		int update;
		if (answer.code == 0) {
			update = none;
			if (answer.data.size() > 0) {
				prefs().edit().putString("last_drivertime",
						toLocalTime(String.valueOf(answer.data.get(0).get("time")))).commit();
				update = found;
			}
		} else {
			// For example code 1 reports 15, code -1 reports 152, and any other code reports 153.
			update = answer.code == 1 ? 15 : answer.code == -1 ? 152 : 153;
		}
		if (action != null)
			report(action, update);
	}

	/** The server's UTC "yyyy-MM-dd HH:mm:ss" as device-local time. */
	private static String toLocalTime(String utcTime) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The second format uses the device's default time zone, so 12:00:00 UTC reads
			// 14:00:00 on a device at UTC+2.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(utc.parse(utcTime));
		} catch (ParseException e) {
			// A time that cannot be parsed is stored as it came.
			return utcTime;
		}
	}

	private File apkFile() {
		return new File(getExternalFilesDir(null), "upgrade.apk");
	}

	/** Shows the download page and fetches <m_strUrls>upgrade.apk off the main thread. */
	private void startDownload(final String ver) {
		// Reset before the thread starts, so a cancel from an earlier download does not stop this
		// one.
		abortDownload = false;
		// install false shows the page in its downloading state; after success it is closed and
		// opened again with install true.
		startActivity(new Intent(this, UpgradingDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("ver", ver).putExtra("install", false));
		new Thread() {
			public void run() {
				// Runs on this new thread rather than on worker, so a download does not hold up
				// logins and lookups.
				final boolean done = download();
				mainHandler.post(new Runnable() {
					public void run() {
						if (done) {
							UpgradingDialog.closeActivity();
							startActivity(new Intent(UUService.this, UpgradingDialog.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtra("ver", ver).putExtra("install", true));
						} else if (!abortDownload) {
							UpgradingDialog.closeActivity();
							Toast.makeText(UUService.this, R.string.upgrade_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** True once the whole file is saved; an abort or a failure leaves no file. */
	private boolean download() {
		File file = apkFile();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpConnection.getServerUrl() + "upgrade.apk").openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// The flag is checked before each read, so a cancel takes effect within one 8192-byte
			// block.
			while (!abortDownload && (n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + e);
			// The partial file is removed, so case 51 finds no incomplete package to install.
			file.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// An abort during the loop leaves a partial file, which is removed here.
		if (abortDownload)
			file.delete();
		return !abortDownload;
	}
}
