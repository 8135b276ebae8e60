/*
 * Shows one car's driving statistics for a day: mileage, driving time, fuel used, fuel per 100 km,
 * fuel cost and emissions, plus a switch for whether the car's data is public. Requests go out
 * through HttpConnection.httpTest or the UUService, and progress and results come back as
 * broadcasts whose int "update" extra is turned into a message code for login_http_hand. The
 * handler switches on that code to start the day query, fill the text views, update the
 * public-status switch, or close the IsRefreshBufferActivity wait screen. A static reference lets
 * other screens reach the live instance, and the fields list_data, list and map carry the latest
 * results between handler cases.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 行车统计Activity
 */

public class TripActivity extends Activity {

	private static final String TAG = "TripActivity";
	/**
	 * Broadcast actions this screen listens for. Each one carries an int "update" extra, and the
	 * receiver copies that extra into the handler's message code.
	 */
	public static String TRIPREPORT_REFRESH_BROADCAST = "TRIPREPORT_REFRESH_SERVICE_TO_BROADCAST";// 刷新天统计
	public static String SET_CAR_PUBLIC_STATUS_BROADCAST = "SET_CAR_PUBLIC_STATUS_BROADCAST";// 设置车辆信息公开
	public static String GET_CAR_PUBLIC_STATUS_BROADCAST = "GET_CAR_PUBLIC_STATUS_BROADCAST";

	/**
	 * Live instance, set in onCreate and cleared in onDestroy, so getTripActivity returns null
	 * once the screen is gone.
	 */
	static TripActivity tripActivity = null;

	private Button btn_trip_backindex;
	private Button btn_trip_refresh;

	private String carID;// 车辆ID

	private TextView txt_last_time;

	private RelativeLayout layout_trip_day;
	private ImageView img_trip_day;
	private ProgressBar trip_cushion_info;

	private TextView trip_day_mileage;
	private TextView trip_day_drivinglong;
	private TextView trip_day_fuelconsumption;
	private TextView trip_day_kilfuelconsumption;
	private TextView trip_day_money;

	private TextView trip_day_emissions;

	private TextView tvSwitchOn, tvSwitchOff;
	private LinearLayout llSwitch;
	private boolean bSwitch = false;// on表示打开，false表示关闭
	/**
	 * Sent as-is as the status parameter of SetCarPublicTimeStatus and overwritten from the
	 * server's p_status in case 201.
	 */
	private int publicStatus = 2;// 1打开2关闭

	private LinearLayout triplistlayout;
	private RelativeLayout nulltimelayout;

	String s_lastTime = "";
	String s_url = "";

	/**
	 * Latest day result taken from Tool.http_date in cases 137 and 138. Its first entry's
	 * "all_list" feeds getDetailList.
	 */
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch fields shared by the handler cases: list holds the current result list, and map
	 * holds its last entry, which the cases display.
	 */
	List<Map<String, Object>> list;
	Map<String, Object> map;

	private Intent intent = null;

	/**
	 * Detail rows built by getDetailList, each as [time range, mileage, fuel, L/100km, cost]. It
	 * must be cleared before each rebuild because rows are inserted by index.
	 */
	private List<List<String>> l_list_adapter = new ArrayList<List<String>>();

	/**
	 * Shared connection for the day-log and public-status requests. Replies reach this screen as
	 * broadcasts, not as return values.
	 */
	private HttpConnection http_conn = new HttpConnection(); //Http Socket连接
	private SharedPreferences sPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before findAllView looks up its views.
		setContentView(R.layout.tripreport);

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TRIPREPORT_REFRESH_BROADCAST);
		intentFilter.addAction(SET_CAR_PUBLIC_STATUS_BROADCAST);
		intentFilter.addAction(GET_CAR_PUBLIC_STATUS_BROADCAST);

		// Android 13 and later take an export flag here. RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app, which covers the sendBroadcast calls in this class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(onRecBroadCast, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onRecBroadCast, intentFilter);
		}

		setTripActivity(this);

		// findAllView calls getDetailList, which returns at once because list_data is still empty,
		// so it runs safely before sPreferences is assigned on the next line.
		findAllView();

		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Needs sPreferences for the car id, so it must stay after the line above.
		getCarPublicStatus();

		// With no stored last drive time, the UUService is started with Act_Type 11 to fetch it
		// first. Otherwise code 136 is broadcast to this screen, which queries that day directly.
		// Both paths open the wait screen, and a later handler case closes it.
		if (sPreferences.getString("last_drivertime", "").equals("")) {
			startActivity(new Intent(TripActivity.this,
					IsRefreshBufferActivity.class));
			intent = new Intent(TripActivity.this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", 11);// 获取最新情况
			intent.putExtras(bundle);
			startService(intent);
		} else {
			startActivity(new Intent(TripActivity.this,
					IsRefreshBufferActivity.class));
			intent = new Intent(TripActivity.TRIPREPORT_REFRESH_BROADCAST);
			intent.putExtra("update", 136);
			sendBroadcast(intent);
		}

	}

	/**
	 * Binds every view, sends all clickable ones to tripListener, then rebuilds the detail rows
	 * from whatever list_data holds.
	 */
	private void findAllView() {
		triplistlayout = (LinearLayout) findViewById(R.id.triplistlayout);
		nulltimelayout = (RelativeLayout) findViewById(R.id.nulltimelayout);

		btn_trip_backindex = (Button) findViewById(R.id.btn_trip_backindex);
		btn_trip_backindex.setOnClickListener(tripListener);

		btn_trip_refresh = (Button) findViewById(R.id.btn_trip_refresh);
		btn_trip_refresh.setOnClickListener(tripListener);

		txt_last_time = (TextView) findViewById(R.id.txt_last_time);

		layout_trip_day = (RelativeLayout) findViewById(R.id.layout_trip_day);
		layout_trip_day.setOnClickListener(tripListener);
		img_trip_day = (ImageView) findViewById(R.id.img_trip_day);
		// Day icon starts visible. Case 130 swaps it for the progress bar, and cases 139 and 140
		// swap it back.
		img_trip_day.setVisibility(View.VISIBLE);
		trip_cushion_info = (ProgressBar) findViewById(R.id.trip_cushion_info);

		trip_day_mileage = (TextView) findViewById(R.id.trip_day_mileage);
		trip_day_drivinglong = (TextView) findViewById(R.id.trip_day_drivinglong);
		trip_day_fuelconsumption = (TextView) findViewById(R.id.trip_day_fuelconsumption);
		trip_day_kilfuelconsumption = (TextView) findViewById(R.id.trip_day_kilfuelconsumption);
		trip_day_money = (TextView) findViewById(R.id.trip_day_money);

		trip_day_emissions = (TextView) findViewById(R.id.trip_day_emissions);

		llSwitch = (LinearLayout) findViewById(R.id.ll_switch);
		tvSwitchOff = (TextView) findViewById(R.id.tv_switch_off);
		tvSwitchOn = (TextView) findViewById(R.id.tv_switch_on);
		tvSwitchOff.setOnClickListener(tripListener);
		tvSwitchOn.setOnClickListener(tripListener);

		l_list_adapter.clear();
		getDetailList();
	}

	@SuppressWarnings("unchecked")
	private void getDetailList() {

		if (list_data.size() == 0) {
			return;
		}
		List<List<String>> list_bak = (List<List<String>>) list_data.get(0)
				.get("all_list");
		List<Map<String, Object>> list_ad = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < list_bak.size(); i++) {
			List<String> ls_bak = list_bak.get(i);

			// Builds "date   start ~ end" from timestamp strings: characters 0 to 9 are the date,
			// and the text from index 11 on is the clock time. Both strings must be at least 11
			// characters long.
			String time = ls_bak.get(1).substring(0, 10)
					+ "   "
					+ ls_bak.get(1).substring(11)
					+ " ~ "
					+ ls_bak.get(0).substring(11);

			Float f_mileage = Float.valueOf(ls_bak.get(2));
			Float f_fuelConsumption = Float.valueOf(ls_bak.get(3));

			String mileage = String.format(Locale.US, "%.2f", f_mileage);
			String fuelConsumption = String.format(Locale.US, "%.2f", f_fuelConsumption);

			float kf = 0f;
			// Tests the mileage after rounding, so a trip of 0.004 km counts as zero and kf stays
			// 0. Example: 3.0 L over 50.0 km gives 3.0 / 50.0 * 100 = 6.00 L/100km.
			if (Float.valueOf(mileage) != 0) {
				kf = f_fuelConsumption / f_mileage * 100;
			}
			String s_kf = String.format(Locale.US, "%.2f", kf);

			// If "oil_price" was never stored, Double.valueOf("") throws NumberFormatException.
			// Example cost: price 1.5 times 3.00 L gives "4.50".
			double d_price = Double.valueOf(sPreferences.getString(
					"oil_price", ""));
			double d_oil = Double.valueOf(fuelConsumption);
			double oil_money = d_price * d_oil;

			String s_money = String.format(Locale.US, "%.2f", oil_money);

			List<String> ls = new ArrayList<String>();
			ls.clear();
			ls.add(time);
			ls.add(mileage);
			ls.add(fuelConsumption);
			ls.add(s_kf);
			ls.add(s_money);

			l_list_adapter.add(i, ls);
		}
	}

	View.OnClickListener tripListener = new View.OnClickListener() {
		// Reads car_id fresh on every click so the latest stored value is used.
		public void onClick(View v) {
			carID = sPreferences.getString("car_id", "");
			switch (v.getId()) {
			case R.id.btn_trip_backindex:
				finish();
				break;
			case R.id.btn_trip_refresh:

				// Mirrors onCreate, but starts the service with Act_Type 12 and broadcasts code
				// 133. Code 133 queries with the "_refresh" tag, so the reply lands in the refresh
				// path rather than the initial-load path.
				if (sPreferences.getString("last_drivertime", "").equals("")) {
					startActivity(new Intent(TripActivity.this,
							IsRefreshBufferActivity.class));
					intent = new Intent(TripActivity.this, UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", 12);
					intent.putExtras(bundle);
					startService(intent);

				} else {
					startActivity(new Intent(TripActivity.this,
							IsRefreshBufferActivity.class));
					intent = new Intent(TripActivity.TRIPREPORT_REFRESH_BROADCAST);
					intent.putExtra("update", 133);
					sendBroadcast(intent);
				}

				break;
			case R.id.layout_trip_day:

				// Opens the per-day route screen for today, using a yyyy-MM-dd date and the caller
				// name "TripActivity".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String now_date = "";
				try {
					now_date = formatter.format(new Date());

				} catch (NumberFormatException e) {
					Log.e(TAG, "NumberFormatException = " + e.getMessage());
				}

				intent = new Intent(TripActivity.this, TimeRouteActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("activity", "TripActivity");
				bundle1.putString("now_date", now_date);
				intent.putExtras(bundle1);
				startActivity(intent);

				break;
			case R.id.tv_switch_off:
				// Acts only when the state actually changes, so tapping the side that is already
				// active sends no request. The switch is updated before the server answers, and
				// case 204 reverts it if the request fails.
				if (bSwitch) {
					bSwitch = false;
					llSwitch.setBackgroundResource(R.drawable.switch_off);
					// 1打开2关闭
					publicStatus = 2;
					setCarPublicStatus();
				}
				break;
			case R.id.tv_switch_on:
				if (!bSwitch) {
					bSwitch = true;
					llSwitch.setBackgroundResource(R.drawable.switch_on);
					// 1打开2关闭
					publicStatus = 1;
					setCarPublicStatus();
				}
				break;
			}
		}
	};

	/**
	 * Runs on the main thread, since the Handler is created with the activity, so every case may
	 * touch views. Each case handles one message code from onRecBroadCast. Any exception is caught
	 * at the end and logged, which skips the rest of that case and leaves the views half-updated.
	 */
	public Handler login_http_hand = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			Log.i(TAG, "what:" + msg.what);

			try {
				SharedPreferences m_sPreferences = PreferenceManager
						.getDefaultSharedPreferences(TripActivity.this);

				s_url = m_sPreferences.getString("m_strUrls", "");

				switch (msg.what) {
				// Cases 134, 136, 131 and 133 differ only in the request tag and in whether the
				// wait screen is closed when no last drive time is stored. Cases 131 and 133 use
				// the "_refresh" tag.
				case 134:// 开始获取行车统计信息
					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");

					if (!s_lastTime.equals("")) {

						String title_txt_time = "";
						if (!s_lastTime.equals(""))
							title_txt_time = s_lastTime.substring(0, 10);

						txt_last_time.setText(getString(R.string.tripport_recent_drive)
								+ title_txt_time);

						// The query covers the whole calendar day of the last drive: its date part
						// plus " 0:0:0" and " 23:59:59", each passed through Tool.before8time.
						String new_startDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 0:0:0");
						String new_endDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 23:59:59");

						// The parameter string has the form carID|"start"|"end".
						byte b_param_report[] = Tool.paramToByte(
								"RemoteInterface",
								"getDayTravelLogData", carID + "|\""
										+ new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_report,
								"getDayTravelLogData");

						Log.i(TAG, "-------------getDayTravelLogData begin");

					} else {
						// Without a last drive time there is nothing to query, so the empty-state
						// layout replaces the trip list.
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);
					}

					break;
				case 136:
					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");

					if (!s_lastTime.equals("")) {

						String title_txt_time = "";
						if (!s_lastTime.equals(""))
							title_txt_time = s_lastTime.substring(0, 10);

						txt_last_time.setText(getString(R.string.tripport_recent_drive)
								+ title_txt_time);

						String new_startDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 0:0:0");
						String new_endDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 23:59:59");

						Log.i(TAG, "-----------new_startDriverTime" + new_startDriverTime);
						Log.i(TAG, "-----------new_endDriverTime" + new_endDriverTime);

						byte b_param_report[] = Tool.paramToByte(
								"RemoteInterface",
								"getDayTravelLogData", carID + "|\""
										+ new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_report,
								"getDayTravelLogData");

						Log.i(TAG, "-------------getDayTravelLogData begin");

					} else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);

						if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity.getIsRefreshBufferActivity()
									.finish();
						}
					}

					break;

				// Shows the last entry of Tool.http_date. With an empty result every field shows
				// zero. The wait screen is closed after either branch.
				case 137:// 获取成功

					triplistlayout.setVisibility(View.VISIBLE);

					list_data = Tool.http_date;

					if (list_data.size() != 0) {
						list = list_data;
						map = list.get(list.size() - 1);

						trip_day_mileage.setText(map.get("sub_mileage").toString()
								+ " Km");

						// sub_drivringlong is in milliseconds. It is split into years of 365 days,
						// months of 30 days, days, hours, minutes and seconds, and the parts are
						// logged.
						long time = Long.parseLong(map.get(
								"sub_drivringlong").toString());

						long ms = time % 1000;
						time /= 1000;

						long year = time / 31536000; // 365 * 24 * 60 * 60
						time = time % 31536000;

						long month = time / 2592000; // 30 * 24 * 60 * 60
						time = time % 2592000;

						long day = time / 86400; // 24 * 60 * 60
						time = time % 86400;

						long hour = time / 3600; // 60 * 60
						time = time % 3600;

						long mi = time / 60;

						time = time % 60;

						long ss = time;

						Log.i(TAG, "----------------" + year +"年" + month+"月" + day+"天"  + hour+"小时" + mi+"分钟" + ss+"秒" + ms+"毫秒");

						// Folds years, months and days back into hours using the same 365-day and
						// 30-day factors, so the result equals the total whole seconds divided by
						// 3600. Example: 90,125,000 ms becomes 90125 s, which is 1 day, 1 hour, 2
						// min and 5 s, shown as "25:2:5" with no zero padding.
						hour += 365*24*year + 30*24*month + 24*day;

						String lts = hour + ":" + mi + ":"
								+ ss;
						trip_day_drivinglong.setText(lts);
						trip_day_fuelconsumption.setText(map.get("sub_fuelConsumption").toString()
								+ " L");
						trip_day_kilfuelconsumption.setText(map.get("kil_fuelConsumption")
								.toString()
								+ " L/100Km");

						// Cost is oil_price times the day's total fuel, rounded to two decimals.
						// An unset price throws here, and the catch skips the emissions text and
						// the wait-screen close below.
						double d_price = Double.valueOf(m_sPreferences.getString("oil_price", ""));
						Log.i(TAG, "---------sub_fuelConsumption = " + map.get("sub_fuelConsumption"));
						double d_sumoil = Double.valueOf(map.get("sub_fuelConsumption").toString());
						double oil_money = d_price * d_sumoil;
						String s_money = String.format(Locale.US, "%.2f", oil_money);// 保留两位小数
						trip_day_money.setText("\uff04 " + s_money);

						trip_day_emissions.setText(map.get("emissions").toString() + " Kg");
					} else {
						trip_day_mileage.setText("0 Km");
						trip_day_drivinglong.setText("0H0M0S");
						trip_day_fuelconsumption.setText("0 L");
						trip_day_kilfuelconsumption.setText("0 L/100Km");
						trip_day_money.setText("\uff04 0");
						trip_day_emissions.setText("0 Kg");
					}

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					break;

				// Closes the wait screen first, so the early return on an empty result still
				// leaves it closed. That return exits handleMessage, so no toast is shown.
				case 138:// 刷新获取成功

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					triplistlayout.setVisibility(View.VISIBLE);

					list_data = Tool.http_date;

					if (list_data.size() == 0) {
						trip_day_mileage.setText("0 Km");
						trip_day_drivinglong.setText("0H0M0S");
						trip_day_fuelconsumption.setText("0 L");
						trip_day_kilfuelconsumption.setText("0 L/100Km");
						trip_day_money.setText("\uff04 0");
						trip_day_emissions.setText("0 Kg");
						return;
					}

					list = list_data;
					map = list.get(list.size() - 1);

					trip_day_mileage.setText(map.get("sub_mileage").toString()
							+ " Km");

					// Same millisecond breakdown as case 137. Example: 3,725,000 ms gives 1 h, 2
					// min and 5 s, shown as "1:2:5".
					long time = Long.parseLong(map.get(
							"sub_drivringlong").toString());
					long s_y = 31536000; // 365 * 24 * 60 * 60
					long s_m = 2592000; // 30 * 24 * 60 * 60
					long s_d = 86400; // 24 * 60 *60;
					long s_h = 3600; // 60 * 60;
					long s_mi = 60;
					
					long ms = time%1000;
					time /= 1000;

					long year = time / s_y;
					time = time % s_y;

					long month = time / s_m;
					time = time % s_m;

					long day = time / s_d;
					time = time % s_d;

					long hour = time / s_h;
					time = time % s_h;

					long mi = time / s_mi;

					time = time % s_mi;

					long ss = time;
					
					
					Log.i(TAG, "----------------" + year +"年" + month+"月" + day+"天"  + hour+"小时" + mi+"分钟" + ss+"秒" + ms+"毫秒");
					
					
					hour += 365*24*year + 30*24*month + 24*day;
					
					
					String lts = hour + ":" + mi + ":"
							+ ss;
					trip_day_drivinglong.setText(lts);
					trip_day_fuelconsumption.setText(map.get("sub_fuelConsumption") .toString()
							+ " L");
					trip_day_kilfuelconsumption.setText(map.get("kil_fuelConsumption")
							.toString()
							+ " L/100Km");

					double d_price = Double.valueOf(m_sPreferences.getString("oil_price", ""));
					double d_sumoil = Double.valueOf(map.get("sub_fuelConsumption").toString());
					double oil_money = d_price * d_sumoil;
					String s_money = String.format(Locale.US, "%.2f", oil_money);// 保留两位小数
					trip_day_money.setText("\uff04 " + s_money);

					trip_day_emissions.setText(map.get("emissions").toString() + " Kg");
					
					Toast.makeText(TripActivity.this,
							getString(R.string.vehiclestate_latest),
							300).show();

					break;

				// Reply for a chosen period. The progress state from case 130 is undone first, so
				// the row is usable again even if a later step throws.
				case 139:// 获取成功

					img_trip_day.setVisibility(View.VISIBLE);
					trip_cushion_info.setVisibility(View.GONE);

					layout_trip_day.setEnabled(true);

					// The period text comes from TimeRouteActivity. If that lookup throws, the catch at
					// the end skips the rest of this case, and the icon and row state set above
					// stay as they are.
					txt_last_time.setText(TimeRouteActivity
							.getTimeRouteActivity().getB_time()
							+ " ~ "
							+ TimeRouteActivity.getTimeRouteActivity().getA_time());

					// Reads Tool.http_date without storing it in list_data. An empty result
					// returns before the detail rows are rebuilt.
					list = Tool.http_date;

					if (list.size() == 0) {
						trip_day_mileage.setText("0 Km");
						trip_day_drivinglong.setText("0H0M0S");
						trip_day_fuelconsumption.setText("0 L");
						trip_day_kilfuelconsumption.setText("0 L/100Km");
						trip_day_money.setText("\uff04 0");
						trip_day_emissions.setText("0 Kg");
						return;
					}

					map = list.get(list.size() - 1);

					trip_day_mileage.setText(map.get("sub_mileage").toString()
							+ " Km");

					long time_2 = Long.parseLong(map.get("sub_drivringlong")
							.toString());
					long s_y_2 = 31536000; // 365 * 24 * 60 * 60
					long s_m_2 = 2592000; // 30 * 24 * 60 * 60
					long s_d_2 = 86400; // 24 * 60 *60;
					long s_h_2 = 3600; // 60 * 60;
					long s_mi_2 = 60;

					long ms_2 = time_2%1000;
					time_2 /= 1000;

					long year_2 = time_2 / s_y_2;
					time_2 = time_2 % s_y_2;

					long month_2 = time_2 / s_m_2;
					time_2 = time_2 % s_m_2;

					long day_2 = time_2 / s_d_2;
					time_2 = time_2 % s_d_2;

					long hour_2 = time_2 / s_h_2;
					time_2 = time_2 % s_h_2;

					long min_2 = time_2 / s_mi_2;
					
					time_2 = time_2 % s_mi_2;

					long ss_2 = time_2;
					
					
					Log.i(TAG, "----------------" + year_2 +"年" + month_2+"月" + day_2+"天"  + hour_2+"小时" + min_2+"分钟" + ss_2+"秒" + ms_2+"毫秒");
					
					
					// Same folding as in case 137: days, months and years become extra hours, so 2
					// days and 3 hours shows as 51 hours.
					hour_2 += 365*24*year_2 + 30*24*month_2 + 24*day_2;
					
					
					String new_trip_day_drivinglong = hour_2 + ":" + min_2 + ":"
							+ ss_2;

					trip_day_drivinglong.setText(new_trip_day_drivinglong);

					trip_day_fuelconsumption.setText(map.get(
							"sub_fuelConsumption").toString()
							+ " L");

					trip_day_kilfuelconsumption.setText(map.get(
							"kil_fuelConsumption").toString()
							+ " L/100Km");

					double d_price_2 = Double.valueOf(m_sPreferences.getString(
							"oil_price", ""));
					Log.i(TAG, "---------sub_fuelConsumption = " + map.get("sub_fuelConsumption"));
					double d_sumoil_2 = Double.valueOf(map.get("sub_fuelConsumption")
							.toString());
					double oil_money_2 = d_price_2 * d_sumoil_2;

					String s_money_2 = String.format(Locale.US, "%.2f", oil_money_2);

					trip_day_money.setText("\uff04 "
							+ s_money_2);

					trip_day_emissions.setText(map.get("emissions").toString()
							+ " Kg");

					// getDetailList works from list_data, the list stored by case 137 or 138, and
					// needs the clear for its index-based inserts.
					l_list_adapter.clear();
					getDetailList();
					break;
				case 201:
					// 获取车辆公开数据成功
					
					Log.i("gf", "CAR_PUBLIC_STATUS_GET_SUC");
					list = Tool.http_date_trip_public_status;
	
					// With an empty result, the switch keeps its current state and publicStatus
					// keeps its current value.
					if (list.size() != 0) {
						map = list.get(list.size() - 1);
						// p_status is parsed as an int. Only 1 turns the switch on, and any other
						// value shows it off.
						String m_p_status = map.get("p_status").toString();
						publicStatus = Integer.parseInt(m_p_status);
						Log.i("gf", "p_status:" + publicStatus);
						if (1 == publicStatus) {
							llSwitch.setBackgroundResource(R.drawable.switch_on);
							bSwitch = true;
						} else {
							llSwitch.setBackgroundResource(R.drawable.switch_off);
							bSwitch = false;
						}
					}
					break;
				case 203:
					// 设置车辆公开状态成功
					Toast.makeText(TripActivity.this,
							getString(R.string.server_address_save_suc),
							Toast.LENGTH_SHORT).show();

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case 204:
					// 设置车辆状态失败
					Toast.makeText(TripActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					// The server kept the old status, so the switch goes back to it.
					bSwitch = !bSwitch;
					// publicStatus is derived again from the reverted switch so the next request
					// sends the restored value.
					llSwitch.setBackgroundResource(bSwitch ? R.drawable.switch_on : R.drawable.switch_off);
					publicStatus = bSwitch ? 1 : 2;

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				// Shows the progress bar in place of the day icon and disables the row to block
				// repeat taps until case 139 or 140 arrives.
				case 130: // 开始连接
					img_trip_day.setVisibility(View.GONE);
					trip_cushion_info.setVisibility(View.VISIBLE);

					layout_trip_day.setEnabled(false);
					break;
				case 15: {// 重连

					// Re-login: the stored "suc_user" and "suc_pass" are passed to the UUService
					// with Act_Type 15 and i_flag 12, after the connection's login flag is
					// cleared.
					String s_user = m_sPreferences.getString("suc_user", "");
					String s_pass = m_sPreferences.getString("suc_pass", "");
					HttpConnection.setIsLogin(false);

					Intent intent = new Intent(TripActivity.this, UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", 15);
					bundle.putString("s_user", s_user);
					bundle.putString("s_password", s_pass);
					bundle.putInt("i_flag", 12);
					intent.putExtras(bundle);
					startService(intent);

					break;
				}

				case 140: // 获取(未成功)
					img_trip_day.setVisibility(View.VISIBLE);
					trip_cushion_info.setVisibility(View.GONE);
					layout_trip_day.setEnabled(true);
					Toast.makeText(TripActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();

					break;
				case 131: // 刷新车辆（成功）

					// Same day query as case 133, but it leaves the wait screen open when no last
					// drive time is stored.
					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");

					if (!s_lastTime.equals("")) {

						String title_txt_time = "";
						if (!s_lastTime.equals(""))
							title_txt_time = s_lastTime.substring(0, 10);

						txt_last_time.setText(getString(R.string.tripport_recent_drive)
								+ title_txt_time);

						String new_startDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 0:0:0");
						String new_endDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 23:59:59");

						byte b_param_report[] = Tool.paramToByte(
								"RemoteInterface",
								"getDayTravelLogData", carID + "|\""
										+ new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_report,
								"getDayTravelLogData_refresh");
						Log.i(TAG, "-------------getDayTravelLogData_refresh begin");

					} else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);
					}

					break;

				case 133: // 刷新

					s_lastTime = m_sPreferences.getString("last_drivertime", "");
					carID = m_sPreferences.getString("car_id", "");

					if (!s_lastTime.equals("")) {

						String title_txt_time = "";
						if (!s_lastTime.equals(""))
							title_txt_time = s_lastTime.substring(0, 10);

						txt_last_time.setText(getString(R.string.tripport_recent_drive)
								+ title_txt_time);

						String new_startDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 0:0:0");
						String new_endDriverTime = Tool.before8time(s_lastTime
								.substring(0, 10) + " 23:59:59");

						byte b_param_report[] = Tool.paramToByte(
								"RemoteInterface",
								"getDayTravelLogData", carID + "|\""
										+ new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_report,
								"getDayTravelLogData_refresh");
						Log.i(TAG, "-------------getDayTravelLogData_refresh begin");

					} else {
						triplistlayout.setVisibility(View.GONE);
						nulltimelayout.setVisibility(View.VISIBLE);

						if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity.getIsRefreshBufferActivity()
									.finish();
						}
					}

					break;

				// Codes 152 and 153 both report a connection failure and close the wait screen.
				// The current statistics are left unchanged.
				case 152: // 刷新车辆（ 未成功）

					Toast.makeText(TripActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					break;
				case 153:

					Toast.makeText(TripActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					break;
				// Codes 132 and 135 close the wait screen and switch to the empty-state layout.
				case 132: // 刷新车辆（ 未成功）

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					triplistlayout.setVisibility(View.GONE);
					nulltimelayout.setVisibility(View.VISIBLE);

					break;
				case 135:

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					triplistlayout.setVisibility(View.GONE);
					nulltimelayout.setVisibility(View.VISIBLE);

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
	 * Returns null while no TripActivity is alive.
	 */
	public static TripActivity getTripActivity() {
		return tripActivity;
	}

	public void setTripActivity(TripActivity ta) {
		tripActivity = ta;
	}

	/**
	 * Each of the three actions passes its "update" extra through unchanged. A missing extra or an
	 * unknown action leaves code 0, which the handler ignores in its default case.
	 */
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i(TAG, action);
			Message msg = new Message();
			if (action.equals(TripActivity.TRIPREPORT_REFRESH_BROADCAST)) {
				msg.what = intent.getIntExtra("update", 0);
				
			} else  if (action.equals(TripActivity.SET_CAR_PUBLIC_STATUS_BROADCAST)) {
				msg.what = intent.getIntExtra("update", 0);
			} else if (action.equals(TripActivity.GET_CAR_PUBLIC_STATUS_BROADCAST)) {
				msg.what = intent.getIntExtra("update", 0);
			}
			login_http_hand.sendMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate. The static reference is cleared next so other
		// screens stop reaching this destroyed instance.
		unregisterReceiver(onRecBroadCast);
		setTripActivity(null);

		UUService.pauseService(TripActivity.this);if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity()
					.finish();
		}
				
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Asks the server for this car's public status. The reply arrives as code 201 and sets the
	 * switch.
	 */
	private void getCarPublicStatus() {

		String car_ID = sPreferences.getString("car_id", "");

		byte m_param_report[] = Tool.paramToByte("RemoteInterface", "GetCarPublicDataByCar", car_ID);
		http_conn.httpTest(m_param_report, "GetCarPublicDataByCar");
	}

	private void setCarPublicStatus() {
		// Opens the wait screen before the request is sent.
		startActivity(new Intent(TripActivity.this, IsRefreshBufferActivity.class));
		String car_ID = sPreferences.getString("car_id", "");

		// Parameters are carID|status, with status 1 or 2 from publicStatus. The buffer screen
		// opened above is closed by case 203 or 204.
		byte m_param_report[] = Tool.paramToByte("RemoteInterface", "SetCarPublicTimeStatus", car_ID + "|" + publicStatus);
		http_conn.httpTest(m_param_report, "SetCarPublicTimeStatus");
	}
}
