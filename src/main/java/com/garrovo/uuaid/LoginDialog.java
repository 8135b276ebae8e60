package com.garrovo.uuaid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

/**
 * Says why a login failed: mode 1 wrong user or password, 2 no answer, 4 no connection.
 * Re-enter closes it and the page that showed it, back to the login form.
 */
public class LoginDialog extends Dialog {

	public LoginDialog(final Context context, int mode) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog);
		TextView label = (TextView) findViewById(R.id.TextView_LoginDialog_Label);
		if (mode == 1)
			label.setText(R.string.login_dialog_mismatch);
		else if (mode == 2)
			label.setText(R.string.login_dialog_network_error);
		else
			label.setText(R.string.login_dialog_fail_connect);
		findViewById(R.id.btn_re_enter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				MainState m_ms = MainState.getMainState();
				if (m_ms != null)
					m_ms.login_http_hand.sendEmptyMessage(4);
				if (context instanceof Activity)
					((Activity) context).finish();
			}
		});
	}
}
