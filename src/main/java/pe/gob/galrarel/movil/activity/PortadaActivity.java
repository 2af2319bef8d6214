/*
 * Runs one screen with a five-option menu, a five-page carousel of alert types with a report form
 * panel, a twelve-page informational carousel, a three-page help carousel, a map for choosing the
 * place, and the upload of a report. Each menu choice, page step, popup and the panel pushes a
 * [kind, valor1, valor2] row onto pila, and onBackPressed reads the top row to undo that step,
 * playing a page step in reverse or closing the popup or panel. A page change loads the outgoing
 * and incoming backgrounds into imgFondo01 and imgFondo02 through diskLruImageCache and slides one
 * over the other, while enTransicion makes taps and swipes wait until the change settles. The
 * map's camera center feeds lat, lon and the place field. Sending validates the form, asks for
 * confirmation and runs GetRegistroTask, which posts a JSON body with base64 attachments and
 * passes the parsed reply to handleRegistroResponse.
 */
package pe.gob.galrarel.movil.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import pe.gob.galrarel.movil.R;
import pe.gob.galrarel.movil.custom.Ball;
import pe.gob.galrarel.movil.fragment.ConfirmacionFragment;
import pe.gob.galrarel.movil.varios.DiskLruImageCache;
import pe.gob.galrarel.movil.varios.Multimedia;
import pe.gob.galrarel.movil.varios.MyLocation2;
import pe.gob.galrarel.movil.varios.Utiles;

public class PortadaActivity extends BetterActivity implements ConfirmacionFragment.ConfirmacionDialogListener{

	// url del web service
	String urlAjax = "https://apps1.servicio.example/alertas/WebResources.asmx/alertar";
	/**
	 * Set to this in onCreate; used wherever an inner listener or the task needs the activity,
	 * such as dialog builders, GetRegistroTask, MapsInitializer and MyLocation2.
	 */
	Activity activity=null;
	/**
	 * Helper built in onCreate; the screen relies on it for the network check, error and info
	 * dialogs, form validation and escaping of the base64 attachment data.
	 */
	Utiles utiles=null;

	public static final String TAG = PortadaActivity.class.getSimpleName();
	
	/**
	 * Built in onCreate after iniciaControles, because it takes linearLayoutAlertaAdjunto; it
	 * holds the attachment list that GetRegistroTask reads and reseteaPopupAlertas clears, and it
	 * receives every activity result.
	 */
	Multimedia multimedia=null;
	/**
	 * Decor view of the window, captured in onCreate, handed to multimedia and walked by
	 * unbindDrawables in onDestroy.
	 */
	View view = null;
	
	/**
	 * x1 and y1 are stored on ACTION_DOWN and x2 and y2 on ACTION_UP; only the x values decide a
	 * swipe.
	 */
	float x1,x2;
	float y1,y2;
	/**
	 * Menu option currently shown, set by muestraOpcion and starting at 1; swipes and the arrow
	 * buttons act only while it is 1, 2 or 4.
	 */
	int opcionActual = 1;
	
	/**
	 * Selected alert type, 1 to 5 and wrapping at both ends; it picks the panel label, the popup
	 * and alert-button bitmaps and the background, and it is sent as idtipo.
	 */
	int tipoActual = 1;
	/**
	 * Page of the informational carousel, 1 to 12, wrapping; reset to 1 whenever option 2 is
	 * shown.
	 */
	int tipoActualInformativo = 1;
	/**
	 * Page of the help carousel, 1 to 3, wrapping; reset to 1 whenever option 4 is shown.
	 */
	int tipoActualAyuda = 1;
	
		
	/**
	 * Every background bitmap is fetched through this cache by key string and drawable id, at the
	 * size tamano1_fondo.
	 */
	private DiskLruImageCache diskLruImageCache;
	
	// inicializamos la pila
	int pila[][] = new int[500][3];
	/**
	 * Index of the top row of pila. It is -1 when the stack is empty, rows above it hold stale
	 * values, and pila starts with 500 rows and doubles in addPila when it is full.
	 */
	int punteroPila = -1;
	/**
	 * True from the start of animaNext or animaPrev until the transition is released; while true,
	 * muestraOpcion, clickTipoAlerta, clickNext, clickPrev and swipes do nothing.
	 */
	private boolean enTransicion = false;
	
	/**
	 * Start at 0.0; overwritten by the location fix and again by every camera move, so the values
	 * posted as latitud and longitud are the last camera center.
	 */
	double lat=0.0d;
	double lon=0.0d;
	double prec=0.0d;
	
	/**
	 * Center used before any fix arrives, and whenever the fix reports a zero coordinate or cannot
	 * be read.
	 */
	double latDefecto = -12.085805766567953;
	double lonDefecto = -77.0262686535716;	
	
	double mar=0.0d;
	Marker marker;
	Marker markerCentro;
	/**
	 * Null until the delayed load in onCreate finds the map fragment; setUpMap and zoomycenter act
	 * on it.
	 */
	private GoogleMap mMap;
	
	SupportMapFragment mapFragment = null;
	
	private final String KEY_RS = "rs";
	/**
	 * The reply member read as a boolean in handleRegistroResponse; doInBackground also uses it as
	 * the key of the failure object it builds.
	 */
	private final String KEY_SUCCESS = "resultado";
    private final String KEY_MESSAGE = "message";
    /**
     * Parsed reply of the last send, written by GetRegistroTask.onPostExecute just before
     * handleRegistroResponse reads it.
     */
    protected JSONObject mResultadoRegistro;
    
    /**
     * The five menu buttons; each shows either its plain or its highlighted bitmap, and
     * clearOpciones puts all five back to plain.
     */
    protected ImageView btnOpcion01 = null;
	protected ImageView btnOpcion02 = null;
	protected ImageView btnOpcion03 = null;
	protected ImageView btnOpcion04 = null;
	protected ImageView btnOpcion05 = null;
	protected LinearLayout layoutFlechasCentro = null;
	protected ImageView btnPrev = null;
	protected ImageView btnNext = null;
	
	protected LinearLayout tableLayoutBotones = null;
	protected ImageView btnAlerta = null;
	protected ImageView btnMasInformacion = null;
	protected LinearLayout tableRowBotones1 = null;
	protected LinearLayout tableRowBotones2 = null;
	/**
	 * The report panel; whether it is VISIBLE is the state that cerrarAlertaCancelar checks.
	 */
	protected LinearLayout layoutSubpantallaAlerta = null;
	/**
	 * The map and más datos popups; their visibility decides whether cerrarPopupMapa and
	 * cerrarPopupMasDatos do anything.
	 */
	protected RelativeLayout layoutPopupMapa = null;
	protected RelativeLayout layoutPopupMasDatos = null;
	
	/**
	 * The eight form fields are all posted by GetRegistroTask, cleared by reseteaPopupAlertas and
	 * stripped of error marks by reseteaErrores.
	 */
	protected TextView lblAlertaTipo = null;
	protected EditText txtAlertaEntidad = null;
	protected EditText txtAlertaLugar = null;
	protected EditText txtAlertaHora = null;
	protected EditText txtAlertaMensaje = null;
	
	protected LinearLayout linearLayoutAlertaAdjunto = null;
	protected ImageView btnAdjuntoFoto = null;
	protected ImageView btnAdjuntoAudio = null;
	protected ImageView btnAdjuntoVideo = null;
	protected ImageView btnAdjuntoMapa = null;
	
	protected Button btnAlertaEnviar = null;
	protected Button btnAlertaLimpiar = null;
	protected Button btnAlertaCancelar = null;
	protected ImageButton btnCerrarPopupMapa = null;
	protected Button btnAceptarPopupMapa = null;
	protected ImageButton btnCerrarPopupMasDatos = null;
	protected EditText txtAlertaDni = null;
	protected EditText txtAlertaNombre = null;
	protected EditText txtAlertaEmail = null;
	protected EditText txtAlertaTelefono = null;
	protected Button btnAceptarPopupMasDatos = null;
	
	/**
	 * One popup bitmap per alert type; clickMuestraPopup picks the one matching tipoActual.
	 */
	Bitmap popup01 = null;
	Bitmap popup02 = null;
	Bitmap popup03 = null;
	Bitmap popup04 = null;
	Bitmap popup05 = null;
	
	/**
	 * Highlighted menu icons, shown on the button of the option that muestraOpcion has just
	 * selected.
	 */
	Bitmap opcion_01_on = null;
	Bitmap opcion_02_on = null;
	Bitmap opcion_03_on = null;
	Bitmap opcion_04_on = null;
	Bitmap opcion_05_on = null;
	
	Bitmap opcion_01 = null;
	Bitmap opcion_02 = null;
	Bitmap opcion_03 = null;
	Bitmap opcion_04 = null;
	Bitmap opcion_05 = null;

	/**
	 * One bitmap per alert type for btnMasInformacion, chosen by actualizaBotonera and decoded
	 * with tamano1_fondo and tamano3 as the two requested sizes.
	 */
	Bitmap boton_alerta01 = null;
	Bitmap boton_alerta02 = null;
	Bitmap boton_alerta03 = null;
	Bitmap boton_alerta04 = null;
	Bitmap boton_alerta05 = null;
	
	/**
	 * Sizes requested when decoding. tamano1_fondo is used for the backgrounds and alert buttons,
	 * tamano2_icono for icons and popups, and tamano3 as the second size of the alert buttons.
	 * onCreate raises tamano1_fondo on larger heaps.
	 */
	int tamano1_fondo = 450;
	int tamano2_icono = 200;
	int tamano3 = 500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// remove title
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before the content view is set, since the platform
		// refuses feature requests once content exists.
		setContentView(R.layout.activity_portada);
		
		activity = this;
		// The helper is created after activity is set, so it receives this screen.
		utiles = new Utiles(activity);		
		
	    view = getWindow().getDecorView();		
	    // Views are looked up and listeners attached here, before Multimedia is created and before
	    // any bitmap is assigned, because both steps use the fields this call fills.
	    iniciaControles();

		((EditText)findViewById(R.id.txtIp)).setText(urlAjax);		
		
		// load the map after 5 secs
		final Handler handlerMapa = new Handler();
		// Runs once on the main thread after 5000 ms; if getMap returns null the map is left
		// unconfigured, because no later attempt is scheduled.
		Runnable cargaMapa = new Runnable()        
		{
			@Override
			public void run() {
				if (mMap == null) {
	        	    mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaUbicacion);
	        	    mMap = mapFragment.getMap();

	        	    if(mMap != null){
	        	        setUpMap();
	        	    }
	        	}				
			}
		};		    
		handlerMapa.postDelayed(cargaMapa, 5000);
			   
	    // Receives the running SDK level together with the HONEYCOMB code, plus the attachment
	    // layout where attachments are listed.
	    multimedia = new Multimedia(this,this.view, this.linearLayoutAlertaAdjunto,Build.VERSION.SDK_INT,Build.VERSION_CODES.HONEYCOMB);
		multimedia.creaDirectorio();
		multimedia.creaDirectorioCache();
		this.diskLruImageCache = new DiskLruImageCache(getApplicationContext(),"contraloriacache",20000000, Bitmap.CompressFormat.PNG,70);

		// Heap limit in whole MB. For example, 64 MB falls in the 50 to 100 band and picks 500,
		// 128 MB picks 600, and 49 MB or less keeps the default 450. tamano2_icono stays 200 in
		// every band.
		int memClass = (int)(Runtime.getRuntime().maxMemory()/1024L/1024L);		
		
		if (memClass > 16){
			if ( memClass > 49){
				if (memClass <= 100){
					// para 50MB
					tamano1_fondo = 500;
					tamano2_icono = 200;
				}else{
					// para 100MB
					tamano1_fondo = 600;
					tamano2_icono = 200;		
				}
			}			
		}		

		// Popups and menu icons are decoded with tamano2_icono as both requested dimensions; they
		// are decoded after the memory bands, though that step leaves tamano2_icono at 200.
		this.popup01 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.popup01,tamano2_icono,tamano2_icono);
		this.popup02 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.popup02,tamano2_icono,tamano2_icono);
		this.popup03 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.popup03,tamano2_icono,tamano2_icono);
		this.popup04 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.popup04,tamano2_icono,tamano2_icono);
		this.popup05 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.popup05,tamano2_icono,tamano2_icono);
		
		this.opcion_01 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_01,tamano2_icono,tamano2_icono);
		this.opcion_02 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_02,tamano2_icono,tamano2_icono);
		this.opcion_03 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_03,tamano2_icono,tamano2_icono);
		this.opcion_04 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_04,tamano2_icono,tamano2_icono);
		this.opcion_05 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_05,tamano2_icono,tamano2_icono);
		
		this.opcion_01_on = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_01_on,tamano2_icono,tamano2_icono);
		this.opcion_02_on = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_02_on,tamano2_icono,tamano2_icono);
		this.opcion_03_on = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_03_on,tamano2_icono,tamano2_icono);
		this.opcion_04_on = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_04_on,tamano2_icono,tamano2_icono);
		this.opcion_05_on = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.opcion_05_on,tamano2_icono,tamano2_icono);
		
		// boton de alerta
		this.boton_alerta01 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.boton_alerta01,tamano1_fondo,tamano3);
		this.boton_alerta02 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.boton_alerta02,tamano1_fondo,tamano3);
		this.boton_alerta03 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.boton_alerta03,tamano1_fondo,tamano3);
		this.boton_alerta04 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.boton_alerta04,tamano1_fondo,tamano3);
		this.boton_alerta05 = multimedia.decodeSampledBitmapFromResource(getResources(), R.drawable.boton_alerta05,tamano1_fondo,tamano3);

		// llenamos los controles
		this.btnOpcion01.setImageBitmap(this.opcion_01_on);
		// Option 1 starts highlighted, matching opcionActual = 1; the others start plain.
		this.btnOpcion02.setImageBitmap(this.opcion_02);
		this.btnOpcion03.setImageBitmap(this.opcion_03);
		this.btnOpcion04.setImageBitmap(this.opcion_04);
		this.btnOpcion05.setImageBitmap(this.opcion_05);
		
		((ImageView)findViewById(R.id.btnPopupInformacion)).setImageBitmap(this.popup01);
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(this.diskLruImageCache.get("fondo_01",multimedia,getResources(), R.drawable.fondo_01,this.tamano1_fondo));
		
		// inicializamos la pila
		this.addPila(1,1,0);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Detaches drawable callbacks and empties every ViewGroup under the decor view before
		// asking for a collection.
		unbindDrawables(view);
		System.gc();		
	}
	
	@Override
    public void onLowMemory() {
        super.onLowMemory();
    }
	
	@Override
	public void onBackPressed() {
		
		// Reads the kind of the top row. Kinds 4, 7, 2, 5 and 6 are undone in place; any other
		// kind, in practice a menu row of kind 1, is popped and the option beneath is shown again.
		int indiceActual=pila[this.punteroPila][0];
		
		if (indiceActual == 4 || indiceActual == 7 || indiceActual == 2 || indiceActual == 5 || indiceActual == 6 ){
			// saca a partir del segundo elemento
			
			int tipo = pila[this.punteroPila][0];
			int valor1 = pila[this.punteroPila][1];
			int valor2 = pila[this.punteroPila][2];

			// Popups are closed by clicking their own close buttons, whose handlers hide the
			// layout and drop the popup's row; kind 7 does the same through btnAlertaCancelar,
			// which first asks for confirmation, so answering no leaves the row in place.
			if (tipo == 4){
				// popup mapa o mas datos
				if (valor1 == 1){
					// popup mapa
					btnCerrarPopupMapa.performClick();

				}else if (valor1 == 2){
					btnCerrarPopupMasDatos.performClick();

				}
				
			}else if (tipo == 7){
				// panel alerta
				btnAlertaCancelar.performClick();
				
			}else if (tipo == 2){
				// opcion información
				if (valor1 == 1){
					// valor1 records the direction the step went, 1 for next and 2 for previous,
					// so back plays the opposite animation: a (2,1) row from clickNext in option 1
					// makes animaPrev(1,0) move tipoActual back by one, for example from 3 to 2.
					this.animaPrev(1,0);
					
				}else if (valor1 == 2){
					this.animaNext(1,0);
				
				}
				
				// Drops the step row after the reverse animation has started; the reverse itself
				// pushes nothing, because animaPrev and animaNext do not touch pila.
				this.removePila();
				
			}else if (tipo == 5){
				// opcion informativo
				if (valor1 == 1){
					this.animaPrev(2,0);
					
				}else if (valor1 == 2){
					this.animaNext(2,0);
				
				}
				
				this.removePila();
				
			}else if (tipo == 6){
				// opcion ayuda
				if (valor1 == 1){
					this.animaPrev(3,0);
					
				}else if (valor1 == 2){
					this.animaNext(3,0);
				
				}
				
				this.removePila();
			
			}
			
		}else{
			// retrocedemos al elemento anterior
			this.removePila();
			// Page steps beneath belong to the option being returned to, which restarts at its
			// first page when shown again, so they are dropped rather than replayed.
			while (this.punteroPila > 0 && (pila[this.punteroPila][0] == 2 || pila[this.punteroPila][0] == 5 || pila[this.punteroPila][0] == 6)){
				this.removePila();
			}
			if (this.punteroPila >= 0){
				int tipo = pila[this.punteroPila][0];
				int valor1 = pila[this.punteroPila][1];
				int valor2 = pila[this.punteroPila][2];
				
				// muestraOpcion pushes its own (1, valor1) row when it switches, and the
				// removePila after it drops that copy. For example, with [(1,1),(1,2)] back pops
				// (1,2), shows option 1, which pushes (1,1), and the pop leaves [(1,1)].
				if (tipo == 1){
					// opción del menú
					this.muestraOpcion(valor1);
					this.removePila();
				}

				
			}else{
				// The stack is empty at this point, so leaving needs confirmation. Yes hands the
				// press to the superclass handler; no, or dismissing the question by back or an
				// outside tap, restores the root entry.
				new AlertDialog.Builder(this.activity)
			    .setTitle("Postula con la Tuya")
			    .setMessage("¿Desea salir de la aplicación?")
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	PortadaActivity.super.onBackPressed();
			        }
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int which) {
		            	PortadaActivity.this.punteroPila += 1;
		            }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
		            public void onCancel(DialogInterface dialog) {
		            	PortadaActivity.this.punteroPila += 1;
		            }
				})
		        .show();

			}
			
		}
		
	}

    @Override
    public void onFinishDialogConfirmacion() {
    	// Finishing the confirmation fragment is handed to multimedia as a successful audio result
    	// with no intent.
    	this.multimedia.onActivityResult(Multimedia.AUDIO, Activity.RESULT_OK, null);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Every result, camera, audio or video, is passed on to multimedia, which handles its own
		// request codes.
		this.multimedia.onActivityResult(requestCode, resultCode, intent);
				
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		
		// Touches during a transition are ignored entirely, including the DOWN, so a swipe begun
		// mid-animation compares its UP against the previous DOWN position.
		if (!enTransicion){

			switch (touchevent.getAction()){

			case MotionEvent.ACTION_DOWN:
				x1 = touchevent.getX();
				y1 = touchevent.getY();
				break;
			
			// Any horizontal difference counts, with no threshold: DOWN at x 300 and UP at x 120
			// gives x1 > x2 and calls clickNext, UP at x 480 calls clickPrev, and equal x does
			// nothing.
			case MotionEvent.ACTION_UP:
				x2 = touchevent.getX();
				y2 = touchevent.getY();

				// if left to right sweep event on screen
				if (x1<x2){
					// opciones 1, 2 y 4
					if (this.opcionActual == 1 || this.opcionActual == 2 || this.opcionActual == 4 ){
						clickPrev();
					}
				}
		 
				// if right to left sweep event on screen
				if (x1>x2){
					// opciones 1, 2 y 4
					if (this.opcionActual == 1 || this.opcionActual == 2 || this.opcionActual == 4 ){
						clickNext();
					}
				}
				
				break;
			}
		
		}
		
		// The event is always reported as not consumed.
		return false;
	}
	
	/**
	 * Recursive over the whole view tree: clears each background's callback, descends into the
	 * children first and only then empties each ViewGroup.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			
			// Some ViewGroups, for example AdapterView subclasses, throw
			// UnsupportedOperationException from removeAllViews, so the failure is ignored and the
			// walk goes on.
			try{
				((ViewGroup) view).removeAllViews();
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Only asks the runtime for a collection, twice; it changes no state of the screen.
	 */
	public void clearAllResources(){
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	private void iniciaControles() {

		// Every lookup depends on activity_portada already being set as the content view.
		this.btnOpcion01 = (ImageView)findViewById(R.id.btnOpcion01);
		this.btnOpcion02 = (ImageView)findViewById(R.id.btnOpcion02);
		this.btnOpcion03 = (ImageView)findViewById(R.id.btnOpcion03);
		this.btnOpcion04 = (ImageView)findViewById(R.id.btnOpcion04);
		this.btnOpcion05 = (ImageView)findViewById(R.id.btnOpcion05);
		this.layoutFlechasCentro = (LinearLayout)findViewById(R.id.layoutFlechasCentro);
		this.btnPrev = (ImageView)findViewById(R.id.btnPrev);
		this.btnNext = (ImageView)findViewById(R.id.btnNext);

		this.tableLayoutBotones = (LinearLayout)findViewById(R.id.tableLayoutBotones);
		this.btnAlerta = (ImageView)findViewById(R.id.btnAlerta);
		this.btnMasInformacion = (ImageView)findViewById(R.id.btnMasInformacion);
		this.tableRowBotones1 = (LinearLayout)findViewById(R.id.tableRowBotones1);
		this.tableRowBotones2 = (LinearLayout)findViewById(R.id.tableRowBotones2);

		this.layoutSubpantallaAlerta = (LinearLayout)findViewById(R.id.layoutSubpantallaAlerta);
		this.layoutPopupMapa = (RelativeLayout)findViewById(R.id.layoutPopupMapa);
		this.layoutPopupMasDatos = (RelativeLayout)findViewById(R.id.layoutPopupMasDatos);
		
		this.lblAlertaTipo = (TextView)findViewById(R.id.lblAlertaTipo);
		this.txtAlertaMensaje = (EditText)findViewById(R.id.txtAlertaMensaje);
		this.txtAlertaEntidad = (EditText)findViewById(R.id.txtAlertaEntidad);
		this.txtAlertaLugar = (EditText)findViewById(R.id.txtAlertaLugar);
		this.txtAlertaHora = (EditText)findViewById(R.id.txtAlertaHora);
		
		this.linearLayoutAlertaAdjunto = (LinearLayout)findViewById(R.id.linearLayoutAlertaAdjunto);
		this.btnAdjuntoFoto = (ImageView)findViewById(R.id.btnAdjuntoFoto);
		this.btnAdjuntoAudio = (ImageView)findViewById(R.id.btnAdjuntoAudio);
		this.btnAdjuntoVideo = (ImageView)findViewById(R.id.btnAdjuntoVideo);
		this.btnAdjuntoMapa = (ImageView)findViewById(R.id.btnAdjuntoMapa);
		
		this.btnAlertaEnviar = (Button)findViewById(R.id.btnAlertaEnviar);
		this.btnAlertaCancelar = (Button)findViewById(R.id.btnAlertaCancelar);
		this.btnCerrarPopupMapa = (ImageButton)findViewById(R.id.btnCerrarPopupMapa);
		this.btnAceptarPopupMapa = (Button)findViewById(R.id.btnAceptarPopupMapa);		
		this.btnCerrarPopupMasDatos = (ImageButton)findViewById(R.id.btnCerrarPopupMasDatos);
		this.txtAlertaDni = (EditText)findViewById(R.id.txtAlertaDni);
		this.txtAlertaNombre = (EditText)findViewById(R.id.txtAlertaNombre);
		this.txtAlertaEmail = (EditText)findViewById(R.id.txtAlertaEmail);
		this.txtAlertaTelefono = (EditText)findViewById(R.id.txtAlertaTelefono);
		this.btnAceptarPopupMasDatos = (Button)findViewById(R.id.btnAceptarPopupMasDatos);
		
		
		// The panel, both popups and the page arrows start hidden; the arrows appear only for
		// options 2 and 4.
		this.layoutSubpantallaAlerta.setVisibility(View.GONE);
		this.layoutPopupMapa.setVisibility(View.GONE);
		this.layoutPopupMasDatos.setVisibility(View.GONE);
		this.layoutFlechasCentro.setVisibility(View.GONE);

        // Five Ball views, each made with 0, 0 and 50, serve as the alert-type selectors; the nth
        // one calls clickTipoAlerta(n).
        final Ball ball01 = new Ball(this,0,0,50);
		final Ball ball02 = new Ball(this,0,0,50);
		final Ball ball03 = new Ball(this,0,0,50);
		final Ball ball04 = new Ball(this,0,0,50);
		final Ball ball05 = new Ball(this,0,0,50);
		
		// The first three balls share one weight-1 params object and split tableRowBotones1
		// evenly; the last two share a zero-width params object with weight 0.35 in
		// tableRowBotones2.
		LinearLayout.LayoutParams layoutParamsEqui = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsEqui.weight = 1;
		
		ball01.setLayoutParams(layoutParamsEqui);
		ball02.setLayoutParams(layoutParamsEqui);
		ball03.setLayoutParams(layoutParamsEqui);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0.35f;
		
		ball04.setLayoutParams(layoutParams);
		ball05.setLayoutParams(layoutParams);
		
		ball01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTipoAlerta(1);
			}
		});
		
		ball02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTipoAlerta(2);				
			}
		});
		
		ball03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTipoAlerta(3);				
			}
		});
		
		ball04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTipoAlerta(4);				
			}
		});
		
		ball05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTipoAlerta(5);				
			}
		});
		
		tableRowBotones1.addView(ball01);
		tableRowBotones1.addView(ball02);
		tableRowBotones1.addView(ball03);
		
		tableRowBotones2.addView(ball04);
		tableRowBotones2.addView(ball05);

		this.btnAdjuntoFoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The photo picker opens only when either the back or the front camera feature is
				// present; with neither, a toast is shown instead.
				if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && !getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
					Toast.makeText(getApplicationContext(), "Dispositivo no soporta cámara", Toast.LENGTH_LONG).show();
				}else{
					multimedia.seleccionaImagen();
				}
			}
		});
		
		this.btnAdjuntoAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Audio recording needs the microphone feature; without it only a toast is shown.
				if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)){
					multimedia.grabaAudio3();
				}else{
					Toast.makeText(getApplicationContext(), "Dispositivo no soporta micrófono", Toast.LENGTH_LONG).show();
				}
			}
		});

		this.btnAdjuntoVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Video recording is started without any feature check.
				multimedia.grabaVideo();
			}
		});
		
		this.btnAdjuntoMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The (4,1) row is pushed before the popup appears, so back closes it through
				// btnCerrarPopupMapa, which drops that same row.
				addPila(4,1,0);
				layoutPopupMapa.setVisibility(View.VISIBLE);
			}
		});
	
		this.btnAlerta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the report panel for the current tipoActual.
				abreAlerta();				
			}
		});
	
	
		this.btnAlertaEnviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Send only validates and opens the más datos popup; the network check and the
				// upload happen on its accept button.
				if (validaRegistro()) {
					abreAlertaEnviar();
			    }else{
			        utiles.updateDisplayForError(R.string.resultado_error_titulo, R.string.resultado_error_validacion);
			    }									
			}
		});
		
		this.btnAceptarPopupMasDatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept validates again, since entidad and lugar may have changed, then asks for
				// confirmation; the network check runs when yes is tapped, and only then does
				// GetRegistroTask start.
				if (validaRegistro()) 
				{
					new AlertDialog.Builder(activity)
					.setTitle("Postula con la Tuya")
					.setMessage("Se enviará la alerta. ¿Confirma?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	if(utiles.isNetworkAvailable()){
					    		new GetRegistroTask(activity).execute();
					    		
						    }else{
						        utiles.updateDisplayForError(R.string.resultado_error_titulo, R.string.resultado_error_sin_conexion_mensaje);
						    }   				    		
					    }
					}).setNegativeButton(android.R.string.no, null).show();    
			    }else{
			        utiles.updateDisplayForError(R.string.resultado_error_titulo, R.string.resultado_error_validacion);
			    }				
										
			}
		});
		
		this.btnAceptarPopupMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accepting keeps lat, lon and the place text as the last camera move left them;
				// it only closes the popup.
				cerrarPopupMapa();

			}
		});
	
						
		this.btnAlertaCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel goes through the confirmation dialog in cerrarAlertaCancelar.
				cerrarAlertaCancelar();
				
			}
		});
		
		this.btnCerrarPopupMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cerrarPopupMapa();

			}
		});		
		
		this.btnCerrarPopupMasDatos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops the (4,2) row only while the popup is visible.
				cerrarPopupMasDatos();
			}
		});
		
		this.btnOpcion01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOpcion1(v);
			}
		});

		this.btnOpcion02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOpcion2(v);
			}
		});
		
		
		this.btnOpcion03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOpcion3(v);
			}
		});
		
		this.btnOpcion04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOpcion4(v);
			}
		});
		
		this.btnOpcion05.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fifth button calls call() directly, so it pushes no row and changes neither
				// opcionActual nor any icon.
				call();
			}
		});
		
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The arrows work like swipes: clickNext and clickPrev act only for options 1, 2
				// and 4 and outside transitions.
				clickNext();
			}
		});
		
		this.btnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickPrev();
			}
		});

		// Asks for a collection once all views and listeners are in place.
		clearAllResources();
		
	}
	
	public void abreAlerta(){
		// valor1 records the alert type; cerrarAlertaCancelarSinConfirmacion drops the row with
		// removePila(7,0), which matches any type.
		this.addPila(7,this.tipoActual,0);
		
		// The label follows tipoActual; any value outside 1 to 5 leaves the previous text.
		if( this.tipoActual == 1){
			this.lblAlertaTipo.setText("Horas laborables");
			
		}else if(this.tipoActual == 2){
			this.lblAlertaTipo.setText("Locales del Estado");
			
		}else if(this.tipoActual == 3){
			this.lblAlertaTipo.setText("Patrimonio Cultural");
			
		}else if(this.tipoActual == 4){
			this.lblAlertaTipo.setText("Vehículos del Estado");
			
		}else if(this.tipoActual == 5){
			this.lblAlertaTipo.setText("Obras Públicas");	
		}
		
		// A visible panel is the state cerrarAlertaCancelar tests before asking to cancel.
		this.layoutSubpantallaAlerta.setVisibility(View.VISIBLE);
	}
	
	public void abreAlertaEnviar(){
		// The (4,2) row lets back close this popup through btnCerrarPopupMasDatos.
		this.addPila(4,2,0);
		this.layoutPopupMasDatos.setVisibility(View.VISIBLE);
	}
	
	public void cerrarAlertaCancelar(){
		// Does nothing while the panel is hidden; No closes the dialog and leaves the panel, the
		// fields and the stack as they were.
		if ( this.layoutSubpantallaAlerta.getVisibility() == View.VISIBLE ){
			new AlertDialog.Builder(this.activity)
		    .setTitle("Postula con la Tuya")
		    .setMessage("¿Desea cancelar el registro?")
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	PortadaActivity.this.cerrarAlertaCancelarSinConfirmacion();
		        }
			})
			.setNegativeButton(android.R.string.no, null)
	        .show();
		}		
	}
	
	/**
	 * Drops the panel's entry 7 without checking visibility, wherever it stands: an option chosen
	 * while the panel was open may have been pushed over it.
	 */
	public void cerrarAlertaCancelarSinConfirmacion(){
		this.layoutSubpantallaAlerta.setVisibility(View.GONE);		
		reseteaErrores();
		this.removePila(7,0);
	}
	
	/**
	 * Drops the popup's own entry only when the popup was visible, so calling it for a closed
	 * popup leaves the stack unchanged.
	 */
	public void cerrarPopupMapa(){
		if ( this.layoutPopupMapa.getVisibility() == View.VISIBLE ){
			this.layoutPopupMapa.setVisibility(View.GONE);
			this.removePila(4,1);
		}		
	}
	
	public void cerrarPopupMasDatos(){
		// The row is dropped only when the popup was visible, so extra calls from muestraOpcion
		// leave the stack unchanged.
		if ( this.layoutPopupMasDatos.getVisibility() == View.VISIBLE ){
			this.layoutPopupMasDatos.setVisibility(View.GONE);
			this.removePila(4,2);
		}		
	}

	public void call(){
		// ACTION_CALL places the call to the fixed number directly, without the dialer
		// confirmation that ACTION_DIAL gives.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:0800555010"));
		startActivity(callIntent);
	}
	
	public void clickOpcion1(View view){		
		// clickOpcion1 to clickOpcion4 ignore the view and pass their option number to
		// muestraOpcion.
		this.muestraOpcion(1);		
	}
	
	public void clickOpcion2(View view){
		this.muestraOpcion(2);
	}

	public void clickOpcion3(View view){		
		this.muestraOpcion(3);
	}
	
	public void clickOpcion4(View view){
		this.muestraOpcion(4);
	}
	
	
		
	public void muestraOpcion(int opcion){
		
		// Choices made during a transition are dropped, with no row pushed and no view changed.
		if (!this.enTransicion){
			
			// Reselecting the current option does nothing; option 3 is handled apart because it
			// only shares and never becomes opcionActual.
			if( this.opcionActual != opcion  && opcion != 3){
				// agregamos la cola al pila
				this.addPila(1,opcion, 0);
				
				// Arrows are hidden first and shown again only by the options 2 and 4 branches.
				this.layoutFlechasCentro.setVisibility(View.GONE);
				
				// Running slides and popup animations are cleared before anything else, so a
				// half-played transition does not stay over the new option; clearOpciones then
				// sets all icons to plain before one is highlighted.
				cancelaAnimaciones();
				clearOpciones();
				this.opcionActual = opcion;
				
				if (opcion == 1){

					findViewById(R.id.layoutLogo1).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutLogo2).setVisibility(View.VISIBLE);
					
					findViewById(R.id.imgLogo).setVisibility(View.VISIBLE);
					btnAlerta.setVisibility(View.VISIBLE);
					btnMasInformacion.setVisibility(View.VISIBLE);
					
					tableLayoutBotones.setVisibility(View.VISIBLE);
					
					findViewById(R.id.btnPopupInformacion).setVisibility(View.VISIBLE);
					
					// Option 1 always comes back at its first alert type: fondo_01 is loaded,
					// tipoActual is reset to 1 and the matching alert button is shown.
					fondoEstadoInicial("fondo_01", R.drawable.fondo_01);
										
					btnOpcion01.setImageBitmap(this.opcion_01_on);
					
					this.tipoActual = 1;
					btnMasInformacion.setImageBitmap(this.boton_alerta01);
					
					// The popup animation started here is what calls actualizaBotonera and clears
					// enTransicion when it ends.
					clickMuestraPopup();
					
				}else if (opcion ==2 ){
					
					// Each close call acts only on what is visible; the panel asks for
					// confirmation and closes only after yes, while the option change goes ahead
					// either way.
					this.cerrarPopupMasDatos();
					this.cerrarPopupMapa();
					this.cerrarAlertaCancelar();

					this.layoutFlechasCentro.setVisibility(View.VISIBLE);
					
					findViewById(R.id.layoutLogo1).setVisibility(View.GONE);
					findViewById(R.id.layoutLogo2).setVisibility(View.GONE);
					
					findViewById(R.id.imgLogo).setVisibility(View.GONE);
					btnAlerta.setVisibility(View.GONE);
					btnMasInformacion.setVisibility(View.GONE);

					tableLayoutBotones.setVisibility(View.GONE);
					
					findViewById(R.id.btnPopupInformacion).setVisibility(View.GONE);
					
					fondoEstadoInicial("fondo_informativo_01", R.drawable.fondo_informativo_01);
					
					btnOpcion02.setImageBitmap(this.opcion_02_on);
					
					// Option 2 restarts at page 1, matching the fondo_informativo_01 background
					// just loaded.
					this.tipoActualInformativo = 1;
					
					clearAllResources();
					
					
				}else if (opcion == 4){

					this.cerrarPopupMasDatos();
					this.cerrarPopupMapa();
					this.cerrarAlertaCancelar();

					this.layoutFlechasCentro.setVisibility(View.VISIBLE);
					
					findViewById(R.id.layoutLogo1).setVisibility(View.GONE);
					findViewById(R.id.layoutLogo2).setVisibility(View.GONE);

					findViewById(R.id.imgLogo).setVisibility(View.GONE);
					btnAlerta.setVisibility(View.GONE);
					btnMasInformacion.setVisibility(View.GONE);

					tableLayoutBotones.setVisibility(View.GONE);
					
					findViewById(R.id.btnPopupInformacion).setVisibility(View.GONE);
					
					fondoEstadoInicial("fondo_ayuda_01", R.drawable.fondo_ayuda_01);
					btnOpcion04.setImageBitmap(this.opcion_04_on);

					this.tipoActualAyuda = 1;				
					
					clearAllResources();
					
				}else if (opcion == 5){
					
					// Highlights the fifth icon and places the call; this branch is reached only
					// through muestraOpcion(5).
					this.btnOpcion05.setImageBitmap(this.opcion_05_on);
					
					call();
				}
				
				
			}else if (opcion == 3){
				
				// Sharing pushes no row and leaves opcionActual as it was, so the screen behind
				// the chooser stays on the current option.
				this.cancelaAnimaciones();
				
				String textoCompartir ="Descarga la aplicación \"Postula con la Tuya\" para enviar una alerta a la Oficina Nacional de Fiscalización https://play.google.com/store/apps/details?id=pe.gob.galrarel.movil";
				
				// A plain text share whose chooser lets the user pick the target app.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, textoCompartir);

				startActivity(Intent.createChooser(share, "Compartir - Postula con la tuya"));
					
				clearAllResources();
				
				
			}
			
			
		}
		
	}
	
	/**
	 * Shows the popup for the current alert type and animates it; the animation's end releases
	 * enTransicion, so this call is the last step of every option 1 transition.
	 */
	public void clickMuestraPopup(){
					
		if (this.tipoActual == 1){
			((ImageView) findViewById(R.id.btnPopupInformacion)).setImageBitmap(this.popup01);
		}else if( this.tipoActual == 2){
			((ImageView) findViewById(R.id.btnPopupInformacion)).setImageBitmap(this.popup02);
		}else if( this.tipoActual == 3){
			((ImageView) findViewById(R.id.btnPopupInformacion)).setImageBitmap(this.popup03);
		}else if( this.tipoActual == 4){
			((ImageView) findViewById(R.id.btnPopupInformacion)).setImageBitmap(this.popup04);
		}else if( this.tipoActual == 5){
			((ImageView) findViewById(R.id.btnPopupInformacion)).setImageBitmap(this.popup05);
		}
		findViewById(R.id.btnPopupInformacion).setVisibility(View.VISIBLE);
		
		// Fill before and after keep the popup at its start state until the animation runs and at
		// its end state afterwards.
		Animation popup_01 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.popup_01);
		popup_01.setFillAfter(true);
		popup_01.setFillBefore(true);

		popup_01.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Releasing here, and not when the slide ends, keeps input blocked until the popup
				// has finished.
				PortadaActivity.this.enTransicion = false;
				PortadaActivity.this.actualizaBotonera(PortadaActivity.this.tipoActual);
				// The popup belongs to option 1 only; if another option was chosen while it
				// animated, it is hidden.
				if (PortadaActivity.this.opcionActual != 1){
					findViewById(R.id.btnPopupInformacion).setVisibility(View.GONE);		
				}
			}
						
		});

		findViewById(R.id.btnPopupInformacion).startAnimation(popup_01);

	}
	
	/**
	 * Jumps straight to the tapped type, animating forward for a higher number and back for a
	 * lower one: with tipoActual 2, tapping the fifth ball calls animaNext(1,5). No row is pushed,
	 * so back does not undo the jump.
	 */
	public void clickTipoAlerta(int tipo){
		
		if (!this.enTransicion){
			if (this.tipoActual != tipo){
				
				actualizaBotonera(tipo);
				
				if (this.tipoActual < tipo){
					animaNext(1,tipo);
				}else{
					animaPrev(1,tipo);
				}
			}
		}
		
	}
	
	/**
	 * Values outside 1 to 5 leave the current bitmap.
	 */
	public void actualizaBotonera(int tipo){
		if (tipo == 1){
			btnMasInformacion.setImageBitmap(this.boton_alerta01);
		}else if ( tipo == 2){
			btnMasInformacion.setImageBitmap(this.boton_alerta02);
		}else if ( tipo == 3){
			btnMasInformacion.setImageBitmap(this.boton_alerta03);
		}else if ( tipo == 4){
			btnMasInformacion.setImageBitmap(this.boton_alerta04);
		}else if ( tipo == 5){
			btnMasInformacion.setImageBitmap(this.boton_alerta05);
		}
		
	}
	
	/**
	 * Called before a newly chosen option's icon is highlighted.
	 */
	public void clearOpciones(){
		btnOpcion01.setImageBitmap(this.opcion_01);
		btnOpcion02.setImageBitmap(this.opcion_02);
		btnOpcion03.setImageBitmap(this.opcion_03);
		btnOpcion04.setImageBitmap(this.opcion_04);
		btnOpcion05.setImageBitmap(this.opcion_05);
	}
	
	/**
	 * Draws the background on whichever image view is visible: after a forward slide imgFondo01 is
	 * GONE so imgFondo02 gets it, after a backward slide imgFondo01 does. The bitmap shown there
	 * is recycled first, and failures are ignored.
	 */
	public void fondoEstadoInicial(String fondo, int fondo_r){

		if (findViewById(R.id.imgFondo01).getVisibility() == View.VISIBLE){
			try {
				ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
		        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
		    } catch (Exception e) {
	
		    }
			
			((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(this.diskLruImageCache.get(fondo,multimedia,getResources(),fondo_r,this.tamano1_fondo));
			
		}else{
			
			try {
				ImageView imageview = (ImageView) findViewById(R.id.imgFondo02);
		        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
		    } catch (Exception e) {
	
		    }
			
			((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(this.diskLruImageCache.get(fondo, multimedia, getResources(), fondo_r, this.tamano1_fondo));
	
		}
		
	}
	
	/**
	 * Pushes a (kind, 1) step row, with kind 2, 5 or 6 for options 1, 2 or 4, and maps the option
	 * to animation tipo 1, 2 or 3 respectively.
	 */
	public void clickNext(){
		if (!enTransicion){
			if (this.opcionActual == 1){
				this.addPila(2, 1, 0);
				animaNext(1, 0);
			}else if(this.opcionActual == 2 ){
				this.addPila(5, 1, 0);
				animaNext(2, 0);			
			}else if( this.opcionActual == 4 ){
				this.addPila(6, 1, 0);
				animaNext(3, 0);			
			}			
		}
		
	}
	
	/**
	 * Same as clickNext but with valor1 2, which tells onBackPressed to undo it with a forward
	 * slide.
	 */
	public void clickPrev(){
		if (!enTransicion){
			
			if (this.opcionActual == 1){
				this.addPila(2, 2, 0);
				animaPrev(1,0);
			}else if(this.opcionActual == 2 ){
				this.addPila(5, 2, 0);
				animaPrev(2,0);			
			}else if( this.opcionActual == 4 ){
				this.addPila(6, 2, 0);
				animaPrev(3,0);			
			}
		}
		
	}
	
	/**
	 * Loads the outgoing page into imgFondo01 and the incoming one into imgFondo02, then plays
	 * both slides. tipo selects the carousel: 1 alert types, 2 informational, 3 help; a nonzero
	 * sig jumps straight to that alert type instead of the next one.
	 */
	public void animaNext(final int tipo,final int sig){
		this.enTransicion = true;
		
		// comprueba si se acaba de pulsar en botón de tipo de mensaje
		if( sig == 0 ){
			if (tipo == 1){
				cargaNext();
			}else if (tipo == 2){
				cargaNextInformativo();
			}else if (tipo == 3){
				cargaNextAyuda();
			}
		}else{
			// Only the alert-type carousel has a jump variant; with tipo 2 or 3 and a nonzero sig
			// no image is loaded and only the animation runs.
			if (tipo ==1){
				cargaNext(sig);
			}
		}
		
		// Both views are made visible so the outgoing and incoming images can overlap during the
		// slide.
		findViewById(R.id.imgFondo01).setVisibility(View.VISIBLE);
		findViewById(R.id.imgFondo02).setVisibility(View.VISIBLE);

		Animation img7_Anim = AnimationUtils.loadAnimation(this, R.anim.img7_animation);
		
		img7_Anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// At the end the outgoing view is cleared and hidden, leaving imgFondo02 as the
				// only visible background, which fondoEstadoInicial relies on.
				findViewById(R.id.imgFondo01).clearAnimation();
				findViewById(R.id.imgFondo01).setVisibility(View.GONE);
				if( tipo == 1 && findViewById(R.id.btnPopupInformacion).getVisibility() == View.VISIBLE ){					
					findViewById(R.id.btnPopupInformacion).setVisibility(View.GONE);
				}				
			}
						
		});
		findViewById(R.id.imgFondo01).startAnimation(img7_Anim);
		// The fill flags are set after the animation has started.
		img7_Anim.setFillAfter(true);
		img7_Anim.setFillBefore(true);
		
		// The option 1 popup slides out together with the outgoing background using the same
		// animation object.
		if( tipo == 1 && findViewById(R.id.btnPopupInformacion).getVisibility() == View.VISIBLE ){
			findViewById(R.id.btnPopupInformacion).startAnimation(img7_Anim);
		}
				
		Animation img8_Anim = AnimationUtils.loadAnimation(this, R.anim.img8_animation);

		findViewById(R.id.imgFondo02).startAnimation(img8_Anim);
		img8_Anim.setFillAfter(true);
		img8_Anim.setFillBefore(true);
		
		// Releases the transition 200 ms after it starts: tipo 1 hands over to clickMuestraPopup,
		// which releases it when the popup animation ends, and tipo 2 and 3 release it at once.
		final Handler handlerFinTransicion = new Handler();
		Runnable finTransicion = new Runnable()        
		{
			@Override
			public void run() {
				if (tipo  == 1){
					PortadaActivity.this.clickMuestraPopup();	
				}else if (tipo == 2){
					PortadaActivity.this.enTransicion = false;
				}else if (tipo == 3){
					PortadaActivity.this.enTransicion = false;
				}
			}
		};		
		    
		handlerFinTransicion.postDelayed(finTransicion, 200);

		
	}
	
	/**
	 * Mirror of animaNext: the incoming page goes into imgFondo01 and the outgoing into
	 * imgFondo02, which slides away and is hidden at the end.
	 */
	public void animaPrev(final int tipo,final int sig){
		this.enTransicion = true;

		if( sig == 0 ){
			if (tipo == 1){
				cargaPrev();
			}else if (tipo == 2){
				cargaPrevInformativo();	
			}else if (tipo == 3){
				cargaPrevAyuda();
			}
		}else{
			if ( tipo == 1){
				cargaPrev(sig);
			}
		}

		findViewById(R.id.imgFondo01).setVisibility(View.VISIBLE);
		findViewById(R.id.imgFondo02).setVisibility(View.VISIBLE);

		Animation img9_Anim = AnimationUtils.loadAnimation(this, R.anim.img9_animation);
		img9_Anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Leaves imgFondo01 as the only visible background after a backward slide.
				findViewById(R.id.imgFondo02).clearAnimation();
				findViewById(R.id.imgFondo02).setVisibility(View.GONE);		
				if(tipo == 1 && findViewById(R.id.btnPopupInformacion).getVisibility() == View.VISIBLE ){
					findViewById(R.id.btnPopupInformacion).setVisibility(View.GONE);					
				}									
				
			}
			
		});
		
		findViewById(R.id.imgFondo02).startAnimation(img9_Anim);
		img9_Anim.setFillAfter(true);
		img9_Anim.setFillBefore(true);
		if(tipo == 1 && findViewById(R.id.btnPopupInformacion).getVisibility() == View.VISIBLE ){
			findViewById(R.id.btnPopupInformacion).startAnimation(img9_Anim);		
		}
		
						
		Animation img10_Anim = AnimationUtils.loadAnimation(this, R.anim.img10_animation);
		
		findViewById(R.id.imgFondo01).startAnimation(img10_Anim);
		img10_Anim.setFillAfter(true);
		img10_Anim.setFillBefore(true);

		final Handler handlerFinTransicion = new Handler();
		Runnable finTransicion = new Runnable()        
		{
			@Override
			public void run() {
				if (tipo  == 1){
					PortadaActivity.this.clickMuestraPopup();	
				}else if (tipo == 2){
					PortadaActivity.this.enTransicion = false;
				}else if (tipo == 3){
					PortadaActivity.this.enTransicion = false;
				}
			}
		};		
		    
		handlerFinTransicion.postDelayed(finTransicion, 200);
		
	}
	
	/**
	 * Advances tipoActual with wrap and shows the previous type's background on imgFondo01 and the
	 * new one on imgFondo02: from 5 it wraps to 1, giving fondo_05 over fondo_01.
	 */
	public void cargaNext(){
		
		if (this.tipoActual == 5){
			this.tipoActual = 1;			
		}else{
			this.tipoActual += 1;
		}
		
			
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
			imageview.setImageDrawable(null);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
	
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	    	imageview2.setImageDrawable(null);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }

		Bitmap myDrawable1 = null;
		Bitmap myDrawable2 = null;
		

		// Each case pairs the page before tipoActual with tipoActual itself; case 1 takes fondo_05
		// as its predecessor.
		if (this.tipoActual == 1){

			myDrawable1 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			
		}else if (this.tipoActual == 2){

			myDrawable1 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);

		}else if (this.tipoActual == 3){

			myDrawable1 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);

		}else if (this.tipoActual == 4){

			myDrawable1 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);

		}else if (this.tipoActual == 5){

			myDrawable1 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);

		}
				
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);
		
	}
	
	/**
	 * Shows the current type on imgFondo01, then sets tipoActual to sig and shows that type on
	 * imgFondo02; the order matters because tipoActual is read before and after the assignment.
	 */
	public void cargaNext(int sig){
		
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
			imageview.setImageDrawable(null);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();	
	    } catch (Exception e) {
	
	    }
		
	    
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	    	imageview2.setImageDrawable(null);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
		Bitmap myDrawable1 = null;

		
		if (this.tipoActual == 1){
			myDrawable1 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			
		}else if (this.tipoActual == 2){
			myDrawable1 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
  
		}else if (this.tipoActual == 3){
			myDrawable1 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);
  
		}else if (this.tipoActual == 4){
			myDrawable1 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);
  
		}else if (this.tipoActual == 5){
			myDrawable1 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);
		}
		
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
				
		// From here on tipoActual holds the jump target, which is what gets posted as idtipo.
		this.tipoActual = sig;
		
		Bitmap myDrawable2 = null;
		if (this.tipoActual == 1){			
			myDrawable2 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			
		}else if (this.tipoActual == 2){
			myDrawable2 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
  
		}else if (this.tipoActual == 3){
			myDrawable2 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);
  
		}else if (this.tipoActual == 4){
			myDrawable2 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);
  
		}else if (this.tipoActual == 5){
			myDrawable2 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);
		}
		
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);
				
	}
	
	/**
	 * Steps tipoActual back with wrap: the new type goes on imgFondo01 and the one left behind on
	 * imgFondo02. From 1 it wraps to 5, giving fondo_05 with fondo_01.
	 */
	public void cargaPrev(){
				
		if (this.tipoActual == 1){
			this.tipoActual = 5;			
		}else{
			this.tipoActual -= 1;
		}
		
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
			imageview.setImageDrawable(null);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	    	imageview2.setImageDrawable(null);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
				
		Bitmap myDrawable1 = null;
		Bitmap myDrawable2 = null;

		if (this.tipoActual == 1){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
			
		}else if (this.tipoActual == 2){

			myDrawable1 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);

		}else if (this.tipoActual == 3){

			myDrawable1 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);

		}else if (this.tipoActual == 4){

			myDrawable1 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);

		}else if (this.tipoActual == 5){

			myDrawable1 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);

		}
				
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);
		
	}
	
	/**
	 * Mirror of cargaNext(sig): the current type goes on imgFondo02, the target sig on imgFondo01.
	 */
	public void cargaPrev(int sig){
		
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
			imageview.setImageDrawable(null);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	    	imageview2.setImageDrawable(null);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
		Bitmap myDrawable2 = null;

		if (this.tipoActual == 1){
			myDrawable2 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			
		}else if (this.tipoActual == 2){
			myDrawable2 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
  
		}else if (this.tipoActual == 3){
			myDrawable2 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);
  
		}else if (this.tipoActual == 4){
			myDrawable2 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);
  
		}else if (this.tipoActual == 5){
			myDrawable2 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);
		}
		
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);
		
		
		this.tipoActual = sig;
		
		Bitmap myDrawable1 = null;

		if (this.tipoActual == 1){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_01", multimedia, getResources(), R.drawable.fondo_01,this.tamano1_fondo);
			
		}else if (this.tipoActual == 2){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_02", multimedia, getResources(), R.drawable.fondo_02,this.tamano1_fondo);
  
		}else if (this.tipoActual == 3){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_03", multimedia, getResources(), R.drawable.fondo_03,this.tamano1_fondo);
  
		}else if (this.tipoActual == 4){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_04", multimedia, getResources(), R.drawable.fondo_04,this.tamano1_fondo);
  
		}else if (this.tipoActual == 5){

			myDrawable1 = this.diskLruImageCache.get("fondo_05", multimedia, getResources(), R.drawable.fondo_05,this.tamano1_fondo);
		}
				
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
		
			
	}
	
	/**
	 * Same pairing scheme over twelve informational pages: from 12 it wraps to 1, giving
	 * fondo_informativo_12 with fondo_informativo_01.
	 */
	public void cargaNextInformativo(){
				
		if (this.tipoActualInformativo == 12){
			this.tipoActualInformativo = 1;			
		}else{
			this.tipoActualInformativo += 1;
		}
				
		
		// Both bitmaps on screen are recycled before the new pair is set; any failure is ignored.
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }

		Bitmap myDrawable1 = null;
		Bitmap myDrawable2 = null;

		if (this.tipoActualInformativo == 1){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_12", multimedia, getResources(), R.drawable.fondo_informativo_12,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_01", multimedia, getResources(), R.drawable.fondo_informativo_01,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 2){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_01", multimedia, getResources(), R.drawable.fondo_informativo_01,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_02", multimedia, getResources(), R.drawable.fondo_informativo_02,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 3){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_02", multimedia, getResources(), R.drawable.fondo_informativo_02,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_03", multimedia, getResources(), R.drawable.fondo_informativo_03,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 4){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_03", multimedia, getResources(), R.drawable.fondo_informativo_03,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_04", multimedia, getResources(), R.drawable.fondo_informativo_04,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 5){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_04", multimedia, getResources(), R.drawable.fondo_informativo_04,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_05", multimedia, getResources(), R.drawable.fondo_informativo_05,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 6){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_05", multimedia, getResources(), R.drawable.fondo_informativo_05,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_06", multimedia, getResources(), R.drawable.fondo_informativo_06,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 7){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_06", multimedia, getResources(), R.drawable.fondo_informativo_06,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_07", multimedia, getResources(), R.drawable.fondo_informativo_07,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 8){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_07", multimedia, getResources(), R.drawable.fondo_informativo_07,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_08", multimedia, getResources(), R.drawable.fondo_informativo_08,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 9){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_08", multimedia, getResources(), R.drawable.fondo_informativo_08,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_09", multimedia, getResources(), R.drawable.fondo_informativo_09,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 10){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_09", multimedia, getResources(), R.drawable.fondo_informativo_09,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_10", multimedia, getResources(), R.drawable.fondo_informativo_10,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 11){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_10", multimedia, getResources(), R.drawable.fondo_informativo_10,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_11", multimedia, getResources(), R.drawable.fondo_informativo_11,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 12){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_11", multimedia, getResources(), R.drawable.fondo_informativo_11,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_12", multimedia, getResources(), R.drawable.fondo_informativo_12,this.tamano1_fondo);
			
		}
				
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);

			
	}
	
	/**
	 * Steps back over the twelve pages: from 1 it wraps to 12, with fondo_informativo_12 on
	 * imgFondo01 and fondo_informativo_01 on imgFondo02.
	 */
	public void cargaPrevInformativo(){
				
		if (this.tipoActualInformativo == 1){
			this.tipoActualInformativo = 12;			
		}else{
			this.tipoActualInformativo -= 1;
		}
		
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }


		Bitmap myDrawable1 = null;
		Bitmap myDrawable2 = null;

		
		if (this.tipoActualInformativo == 1){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_01", multimedia, getResources(), R.drawable.fondo_informativo_01,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_02", multimedia, getResources(), R.drawable.fondo_informativo_02,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 2){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_02", multimedia, getResources(), R.drawable.fondo_informativo_02,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_03", multimedia, getResources(), R.drawable.fondo_informativo_03,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 3){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_03", multimedia, getResources(), R.drawable.fondo_informativo_03,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_04", multimedia, getResources(), R.drawable.fondo_informativo_04,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 4){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_04", multimedia, getResources(), R.drawable.fondo_informativo_04,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_05", multimedia, getResources(), R.drawable.fondo_informativo_05,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 5){

			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_05", multimedia, getResources(), R.drawable.fondo_informativo_05,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_06", multimedia, getResources(), R.drawable.fondo_informativo_06,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 6){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_06", multimedia, getResources(), R.drawable.fondo_informativo_06,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_07", multimedia, getResources(), R.drawable.fondo_informativo_07,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 7){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_07", multimedia, getResources(), R.drawable.fondo_informativo_07,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_08", multimedia, getResources(), R.drawable.fondo_informativo_08,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 8){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_08", multimedia, getResources(), R.drawable.fondo_informativo_08,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_09", multimedia, getResources(), R.drawable.fondo_informativo_09,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 9){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_09", multimedia, getResources(), R.drawable.fondo_informativo_09,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_10", multimedia, getResources(), R.drawable.fondo_informativo_10,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 10){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_10", multimedia, getResources(), R.drawable.fondo_informativo_10,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_11", multimedia, getResources(), R.drawable.fondo_informativo_11,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 11){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_11", multimedia, getResources(), R.drawable.fondo_informativo_11,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_12", multimedia, getResources(), R.drawable.fondo_informativo_12,this.tamano1_fondo);
			
		}else if (this.tipoActualInformativo == 12){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_informativo_12", multimedia, getResources(), R.drawable.fondo_informativo_12,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_informativo_01", multimedia, getResources(), R.drawable.fondo_informativo_01,this.tamano1_fondo);
			
		}
				
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);

	}
		
	/**
	 * Three help pages, same scheme as the other carousels: from 3 it wraps to 1, giving
	 * fondo_ayuda_03 with fondo_ayuda_01.
	 */
	public void cargaNextAyuda(){
		
		if (this.tipoActualAyuda == 3){
			this.tipoActualAyuda = 1;			
		}else{
			this.tipoActualAyuda += 1;
		}
				
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
	
    try {
    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
    } catch (Exception e) {
    }

    Bitmap myDrawable1 = null;
	Bitmap myDrawable2 = null;

		
    if (this.tipoActualAyuda == 1){

    	myDrawable1 = this.diskLruImageCache.get("fondo_ayuda_03", multimedia, getResources(), R.drawable.fondo_ayuda_03,this.tamano1_fondo);
    	myDrawable2 = this.diskLruImageCache.get("fondo_ayuda_01", multimedia, getResources(), R.drawable.fondo_ayuda_01,this.tamano1_fondo);
		
	}else if (this.tipoActualAyuda == 2){

    	myDrawable1 = this.diskLruImageCache.get("fondo_ayuda_01", multimedia, getResources(), R.drawable.fondo_ayuda_01,this.tamano1_fondo);
		myDrawable2 = this.diskLruImageCache.get("fondo_ayuda_02", multimedia, getResources(), R.drawable.fondo_ayuda_02,this.tamano1_fondo);

	}else if (this.tipoActualAyuda == 3){
		
		myDrawable1 = this.diskLruImageCache.get("fondo_ayuda_02", multimedia, getResources(), R.drawable.fondo_ayuda_02,this.tamano1_fondo);
		myDrawable2 = this.diskLruImageCache.get("fondo_ayuda_03", multimedia, getResources(), R.drawable.fondo_ayuda_03,this.tamano1_fondo);
		
	}
			
	((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
	((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);
		
	}
	
	/**
	 * From 1 it wraps to 3, with fondo_ayuda_03 on imgFondo01 and fondo_ayuda_01 on imgFondo02.
	 */
	public void cargaPrevAyuda(){
				
		if (this.tipoActualAyuda == 1){
			this.tipoActualAyuda = 3;			
		}else{
			this.tipoActualAyuda -= 1;
		}
				
		try {
			ImageView imageview = (ImageView) findViewById(R.id.imgFondo01);
	        ((BitmapDrawable) imageview.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }
		
	    try {
	    	ImageView imageview2 = (ImageView) findViewById(R.id.imgFondo02);
	        ((BitmapDrawable) imageview2.getDrawable()).getBitmap().recycle();
	    } catch (Exception e) {
	    }

		Bitmap myDrawable1 = null;
		Bitmap myDrawable2 = null;

	
		if (this.tipoActualAyuda == 1){

			myDrawable1 = this.diskLruImageCache.get("fondo_ayuda_01", multimedia, getResources(), R.drawable.fondo_ayuda_01,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_ayuda_02", multimedia, getResources(), R.drawable.fondo_ayuda_02,this.tamano1_fondo);
			
		}else if (this.tipoActualAyuda == 2){

			myDrawable1 = this.diskLruImageCache.get("fondo_ayuda_02", multimedia, getResources(), R.drawable.fondo_ayuda_02,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_ayuda_03", multimedia, getResources(), R.drawable.fondo_ayuda_03,this.tamano1_fondo);
			
		}else if (this.tipoActualAyuda == 3){
			
			myDrawable1 = this.diskLruImageCache.get("fondo_ayuda_03", multimedia, getResources(), R.drawable.fondo_ayuda_03,this.tamano1_fondo);
			myDrawable2 = this.diskLruImageCache.get("fondo_ayuda_01", multimedia, getResources(), R.drawable.fondo_ayuda_01,this.tamano1_fondo);
			
		}
				
		((ImageView)findViewById(R.id.imgFondo01)).setImageBitmap(myDrawable1);
		((ImageView)findViewById(R.id.imgFondo02)).setImageBitmap(myDrawable2);

	}
	
	/**
	 * Stops whatever slide or popup animation is running on the two backgrounds and the popup.
	 */
	public void cancelaAnimaciones(){
		findViewById(R.id.imgFondo01).clearAnimation();
		findViewById(R.id.imgFondo02).clearAnimation();
		findViewById(R.id.btnPopupInformacion).clearAnimation();
		
	}
	
	/**
	 * Called once from the delayed map load when getMap returned a map; it wires the listeners,
	 * initializes the maps library and schedules the first centering and the location request.
	 */
	private void setUpMap() {
		 
		  mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		  mMap.setMyLocationEnabled(true);
		  mMap.getUiSettings().setZoomControlsEnabled(true);
	
			// A tap on the map only removes marker when one is set.
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
				public void onMapClick(LatLng point) {
					if (marker != null) marker.remove();
				}
			});  		
			
			// Every camera move turns the new center into lat and lon and reverse-geocodes it into
			// the place field, so the user chooses the place by panning the map.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChange(CameraPosition arg0) {
					try {
						LatLng centro = mMap.getCameraPosition().target;
						
						lat = centro.latitude;
						lon = centro.longitude;

						String filterAddress="";
						Geocoder geoCoder = 
							new Geocoder(getBaseContext(), Locale.getDefault());
			
						List<Address> addresses;
						try {
							// Asks for at most one address; when the lookup fails or finds none,
							// filterAddress stays empty and the place field is cleared.
							addresses = geoCoder.getFromLocation(centro.latitude, centro.longitude, 1);
							if (addresses.size() > 0) {
								
								String ciudad="";
								String comuna="";							

								if (addresses.get(0).getLocality() != null){
									ciudad = " - "+addresses.get(0).getLocality();
								}
												
								if (addresses.get(0).getSubAdminArea() != null){
									comuna = " - "+addresses.get(0).getSubAdminArea();
								}
								
								// Feature name first, then locality and sub-admin area when
								// present, each prefixed by " - "; a result with feature X, no
								// locality and sub-admin area Y gives "X - Y".
								filterAddress = 
									filterAddress +
									addresses.get(0).getFeatureName() +
									ciudad +
									comuna;
								

						} 								
						} catch (IOException e) {		        
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}	
						
						// Overwrites whatever the user typed in the place field on every camera
						// move.
						txtAlertaLugar.setText(filterAddress);			

					}catch(Exception e){
						
					}

				}
			});
						
		  
		  // A missing Play Services install is logged and setup carries on.
		  try { MapsInitializer.initialize(activity); }
		catch (GooglePlayServicesNotAvailableException e) { Log.e(TAG, "error: ", e);e.printStackTrace(); }
	
		  
		  final MyLocation2.LocationResult locationResult = new MyLocation2.LocationResult(){
	        	@Override
	            public void gotLocation(Location location){
	                // Got the location!
		        	try{
		        		// A fix at exactly zero latitude or longitude counts as no fix and falls
		        		// back to the default center, leaving prec unchanged.
		        		if (location.getLatitude() != 0 && location.getLongitude() != 0){
		        			lat = location.getLatitude();
		        			lon = location.getLongitude();
		        			// prec receives the fix's accuracy in metres, sent under the key prec.
		        			prec  = location.getAccuracy();
		        		}else{
		        			lat = latDefecto;
		        			lon = lonDefecto;
		        		}
		        	}catch(Exception ex){
		        		lat = latDefecto;
	        			lon = lonDefecto;
		        	}
		        	
		        	// Moving the camera fires onCameraChange, which sets lat and lon again from
		        	// the camera target and refreshes the place field.
		        	zoomycenter(lat,lon);
	        	
		        }        	
	        };
	        
	        // The camera is first placed on the default center after a 3000 ms pause, posted so that
	        // the main thread goes on meanwhile. The fix is asked for only then, so that it moves
	        // the camera again.
	        new Handler().postDelayed(new Runnable(){
	        	@Override
	        	public void run() {
	        		zoomycenter(latDefecto,lonDefecto);
	        		new MyLocation2().getLocation(activity, locationResult);
	        	}
	        }, 3000);
	
	
		  Log.i(TAG, "mapa creado.");

		  
	}
	
	/**
	 * Any failure, such as mMap still null before the map has loaded, is swallowed and the camera
	 * stays where it was.
	 */
	public void zoomycenter(double latCentro,double lonCentro){

		try{
			// Move the camera instantly with a zoom of 17.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latCentro,
					lonCentro), 17));
			
		  }
		  catch(Exception e){
			  
		  }
		
	}	
	
	

	/**
	 * Shows the outcome of a send: null means the task produced nothing, a missing or non-boolean
	 * resultado reports an invocation error, and only true resets the form.
	 */
	public void handleRegistroResponse() {
        if (this.mResultadoRegistro == null) 
        {
            utiles.updateDisplayForError(R.string.resultado_error_titulo, R.string.resultado_error_proceso_mensaje);
        } 
        else 
        {
            // See what the server returned.
            try 
            {
            	// getBoolean throws JSONException when the member is missing or not a boolean,
            	// which lands in the invocation error below.
            	boolean success = this.mResultadoRegistro.getBoolean(KEY_SUCCESS);
                Log.i(TAG, "success: " + success);
                if (success == true) 
                {
                	String mensaje = "Se envió la alerta correctamente.";
                	Log.i(TAG, "mensaje: " + mensaje);
                	utiles.alerta("Postula con la Tuya", mensaje);
                	// The más datos popup drops its (4,2) entry, and the panel, closed without
                	// confirmation, its (7, tipo) entry.
                	cerrarPopupMasDatos();
                	this.reseteaPopupAlertas();
                	cerrarAlertaCancelarSinConfirmacion();
                } 
                else 
                {
                	// A false result always shows this fixed text; any message the reply carries
                	// is not shown.
                	String message = "Error en el envío, intente nuevamente.";
                    utiles.updateDisplayForError(this.getString(R.string.resultado_error_titulo), message);
                }
            } 
            catch (JSONException e) 
            {
                // Also reached by the failure object whose message broke its JSON, since
                // doInBackground then returns an object without resultado.
                utiles.updateDisplayForError(R.string.resultado_error_titulo, R.string.resultado_error_invocacion);
                Log.e(TAG, "Exception caught!", e);
            }                        
        }        
    }
	
	/**
	 * Runs the upload: a progress dialog on the main thread, the HTTP post in the background, and
	 * the result handed to handleRegistroResponse before the dialog is dismissed.
	 */
	private class GetRegistroTask extends AsyncTask<Object, Void, JSONObject> {

        ProgressDialog dialog;
        Activity currentActivity;

        public GetRegistroTask(Activity activity){            
            this.currentActivity = activity;
        }
                        
        @Override
        protected void onPreExecute() { 
            // Shown before the background work starts and dismissed in onPostExecute after the
            // result has been handled.
            dialog = ProgressDialog.show(currentActivity, "Postula con la Tuya", "Enviando alerta...");            
        }

        @Override
        protected JSONObject doInBackground(Object... arg0) {
            Log.i(TAG, "Ingresando doInBackground GetRegistroTask");
            JSONObject jsonResponse = null;
            try{
            	        		
                // A fresh client is built for every send.
                HttpClient httpclient = getNewHttpClient();                
                                
                // The target comes from the txtIp field, which onCreate fills with urlAjax, so
                // editing that field redirects the post.
                String url = ((EditText)findViewById(R.id.txtIp)).getText().toString().trim();

                HttpPost httppost = new HttpPost(url);

				// Field values are sent as typed, except entidad and lugar, which validaRegistro
				// has trimmed; lat, lon and prec are doubles and idtipo is tipoActual.
				JSONObject json= new JSONObject();

				//datos del formulario
				json.put("nombre", txtAlertaNombre.getText().toString());
				json.put("email", txtAlertaEmail.getText().toString());
				
		        json.put("latitud", lat);
				json.put("longitud", lon);
				json.put("prec", prec);				
				json.put("idtipo", tipoActual);
		        json.put("telefono", txtAlertaTelefono.getText().toString());
		        json.put("dni", txtAlertaDni.getText().toString());
		        json.put("entidad", txtAlertaEntidad.getText().toString());
		        json.put("lugar", txtAlertaLugar.getText().toString());
		        json.put("hora", txtAlertaHora.getText().toString());
		        json.put("mensaje", txtAlertaMensaje.getText().toString());
		        
			    // attch is built by hand as JSON text and then stored as a string member, so the
			    // server receives it as a string that holds the file list.
			    int j = 0;
			    String attch="{\"files\":[";
			    Iterator<Map<String, String>> iterator = multimedia.getMapAdjuntos().iterator();
            	while( iterator.hasNext() ){												
					Map<String, String> elemento = iterator.next();
										
					String tipo = elemento.get("tipo");
					String nombre = elemento.get("archivo");
					String ruta = elemento.get("ruta");
					String tempPath=ruta+File.separator+nombre;
 					// For types "1" and "2" the file read is the copy prefixed with comprimido_ in
 					// the same folder; other types use the file named in the entry.
 					if( tipo.equals("1") || tipo.equals("2") ){
        			   tempPath=ruta+File.separator+"comprimido_"+nombre;
					}
				    // dato is the file's base64 text passed through utiles.replaceEspeciales; an
				    // unreadable file gives an empty dato.
				    attch+= "{\"tipo\":\""+tipo+"\", \"nombre\":\""+nombre+"\", \"dato\":\""+ 
				    		utiles.replaceEspeciales(convierteABase64(tempPath)) +
				    		"\"},";
				    
				    j++;
            	}
				// Every entry ends in "},", so the marker is appended and "},marker" replaced by
				// "}": with two files, [{a},{b}, becomes [{a},{b}, and "]}" then closes it; with
				// none, the list is just [].
				if( j > 0 ){
					//Le colocamos el ********** para eliminar la última coma y para evitar problemas 
					//al querer borrar la última coma
					attch+="**********";
					attch = attch.replace("},**********", "}");
				}
				attch+="]}";
				
				// size is the number of attachments added, 0 when the list is empty.
				json.put("size", j);
				json.put("attch", attch);

                // The body is encoded as UTF-8 and sent with JSON Accept and Content-type headers.
                StringEntity se = new StringEntity(json.toString(), "UTF-8");
        		
        		httppost.setEntity(se);
        		
        		// set some headers to inform server about the type of the content   
        		httppost.setHeader("Accept", "application/json");
        		httppost.setHeader("Content-type", "application/json");
        			                                        			
				// The call blocks the background thread until the server answers or the client
				// fails; any failure goes to the catch below.
				HttpResponse response = httpclient.execute(httppost);

				// Only the first line of the reply is read, so the whole JSON reply must sit on
				// one line.
				String respuesta = new BufferedReader(
	                    new InputStreamReader(response.getEntity().getContent(),"UTF-8")).readLine();
				
	            Log.i(TAG, "GetRegistroTask, invocación hecha");
	            Log.i(TAG, "GetRegistroTask, respuesta='" + respuesta + "'");
				                
	            jsonResponse = new JSONObject(respuesta);
	            Log.i(TAG, "GetRegistroTask, jsonResponse='" + jsonResponse + "'");
	            
	            // The reply wraps the result as a JSON string under d, which is parsed again:
	            // {"d":"{\"resultado\":true}"} yields {"resultado":true}.
	            String d = jsonResponse.getString("d");
	            jsonResponse = new JSONObject(d);
	            
	            return jsonResponse;
            }catch(Exception e){
            	
            	try {
            		String message = e.getMessage();
            		// Builds a failure object from the exception message with the unquoted keys
            		// the org.json parser accepts; if that parse fails too, jsonResponse keeps its
            		// earlier value, which is null when the failure came before the reply was
            		// parsed.
            		jsonResponse = new JSONObject("{"+KEY_SUCCESS+":false,mensaje:\"" + message + "\"}");
            	}catch (JSONException e1) {e1.printStackTrace();}

                Log.e(TAG, "Exception caught: ", e);			            	
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Stored before handleRegistroResponse reads it on the main thread.
            mResultadoRegistro = result;
            
            handleRegistroResponse();

            // The dialog is dismissed after the result dialog has been opened.
            dialog.dismiss();
        }        
    }
	

    /**
     * HTTP 1.1 client with UTF-8 content and a thread-safe connection manager that serves http on
     * port 80 and https on 443; if setup throws, a default DefaultHttpClient is returned.
     */
    public HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            // Port 80 and 443 are the defaults used when the URL names no port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
    
    /**
     * Streams the file through a NO_WRAP base64 encoder, so the result has no line breaks; any
     * failure, such as a missing file, returns the empty string.
     */
    public String convierteABase64(String path){
    	String result ="";
    	FileInputStream fin = null;
    	
    	try{
	        fin = new FileInputStream(path);
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	        // NO_WRAP keeps the encoded text on one line inside the JSON string.
	        Base64OutputStream base64out = new Base64OutputStream(os, Base64.NO_WRAP);
	        byte[] buffer = new byte[1536];
	        int len;
	        
	        // read returns -1 at end of file, which ends the loop; each chunk of up to 1536 bytes
	        // is encoded as it arrives.
	        while((len = fin.read(buffer)) >= 0)
	        	base64out.write(buffer, 0, len);
	
	        System.out.println("Encoded Size:" + os.size());
	        base64out.flush();
	        // close writes the final partial group and its padding, so the bytes are read only
	        // after it.
	        base64out.close();
	        result = new String(os.toByteArray(), "UTF-8");

	        os.close();

    	}catch(Exception ex){
    	}finally{
    		// The file is closed here, also when a read throws partway.
    		try{ if (fin != null) fin.close(); }catch(IOException e){}
    	}

        return result;
    }

        
    /**
     * Clears all eight fields and the attachment list after a send succeeds, so the next report
     * starts empty.
     */
    private void reseteaPopupAlertas(){
    	txtAlertaDni.setText("");
        txtAlertaNombre.setText("");
        txtAlertaEmail.setText("");
        txtAlertaTelefono.setText("");
        txtAlertaMensaje.setText("");
        txtAlertaEntidad.setText("");
        txtAlertaLugar.setText("");
        txtAlertaHora.setText("");
        
		// removemos los adjuntos
        this.multimedia.reseteaLista();
    }
    
    /**
     * Removes the error marks from all eight fields, whether or not validation set them.
     */
    private void reseteaErrores(){
		txtAlertaDni.setError(null);
        txtAlertaNombre.setError(null);
        txtAlertaEmail.setError(null);
        txtAlertaTelefono.setError(null);
        txtAlertaMensaje.setError(null);
        txtAlertaEntidad.setError(null);
        txtAlertaLugar.setError(null);
        txtAlertaHora.setError(null);
    }
    
	/**
	 * Only entidad and lugar are required; both are trimmed and written back, and both are checked
	 * before returning, so the user sees every missing field at once.
	 */
	private boolean validaRegistro() {
		
		boolean resultado = true;
        reseteaErrores();

        String entidad = txtAlertaEntidad.getText().toString().trim();        
        // Writing back the trimmed text means the posted value has no surrounding spaces.
        txtAlertaEntidad.setText(entidad);
        if ( !utiles.stringValido(entidad) )
        {
        	resultado = false;
        	txtAlertaEntidad.setError(Html.fromHtml("<font color='red'>Ingrese la entidad.</font>"));
        }
        
        String lugar = txtAlertaLugar.getText().toString().trim();        
        txtAlertaLugar.setText(lugar);
        if ( !utiles.stringValido(lugar) )
        {
        	resultado = false;
        	txtAlertaLugar.setError(Html.fromHtml("<font color='red'>Ingrese el lugar de la alerta.</font>"));
        }
                        
        return resultado;
    }

	/**
	 * Moves the pointer up and writes the row, doubling the table when the pointer reaches its
	 * length: with 500 rows and punteroPila at 499, the push grows pila to 1000 rows and writes
	 * row 500.
	 */
	public void addPila(int tipo, int valor1, int valor2){
		this.punteroPila += 1;
		if (this.punteroPila == pila.length){
			int[][] mayor = new int[pila.length * 2][3];
			System.arraycopy(pila, 0, mayor, 0, pila.length);
			pila = mayor;
		}
		pila[this.punteroPila][0]= tipo;
		pila[this.punteroPila][1]= valor1;
		pila[this.punteroPila][2]= valor2;
	}
	
	public void removePila(){
		// Only lowers the pointer; the row keeps its values and is overwritten by the next push,
		// which onBackPressed relies on when it restores the root row by raising the pointer.
		this.punteroPila -= 1;
	}
	
	/**
	 * Drops the topmost entry of kind tipo with this valor1 (any valor1 when it is 0), wherever it
	 * stands, and moves the entries above it down one row. A popup or the panel closed after an
	 * option was pushed over it thus drops its own entry and not the option's.
	 */
	public void removePila(int tipo, int valor1){
		// Scans from the top down, so the newest matching row is removed: in [(1,1),(7,3),(1,2)],
		// removePila(7,0) matches row 1, shifts (1,2) down and leaves [(1,1),(1,2)].
		for (int i = this.punteroPila; i >= 0; i--){
			if (pila[i][0] == tipo && (valor1 == 0 || pila[i][1] == valor1)){
				int[] fila = pila[i];
				System.arraycopy(pila, i + 1, pila, i, this.punteroPila - i);
				// The removed row's array goes back into the freed top slot, so after the shift no
				// two rows share one array and the next addPila does not overwrite the row just
				// moved down.
				pila[this.punteroPila] = fila;
				this.punteroPila -= 1;
				return;
			}
		}
	}

}
