package com.garrovo.uuaid;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the alarm list adapters. m_GroupParent is the index of the day group the list belongs
 * to; TreeNode holds the alarms of one day (names, info texts, times and icon ids).
 */
public abstract class MsgJQ2ViewAdapter extends BaseExpandableListAdapter {
	public int m_GroupParent;

	/** The alarms of one day, one entry per alarm in each list. */
	public static class TreeNode {
		public List<String> parent = new ArrayList<String>();
		public List<String> childs = new ArrayList<String>();
		public List<String> times = new ArrayList<String>();
		public List<String> icons = new ArrayList<String>();
	}
}
