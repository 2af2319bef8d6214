/*
 * Builds the dialog that Multimedia.grabaAudio3 shows once the recorder has started, and sends its
 * one button press back to the hosting activity through ConfirmacionDialogListener.
 */
package pe.gob.galrarel.movil.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shown while audio is being recorded. Its only button ends the recording through the activity
 * that shows it, which must implement ConfirmacionDialogListener.
 */
public class ConfirmacionFragment extends DialogFragment {

	public interface ConfirmacionDialogListener {
		void onFinishDialogConfirmacion();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only the button may end the recording.
		setCancelable(false);

		return new AlertDialog.Builder(getActivity())
		.setTitle("Grabando audio")
		.setMessage("Pulse Terminar para detener la grabación y adjuntarla.")
		.setPositiveButton("Terminar", new DialogInterface.OnClickListener() {
			// The activity is cast only when the button is pressed, so a host that does not
			// implement ConfirmacionDialogListener fails with ClassCastException at that moment,
			// not when the dialog is shown.
			public void onClick(DialogInterface dialog, int which) {
				((ConfirmacionDialogListener) getActivity()).onFinishDialogConfirmacion();
			}
		})
		.create();
	}

}
