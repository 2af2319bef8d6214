/*
 * Boots PortadaActivity from the launcher intent and advances the paused main looper by nine
 * seconds of simulated time, so that delayed start-up work runs. It then renders the decor view
 * into a bitmap saved as PNG and prints the state fields a reader needs to check the start screen
 * by eye. Nothing is asserted, so the run fails only on an exception.
 */
package pe.gob.galrarel.movil.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pe.gob.galrarel.movil.R;

/**
 * Starts the app under Robolectric, its host here, from the manifest's launcher intent; prints
 * what the screen shows and draws it into target/portada.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("pe.gob.galrarel.movil");
		// setup drives create, start, resume and visible, so the layout is inflated and laid out
		// before it is drawn.
		PortadaActivity a = Robolectric.buildActivity(PortadaActivity.class, lanzador).setup().get();
		// Nine simulated seconds cover the map's set-up at 5 s and its centring 3 s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));

		View pantalla = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
		// throw.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The path is relative to the working directory of the test run.
		File png = new File("target/portada.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Arrancó " + lanzador.getComponent().getClassName() + " (" + a.getString(R.string.app_name) + ")");
		System.out.println("  opción " + a.opcionActual + ", tipo de alerta " + a.tipoActual + " (" + a.tableRowBotones1.getChildCount()
				+ " + " + a.tableRowBotones2.getChildCount() + " bolas), botón de alerta " + (a.btnAlerta.isShown() ? "visible" : "oculto"));
		System.out.println("  servicio (txtIp): " + ((EditText) a.findViewById(R.id.txtIp)).getText());
		System.out.println("  mapa: " + (a.mapFragment == null ? "sin preparar" : "centrado en " + a.lat + ", " + a.lon));
		System.out.println("  pantalla dibujada en " + png.getAbsolutePath());
	}

}
