/*
 * Reads the position extras, turns them into signed decimal degrees and shows them with the
 * address; the back button just closes the page.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

import java.util.Locale;

/**
 * Shows a vehicle position as text when no map can be shown. The extras latitude and longitude
 * are in 1/3,600,000 degree; latitude_way and longitude_way are "1" for north/east and "0" for
 * south/west.
 */
public class CurrentPositionActivity extends Activity {
	private TextView m_Position, m_Address;
	private Button btn_currentposition_backindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.current_position);

		m_Position = (TextView) findViewById(R.id.TextView_CurrentPosition_Label);
		m_Address = (TextView) findViewById(R.id.TextView_CurrentPosition_Address);
		btn_currentposition_backindex = (Button) findViewById(R.id.btn_currentposition_backindex);

		Bundle bundle = getIntent().getExtras();
		// For example "189072000" / 3600000 gives 52.52; with latitude_way "0" it becomes -52.52.
		double latitude = Double.parseDouble(bundle.getString("latitude")) / 3600000.0;
		double longitude = Double.parseDouble(bundle.getString("longitude")) / 3600000.0;
		// Any value other than "0" keeps the positive sign, meaning north or east.
		if (bundle.getString("latitude_way").equals("0")) {
			latitude = -latitude;
		}
		if (bundle.getString("longitude_way").equals("0")) {
			longitude = -longitude;
		}
		// For example "52.5200000, 13.4050000".
		m_Position.setText(String.format(Locale.US, "%.7f, %.7f", latitude, longitude));
		m_Address.setText(bundle.getString("address"));

		btn_currentposition_backindex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the screen that opened this one.
				finish();
			}
		});
	}
}
