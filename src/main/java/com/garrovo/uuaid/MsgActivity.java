/*
 * Drives a three-tab vehicle message screen: trouble codes, driving alarms and a mileage-based
 * maintenance gauge. Requests go out as UUService intents or HttpConnection.httpTest calls.
 * Replies come back as MSG_REFRESH_BROADCAST intents, whose "update" number onRecBroadCast turns
 * into a login_http_hand case that reads its rows from Tool.http_date. Trouble codes are expanded
 * against bundled XML tables on a worker thread, while alarms are paged into parallel lists. The
 * flags gz_state, keepUpdating, again_click and i_click record the active tab and any fetch in
 * flight; taps and replies both read and change them.
 */
package com.garrovo.uuaid;

import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.garrovo.uuaid.Application.Malfunctionxml_Handler;
import com.garrovo.uuaid.Application.MsgPointerView;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.ListModel;
import com.garrovo.uuaid.Model.Malfunction_xml;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.HttpDownloader;
import com.garrovo.uuaid.internet.Tool;
import com.garrovo.uuaid.lib.PullToRefreshBase;
import com.garrovo.uuaid.lib.PullToRefreshExpandableListView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MsgActivity extends ExpandableListActivity {

	private static final String TAG = "MsgActivity";
	/**
	 * Alarm adapter, built in findAllView over the five m_Alarm_* lists and installed as the
	 * activity's own list adapter.
	 */
	MsgJQExpandableListAdapter m_Adapter_Alarm;
	private MsgExpandableListAdapter m_Adapter_Malfunction;
	/**
	 * Action shared by senders and onRecBroadCast. The integer "update" extra on an intent with
	 * this action picks the handler case, including intents this activity sends to itself.
	 */
	public static String MSG_REFRESH_BROADCAST = "MSG_REFRESH_SERVICE_TO_BROADCAST";
	/**
	 * Handler code for a failed alarm fetch. It undoes what case 175 did to the day picker and
	 * shows a connection-failure toast.
	 */
	public static final int MSG_TO_ALARM_WEEK_FAIL = 18;
	private Global_data m_Global;
	/**
	 * Static handle to the live instance. It is set in onCreate, cleared in onDestroy and returned
	 * by getMsgActivity, so it is null while no instance exists.
	 */
	static MsgActivity msgActivity = null;
	private Button btn_backindex;
	private Button btn_message_refresh;

	private TextView btn_menu_gz;// 故障类
	private TextView btn_menu_jq;// 警情类
	private TextView btn_menu_by;// 保养类
	private TextView msg_last_time;// 警情类
	private LinearLayout jqlayout;// 警情类
	private ProgressBar alarm_cushion_info;// 警情类
	private ImageView img_jq_day;// 警情类

	private RelativeLayout layout_jq_day;// 警情类
	private RelativeLayout bylayout;// 保养类

	private RelativeLayout msg_nulllayout;
	private TextView msg_nulltext;
	private Button btn_by_detail;// 保养类
	private TextView txt_by_info;// 保养类
	private ListView msg_by_list;// 保养类
	private RelativeLayout msg_by_dialog;// 保养类
	private RelativeLayout m_Pointer;// 保养类
	private MsgPointerView m_PointerView;// 保养类
	private TextView txt_nullalarm;
	private RelativeLayout lay_nullalarm;// 警情空类
	private String m_CarId;
	private PullToRefreshExpandableListView m_ListView_Alarm;
	private ExpandableListView m_ListView_Malfunction;
	/**
	 * Parallel lists for the trouble-code adapter: entry n of the groups is the system title and
	 * entry n of the childs is a one-map list with that row's details. The code only clears and
	 * appends to these instances and never reassigns them, so the instances given to the adapter
	 * in findAllView are the ones that get filled.
	 */
	List<String> m_Malfunction_Groups = new ArrayList<String>();
	List<List<Map<String, String>>> m_Malfunction_Childs = new ArrayList<List<Map<String, String>>>();
	List<Map<String, String>> malinfo_list;
	Map<String, String> malinfo;
	/**
	 * Scratch row reused by the alarm loops and the child-click handler. Each iteration overwrites
	 * it, so it carries nothing between calls.
	 */
	private Map<String, Object> map;
	private double m_latitude;
	private double m_longitude;
	/**
	 * False while the trouble-code tab is active. Choosing another tab, the back key and cases 164
	 * and 166 set it true. The worker started in addListData_Malfunction checks it on every row
	 * and abandons its work once it is true, and several handler cases skip their request while it
	 * is set. It is volatile because that worker reads it off the UI thread.
	 */
	private volatile Boolean gz_state = false;
	/**
	 * Active tab: 0 trouble codes, 1 alarms, 2 maintenance. The refresh button uses it to pick
	 * service type 17, 18 or 19, or broadcast code 163, 166 or 169.
	 */
	private int msg_state = 0;

	String gz_code;
	String gz_code_sub;
	String s_time, s_rq, s_sj;

	/**
	 * When true, the next tap on the trouble-code tab reloads its data. Leaving that tab, case 173
	 * and the back key set it; it is cleared once a reload has started. It starts false, so
	 * tapping the tab right after onCreate only sets msg_state.
	 */
	private boolean again_click = false;
	/**
	 * Parallel alarm lists read by m_Adapter_Alarm: names, one-item info lists, dates, times and
	 * icon ids, one entry per shown row. Cases 170 and 171 clear them, and addListData_Alarm
	 * appends a page at a time, always in place.
	 */
	List<String> m_Alarm_Groups = new ArrayList<String>();
	List<List<String>> m_Alarm_Childs = new ArrayList<List<String>>();
	List<String> m_Alarm_Date = new ArrayList<String>();
	List<String> m_Alarm_Times = new ArrayList<String>();
	List<String> m_Alarm_Icons = new ArrayList<String>();
	private SharedPreferences sPreferences = null;
	private Intent intent = null;
	String[] malfunction_infos;
	int car_type;

	/**
	 * Loop flag for the trouble-code worker. The worker runs while it is true and clears it when
	 * the last row is done or the work is abandoned. It must be set back to true before a new
	 * load, because a thread started while it is false exits without posting anything.
	 */
	private volatile boolean keepUpdating = true;
	private boolean is_Googleweb = false;
	private Thread m_thread;

	/**
	 * Keys under which each trouble-code child map stores the code text, the cause and the repair
	 * advice. RQ and SJ below hold the date and the time of day.
	 */
	static final String GZM = "guzhangming",
			GZYY = "guzhangyuanyin";
	static final String WXJY = "weixiujianyi";

	static final String RQ = "riqi", SJ = "shijian";
	static final String JQXQ = "jingqingxiangqing";

	/**
	 * Paging cursor for the alarm list: npage_start_pos is the index of the next row to show and
	 * njq_num the number of rows still to show. Cases 170 and 171 reset both, and each page
	 * advances them by JQ_PAGE_ITEM_NUM.
	 */
	private int npage_start_pos = 0;
	private int njq_num = 0;
	private static final int JQ_PAGE_ITEM_NUM = 100;

	/**
	 * i_click tracks the alarm fetch. 0 means no request yet or the last one failed; 1 means a
	 * request was sent from the alarm tab; 2 means the trouble-code tab was tapped while that
	 * request was out; 3 means the data is shown. Cases 170 and 171 set 3, and cases 152 and 153
	 * and the no-trip paths reset it to 0 so the next alarm-tab tap fetches again.
	 */
	int first = 0, i_click = 0;
	/**
	 * One connection object issues every httpTest request here. Its second argument repeats the
	 * remote method name packed by Tool.paramToByte.
	 */
	private HttpConnection http_conn = new HttpConnection();

	/**
	 * Handler code the trouble-code worker sends once its lists are ready. 0x10 is 16, which
	 * differs from every other code in the handler's switch.
	 */
	private static final int MSG_THREAD_TOUI = 0x10;
	/**
	 * Sets up the screen in the trouble-code loading state and starts the first fetch. The
	 * receiver is registered before anything is sent, because the branch with a saved
	 * last_drivertime broadcasts code 116 straight to it, and case 116 is what requests that day's
	 * trouble codes. Without a saved drive time the service is started with Act_Type 7 instead. In
	 * both branches IsRefreshBufferActivity is started first and stays on top until a handler case
	 * finishes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ourmessage);
		// The application object is Global_data. Cases 170 and 171 store the alarm rows there for
		// the pull-to-refresh listener and the child-click handler.
		m_Global = (Global_data) getApplicationContext();

		IntentFilter intentFilter = new IntentFilter(MSG_REFRESH_BROADCAST);
		registerReceiver(onRecBroadCast, intentFilter);

		setMsgActivity(this);
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The car id is read once here for the requests built by tab taps. Handler cases read
		// car_id from preferences again on every message.
		m_CarId = sPreferences.getString("car_id", "");
		// This must run before the lines below, which use the views and adapters it creates.
		findAllView();
		// Loading state for the trouble-code list: page flag 1 and the list disabled.
		// MSG_THREAD_TOUI and the no-trip paths later switch back with 0 and re-enable the list.
		m_Adapter_Malfunction.setPgIsShow(1);
		m_ListView_Malfunction.setEnabled(false);
		m_ListView_Malfunction.setSelectionFromTop(0, 0);
		m_Adapter_Malfunction.notifyDataSetChanged();
		m_ListView_Malfunction.setSelection(0);
		jqlayout.setVisibility(View.GONE);
		bylayout.setVisibility(View.GONE);
		// The selected tab's text is drawn in rgb(75,193,232) and the other two in white. Every
		// tab switch below repeats this pattern.
		btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
		btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
		btn_menu_by.setTextColor(Color.rgb(255, 255, 255));

		if (sPreferences.getString("last_drivertime", "").equals("")) {
			startActivity(new Intent(MsgActivity.this,
					IsRefreshBufferActivity.class));
			intent = new Intent(MsgActivity.this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", 7);
			intent.putExtras(bundle);
			startService(intent); // 表示启动服务
		} else {
			// 正常获得数据
			startActivity(new Intent(MsgActivity.this,
					IsRefreshBufferActivity.class));
			intent = new Intent(MsgActivity.this, UUService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Act_Type", 171);
			intent.putExtras(bundle);
			startService(intent); // 表示启动服务
			// The broadcast goes to onRecBroadCast, registered above, which turns it into handler
			// case 116 on the UI thread after onCreate returns.
			intent = new Intent(MSG_REFRESH_BROADCAST);
			intent.putExtra("update", 116);
			sendBroadcast(intent);
		}

		// Pull-to-refresh shows the next page of the alarms stored by case 170 or 171 while rows
		// remain. Once njq_num is zero or negative it only runs GetDataTask, which ends the
		// refresh indicator without adding rows.
		m_ListView_Alarm
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (njq_num > 0) {
							addListData_Alarm(m_Global.getListGPS(), 0);
						} else {
							new GetDataTask().execute();
						}
					}
				});
	}

	/**
	 * Looks up every view, wires the clickable ones to msgListener and builds both list adapters
	 * over the activity's list fields. It also fills the maintenance pane from the "total_miles"
	 * extra and a fixed tips list.
	 */
	private void findAllView() {
		btn_backindex = (Button) findViewById(R.id.btn_backindex);
		btn_backindex.setOnClickListener(msgListener);

		btn_message_refresh = (Button) findViewById(R.id.btn_message_refresh);
		btn_message_refresh.setOnClickListener(msgListener);

		msg_nulllayout = (RelativeLayout) findViewById(R.id.msg_nulllayout);
		msg_nulltext = (TextView) findViewById(R.id.msg_nulltext);
		msg_nulltext.setText(getString(R.string.msg_no_trip));
		msg_nulllayout.setVisibility(View.GONE);

		m_ListView_Malfunction = (ExpandableListView) findViewById(R.id.listMalfunction);
		m_Adapter_Malfunction = new MsgExpandableListAdapter(this,
				m_Malfunction_Groups, m_Malfunction_Childs);
		m_ListView_Malfunction.setAdapter(m_Adapter_Malfunction);
		m_ListView_Malfunction.setGroupIndicator(null);
		m_ListView_Malfunction.setDivider(null);
		m_ListView_Malfunction.setSelector(new ColorDrawable(Color.TRANSPARENT));

		btn_menu_gz = (TextView) findViewById(R.id.btn_menu_gz);
		btn_menu_gz.setOnClickListener(msgListener);

		btn_menu_jq = (TextView) findViewById(R.id.btn_menu_jq);
		btn_menu_jq.setOnClickListener(msgListener);

		btn_menu_by = (TextView) findViewById(R.id.btn_menu_by);
		btn_menu_by.setOnClickListener(msgListener);

		msg_last_time = (TextView) findViewById(R.id.msg_last_time);
		jqlayout = (LinearLayout) findViewById(R.id.jqlayout);

		layout_jq_day = (RelativeLayout) findViewById(R.id.layout_jq_day);
		img_jq_day = (ImageView) findViewById(R.id.img_jq_day);
		img_jq_day.setVisibility(View.VISIBLE);

		alarm_cushion_info = (ProgressBar) findViewById(R.id.alarm_cushion_info);
		layout_jq_day.setOnClickListener(msgListener);

		m_ListView_Alarm = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);

		txt_nullalarm = (TextView) findViewById(R.id.txt_nullalarm);
		lay_nullalarm = (RelativeLayout) findViewById(R.id.lay_nullalarm);
		lay_nullalarm.setVisibility(View.GONE);

		m_Adapter_Alarm = new MsgJQExpandableListAdapter(MsgActivity.this,
				m_Alarm_Icons, m_Alarm_Date, m_Alarm_Times, m_Alarm_Groups,
				m_Alarm_Childs);
		setListAdapter(m_Adapter_Alarm);
		// Tapping an alarm's detail looks up where it happened.
		getExpandableListView().setOnChildClickListener(stvClickEvent);

		m_Pointer = (RelativeLayout) findViewById(R.id.by_pointer);
		m_PointerView = new MsgPointerView(MsgActivity.this);
		m_Pointer.addView(m_PointerView);

		bylayout = (RelativeLayout) findViewById(R.id.bylayout);
		msg_by_dialog = (RelativeLayout) findViewById(R.id.msg_by_dialog);
		btn_by_detail = (Button) findViewById(R.id.btn_by_detail);
		btn_by_detail.setOnClickListener(msgListener);

		msg_by_list = (ListView) findViewById(R.id.msg_by_list);
		txt_by_info = (TextView) findViewById(R.id.txt_by_info);

		// The gauge value is plain arithmetic on total_miles. Up to 5000 it is total_miles × 0.029
		// with the true flag, so 2000 gives 58. Above 5000 and up to 10000 it is (10000 −
		// total_miles) × 0.029 with false, so 7000 gives 87. Above 10000 it is 0 with false. At
		// exactly 5000 the first branch gives 145, the value the second branch approaches from
		// just above 5000. An empty extra shows the no-trips text and draws 0 with true.
		String total_miles = getIntent().getStringExtra("total_miles");
		if (!total_miles.equals("")) {
			txt_by_info.setText(getString(R.string.msg_notrips1) + " "
					+ total_miles + getString(R.string.msg_notrips2));
			if (Float.parseFloat(total_miles) <= 5000) {
				float miles = Float.valueOf(total_miles) * 0.029f;
				m_PointerView.drawImage(miles, true);
			} else if (Float.parseFloat(total_miles) > 5000
					&& Float.parseFloat(total_miles) <= 10000) {
				float miles = (10000 - Float.valueOf(total_miles)) * 0.029f;
				m_PointerView.drawImage(miles, false);
			} else if (Float.parseFloat(total_miles) > 10000) {
				m_PointerView.drawImage(0, false);
			}
		} else {
			txt_by_info.setText(getString(R.string.msg_notrips));
			m_PointerView.drawImage(0, true);
		}
		// Tips for the maintenance dialog, in display order: three headings, each followed by its
		// own tips, handed to MsgByListAdapter.
		List<String> list_adapter_value = new ArrayList<String>();
		list_adapter_value.add(getString(R.string.msg_type1));
		list_adapter_value.add(getString(R.string.msg_type1_tips1));
		list_adapter_value.add(getString(R.string.msg_type1_tips2));
		list_adapter_value.add(getString(R.string.msg_type1_tips3));
		list_adapter_value.add(getString(R.string.msg_type1_tips4));
		list_adapter_value.add(getString(R.string.msg_type1_tips5));
		list_adapter_value.add(getString(R.string.msg_type1_tips6));
		list_adapter_value.add(getString(R.string.msg_type2));
		list_adapter_value.add(getString(R.string.msg_type2_tips1));
		list_adapter_value.add(getString(R.string.msg_type2_tips2));
		list_adapter_value.add(getString(R.string.msg_type2_tips3));
		list_adapter_value.add(getString(R.string.msg_type2_tips4));
		list_adapter_value.add(getString(R.string.msg_type2_tips5));
		list_adapter_value.add(getString(R.string.msg_type2_tips6));
		list_adapter_value.add(getString(R.string.msg_type3));
		list_adapter_value.add(getString(R.string.msg_type3_tips1));
		list_adapter_value.add(getString(R.string.msg_type3_tips2));
		list_adapter_value.add(getString(R.string.msg_type3_tips3));
		list_adapter_value.add(getString(R.string.msg_type3_tips4));
		MsgByListAdapter adapter = new MsgByListAdapter(this, list_adapter_value);
		msg_by_list.setAdapter(adapter);
	}

	/** 当某子项被点击 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		// Maps the tapped row back to its row in the stored alarm list, then requests GPS data for
		// that moment. The rows are first split into runs with equal dates (the first ten
		// characters of "time"), and each run's size is counted in _itemcount. The index is the
		// sum of the run sizes before adp.m_GroupParent, plus groupPosition. For runs of 3 and 2
		// rows, m_GroupParent 1 and groupPosition 1 give 3 + 1 = 4, the second row of the second
		// day.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			MsgJQ2ViewAdapter adp = (MsgJQ2ViewAdapter) parent
					.getExpandableListAdapter();
			startActivity(new Intent(MsgActivity.this, IsRefreshBufferActivity.class));
			List<Map<String, Object>> listGPS = m_Global.getListGPS();
			String carID = sPreferences.getString("car_id", "");
			String new_currentTime, currentTime, time_bak = "", time_bef10;
			int i, j = 0, _alarmCount = 0, _currentid = 0;
			// _itemcount is sized to the row count, enough for the worst case of one run per row.
			int[] _itemcount = new int[listGPS.size()];
			for (i = 0; i < listGPS.size(); i++) {
				map = listGPS.get(i);
				time_bef10 = map.get("time").toString().substring(0, 10);
				// _alarmCount is zero only for the first row, which opens run one. A later row
				// opens a new run when its date differs from the previous row's, and j counts the
				// rows in the current run.
				if (_alarmCount == 0) {
					j++;
					_itemcount[_alarmCount] = j;
					_alarmCount++;
					time_bak = time_bef10;
				} else {
					if (!time_bak.equals(time_bef10)) {
						j = 0;
						_alarmCount++;
						time_bak = time_bef10;
					}
					j++;
					_itemcount[_alarmCount - 1] = j;
				}
			}
			// With m_GroupParent 0 there are no earlier runs to add, so the index is groupPosition
			// itself.
			if (adp.m_GroupParent != 0) {
				for (i = 0; i < adp.m_GroupParent; i++) {
					_currentid += _itemcount[i];
				}
				_currentid += groupPosition;
			} else {
				_currentid = groupPosition;
			}
			currentTime = "" + listGPS.get(_currentid).get("time");
			// The chosen time goes through Tool.before8time and is sent as both the start and the
			// end of the getGPSData window, in the carId|"start"|"end" form every request here
			// uses.
			new_currentTime = Tool.before8time(currentTime);

			byte[] b_param_analyze = Tool.paramToByte("RemoteInterface", "getGPSData", carID +  "|\"" + new_currentTime + "\"|\"" + new_currentTime+ "\"");
			http_conn.httpTest(b_param_analyze,"getGPSData");
			Log.i(TAG, "-------------getGPSData begin");
			// Returning false leaves the click unconsumed, so the list still applies its default
			// child-click handling.
			return false;
		}
	};

	/**
	 * Does no background work. Its use is that onPostExecute runs on the UI thread after the
	 * current call has returned, where it notifies the alarm adapter and tells the pull-to-refresh
	 * view that the refresh is over.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			m_Adapter_Alarm.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			m_ListView_Alarm.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	// =====================================================================
	// 子OnClickListener
	// =====================================================================
	View.OnClickListener msgListener = new View.OnClickListener() {

		// One listener serves all buttons by switching on the view id. Tab taps update msg_state,
		// the tab colours and the flags that the handler and the trouble-code worker read, so a
		// tap can cancel or redirect work already in flight.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_backindex:
				finish();
				break;

			// Refresh follows the active tab. With no saved drive time it asks UUService with
			// Act_Type 17, 18 or 19. Otherwise it broadcasts 163, 166 or 169 to this activity,
			// whose handler reloads trouble codes, reloads alarms, or just confirms the
			// maintenance data is current.
			case R.id.btn_message_refresh:
				if (sPreferences.getString("last_drivertime", "").equals("")) {
					startActivity(new Intent(MsgActivity.this,
							IsRefreshBufferActivity.class));
					intent = new Intent(MsgActivity.this, UUService.class);
					Bundle bundle = new Bundle();
					switch (msg_state) {
					case 0:
						bundle.putInt("Act_Type", 17);
						break;
					case 1:
						bundle.putInt("Act_Type", 18);
						break;
					case 2:
						bundle.putInt("Act_Type", 19);
						break;
					}
					intent.putExtras(bundle);
					startService(intent); // 表示启动服务
				} else {
					startActivity(new Intent(MsgActivity.this,
							IsRefreshBufferActivity.class));
					intent = new Intent(MSG_REFRESH_BROADCAST);
					Bundle bundle = new Bundle();
					switch (msg_state) {
					case 0:
						intent.putExtra("update", 163);
						break;
					case 1:
						intent.putExtra("update", 166);
						break;
					case 2:
						intent.putExtra("update", 169);
						break;
					}
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
				break;
			case R.id.btn_menu_gz:// 故障类
				msg_state = 0;
				// This only reloads when again_click shows the tab was left or a load has
				// finished; a repeat tap on the active tab does nothing more. An i_click of 1
				// becomes 2, so the pending alarm reply still arrives but no longer counts as made
				// from the alarm tab.
				if (again_click) {
					startActivity(new Intent(MsgActivity.this,
							IsRefreshBufferActivity.class));
					if (i_click == 1) {
						i_click = 2;
					}
					// Resetting gz_state and keepUpdating lets a new trouble-code worker run.
					// Choosing the other tabs had set them to true and false.
					setGz_state(false);
					keepUpdating = true;
					m_Adapter_Malfunction.setPgIsShow(1);
					m_ListView_Malfunction.setEnabled(false);
					m_ListView_Malfunction.setSelectionFromTop(0, 0);
					m_Adapter_Malfunction.notifyDataSetChanged();
					m_ListView_Malfunction.setSelection(0);

					m_ListView_Malfunction.setVisibility(View.VISIBLE);
					jqlayout.setVisibility(View.GONE);
					bylayout.setVisibility(View.GONE);
					btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
					btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
					btn_menu_by.setTextColor(Color.rgb(255, 255, 255));

					// Without a saved drive time the travel log for the car is requested first.
					// With one, trouble codes are requested for that calendar day: the first ten
					// characters of last_drivertime plus " 0:0:0" and " 23:59:59", each passed
					// through Tool.before8time.
					if (sPreferences.getString("last_drivertime", "")
							.equals("")) {
						String shared_carID2 = sPreferences
								.getString("car_id", "");
						byte[] b_param_gz = Tool.paramToByte("RemoteInterface",
								"getDayTravelLogDataNew", shared_carID2);
						http_conn.httpTest(b_param_gz, "getDayTravelLogDataNew");
						Log.i(TAG, "-------------getDayTravelLogDataNew begin");
					} else {
						if (!getGz_state()) {
							String l_time = sPreferences.getString(
									"last_drivertime", "");
							if (!l_time.equals("")) {
								String new_startDriverTime = Tool.before8time(l_time
										.substring(0, 10) + " 0:0:0");
								String new_endDriverTime = Tool.before8time(l_time
										.substring(0, 10) + " 23:59:59");
								byte[] b_param_gz = Tool
										.paramToByte(
												"RemoteInterface",
												"getMalfunctionData",
												m_CarId + "|\""
														+ new_startDriverTime
														+ "\"|\""
														+ new_endDriverTime
														+ "\"");
								http_conn
										.httpTest(b_param_gz, "getMalfunctionData");
								Log.i(TAG, "-------------getMalfunctionData begin");
							} else {
								m_ListView_Malfunction
										.setVisibility(View.GONE);
								msg_nulllayout.setVisibility(View.VISIBLE);
								msg_nulltext
										.setText(getString(R.string.msg_no_trip));
								jqlayout.setVisibility(View.GONE);
								bylayout.setVisibility(View.GONE);
								btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
								btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
								btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
								m_Adapter_Malfunction.setPgIsShow(0);
								m_ListView_Malfunction.setEnabled(true);
								if (IsRefreshBufferActivity
										.getIsRefreshBufferActivity() != null) {
									IsRefreshBufferActivity
											.getIsRefreshBufferActivity()
											.finish();
								}
							}
						}
					}
					again_click = false;
				}
				break;
			// The alarm tab fetches on the first visit (i_click 0) or after a failure has reset
			// i_click to 0. Once data is shown (i_click 3) it only brings the alarm pane back.
			// While a request is out (1 or 2) a tap only recolours the tabs.
			case R.id.btn_menu_jq:// 警情类
				msg_state = 1;
				btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
				btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
				btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
				if (i_click == 0) {
					i_click = 1;
					// Leaving the trouble-code tab stops its worker through gz_state and
					// keepUpdating, and arms again_click so returning reloads it.
					setGz_state(true);
					keepUpdating = false;
					again_click = true;
					if (!sPreferences.getString("last_drivertime", "").equals(
							"")) {
						String last_drivertime = sPreferences.getString(
								"last_drivertime", "");
						if (!last_drivertime.equals("")) {
							m_ListView_Malfunction.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.GONE);
							startActivity(new Intent(MsgActivity.this,
									IsRefreshBufferActivity.class));
							String new_startDriverTime = Tool
									.before8time(last_drivertime.substring(0,
											10) + " 0:0:0");
							String new_endDriverTime = Tool
									.before8time(last_drivertime.substring(0,
											10) + " 23:59:59");
							Log.i(TAG, "-----------new_startDriverTime"
									+ new_startDriverTime);
							Log.i(TAG, "-----------new_endDriverTime"
									+ new_endDriverTime);
							byte[] b_param_jq = Tool.paramToByte(
									"RemoteInterface", "getAlarmList", m_CarId
											+ "|\"" + new_startDriverTime
											+ "\"|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_jq, "getAlarmList");
							Log.i(TAG, "-------------getAlarmList begin");
						} else {
							img_jq_day.setVisibility(View.GONE);
							alarm_cushion_info.setVisibility(View.GONE);
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext
									.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							i_click = 0;
						}
					}
				} else if (i_click == 3) {
					setGz_state(true);
					img_jq_day.setVisibility(View.VISIBLE);
					alarm_cushion_info.setVisibility(View.GONE);
					m_ListView_Malfunction.setVisibility(View.GONE);
					msg_nulllayout.setVisibility(View.GONE);
					jqlayout.setVisibility(View.VISIBLE);
					bylayout.setVisibility(View.GONE);
				}
				break;
			// The maintenance pane needs no request because findAllView built its content. The tab
			// only stops the trouble-code worker, arms again_click and swaps the visible pane.
			case R.id.btn_menu_by:// 保养类
				msg_state = 2;
				setGz_state(true);
				keepUpdating = false;
				again_click = true;
				m_ListView_Malfunction.setVisibility(View.GONE);
				msg_nulllayout.setVisibility(View.GONE);
				jqlayout.setVisibility(View.GONE);
				bylayout.setVisibility(View.VISIBLE);
				btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
				btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
				btn_menu_by.setTextColor(Color.rgb(75, 193, 232));
				break;
			// Opens the date-range screen with today's date as yyyy-MM-dd and tags the launch with
			// this activity's name. Locale.US keeps the digits and separators fixed whatever the
			// device locale.
			case R.id.layout_jq_day:// 警情类
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				String today = "";
				try {
					today = formatter.format(new Date());
				} catch (NumberFormatException e) {
					Log.e("NumberFormatException", e.getMessage());
				}
				intent = new Intent(MsgActivity.this, TimeRouteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("activity", "MsgActivity");
				bundle.putString("now_date", today);
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			// Toggles the maintenance tips overlay. The back key in onKeyUp also closes it before
			// it would finish the screen.
			case R.id.btn_by_detail:// 保养类
				if (msg_by_dialog.isShown()) {
					msg_by_dialog.setVisibility(View.GONE);
				} else {
					msg_by_dialog.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	/**
	 * Created with the activity, so it runs on the UI thread. Every reply code from onRecBroadCast
	 * and every message from the trouble-code worker lands here. The car id and last_drivertime
	 * are read from preferences again on each message, so a value the service saved after onCreate
	 * is used. An exception in any case is caught and logged, which ends that case early instead
	 * of crashing the screen.
	 */
	Handler login_http_hand = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String shared_carID;
				String last_drivertime;
				String new_startDriverTime;
				String new_endDriverTime;
				// 取得存储的参数
				SharedPreferences m_sPreferences = PreferenceManager
						.getDefaultSharedPreferences(MsgActivity.this);
				shared_carID = m_sPreferences.getString("car_id", "");
				last_drivertime = m_sPreferences.getString("last_drivertime",
						"");
				switch (msg.what) {
				// Re-login: the saved user and password go to UUService with Act_Type 15 and
				// i_flag 8, after HttpConnection has been marked logged out.
				case 15: {
					// 重新登录
					String s_user = m_sPreferences.getString("suc_user", "");
					String s_pass = m_sPreferences.getString("suc_pass", "");
					HttpConnection.setIsLogin(false);
					Intent login_intent = new Intent(MsgActivity.this,
							UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type", 15);
					bundle.putString("s_user", s_user);
					bundle.putString("s_password", s_pass);
					bundle.putInt("i_flag", 8);
					login_intent.putExtras(bundle);
					startService(login_intent);
					break;
				}
				// The trouble-code worker sends this after posting the runnable that copies its
				// lists into the adapter's lists. Both go through this handler's queue in order,
				// so the copy has already run when this notify happens. An empty result shows the
				// no-DTC text instead of the list.
				case MSG_THREAD_TOUI:
					m_Adapter_Malfunction.notifyDataSetChanged();
					if (m_Adapter_Malfunction.getGroupCount() > 0) {
						// 刷新后添加内容
						m_ListView_Malfunction.setVisibility(View.VISIBLE);
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						m_Adapter_Malfunction.setPgIsShow(0);
						m_ListView_Malfunction.setEnabled(true);
					} else {
						m_ListView_Malfunction.setVisibility(View.GONE);
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						m_ListView_Malfunction.setEnabled(true);
						msg_nulllayout.setVisibility(View.VISIBLE);
						msg_nulltext
								.setText(getString(R.string.msg_no_dtcs));
					}
					break;
				// Undoes case 175: it re-enables the date row, swaps the progress bar back for the
				// day icon and reports the failed connection.
				case MSG_TO_ALARM_WEEK_FAIL:
					layout_jq_day.setEnabled(true);
					img_jq_day.setVisibility(View.VISIBLE);
					alarm_cushion_info.setVisibility(View.GONE);
					Toast.makeText(MsgActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					break;
				// Cases 114 and 116 share one path. While the trouble-code tab is active, they
				// request its data for the day of last_drivertime; with no drive time they show
				// the no-trip state and end the loading state. While another tab is active, they
				// only close the buffer screen. onCreate broadcasts 116 to itself.
				case 114:
					if (!getGz_state()) {
						String l_time = m_sPreferences.getString(
								"last_drivertime", "");
						if (!l_time.equals("")) {
							new_startDriverTime = Tool
									.before8time(l_time.substring(0, 10)
											+ " 0:0:0");
							new_endDriverTime = Tool
									.before8time(l_time.substring(0, 10)
											+ " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shared_carID + "|\"" + new_startDriverTime
											+ "\"|\"" + new_endDriverTime
											+ "\"");
							// 请求后台服务
							http_conn.httpTest(b_param_gz, "getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext
									.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					} else {
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				// Cases 115 and 162 both close the buffer screen, end the loading state and show
				// the no-trip message on the trouble-code tab.
				case 115:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					m_ListView_Malfunction.setVisibility(View.GONE);
					msg_nulllayout.setVisibility(View.VISIBLE);
					msg_nulltext.setText(getString(R.string.msg_no_trip));
					jqlayout.setVisibility(View.GONE);
					bylayout.setVisibility(View.GONE);
					btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
					btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
					btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
					m_Adapter_Malfunction.setPgIsShow(0);
					m_ListView_Malfunction.setEnabled(true);

					break;
				case 116:
					if (!getGz_state()) {
						String l_time = m_sPreferences.getString(
								"last_drivertime", "");
						if (!l_time.equals("")) {
							new_startDriverTime = Tool
									.before8time(l_time.substring(0, 10)
											+ " 0:0:0");
							new_endDriverTime = Tool
									.before8time(l_time.substring(0, 10)
											+ " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shared_carID + "|\"" + new_startDriverTime
											+ "\"|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz, "getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext
									.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					} else {
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				// Cases 152 and 153 report a connection failure. i_click goes back to 0 so the
				// next alarm-tab tap sends a fresh request.
				case 152:
					i_click = 0;
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					Toast.makeText(MsgActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					break;
				case 153:
					i_click = 0;
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					Toast.makeText(MsgActivity.this,
							getString(R.string.login_dialog_fail_connect),
							Toast.LENGTH_SHORT).show();
					break;
				// Cases 161 and 163 restart the trouble-code load: the worker flags are reset and
				// the list returns to its loading state before the day's request goes out. They
				// act only while the trouble-code tab is active. 163, the refresh-button code,
				// also toasts that the data is current when there is no drive time to request or
				// the tab has changed.
				case 161:
					if (!getGz_state()) {
						setGz_state(false);
						keepUpdating = true;
						m_Adapter_Malfunction.setPgIsShow(1);
						m_ListView_Malfunction.setEnabled(false);
						m_ListView_Malfunction.setSelectionFromTop(0, 0);
						m_Adapter_Malfunction.notifyDataSetChanged();
						if (!last_drivertime.equals("")) {
							new_startDriverTime = Tool
									.before8time(last_drivertime.substring(0,
											10) + " 0:0:0");
							new_endDriverTime = Tool
									.before8time(last_drivertime.substring(0,
											10) + " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shared_carID + "|\"" + new_startDriverTime
											+ "\"|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz, "getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext
									.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					} else {
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
					}
					break;
				case 162:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					m_ListView_Malfunction.setVisibility(View.GONE);
					msg_nulllayout.setVisibility(View.VISIBLE);
					msg_nulltext.setText(getString(R.string.msg_no_trip));
					jqlayout.setVisibility(View.GONE);
					bylayout.setVisibility(View.GONE);
					btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
					btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
					btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
					m_Adapter_Malfunction.setPgIsShow(0);
					m_ListView_Malfunction.setEnabled(true);

					break;
				case 163:
					if (!getGz_state()) {
						setGz_state(false);
						keepUpdating = true;
						m_Adapter_Malfunction.setPgIsShow(1);
						m_ListView_Malfunction.setEnabled(false);
						m_ListView_Malfunction.setSelectionFromTop(0, 0);
						m_Adapter_Malfunction.notifyDataSetChanged();
						if (!last_drivertime.equals("")) {
							new_startDriverTime = Tool
									.before8time(last_drivertime.substring(0,
											10) + " 0:0:0");
							new_endDriverTime = Tool
									.before8time(last_drivertime.substring(0,
											10) + " 23:59:59");
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shared_carID + "|\"" + new_startDriverTime
											+ "\"|\"" + new_endDriverTime
											+ "\"");
							http_conn.httpTest(b_param_gz, "getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext
									.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
							// 表示车辆状态最新
							Toast.makeText(
									MsgActivity.this,
									getString(R.string.vehiclestate_latest),
									300).show();
						}
					} else {
						if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
						// 表示车辆状态最新
						Toast.makeText(MsgActivity.this,
								getString(R.string.vehiclestate_latest), 300)
								.show();
					}
					break;
				// Cases 164 and 166 mark the trouble-code tab inactive and request the day's
				// alarms. 164 also opens the buffer screen; 166 comes from the refresh button,
				// which has already opened it. With no drive time, the alarm tab shows the no-trip
				// text and i_click returns to 0.
				case 164:
					setGz_state(true);
					if (!last_drivertime.equals("")) {
						m_ListView_Malfunction.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						startActivity(new Intent(MsgActivity.this,
								IsRefreshBufferActivity.class));
						new_startDriverTime = Tool
								.before8time(last_drivertime.substring(0, 10)
										+ " 0:0:0");
						new_endDriverTime = Tool
								.before8time(last_drivertime.substring(0, 10)
										+ " 23:59:59");
						byte[] b_param_jq = Tool.paramToByte("RemoteInterface",
								"getAlarmList", shared_carID + "|\""
										+ new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_jq, "getAlarmList");
						Log.i(TAG, "-------------getAlarmList begin");
					} else {
						img_jq_day.setVisibility(View.GONE);
						alarm_cushion_info.setVisibility(View.GONE);
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.VISIBLE);
						msg_nulltext.setText(getString(R.string.msg_no_trip));
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						i_click = 0;
					}
					break;
				// Cases 165, 167 and 168 only close the buffer screen. 169 does the same and then
				// says the data is current.
				case 165:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case 166:
					setGz_state(true);
					if (!last_drivertime.equals("")) {
						m_ListView_Malfunction.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						new_startDriverTime = Tool
								.before8time(last_drivertime.substring(0, 10)
										+ " 0:0:0");
						new_endDriverTime = Tool
								.before8time(last_drivertime.substring(0, 10)
										+ " 23:59:59");
						byte[] b_param_jq = Tool.paramToByte("RemoteInterface",
								"getAlarmList", shared_carID + "|\""
										+ new_startDriverTime + "\"|\""
										+ new_endDriverTime + "\"");
						http_conn.httpTest(b_param_jq, "getAlarmList");
						Log.i(TAG, "-------------getAlarmList begin");
					} else {
						img_jq_day.setVisibility(View.GONE);
						alarm_cushion_info.setVisibility(View.GONE);
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.VISIBLE);
						msg_nulltext.setText(getString(R.string.msg_no_trip));
						jqlayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
						btn_menu_gz.setTextColor(Color.rgb(255, 255, 255));
						btn_menu_jq.setTextColor(Color.rgb(75, 193, 232));
						btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
						i_click = 0;
					}
					break;
				case 167:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case 168:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					break;
				case 169:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					Toast.makeText(MsgActivity.this,
							getString(R.string.vehiclestate_latest), 300)
							.show();
					break;
				// Alarm rows have arrived in Tool.http_date. Paging restarts at row 0 with njq_num
				// set to the row count, and the lists are emptied in place. The rows are kept in
				// Global_data so that the pull-to-refresh listener and the child-click handler can
				// read them later. addListData_Alarm then appends the first page.
				case 170: {
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					layout_jq_day.setEnabled(true);
					List<Map<String, Object>> list_jqquest = Tool.http_date;
					njq_num = list_jqquest.size();
					npage_start_pos = 0;
					m_Alarm_Icons.clear();
					m_Alarm_Date.clear();
					m_Alarm_Times.clear();
					m_Alarm_Groups.clear();
					m_Alarm_Childs.clear();
					m_Global.setListGPS(list_jqquest);
					addListData_Alarm(list_jqquest, 0);
					String s_lastTime = m_sPreferences.getString(
							"last_drivertime", "");
					String ui_time = "";
					if (!s_lastTime.equals("")) {
						ui_time = s_lastTime.substring(0, 10);
					}
					msg_last_time.setText(getString(R.string.tripport_recent_drive)
							+ ui_time);
					img_jq_day.setVisibility(View.VISIBLE);
					jqlayout.setVisibility(View.VISIBLE);
					alarm_cushion_info.setVisibility(View.GONE);
					// The other panes are hidden only when the alarm tab made this request
					// (i_click 1). After this the tab counts as loaded with i_click 3, so later
					// taps only show it.
					if (i_click == 1) {
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
					}
					i_click = 3;
					break;
				}
				// Case 171 loads alarms like 170 but leaves the buffer screen open. Its header
				// shows the range chosen in TimeRouteActivity as B_time ~ A_time when that screen
				// exists and has both values; otherwise it shows the last drive date.
				case 171: {
					layout_jq_day.setEnabled(true);
					List<Map<String, Object>> list_jqquest = Tool.http_date;
					njq_num = list_jqquest.size();
					npage_start_pos = 0;
					m_Alarm_Icons.clear();
					m_Alarm_Date.clear();
					m_Alarm_Times.clear();
					m_Alarm_Groups.clear();
					m_Alarm_Childs.clear();
					m_Global.setListGPS(list_jqquest);
					addListData_Alarm(list_jqquest, 0);
					m_Adapter_Alarm.notifyDataSetChanged();

					String s_lastTime_week = m_sPreferences.getString("last_drivertime", "");
					String ui_time_week = "";
					if (!s_lastTime_week.equals("")) {
						ui_time_week = s_lastTime_week.substring(0, 10);
					}

					if (TimeRouteActivity.getTimeRouteActivity() != null) {
						if (TimeRouteActivity.getTimeRouteActivity().getB_time() != null
								&& TimeRouteActivity.getTimeRouteActivity().getA_time() != null) {
							msg_last_time.setText(TimeRouteActivity.getTimeRouteActivity()
									.getB_time()
									+ " ~ "
									+ TimeRouteActivity.getTimeRouteActivity()
											.getA_time());
						} else {
							msg_last_time
									.setText(getString(R.string.tripport_recent_drive)
											+ ui_time_week);
						}
					} else {
						msg_last_time.setText(getString(R.string.tripport_recent_drive)
								+ ui_time_week);
					}

					img_jq_day.setVisibility(View.VISIBLE);
					jqlayout.setVisibility(View.VISIBLE);
					alarm_cushion_info.setVisibility(View.GONE);
					if (i_click == 1) {
						m_ListView_Malfunction.setVisibility(View.GONE);
						msg_nulllayout.setVisibility(View.GONE);
						bylayout.setVisibility(View.GONE);
					}
					i_click = 3;
					break;
				}
				// Case 172 takes the day for the trouble-code request from the first row of
				// Tool.http_date rather than from preferences, and shows the no-trip state when
				// there are no rows. It does nothing while another tab is active.
				case 172: {
					if (!getGz_state()) {
						List<Map<String, Object>> listGps = Tool.http_date;
						String m_time = null;
						String m_startDriverTime = "";
						String m_endDriverTime = "";
						if (listGps.size() > 0) {
							m_time = listGps.get(0).get("time").toString();
							m_startDriverTime = Tool
									.before8time(m_time.substring(0, 10)
											+ " 0:0:0");
							m_endDriverTime = Tool
									.before8time(m_time.substring(0, 10)
											+ " 23:59:59");
						}
						if (m_time != null) {
							byte[] b_param_gz = Tool.paramToByte(
									"RemoteInterface", "getMalfunctionData",
									shared_carID + "|\"" + m_startDriverTime
											+ "\"|\"" + m_endDriverTime + "\"");
							// 请求后台服务
							http_conn.httpTest(b_param_gz, "getMalfunctionData");
							Log.i(TAG, "-------------getMalfunctionData begin");
						} else {
							m_ListView_Malfunction.setVisibility(View.GONE);
							msg_nulllayout.setVisibility(View.VISIBLE);
							msg_nulltext
									.setText(getString(R.string.msg_no_trip));
							jqlayout.setVisibility(View.GONE);
							bylayout.setVisibility(View.GONE);
							btn_menu_gz.setTextColor(Color.rgb(75, 193, 232));
							btn_menu_jq.setTextColor(Color.rgb(255, 255, 255));
							btn_menu_by.setTextColor(Color.rgb(255, 255, 255));
							m_Adapter_Malfunction.setPgIsShow(0);
							m_ListView_Malfunction.setEnabled(true);
							if (IsRefreshBufferActivity
									.getIsRefreshBufferActivity() != null) {
								IsRefreshBufferActivity
										.getIsRefreshBufferActivity().finish();
							}
						}
					}
					break;
				}
				// Trouble-code rows have arrived and are expanded only if the tab is still active.
				// again_click is set in both cases, so the next tab tap reloads.
				case 173: {
					if (!getGz_state()) {
						List<Map<String, Object>> list_p = Tool.http_date;
						addListData_Malfunction(list_p);
					}
					again_click = true;
					break;
				}
				// Location for a tapped alarm. The first row of Tool.http_date holds raw latitude
				// and longitude, which are divided by 3600000 for m_latitude and m_longitude and
				// negated when the matching _way flag is "0"; a raw 108000000 with flag "1" gives
				// 30.0. The raw strings and flags go to GoogleMapActivity when Google Play
				// services report SUCCESS, and to CurrentPositionActivity otherwise or when the
				// check throws. With no rows, a no-GPS toast appears.
				case 174: {
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity()
								.finish();
					}
					List<Map<String, Object>> listGps = Tool.http_date;
					if (listGps.size() > 0) {
						String latitude = listGps.get(0).get("latitude")
								.toString();
						String longitude = listGps.get(0).get("longitude")
								.toString();
						String latitude_way = listGps.get(0)
								.get("latitude_way").toString();
						String longitude_way = listGps.get(0)
								.get("longitude_way").toString();
						String m_address ="";
						if (latitude_way.equals("0")) {
							m_latitude = -Double.parseDouble(latitude) / 3600000;
						} else {
							m_latitude = Double.parseDouble(latitude) / 3600000;
						}
						if (longitude_way.equals("0")) {
							m_longitude = -Double.parseDouble(longitude) / 3600000;
						} else {
							m_longitude = Double.parseDouble(longitude) / 3600000;
						}

						try {
							// 通过代码检查自己是否有地图控件
							int result = GooglePlayServicesUtil
									.isGooglePlayServicesAvailable(getApplicationContext());
							if (result == ConnectionResult.SUCCESS) {
								Intent intent_anal = new Intent(
										MsgActivity.this,
										GoogleMapActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("latitude", listGps.get(0).get(
										"latitude").toString());
								bundle.putString("longitude", listGps.get(0)
										.get("longitude").toString());
								bundle.putString("latitude_way",
										latitude_way);
								bundle.putString("longitude_way",
										longitude_way);
								bundle.putString("address", m_address);
								bundle.putString("activity", "MsgActivity");
								intent_anal.putExtras(bundle);
								startActivity(intent_anal);
							} else {
								Intent intent_anal = new Intent(
										MsgActivity.this,
										CurrentPositionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("latitude", listGps.get(0).get(
										"latitude").toString());
								bundle.putString("longitude", listGps.get(0)
										.get("longitude").toString());
								bundle.putString("latitude_way",
										latitude_way);
								bundle.putString("longitude_way",
										longitude_way);
								bundle.putString("address", m_address);
								bundle.putString("activity", "MsgActivity");
								intent_anal.putExtras(bundle);
								startActivity(intent_anal);
							}
						} catch (Exception e) {
							Intent intent_anal = new Intent(MsgActivity.this,
									CurrentPositionActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("latitude", listGps.get(0).get(
									"latitude").toString());
							bundle.putString("longitude", listGps.get(0).get(
									"longitude").toString());
							bundle.putString("latitude_way",
									latitude_way);
							bundle.putString("longitude_way",
									longitude_way);
							bundle.putString("address", m_address);
							bundle.putString("activity", "MsgActivity");
							intent_anal.putExtras(bundle);
							startActivity(intent_anal);
						}
					} else {
						Toast.makeText(MsgActivity.this,
								getString(R.string.toast_no_gps), 300).show();
					}
					break;
				}
				// An alarm-range request has started. The date row is disabled and the progress
				// bar replaces the day icon until case 170, case 171 or MSG_TO_ALARM_WEEK_FAIL
				// restores them.
				case 175:
					layout_jq_day.setEnabled(false);
					img_jq_day.setVisibility(View.GONE);
					alarm_cushion_info.setVisibility(View.VISIBLE);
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
	 * Appends one page of alarm rows from lm to the adapter's lists and shows the list, or shows
	 * the no-alarms message when lm is empty. Each row's "time" must hold the date in its first
	 * ten characters and the time of day from index 11, and "alarmType" must parse as an integer.
	 * The page starts at npage_start_pos and covers njq_num rows when at most JQ_PAGE_ITEM_NUM
	 * remain, otherwise exactly JQ_PAGE_ITEM_NUM rows.
	 */
	private void addListData_Alarm(List<Map<String, Object>> lm, int mode) {
		// Page rows are built in these local lists and appended to the adapter's lists only at the
		// end, after the rows already shown.
		List<String> m_Alarm_Groups1 = new ArrayList<String>();
		List<List<String>> m_Alarm_Childs1 = new ArrayList<List<String>>();
		List<String> m_Alarm_Date1 = new ArrayList<String>();
		List<String> m_Alarm_Times1 = new ArrayList<String>();
		List<String> m_Alarm_Icons1 = new ArrayList<String>();
		// A non-empty lm hides the no-alarms message.
		if (lm.size() > 0) {
			if (lm.size() == 0) {
				lay_nullalarm.setVisibility(View.VISIBLE);
				txt_nullalarm.setText(getString(R.string.msg_no_alarms));
			} else {
				lay_nullalarm.setVisibility(View.GONE);
			}
			int i;
			int com_count = 0;
			String time_bef10 = "", time_bak = "";

			for (i = 0; i < lm.size(); i++) {
				map = lm.get(i);
				time_bef10 = map.get("time").toString().substring(0, 10);
				if (com_count == 0) {
					com_count++;
					time_bak = time_bef10;
				} else {
					if (!time_bak.equals(time_bef10)) {
						com_count++;
						time_bak = time_bef10;
					}
				}
			}
			String[] parent = new String[com_count];
			List<List<List<List<String[]>>>> out_list = new ArrayList<List<List<List<String[]>>>>();
			List<List<List<String[]>>> before_list = new ArrayList<List<List<String[]>>>();
			com_count = 0;
			time_bak = "";

			// 图标为 drawable 资源 id 的字符串形式
			for (i = 0; i < lm.size(); i++) {
				List<String[]> second_list = new ArrayList<String[]>();
				List<String[]> second_list2 = new ArrayList<String[]>();
				List<String[]> second_list3 = new ArrayList<String[]>();
				List<String[]> second_list4 = new ArrayList<String[]>();
				List<List<String[]>> first_list = new ArrayList<List<String[]>>();
				String[] str_alarmType = new String[1];
				String[] str_alarmName = new String[1];
				String[] str_alarmInfo = new String[1];
				String[] str_alarmTime = new String[1];
				String[] str_alarmIcon = new String[1];
				map = lm.get(i);
				time_bef10 = map.get("time").toString().substring(0, 10);

				if (com_count == 0) {
					com_count++;
					time_bak = time_bef10;
					parent[0] = time_bef10;
					str_alarmTime[0] = map.get("time").toString().substring(11);
					str_alarmType[0] = (String) map.get("alarmType");
					switch (Integer.parseInt(str_alarmType[0])) {
					case 0:
						str_alarmName[0] = getString(R.string.msg_low_voltage);
						str_alarmInfo[0] = getString(R.string.msg_voltage)
								+ " < "
								+ (String) map.get("threshold")
								+ "v"
								+ getString(R.string.msg_power_supply_systems);
						str_alarmIcon[0] = "2130837731";
						break;
					case 1:
						str_alarmName[0] = getString(R.string.msg_towing);
						str_alarmInfo[0] = getString(R.string.msg_towing_alarm);
						str_alarmIcon[0] = "2130837725";
						break;
					case 2:
						str_alarmName[0] = getString(R.string.msg_speeding);
						str_alarmInfo[0] = getString(R.string.msg_speed)
								+ " > "
								+ (String) map.get("threshold")
								+ "km/h"
								+ getString(R.string.msg_safe_speed);
						str_alarmIcon[0] = "2130837738";
						break;
					case 3:
						str_alarmName[0] = getString(R.string.msg_high_ect);
						str_alarmInfo[0] = getString(R.string.msg_temperature)
								+ " > "
								+ (String) map.get("threshold")
								+ "℃"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837728";
						break;
					case 4:
						str_alarmName[0] = getString(R.string.msg_sudden_accelerating);
						str_alarmInfo[0] = getString(R.string.msg_sudden_accelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837727";
						break;
					case 5:
						str_alarmName[0] = getString(R.string.msg_sudden_decelerating);
						str_alarmInfo[0] = getString(R.string.msg_sudden_decelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837724";
						break;
					case 6:
						str_alarmName[0] = getString(R.string.msg_idling_speed);
						str_alarmInfo[0] = getString(R.string.msg_idling)
								+ " > "
								+ (String) map.get("threshold")
								+ "min"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837732";
						break;
					case 7:
						str_alarmName[0] = getString(R.string.msg_emissions);
						str_alarmInfo[0] = getString(R.string.msg_emissions_alarm);
						str_alarmIcon[0] = "2130837725";
						break;
					case 8:
						str_alarmName[0] = getString(R.string.msg_fast_rpm);
						str_alarmInfo[0] = getString(R.string.msg_rpm)
								+ " > "
								+ (String) map.get("threshold")
								+ "rpm"
								+ getString(R.string.msg_take_care);
						str_alarmIcon[0] = "2130837736";
						break;
					case 9:
						str_alarmName[0] = getString(R.string.msg_high_rpm_time);
						str_alarmInfo[0] = getString(R.string.msg_high_rpm_time);
						str_alarmIcon[0] = "2130837725";
						break;
					case 10:
						str_alarmName[0] = getString(R.string.msg_idling_time);
						str_alarmInfo[0] = getString(R.string.msg_idling_time);
						str_alarmIcon[0] = "2130837725";
						break;
					case 11:
						str_alarmName[0] = getString(R.string.msg_speeding_time);
						str_alarmInfo[0] = getString(R.string.msg_speeding_time);
						str_alarmIcon[0] = "2130837725";
						break;
					case 12:
						str_alarmName[0] = getString(R.string.driver_fatigue_driving);
						str_alarmInfo[0] = getString(R.string.msg_driving)
								+ " > "
								+ (String) map.get("threshold")
								+ "h"
								+ getString(R.string.msg_rest);
						str_alarmIcon[0] = "2130837723";
						break;
					case 13:
						str_alarmName[0] = getString(R.string.msg_fatigue_time);
						str_alarmInfo[0] = getString(R.string.msg_fatigue_time);
						str_alarmIcon[0] = "2130837725";
						break;
					case 14:
						str_alarmName[0] = getString(R.string.msg_plug);
						str_alarmInfo[0] = getString(R.string.msg_device_working);
						str_alarmIcon[0] = "2130837725";
						break;
					case 15:
						str_alarmName[0] = getString(R.string.msg_quick_change_line);
						str_alarmInfo[0] = getString(R.string.msg_change_line);
						str_alarmIcon[0] = "2130837735";
						break;
					case 16:
						str_alarmName[0] = getString(R.string.msg_sharp_turn_alarm);
						str_alarmInfo[0] = getString(R.string.msg_sharp_turn);
						str_alarmIcon[0] = "2130837737";
						break;
					case 17:
						str_alarmName[0] = getString(R.string.msg_entering_alarm);
						str_alarmInfo[0] = getString(R.string.msg_enter_zone);
						str_alarmIcon[0] = "2130837726";
						break;
					case 18:
						str_alarmName[0] = getString(R.string.msg_leaving_alarm);
						str_alarmInfo[0] = getString(R.string.msg_exit_zone);
						str_alarmIcon[0] = "2130837730";
						break;
					case 19:
						str_alarmName[0] = getString(R.string.msg_power_off_alarm);
						str_alarmInfo[0] = getString(R.string.msg_power_off);
						str_alarmIcon[0] = "2130837733";
						break;
					case 20:
						str_alarmName[0] = getString(R.string.msg_pull_alarm);
						str_alarmInfo[0] = getString(R.string.msg_device_unpluged);
						str_alarmIcon[0] = "2130837734";
						break;
					case 21:
						str_alarmName[0] = getString(R.string.msg_hijact_alarm);
						str_alarmInfo[0] = getString(R.string.msg_car_hijacked);
						str_alarmIcon[0] = "2130837729";
						break;
					case 22:
						str_alarmName[0] = getString(R.string.msg_crash_alarm);
						str_alarmInfo[0] = getString(R.string.msg_car_crashed);
						str_alarmIcon[0] = "2130837722";
						break;
					case 23:
						str_alarmName[0] = getString(R.string.msg_geofence_speeding_alarm);
						str_alarmInfo[0] = getString(R.string.msg_geofence_speeding)
								+ map.get("threshold");
						str_alarmIcon[0] = "2130837738";
						break;
					case 24:
						// 区域停车
						str_alarmName[0] = getString(R.string.msg_geofence_parking_alarm);
						str_alarmInfo[0] = getString(R.string.msg_geofence_parking)
								+ map.get("threshold")
								+ getString(R.string.msg_minutes);
						str_alarmIcon[0] = "2130837725";
						break;
					case 25:
						str_alarmName[0] = getString(R.string.msg_vehicle_change_alarm);
						str_alarmInfo[0] = getString(R.string.msg_vehicle_change);
						str_alarmIcon[0] = "2130837725";
						break;
					case 26:
						str_alarmName[0] = getString(R.string.msg_acc_on_alarm);
						str_alarmInfo[0] = getString(R.string.msg_acc_on);
						str_alarmIcon[0] = "2130837725";
						break;
					case 27:
						str_alarmName[0] = getString(R.string.msg_acc_off_alarm);
						str_alarmInfo[0] = getString(R.string.msg_acc_off);
						str_alarmIcon[0] = "2130837725";
						break;
					case 28:
						str_alarmName[0] = getString(R.string.msg_mil_alarm);
						str_alarmInfo[0] = getString(R.string.msg_mil);
						str_alarmIcon[0] = "2130837725";
						break;
					case 29:
						str_alarmName[0] = getString(R.string.msg_rfid_alarm);
						str_alarmInfo[0] = getString(R.string.msg_rfid);
						str_alarmIcon[0] = "2130837725";
						break;
					case 30:
						str_alarmName[0] = getString(R.string.msg_rfid_invalid_alarm);
						str_alarmInfo[0] = getString(R.string.msg_rfid_invalid);
						str_alarmIcon[0] = "2130837725";
						break;
					default:
						str_alarmName[0] = getString(R.string.msg_other);
						str_alarmInfo[0] = getString(R.string.msg_other_system);
						str_alarmIcon[0] = "2130837725";
						break;
					}
					second_list.add(str_alarmName);
					second_list2.add(str_alarmInfo);
					second_list3.add(str_alarmTime);
					second_list4.add(str_alarmIcon);
					first_list.add(second_list);
					first_list.add(second_list2);
					first_list.add(second_list3);
					first_list.add(second_list4);
					before_list.add(first_list);
					if (parent.length == 1) {
						out_list.add(before_list);
					}
				} else {
					if (!time_bak.equals(time_bef10)) {
						com_count++;
						time_bak = time_bef10;
						parent[com_count - 1] = time_bef10;
						out_list.add(before_list);
						str_alarmTime[0] = map.get("time").toString()
								.substring(11);

						str_alarmType[0] = (String) map.get("alarmType");
						switch (Integer.parseInt(str_alarmType[0])) {
						case 0:
							str_alarmName[0] = getString(R.string.msg_low_voltage);
							str_alarmInfo[0] = getString(R.string.msg_voltage)
									+ " < "
									+ (String) map.get("threshold")
									+ "v"
									+ getString(R.string.msg_power_supply_systems);
							str_alarmIcon[0] = "2130837731";
							break;
						case 1:
							str_alarmName[0] = getString(R.string.msg_towing);
							str_alarmInfo[0] = getString(R.string.msg_towing_alarm);
							str_alarmIcon[0] = "2130837725";
							break;
						case 2:
							str_alarmName[0] = getString(R.string.msg_speeding);
							str_alarmInfo[0] = getString(R.string.msg_speed)
									+ " > "
									+ (String) map.get("threshold")
									+ "km/h"
									+ getString(R.string.msg_safe_speed);
							str_alarmIcon[0] = "2130837738";
							break;
						case 3:
							str_alarmName[0] = getString(R.string.msg_high_ect);
							str_alarmInfo[0] = getString(R.string.msg_temperature)
									+ " > "
									+ (String) map.get("threshold")
									+ "℃"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837728";
							break;
						case 4:
							str_alarmName[0] = getString(R.string.msg_sudden_accelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_accelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837727";
							break;
						case 5:
							str_alarmName[0] = getString(R.string.msg_sudden_decelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_decelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837724";
							break;
						case 6:
							str_alarmName[0] = getString(R.string.msg_idling_speed);
							str_alarmInfo[0] = getString(R.string.msg_idling)
									+ " > "
									+ (String) map.get("threshold")
									+ "min"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837732";
							break;
						case 7:
							str_alarmName[0] = getString(R.string.msg_emissions);
							str_alarmInfo[0] = getString(R.string.msg_emissions_alarm);
							str_alarmIcon[0] = "2130837725";
							break;
						case 8:
							str_alarmName[0] = getString(R.string.msg_fast_rpm);
							str_alarmInfo[0] = getString(R.string.msg_rpm)
									+ " > "
									+ (String) map.get("threshold")
									+ "rpm"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837736";
							break;
						case 9:
							str_alarmName[0] = getString(R.string.msg_high_rpm_time);
							str_alarmInfo[0] = getString(R.string.msg_high_rpm_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 10:
							str_alarmName[0] = getString(R.string.msg_idling_time);
							str_alarmInfo[0] = getString(R.string.msg_idling_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 11:
							str_alarmName[0] = getString(R.string.msg_speeding_time);
							str_alarmInfo[0] = getString(R.string.msg_speeding_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 12:
							str_alarmName[0] = getString(R.string.driver_fatigue_driving);
							str_alarmInfo[0] = getString(R.string.msg_driving)
									+ " > "
									+ (String) map.get("threshold")
									+ "h"
									+ getString(R.string.msg_rest);
							str_alarmIcon[0] = "2130837723";
							break;
						case 13:
							str_alarmName[0] = getString(R.string.msg_fatigue_time);
							str_alarmInfo[0] = getString(R.string.msg_fatigue_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 14:
							str_alarmName[0] = getString(R.string.msg_plug);
							str_alarmInfo[0] = getString(R.string.msg_device_working);
							str_alarmIcon[0] = "2130837725";
							break;
						case 15:
							str_alarmName[0] = getString(R.string.msg_quick_change_line);
							str_alarmInfo[0] = getString(R.string.msg_change_line);
							str_alarmIcon[0] = "2130837735";
							break;
						case 16:
							str_alarmName[0] = getString(R.string.msg_sharp_turn_alarm);
							str_alarmInfo[0] = getString(R.string.msg_sharp_turn);
							str_alarmIcon[0] = "2130837737";
							break;
						case 17:
							str_alarmName[0] = getString(R.string.msg_entering_alarm);
							str_alarmInfo[0] = getString(R.string.msg_enter_zone);
							str_alarmIcon[0] = "2130837726";
							break;
						case 18:
							str_alarmName[0] = getString(R.string.msg_leaving_alarm);
							str_alarmInfo[0] = getString(R.string.msg_exit_zone);
							str_alarmIcon[0] = "2130837730";
							break;
						case 19:
							str_alarmName[0] = getString(R.string.msg_power_off_alarm);
							str_alarmInfo[0] = getString(R.string.msg_power_off);
							str_alarmIcon[0] = "2130837733";
							break;
						case 20:
							str_alarmName[0] = getString(R.string.msg_pull_alarm);
							str_alarmInfo[0] = getString(R.string.msg_device_unpluged);
							str_alarmIcon[0] = "2130837734";
							break;
						case 21:
							str_alarmName[0] = getString(R.string.msg_hijact_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_hijacked);
							str_alarmIcon[0] = "2130837729";
							break;
						case 22:
							str_alarmName[0] = getString(R.string.msg_crash_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_crashed);
							str_alarmIcon[0] = "2130837722";
							break;
						default:
							str_alarmName[0] = getString(R.string.msg_other);
							str_alarmInfo[0] = getString(R.string.msg_other_system);
							str_alarmIcon[0] = "2130837725";
							break;
						}
						second_list.add(str_alarmName);
						first_list.add(second_list);
						second_list2.add(str_alarmInfo);
						first_list.add(second_list2);
						second_list3.add(str_alarmTime);
						first_list.add(second_list3);
						second_list4.add(str_alarmIcon);
						first_list.add(second_list4);
						before_list = new ArrayList<List<List<String[]>>>();
						before_list.add(first_list);
						if (i == lm.size() - 1) {
							out_list.add(before_list);
						}
					} else {
						str_alarmTime[0] = map.get("time").toString()
								.substring(11);
						str_alarmType[0] = (String) map.get("alarmType");
						switch (Integer.parseInt(str_alarmType[0])) {
						case 0:
							str_alarmName[0] = getString(R.string.msg_low_voltage);
							str_alarmInfo[0] = getString(R.string.msg_voltage)
									+ " < "
									+ (String) map.get("threshold")
									+ "v"
									+ getString(R.string.msg_power_supply_systems);
							str_alarmIcon[0] = "2130837731";
							break;
						case 1:
							str_alarmName[0] = getString(R.string.msg_towing);
							str_alarmInfo[0] = getString(R.string.msg_towing_alarm);

							str_alarmIcon[0] = "2130837725";
							break;
						case 2:
							str_alarmName[0] = getString(R.string.msg_speeding);
							str_alarmInfo[0] = getString(R.string.msg_speed)
									+ " > "
									+ (String) map.get("threshold")
									+ "km/h"
									+ getString(R.string.msg_safe_speed);
							str_alarmIcon[0] = "2130837738";
							break;
						case 3:
							str_alarmName[0] = getString(R.string.msg_high_ect);
							str_alarmInfo[0] = getString(R.string.msg_temperature)
									+ " > "
									+ (String) map.get("threshold")
									+ "℃"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837728";
							break;
						case 4:
							str_alarmName[0] = getString(R.string.msg_sudden_accelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_accelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837727";
							break;
						case 5:
							str_alarmName[0] = getString(R.string.msg_sudden_decelerating);
							str_alarmInfo[0] = getString(R.string.msg_sudden_decelerating)
									+ " > "
									+ (String) map.get("threshold")
									+ "g"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837724";
							break;
						case 6:
							str_alarmName[0] = getString(R.string.msg_idling_speed);
							str_alarmInfo[0] = getString(R.string.msg_idling)
									+ " > "
									+ (String) map.get("threshold")
									+ "min"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837732";
							break;
						case 7:
							str_alarmName[0] = getString(R.string.msg_emissions);
							str_alarmInfo[0] = getString(R.string.msg_emissions_alarm);
							str_alarmIcon[0] = "2130837725";
							break;
						case 8:
							str_alarmName[0] = getString(R.string.msg_fast_rpm);
							str_alarmInfo[0] = getString(R.string.msg_rpm)
									+ " > "
									+ (String) map.get("threshold")
									+ "rpm"
									+ getString(R.string.msg_take_care);
							str_alarmIcon[0] = "2130837736";
							break;
						case 9:
							str_alarmName[0] = getString(R.string.msg_high_rpm_time);
							str_alarmInfo[0] = getString(R.string.msg_high_rpm_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 10:
							str_alarmName[0] = getString(R.string.msg_idling_time);
							str_alarmInfo[0] = getString(R.string.msg_idling_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 11:
							str_alarmName[0] = getString(R.string.msg_speeding_time);
							str_alarmInfo[0] = getString(R.string.msg_speeding_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 12:
							str_alarmName[0] = getString(R.string.driver_fatigue_driving);
							str_alarmInfo[0] = getString(R.string.msg_driving)
									+ " > "
									+ (String) map.get("threshold")
									+ "h"
									+ getString(R.string.msg_rest);
							str_alarmIcon[0] = "2130837723";
							break;
						case 13:
							str_alarmName[0] = getString(R.string.msg_fatigue_time);
							str_alarmInfo[0] = getString(R.string.msg_fatigue_time);
							str_alarmIcon[0] = "2130837725";
							break;
						case 14:
							str_alarmName[0] = getString(R.string.msg_plug);
							str_alarmInfo[0] = getString(R.string.msg_device_working);
							str_alarmIcon[0] = "2130837725";
							break;
						case 15:
							str_alarmName[0] = getString(R.string.msg_quick_change_line);
							str_alarmInfo[0] = getString(R.string.msg_change_line);
							str_alarmIcon[0] = "2130837735";
							break;
						case 16:
							str_alarmName[0] = getString(R.string.msg_sharp_turn_alarm);
							str_alarmInfo[0] = getString(R.string.msg_sharp_turn);
							str_alarmIcon[0] = "2130837737";
							break;
						case 17:
							str_alarmName[0] = getString(R.string.msg_entering_alarm);
							str_alarmInfo[0] = getString(R.string.msg_enter_zone);
							str_alarmIcon[0] = "2130837726";
							break;
						case 18:
							str_alarmName[0] = getString(R.string.msg_leaving_alarm);
							str_alarmInfo[0] = getString(R.string.msg_exit_zone);
							str_alarmIcon[0] = "2130837730";
							break;
						case 19:
							str_alarmName[0] = getString(R.string.msg_power_off_alarm);
							str_alarmInfo[0] = getString(R.string.msg_power_off);
							str_alarmIcon[0] = "2130837733";
							break;
						case 20:
							str_alarmName[0] = getString(R.string.msg_pull_alarm);
							str_alarmInfo[0] = getString(R.string.msg_device_unpluged);
							str_alarmIcon[0] = "2130837734";
							break;
						case 21:
							str_alarmName[0] = getString(R.string.msg_hijact_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_hijacked);
							str_alarmIcon[0] = "2130837729";
							break;
						case 22:
							str_alarmName[0] = getString(R.string.msg_crash_alarm);
							str_alarmInfo[0] = getString(R.string.msg_car_crashed);
							str_alarmIcon[0] = "2130837722";
							break;
						default:
							str_alarmName[0] = getString(R.string.msg_other);
							str_alarmInfo[0] = getString(R.string.msg_other_system);
							str_alarmIcon[0] = "2130837725";
							break;
						}
						second_list.add(str_alarmName);
						first_list.add(second_list);
						second_list2.add(str_alarmInfo);
						first_list.add(second_list2);
						second_list3.add(str_alarmTime);
						first_list.add(second_list3);
						second_list4.add(str_alarmIcon);
						first_list.add(second_list4);
						before_list.add(first_list);
						if (i == lm.size() - 1) {
							out_list.add(before_list);
						}
					}
				}
			}
			for (i = 0; i < parent.length; i++) {
				MsgJQ3SuperViewAdapter.SuperTreeNode superNode = new MsgJQ3SuperViewAdapter.SuperTreeNode();
				superNode.parent = parent[i];
				List<MsgJQ2ViewAdapter.TreeNode> childData1 = new ArrayList<MsgJQ2ViewAdapter.TreeNode>();
				List<List<List<String[]>>> before_list_bak = out_list.get(i);
				MsgJQ2ViewAdapter.TreeNode node = new MsgJQ2ViewAdapter.TreeNode();
				for (int k = 0; k < before_list_bak.size(); k++) {
					node.parent.add(before_list_bak.get(k).get(0).get(0)[0]);
					node.childs.add(before_list_bak.get(k).get(1).get(0)[0]);
					node.times.add(before_list_bak.get(k).get(2).get(0)[0]);
					node.icons.add(before_list_bak.get(k).get(3).get(0)[0]);
				}
				superNode.childs.add(node);
			}

			// Page selection with JQ_PAGE_ITEM_NUM of 100. For 250 rows the first call shows rows
			// 0–99 and leaves npage_start_pos 100, njq_num 150. The next pull shows rows 100–199
			// and leaves 200 and 50. The third pull takes this smaller branch, shows rows 200–249
			// and leaves njq_num at −50, so later pulls add nothing.
			if (njq_num <= JQ_PAGE_ITEM_NUM) {
				for (i = npage_start_pos; i < npage_start_pos + njq_num; i++) {
					List<String> alarminfo_list = new ArrayList<String>();
					// Rows are read by absolute index from npage_start_pos, so lm must be the same
					// list the cursor was reset for in case 170 or 171.
					map = lm.get(i);
					String time = (String) map.get("time");
					m_Alarm_Date1.add(time.substring(0, 10));
					m_Alarm_Times1.add(time.substring(11));
					String str_alarmName, str_alarmInfo, str_alarmIcon;
					// Each alarm type maps to a name, a detail line and an icon id. Threshold
					// types put the row's "threshold" value after a comparison sign with its unit:
					// type 2 with threshold 120 gives the speed text, " > 120km/h" and the
					// safe-speed text. Types 23 and 24 append the value directly, and any type
					// outside 0–30 uses the generic other-system texts.
					switch (Integer.parseInt((String) map.get("alarmType"))) {
					case 0:
						str_alarmName = getString(R.string.msg_low_voltage);
						str_alarmInfo = getString(R.string.msg_voltage)
								+ " < "
								+ (String) map.get("threshold")
								+ "v"
								+ getString(R.string.msg_power_supply_systems);
						str_alarmIcon = "2130837731";
						break;
					case 1:
						str_alarmName = getString(R.string.msg_towing);
						str_alarmInfo = getString(R.string.msg_towing_alarm);
						str_alarmIcon = "2130837725";
						break;
					case 2:
						str_alarmName = getString(R.string.msg_speeding);
						str_alarmInfo = getString(R.string.msg_speed)
								+ " > "
								+ (String) map.get("threshold")
								+ "km/h"
								+ getString(R.string.msg_safe_speed);
						str_alarmIcon = "2130837738";
						break;
					case 3:
						str_alarmName = getString(R.string.msg_high_ect);
						str_alarmInfo = getString(R.string.msg_temperature)
								+ " > "
								+ (String) map.get("threshold")
								+ "℃"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837728";
						break;
					case 4:
						str_alarmName = getString(R.string.msg_sudden_accelerating);
						str_alarmInfo = getString(R.string.msg_sudden_accelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837727";
						break;
					case 5:
						str_alarmName = getString(R.string.msg_sudden_decelerating);
						str_alarmInfo = getString(R.string.msg_sudden_decelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837724";
						break;
					case 6:
						str_alarmName = getString(R.string.msg_idling_speed);
						str_alarmInfo = getString(R.string.msg_idling)
								+ " > "
								+ (String) map.get("threshold")
								+ "min"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837732";
						break;
					case 7:
						str_alarmName = getString(R.string.msg_emissions);
						str_alarmInfo = getString(R.string.msg_emissions_alarm);
						str_alarmIcon = "2130837725";
						break;
					case 8:
						str_alarmName = getString(R.string.msg_fast_rpm);
						str_alarmInfo = getString(R.string.msg_rpm)
								+ " > "
								+ (String) map.get("threshold")
								+ "rpm"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837736";
						break;
					case 9:
						str_alarmName = getString(R.string.msg_high_rpm_time);
						str_alarmInfo = getString(R.string.msg_high_rpm_time);
						str_alarmIcon = "2130837725";
						break;
					case 10:
						str_alarmName = getString(R.string.msg_idling_time);
						str_alarmInfo = getString(R.string.msg_idling_time);
						str_alarmIcon = "2130837725";
						break;
					case 11:
						str_alarmName = getString(R.string.msg_speeding_time);
						str_alarmInfo = getString(R.string.msg_speeding_time);
						str_alarmIcon = "2130837725";
						break;
					case 12:
						str_alarmName = getString(R.string.driver_fatigue_driving);
						str_alarmInfo = getString(R.string.msg_driving)
								+ " > "
								+ (String) map.get("threshold")
								+ "h"
								+ getString(R.string.msg_rest);
						str_alarmIcon = "2130837723";
						break;
					case 13:
						str_alarmName = getString(R.string.msg_fatigue_time);
						str_alarmInfo = getString(R.string.msg_fatigue_time);
						str_alarmIcon = "2130837725";
						break;
					case 14:
						str_alarmName = getString(R.string.msg_plug);
						str_alarmInfo = getString(R.string.msg_device_working);
						str_alarmIcon = "2130837725";
						break;
					case 15:
						str_alarmName = getString(R.string.msg_quick_change_line);
						str_alarmInfo = getString(R.string.msg_change_line);
						str_alarmIcon = "2130837735";
						break;
					case 16:
						str_alarmName = getString(R.string.msg_sharp_turn_alarm);
						str_alarmInfo = getString(R.string.msg_sharp_turn);
						str_alarmIcon = "2130837737";
						break;
					case 17:
						str_alarmName = getString(R.string.msg_entering_alarm);
						str_alarmInfo = getString(R.string.msg_enter_zone);
						str_alarmIcon = "2130837726";
						break;
					case 18:
						str_alarmName = getString(R.string.msg_leaving_alarm);
						str_alarmInfo = getString(R.string.msg_exit_zone);
						str_alarmIcon = "2130837730";
						break;
					case 19:
						str_alarmName = getString(R.string.msg_power_off_alarm);
						str_alarmInfo = getString(R.string.msg_power_off);
						str_alarmIcon = "2130837733";
						break;
					case 20:
						str_alarmName = getString(R.string.msg_pull_alarm);
						str_alarmInfo = getString(R.string.msg_device_unpluged);
						str_alarmIcon = "2130837734";
						break;
					case 21:
						str_alarmName = getString(R.string.msg_hijact_alarm);
						str_alarmInfo = getString(R.string.msg_car_hijacked);
						str_alarmIcon = "2130837729";
						break;
					case 22:
						str_alarmName = getString(R.string.msg_crash_alarm);
						str_alarmInfo = getString(R.string.msg_car_crashed);
						str_alarmIcon = "2130837722";
						break;
					case 23:
						str_alarmName = getString(R.string.msg_geofence_speeding_alarm);
						str_alarmInfo = getString(R.string.msg_geofence_speeding)
								+ map.get("threshold");
						str_alarmIcon = "2130837738";
						break;
					case 24:
						str_alarmName = getString(R.string.msg_geofence_parking_alarm);
						str_alarmInfo = getString(R.string.msg_geofence_parking)
								+ map.get("threshold")
								+ getString(R.string.msg_minutes);
						str_alarmIcon = "2130837725";
						break;
					case 25:
						str_alarmName = getString(R.string.msg_vehicle_change_alarm);
						str_alarmInfo = getString(R.string.msg_vehicle_change);
						str_alarmIcon = "2130837725";
						break;
					case 26:
						str_alarmName = getString(R.string.msg_acc_on_alarm);
						str_alarmInfo = getString(R.string.msg_acc_on);
						str_alarmIcon = "2130837725";
						break;
					case 27:
						str_alarmName = getString(R.string.msg_acc_off_alarm);
						str_alarmInfo = getString(R.string.msg_acc_off);
						str_alarmIcon = "2130837725";
						break;
					case 28:
						str_alarmName = getString(R.string.msg_mil_alarm);
						str_alarmInfo = getString(R.string.msg_mil);
						str_alarmIcon = "2130837725";
						break;
					case 29:
						str_alarmName = getString(R.string.msg_rfid_alarm);
						str_alarmInfo = getString(R.string.msg_rfid);
						str_alarmIcon = "2130837725";
						break;
					case 30:
						str_alarmName = getString(R.string.msg_rfid_invalid_alarm);
						str_alarmInfo = getString(R.string.msg_rfid_invalid);
						str_alarmIcon = "2130837725";
						break;
					default:
						str_alarmName = getString(R.string.msg_other);
						str_alarmInfo = getString(R.string.msg_other_system);
						str_alarmIcon = "2130837725";
						break;
					}
					// The four values are appended at the same position in their lists, which
					// keeps the icon, name, info, date and time lists aligned row for row.
					m_Alarm_Icons1.add(str_alarmIcon);
					m_Alarm_Groups1.add(str_alarmName);
					alarminfo_list.clear();
					alarminfo_list.add(str_alarmInfo);
					m_Alarm_Childs1.add(alarminfo_list);
				}
			} else {
				// A full page is exactly JQ_PAGE_ITEM_NUM rows from npage_start_pos. This branch
				// runs only while more rows than that remain, and npage_start_pos plus njq_num
				// always equals the row count, so every index stays inside lm.
				for (i = npage_start_pos; i < npage_start_pos
						+ JQ_PAGE_ITEM_NUM; i++) {
					List<String> alarminfo_list = new ArrayList<String>();
					map = lm.get(i);
					String time = (String) map.get("time");
					m_Alarm_Date1.add(time.substring(0, 10));
					m_Alarm_Times1.add(time.substring(11));
					String str_alarmName, str_alarmInfo, str_alarmIcon;
					switch (Integer.parseInt((String) map.get("alarmType"))) {
					case 0:
						str_alarmName = getString(R.string.msg_low_voltage);
						str_alarmInfo = getString(R.string.msg_voltage)
								+ " < "
								+ (String) map.get("threshold")
								+ "v"
								+ getString(R.string.msg_power_supply_systems);
						str_alarmIcon = "2130837731";
						break;
					case 1:
						str_alarmName = getString(R.string.msg_towing);
						str_alarmInfo = getString(R.string.msg_towing_alarm);
						str_alarmIcon = "2130837725";
						break;
					case 2:
						str_alarmName = getString(R.string.msg_speeding);
						str_alarmInfo = getString(R.string.msg_speed)
								+ " > "
								+ (String) map.get("threshold")
								+ "km/h"
								+ getString(R.string.msg_safe_speed);
						str_alarmIcon = "2130837738";
						break;
					case 3:
						str_alarmName = getString(R.string.msg_high_ect);
						str_alarmInfo = getString(R.string.msg_temperature)
								+ " > "
								+ (String) map.get("threshold")
								+ "℃"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837728";
						break;
					case 4:
						str_alarmName = getString(R.string.msg_sudden_accelerating);
						str_alarmInfo = getString(R.string.msg_sudden_accelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837727";
						break;
					case 5:
						str_alarmName = getString(R.string.msg_sudden_decelerating);
						str_alarmInfo = getString(R.string.msg_sudden_decelerating)
								+ " > "
								+ (String) map.get("threshold")
								+ "g"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837724";
						break;
					case 6:
						str_alarmName = getString(R.string.msg_idling_speed);
						str_alarmInfo = getString(R.string.msg_idling)
								+ " > "
								+ (String) map.get("threshold")
								+ "min"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837732";
						break;
					case 7:
						str_alarmName = getString(R.string.msg_emissions);
						str_alarmInfo = getString(R.string.msg_emissions_alarm);
						str_alarmIcon = "2130837725";
						break;
					case 8:
						str_alarmName = getString(R.string.msg_fast_rpm);
						str_alarmInfo = getString(R.string.msg_rpm)
								+ " > "
								+ (String) map.get("threshold")
								+ "rpm"
								+ getString(R.string.msg_take_care);
						str_alarmIcon = "2130837736";
						break;
					case 9:
						str_alarmName = getString(R.string.msg_high_rpm_time);
						str_alarmInfo = getString(R.string.msg_high_rpm_time);
						str_alarmIcon = "2130837725";
						break;
					case 10:
						str_alarmName = getString(R.string.msg_idling_time);
						str_alarmInfo = getString(R.string.msg_idling_time);
						str_alarmIcon = "2130837725";
						break;
					case 11:
						str_alarmName = getString(R.string.msg_speeding_time);
						str_alarmInfo = getString(R.string.msg_speeding_time);
						str_alarmIcon = "2130837725";
						break;
					case 12:
						str_alarmName = getString(R.string.driver_fatigue_driving);
						str_alarmInfo = getString(R.string.msg_driving)
								+ " > "
								+ (String) map.get("threshold")
								+ "h"
								+ getString(R.string.msg_rest);
						str_alarmIcon = "2130837723";
						break;
					case 13:
						str_alarmName = getString(R.string.msg_fatigue_time);
						str_alarmInfo = getString(R.string.msg_fatigue_time);
						str_alarmIcon = "2130837725";
						break;
					case 14:
						str_alarmName = getString(R.string.msg_plug);
						str_alarmInfo = getString(R.string.msg_device_working);
						str_alarmIcon = "2130837725";
						break;
					case 15:
						str_alarmName = getString(R.string.msg_quick_change_line);
						str_alarmInfo = getString(R.string.msg_change_line);
						str_alarmIcon = "2130837735";
						break;
					case 16:
						str_alarmName = getString(R.string.msg_sharp_turn_alarm);
						str_alarmInfo = getString(R.string.msg_sharp_turn);
						str_alarmIcon = "2130837737";
						break;
					case 17:
						str_alarmName = getString(R.string.msg_entering_alarm);
						str_alarmInfo = getString(R.string.msg_enter_zone);
						str_alarmIcon = "2130837726";
						break;
					case 18:
						str_alarmName = getString(R.string.msg_leaving_alarm);
						str_alarmInfo = getString(R.string.msg_exit_zone);
						str_alarmIcon = "2130837730";
						break;
					case 19:
						str_alarmName = getString(R.string.msg_power_off_alarm);
						str_alarmInfo = getString(R.string.msg_power_off);
						str_alarmIcon = "2130837733";
						break;
					case 20:
						str_alarmName = getString(R.string.msg_pull_alarm);
						str_alarmInfo = getString(R.string.msg_device_unpluged);
						str_alarmIcon = "2130837734";
						break;
					case 21:
						str_alarmName = getString(R.string.msg_hijact_alarm);
						str_alarmInfo = getString(R.string.msg_car_hijacked);
						str_alarmIcon = "2130837729";
						break;
					case 22:
						str_alarmName = getString(R.string.msg_crash_alarm);
						str_alarmInfo = getString(R.string.msg_car_crashed);
						str_alarmIcon = "2130837722";
						break;
					case 23:
						str_alarmName = getString(R.string.msg_geofence_speeding_alarm);
						str_alarmInfo = getString(R.string.msg_geofence_speeding)
								+ map.get("threshold");
						str_alarmIcon = "2130837738";
						break;
					case 24:
						str_alarmName = getString(R.string.msg_geofence_parking_alarm);
						str_alarmInfo = getString(R.string.msg_geofence_parking)
								+ map.get("threshold")
								+ getString(R.string.msg_minutes);
						str_alarmIcon = "2130837725";
						break;
					case 25:
						str_alarmName = getString(R.string.msg_vehicle_change_alarm);
						str_alarmInfo = getString(R.string.msg_vehicle_change);
						str_alarmIcon = "2130837725";
						break;
					case 26:
						str_alarmName = getString(R.string.msg_acc_on_alarm);
						str_alarmInfo = getString(R.string.msg_acc_on);
						str_alarmIcon = "2130837725";
						break;
					case 27:
						str_alarmName = getString(R.string.msg_acc_off_alarm);
						str_alarmInfo = getString(R.string.msg_acc_off);
						str_alarmIcon = "2130837725";
						break;
					case 28:
						str_alarmName = getString(R.string.msg_mil_alarm);
						str_alarmInfo = getString(R.string.msg_mil);
						str_alarmIcon = "2130837725";
						break;
					case 29:
						str_alarmName = getString(R.string.msg_rfid_alarm);
						str_alarmInfo = getString(R.string.msg_rfid);
						str_alarmIcon = "2130837725";
						break;
					case 30:
						str_alarmName = getString(R.string.msg_rfid_invalid_alarm);
						str_alarmInfo = getString(R.string.msg_rfid_invalid);
						str_alarmIcon = "2130837725";
						break;
					default:
						str_alarmName = getString(R.string.msg_other);
						str_alarmInfo = getString(R.string.msg_other_system);
						str_alarmIcon = "2130837725";
						break;
					}
					m_Alarm_Icons1.add(str_alarmIcon);
					m_Alarm_Groups1.add(str_alarmName);
					alarminfo_list.clear();
					alarminfo_list.add(str_alarmInfo);
					m_Alarm_Childs1.add(alarminfo_list);
				}
			}
			// addAll appends, so a pull-to-refresh page goes after the rows already shown. Cases
			// 170 and 171 clear the lists before the first page.
			m_Alarm_Icons.addAll(m_Alarm_Icons1);
			m_Alarm_Date.addAll(m_Alarm_Date1);
			m_Alarm_Times.addAll(m_Alarm_Times1);
			m_Alarm_Groups.addAll(m_Alarm_Groups1);
			m_Alarm_Childs.addAll(m_Alarm_Childs1);
			// The cursor moves by a full page even after a short page. A negative njq_num is what
			// makes the refresh listener stop asking for more.
			npage_start_pos += JQ_PAGE_ITEM_NUM;
			njq_num -= JQ_PAGE_ITEM_NUM;

			// GetDataTask notifies the adapter and closes the pull-to-refresh indicator once this
			// call has returned.
			new GetDataTask().execute();
			m_ListView_Alarm.setVisibility(View.VISIBLE);
		} else {
			// An empty lm hides the list and shows the no-alarms message, and leaves the paging
			// cursor untouched.
			lay_nullalarm.setVisibility(View.VISIBLE);
			txt_nullalarm.setText(getString(R.string.msg_no_alarms));
			m_ListView_Alarm.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns trouble-code rows into one group and one child per row on a worker thread, then hands
	 * the result to the adapter through login_http_hand. The adapter lists are emptied and
	 * notified first, so the old entries disappear while the work runs. The worker needs
	 * keepUpdating true on entry and stops early when gz_state becomes true.
	 */
	private void addListData_Malfunction(List<Map<String, Object>> lm) {
		msg_nulllayout.setVisibility(View.GONE);
		if (lm != null) {
			m_Malfunction_Groups.clear();
			m_Malfunction_Childs.clear();
			m_Adapter_Malfunction.notifyDataSetChanged();
			// The thread fills its own lists; the adapter's lists take them on the UI thread.
			final List<String> groups = new ArrayList<String>();
			final List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
			// The reference is kept in m_thread; the worker's lifetime is governed by keepUpdating
			// and gz_state.
			m_thread = new Thread() {
				@Override
				public void run() {
					// With rows, the last row sets keepUpdating false, so the while loop ends
					// after a single pass of the for loop. An abandoned pass also clears it.
					if (lm.size() > 0) {
						while (keepUpdating) {
							for (int i = 0; i < lm.size(); i++) {
								// Abandoning on a tab change leaves groups holding one empty title
								// and childs empty, and nothing is posted. The adapter therefore
								// keeps the empty lists it was given before the thread started.
								if (getGz_state()) {
									groups.clear();
									groups.add("");
									childs.clear();
									keepUpdating = false;
									break;
								}
								Map<String, Object> map = lm.get(i);
								// car_type, taken from the row's "type", chooses the group title.
								// 999 gets the generic other text, and any unlisted value gets a
								// fixed fallback title.
								gz_code = map.get("displayCode").toString();
								gz_code_sub = gz_code.substring(0, 1);
								car_type = Integer.valueOf(map.get("type")
										.toString());
								// 车辆类别（0- fuel air metering 燃油空气循环系统、
								// 1-ignitionmisfire 点火系统、2- auxiliary
								// emissions controls辅助排放系统、 3-vehicle speed
								// controls车速相关系统、 4-computer output
								// circuit计算机输出系统（包括怠速空气系统）、5-transmission变速器 、
								// 6-miscellaneous发动机故障码 、7---transmission、
								// 8---ABS、 9---dashboard 、10---vehicle management、
								// 11---fuel、 12---cab climate、13---atomcatcher、
								// 999---未归类故障码）
								switch (car_type) {
								case 0:
									groups
											.add(getString(R.string.msg_fuel_air_metering));
									break;
								case 1:
									groups
											.add(getString(R.string.msg_ignition_misfire));
									break;
								case 2:
									groups
											.add(getString(R.string.msg_auxiliary_emissions_controls));
									break;
								case 3:
									groups
											.add(getString(R.string.msg_vehicle_speed_controls));
									break;
								case 4:
									groups
											.add(getString(R.string.msg_computer_output_circuit));
									break;
								case 5:
									groups
											.add(getString(R.string.msg_transmission));
									break;
								case 6:
									groups
											.add(getString(R.string.msg_engine_system));
									break;
								case 7:
									groups
											.add(getString(R.string.msg_transmission_system));
									break;
								case 8:
									groups
											.add(getString(R.string.msg_braking_system));
									break;
								case 9:
									groups
											.add(getString(R.string.msg_dashboard_system));
									break;
								case 10:
									groups
											.add(getString(R.string.msg_vehiclemanagement_system));
									break;
								case 11:
									groups
											.add(getString(R.string.msg_fuel_system));
									break;
								case 12:
									groups
											.add(getString(R.string.msg_cab_climate));
									break;
								case 13:
									groups
											.add(getString(R.string.msg_atomcatcher_system));
									break;
								case 999:
									groups
											.add(getString(R.string.msg_other));
									break;
								default:
									groups.add("无名故障系统");
									break;
								}

								// Each row becomes a single-entry child list holding the date
								// (first ten characters of "time"), the time of day (from index
								// 11), the code text, the cause and the advice.
								malinfo_list = new ArrayList<Map<String, String>>();
								malinfo = new HashMap<String, String>();
								s_time = map.get("time").toString();
								s_rq = s_time.substring(0, 10);
								s_sj = s_time.substring(11);
								malinfo.put(RQ, s_rq);
								malinfo.put(SJ, s_sj);

								// 从本地故障码库解析故障信息
								malfunction_infos = getMalfunctionInfo(map
										.get("displayCode").toString(),
										Integer.valueOf(map.get("car_type")
												.toString()));
								// A code with no description is shown with six asterisks after it.
								// A null or blank cause or advice shows the reserved text.
								if (!malfunction_infos[0].equals("")) {
									malinfo.put(GZM, map.get("displayCode")
											.toString()
											+ " "
											+ malfunction_infos[0].trim());
								} else {
									malinfo.put(GZM, map.get("displayCode")
											.toString() + " ******");
								}
								if (malfunction_infos[1] != null) {
									if (malfunction_infos[1].trim().equals("")) {
										malinfo.put(
												GZYY,
												getString(R.string.msg_reserved));
									} else {
										malinfo.put(GZYY,
												malfunction_infos[1].trim());
									}
								} else {
									malinfo.put(GZYY,
											getString(R.string.msg_reserved));
								}
								if (malfunction_infos[2] != null) {
									if (malfunction_infos[2].trim().equals("")) {
										malinfo.put(
												WXJY,
												getString(R.string.msg_reserved));
									} else {
										malinfo.put(WXJY,
												malfunction_infos[2].trim());
									}
								} else {
									malinfo.put(WXJY,
											getString(R.string.msg_reserved));
								}

								malinfo_list.add(malinfo);
								childs.add(malinfo_list);
								// On the last row the finished lists are posted for copying on the
								// UI thread, and then MSG_THREAD_TOUI is sent. Both go through the
								// same queue, so the copy runs first and that case's notify sees
								// the new data.
								if (i == lm.size() - 1) {
									login_http_hand.post(new Runnable() {
										public void run() {
											m_Malfunction_Groups.clear();
											m_Malfunction_Groups.addAll(groups);
											m_Malfunction_Childs.clear();
											m_Malfunction_Childs.addAll(childs);
										}
									});
									Message message_over = new Message();
									message_over.what = MSG_THREAD_TOUI;
									login_http_hand.sendMessage(message_over);
									if (IsRefreshBufferActivity
											.getIsRefreshBufferActivity() != null) {
										IsRefreshBufferActivity
												.getIsRefreshBufferActivity()
												.finish();
									}
									keepUpdating = false;
								}
							}
						}
					} else {
						// An empty row list still sends MSG_THREAD_TOUI, which then finds no
						// groups and shows the no-DTC message.
						Message message_over = new Message();
						message_over.what = MSG_THREAD_TOUI;
						login_http_hand.sendMessage(message_over);
						if (IsRefreshBufferActivity
								.getIsRefreshBufferActivity() != null) {
							IsRefreshBufferActivity
									.getIsRefreshBufferActivity().finish();
						}
						keepUpdating = false;
					}
				}
			};
			m_thread.start();
		} else {
			m_Malfunction_Groups.add("");
			List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
			Map<String, String> child1Data1 = new HashMap<String, String>();
			child1Data1.put(RQ, "2012.12.12");
			child1Data1.put(SJ, "12:12");
			child1Data1.put(GZM, "故障名");
			child1Data1.put(GZYY, "");
			child1Data1.put(WXJY, "");
			childList.add(child1Data1);
			m_Malfunction_Childs.add(childList);
		}
	}

	/**
	 * 解析故障码，返回描述、原因和维修建议
	 * 
	 * @param displayCode
	 * @param carType
	 * @return
	 */
	private String[] getMalfunctionInfo(String displayCode, int carType) {
		// Returns the description, cause and advice for displayCode in slots 0, 1 and 2. Each
		// entry from parserXMl whose code matches exactly overwrites the slots, so the last match
		// wins. When there are no entries, or when any exception occurs, including the one raised
		// by a null list from parserXMl, all three slots are empty strings.
		String[] infos = new String[3];
		try {
			List<Malfunction_xml> malfunctions = parserXMl(displayCode, carType);
			if (malfunctions.size() > 0) {
				for (Iterator<Malfunction_xml> iterator = malfunctions.iterator(); iterator
						.hasNext();) {
					Malfunction_xml malfunction = iterator.next();
					if (displayCode.equals(malfunction.getCode())) {
						infos[0] = malfunction.getDesc();
						infos[1] = malfunction.getCause();
						infos[2] = malfunction.getResolvent();
					}
				}
			} else {
				infos[0] = "";
				infos[1] = "";
				infos[2] = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			infos[0] = "";
			infos[1] = "";
			infos[2] = "";
		}
		return infos;
	}

	/**
	 * 得到解析实体，code_ID是显示的故障码
	 * 
	 * @param code_ID
	 * @param carType
	 * @return
	 */
	private List<Malfunction_xml> parserXMl(String code_ID, int carType) {
		// Parses the bundled XML code table that Tool.getXmlID chooses for the saved car_class
		// (default "0") and carType, with Malfunctionxml_Handler collecting the entries for
		// code_ID into the list. If the class is not 999 and nothing was collected, the same
		// reader then parses the class-999 table for the same carType. Parse errors are printed
		// and whatever was collected is returned. The result is null only when the parser itself
		// could not be created.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		List<Malfunction_xml> malfunctions = null;
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			malfunctions = new ArrayList<Malfunction_xml>();
			reader.setContentHandler(new Malfunctionxml_Handler(malfunctions,
					code_ID));
			int carClass = Integer.valueOf(sPreferences.getString("car_class",
					"0"));
			int res_id = Tool.getXmlID(carClass, carType);
			// try-with-resources closes each raw resource stream after its parse, including when
			// the parse throws.
			try (InputStream in = getResources().openRawResource(res_id)) {
				reader.parse(new InputSource(in));
			}
			if (carClass != 999) {
				if (malfunctions.size() == 0) {
					res_id = Tool.getXmlID(999, carType);
					try (InputStream in = getResources().openRawResource(res_id)) {
						reader.parse(new InputSource(in));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return malfunctions;
	}

	/**
	 * Returns null once onDestroy has run or before any instance has started.
	 */
	public static MsgActivity getMsgActivity() {
		return msgActivity;
	}

	public void setMsgActivity(MsgActivity ma) {
		msgActivity = ma;
	}

	// 根据经纬度查询地理位置 -- Google地址查询提供方式
	public static String getAddress(double longitude, double latitude) {
		// Reverse-geocodes a coordinate through the Google geocoding web service and returns the
		// first formatted address, or an empty string. The argument order is longitude then
		// latitude, while the query puts latitude first. The language parameter follows the device
		// language: zh, es, ja and sr map to fixed codes, and any other language is sent as is.
		// The region is always cn. The method returns only after the download has finished.
		HttpDownloader httpDownloader = new HttpDownloader();
		String url;
		String jsonData;
		String address = "";
		String language = Locale.getDefault().getLanguage();// 获取当前语言
		if (language.compareTo("zh") == 0) {
			url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude
					+ "&sensor=false&region=cn&language=zh-CN";
			jsonData = httpDownloader.download(url);
		} else if (language.compareTo("es") == 0) {
			url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude
					+ "&sensor=false&region=cn&language=es";
			jsonData = httpDownloader.download(url);
		} else if (language.compareTo("ja") == 0) {
			url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude
					+ "&sensor=false&region=cn&language=ja";
			jsonData = httpDownloader.download(url);
		} else if (language.compareTo("sr") == 0) {
			url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude
					+ "&sensor=false&region=cn&language=sr-RS";
			jsonData = httpDownloader.download(url);
		} else {
			url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude
					+ "&sensor=false&region=cn&language=" + language;
			jsonData = httpDownloader.download(url);
		}
		// An empty download, a ZERO_RESULTS status, an OVER_QUERY_LIMIT status or an empty result
		// list all leave the address as an empty string.
		if (!jsonData.equals("")) {
			Log.i(TAG, jsonData);
			Gson gson = new Gson();
			ListModel m = gson.fromJson(jsonData, ListModel.class);
			Log.i(TAG, String.valueOf(m.getResults().size()));
			if (m.getStatus().equals("ZERO_RESULTS")) {
				address = "";
			} else if (m.getStatus().equals("OVER_QUERY_LIMIT")) {
				address = "";
			} else if (m.getResults().size() > 0) {
				address = m.getResults().get(0).getFormatted_address();
			}
		}
		return address;
	}

	/**
	 * Forwards each MSG_REFRESH_BROADCAST to login_http_hand with the "update" extra as the
	 * message code. A missing extra gives 0, which matches no case.
	 */
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MsgActivity.MSG_REFRESH_BROADCAST)) {
				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				login_http_hand.sendMessage(msg);
			}
		}
	};

	/**
	 * Read by the trouble-code worker as well as the UI thread. The field is volatile, so values
	 * set by tab taps reach the worker.
	 */
	public Boolean getGz_state() {
		return gz_state;
	}

	public void setGz_state(Boolean gz_state) {
		this.gz_state = gz_state;
	}

	/**
	 * Back key: first stops any trouble-code work and arms again_click, then closes the
	 * maintenance overlay if it is showing, otherwise finishes the screen. The key is consumed in
	 * both cases. Other keys clear is_Googleweb and get the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!is_Googleweb)) {
			setGz_state(true);
			keepUpdating = false;
			again_click = true;
			if (msg_by_dialog.isShown()) {
				msg_by_dialog.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			is_Googleweb = false;
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate, clears the static instance, calls
	 * UUService.pauseService and closes any buffer screen still open, all before the framework
	 * teardown.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(onRecBroadCast);
		setMsgActivity(null);
		UUService.pauseService(MsgActivity.this);
		if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
