/*
 * Shows a vehicle's GPS track for one chosen day and time window on a Google map. The user picks a
 * day, a begin time and an end time through dialogs. getGPSData sends those values with the saved
 * car id over HttpConnection and opens the IsRefreshBufferActivity overlay. A broadcast receiver
 * turns each matching broadcast into a Message for login_http_hand, which closes the overlay and,
 * on code 174, converts the rows in Tool.http_date into LatLng points in lls. addRoute then draws
 * those points as one polyline on the map, which is fetched in onCreate and fetched again in
 * onResume if it was not ready.
 */
package com.garrovo.uuaid;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleMapRouteActivity extends FragmentActivity implements
		View.OnClickListener {

	// 谷歌地图
	private GoogleMap googlemap;
	private Button btn_googlemap_backindex;
	private Button btnRefresh;

	/**
	 * Points of the last loaded track, in the order the server returned them; cleared and refilled
	 * on each non-empty response and read by addRoute.
	 */
	private List<LatLng> lls;
	private TextView tvTimeBegin;
	private TextView tvTimeEnd;
	private TextView tvTimeDay;
	private TimePickerDialog m_TimePicker;
	private TimePickerDialog m_TimePickerEnd;
	private DatePickerDialog m_DatePicker;

	/**
	 * strDay, strTimeBegin and strTimeEnd hold the picked values exactly as shown in the text
	 * views; getGPSData joins the day with each time into strBeginTime and strEndTime.
	 */
	private String strDay;
	private String strTimeBegin;
	private String strTimeEnd;
	private String strBeginTime;
	private String strEndTime;
	private HttpConnection http_conn = new HttpConnection();

	/**
	 * Runs on the main thread, so it may touch views and the map; msg.what comes from the
	 * broadcast's "update" extra, and codes other than 152 and 174 are ignored.
	 */
	Handler login_http_hand = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 152:
				// 网络异常
				if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
					IsRefreshBufferActivity.getIsRefreshBufferActivity()
							.finish();
				}
				Toast.makeText(GoogleMapRouteActivity.this,
						getString(R.string.login_dialog_fail_connect), Toast.LENGTH_SHORT)
						.show();
				break;
			case 174:
				if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
					IsRefreshBufferActivity.getIsRefreshBufferActivity()
							.finish();
				}
				List<Map<String, Object>> list_Gps = Tool.http_date;
				// An empty result keeps the previous track on screen and only shows a toast.
				if (list_Gps.size() > 0) {
					lls.clear();
					for (int i = 0; i < list_Gps.size(); i++) {
						String latitude = list_Gps.get(i).get("latitude")
								.toString();
						String longitude = list_Gps.get(i).get("longitude")
								.toString();
						String latitude_way = list_Gps.get(i)
								.get("latitude_way").toString();
						String longitude_way = list_Gps.get(i)
								.get("longitude_way").toString();
						double m_latitude, m_longitude;
						// A way flag of "0" negates the value, and any other flag keeps it
						// positive; the raw number is then divided by 3600000, so latitude
						// 111600000 with flag "0" gives -31.0.
						if (latitude_way.equals("0")) {
							m_latitude = (-Double.parseDouble(latitude) / 3600000);
						} else {
							m_latitude = (Double.parseDouble(latitude) / 3600000);
						}
						if (longitude_way.equals("0")) {
							m_longitude = (-Double.parseDouble(longitude) / 3600000);
						} else {
							m_longitude = (Double.parseDouble(longitude) / 3600000);
						}
						Log.i("gf", m_latitude + " " + m_longitude);
						LatLng ll = new LatLng(m_latitude, m_longitude);
						lls.add(ll);
					}
					// Drawing happens only after the whole list is rebuilt, so the polyline never
					// mixes old and new points.
					addRoute();
				} else {
					// 没有轨迹数据
					Toast.makeText(GoogleMapRouteActivity.this,
							getString(R.string.toast_no_gps), 300).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.googlemap_route);

		btn_googlemap_backindex = (Button) findViewById(R.id.btn_googlemap_backindex);
		btnRefresh = (Button) findViewById(R.id.btn_route_refresh);
		tvTimeBegin = (TextView) findViewById(R.id.tv_time_begin);
		tvTimeEnd = (TextView) findViewById(R.id.tv_time_end);
		tvTimeDay = (TextView) findViewById(R.id.tv_time_day);
		btn_googlemap_backindex.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		tvTimeBegin.setOnClickListener(this);
		tvTimeEnd.setOnClickListener(this);
		tvTimeDay.setOnClickListener(this);

		// The pickers must exist and strDay, strTimeBegin and strTimeEnd must be set before
		// getGPSData below reads them.
		initDatePicker();
		setUpMapIfNeeded();
		IntentFilter intentFilter = new IntentFilter(MSG_REFRESH_BROADCAST);
		registerReceiver(onRecBroadCast, intentFilter);
		// lls has to exist before the first response reaches login_http_hand, which clears and
		// fills it.
		lls = new ArrayList<LatLng>();
		getGPSData();
	}

	@Override
	protected void onResume() {

		// Tries again to obtain the map if it was not available during onCreate.
		setUpMapIfNeeded();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onRecBroadCast);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_googlemap_backindex:
			finish();
			break;
		case R.id.btn_route_refresh:
			getGPSData();
			break;
		case R.id.tv_time_begin:
			m_TimePicker.show();
			break;
		case R.id.tv_time_end:
			m_TimePickerEnd.show();
			break;
		case R.id.tv_time_day:
			m_DatePicker.show();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initDatePicker() {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		strDay = MyDate.getDate(calendar);
		tvTimeDay.setText(strDay);
		m_DatePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						// The listener's own year, monthOfYear and dayOfMonth shadow the outer
						// variables; monthOfYear is zero-based, like Calendar.MONTH.
						cal.set(year, monthOfYear, dayOfMonth);
						strDay = MyDate.getDate(cal);
						tvTimeDay.setText(strDay);
					}
				}, year, monthOfYear, dayOfMonth);
		// Limits the date dialog to today or earlier. getDatePicker is absent on older Android
		// releases, so the NoSuchMethodError is caught and the dialog still works there without
		// the upper limit.
		try {
			DatePicker picker = m_DatePicker.getDatePicker();
			picker.setMaxDate(calendar.getTimeInMillis());

		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		strTimeBegin = "00:00";
		strTimeEnd = MyDate.getTime(calendar);
		tvTimeBegin.setText(strTimeBegin);
		tvTimeEnd.setText(strTimeEnd);
		m_TimePicker = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						//如果小于10的话,样式改为两位数字
						strTimeBegin = MyDate.getTimeFromStr(hourOfDay + ":"
								+ minute);
						tvTimeBegin.setText(strTimeBegin);
					}
				}, 0, 0, true);
		m_TimePickerEnd = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						strTimeEnd = MyDate.getTimeFromStr(hourOfDay + ":"
								+ minute);
						tvTimeEnd.setText(strTimeEnd);
					}
				}, hourOfDay, minute, true);
	}
	
	/**
	 * 设置地图页面
	 */

	private void setUpMapIfNeeded() {
		// getMap can return null while the map is not ready, so the field stays null and a later
		// call tries again.
		if (googlemap == null) {
			googlemap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (googlemap != null) {
				googlemap.getUiSettings().setZoomControlsEnabled(false);// 隐藏缩放按钮

			}
		}

	}

	/**
	 * Does nothing if the map is not ready or no points are loaded. Otherwise it clears earlier
	 * overlays, centers the camera on the first point at zoom 15 and joins all points, in list
	 * order, into one line.
	 */
	private void addRoute() {
		if (googlemap != null && lls.size() > 0) {
			googlemap.clear();
			// 画轨迹
			PolylineOptions options = new PolylineOptions();
			for (int i = 0; i < lls.size(); i++) {
				LatLng ll = lls.get(i);
				if (i == 0) {
					googlemap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll,
							15));
				}
				options.add(ll);
			}
			// 0xFF4A8AE7 is an ARGB color: fully opaque, with red 0x4A, green 0x8A and blue 0xE7.
			options.width(8).color(0xFF4A8AE7);
			googlemap.addPolyline(options);

		}
	}

	/**
	 * Reverse-geocodes a point through the platform Geocoder and returns the first match's address
	 * lines joined with no separator. Returns the empty string when there is no match or the
	 * lookup throws IOException.
	 */
	private String getCodeFromLatLng(LatLng latLng) {
		String addressStr = "";

		Geocoder gc = new Geocoder(this, Locale.getDefault());

		try {
			List<Address> addressList = gc.getFromLocation(latLng.latitude,
					latLng.longitude, 1);
			StringBuilder sb = new StringBuilder();
			if (addressList.size() > 0) {
				Address address = addressList.get(0);
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i));
				}

				addressStr = sb.toString();

				Log.d("TAG", "反地理编码：" + addressStr);
				return addressStr;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addressStr;
	}

	/**
	 * Action that the receiver is registered for in onCreate.
	 */
	public static String MSG_REFRESH_BROADCAST = "MSG_REFRESH_SERVICE_TO_BROADCAST";
	// 广播接收者
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only intents whose action equals MsgActivity.MSG_REFRESH_BROADCAST are forwarded;
			// the "update" extra, defaulting to 0, becomes msg.what for login_http_hand.
			if (action.equals(MsgActivity.MSG_REFRESH_BROADCAST)) {
				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				login_http_hand.sendMessage(msg);
			}
		}
	};


	/**
	 * Starts the loading overlay, then sends one getGPSData request for the saved car id; the
	 * result comes back later through the broadcast receiver. With car id 42 and times 00:00 and
	 * 14:30 the parameter is 42|"<day> 00:00"|"<day> 14:30", where <day> is strDay. A missing
	 * car_id setting sends an empty id.
	 */
	private void getGPSData() {
		startActivity(new Intent(this, IsRefreshBufferActivity.class));
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		String carID = settings.getString("car_id", "");
		strBeginTime = strDay + " " + strTimeBegin;
		strEndTime = strDay + " " + strTimeEnd;
		byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "getGPSData", carID
				+ "|\"" + strBeginTime + "\"|\"" + strEndTime + "\"");
		http_conn.httpTest(b_param_analyze, "getGPSData");
	}
}
