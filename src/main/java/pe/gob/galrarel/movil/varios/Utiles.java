/*
 * Thin helpers bound to one activity: both error methods end in alerta, which builds and shows its
 * dialog at once, the network check asks the connectivity service, and the text checks work on the
 * string alone.
 */
package pe.gob.galrarel.movil.varios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Messages, the network check and the text checks of the alert form.
 */
public class Utiles {

	private final Activity activity;

	public Utiles(Activity activity) {
		this.activity = activity;
	}

	public void updateDisplayForError(int titulo, int mensaje) {
		// titulo and mensaje are string resource ids, resolved with getString before the dialog is
		// built.
		alerta(this.activity.getString(titulo), this.activity.getString(mensaje));
	}

	public void updateDisplayForError(String titulo, String mensaje) {
		alerta(titulo, mensaje);
	}

	/**
	 * A dialog with the title, the message and an OK button.
	 */
	public void alerta(String titulo, String mensaje) {
		new AlertDialog.Builder(this.activity)
		.setTitle(titulo)
		.setMessage(mensaje)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null network and a known but unconnected network both count as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * False for a missing or empty text.
	 */
	public boolean stringValido(String texto) {
		return texto != null && texto.length() > 0;
	}

	/**
	 * Escapes what would end or break a JSON string: the backslash, the double quote and line
	 * breaks.
	 */
	public String replaceEspeciales(String texto) {
		// The backslash goes first; replacing it later would double the backslashes just added.
		// Example: say "hi" becomes say \"hi\", and a line break becomes the two characters \n.
		return texto.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}

}
