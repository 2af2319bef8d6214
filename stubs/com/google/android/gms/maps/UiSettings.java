/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps;

/** The stand-in draws no controls, so the settings change nothing. */
public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

}
