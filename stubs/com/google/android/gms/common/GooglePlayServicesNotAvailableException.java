/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}

}
