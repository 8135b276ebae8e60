/*
 * Shows a message with an upgrade and a cancel button; each button runs its listener if one is
 * set, then dismisses the dialog.
 */
package com.garrovo.uuaid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

public class UpgradePromptDialog extends Dialog{
	private View.OnClickListener m_PositiveClickListener, m_NegativeClickListener;
	private TextView m_Message;
	
	public UpgradePromptDialog(Context context) {
		// Without a theme the dialog uses the platform's panel theme.
		this(context, android.R.style.Theme_Panel);
	}

	public UpgradePromptDialog(Context context, int theme) {
		super(context, theme);
		
		setContentView(R.layout.upgrade_prompt_dialog);
		
		m_Message = (TextView)findViewById(R.id.upgrade_prompt_message);		
		((Button)findViewById(R.id.upgrade_prompt_upgrade_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_PositiveClickListener != null)
					m_PositiveClickListener.onClick(v);
				dismiss();
			}
		});	
		((Button)findViewById(R.id.upgrade_prompt_cancel_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_NegativeClickListener != null)
					m_NegativeClickListener.onClick(v);
				dismiss();
			}
		});
	}
	
	/**
	 * A null prompt keeps the text the layout already shows.
	 */
	public void setPrompt(String prompt) {
		if(prompt != null) {
			m_Message.setText(prompt);
		}
	}
	
	/**
	 * With no listener set, either button only dismisses the dialog.
	 */
	public void setOnUpgradeClickListener(View.OnClickListener listener) {
		m_PositiveClickListener = listener;
	}
	
	public void setOnCancelClickListener(View.OnClickListener listener) {
		m_NegativeClickListener = listener;
	}
}
