/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Where a camera move goes. */
public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}

}
