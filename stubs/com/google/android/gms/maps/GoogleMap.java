/*
 * Stand-in for Google Play services' maps (not served by the registries here, and it needs the
 * Play services app of a device): only what PortadaActivity calls. See the README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map with no tiles: it keeps its settings and its camera. Moving the camera tells the
 * camera-change listener, as the map does.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private OnMapClickListener onMapClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	/** The stand-in draws no map, so the type changes nothing. */
	public void setMapType(int type) {
	}

	/** The stand-in has no my-location layer to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return this.uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return this.cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		this.cameraPosition = update.position;
		if (this.onCameraChangeListener != null) {
			this.onCameraChangeListener.onCameraChange(this.cameraPosition);
		}
	}

	/** A tap on the map's view is a click at the camera's target. */
	void click() {
		// The library instead reports the point that was tapped, not the camera's target.
		if (this.onMapClickListener != null) {
			this.onMapClickListener.onMapClick(this.cameraPosition.target);
		}
	}

}
