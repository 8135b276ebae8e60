package com.garrovo.uuaid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

import java.util.List;

/**
 * Adapter of the alarm list in MsgActivity: a group is one alarm (icon, date, time, name), its
 * children are the alarm's info texts.
 */
public class MsgJQExpandableListAdapter extends MsgJQ2ViewAdapter {
	private LayoutInflater m_Inflater;
	/** The caller's lists, filled and changed by MsgActivity. Icons are drawable ids as decimal strings. */
	private List<String> m_Icons;
	private List<String> m_Dates;
	private List<String> m_Times;
	private List<String> m_Groups;
	private List<List<String>> m_Childs;

	public MsgJQExpandableListAdapter(Context context, List<String> icons,
			List<String> dates, List<String> times, List<String> groups,
			List<List<String>> childs) {
		m_Inflater = LayoutInflater.from(context);
		m_Icons = icons;
		m_Dates = dates;
		m_Times = times;
		m_Groups = groups;
		m_Childs = childs;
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_Inflater.inflate(R.layout.member_listview_jq, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.imgFather_jq))
				.setImageResource(Integer.parseInt(m_Icons.get(groupPosition)));
		((TextView) convertView.findViewById(R.id.txtchild_jq_date)).setText(m_Dates.get(groupPosition));
		((TextView) convertView.findViewById(R.id.txtchild_jq_time)).setText(m_Times.get(groupPosition));
		((TextView) convertView.findViewById(R.id.txtFather_jq)).setText(m_Groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_Inflater.inflate(R.layout.member_childitem_jq, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txtchild_jq))
				.setText(m_Childs.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
