/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// Unlike the library's, works without MapsInitializer having run.
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}

}
