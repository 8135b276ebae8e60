/*
 * Shows a login-in-progress overlay and turns login results into navigation or a result dialog.
 * Results arrive as Messages on http_handler_Logining, which other classes reach through the
 * static instance kept by setIsLoginBufferActivity. Cancelling, by button or by Back, asks
 * MainState's login_http_hand to stop the login with code 8, or simply finishes when no MainState
 * exists. On destroy, a set global login flag is cleared and MainState is finished.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrovo.uuaid.germany.R;

public class IsLoginBufferActivity extends Activity {
	private static final String TAG = "IsLoginBufferActivity";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	static IsLoginBufferActivity isLoginBufferActivity = null;
	private RelativeLayout islogin_dialog;
	private Button m_button_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.islogin_dialog);
		setIsLoginBufferActivity(this);
		findAllView();
		// m_Global must be set here, because onDestroy reads it.
		m_Global = (Global_data) getApplicationContext();
	}

	// ----------------------------------定义控件---------------------------------//
	private void findAllView() {
		islogin_dialog = (RelativeLayout) findViewById(R.id.islogin_dialog);
		m_button_cancel = (Button) findViewById(R.id.Button_Islogin_dialog_Cancel);
		m_button_cancel.setOnClickListener(isLoginListener);
	}

	// ----------------------定义控件监听器------------------------//
	android.view.View.OnClickListener isLoginListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.Button_Islogin_dialog_Cancel:
				// Disabling the button stops repeated taps from sending code 8 more than once.
				m_button_cancel.setEnabled(false);
				Message msg_delpass = new Message();
				msg_delpass.what = 8;
				MainState m_ms = MainState.getMainState();
				if (m_ms != null)
					m_ms.login_http_hand.sendMessage(msg_delpass);
				else {
					finish();
				}
				break;

			default:
				break;
			}

		}
	};

	// 登陆记录显示
	LoginDialog m_LoginDialog = null;
	// 系统全局变量
	private Global_data m_Global;

	@Override
	protected void onStart() {
		super.onStart();
		islogin_dialog.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		setIsLoginBufferActivity(null);
		// After a successful login (case 1 sets the flag and then finishes this page) this clears
		// the flag again and also finishes MainState.
		if (m_Global.isLogin()) {
			m_Global.setLogin(false);
			MainState m_ms = MainState.getMainState();
			if (m_ms != null)
				m_ms.finish();
		}

		super.onDestroy();
	}

	public static IsLoginBufferActivity getIsLoginBufferActivity() {
		return isLoginBufferActivity;
	}

	public void setIsLoginBufferActivity(IsLoginBufferActivity isb) {
		isLoginBufferActivity = isb;
	}

	public Handler http_handler_Logining = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// 接收msg传递过来的参数
				switch (msg.what) {
				case 1:
					// 登陆成功
					m_Global.setLogin(true);
					startActivity(new Intent(IsLoginBufferActivity.this, IndexActivity.class));
					IsLoginBufferActivity.this.finish();

					break;
				// 登陆失败
				case 2:
					// Login_Result 1, 2 and 3 select LoginDialog modes 1, 2 and 4; only result 1
					// also sends code 4 to MainState to leave the logging-in state. Any other
					// value leaves m_LoginDialog as it was, and if that is null the calls below
					// throw and the catch logs the exception.
					int i = msg.getData().getInt("Login_Result");
					if (i == 1) {
						m_LoginDialog = new LoginDialog(
								IsLoginBufferActivity.this, 1);

						// 取消登陆中状态
						Message msg_delpass = new Message();
						msg_delpass.what = 4;
						MainState m_ms = MainState.getMainState();
						if (m_ms != null)
							m_ms.login_http_hand.sendMessage(msg_delpass);
					} else if (i == 2) {

						m_LoginDialog = new LoginDialog(
								IsLoginBufferActivity.this, 2);

					} else if (i == 3) {

						m_LoginDialog = new LoginDialog(
								IsLoginBufferActivity.this, 4);

					}
					// The progress layout is hidden before the dialog shows; case 3 checks for
					// this GONE state.
					islogin_dialog.setVisibility(View.GONE);

					android.view.WindowManager.LayoutParams params = m_LoginDialog
							.getWindow().getAttributes();
					// Offsets the dialog window's y position by -45 before it is shown.
					params.y = -45;
					m_LoginDialog.getWindow().setAttributes(params);

					m_LoginDialog.show();
					break;
				// 取消登陆
				case 3:
					// Case 2 sets View.GONE, so the page stays while the result dialog is showing.
					if (m_LoginDialog != null && m_LoginDialog.isShowing()
							&& View.GONE == islogin_dialog.getVisibility()) {
						// 登陆对话框正在显示，保留本页面
					} else {
						// 取消登陆
						IsLoginBufferActivity.this.finish();
					}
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
	 * Back behaves like the cancel button, except that the button is not disabled; returning true
	 * consumes the key, so the default Back handling does not run.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 取消登陆
			Message msg_delpass = new Message();
			msg_delpass.what = 8;
			MainState m_ms = MainState.getMainState();
			if (m_ms != null) {
				m_ms.login_http_hand.sendMessage(msg_delpass);
			} else {
				finish();
			}
			return true;

		}

		return super.onKeyUp(keyCode, event);
	}

}
