package com.garrovo.uuaid.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Pull-to-refresh wrapper of an ExpandableListView. The list has the id android.R.id.list, so an
 * ExpandableListActivity whose layout holds this view uses it as its list.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes belong to this wrapper (its id among them), so the list does not get them.
		ExpandableListView list = new ExpandableListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		ExpandableListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= 0);
	}
}
