package com.garrovo.uuaid.Model;

import java.util.List;

/**
 * Gson model of a geocoding answer: its status and its results.
 */
public class ListModel {
	private String status;
	private List<ResultModel> results;

	public String getStatus() {
		return status;
	}

	public List<ResultModel> getResults() {
		return results;
	}
}
