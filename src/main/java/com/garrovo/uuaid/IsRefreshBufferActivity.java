/*
 * Shows a full-screen refresh overlay while a request runs and closes itself when told the request
 * is done. Other classes find the live instance through getIsRefreshBufferActivity and either call
 * finish on it directly or send a result code to http_hand_refreshing. Back also closes it, with
 * RESULT_OK.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garrovo.uuaid.germany.R;

public class IsRefreshBufferActivity extends Activity {
	private static final String TAG = "IsRefreshBufferActivity";
	/**
	 * Holds the newest overlay; null before the first onCreate and after that instance is
	 * destroyed.
	 */
	static IsRefreshBufferActivity isRefreshBufferActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.refresh_dialog);
		// Cleared in onDestroy, unless a newer overlay has taken its place.
		setIsRefreshBufferActivity(this);
	}

	/**
	 * Callers use this to finish or message the overlay and must check for null, since none may be
	 * open.
	 */
	public static IsRefreshBufferActivity getIsRefreshBufferActivity() {

		return isRefreshBufferActivity;
	}

	public void setIsRefreshBufferActivity(IsRefreshBufferActivity isb) {
		isRefreshBufferActivity = isb;
	}

	@Override
	protected void onDestroy() {
		if (isRefreshBufferActivity == this)
			setIsRefreshBufferActivity(null);
		super.onDestroy();
	}

	/**
	 * Every listed code closes the overlay. Codes 103, 113, 123, 133 and 143 first show the
	 * vehiclestate_latest toast, and 131 and 141 the vehiclestate_update toast. Codes not listed
	 * leave the overlay open.
	 */
	public Handler http_hand_refreshing = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// 接收msg传递过来的参数
				switch (msg.what) {
				case 101:
					IsRefreshBufferActivity.this.finish();
					break;
				case 102:
					IsRefreshBufferActivity.this.finish();
					break;
				case 103:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;
				case 104:
					IsRefreshBufferActivity.this.finish();
					break;
				case 105:
					IsRefreshBufferActivity.this.finish();
					break;
				case 106:
					IsRefreshBufferActivity.this.finish();
					break;
				case 111:
					IsRefreshBufferActivity.this.finish();
					break;
				case 112:
					IsRefreshBufferActivity.this.finish();
					break;
				case 113:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;
				case 114:
					IsRefreshBufferActivity.this.finish();
					break;
				case 115:
					IsRefreshBufferActivity.this.finish();
					break;
				case 116:
					IsRefreshBufferActivity.this.finish();
					break;
				case 121:
					IsRefreshBufferActivity.this.finish();
					break;
				case 122:
					IsRefreshBufferActivity.this.finish();
					break;
				case 123:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;
				case 124:
					IsRefreshBufferActivity.this.finish();
					break;
				case 125:
					IsRefreshBufferActivity.this.finish();
					break;
				case 126:
					IsRefreshBufferActivity.this.finish();
					break;
				case 131:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_update), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;
				case 132:
					IsRefreshBufferActivity.this.finish();
					break;
				case 133:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;

				case 134:
					IsRefreshBufferActivity.this.finish();
					break;
				case 135:
					IsRefreshBufferActivity.this.finish();
					break;
				case 136:
					IsRefreshBufferActivity.this.finish();
					break;
				case 141:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_update), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;
				case 142:
					IsRefreshBufferActivity.this.finish();
					break;
				case 143:
					Toast.makeText(IsRefreshBufferActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					IsRefreshBufferActivity.this.finish();
					break;

				case 144:
					IsRefreshBufferActivity.this.finish();
					break;
				case 145:
					IsRefreshBufferActivity.this.finish();
					break;
				case 146:
					IsRefreshBufferActivity.this.finish();
					break;
				case 153:
					IsRefreshBufferActivity.this.finish();
					break;
					
				default:
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
			}
		}
	};

	/**
	 * Back closes the overlay with RESULT_OK and consumes the key; the request it covers is not
	 * cancelled here.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

}
