package com.garrovo.uuaid;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of SuperTreeNode, one day of alarms: the day and the alarm nodes under it.
 */
public class MsgJQ3SuperViewAdapter {

	/** One day ("yyyy-MM-dd") and its alarms. */
	public static class SuperTreeNode {
		public String parent;
		public List<MsgJQ2ViewAdapter.TreeNode> childs = new ArrayList<MsgJQ2ViewAdapter.TreeNode>();
	}
}
