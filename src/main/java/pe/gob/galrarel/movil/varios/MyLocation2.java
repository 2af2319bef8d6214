/*
 * Listens on the main looper to every enabled provider in PROVEEDORES and arms sinRespuesta for
 * ESPERA_MS. Whichever comes first, a fix or the timeout, goes through entrega, which cancels the
 * other path, stops the updates and calls locationResult. getLocation sets locationManager and
 * locationResult, so it must run before either path can fire. With no provider enabled, only the
 * timeout runs.
 */
package pe.gob.galrarel.movil.varios;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix from the GPS and network providers that are enabled. The first fix goes to
 * gotLocation on the main thread; when none comes within ESPERA_MS, gotLocation gets the newest
 * last known fix of those providers, or null.
 */
public class MyLocation2 {

	private static final long ESPERA_MS = 20000;

	private static final String[] PROVEEDORES = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private LocationResult locationResult;

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			entrega(location);
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable sinRespuesta = new Runnable() {
		public void run() {
			Location ultima = null;
			for (String proveedor : PROVEEDORES) {
				Location location = ultimaConocida(proveedor);
				// Keeps the stored fix with the largest getTime; for example, times 1000 and 2000
				// pick the fix at 2000.
				if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
					ultima = location;
				}
			}
			entrega(ultima);
		}
	};

	public void getLocation(Context context, LocationResult result) {
		this.locationResult = result;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String proveedor : PROVEEDORES) {
			if (this.locationManager.isProviderEnabled(proveedor)) {
				// minTime and minDistance of 0 take the very first update, which ends the request
				// anyway.
				this.locationManager.requestLocationUpdates(proveedor, 0, 0, this.locationListener, Looper.getMainLooper());
			}
		}
		this.handler.postDelayed(this.sinRespuesta, ESPERA_MS);
	}

	private Location ultimaConocida(String proveedor) {
		// A disabled provider is skipped even when it has a stored fix.
		return this.locationManager.isProviderEnabled(proveedor) ? this.locationManager.getLastKnownLocation(proveedor) : null;
	}

	private void entrega(Location location) {
		// The timeout and the updates are cancelled before gotLocation so the other path does not
		// deliver a second result.
		this.handler.removeCallbacks(this.sinRespuesta);
		this.locationManager.removeUpdates(this.locationListener);
		this.locationResult.gotLocation(location);
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

}
