/*
 * Shows either a vehicle's latest position or the place where a fault happened, chosen by the
 * "activity" string in the starting Intent. In the vehicle mode, onCreate starts UUService and a
 * refresh screen, and then waits for GOOGLEMAP_REFRESH_BROADCAST; the receiver passes its "update"
 * number to login_http_hand, which either sends getLatestGPS requests or reads the position from
 * Tool.http_date. In the fault mode, the position comes straight from the Intent extras. In both
 * modes, the raw values are scaled to degrees and shifted by Converter when isInChina's
 * ray-casting test places them inside the stored border polygon. The point then opens in the
 * Google Maps app if it is installed, or else appears on the embedded map, where ShowTopThread
 * looks up a street address off the main thread and mGeocoderHandler puts it on the marker.
 */
package com.garrovo.uuaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.ListModel;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.HttpDownloader;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 车辆位置及故障发生位置的地图显示类
 */
public class GoogleMapActivity extends FragmentActivity {
	private static final String TAG = "GoogleMapActivity";
	/**
	 * Action string used both to register the receiver and to send the first refresh broadcast.
	 * onRecBroadCast ignores any other action.
	 */
	public static String GOOGLEMAP_REFRESH_BROADCAST = "GOOGLEMAP_REFRESH_SERVICE_TO_BROADCAST";
	/**
	 * Fetched once by setUpMapIfNeeded. It is only drawn on when the Google Maps app is not
	 * installed.
	 */
	private GoogleMap googlemap;

	private TextView btn_googlemap_backindex_label, m_txtnull;
	private Button btn_googlemap_backindex;// 返回

	/**
	 * Raw server strings for the vehicle position, copied from the first row of Tool.http_date in
	 * cases 167 and 168.
	 */
	private String latitude = "";
	private String longitude = "";
	private String latitude_way = "";
	private String longitude_way = "";
	/**
	 * Position in degrees after scaling and sign handling, before any shift. isInChina reads
	 * longitude first.
	 */
	private double m_latitude;// 纬度
	private double m_longitude;// 经度
	/**
	 * Final position in integer millionths of a degree, and the only value used for the map, the
	 * URL and the address lookup. For example, (int)(22.5 * 1E6) gives 22500000, and dividing by
	 * 1e6 later returns 22.5.
	 */
	private GeoPoint m_geoPoint;
	private Marker marker;
	/**
	 * Written by ShowTopThread in getAddress and read on the main thread by mGeocoderHandler case
	 * 1.
	 */
	private String m_address = "";
	/**
	 * Decides the mode. Only "IndexActivity" registers the receiver, so onDestroy checks the same
	 * value before unregistering.
	 */
	private String m_activity = "";
	private RelativeLayout m_maplayout, m_nulltimelayout;
	/**
	 * The starting Intent must carry extras that contain an "activity" string. Otherwise onCreate
	 * throws before any view is wired.
	 */
	private Bundle m_bundle = null;
	/**
	 * Rows from Tool.http_date. Only index 0 is read, and it must hold the four keys latitude,
	 * longitude, latitude_way and longitude_way.
	 */
	private List<Map<String, Object>> list;
	private Intent intent = null;
	/**
	 * Shared by every request case in login_http_hand. The second argument of httpTest separates
	 * the refresh request from the plain one.
	 */
	private HttpConnection http_conn = new HttpConnection();
	/**
	 * Assigned only in the IndexActivity branch of onCreate, so the handler cases that read car_id
	 * or the stored login depend on that mode.
	 */
	private SharedPreferences sPreferences;

	/**
	 * Builds a full-screen window, binds the views, and then takes one of two routes. One route
	 * asks for the vehicle position through UUService and broadcasts. The other decodes the fault
	 * position from the extras and shows it right away.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.googlemap);
		// Publishes this instance through the static getter until onDestroy clears it.
		setM_googleMapActivity(this);

		// Must run before either branch below, because the embedded-map path calls moveCamera and
		// addMarker on googlemap.
		setUpMapIfNeeded();
		m_maplayout = (RelativeLayout) findViewById(R.id.googlemaplayout);
		btn_googlemap_backindex = (Button) findViewById(R.id.btn_googlemap_backindex);
		btn_googlemap_backindex_label = (TextView) findViewById(R.id.btn_googlemap_backindex_label);
		m_txtnull = (TextView) findViewById(R.id.txt_googlemap_null);
		m_nulltimelayout = (RelativeLayout) findViewById(R.id.googlemap_nulltimelayout);

		m_bundle = this.getIntent().getExtras();
		m_activity = m_bundle.getString("activity");

		if (m_activity.equals("IndexActivity")) {
			btn_googlemap_backindex_label
					.setText(R.string.googlemap_carposition_label);

			// Only this branch sets sPreferences, and login_http_hand needs it for car_id and the
			// saved login.
			sPreferences = PreferenceManager
					.getDefaultSharedPreferences(GoogleMapActivity.this);

			// Registered before any broadcast is sent, so the 166 sent a few lines below is not
			// missed.
			IntentFilter intentFilter = new IntentFilter(
					GOOGLEMAP_REFRESH_BROADCAST);
			registerReceiver(onRecBroadCast, intentFilter);
			// An empty last_drivertime chooses service type 21. Any stored value chooses type 171
			// plus an immediate broadcast of update 166, which reaches login_http_hand and sends
			// the first getLatestGPS request without waiting for the service.
			if (sPreferences.getString("last_drivertime", "").equals("")) {
				startActivity(new Intent(GoogleMapActivity.this,
						IsRefreshBufferActivity.class));
				intent = new Intent(GoogleMapActivity.this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", 21);
				intent.putExtras(bundle);
				startService(intent);
			} else {
				startActivity(new Intent(GoogleMapActivity.this,
						IsRefreshBufferActivity.class));
				intent = new Intent(GoogleMapActivity.this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", 171);
				intent.putExtras(bundle);
				startService(intent);
				intent = new Intent(GOOGLEMAP_REFRESH_BROADCAST);
				intent.putExtra("update", 166);
				GoogleMapActivity.this.sendBroadcast(intent);
			}
		} else {
			btn_googlemap_backindex_label
					.setText(R.string.googlemap_happenposition_label);
			// A way flag of "0" makes the value negative, and any other flag keeps it positive.
			// For example, latitude "81000000" with latitude_way "0" gives -81000000 / 3600000.0 =
			// -22.5.
			if (m_bundle.getString("latitude_way").equals("0")) {
				m_latitude = -Double.parseDouble(m_bundle
						.getString("latitude")) / 3600000.0;// 纬度
			} else {
				m_latitude = Double
						.parseDouble(m_bundle.getString("latitude")) / 3600000.0;// 纬度
			}
			if (m_bundle.getString("longitude_way").equals("0")) {
				m_longitude = -Double.parseDouble(m_bundle
						.getString("longitude")) / 3600000.0;// 经度
			} else {
				m_longitude = Double.parseDouble(m_bundle
						.getString("longitude")) / 3600000.0;// 经度
			}

			// isInChina takes longitude then latitude. A point outside the polygon is stored
			// unshifted.
			if (isInChina(m_longitude, m_latitude)) {// 判断是否是中国的经纬度范围，如果是，则需将其经纬度进行偏移
				Converter c = new Converter();// 初始化转换器
				PointXY p = c.getEncryPoint(m_longitude, m_latitude);
				Log.i(TAG, "中国地址纠偏后" + "lat:" + p.latitude + " long:"
						+ p.longitude + " x:" + p.x + " y:" + p.y);
				// The result is built with p.y as latitude and p.x as longitude.
				m_geoPoint = new GeoPoint((int) (p.y * 1E6), (int) (p.x * 1E6));
			} else {
				Log.i(TAG, "国外地址不用纠偏");
				m_geoPoint = new GeoPoint((int) (m_latitude * 1E6),
						(int) (m_longitude * 1E6));
			}

			// A launch intent exists only when the Google Maps package is installed. That decides
			// between handing off to the app and drawing on the embedded map.
			PackageManager pgmManager = getPackageManager();
			Intent mapintent = pgmManager
					.getLaunchIntentForPackage("com.google.android.apps.maps");
			if (mapintent != null) {
				String sUri;
				// The hl parameter follows the device language for zh, es, ja, sr and hu. Every
				// other language gets en. The coordinates are the shifted point converted back
				// from millionths.
				if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
					sUri = String
							.format(Locale.US,
									"http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s",
									m_geoPoint.getLatitudeE6() / 1e6, // Latitude
									m_geoPoint.getLongitudeE6() / 1e6);// Longitude

				} else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
					sUri = String
							.format(Locale.US,
									"http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",
									m_geoPoint.getLatitudeE6() / 1e6, // Latitude
									m_geoPoint.getLongitudeE6() / 1e6);// Longitude

				} else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {
					sUri = String
							.format(Locale.US,
									"http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",
									m_geoPoint.getLatitudeE6() / 1e6, // Latitude
									m_geoPoint.getLongitudeE6() / 1e6);// Longitude

				} else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {
					sUri = String
							.format(Locale.US,
									"http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",
									m_geoPoint.getLatitudeE6() / 1e6, // Latitude
									m_geoPoint.getLongitudeE6() / 1e6);// Longitude

				} else if (Locale.getDefault().getLanguage().compareTo("hu") == 0) {
					sUri = String
							.format(Locale.US,
									"http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",
									m_geoPoint.getLatitudeE6() / 1e6, // Latitude
									m_geoPoint.getLongitudeE6() / 1e6);// Longitude

				} else {
					sUri = String
							.format(Locale.US,
									"http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",
									m_geoPoint.getLatitudeE6() / 1e6, // Latitude
									m_geoPoint.getLongitudeE6() / 1e6);// Longitude

				}
				// The view is pinned to one named activity inside the Maps package. Request code 1
				// lets onActivityResult close this screen when the user comes back.
				Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(sUri));
				i1.addFlags(0);
				i1.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivityForResult(i1, 1);
			} else {
				// Hides the empty-state layout and shows the map container before the camera
				// moves.
				m_nulltimelayout.setVisibility(View.GONE);
				m_maplayout.setVisibility(View.VISIBLE);
				// The camera is centred on the point at zoom 15.5, turned to bearing 300 and
				// tilted 50 degrees.
				CameraPosition geoPoint = new CameraPosition.Builder()
						.target(new LatLng(m_geoPoint.getLatitudeE6() / 1e6,
								m_geoPoint.getLongitudeE6() / 1e6)) // 设置地图中心点
						.zoom(15.5F) // 设置地图缩放级别
						.bearing(300)// 设置相机旋转方向
						.tilt(50)// 设置相机倾斜角度
						.build();// 构建CameraPosition 对象

				googlemap.moveCamera(CameraUpdateFactory
						.newCameraPosition(geoPoint));
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(m_geoPoint.getLatitudeE6() / 1e6,
						m_geoPoint.getLongitudeE6() / 1e6));// 设置标注位置
				// The marker first shows "lat,lng", and mGeocoderHandler case 1 replaces it once
				// an address is found.
				options.title(m_geoPoint.getLatitudeE6() / 1e6 + ","
						+ m_geoPoint.getLongitudeE6() / 1e6);// 设置标注名称（文字）
				marker = googlemap.addMarker(options);// 在地图上添加标注
				marker.showInfoWindow();
				// The lookup thread is created once per activity. It is started only when it is
				// not already running, because a later call to this code reuses the same looper.
				if (showTopThread == null)
					showTopThread = new ShowTopThread();
				if (!showTopThread.isAlive())
					showTopThread.start();
				// Message 2 is forwarded to showHandler. The 2000 ms delay gives the new thread
				// time to assign showHandler; if it is still null, the NullPointerException is
				// caught and logged in handleMessage.
				Message message = mGeocoderHandler.obtainMessage();
				message.what = 2;
				message.obj = m_geoPoint;
				mGeocoderHandler.sendMessageDelayed(message, 2000);
			}

		}

		/**
		 * 返回
		 */
		btn_googlemap_backindex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * findFragmentById(R.id.map) is only called while googlemap is null. Later calls keep the same
	 * map object.
	 */
	private void setUpMapIfNeeded() {
		if (googlemap == null) {
			googlemap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
	}

	/**
	 * Blocking network lookup, so it must run off the main thread; here that is ShowTopThread. The
	 * parameters arrive as (longitude, latitude), but the URL puts latitude first. Every request
	 * asks for region=cn.
	 */
	public static String getAddress(double longitude, double latitude) {
		HttpDownloader downloader = new HttpDownloader();
		String jsonString = "";
		String address = "";
		String language = Locale.getDefault().getLanguage();
		// zh maps to zh-CN and sr to sr-RS, es and ja pass through unchanged, and every other
		// language code, hu included, goes out as it is.
		if (language.compareTo("zh") == 0) {
			jsonString = downloader
					.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=false&region=cn&language=zh-CN");
		} else if (language.compareTo("es") == 0) {
			jsonString = downloader
					.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=false&region=cn&language=es");
		} else if (language.compareTo("ja") == 0) {
			jsonString = downloader
					.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=false&region=cn&language=ja");
		} else if (language.compareTo("sr") == 0) {
			jsonString = downloader
					.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=false&region=cn&language=sr-RS");
		} else {
			jsonString = downloader
					.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=false&region=cn&language=" + language);
		}
		// An empty download gives "" without parsing. Otherwise the JSON is read into ListModel
		// with Gson.
		if (!jsonString.equals("")) {
			Log.i(TAG, jsonString);
			Gson gson = new Gson();
			ListModel list = gson.fromJson(jsonString, ListModel.class);
			Log.i(TAG, String.valueOf(list.getResults().size()));
			// Both ZERO_RESULTS and OVER_QUERY_LIMIT give "". Any other status takes the
			// formatted_address of the first result, but only if a result exists; otherwise
			// address stays "".
			if (list.getStatus().equals("ZERO_RESULTS")) {
				address = "";
			} else if (list.getStatus().equals("OVER_QUERY_LIMIT")) {
				address = "";
			} else if (list.getResults().size() > 0) {

				address = list.getResults().get(0).getFormatted_address();
			}
		} else {
			address = "";
		}

		return address;
	}

	/**
	 * Holds the live instance between setM_googleMapActivity(this) in onCreate and
	 * setM_googleMapActivity(null) in onDestroy. Callers of the getter get null outside that
	 * window.
	 */
	private static GoogleMapActivity m_googleMapActivity = null;
	private ShowTopThread showTopThread;
	private Handler showHandler;

	public static GoogleMapActivity getM_googleMapActivity() {
		return m_googleMapActivity;
	}

	public static void setM_googleMapActivity(
			GoogleMapActivity m_googleMapActivity) {
		GoogleMapActivity.m_googleMapActivity = m_googleMapActivity;
	}

	/**
	 * Undoes the work of onCreate. It unregisters the receiver, clears the static reference, stops
	 * the lookup looper, pauses UUService and closes any open refresh screen.
	 */
	@Override
	protected void onDestroy() {
		// Matches onCreate, which registers the receiver only in this mode.
		if (m_activity.equals("IndexActivity")) {
			unregisterReceiver(onRecBroadCast);
		}
		setM_googleMapActivity(null);
		// Ends the address lookup thread's loop, which would otherwise outlive this screen.
		if (showHandler != null)
			showHandler.getLooper().quit();
		UUService.pauseService(GoogleMapActivity.this);
		// The refresh screen started in onCreate is closed here too, so it does not stay on top
		// after this screen goes away.
		if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}

	// 点在多边形内判断(射线法)
	private static boolean JudgeMeetPoint(HtPoint tpt) {
		// Ray-casting test against pointsCN. Each edge whose x range contains the point and that
		// lies below it, by the edge's y at the point's x, counts as one crossing. An odd count
		// means inside, and a point on an edge returns true at once.
		int MeetPointNum = 0;
		ArrayList<Object> m_featureArray = pointsCN;
		int featuresize = m_featureArray.size();
		// Uses consecutive pairs (i-1, i). Because chinaLineData ends with its first point, this
		// covers every edge of the closed ring.
		for (int i = 1; i < featuresize; i++) {
			HtPoint pt1 = (HtPoint) m_featureArray.get(i - 1);
			HtPoint pt2 = (HtPoint) m_featureArray.get(i);
			double kk;
			double bb;
			double MeetPtY;
			double MeetPtX;
			// Filters to edges whose x span contains the point and that have at least one end at
			// or below the point's y. Only those edges can cross the ray that runs downward.
			if (((tpt.getX() <= pt1.getX()) && (tpt.getX() >= pt2.getX()) || (tpt
					.getX() >= pt1.getX()) && (tpt.getX() <= pt2.getX()))
					&& (tpt.getY() >= pt1.getY() || tpt.getY() >= pt2.getY())) {
				// 点在多边形边上
				if (JudgePtInLine(pt1, pt2, tpt)) {
					// A point on the border counts as inside, before any crossing is counted.
					return true;
				}
				// An x difference within 1e-10 marks a vertical edge, where the slope below cannot
				// be computed.
				if ((pt1.getX() - pt2.getX()) >= -0.0000000001
						&& (pt1.getX() - pt2.getX()) <= 0.0000000001) {
					// 竖直边（两点x值相同）
					if ((tpt.getX() - pt1.getX()) >= -0.0000000001
							&& (tpt.getX() - pt1.getX()) <= 0.0000000001) {
						// 将该边的position，移位到x值不同的点
						int[] indexs = GetNotSame(m_featureArray, i);
						// indexs[0] is the nearest index from i onward whose x differs, and
						// indexs[1] is the nearest such index from i backward. Both wrap around
						// the array when needed.
						HtPoint linePt1 = (HtPoint) m_featureArray
								.get(indexs[0]);
						HtPoint linePt2 = (HtPoint) m_featureArray
								.get(indexs[1]);
						// If the next differing point lies behind i, the scan wrapped past the
						// end, so the loop stops. Otherwise it jumps past the whole run of equal-x
						// points so they are not tested again.
						if (i > indexs[0]) {
							break;
						} else {
							i = indexs[0] + 1;
						}
						// The vertical run counts as one crossing only when the point is above it
						// and its x lies between the points on both sides of the run.
						if (tpt.getY() > pt1.getY()
								&& ((tpt.getX() >= linePt1.getX() && tpt.getX() <= linePt2
										.getX())
								|| (tpt.getX() >= linePt2.getX() && tpt.getX() <= linePt1
										.getX())))
							MeetPointNum++;

					}
				} else {
					// Line through the edge, y = kk*x + bb. MeetPtY is that line's y at the
					// point's x. For example, the edge (0,0)-(2,2) with the point (1,5) gives kk =
					// 1, bb = 0 and MeetPtY = 1, which is below 5, so it counts.
					kk = (pt1.getY() - pt2.getY()) / (pt1.getX() - pt2.getX());
					bb = pt1.getY() - pt1.getX() * kk;
					MeetPtY = tpt.getX() * kk + bb;
					MeetPtX = tpt.getX();
					double dx = MeetPtX - pt1.getX();
					double dy = MeetPtY - pt1.getY();
					double dx2 = MeetPtX - pt2.getX();
					double dy2 = MeetPtY - pt2.getY();

					// When the crossing falls on the edge's start vertex, it counts only if the
					// previous vertex pt3 and the next vertex pt2 lie on opposite sides in x. That
					// way a ray that only touches a peak or valley is not counted.
					if (dx >= -0.0000000001 && dx <= 0.0000000001
							&& dy >= -0.0000000001 && dy <= 0.0000000001) {
						// 交点与线段起点重合，结合前一条边判断是否计数
						HtPoint pt3;
						// For the first edge, the previous vertex is size-2, because the last
						// entry repeats the first.
						if (i == 1)
							pt3 = (HtPoint) m_featureArray
									.get(m_featureArray.size() - 2);
						else
							pt3 = (HtPoint) m_featureArray.get(i - 2);
						// The end-vertex case below adds nothing, so that each shared vertex is
						// judged once, by the edge that starts there.
						if (tpt.getY() > MeetPtY
								&& ((MeetPtX >= pt3.getX() && MeetPtX <= pt2
										.getX()) || (MeetPtX >= pt2.getX() && MeetPtX <= pt3
										.getX())))
							MeetPointNum++;
					} else if (dx2 >= -0.0000000001 && dx2 <= 0.0000000001
							&& dy2 >= -0.0000000001 && dy2 <= 0.0000000001) {
						// 交点与线段终点重合，留给下一条边处理
					} else if (tpt.getY() > MeetPtY)
						MeetPointNum++;
				}
			}
		}

		// With an even count, including 0 when no edge lies below, the point is outside.
		if (MeetPointNum % 2 == 1)
			return true;
		else
			return false;
	}

	// 判断点是否在线段上
	private static boolean JudgePtInLine(HtPoint tpt1, HtPoint tpt2,
			HtPoint tpt) {
		// 点到两端点的距离之和与线段长度之差在1e-10以内，就表示点在线段上
		double dx1 = GetDistance(tpt1, tpt2);
		// A point lies on the segment when the sum of its distances to the two ends equals the
		// segment length within 1e-10. For the segment (0,0)-(2,0), the point (1,0) gives 1+1-2 =
		// 0 and returns true, while (1,1) gives about 0.83 and returns false.
		double dx2 = GetDistance(tpt, tpt1);
		double dx3 = GetDistance(tpt, tpt2);

		double dx = dx3 + dx2 - dx1;

		if (dx >= -0.0000000001 && dx <= 0.0000000001) {
			// 点在边界上
			return true;
		} else {
			return false;
		}
	}

	// 获得两点之间距离
	private static double GetDistance(HtPoint tpt1, HtPoint tpt2) {
		// Plain Euclidean distance. For example, (0,0) and (3,4) give sqrt(9+16) = 5.
		double x = tpt1.getX() - tpt2.getX();
		if (x <= 0)
			x = -x;
		double y = tpt1.getY() - tpt2.getY();
		if (y <= 0)
			y = -y;
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * 获得不相同的点
	 */
	private static int[] GetNotSame(ArrayList<Object> pointArray, int index) {
		// Both slots start at -1, meaning not found. The searches below use exact != on x, unlike
		// the 1e-10 tolerance used in JudgeMeetPoint.
		int[] indexs = new int[2];
		indexs[1] = -1;
		indexs[0] = -1;
		int size = pointArray.size();
		HtPoint tpt = (HtPoint) pointArray.get(index);
		// Searches forward from index. If no point there has a different x, the search restarts
		// from 0, which wraps around the ring.
		for (int i = index; i < size; i++) {
			HtPoint buftpt = (HtPoint) pointArray.get(i);
			if (buftpt.getX() != tpt.getX()) {
				indexs[0] = i;
				break;
			}
		}
		if (indexs[0] == -1) {
			for (int i = 0; i < size; i++) {
				HtPoint buftpt = (HtPoint) pointArray.get(i);
				if (buftpt.getX() != tpt.getX()) {
					indexs[0] = i;
					break;
				}
			}
		}
		// Searches backward from index, then wraps from the last element if nothing is found.
		for (int i = index; i >= 0; i--) {
			HtPoint buftpt = (HtPoint) pointArray.get(i);
			if (buftpt.getX() != tpt.getX()) {
				indexs[1] = i;
				break;
			}
		}
		if (indexs[1] == -1) {
			for (int i = size - 1; i >= 0; i--) {
				HtPoint buftpt = (HtPoint) pointArray.get(i);
				if (buftpt.getX() != tpt.getX()) {
					indexs[1] = i;
					break;
				}
			}
		}
		// A slot stays -1 only when every point shares the same x. The result is returned
		// unchanged, and the caller then indexes with -1.
		if (indexs[0] == -1 || indexs[1] == -1) {
			// 意味着，点击的这个区域，基本为直线了。不处理也罢。

			System.out.println("区域中有直线");
		}
		return indexs;
	}

	/**
	 * 
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 */

	private static Boolean isInChina(double x, double y) {
		// Fills pointsCN on the first call only: count becomes the number of (longitude, latitude)
		// pairs in chinaLineData. Later calls reuse the list.
		if (count == 0) {
			int len = chinaLineData.length;
			count = len / 2;
			for (int i = 0; i < count; i++) {
				pointsCN.add(new HtPoint(chinaLineData[i * 2],
						chinaLineData[i * 2 + 1]));
			}
		}
		// x is longitude and y is latitude, matching the order of the pairs in chinaLineData.
		HtPoint p = new HtPoint(x, y);
		return JudgeMeetPoint(p);
	}

	/**
	 * Number of pairs loaded into pointsCN, and 0 means not loaded yet. chinaLineData below is a
	 * closed ring of WGS84 longitude/latitude pairs whose first and last pairs are equal, which
	 * JudgeMeetPoint relies on.
	 */
	private static int count = 0;

	/** 存放中国区域坐标点集合 */
	private static ArrayList<Object> pointsCN = new ArrayList<Object>();

	/** wgs84下中国区域坐标点 经度 纬度 */
	protected static double[] chinaLineData = {
				114.02626, 22.50686,
				114.04995, 22.50274, 114.05639, 22.50464, 114.05879, 22.51336,
				114.06489, 22.51677, 114.06978, 22.51764, 114.07295, 22.51907,
				114.07956, 22.53120, 114.08695, 22.53334, 114.08935, 22.53699,
				114.09381, 22.53651, 114.09690, 22.53405, 114.10420, 22.53524,
				114.10849, 22.53287, 114.10978, 22.53049, 114.11175, 22.52961,
				114.11467, 22.53065, 114.11604, 22.53199, 114.11638, 22.53398,
				114.11999, 22.53508, 114.12299, 22.53849, 114.12565, 22.53992,
				114.12866, 22.53992, 114.13029, 22.54190, 114.13407, 22.54170,
				114.13733, 22.54357, 114.14046, 22.54289, 114.14149, 22.54277,
				114.14209, 22.54202, 114.14287, 22.54219, 114.14419, 22.54212,
				114.14441, 22.54124, 114.14615, 22.54135, 114.14856, 22.54203,
				114.14837, 22.54372, 114.15052, 22.54641, 114.14958, 22.54754,
				114.14969, 22.55032, 114.15076, 22.55099, 114.15166, 22.55166,
				114.15196, 22.55460, 114.15557, 22.55481, 114.16093, 22.56096,
				114.16222, 22.56076, 114.16329, 22.55929, 114.16561, 22.55945,
				114.16672, 22.56068, 114.16750, 22.56119, 114.16904, 22.56108,
				114.17046, 22.55985, 114.17501, 22.55913, 114.17741, 22.55755,
				114.17797, 22.55565, 114.18089, 22.55513, 114.18346, 22.55543,
				114.18674, 22.55477, 114.18784, 22.55561, 114.18962, 22.55456,
				114.19325, 22.55541, 114.19578, 22.55586, 114.19672, 22.55705,
				114.20101, 22.55729, 114.20239, 22.55634, 114.21054, 22.55674,
				114.21458, 22.55452, 114.22033, 22.55253, 114.22445, 22.55047,
				114.22606, 22.54708, 114.22584, 22.54522, 114.22693, 22.54326,
				114.22889, 22.54235, 114.26004, 22.56143, 114.37986, 22.54812,
				114.48080, 22.42027, 115.30890, 21.35306, 125.20758, 28.81794,
				124.15289, 39.81042, 124.84503, 40.44045, 126.00958, 40.92366,
				126.59185, 41.52686, 126.93243, 41.78952, 127.30597, 41.48572,
				128.11895, 41.40337, 128.30572, 41.57619, 128.03106, 42.00214,
				128.93194, 42.05111, 129.87677, 42.95821, 130.49200, 42.57107,
				131.17315, 43.03856, 131.30499, 44.13667, 130.99737, 44.87318,
				133.17266, 45.07525, 134.75470, 48.32867, 132.33770, 47.74097,
				130.97540, 47.74097, 130.66778, 48.12374, 130.62384, 48.85187,
				127.63556, 49.82539, 126.66876, 51.82371, 125.61407, 53.00304,
				123.50470, 53.55482, 120.78009, 53.29295, 120.07696, 52.71116,
				120.73614, 52.33683, 119.28595, 50.52895, 119.24200, 50.10806,
				117.87970, 49.59806, 116.16583, 50.05166, 115.72638, 49.88205,
				116.69317, 49.85373, 115.59454, 48.03566, 117.35235, 47.65224,
				118.45098, 47.97685, 119.90118, 46.69635, 117.92364, 46.66620,
				116.69317, 46.33345, 115.81427, 45.56962, 113.70489, 44.82644,
				111.85919, 45.10627, 111.41973, 44.29415, 111.99102, 43.78873,
				109.44220, 42.47390, 107.35479, 42.44148, 105.00372, 41.60906,
				104.49835, 41.90410, 103.70733, 41.82228, 102.10333, 42.21406,
				101.79571, 42.52250, 100.36749, 42.68423, 99.46661, 42.57107,
				97.20343, 42.78107, 96.39044, 42.76494, 95.92901, 43.23098,
				95.33575, 44.27842, 93.51202, 44.95098, 91.31475, 45.10627,
				90.65557, 45.50806, 90.98516, 46.09017, 90.96319, 46.83181,
				90.30401, 47.66704, 88.83184, 48.10907, 87.71124, 48.89522,
				87.82110, 49.16894, 86.81036, 49.12582, 86.52472, 48.47454,
				85.75567, 48.41624, 85.49200, 48.07971, 85.62384, 47.08675,
				84.98663, 46.89190, 83.05304, 47.22123, 82.24005, 45.56962,
				82.66851, 45.33842, 82.44879, 45.16827, 81.65777, 45.33842,
				79.92193, 44.95098, 80.75689, 43.15088, 80.11969, 42.06742,
				77.72467, 41.06463, 76.82379, 41.03149, 76.47223, 40.39863,
				74.89019, 40.46553, 73.52789, 39.37017, 73.90142, 38.55008,
				74.49469, 38.48131, 74.70343, 38.30048, 75.10992, 37.45064,
				74.75836, 37.25851, 74.51666, 37.15351, 74.84625, 36.97818,
				75.35162, 36.92550, 77.46099, 35.52528, 78.05426, 35.41791,
				78.55963, 34.26378, 78.77935, 33.80857, 78.77935, 33.56175,
				79.16388, 33.09359, 79.28473, 32.65069, 79.08697, 32.41913,
				78.92218, 32.37275, 78.74640, 32.54888, 78.72442, 32.68768,
				78.41681, 32.55814, 78.55963, 32.19628, 78.76287, 31.95890,
				78.70794, 31.80030, 78.83429, 31.61805, 78.73541, 31.51040,
				78.76837, 31.34165, 78.86175, 31.30411, 79.09796, 31.45418,
				79.49347, 30.99384, 80.38336, 30.49339, 80.98761, 30.24695,
				81.15240, 29.99988, 81.38311, 30.24695, 81.41607, 30.40816,
				81.93243, 30.35129, 82.10821, 30.34181, 82.20709, 30.07597,
				82.87725, 29.69495, 83.25079, 29.54214, 83.58038, 29.17828,
				84.07476, 29.31249, 84.26153, 28.89011, 84.84381, 28.57220,
				85.07452, 28.68792, 85.18438, 28.62043, 85.11847, 28.35005,
				85.34918, 28.26300, 85.70074, 28.35972, 85.95343, 27.94320,
				86.07428, 27.91408, 86.16217, 28.14682, 86.26104, 27.98201,
				86.38189, 27.91408, 86.57965, 28.07899, 87.16192, 27.83638,
				88.70001, 28.06929, 88.87579, 27.90437, 88.77691, 27.50557,
				88.85382, 27.33979, 88.96368, 27.33979, 89.08453, 27.60297,
				89.67779, 28.18556, 90.13922, 28.35972, 90.40289, 28.25332,
				90.35894, 28.05960, 91.19390, 27.97231, 91.30377, 28.05960,
				91.58941, 27.81695, 91.68829, 27.49583, 92.02887, 27.42759,
				92.03985, 27.13466, 92.19366, 26.88016, 93.14947, 26.86056,
				93.84161, 26.99769, 94.29205, 27.55428, 95.21490, 27.89466,
				95.54449, 28.21461, 95.89605, 28.30170, 96.35748, 28.15650,
				96.98370, 27.85581, 97.15948, 27.82667, 97.34625, 27.93349,
				97.32428, 28.21461, 97.48907, 28.32104, 97.52203, 28.54325,
				97.69781, 28.51429, 98.06036, 28.19524, 98.31305, 27.54454,
				98.63165, 27.58350, 98.71954, 25.88614, 97.73077, 25.03308,
				97.55499, 23.95335, 98.38995, 24.21413, 98.93927, 23.20826,
				99.51056, 23.02638, 99.20294, 22.21510, 100.23565, 21.50135,
				101.00470, 21.74647, 101.26837, 21.21486, 101.75177, 21.25582,
				101.55401, 22.11336, 101.79571, 22.49959, 102.25714, 22.43868,
				102.58673, 22.76324, 102.91632, 22.47929, 103.42169, 22.76324,
				105.31134, 23.30919, 105.88263, 22.93536, 106.79449, 22.81389,
				106.66265, 22.55033, 106.57476, 22.37774, 106.72857, 22.00135,
				106.99224, 21.93003, 107.36578, 21.65460, 107.91510, 21.56267,
				108.68414, 20.90729, 108.21173, 18.80984, 108.85992, 17.83993,
				110.72760, 17.81902, 112.03497, 19.80519, 111.94708, 21.09191,
				113.14459, 21.59332, 113.48722, 21.98925, 113.56585, 22.07677,
				113.55383, 22.10477, 113.54799, 22.11431, 113.54937, 22.14484,
				113.53838, 22.15756, 113.52739, 22.17918, 113.52739, 22.18776,
				113.53598, 22.20398, 113.53396, 22.20894, 113.53289, 22.21224,
				113.53486, 22.21347, 113.53769, 22.21363, 113.54061, 22.21296,
				113.54160, 22.21371, 113.54263, 22.21605, 113.54349, 22.21685,
				113.54542, 22.21705, 113.54748, 22.21677, 113.54919, 22.21673,
				113.55469, 22.21800, 113.67871, 22.18848, 113.57434, 22.02180,
				113.63065, 21.84856, 113.82016, 21.87659, 113.83664, 21.94667,
				113.82016, 22.36131, 113.90256, 22.43241, 114.02626, 22.50686

	};

	/**
	 * Created with the no-argument constructor on the activity's thread, so its messages run on
	 * the main looper. It touches the marker, and it forwards lookups to showHandler on the
	 * background thread.
	 */
	private Handler mGeocoderHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// Case 1 puts the address fetched by showHandler on the marker and reopens the
					// info window so the new title shows.
					if (marker != null)
						marker.setTitle(m_address);
					marker.showInfoWindow();
					break;
				// Case 2 passes the GeoPoint in msg.obj on to the background thread as message 1.
				case 2:
					Message message = showHandler.obtainMessage();
					message.what = 1;
					message.obj = msg.obj;
					showHandler.sendMessage(message);
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(TAG,
						e.getMessage() + "\n" + e.getStackTrace().toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,
						e.getMessage() + "\n" + e.getStackTrace().toString());
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs its own Looper so address lookups, which block on the network, run one at a time off
	 * the main thread. The loop ends when onDestroy calls quit on showHandler's looper.
	 */
	class ShowTopThread extends Thread {
		public void run() {
			Looper.prepare();
			// Assigned from the new thread after Looper.prepare, so it is bound to this thread's
			// looper. Other code sees it as null until this line has run.
			showHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						GeoPoint point = (GeoPoint) msg.obj;
						// Drops any title update still waiting on the main thread, so an older
						// address cannot overwrite this one.
						mGeocoderHandler.removeMessages(1);
						m_address = getAddress(point.getLongitudeE6() / 1e6,
								point.getLatitudeE6() / 1e6);
						// An empty address sends nothing, so the marker keeps its "lat,lng" title.
						// A found address reaches the marker 1500 ms later.
						if (!m_address.equals(""))
							mGeocoderHandler.sendEmptyMessageDelayed(1, 1500);
						break;
					}
				}
			};
			// Blocks and handles messages until the looper is quit.
			Looper.loop();

		}
	}

	/**
	 * Created on the activity's thread, so every case runs on the main looper. Messages arrive
	 * through onRecBroadCast with the broadcast's "update" number. Any exception is logged, and
	 * the remaining steps of that case are skipped.
	 */
	public Handler login_http_hand = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Cases 161 and 163 send the same getLatestGPS request for the stored car_id,
				// tagged getLatestGPS_refresh_googlemap.
				case 161:
					String car_id2 = sPreferences.getString("car_id", "");
					byte[] b_param_analyze_suc = Tool.paramToByte(
							"RemoteInterface", "getLatestGPS", car_id2);

					http_conn.httpTest(b_param_analyze_suc,
							"getLatestGPS_refresh_googlemap");
					Log.i(TAG, "-------------getLatestGPS_refresh begin");

					break;
				// Only closes the refresh screen, if one is open.
				case 162:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					break;
				case 163:

					String car_id3 = sPreferences.getString("car_id", "");
					byte[] b_param_analyze_cancel = Tool.paramToByte(
							"RemoteInterface", "getLatestGPS", car_id3);

					http_conn.httpTest(b_param_analyze_cancel,
							"getLatestGPS_refresh_googlemap");
					Log.i(TAG, "-------------getLatestGPS_refresh begin");

					break;
				// Cases 164 and 166 send getLatestGPS tagged getLatestGPS_googlemap. Case 166 is
				// what onCreate broadcasts when last_drivertime is set.
				case 164:
					String car_id4 = sPreferences.getString("car_id", "");
					byte[] b_param_suc = Tool.paramToByte("RemoteInterface",
							"getLatestGPS", car_id4);

					http_conn.httpTest(b_param_suc, "getLatestGPS_googlemap");
					Log.i(TAG, "-------------getLatestGPS_googlemap begin");

					break;
				// Closes the refresh screen and shows the empty-state text and layout in place of
				// the map.
				case 165:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					m_txtnull.setVisibility(View.VISIBLE);
					m_nulltimelayout.setVisibility(View.VISIBLE);
					break;
				case 166:
					String car_id5 = sPreferences.getString("car_id", "");
					byte[] b_param_cancel = Tool.paramToByte("RemoteInterface",
							"getLatestGPS", car_id5);

					http_conn.httpTest(b_param_cancel, "getLatestGPS_googlemap");
					Log.i(TAG, "-------------getLatestGPS_googlemap begin");
					break;
				case 167:

					// Cases 167 and 168 have the same steps. They read the first row of
					// Tool.http_date, scale and sign the values, shift the point inside China, and
					// then show it in the Maps app or on the embedded map, as onCreate does for a
					// fault position.
					list = Tool.http_date;
					// An empty result skips all map work and only shows the empty-state text. The
					// refresh screen is closed in both cases.
					if (list.size() > 0) {
						latitude = list.get(0).get("latitude").toString();
						longitude = list.get(0).get("longitude").toString();
						latitude_way = list.get(0).get("latitude_way")
								.toString();
						longitude_way = list.get(0).get("longitude_way")
								.toString();
						String str_Latitude, str_Longitude;
						// For example, latitude "81000000" with way "0" logs "-22.5000000". The
						// value logged and m_latitude come from the same division.
						if (latitude_way.equals("0")) {
							str_Latitude = String.format(Locale.US, "%.7f",
									-Double.parseDouble(latitude) / 3600000.0);
							m_latitude = -Double.parseDouble(latitude) / 3600000.0;// 纬度
						} else {
							str_Latitude = String.format(Locale.US, "%.7f",
									Double.parseDouble(latitude) / 3600000.0);
							m_latitude = Double.parseDouble(latitude) / 3600000.0;// 纬度
						}
						if (longitude_way.equals("0")) {
							str_Longitude = String.format(Locale.US, "%.7f",
									-Double.parseDouble(longitude) / 3600000.0);
							m_longitude = -Double.parseDouble(longitude) / 3600000.0;// 经度
						} else {
							str_Longitude = String.format(Locale.US, "%.7f",
									Double.parseDouble(longitude) / 3600000.0);
							m_longitude = Double.parseDouble(longitude) / 3600000.0;// 经度
						}
						Log.i(TAG, "纬度 = " + str_Latitude + "\n" + "经度 = "
								+ str_Longitude);

						// The shift decision and the GeoPoint building match onCreate, with
						// longitude passed first.
						if (isInChina(m_longitude, m_latitude)) {// 判断是否是中国的经纬度范围，如果是，则需将其经纬度进行偏移
							Converter c = new Converter();// 初始化转换器
							PointXY p = c.getEncryPoint(m_longitude, m_latitude);
							Log.i(TAG, "中国地址纠偏后" + "lat:" + p.latitude
									+ " long:" + p.longitude + " x:" + p.x
									+ " y:" + p.y);
							m_geoPoint = new GeoPoint((int) (p.y * 1E6),
									(int) (p.x * 1E6));

						} else {
							Log.i(TAG, "国外地址不用纠偏");
							m_geoPoint = new GeoPoint(
									(int) (m_latitude * 1E6),
									(int) (m_longitude * 1E6));
						}

						PackageManager pgmManager = GoogleMapActivity.this
								.getPackageManager();
						Intent mapintent = pgmManager
								.getLaunchIntentForPackage("com.google.android.apps.maps");
						// When Maps is installed, the point goes to the app. When this screen gets
						// request code 1 back, onActivityResult finishes it.
						if (mapintent != null) {
							String sUri;
							if (Locale.getDefault().getLanguage()
									.compareTo("zh") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("es") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("ja") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("sr") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("hu") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							}

							Intent i1 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(sUri));
							i1.addFlags(0);
							i1.setClassName(
									"com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivityForResult(i1, 1);
						} else {
							// Without the Maps app, the point is drawn on the embedded map. Every
							// call adds another marker, and the marker field keeps only the newest
							// one.
							m_nulltimelayout.setVisibility(View.GONE);
							m_maplayout.setVisibility(View.VISIBLE);

							CameraPosition geoPoint = new CameraPosition.Builder()
									.target(new LatLng(m_geoPoint
											.getLatitudeE6() / 1e6, m_geoPoint
											.getLongitudeE6() / 1e6))
									// 设置地图中心点
									.zoom(15.5F)
									// 设置地图缩放级别
									.bearing(300)// 设置相机旋转方向
									.tilt(50)// 设置相机倾斜角度
									.build();// 构建CameraPosition 对象
							googlemap.moveCamera(CameraUpdateFactory
									.newCameraPosition(geoPoint));

							MarkerOptions options = new MarkerOptions();
							options.position(new LatLng(m_geoPoint
									.getLatitudeE6() / 1e6, m_geoPoint
									.getLongitudeE6() / 1e6));// 设置标注位置
							options.title(m_geoPoint.getLatitudeE6() / 1e6
									+ ","
									+ m_geoPoint.getLongitudeE6() / 1e6);// 设置标注名称（文字）
							marker = googlemap.addMarker(options);// 在地图上添加标注
							marker.showInfoWindow();

							// Reuses the lookup thread started by an earlier refresh or by
							// onCreate instead of starting a second one.
							if (showTopThread == null)
								showTopThread = new ShowTopThread();
							if (!showTopThread.isAlive())
								showTopThread.start();
							Message message = mGeocoderHandler.obtainMessage();
							message.what = 2;
							message.obj = m_geoPoint;
							mGeocoderHandler.sendMessageDelayed(message, 2000);
						}
					} else {
						// There is no row to show, so the empty-state text appears and the map
						// stays as it was.
						m_txtnull.setVisibility(View.VISIBLE);
					}

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					break;
				case 168:

					list = Tool.http_date;
					if (list.size() > 0) {
						latitude = list.get(0).get("latitude").toString();
						longitude = list.get(0).get("longitude").toString();
						latitude_way = list.get(0).get("latitude_way")
								.toString();
						longitude_way = list.get(0).get("longitude_way")
								.toString();
						String str_Latitude, str_Longitude;
						if (latitude_way.equals("0")) {
							str_Latitude = String.format(Locale.US, "%.7f",
									-Double.parseDouble(latitude) / 3600000.0);
							m_latitude = -Double.parseDouble(latitude) / 3600000.0;// 纬度
						} else {
							str_Latitude = String.format(Locale.US, "%.7f",
									Double.parseDouble(latitude) / 3600000.0);
							m_latitude = Double.parseDouble(latitude) / 3600000.0;// 纬度
						}
						if (longitude_way.equals("0")) {
							str_Longitude = String.format(Locale.US, "%.7f",
									-Double.parseDouble(longitude) / 3600000.0);
							m_longitude = -Double.parseDouble(longitude) / 3600000.0;// 经度
						} else {
							str_Longitude = String.format(Locale.US, "%.7f",
									Double.parseDouble(longitude) / 3600000.0);
							m_longitude = Double.parseDouble(longitude) / 3600000.0;// 经度
						}
						Log.i(TAG, "纬度 = " + str_Latitude + "\n" + "经度 = "
								+ str_Longitude);

						if (isInChina(m_longitude, m_latitude)) {// 判断是否是中国的经纬度范围，如果是，则需将其经纬度进行偏移
							Converter c = new Converter();// 初始化转换器
							PointXY p = c.getEncryPoint(m_longitude, m_latitude);
							Log.i(TAG, "中国地址纠偏后" + "lat:" + p.latitude
									+ " long:" + p.longitude + " x:" + p.x
									+ " y:" + p.y);
							m_geoPoint = new GeoPoint((int) (p.y * 1E6),
									(int) (p.x * 1E6));

						} else {
							Log.i(TAG, "国外地址不用纠偏");
							m_geoPoint = new GeoPoint(
									(int) (m_latitude * 1E6),
									(int) (m_longitude * 1E6));
						}

						PackageManager pgmManager = GoogleMapActivity.this
								.getPackageManager();
						Intent mapintent = pgmManager
								.getLaunchIntentForPackage("com.google.android.apps.maps");
						if (mapintent != null) {
							String sUri;
							if (Locale.getDefault().getLanguage()
									.compareTo("zh") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("es") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("ja") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("sr") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else if (Locale.getDefault().getLanguage()
									.compareTo("hu") == 0) {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							} else {
								sUri = String
										.format(Locale.US,
												"http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s",
												m_geoPoint.getLatitudeE6() / 1e6, // Latitude
												m_geoPoint.getLongitudeE6() / 1e6);// Longitude

							}

							Intent i1 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(sUri));
							i1.addFlags(0);
							i1.setClassName(
									"com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivityForResult(i1, 1);
						} else {
							m_nulltimelayout.setVisibility(View.GONE);
							m_maplayout.setVisibility(View.VISIBLE);

							CameraPosition geoPoint = new CameraPosition.Builder()
									.target(new LatLng(m_geoPoint
											.getLatitudeE6() / 1e6, m_geoPoint
											.getLongitudeE6() / 1e6))
									// 设置地图中心点
									.zoom(15.5F)
									// 设置地图缩放级别
									.bearing(300)// 设置相机旋转方向
									.tilt(50)// 设置相机倾斜角度
									.build();// 构建CameraPosition 对象
							googlemap.moveCamera(CameraUpdateFactory
									.newCameraPosition(geoPoint));

							MarkerOptions options = new MarkerOptions();
							options.position(new LatLng(m_geoPoint
									.getLatitudeE6() / 1e6, m_geoPoint
									.getLongitudeE6() / 1e6));// 设置标注位置
							options.title(m_geoPoint.getLatitudeE6() / 1e6
									+ ","
									+ m_geoPoint.getLongitudeE6() / 1e6);// 设置标注名称（文字）
							marker = googlemap.addMarker(options);// 在地图上添加标注
							marker.showInfoWindow();

							if (showTopThread == null)
								showTopThread = new ShowTopThread();
							if (!showTopThread.isAlive())
								showTopThread.start();
							Message message = mGeocoderHandler.obtainMessage();
							message.what = 2;
							message.obj = m_geoPoint;
							mGeocoderHandler.sendMessageDelayed(message, 2000);
						}
					} else {
						m_txtnull.setVisibility(View.VISIBLE);
					}

					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}

					break;

				// Cases 152 and 153 both show the connection-failure toast and close the refresh
				// screen.
				case 152:
					Toast.makeText(GoogleMapActivity.this,
							GoogleMapActivity.this
									.getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case 153:
					Toast.makeText(GoogleMapActivity.this,
							GoogleMapActivity.this
									.getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				// Logs in again through UUService with the user name and password stored in
				// preferences. Act_Type 15 and i_flag 22 are passed unchanged.
				case 15:
					String suc_user = sPreferences.getString("suc_user", "");
					String suc_pass = sPreferences.getString("suc_pass", "");

					// Clears the logged-in flag before the service call.
					HttpConnection.setIsLogin(false);
					Intent intent = new Intent(GoogleMapActivity.this,
							UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", 15);// 登陆接口数值
					bundle.putString("s_user", suc_user);
					bundle.putString("s_password", suc_pass);
					bundle.putInt("i_flag", 22);
					intent.putExtras(bundle);
					startService(intent);

					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(TAG,
						e.getMessage() + "\n" + e.getStackTrace().toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,
						e.getMessage() + "\n" + e.getStackTrace().toString());
			}

		}
	};
	/**
	 * Forwards each matching broadcast's "update" number to login_http_hand as msg.what. A
	 * broadcast with no extra gives 0, which matches no case, so nothing happens.
	 */
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(GOOGLEMAP_REFRESH_BROADCAST)) {

				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				login_http_hand.sendMessage(msg);
			}
		}
	};

	/**
	 * Request code 1 is only used when the Google Maps app was launched, so returning from it
	 * closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {// 跳转到google地图的标志
			finish();
		}
	}
}
