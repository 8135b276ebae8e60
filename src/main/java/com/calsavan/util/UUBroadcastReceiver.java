/*
 * Receives broadcasts, logs each intent's action at verbose level, and compares that action
 * against two action constants.
 */
package com.calsavan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UUBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "UUBroadcastReceiver";
	
	/**
	 * Action strings that onReceive compares with the received intent's action; a sender must use
	 * these exact values for either branch to match.
	 */
	public final static String UU_CONNECTION_CLOSED = "UUConnectionClosed";
	public final static String WARNORERROR = "com.calsavan.WarnOrError";
	
	public final static String OTHER = "OTHER";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		Log.v(TAG, "intentAction: " + intentAction);
		if (intentAction.equals(UU_CONNECTION_CLOSED)) {
			
		} else if (intentAction.equals(WARNORERROR)) {
			
		}
	}

}
