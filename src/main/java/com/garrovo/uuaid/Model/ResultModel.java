package com.garrovo.uuaid.Model;

/**
 * Gson model of one geocoding result; only the formatted address is read.
 */
public class ResultModel {
	private String formatted_address;

	public String getFormatted_address() {
		return formatted_address;
	}
}
