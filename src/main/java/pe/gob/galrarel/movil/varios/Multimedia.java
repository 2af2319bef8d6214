/*
 * Starts the camera, gallery and video apps under the request codes and records audio itself, and
 * the activity must forward every result to onActivityResult. A RESULT_OK there becomes a file in
 * directorio, a comprimido_ copy for images, and an entry in mapAdjuntos with its line in
 * layoutAdjuntos. creaDirectorio must run before creaDirectorioCache and before any result
 * arrives, since both build on directorio. grabaAudio3 keeps the recorder and its file in
 * mediaRecorder and grabacion until the AUDIO result stops it. Resource decoding and comprime
 * share calculaInSampleSize to decode large images at reduced size.
 */
package pe.gob.galrarel.movil.varios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pe.gob.galrarel.movil.fragment.ConfirmacionFragment;

/**
 * The alert's attachments and the decoding of the app's images. The camera's photo, the gallery's
 * image and the camera's video are saved into the media folder; an audio recording is made in the
 * cache folder and moved into the media folder when it ends well. Each attachment is a map with
 * tipo (1 camera photo, 2 gallery image, 3 audio, 4 video), archivo (the file name) and ruta (its
 * folder), and shows as an item in the attachment layout. Images also get a smaller JPEG copy,
 * comprimido_ plus the name, which is what the alert sends.
 */
public class Multimedia {

	/**
	 * Request codes. The activity ends an in-app recording with onActivityResult(AUDIO,
	 * RESULT_OK, null).
	 */
	public static final int AUDIO = 1;
	public static final int FOTO = 2;
	public static final int GALERIA = 3;
	public static final int VIDEO = 4;

	private static final String CARPETA = "PostulaConLaTuya";
	/**
	 * Indexed by the tipo value, 1 to 4, so index 0 is never read.
	 */
	private static final String[] NOMBRES_TIPO = { "", "Foto", "Imagen", "Audio", "Video" };
	/**
	 * Copies are decoded at no less than 800 on each side unless the original is smaller, then
	 * written at JPEG quality 70.
	 */
	private static final int LADO_COMPRIMIDO = 800;
	private static final int CALIDAD_COMPRIMIDO = 70;

	private final FragmentActivity activity;
	private final LinearLayout layoutAdjuntos;
	private final int versionSdk;
	private final int versionAac;
	/**
	 * Filled in the order attachments succeed, and kept one for one with the children of
	 * layoutAdjuntos until reseteaLista clears both.
	 */
	private final List<Map<String, String>> mapAdjuntos = new ArrayList<Map<String, String>>();

	private File directorio;
	private File directorioCache;
	/**
	 * Set by grabaAudio3 and read by the AUDIO branch of onActivityResult; it keeps pointing at
	 * the last recording.
	 */
	private File grabacion;
	private MediaRecorder mediaRecorder;

	/**
	 * versionSdk is the device's SDK level; from versionAac on, audio is recorded as AAC in an
	 * .m4a, below it as AMR in a .3gp.
	 */
	public Multimedia(FragmentActivity activity, View view, LinearLayout layoutAdjuntos, int versionSdk, int versionAac) {
		this.activity = activity;
		this.layoutAdjuntos = layoutAdjuntos;
		this.versionSdk = versionSdk;
		this.versionAac = versionAac;
	}

	public void creaDirectorio() {
		this.directorio = new File(Environment.getExternalStorageDirectory(), CARPETA);
		this.directorio.mkdirs();
	}

	public void creaDirectorioCache() {
		// The cache folder lies inside directorio, so creaDirectorio must run first, and a
		// finished recording is later moved up into directorio by renameTo.
		this.directorioCache = new File(this.directorio, "cache");
		this.directorioCache.mkdirs();
	}

	public List<Map<String, String>> getMapAdjuntos() {
		// The list itself is returned, so callers see later additions and the clearing done by
		// reseteaLista.
		return this.mapAdjuntos;
	}

	public void reseteaLista() {
		this.mapAdjuntos.clear();
		this.layoutAdjuntos.removeAllViews();
	}

	/**
	 * Asks whether to take a photo with the camera or to pick an image from the gallery.
	 */
	public void seleccionaImagen() {
		new AlertDialog.Builder(this.activity)
		.setTitle("Adjuntar imagen")
		.setItems(new String[] { "Tomar foto", "Elegir de la galería" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FOTO);
				} else {
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALERIA);
				}
			}
		})
		.show();
	}

	public void grabaVideo() {
		this.activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO);
	}

	/**
	 * Records from the microphone until the button of ConfirmacionFragment is pressed.
	 */
	public void grabaAudio3() {
		// Example: with versionSdk 16 and versionAac 10, aac is true and the file is audio_ plus
		// the millis plus .m4a, recorded as MPEG-4 with AAC.
		boolean aac = this.versionSdk >= this.versionAac;
		this.grabacion = new File(this.directorioCache, "audio_" + System.currentTimeMillis() + (aac ? ".m4a" : ".3gp"));
		this.mediaRecorder = new MediaRecorder();
		// MediaRecorder requires this order: source, then output format, then encoder and output
		// file, then prepare before start; a step out of order throws IllegalStateException.
		this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.mediaRecorder.setOutputFormat(aac ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP);
		this.mediaRecorder.setAudioEncoder(aac ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
		this.mediaRecorder.setOutputFile(this.grabacion.getAbsolutePath());
		try {
			this.mediaRecorder.prepare();
			this.mediaRecorder.start();
		} catch (Exception e) {
			// The half-set recorder is released so the next attempt starts fresh, and no dialog is
			// shown.
			terminaGrabacion();
			Toast.makeText(this.activity, "No se pudo iniciar la grabación", Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog's button leads back through the activity to onActivityResult with AUDIO,
		// which stops the recorder.
		new ConfirmacionFragment().show(this.activity.getSupportFragmentManager(), "confirmacion");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == AUDIO) {
			// The recorder is stopped before the result code is checked, so it is released even
			// when the result is not RESULT_OK.
			terminaGrabacion();
		}
		if (resultCode != Activity.RESULT_OK || requestCode < AUDIO || requestCode > VIDEO) {
			return;
		}
		// Example: GALERIA (3) gives tipo "2", and AUDIO (1) gives "3".
		String tipo = requestCode == FOTO ? "1" : requestCode == GALERIA ? "2" : requestCode == AUDIO ? "3" : "4";
		try {
			File archivo;
			if (requestCode == FOTO) {
				// Without EXTRA_OUTPUT the camera app hands its photo back as the extra data.
				archivo = new File(this.directorio, "foto_" + System.currentTimeMillis() + ".jpg");
				guardaJpeg((Bitmap) intent.getExtras().get("data"), archivo, 100);
			} else if (requestCode == GALERIA) {
				archivo = new File(this.directorio, "imagen_" + System.currentTimeMillis() + ".jpg");
				copia(intent.getData(), archivo);
			} else if (requestCode == VIDEO) {
				archivo = new File(this.directorio, "video_" + System.currentTimeMillis() + ".mp4");
				copia(intent.getData(), archivo);
			} else {
				archivo = new File(this.directorio, this.grabacion.getName());
				// The recording keeps its name and moves from the cache folder into directorio.
				this.grabacion.renameTo(archivo);
			}
			if (requestCode == FOTO || requestCode == GALERIA) {
				// Only images get the comprimido_ copy; audio and video are kept as they are.
				comprime(archivo);
			}
			// Reached only when every file step succeeded, so an IOException leaves the list and
			// the layout unchanged.
			agregaAdjunto(tipo, archivo);
		} catch (IOException e) {
			Toast.makeText(this.activity, "No se pudo adjuntar el archivo", Toast.LENGTH_LONG).show();
		}
	}

	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the bounds into options and allocates no pixels; the second
		// uses the sample size found from them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculaInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The largest power of two that keeps both sides at least the asked size.
	 */
	private static int calculaInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: a 3000 by 2000 image asked at 800 passes with 1500 by 1000, giving 2, then
		// fails at 750, so it decodes at 1500 by 1000. An image already smaller than asked keeps
		// 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private void terminaGrabacion() {
		if (this.mediaRecorder != null) {
			try {
				this.mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded yet.
			}
			// release runs even after a failed stop, and clearing the field makes a second call do
			// nothing.
			this.mediaRecorder.release();
			this.mediaRecorder = null;
		}
	}

	private void copia(Uri uri, File destino) throws IOException {
		InputStream in = this.activity.getContentResolver().openInputStream(uri);
		// A null stream becomes an IOException and is handled like any other copy failure.
		if (in == null) {
			throw new IOException("sin contenido: " + uri);
		}
		OutputStream out = new FileOutputStream(destino);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read gives -1 only at the end of the stream; a zero-length read keeps the loop
			// going.
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private void comprime(File archivo) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(archivo.getPath(), options);
		options.inSampleSize = calculaInSampleSize(options, LADO_COMPRIMIDO, LADO_COMPRIMIDO);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(archivo.getPath(), options);
		guardaJpeg(bitmap, new File(archivo.getParentFile(), "comprimido_" + archivo.getName()), CALIDAD_COMPRIMIDO);
		// A failed decode yields null, which guardaJpeg reports as an IOException before this line
		// is reached; otherwise only the written file is kept.
		bitmap.recycle();
	}

	private static void guardaJpeg(Bitmap bitmap, File archivo, int calidad) throws IOException {
		if (bitmap == null) {
			throw new IOException("sin imagen para " + archivo);
		}
		OutputStream out = new FileOutputStream(archivo);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, calidad, out);
		} finally {
			out.close();
		}
	}

	private void agregaAdjunto(String tipo, File archivo) {
		Map<String, String> adjunto = new HashMap<String, String>();
		adjunto.put("tipo", tipo);
		adjunto.put("archivo", archivo.getName());
		adjunto.put("ruta", archivo.getParent());
		this.mapAdjuntos.add(adjunto);

		TextView item = new TextView(this.activity);
		item.setTextColor(Color.BLACK);
		// tipo is always "1" to "4" here; for example "4" shows Video followed by the file name.
		item.setText(NOMBRES_TIPO[Integer.parseInt(tipo)] + ": " + archivo.getName());
		this.layoutAdjuntos.addView(item);
	}

}
