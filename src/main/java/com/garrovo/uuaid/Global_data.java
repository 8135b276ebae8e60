package com.garrovo.uuaid;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: state shared by the screens.
 */
public class Global_data extends Application {
	private static Global_data instance = null;
	/** Set by the login page on success, read and reset when it closes. */
	private boolean isLogin = false;
	/** The alarm list last shown, which the alarm tab pages through and looks positions up in. */
	private List<Map<String, Object>> listGPS = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The running application, for code that has no context of its own. */
	public static Global_data getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean login) {
		isLogin = login;
	}

	public List<Map<String, Object>> getListGPS() {
		return listGPS;
	}

	public void setListGPS(List<Map<String, Object>> list) {
		listGPS = list;
	}
}
