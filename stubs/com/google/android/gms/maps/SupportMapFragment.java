/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is a plain coloured view standing for the map. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				map.click();
			}
		});
		return view;
	}

	public final GoogleMap getMap() {
		// Always gives the map, even before onCreateView, where the library's getMap returns null
		// until the map's view exists.
		return this.map;
	}

}
