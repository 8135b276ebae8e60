/*
 * Activity that reuses the upgrade prompt layout either to report an upgrade in progress or to
 * offer installing a finished one, chosen by the "install" extra, with the "ver" extra put into
 * the message. In install mode the continue button starts UUService with Act_Type 51; otherwise
 * the abort button starts it with Act_Type 52. In both cases the pressed button disables itself
 * and the activity finishes 200 ms later through m_hHandler, while the other button just finishes
 * it. The static m_Dialog holds the live instance so closeActivity can close it from elsewhere;
 * onDestroy clears it.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.germany.R;

public class UpgradingDialog extends Activity {
	private final static String TAG = "UpgradingDialog";
	static UpgradingDialog m_Dialog = null;
	private TextView m_Message;
	private Button m_Continue,m_Abort;
	private boolean m_bToInstall = false;
	
	/**
	 * Does nothing when no instance is live.
	 */
	public static void closeActivity(){
		if(m_Dialog != null){
			m_Dialog.finish();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.upgrade_prompt_dialog);
		m_Dialog = this;
		String strVer = null;
		Bundle bun = getIntent().getExtras();
		if(bun != null){
			strVer = bun.getString("ver");
			m_bToInstall = bun.getBoolean("install", false);
		}
		// Missing extras or a missing version give an empty string, so the message never shows
		// "null".
		if(strVer == null) strVer = "";
		m_Message = (TextView)findViewById(R.id.upgrade_prompt_message);
		if(m_bToInstall){
			// Install mode puts the version before the completion text; upgrading mode puts the
			// progress text first.
			m_Message.setText(getString(R.string.upgrade_prompt_text1) +strVer+ getString(R.string.upgrade_completed));
		}else{
			m_Message.setText(getString(R.string.upgrade_upgrading) + getString(R.string.upgrade_prompt_text1) + strVer);
		}
		setOnBtnClickListener();
	}
	
	@Override
	protected void onDestroy(){
		m_Dialog = null;
		super.onDestroy();
	}
	
	public void setPrompt(String prompt) {
		if(prompt != null) {
			m_Message.setText(prompt);
			m_Message.invalidate();
		}
	}
	
	public void setOnBtnClickListener(){
		m_Abort = (Button)findViewById(R.id.upgrade_prompt_cancel_button);
		m_Continue = (Button)findViewById(R.id.upgrade_prompt_upgrade_button);
		if(m_bToInstall){
			m_Abort.setText(this.getString(R.string.upgrade_install_later_button));
			m_Continue.setText(this.getString(R.string.upgrade_install_button));
			m_Continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled at once so a second tap cannot start the service again before the
					// delayed finish.
					v.setEnabled(false);
					Intent intent = new Intent(UpgradingDialog.this,
							UUService.class);
					Bundle bun = new Bundle();
					bun.putInt("Act_Type", 51);
					intent.putExtras(bun);
					startService(intent);
					// The delayed message 1 is handled below by finishing the activity.
					m_hHandler.sendEmptyMessageDelayed(1, 200);
				}
				
			});
			m_Abort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}else{
			m_Abort.setText(this.getString(R.string.upgrade_abort_button));
			m_Continue.setText(this.getString(R.string.upgrade_continue_button));
			m_Abort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					Intent intent = new Intent(UpgradingDialog.this,
							UUService.class);
					Bundle bun = new Bundle();
					bun.putInt("Act_Type", 52);
					intent.putExtras(bun);
					startService(intent);
					m_hHandler.sendEmptyMessageDelayed(1, 200);
				}
				
			});
			m_Continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}
	}
	
	Handler m_hHandler = new Handler() {		
		// Only what 1 has an effect; any exception from finishing is printed and logged under TAG.
		public synchronized void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					finish();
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
			super.handleMessage(msg);
		}
	};

}
