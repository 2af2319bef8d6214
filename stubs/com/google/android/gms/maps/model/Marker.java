/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps.model;

/** The stand-in draws no markers, so removing one changes nothing. */
public final class Marker {

	public void remove() {
	}

}
