/*
 * Serves MsgActivity's expandable list from two parallel lists: group i of m_Groups owns child
 * list i of m_Childs. Each child is a map read by MsgActivity's key constants. setPgIsShow
 * switches every group row between the system name and the progress bar, then redraws. Children
 * are drawn the same way in either state.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the trouble code list in MsgActivity: a group is a vehicle system, its children are
 * the trouble codes read in it (date, time, code and name, cause, advice). While loading, the group
 * rows show a progress bar instead of the system name.
 */
public class MsgExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater m_Inflater;
	/** The caller's lists, filled and changed by MsgActivity. */
	private List<String> m_Groups;
	/**
	 * Must hold one list per group, in the same order, or getChildrenCount and getChild read the
	 * wrong group or go out of range.
	 */
	private List<List<Map<String, String>>> m_Childs;
	/** 1 = loading, 0 = the list. */
	private int m_PgIsShow = 0;

	public MsgExpandableListAdapter(Context context, List<String> groups,
			List<List<Map<String, String>>> childs) {
		m_Inflater = LayoutInflater.from(context);
		m_Groups = groups;
		m_Childs = childs;
	}

	public void setPgIsShow(int pgIsShow) {
		m_PgIsShow = pgIsShow;
		// Makes the list rebuild its visible rows, so the switch shows at once.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return m_Groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_Childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_Groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_Childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are only positions, which shift when the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_Inflater.inflate(R.layout.member_listview, parent, false);
		}
		TextView txtFather = (TextView) convertView.findViewById(R.id.txtFather);
		View progress = convertView.findViewById(R.id.progressbar04);
		// Both views are set on every call, because a recycled row may still carry the other
		// state.
		if (m_PgIsShow == 1) {
			txtFather.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		} else {
			txtFather.setText(m_Groups.get(groupPosition));
			txtFather.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_Inflater.inflate(R.layout.member_childitem, parent, false);
		}
		Map<String, String> child = m_Childs.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.gz_date)).setText(child.get(MsgActivity.RQ));
		((TextView) convertView.findViewById(R.id.gz_time)).setText(child.get(MsgActivity.SJ));
		((TextView) convertView.findViewById(R.id.gz_name)).setText(child.get(MsgActivity.GZM));
		((TextView) convertView.findViewById(R.id.gz_why)).setText(child.get(MsgActivity.GZYY));
		((TextView) convertView.findViewById(R.id.gz_repair)).setText(child.get(MsgActivity.WXJY));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection or click.
		return false;
	}
}
