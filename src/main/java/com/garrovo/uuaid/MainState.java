/*
 * Shows the login form. A tap disables the button, opens IsLoginBufferActivity and sends UUService
 * type 15 with the user, the password and i_flag 1, which logs in without a trip lookup. The
 * static mainState lets LoginDialog and others reach login_http_hand, which enables the button
 * again.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;

/**
 * The start screen: the login form. Login opens the waiting page and asks UUService to log in,
 * which answers the waiting page.
 */
public class MainState extends Activity {
	static MainState mainState = null;
	private EditText m_user, m_password;
	private Button m_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);
		// Set before any tap, so LoginDialog's re-enter button can reach this instance's handler.
		mainState = this;
		m_user = (EditText) findViewById(R.id.user);
		m_password = (EditText) findViewById(R.id.password);
		m_login = (Button) findViewById(R.id.btn_login);
		m_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled while logging in, so one tap sends one login.
				m_login.setEnabled(false);
				startActivity(new Intent(MainState.this, IsLoginBufferActivity.class));
				Intent intent = new Intent(MainState.this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type", 15);
				bundle.putString("s_user", m_user.getText().toString());
				bundle.putString("s_password", m_password.getText().toString());
				// 1 matches none of the flags UUService maps (12, 8, 22), so only the login runs.
				bundle.putInt("i_flag", 1);
				intent.putExtras(bundle);
				startService(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer instance that replaced it is kept.
		if (mainState == this)
			mainState = null;
		super.onDestroy();
	}

	public static MainState getMainState() {
		return mainState;
	}

	/** 4 ends the logging-in state; 8 cancels the login and closes the waiting page. */
	public Handler login_http_hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Sent by LoginDialog's re-enter button.
				m_login.setEnabled(true);
				break;
			case 8:
				m_login.setEnabled(true);
				IsLoginBufferActivity logining = IsLoginBufferActivity.getIsLoginBufferActivity();
				if (logining != null)
					logining.http_handler_Logining.sendEmptyMessage(3);
				break;
			default:
				break;
			}
		}
	};
}
