package pe.gob.galrarel.movil.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities. It is a support FragmentActivity, so the map fragment of the
 * layout and the recording dialog are handled by getSupportFragmentManager.
 */
public class BetterActivity extends FragmentActivity {

}
