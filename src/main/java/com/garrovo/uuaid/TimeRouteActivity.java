/*
 * Lets the user pick a start and end date with three wheels (year, month, day) and step buttons,
 * then asks the server for trip logs or the alarm list over that range. Two text fields hold the
 * dates as yyyy-MM-dd, and isBefore says which one the wheels edit. updateTimeCtl loads a field's
 * date into the wheels, updateTimeText writes the wheels back into that field, and updateDayTotal
 * keeps the day wheel's length matched to the month and leap year. On OK the range is checked, a
 * message goes to the service handler, the activity finishes, and the HTTP request is sent.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.uuaid.Application.DisplayUtil;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;
import com.garrovo.uuaid.wheel.NumericWheelAdapter;
import com.garrovo.uuaid.wheel.OnWheelChangedListener;
import com.garrovo.uuaid.wheel.OnWheelScrollListener;
import com.garrovo.uuaid.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间比较
 */
public class TimeRouteActivity extends Activity {
	private final static String TAG = "TimeRouteActivity";
	/**
	 * Days per month, January first. February holds 28; every caller handles the 29-day case
	 * itself with GregorianCalendar.isLeapYear.
	 */
	private static int[] MonthInfo = {31,28,31,30,31,30,31,31,30,31,30,31};
	/**
	 * Set in onCreate so other code can reach the open picker through getTimeRouteActivity().
	 */
	static TimeRouteActivity timeRouteActivity = null;
	/**
	 * now is the starting date from the intent; b_time and a_time take the start and end texts on
	 * OK and are read back through the getters.
	 */
	private String now,a_time,b_time;
	private TextView btn_cancel,btn_ok,time_before,time_after;
	private Button btn_pre_year,btn_pre_month,btn_pre_day;
	private Button btn_next_year,btn_next_month,btn_next_day;
	private WheelView  time_year, time_month, time_day;
	/**
	 * Screen density and scaled density, used to turn dp and sp sizes into pixels for the wheels.
	 */
	private float scale,fontScale;
	private HttpConnection http_conn = new HttpConnection();
	private String car_ID;//车辆ID
	private String smode;
	private boolean timeChanged = false;       
	/**
	 * True while a wheel is being dragged, so the per-step change events and the step buttons'
	 * wheel moves are ignored until the drag ends.
	 */
	private boolean timeScrolled = false;
	/**
	 * When a drag ends, the day range is re-fitted if the year or month moved, and the chosen
	 * field is rewritten once.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			timeScrolled = true;
		}
		public void onScrollingFinished(WheelView wheel) {
			timeScrolled = false;
			timeChanged = true;
			// Moving the day wheel never changes how many days the month has.
			if(wheel != time_day){
				// Year index 0 is 1970 and month index 0 is January, matching the adapters set in
				// findAllview.
				updateDayTotal(time_year.getCurrentItem() + 1970, time_month.getCurrentItem() + 1);			
			}		 	
			updateTimeText();
			timeChanged = false;
		}
	};
	/**
	 * Changes made outside a drag, such as setCurrentItem from the buttons, rewrite the field at
	 * once; changes during a drag wait for onScrollingFinished.
	 */
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!timeScrolled) {					
				timeChanged = true;					
				updateTimeText();
				timeChanged = false;	
			} 
		}
	};
	/**
	 * True when the start field is the one the wheels edit.
	 */
	private boolean isBefore = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.time_route_dailog);		
		// The caller names itself and today's date; the car comes from the login.
		smode = getIntent().getStringExtra("activity");
		now = getIntent().getStringExtra("now_date");
		car_ID = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("car_id", "");
		// Registered before the views are built, so getTimeRouteActivity() returns this instance
		// from here on.
		setTimeRouteActivity(this); 
		findAllview();		 				 	
	}
	/**
	 * Single click handler for the two date fields, the six step buttons, cancel and OK.
	 */
	View.OnClickListener driverListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.time_before:
				// Selecting a field marks it yellow, greys the other, and loads its date into the
				// wheels.
				isBefore = true;
				time_before.setTextColor(Color.YELLOW);
				time_after.setTextColor(0xFF797B7C);
				updateTimeCtl(time_before.getText().toString());
				break;				
			case R.id.time_after:
				isBefore = false;
				time_before.setTextColor(0xFF797B7C);
				time_after.setTextColor(Color.YELLOW);
				updateTimeCtl(time_after.getText().toString());
				break;	
				
			case R.id.time_year_pre:
				if (!timeScrolled){
					int iYear = time_year.getCurrentItem();	
					// Year stops at index 0 (1970) and does not wrap, unlike month and day.
					if (iYear > 0)	{				
						iYear--;
						time_year.setCurrentItem(iYear);
						updateDayTotal(iYear + 1970, time_month.getCurrentItem() + 1);
						updateTimeText();
					}
				}
				break;
			case R.id.time_month_pre:
				if (!timeScrolled){
					int iMonth = time_month.getCurrentItem();	
					if (iMonth > 0)	{				
						iMonth--;
					} else iMonth = 11;
					time_month.setCurrentItem(iMonth);
					// Re-fit the day range for the new month, e.g. March 31 stepped back to
					// February 2023 becomes February 28.
					updateDayTotal(time_year.getCurrentItem() + 1970, iMonth + 1);
				}
				updateTimeText();
				break;
			case R.id.time_day_pre:
				if (!timeScrolled){
					// Works in 1-based days. Below 1 it wraps to the last day of the same month,
					// e.g. March 1 gives 31 and February 1 in 2024 gives 29; the month never
					// changes.
					int iDay = time_day.getCurrentItem() + 1;
					int iMonth = time_month.getCurrentItem() + 1;
					iDay--;
					if(iMonth == 2){
						if(!new GregorianCalendar().isLeapYear(time_year.getCurrentItem() + 1970)){							
							if(iDay < 1)	iDay = 28;
						} else {
							if(iDay < 1)	iDay = 29;
						}
					} else {
						if(iDay < 1)	iDay = MonthInfo[iMonth - 1];
					}
					time_day.setCurrentItem(iDay - 1);
				}
				updateTimeText();
				break;
			case R.id.time_year_next:
				if (!timeScrolled){
					int iYear = time_year.getCurrentItem() + 1;								
					// Bounded by the adapter size, 131 items for 1970 to 2100, so 2100 is the last
					// year reachable.
					if (time_year.getAdapter().getItemsCount() > iYear)	{				
						time_year.setCurrentItem(iYear);
						updateDayTotal(iYear + 1970, time_month.getCurrentItem() + 1);
						updateTimeText();
					}
				}
				break;
			case R.id.time_month_next:
				if (!timeScrolled){
					int iMonth = time_month.getCurrentItem() + 1;	
					// December (index 11) steps forward to January (index 0) of the same year.
					if (iMonth >= 12) iMonth = 0;
					time_month.setCurrentItem(iMonth);
					updateDayTotal(time_year.getCurrentItem() + 1970, iMonth + 1);
				}
				updateTimeText();
				break;
			case R.id.time_day_next:
				if (!timeScrolled){
					int iDay = time_day.getCurrentItem() + 1;
					int iMonth = time_month.getCurrentItem() + 1;
					// Past the month's last day it wraps to 1, e.g. February 28 in 2023 becomes
					// February 1.
					iDay++;
					if(iMonth == 2){
						if(!new GregorianCalendar().isLeapYear(time_year.getCurrentItem() + 1970)){							
							if(iDay > 28)	iDay = 1;
						} else {
							if(iDay > 29)	iDay = 1;
						}
					} else {
						if(iDay > MonthInfo[iMonth - 1])	iDay = 1;
					}
					time_day.setCurrentItem(iDay - 1);
				}						
				updateTimeText();
				break;
				
			case R.id.btn_cancel:
				finish();
				break;				
			case R.id.btn_ok:
				// Locale.US keeps the parse of the yyyy-MM-dd text independent of the device
				// locale.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US );
		
				String t_bef = time_before.getText().toString();
				String t_aft = time_after.getText().toString();

				// Stored before the check, so the getters show these texts even when the range is
				// then rejected.
				setB_time(t_bef);
				setA_time(t_aft);
				try {
					Log.i(TAG, t_bef + "-----" + t_aft);
					Date d_bef =formatter.parse(t_bef);					
					Date d_aft =formatter.parse(t_aft);
					// Only a start strictly after the end is refused; equal dates pass. The break
					// leaves the dialog open for correction.
					if (d_bef.getTime() > d_aft.getTime()){
						Toast.makeText(TimeRouteActivity.this, R.string.time_dialog_not_correct,
								Toast.LENGTH_SHORT).show();
						break;
					}					
					// The trip caller sends what 11 with IDorIntel 130 and the message caller
					// sends what 7 with 175. Any other caller name sends nothing. A null smode
					// throws here, and the catch below leaves the dialog open.
					Message msg = new Message();
					if(smode.equals("TripActivity")){
						msg.what = 11;
						
						Bundle bun_intel = new Bundle();
						bun_intel.putInt("IDorIntel", 130);
						msg.setData(bun_intel);
						
						UUService.getUUService().login_http_hand.sendMessage(msg);		
					} else if(smode.equals("MsgActivity")){
						msg.what = 7;
						
						Bundle bun_intel = new Bundle();
						bun_intel.putInt("IDorIntel", 175);
						msg.setData(bun_intel);
						
						UUService.getUUService().login_http_hand.sendMessage(msg);
					}
					// finish() only schedules the close; the request below is still built and sent
					// from this handler.
					finish();
					
					// The range spans whole days, from midnight of the start date to 23:59:59 of
					// the end date, each passed through Tool.before8time.
					String new_start_time = Tool.before8time(t_bef + " 0:0:0");
					String new_end_time = Tool.before8time(t_aft + " 23:59:59");
					if(smode.equals("TripActivity")){
						// The parameter string is the car ID followed by the two quoted times,
						// separated by "|"; the second httpTest argument tags the request.
						byte[] m_param_report = Tool.paramToByte("RemoteInterface",
								"getDayTravelLogData", car_ID+"|\"" + new_start_time + "\"|\"" + new_end_time + "\"");
						http_conn.httpTest(m_param_report, "getDayTravelLogData_week");							
					} else if(smode.equals("MsgActivity")){
						byte[] b_param_jq = Tool.paramToByte("RemoteInterface",
								"getAlarmList", car_ID+"|\"" + new_start_time + "\"|\"" + new_end_time + "\"");
						http_conn.httpTest(b_param_jq, "getAlarmList_week");	 
					}
				} catch (ParseException e) {
					e.printStackTrace();	
					
				}  catch (NullPointerException e) {
					e.printStackTrace();	 	   	 
				}	 
				break;				
			default:
				break;
			}
		}
	};	
	/**
	 * Both fields start at now. The wheels are positioned with updateTimeCtl before their
	 * listeners are added, so this first positioning writes no field text.
	 */
	private void findAllview() {
		time_before = (TextView) findViewById(R.id.time_before);
		time_after = (TextView) findViewById(R.id.time_after);
		
		time_before.setText(now);
		time_after.setText(now);
			
		time_before.setOnClickListener(driverListener);
		time_after.setOnClickListener(driverListener);			
	
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(driverListener);

		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(driverListener);
		
		btn_pre_year = (Button)findViewById(R.id.time_year_pre);
		btn_pre_month = (Button)findViewById(R.id.time_month_pre);
		btn_pre_day = (Button)findViewById(R.id.time_day_pre);
		btn_pre_year.setOnClickListener(driverListener);
		btn_pre_month.setOnClickListener(driverListener);
		btn_pre_day.setOnClickListener(driverListener);
		
		btn_next_year = (Button)findViewById(R.id.time_year_next);
		btn_next_month = (Button)findViewById(R.id.time_month_next);
		btn_next_day = (Button)findViewById(R.id.time_day_next);
		btn_next_year.setOnClickListener(driverListener);
		btn_next_month.setOnClickListener(driverListener);
		btn_next_day.setOnClickListener(driverListener);		
		
		time_year = (WheelView) findViewById(R.id.time_year);
    	// Year range starts at 1970, which is why every index converts as year minus 1970.
    	time_year.setAdapter(new NumericWheelAdapter(1970, 2100));

    	time_month = (WheelView) findViewById(R.id.time_month);
    	time_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
    	// Month and day wrap when dragged past their ends; year does not.
    	time_month.setCyclic(true);
    	   		
    	time_day = (WheelView) findViewById(R.id.time_day);
    	// Starts with 31 days; updateDayTotal shrinks the range to fit the month.
    	time_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
    	time_day.setCyclic(true);
    	updateTimeCtl(now);

    	// add listeners
    	time_year.addChangingListener(wheelListener);
    	time_year.addScrollingListener(scrollListener);
    	
    	time_month.addChangingListener(wheelListener);
    	time_month.addScrollingListener(scrollListener);
    	   	
    	time_day.addChangingListener(wheelListener);
    	time_day.addScrollingListener(scrollListener);
	    	time_year.setVisibleItems(3);
	    	time_month.setVisibleItems(3);
	    	time_day.setVisibleItems(3);
	    	    	
	    	DisplayMetrics dm2 = getResources().getDisplayMetrics();
			scale = dm2.density;
			fontScale = dm2.scaledDensity;
		
	    	// Extra row height and text size are given in dp and sp and turned into pixels with
	    	// the densities read above.
	    	time_year.ADDITIONAL_ITEM_HEIGHT = DisplayUtil.dip2px(20 , scale);
	    	time_year.VALUE_TEXT_COLOR = Color.WHITE;
	    	time_year.ITEMS_TEXT_COLOR = 0xFF797B7C;
	    	time_year.setTextSize(DisplayUtil.sp2px(15 , fontScale));
	    	
	    	time_month.ADDITIONAL_ITEM_HEIGHT = DisplayUtil.dip2px(20 , scale);
	    	time_month.VALUE_TEXT_COLOR = Color.WHITE;
	    	time_month.ITEMS_TEXT_COLOR = 0xFF797B7C;
	    	time_month.setTextSize(DisplayUtil.sp2px(15 , fontScale));
	    	
	    	time_day.ADDITIONAL_ITEM_HEIGHT = DisplayUtil.dip2px(20 , scale);
	    	time_day.VALUE_TEXT_COLOR = Color.WHITE;
	    	time_day.ITEMS_TEXT_COLOR = 0xFF797B7C;
	    	time_day.setTextSize(DisplayUtil.sp2px(15 , fontScale));
	    }
	public String getB_time() {
		return b_time;
	}
	public void setB_time(String b_time) {
		this.b_time = b_time;
	}
	public String getA_time() {
		return a_time;
	}
	public void setA_time(String a_time) {
		this.a_time = a_time;
	}
	
	/**
	 * Builds the date for the field chosen by isBefore, e.g. year item 2024, month index 1 and day
	 * index 8 give "2024-02-09".
	 */
	void updateTimeText(){
		int iday = time_day.getCurrentItem() + 1;
		int imonth = time_month.getCurrentItem() + 1;
				
		if (isBefore)
			time_before.setText(time_year.getAdapter().getItem(time_year.getCurrentItem()) + "-" + String.format(java.util.Locale.US, "%02d",imonth) + "-" + String.format(java.util.Locale.US, "%02d",iday));				
		else 			
			time_after.setText(time_year.getAdapter().getItem(time_year.getCurrentItem()) + "-" + String.format(java.util.Locale.US, "%02d",imonth) + "-" + String.format(java.util.Locale.US, "%02d",iday));				
	}
	/**
	 * Takes a 1-based month. The current day is clamped before the adapter is replaced, so the
	 * index stays in range, e.g. day 31 moved to April is set to 30 (index 29). Leap years come
	 * from GregorianCalendar.isLeapYear, so 2000 gives 29 days and 2100 gives 28.
	 */
	private void updateDayTotal(int iYear, int iMonth){
		int iDay = time_day.getCurrentItem() + 1;
		if(iMonth == 2){
			if(!new GregorianCalendar().isLeapYear(iYear)){
				if(iDay > 28){
					time_day.setCurrentItem(27);
				}
				time_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
			} else {
				if(iDay > 29){
					time_day.setCurrentItem(28);
				}
				time_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
			}
		} else {
			if(iDay > MonthInfo[iMonth - 1]){
				iDay = MonthInfo[iMonth - 1];
				time_day.setCurrentItem(iDay - 1);
			}
			time_day.setAdapter(new NumericWheelAdapter(1, MonthInfo[iMonth - 1], "%02d"));
		} 
	}
	/**
	 * Expects yyyy-MM-dd and ignores null or empty text; shorter or non-numeric text throws. Year
	 * and month are set first and the day range re-fitted before the day is placed, so, e.g.,
	 * "2024-02-29" keeps day 29.
	 */
	void updateTimeCtl(String strTime){
		if(strTime == null || strTime.length() <= 0) return;
		int iyear = Integer.valueOf(strTime.substring(0, 4));
		int imonth = Integer.valueOf(strTime.substring(5, 7));
		int iday = Integer.valueOf(strTime.substring(8));
		time_year.setCurrentItem(iyear - 1970);
		time_month.setCurrentItem(imonth - 1);
		updateDayTotal(iyear, imonth);			
		time_day.setCurrentItem(iday - 1);
	}
	@Override
	protected void onStart() {		
		super.onStart();
	}
	/**
	 * Returns the most recently created instance, or null before any onCreate.
	 */
	public static TimeRouteActivity getTimeRouteActivity() {
		return timeRouteActivity;
	}

	public void setTimeRouteActivity(TimeRouteActivity timeRouteActivity) {
		TimeRouteActivity.timeRouteActivity = timeRouteActivity;
	}

}
