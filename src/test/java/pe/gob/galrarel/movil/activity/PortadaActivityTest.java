/*
 * Drives PortadaActivity through Robolectric as a user would. Each test starts from the launcher
 * intent in arranca, taps views, sends swipes and back presses, and advances the paused main
 * looper with espera so that slides and delayed work finish. Pages are checked by one pixel of the
 * shown background, and icons by identity with the activity's bitmap fields. Location, geocoding,
 * camera, gallery and connectivity are played through shadows, and sending runs against a local
 * ServicioAlertas server. The dialog helpers act on the most recent dialog, so each step must
 * answer the dialog it has just opened.
 */
package pe.gob.galrarel.movil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import alertas.ServicioAlertas;
import pe.gob.galrarel.movil.R;

/** The app's jobs, from the manifest's launcher intent on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortadaActivityTest {

	private Intent lanzador;
	private PortadaActivity a;

	@Before
	public void arranca() {
		lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("pe.gob.galrarel.movil");
		a = Robolectric.buildActivity(PortadaActivity.class, lanzador).setup().get();
		// Camera and microphone are reported present by default; sinCamaraNiMicrofonoAvisa turns
		// them off again.
		conCamaraYMicrofono(true);
		// One second lets the start-up work settle before each test acts.
		espera(1000);
	}

	private void espera(long ms) {
		// idleFor moves the looper's clock forward and runs every task due within it, so these
		// delays are simulated, not slept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Bitmap imagen(int id) {
		// Assumes the ImageView holds a BitmapDrawable. The bitmap itself is returned, so
		// assertSame can compare it with the activity's fields.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The colour of the page on show, against the colour of the page's drawable. */
	private void assertPagina(int drawable) {
		// Of the two background views, the visible one is taken as the page on show.
		int fondo = a.findViewById(R.id.imgFondo01).getVisibility() == View.VISIBLE ? R.id.imgFondo01 : R.id.imgFondo02;
		// Pixel (2, 2) stands for the whole page, so two drawables that share that pixel's colour
		// cannot be told apart.
		assertEquals(BitmapFactory.decodeResource(a.getResources(), drawable).getPixel(2, 2), imagen(fondo).getPixel(2, 2));
	}

	private void assertTipo(int tipo, int fondo, Bitmap popup, Bitmap boton) {
		assertEquals(tipo, a.tipoActual);
		assertPagina(fondo);
		assertSame(popup, imagen(R.id.btnPopupInformacion));
		assertSame(boton, imagen(R.id.btnMasInformacion));
	}

	private void desliza(float desde, float hasta) {
		// Both events share the same time and a y of 300; only x differs, so 100 to 400 is a move
		// of 300 to the right.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, desde, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, hasta, 300, 0));
	}

	private void pulsa(int id) {
		a.findViewById(id).performClick();
		// One second after each tap covers the slide or dialog the tap starts.
		espera(1000);
	}

	private AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void responde(int boton) {
		dialogo().getButton(boton).performClick();
		espera(100);
	}

	private String mensaje() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	@Test
	public void arranqueMuestraLaPortada() {
		// The launcher intent must resolve to PortadaActivity, which also checks the manifest's
		// launcher entry.
		assertEquals(PortadaActivity.class.getName(), lanzador.getComponent().getClassName());
		assertSame(a.opcion_01_on, imagen(R.id.btnOpcion01));
		assertSame(a.opcion_02, imagen(R.id.btnOpcion02));
		assertSame(a.opcion_03, imagen(R.id.btnOpcion03));
		assertSame(a.opcion_04, imagen(R.id.btnOpcion04));
		assertSame(a.opcion_05, imagen(R.id.btnOpcion05));
		assertPagina(R.drawable.fondo_01);
		assertSame(a.popup01, imagen(R.id.btnPopupInformacion));
		assertEquals(3, a.tableRowBotones1.getChildCount());
		assertEquals(2, a.tableRowBotones2.getChildCount());
		assertEquals(View.VISIBLE, a.btnAlerta.getVisibility());
		assertEquals(View.GONE, a.layoutFlechasCentro.getVisibility());
		assertEquals(a.urlAjax, a.<android.widget.EditText>findViewById(R.id.txtIp).getText().toString());
	}

	@Test
	public void deslizarRecorreLosTiposYDaLaVuelta() {
		// A right swipe from type 1 wraps back to 5, and a left swipe returns to 1.
		desliza(100, 400);
		espera(1000);
		assertTipo(5, R.drawable.fondo_05, a.popup05, a.boton_alerta05);
		desliza(400, 100);
		espera(1000);
		assertTipo(1, R.drawable.fondo_01, a.popup01, a.boton_alerta01);
		// a swipe during the slide is ignored
		desliza(400, 100);
		desliza(400, 100);
		espera(1000);
		// Only the first of the two quick swipes counts, so type 1 becomes 2, not 3.
		assertTipo(2, R.drawable.fondo_02, a.popup02, a.boton_alerta02);
	}

	@Test
	public void tocarUnaBolaSaltaASuTipo() {
		// The first ball of the second row is type 4 and the second ball of the first row is type
		// 2, so the balls follow the types in row order.
		a.tableRowBotones2.getChildAt(0).performClick();
		espera(1000);
		assertTipo(4, R.drawable.fondo_04, a.popup04, a.boton_alerta04);
		a.tableRowBotones1.getChildAt(1).performClick();
		espera(1000);
		assertTipo(2, R.drawable.fondo_02, a.popup02, a.boton_alerta02);
	}

	@Test
	public void informativoTieneDocePaginasConFlechasYDeslizar() {
		pulsa(R.id.btnOpcion02);
		assertSame(a.opcion_02_on, imagen(R.id.btnOpcion02));
		assertSame(a.opcion_01, imagen(R.id.btnOpcion01));
		assertEquals(View.VISIBLE, a.layoutFlechasCentro.getVisibility());
		assertEquals(View.GONE, a.tableLayoutBotones.getVisibility());
		assertPagina(R.drawable.fondo_informativo_01);
		// Previous from page 1 wraps to 12, and Next from 12 wraps back to 1.
		pulsa(R.id.btnPrev);
		assertEquals(12, a.tipoActualInformativo);
		assertPagina(R.drawable.fondo_informativo_12);
		pulsa(R.id.btnNext);
		assertPagina(R.drawable.fondo_informativo_01);
		// A left swipe acts as Next here, so page 1 becomes 2.
		desliza(400, 100);
		espera(1000);
		assertEquals(2, a.tipoActualInformativo);
		assertPagina(R.drawable.fondo_informativo_02);
	}

	@Test
	public void ayudaTieneTresPaginas() {
		pulsa(R.id.btnOpcion04);
		assertSame(a.opcion_04_on, imagen(R.id.btnOpcion04));
		assertPagina(R.drawable.fondo_ayuda_01);
		pulsa(R.id.btnNext);
		pulsa(R.id.btnNext);
		assertPagina(R.drawable.fondo_ayuda_03);
		// Next from page 3 wraps to 1, and the right swipe from 1 wraps back to 3.
		pulsa(R.id.btnNext);
		assertEquals(1, a.tipoActualAyuda);
		assertPagina(R.drawable.fondo_ayuda_01);
		desliza(100, 400);
		espera(1000);
		assertEquals(3, a.tipoActualAyuda);
		assertPagina(R.drawable.fondo_ayuda_03);
	}

	@Test
	public void compartirAbreElSelector() {
		pulsa(R.id.btnOpcion03);
		// getNextStartedActivity takes the oldest started intent not yet taken, here the chooser.
		Intent selector = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("\"Postula con la Tuya\""));
		// Sharing does not change the current option.
		assertEquals(1, a.opcionActual);
	}

	@Test
	public void llamarMarcaLaLineaGratuita() {
		pulsa(R.id.btnOpcion05);
		Intent llamada = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals(Uri.parse("tel:0800555010"), llamada.getData());
	}

	@Test
	public void atrasDeshaceLosPasosYPreguntaAntesDeSalir() {
		// a step taken on option 1 is dropped, not replayed, when back returns there from option 2
		desliza(400, 100);
		espera(1000);
		pulsa(R.id.btnOpcion02);
		pulsa(R.id.btnNext);
		a.onBackPressed();
		espera(1000);
		assertEquals(1, a.tipoActualInformativo);
		assertPagina(R.drawable.fondo_informativo_01);
		a.onBackPressed();
		espera(1000);
		assertEquals(1, a.opcionActual);
		assertSame(a.opcion_01_on, imagen(R.id.btnOpcion01));
		// A pointer of 0 means no steps are left, so the next back asks before leaving.
		assertEquals(0, a.punteroPila);

		a.onBackPressed();
		assertEquals("¿Desea salir de la aplicación?", mensaje());
		// Declining keeps the activity and the pointer at 0; cancelling the dialog does the same.
		responde(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		assertEquals(0, a.punteroPila);
		a.onBackPressed();
		dialogo().cancel();
		espera(100);
		assertEquals(0, a.punteroPila);
		a.onBackPressed();
		responde(AlertDialog.BUTTON_POSITIVE);
		// isFinishing only reports that finish was called; the activity is not destroyed here.
		assertTrue(a.isFinishing());
	}

	@Test
	public void atrasCierraPopupsYPreguntaAntesDeCerrarElPanel() {
		pulsa(R.id.btnAlerta);
		pulsa(R.id.btnAdjuntoMapa);
		// The first back closes only the map popup and leaves the alert panel open.
		a.onBackPressed();
		assertEquals(View.GONE, a.layoutPopupMapa.getVisibility());
		assertEquals(View.VISIBLE, a.layoutSubpantallaAlerta.getVisibility());
		a.onBackPressed();
		assertEquals("¿Desea cancelar el registro?", mensaje());
		responde(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, a.layoutSubpantallaAlerta.getVisibility());
		a.onBackPressed();
		responde(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, a.layoutSubpantallaAlerta.getVisibility());
		assertEquals(0, a.punteroPila);

		// another option chosen over the panel and its map popup closes both, and back returns
		pulsa(R.id.btnAlerta);
		pulsa(R.id.btnAdjuntoMapa);
		pulsa(R.id.btnOpcion04);
		// The dialog that the option change opens is accepted, which closes the panel together
		// with its popup.
		responde(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, a.layoutPopupMapa.getVisibility());
		// Back then returns to option 1 with no steps left.
		a.onBackPressed();
		espera(1000);
		assertEquals(1, a.opcionActual);
		assertEquals(0, a.punteroPila);
	}

	private LocationManager ubicacion() {
		return (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
	}

	private Location fix(String proveedor, double lat, double lon, long time) {
		Location location = new Location(proveedor);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(154);
		location.setAccuracy(12);
		location.setTime(time);
		return location;
	}

	/** A geocoder whose place names the point it was asked for. */
	@Implements(Geocoder.class)
	public static class GeocoderDePrueba {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			// The feature name carries the coordinates, so the place text shows which point was
			// geocoded.
			address.setFeatureName(latitude + "," + longitude);
			address.setLocality("Lima");
			address.setSubAdminArea("Lima Metropolitana");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = GeocoderDePrueba.class)
	public void elMapaSigueLaUbicacionYEscribeElLugar() {
		shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Five seconds reach the map's set-up, but the camera is still at latitude 0.
		espera(5000);
		// the map is set up without holding the main thread: the camera moves 3 s later
		assertEquals(0, a.mapFragment.getMap().getCameraPosition().target.latitude, 0);
		espera(3000);
		assertEquals(a.latDefecto, a.mapFragment.getMap().getCameraPosition().target.latitude, 0);
		assertEquals(a.lonDefecto, a.lon, 0);
		// The place text joins the feature, the locality and the sub-admin area with " - ".
		assertEquals(a.latDefecto + "," + a.lonDefecto + " - Lima - Lima Metropolitana", a.txtAlertaLugar.getText().toString());

		// The fix reaches listeners of the GPS provider; 100 ms of looper time lets the map and
		// the place text follow it.
		shadowOf(ubicacion()).simulateLocation(fix(LocationManager.GPS_PROVIDER, -12.05, -77.04, 1));
		espera(100);
		assertEquals(-12.05, a.mapFragment.getMap().getCameraPosition().target.latitude, 0);
		assertEquals(-77.04, a.lon, 0);
		// prec takes the fix's accuracy, which fix sets to 12.
		assertEquals(12, a.prec, 0);
		assertEquals("-12.05,-77.04 - Lima - Lima Metropolitana", a.txtAlertaLugar.getText().toString());

		// Each pass opens the map popup and closes it a different way: the close button, the
		// accept button, then back for 0.
		for (int cierre : new int[] { R.id.btnCerrarPopupMapa, R.id.btnAceptarPopupMapa, 0 }) {
			pulsa(R.id.btnAdjuntoMapa);
			assertEquals(View.VISIBLE, a.layoutPopupMapa.getVisibility());
			if (cierre == 0) {
				a.onBackPressed();
			} else {
				pulsa(cierre);
			}
			assertEquals(View.GONE, a.layoutPopupMapa.getVisibility());
		}
		assertEquals(0, a.punteroPila);
	}

	@Test
	public void sinFixElMapaTomaLaUltimaUbicacionConocidaMasNueva() {
		shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(ubicacion()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(ubicacion()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -13.1, -74.2, 1000));
		shadowOf(ubicacion()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -16.4, -71.5, 2000));
		// With both providers on and no fresh fix, the map keeps its default position at 8 s.
		espera(8000);
		assertEquals(a.latDefecto, a.lat, 0);
		// Twenty more seconds pass MyLocation2's timeout, which picks the newer stored fix: 2000
		// beats 1000, so the network fix at -16.4 wins.
		espera(20000);
		assertEquals(-16.4, a.lat, 0);
		assertEquals(-71.5, a.mapFragment.getMap().getCameraPosition().target.longitude, 0);
	}

	private static Bitmap foto(int color) {
		// At 1000 by 600, comprime decodes with a sample of 1, since 1000 / 2 is below 800.
		Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static byte[] imagenJpeg(int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		foto(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Plays the gallery or the camera app: it answers with content of its own. */
	private void devuelveContenido(String accion, byte[] datos, int resultado) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(accion, intent.getAction());
		// The URI is built from the data's hash, so different payloads get different URIs within
		// one test.
		Uri contenido = Uri.parse("content://media/external/file/" + Arrays.hashCode(datos));
		shadowOf(a.getContentResolver()).registerInputStream(contenido, new ByteArrayInputStream(datos));
		// receiveResult delivers the result to the activity's onActivityResult as if the started
		// app had finished.
		shadowOf(a).receiveResult(intent, resultado, new Intent().setData(contenido));
	}

	private void adjuntaImagenDeGaleria(byte[] datos) {
		pulsa(R.id.btnAdjuntoFoto);
		// Item 1 of the image dialog is the gallery; item 0 is the camera.
		shadowOf(dialogo()).clickOnItem(1);
		devuelveContenido(Intent.ACTION_PICK, datos, Activity.RESULT_OK);
	}

	private void adjuntaVideo(byte[] datos, int resultado) {
		pulsa(R.id.btnAdjuntoVideo);
		devuelveContenido(MediaStore.ACTION_VIDEO_CAPTURE, datos, resultado);
	}

	private File archivo(Map<String, String> adjunto, String prefijo) {
		// Rebuilds the stored file path from ruta and archivo, with an optional prefix such as
		// comprimido_.
		return new File(adjunto.get("ruta"), prefijo + adjunto.get("archivo"));
	}

	private void conCamaraYMicrofono(boolean hay) {
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, hay);
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, hay);
		shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, hay);
	}

	@Test
	public void adjuntaFotoImagenAudioYVideo() throws Exception {
		conCamaraYMicrofono(true);
		pulsa(R.id.btnAlerta);
		pulsa(R.id.btnAdjuntoFoto);
		shadowOf(dialogo()).clickOnItem(0);
		Intent camara = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// The camera answers with a bitmap in the data extra, which Multimedia saves as a JPEG
		// itself.
		shadowOf(a).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto(0xFF3366CC)));
		byte[] galeria = imagenJpeg(0xFFCC6633);
		adjuntaImagenDeGaleria(galeria);
		pulsa(R.id.btnAdjuntoAudio);
		// Pressing the recording dialog's button ends the audio at once, making it attachment 3.
		responde(AlertDialog.BUTTON_POSITIVE);
		byte[] video = "un video".getBytes("UTF-8");
		// The cancelled video adds nothing, so there are four attachments, not five.
		adjuntaVideo(video, Activity.RESULT_CANCELED);
		adjuntaVideo(video, Activity.RESULT_OK);

		assertEquals(4, a.multimedia.getMapAdjuntos().size());
		assertEquals(4, a.linearLayoutAlertaAdjunto.getChildCount());
		String[] tipos = { "1", "2", "3", "4" };
		for (int i = 0; i < 4; i++) {
			Map<String, String> adjunto = a.multimedia.getMapAdjuntos().get(i);
			assertEquals(tipos[i], adjunto.get("tipo"));
			// Only the photo and the gallery image, at indices 0 and 1, have a comprimido_ copy.
			assertEquals(i < 2, archivo(adjunto, "comprimido_").exists());
		}
		// The gallery image is copied byte for byte, not re-encoded.
		assertTrue(Arrays.equals(galeria, Files.readAllBytes(archivo(a.multimedia.getMapAdjuntos().get(1), "").toPath())));
		assertTrue(Arrays.equals(video, Files.readAllBytes(archivo(a.multimedia.getMapAdjuntos().get(3), "").toPath())));
	}

	@Test
	public void sinCamaraNiMicrofonoAvisa() {
		conCamaraYMicrofono(false);
		pulsa(R.id.btnAlerta);
		pulsa(R.id.btnAdjuntoFoto);
		assertEquals("Dispositivo no soporta cámara", ShadowToast.getTextOfLatestToast());
		pulsa(R.id.btnAdjuntoAudio);
		assertEquals("Dispositivo no soporta micrófono", ShadowToast.getTextOfLatestToast());
		// Without the features, the buttons show toasts and start no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void elFormularioPideEntidadYLugar() {
		// The third ball of the first row selects type 3, whose label the form shows.
		a.tableRowBotones1.getChildAt(2).performClick();
		espera(1000);
		pulsa(R.id.btnAlerta);
		assertEquals(View.VISIBLE, a.layoutSubpantallaAlerta.getVisibility());
		assertEquals("Patrimonio Cultural", a.lblAlertaTipo.getText().toString());
		a.txtAlertaLugar.setText("");
		pulsa(R.id.btnAlertaEnviar);
		// A blank entity and a blank place each get a field error under the validation message.
		assertEquals(a.getString(R.string.resultado_error_validacion), mensaje());
		assertNotNull(a.txtAlertaEntidad.getError());
		assertNotNull(a.txtAlertaLugar.getError());
		a.txtAlertaEntidad.setText("  Municipalidad de Lima  ");
		pulsa(R.id.btnAlertaEnviar);
		assertNull(a.txtAlertaEntidad.getError());
		assertNotNull(a.txtAlertaLugar.getError());
		// Surrounding spaces are trimmed from the field itself, not only for the check.
		assertEquals("Municipalidad de Lima", a.txtAlertaEntidad.getText().toString());
		assertEquals(View.GONE, a.layoutPopupMasDatos.getVisibility());
		a.txtAlertaLugar.setText("Jr. Lampa 500");
		pulsa(R.id.btnAlertaEnviar);
		// With both fields valid, the extra-data popup opens instead of sending at once.
		assertEquals(View.VISIBLE, a.layoutPopupMasDatos.getVisibility());

		pulsa(R.id.btnCerrarPopupMasDatos);
		pulsa(R.id.btnAlertaCancelar);
		responde(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, a.layoutSubpantallaAlerta.getVisibility());
		assertEquals(0, a.punteroPila);
	}

	/** Fills the form, confirms the send and waits for the service's answer. */
	private void envia(String url) throws Exception {
		// the map, set up 5 s after the start and centred 3 s later, writes its place into lugar
		espera(8000);
		a.<android.widget.EditText>findViewById(R.id.txtIp).setText(url);
		a.txtAlertaEntidad.setText("Municipalidad de Jesús María");
		a.txtAlertaLugar.setText("Jr. Lampa 500");
		pulsa(R.id.btnAlertaEnviar);
		a.txtAlertaNombre.setText("Ana");
		pulsa(R.id.btnAceptarPopupMasDatos);
		assertEquals("Se enviará la alerta. ¿Confirma?", mensaje());
		// Cleared so that the wait below can tell when this send's answer arrives.
		a.mResultadoRegistro = null;
		responde(AlertDialog.BUTTON_POSITIVE);
		// Polls for at most 400 rounds of 25 ms real time, so that work off the main thread can
		// progress, running 10 ms of looper time each round for the answer's callback. It stops at
		// once when no network is reported, since nothing is sent then.
		for (int i = 0; i < 400 && a.mResultadoRegistro == null && a.utiles.isNetworkAvailable(); i++) {
			Thread.sleep(25);
			espera(10);
		}
	}

	@Test
	public void enviaLaAlertaConSusAdjuntos() throws Exception {
		File carpeta = Files.createTempDirectory("alertas").toFile();
		HttpServer servicio = ServicioAlertas.inicia(0, carpeta);
		try {
			pulsa(R.id.btnAlerta);
			byte[] galeria = imagenJpeg(0xFF2E7D32);
			adjuntaImagenDeGaleria(galeria);
			byte[] video = "un video".getBytes("UTF-8");
			adjuntaVideo(video, Activity.RESULT_OK);
			Map<String, String> imagen = a.multimedia.getMapAdjuntos().get(0);
			Map<String, String> grabacion = a.multimedia.getMapAdjuntos().get(1);

			// The URL uses the port the server actually bound, read back from getAddress.
			envia("http://127.0.0.1:" + servicio.getAddress().getPort() + ServicioAlertas.RUTA);

			assertEquals("Se envió la alerta correctamente.", mensaje());
			// The test expects the first alert stored under alerta_1, with each attachment under
			// its file name and the form as alerta.json.
			File recibida = new File(carpeta, "alerta_1");
			// The server receives an image's comprimido_ copy, not the original.
			assertTrue(Arrays.equals(Files.readAllBytes(archivo(imagen, "comprimido_").toPath()),
					Files.readAllBytes(new File(recibida, imagen.get("archivo")).toPath())));
			assertTrue(Arrays.equals(video, Files.readAllBytes(new File(recibida, grabacion.get("archivo")).toPath())));
			String alerta = new String(Files.readAllBytes(new File(recibida, "alerta.json").toPath()), "UTF-8");
			assertTrue(alerta.contains("\"entidad\": \"Municipalidad de Jesús María\""));
			assertTrue(alerta.contains("\"size\": 2"));
			// A successful send clears the form, the attachment list and its layout, and closes
			// the panel.
			assertEquals("", a.txtAlertaEntidad.getText().toString());
			assertEquals(0, a.multimedia.getMapAdjuntos().size());
			assertEquals(0, a.linearLayoutAlertaAdjunto.getChildCount());
			assertEquals(View.GONE, a.layoutSubpantallaAlerta.getVisibility());
			assertEquals(0, a.punteroPila);
		} finally {
			servicio.stop(0);
		}
	}

	@Test
	public void sinServicioOSinRedAvisaYGuardaElFormulario() throws Exception {
		HttpServer parado = ServicioAlertas.inicia(0, Files.createTempDirectory("alertas").toFile());
		// Stopping the server right away leaves a port with nothing listening, so the send fails
		// to connect.
		parado.stop(0);
		pulsa(R.id.btnAlerta);
		adjuntaImagenDeGaleria(imagenJpeg(0xFF000000));
		envia("http://127.0.0.1:" + parado.getAddress().getPort() + ServicioAlertas.RUTA);
		assertEquals("Error en el envío, intente nuevamente.", mensaje());

		// With no active network the check fails before any request, and the form and its
		// attachment stay for a retry.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		envia("http://127.0.0.1:" + parado.getAddress().getPort() + ServicioAlertas.RUTA);
		assertEquals(a.getString(R.string.resultado_error_sin_conexion_mensaje), mensaje());

		assertEquals("Municipalidad de Jesús María", a.txtAlertaEntidad.getText().toString());
		assertEquals(1, a.multimedia.getMapAdjuntos().size());
		assertEquals(View.VISIBLE, a.layoutSubpantallaAlerta.getVisibility());
	}

}
