// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Map fragment that shows a plain grey area and holds one GoogleMap for its whole life.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap m_Map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View placeholder = new View(getActivity());
		placeholder.setBackgroundColor(0xFFD0D0D0);
		return placeholder;
	}

	public GoogleMap getMap() {
		return m_Map;
	}
}
