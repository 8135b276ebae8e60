/*
 * Backs a ListView with the caller's string list, inflating by_list_item rows and setting the text
 * of each.
 */
package com.garrovo.uuaid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrovo.uuaid.germany.R;

import java.util.List;

/**
 * Adapter of the maintenance tips list in MsgActivity: one text row per string.
 */
public class MsgByListAdapter extends BaseAdapter {
	private LayoutInflater m_Inflater;
	/**
	 * Held as given: changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<String> m_Items;

	public MsgByListAdapter(Context context, List<String> items) {
		m_Inflater = LayoutInflater.from(context);
		m_Items = items;
	}

	@Override
	public int getCount() {
		return m_Items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_Items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled row is given; a recycled row just gets new
			// text.
			convertView = m_Inflater.inflate(R.layout.by_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_by_item)).setText(m_Items.get(position));
		return convertView;
	}
}
