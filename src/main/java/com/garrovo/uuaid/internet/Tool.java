package com.garrovo.uuaid.internet;

import com.garrovo.uuaid.germany.R;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers for the server link: the data of the last answer, the request body, the time
 * conversion to the server's UTC and the raw malfunction code file for a car.
 */
public class Tool {
	/** Data of the last successful answer; the screens read it when its broadcast arrives. */
	public static List<Map<String, Object>> http_date = new ArrayList<Map<String, Object>>();
	/** Data of the last GetCarPublicDataByCar answer. */
	public static List<Map<String, Object>> http_date_trip_public_status = new ArrayList<Map<String, Object>>();

	/**
	 * The request body: UTF-8 JSON {"interface":..,"method":..,"params":..}, params joined by '|'.
	 */
	public static byte[] paramToByte(String iface, String method, String params) {
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("interface", iface);
		body.put("method", method);
		body.put("params", params);
		return new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A device-local "yyyy-MM-dd H:m:s" as UTC "yyyy-MM-dd HH:mm:ss", the time the server keeps.
	 * A text that does not parse is returned as it is.
	 */
	public static String before8time(String localTime) {
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return utc.format(local.parse(localTime));
		} catch (ParseException e) {
			return localTime;
		}
	}

	/**
	 * The raw malfunction code file of a car class in the device language (zh, else en). Classes
	 * without a file of their own get the general file, class 999.
	 */
	public static int getXmlID(int carClass, int carType) {
		boolean zh = Locale.getDefault().getLanguage().equals("zh");
		if (carClass == 0)
			return zh ? R.raw.malfunction_0_zh : R.raw.malfunction_0_en;
		return zh ? R.raw.malfunction_999_zh : R.raw.malfunction_999_en;
	}
}
