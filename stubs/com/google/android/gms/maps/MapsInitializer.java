/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** The stand-in needs no set-up, so it never throws. */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}

}
