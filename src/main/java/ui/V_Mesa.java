/*
 * Runs the card table screen for a four-seat game: it polls a game server, redraws the local hand,
 * the opponents' face-down cards, the deck and discard piles, chat, scores and the turn timer from
 * each JSON reply, and turns touches into game decisions. pull schedules the next request
 * TIEMPO_PULL milliseconds ahead and PROX_PETICION picks which service it calls, so UI actions
 * only set that code and store any payload in SharedPreferences for the request to read later.
 * respuestaPull routes every reply by its tipo code into actualizaEstadoMesa, which compares each
 * JSON section with the text last applied and rebuilds only the parts that changed. Server seat
 * numbers are rotated so the other three players appear right, top and left of the local hand. A
 * round ends when the server reports no speaker; the laid-down cards are shown, then the results
 * panel with a keep-playing choice.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOjug;
import dto.DTOmensajes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import lista.ChatItemAdapter;
import lista.JugsItemAdapter;
import lista.MenuItemAdapter;

import log.Cartas;
import log.Partida;

import net.PeticionPullMesa;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Rummy.R;

import util.Avatares;
import util.Util;

public class V_Mesa extends Activity{

	/** servicios comunicación **/
	static String ip = Util.SERVIDOR;
	/**
	 * Built once when the class loads, from Util.SERVIDOR on port 8080. Every request made here
	 * goes to DOMINIO+SRV_RUMMY and differs only by its "service" parameter: quien_habla,
	 * decision_jug, mens_mesa, desc_mesa or termina_partida.
	 */
	static String DOMINIO = "http://"+ip+":8080";
	static String SRV_RUMMY = "/on_rummy"; 
	
	/**
	 * Assigned in onCreate; onStart and onStop fetch the EasyTracker instance again instead of
	 * reading this field.
	 */
	private EasyTracker easyTracker = null;
	
	/** dialogos **/
	private Dialog dialog, dialogAvatar;
	/**
	 * A single Toast built by iniciaToast during init and reused by cargaToast, which only swaps
	 * its view. It has to exist before the first request, because an offline check can call
	 * cargaToast straight away.
	 */
	private Toast toast;
	
	/** controles **/	
	private ImageView avatar, barra, mesa, madero, cartaJ, mazoJ, ihabla, ijug1, ijug2, ijug3;
	/**
	 * Spinner shown while a decision, leave or keep-playing request is pending; respuestaPull
	 * hides it again for tipo 1, 3 and 4.
	 */
	private ProgressBar progreso;
	private TextView tinfohabla, ttiempohabla, taccion, tjug, tpunt, tnombrehabla, tjug1, tjug2, tjug3, tresultado, tespera;
	private TextView tnum_desc, tnum_mazo;
	/**
	 * reltermina holds the keep-playing yes/no buttons shown by terminaPartida; relhabla holds the
	 * speaker avatar, name and countdown.
	 */
	private RelativeLayout relhabla, reltermina, relhabla1;
	private ListView listaChat, listaJugs;
	private Button bno, bsi, bcerrar, bajustes, bchat, baccion, baccionCortar, baccionSeguir, bjug1, bjug2, bjug3;
	/**
	 * The eight hand slots. Slot i shows carts.mano[i], and only the first carts.numeroCartas()
	 * are drawn and laid out by ajustaManoPantalla.
	 */
	private ImageView[] manos;
	/**
	 * atras[row][k] holds eight face-down backs per opponent and cfinal[row][k] seven laid-down
	 * cards. Row 0 is the right side, row 1 the top and row 2 the left, as positioned in initAtras
	 * and initFinal.
	 */
	private ImageView[][] atras, cfinal;
	
	/** variables **/
	private Util util;	
	/**
	 * Table state from the latest reply: this device's seat (id_jug), speaker, phase, pile counts,
	 * and per-seat names, avatars, scores and in-game flags. The render helpers read it instead of
	 * the JSON.
	 */
	private Partida part;
	/**
	 * Hand model: drawable names in mano, per-seat card counts in manos, and the selected-card
	 * flag that onTouchEvent, baccion and the order dialog consult.
	 */
	private Cartas carts;
	private SharedPreferences pref;
	/**
	 * activa decides what onTouchEvent accepts: 1 lets the player raise one hand card, 2 lets them
	 * draw from deck or discard, 0 ignores table touches. ERROR_COUNT counts failed replies in a
	 * row and any good reply resets it.
	 */
	private int activa, ERROR_COUNT;
	/**
	 * The one turn countdown. iniciaTimer cancels it before building a new one, and onDestroy
	 * cancels it so it stops writing to ttiempohabla.
	 */
	private CountDownTimer countDown;
	private int myHeight, myWidth;
	/**
	 * PULL_ACTIVO is true while a request is scheduled or in flight; jugando is true while a round
	 * is on screen rather than the results panel; informado stops the winner or eliminated dialog
	 * from opening twice in one round; primeraEjecucion lets onResume skip the call that follows
	 * onCreate.
	 */
	private boolean PULL_ACTIVO, jugando, informado, primeraEjecucion=false;
	/**
	 * Loaded in onCreate and shown only when the screen closes after a confirmed leave or an exito
	 * other than true, and only if loading has finished.
	 */
	private InterstitialAd interstitial;
	
	/** pull **/
	private String ultimoJuego, ultimaMano, ultimaManos, ultimoChat, ultimoJugs, ultimoPuntos;
	/**
	 * PROX_PETICION chooses the next request pull sends: 0 state poll, 1 decision, 2 chat message,
	 * 3 leave table, 4 keep playing, -1 stop. ultimoHabla and ultimaFase start at -1 so the first
	 * reply always runs actualizaHabla; oldNumMazo and oldNumDesc start at -1 so the first reply
	 * skips the pile flash.
	 */
	private int PROX_PETICION, ultimoHabla, ultimaFase, oldNumMazo, oldNumDesc;
	/**
	 * Milliseconds between a reply and the next request. The wait starts when a reply is handled,
	 * so a slow server stretches the cycle instead of overlapping requests from pull.
	 */
	static int TIEMPO_PULL = 2000;
	
	/**
	 * Order matters here: init finds the views and creates the toast before adjust sizes them; the
	 * init* layout helpers need myWidth and myHeight first; pref and util must exist before
	 * actualizaAjustes, the header values and peticionPull, which starts the polling loop.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.v_mesa);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);            
		// Pixel size of the default display; every size and margin on this screen is a fraction of
		// these two values, so the layout scales with the device.
		myHeight = displayMetrics.heightPixels;
		myWidth = displayMetrics.widthPixels;
		
		// Start state: no input accepted, a round assumed in progress, the loop active with a
		// plain poll queued, and every cache empty or -1 so the first reply redraws every section.
		activa=0; ERROR_COUNT=0; jugando=true; PULL_ACTIVO=true; informado=false; oldNumMazo=-1; oldNumDesc=-1;
		PROX_PETICION=0; ultimoHabla=-1; ultimaFase=-1; ultimaMano=""; ultimaManos=""; ultimoJuego=""; ultimoChat=""; ultimoJugs=""; ultimoPuntos="";
		
		init();
		adjust();
		initJuego();
		initFinal();
		initAtras();
		initMano();
		
		// Mode 0 is private to the app. The same preferences carry uuid, id_mesa and id_salon into
		// every request, plus the decision, fase and mensaje values that actions leave for the
		// next request.
		pref= getSharedPreferences("txl_rummy", 0 );
		util = new Util(getApplicationContext());
		easyTracker = EasyTracker.getInstance(V_Mesa.this);
		carts = new Cartas();
		part = new Partida();
		actualizaAjustes();
	
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima",0)));
		tjug.setText(pref.getString("nombre","player"));
		// %,d groups thousands with the locale separator, so 12345 shows as 12,345 in an English
		// locale.
		tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
		
		// First state request. Its reply reaches respuestaPull, which calls pull, and from then on
		// each reply schedules the next request.
		peticionPull();
		
		// Create the interstitial
	    interstitial = new InterstitialAd(V_Mesa.this);
	    // The ad request starts loading now so that isLoaded can already be true when a leave
	    // closes the screen.
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    // Create ad request
	    AdRequest adRequest = new AdRequest.Builder().build();   
	    // Begin loading your interstitial
	    interstitial.loadAd(adRequest);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(V_Mesa.this).activityStart(V_Mesa.this);
		};	
	
    /**
     * Setting -1 makes the already scheduled Runnable, or the next reply's call to pull, clear
     * PULL_ACTIVO instead of sending, so requests stop while the screen is hidden. onResume sets
     * the code back to 0.
     */
    @Override
    public void onStop() {
    	PROX_PETICION=-1;
    	super.onStop();
    	EasyTracker.getInstance(V_Mesa.this).activityStop(V_Mesa.this);
	    }
    
    /**
     * Back opens the match menu instead of closing the screen, so leaving always goes through the
     * server and the penalty check. The menu key returns false; back and every other key return
     * true, which marks them as handled.
     */
    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
      boolean resultado=true; 
      if (key == KeyEvent.KEYCODE_MENU) {
        resultado=false;
      }
      else if (key == KeyEvent.KEYCODE_BACK) {
        resultado=true;
        cargaVentanaMenu();
      }
    return resultado;
  }
    
    /**
     * The first call, right after onCreate, only sets primeraEjecucion, because onCreate already
     * started the loop. Later calls restart polling if the loop stopped; if a Runnable is still
     * pending, setting 0 lets it run as a plain poll. Either way any queued action code is
     * replaced by 0. Avatar and name are reread from prefs.
     */
    @Override  
    protected void onResume() {  
      if(primeraEjecucion) {
    	  if(!PULL_ACTIVO) {
    		  PULL_ACTIVO=true;
    		  PROX_PETICION=0;
			  peticionPull();
    	  }
    	  else {
    		   PROX_PETICION=0;
    	  }
    	  avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima",0)));
    	  tjug.setText(pref.getString("nombre","player"));
      }
      else
    	  primeraEjecucion=true;  
      super.onResume();
    };
    
    /**
     * Cancels the countdown and sets -1 like onStop, so a pending Runnable or a late reply ends
     * the loop instead of sending again.
     */
    @Override
    protected void onDestroy() {
		if(countDown!=null) countDown.cancel();
		PROX_PETICION=-1;
		super.onDestroy();
	};	
	
	/**
	 * Receives only touches that no child view consumed. A hit means the touch point lies strictly
	 * inside a view's left, right, top and bottom. The method always returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(activa==1) { 					// SUBE / BAJA CARTAS MANO
		   if(event.getAction()==MotionEvent.ACTION_DOWN) {
			   boolean enc=false;
			   int select=carts.dameCartaSeleccionada();
			   // Scans from the last card down because ajustaManoPantalla brings later slots to
			   // the front over earlier ones, so the card visible under the finger is found first.
			   // Tapping another card lowers the raised one and raises it; tapping the raised card
			   // lowers it, so at most one card is up.
			   for(int i=carts.numeroCartas()-1;i>=0 && !enc;i--) {
			        if(select!=i && event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom() &&  event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()) {
			        	if(carts.hayCartaSeleccionada()) bajaCarta(select);
			            subeCarta(i);
			            enc=true;
			        }
			        else if(select==i && event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom() &&  event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()) {
			           	bajaCarta(select);
			           	enc=true;
			        }
			   }
		   }
		}
		else if(activa==2) {				// ROBAR
			// Pressing dims the deck or the discard to alpha 100 as feedback. Releasing restores
			// both to 255 and acts only if the finger is still inside a target. The discard only
			// counts while num_desc is above 0.
			if(event.getAction()==MotionEvent.ACTION_DOWN) {
		        if(event.getX()<(mazoJ.getRight()) && event.getX()>(mazoJ.getLeft()) && event.getY()>(mazoJ.getTop()) && event.getY()<(mazoJ.getBottom())) {
		            mazoJ.setAlpha(100);
		        }
		        else if(part.num_desc>0 && event.getX()<(cartaJ.getRight()) && event.getX()>(cartaJ.getLeft()) && event.getY()>(cartaJ.getTop()) && event.getY()<(cartaJ.getBottom())) {
		            cartaJ.setAlpha(100);
		        }
		    }
		   	else if(event.getAction()==MotionEvent.ACTION_UP) {
		        mazoJ.setAlpha(255);
		        cartaJ.setAlpha(255);
		        if(event.getX()<(mazoJ.getRight()) && event.getX()>(mazoJ.getLeft()) && event.getY()>(mazoJ.getTop()) && event.getY()<(mazoJ.getBottom())) {
		        	// The choice goes through prefs because peticionDecision runs on a later pull
		        	// tick and reads decision and fase from there. fase 0 is the draw step;
		        	// accionDecision then queues code 1 and locks the controls.
		        	SharedPreferences.Editor ed = pref.edit();
					ed.putString("decision", "mazo");
					ed.putInt("fase", 0);
					ed.commit();
					accionDecision();
		        }
		        else if(part.num_desc>0 && event.getX()<(cartaJ.getRight()) && event.getX()>(cartaJ.getLeft()) && event.getY()>(cartaJ.getTop()) && event.getY()<(cartaJ.getBottom())) {
		        	SharedPreferences.Editor ed = pref.edit();
					ed.putString("decision", "desc");
					ed.putInt("fase", 0);
					ed.commit();
					accionDecision();
		        }
		   }
		}
		return false;
	}
	
	/**
	 * Schedules one request TIEMPO_PULL ms ahead on a new Handler. PROX_PETICION is read when the
	 * Runnable fires, not when it is scheduled, so an action taken during the wait is what gets
	 * sent. Any code outside 0 to 4, including -1 set meanwhile, ends the loop by clearing
	 * PULL_ACTIVO.
	 */
	public void pull() {
		if(PROX_PETICION!=-1) {
			  Handler handler = new Handler();
		      Runnable r = new Runnable() {
		          public void run() {
		        	  if(PROX_PETICION==0) {
		        			peticionPull();
		        		}
		        		else if(PROX_PETICION==1) {
		        			peticionDecision();
		        		}
		        		else if(PROX_PETICION==2) {
		        			peticionEnviar();
		        		}
		        		else if(PROX_PETICION==3) {
		        			peticionSalirMesa();
		        		}
		        		else if(PROX_PETICION==4) {
		        			peticionTermina();
		        		}   
		        		else {
		        			PULL_ACTIVO=false;
		        		}
		          }
		      };
		      handler.postDelayed(r, TIEMPO_PULL);
		}
		else {
			 PULL_ACTIVO=false;
		}
	}
	
	/**
	 * Asks the server for the whole table state. Offline, it shows the connection toast, closes
	 * the screen and sets -1 so nothing is scheduled again; every other peticion method handles
	 * offline the same way.
	 */
	public void peticionPull() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionPullSalon");
			   HashMap<String, String> postDataParams = new HashMap<String, String>();
			   postDataParams.put("service", "quien_habla");
			   postDataParams.put("uuid", pref.getString("uuid", ""));
			   postDataParams.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			   postDataParams.put("id_salon", pref.getInt("id_salon", 0)+"");

			   // Code 0 is the one respuestaPull handles as a general state update; each request
			   // type here uses its own code, 0 to 4.
			   PeticionPullMesa peticion = new PeticionPullMesa(postDataParams, V_Mesa.this, 0);
			   peticion.execute(DOMINIO+SRV_RUMMY);
		}
		else {
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	/**
	 * One handler for every reply; tipo says which request it answers. A reply counts as good only
	 * when no error is flagged and the text is non-null and non-empty. Every path that keeps the
	 * screen open ends in pull, which continues the loop; paths that close the screen set -1
	 * first.
	 */
	public void respuestaPull(String result, boolean error, int tipo) {
		Log.d("YYY", "respuestaPullMesa "+result);
		if(!error && result!=null && !"".equals(result)) {
			ERROR_COUNT=0;
			JSONObject obj = (JSONObject) JSONValue.parse(result);

			if(obj.get("exito").toString().equals("true")) {
				
				// A plain poll just applies the state; PROX_PETICION is left as it is, so an
				// action queued while the poll was in flight is sent next.
				if(tipo==0) { // general
					actualizaEstadoMesa(obj);
				}
				else if(tipo==1) {	// decision
					progreso.setVisibility(View.GONE);
					// Only this request's own code goes back to a plain pull: a leave, a message
					// or a stop (-1) queued meanwhile stays.
					if(PROX_PETICION==1) PROX_PETICION=0;
					actualizaEstadoMesa(obj);
				}
				else if(tipo==2) { // mensaje
					// Same rule as for decisions: only code 2 itself returns to 0 once the message
					// is accepted.
					if(PROX_PETICION==2) PROX_PETICION=0;
					actualizaEstadoMesa(obj);
				}
				else if(tipo==3) { // salir
					// A confirmed leave closes the screen. The interstitial shows only if it
					// finished loading and Util.aleatorio(0, 4) returned 4; -1 then makes the pull
					// call below end the loop.
					progreso.setVisibility(View.GONE);
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					if(interstitial.isLoaded() && Util.aleatorio(0, 4)==4) interstitial.show();
					PROX_PETICION=-1;
				}
				else if(tipo==4) { // seguir
					// Keep-playing confirmed. jugando is cleared before the state is applied so
					// that, if the server already reports a speaker, actualizaEstadoMesa sees
					// !jugando with habla != -1 and hides the results panel; otherwise the panel
					// stays with the waiting text.
					progreso.setVisibility(View.GONE);
					if(PROX_PETICION==4) PROX_PETICION=0;
					jugando=false;
					tespera.setText("Waiting players..");
					actualizaEstadoMesa(obj);
				}
			}
			else {
				// exito other than "true" closes the screen for any tipo, with the same chance of
				// an interstitial as a leave.
				progreso.setVisibility(View.GONE);
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				finish();
				if(interstitial.isLoaded() && Util.aleatorio(0, 4)==4) interstitial.show();
				PROX_PETICION=-1;
			}
			pull();
		}	
		else {
			// Failed reply: while the device is online it is retried; the third failure in a row
			// closes the screen. Example: fail (count 1) retry, fail (2) retry, fail (3 > 2)
			// close. A good reply in between resets the count to 0. Offline closes at once.
			if(util.isOnline()) {
				ERROR_COUNT++;
				if(ERROR_COUNT>2) {
					cargaToast(getString(R.string.m_servidor_off));
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}
				else {
					pull();
				}
			}
			else {
				cargaToast(getString(R.string.m_conexion));
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				finish();
				PROX_PETICION=-1;
			}
		}
	}
	
	/**
	 * Queues code 1 and locks the controls: the prompt and all action buttons hide, the spinner
	 * shows and activa drops to 0, so further taps do nothing until actualizaHabla runs again for
	 * a new speaker or phase.
	 */
	public void accionDecision() {
		PROX_PETICION=1;
		taccion.setVisibility(View.GONE);
		baccion.setVisibility(View.GONE);
		baccionCortar.setVisibility(View.GONE);
		baccionSeguir.setVisibility(View.GONE);
		progreso.setVisibility(View.VISIBLE);
		activa=0;
	}
	/**
	 * Sends whatever the queuing control stored: mazo or desc with fase 0, a card code with fase
	 * 1, seguir or corta with fase 2.
	 */
	public void peticionDecision() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionDecision");
			   HashMap<String, String> postDataParams = new HashMap<String, String>();
			   postDataParams.put("service", "decision_jug");
			   postDataParams.put("uuid", pref.getString("uuid", ""));
			   postDataParams.put("decision", pref.getString("decision", ""));
			   postDataParams.put("fase", pref.getInt("fase", 0)+"");
			   postDataParams.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			   postDataParams.put("id_salon", pref.getInt("id_salon", 0)+"");

			   PeticionPullMesa peticion = new PeticionPullMesa(postDataParams, V_Mesa.this, 1);
			   peticion.execute(DOMINIO+SRV_RUMMY);
		}
		else {
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	
	/**
	 * Text of one character or less is dropped without any message. Anything longer is stored and
	 * code 2 queued; setting 2 overwrites whatever code was queued before.
	 */
	public void accionEnviar(String mensaje) {
		if(mensaje.length()>1) {
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("mensaje", mensaje);
			ed.commit();
			PROX_PETICION=2;
		}
	}
	/**
	 * Sends the stored message. The reply carries the full table state, so the new line appears
	 * through recargaChat once the mensajes text changes.
	 */
	public void peticionEnviar() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionEnviar");
			   HashMap<String, String> postDataParams = new HashMap<String, String>();
			   postDataParams.put("service", "mens_mesa");
			   postDataParams.put("uuid", pref.getString("uuid", ""));
			   postDataParams.put("mensaje",  pref.getString("mensaje", ""));
			   postDataParams.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			   postDataParams.put("id_salon", pref.getInt("id_salon", 0)+"");

			   PeticionPullMesa peticion = new PeticionPullMesa(postDataParams, V_Mesa.this, 2);
			   peticion.execute(DOMINIO+SRV_RUMMY);
		}
		else {
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	
	/**
	 * Shows the spinner and queues code 3; the screen stays open until respuestaPull receives the
	 * server's confirmation.
	 */
	public void accionSalirMesa() {
			progreso.setVisibility(View.VISIBLE);
			PROX_PETICION=3;
	}
	public void peticionSalirMesa() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionSalirMesa");
			   HashMap<String, String> postDataParams = new HashMap<String, String>();
			   postDataParams.put("service", "desc_mesa");
			   postDataParams.put("uuid", pref.getString("uuid", ""));
			   postDataParams.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			   postDataParams.put("id_salon", pref.getInt("id_salon", 0)+"");

			   PeticionPullMesa peticion = new PeticionPullMesa(postDataParams, V_Mesa.this, 3);
			   peticion.execute(DOMINIO+SRV_RUMMY);
		}
		else {
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	
	/**
	 * otra is the player's answer: 0, from bno, queues a leave (code 3); any other value, such as
	 * 1 from bsi, queues code 4. The answer is not stored here; peticionTermina sends the otra
	 * preference, defaulting to 1.
	 */
	public void accionTermina(int otra) {
		progreso.setVisibility(View.VISIBLE);
		reltermina.setVisibility(View.GONE);
		if(otra==0) PROX_PETICION=3;
		else PROX_PETICION=4;
	}
	public void peticionTermina() {
		if(util.isOnline()) {
			Log.d("XXX", "peticionTermina");
			   HashMap<String, String> postDataParams = new HashMap<String, String>();
			   postDataParams.put("service", "termina_partida");
			   postDataParams.put("uuid", pref.getString("uuid", ""));
			   postDataParams.put("otra", pref.getInt("otra", 1)+"");
			   postDataParams.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			   postDataParams.put("id_salon", pref.getInt("id_salon", 0)+"");

			   PeticionPullMesa peticion = new PeticionPullMesa(postDataParams, V_Mesa.this, 4);
			   peticion.execute(DOMINIO+SRV_RUMMY);
		}
		else {
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// INIT /////
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// ///// /////
	
	private void initJuego() {
		// Places the deck (mazoJ) and the discard (cartaJ) side by side at 30% by 22% of the
		// screen, with their counters just above. Example for 720x1280: each pile is 216x281, top
		// margin 213+51 = 264, deck left margin 102+32 = 134, discard 28 px right of the deck.
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		mazoJ = (ImageView) findViewById(R.id.mazoJ);
		cartaJ = (ImageView) findViewById(R.id.cartaJ);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*30)/100),((myHeight*22)/100));
		params.topMargin=(myHeight/6)+(myHeight/25);
		params.leftMargin=(myWidth/7)+(myWidth/22);
		mazoJ.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(((myWidth*30)/100),((myHeight*22)/100));
		params1.addRule(RelativeLayout.RIGHT_OF, mazoJ.getId());
		params1.topMargin=(myHeight/6)+(myHeight/25);
		params1.leftMargin=(myWidth/25);
		cartaJ.setLayoutParams(params1);
		mazoJ.setVisibility(View.VISIBLE); cartaJ.setVisibility(View.VISIBLE);
		
		taccion = (TextView) findViewById(R.id.taccion);
		tnum_mazo = (TextView) findViewById(R.id.tnum_mazo);
		tnum_desc = (TextView) findViewById(R.id.tnum_desc);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.topMargin=(myHeight/2)-(myHeight/20);
		taccion.setLayoutParams(params2);
		// Text sizes are raw pixels as a share of screen width: 6% of 720 is 43 px, so the text
		// scales with the pile widths.
		taccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		taccion.setVisibility(View.VISIBLE);
		taccion.setTypeface(fuenteDb);
		// Counters use the piles' width and left margins, so each number centres over its pile;
		// their top is a hundredth of height above the piles' sixth: 213 - 12 = 201 for a height
		// of 1280.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(((myWidth*30)/100),tnum_mazo.getLayoutParams().height);
		params3.topMargin=(myHeight/6)-(myHeight/100);
		params3.leftMargin=(myWidth/7)+(myWidth/22);
		tnum_mazo.setLayoutParams(params3);
		tnum_mazo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tnum_mazo.setVisibility(View.VISIBLE);
		tnum_mazo.setGravity(Gravity.CENTER);
		tnum_mazo.setTypeface(fuenteDb);	
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(((myWidth*30)/100),tnum_desc.getLayoutParams().height);
		params4.addRule(RelativeLayout.RIGHT_OF, tnum_mazo.getId());
		params4.topMargin=(myHeight/6)-(myHeight/100);
		params4.leftMargin=(myWidth/25);
		tnum_desc.setLayoutParams(params4);
		tnum_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tnum_desc.setVisibility(View.VISIBLE);
		tnum_desc.setGravity(Gravity.CENTER);
		tnum_desc.setTypeface(fuenteDb);	
	}
	private void initAtras() {
		// Backs are found by resource name: atras, then row, then index, for example atras27 for
		// row 2, card 7. The layout must declare all 24 ids.
		atras = new ImageView[3][8];
		
		for(int i=0;i<3;i++) {
			for(int j=0;j<8;j++) {
				atras[i][j]=(ImageView) findViewById(getResources().getIdentifier("atras"+i+""+j,"id",  getPackageName()));
			}
		}
		
		// Row 0 is a vertical stack at the right edge: each back is 6% by 7% of the screen and
		// sits (11% of height)/3 higher than the one before. For a height of 1280 that step is
		// 140/3 = 46, so tops run 576, 530, ... down to 254.
		int x=0;
		for(int i=0;i<8;i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*6)/100),((myHeight*7)/100));
			params.topMargin=((myHeight*45)/100)-x;
			params.leftMargin=myWidth-((myWidth*6)/100);
			atras[0][i].setLayoutParams(params);
			x+=(((myHeight*11)/100)/3);
			atras[0][i].setVisibility(View.VISIBLE);
		}
		
		// Row 1 runs along the top from 70% of the width leftward in steps of (19% of width)/3.
		// For a width of 720 that is 136/3 = 45, so left margins run 504, 459, ... down to 189.
		x=0;
		for(int i=0;i<8;i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*12)/100),((myHeight*4)/100));
			params.topMargin=(myHeight*6)/100;
			params.leftMargin=(myWidth*70)/100-x;
			atras[1][i].setLayoutParams(params);
			x+=(((myWidth*19)/100)/3);
			atras[1][i].setVisibility(View.VISIBLE);
		}
		
		// Row 2 repeats row 0's vertical stack; no leftMargin is set, so it sits at the parent's
		// left edge.
		x=0;
		for(int i=0;i<8;i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*6)/100),((myHeight*7)/100));
			params.topMargin=((myHeight*45)/100)-x;
			atras[2][i].setLayoutParams(params);
			x+=(((myHeight*11)/100)/3);
			atras[2][i].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Finds mano0 to mano7. Their size and position are set later by ajustaManoPantalla, once the
	 * hand size is known.
	 */
	private void initMano() {
		manos = new ImageView[8];
		for(int j=0;j<8;j++) {
			manos[j] = (ImageView) findViewById(getResources().getIdentifier("mano"+j, "id", getPackageName()));
		}
	}
	private void initFinal() {
		// Same pattern as initAtras with seven laid-down slots per opponent, ids final plus row
		// plus index. All start invisible, each rotated for its row by giraCarta with the carta_1o
		// drawable; actualizaFinales sets the real faces later.
		cfinal = new ImageView[3][7];
		for(int i=0;i<3;i++) {
			for(int j=0;j<7;j++) {
				cfinal[i][j]=(ImageView) findViewById(getResources().getIdentifier("final"+i+""+j,"id",  getPackageName()));
			}
		}
		
		int x=0;
		for(int i=0;i<7;i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*18)/100),((myHeight*8)/100));
			params.topMargin=((myHeight*42)/100)-x;
			// Right-hand row: 18% wide, with its left edge at the width minus 24%, so it sits
			// inward of the backs at the edge.
			params.leftMargin=myWidth-((myWidth*24)/100);
			cfinal[0][i].setLayoutParams(params);
			x+=(((myHeight*11)/100)/3);
			cfinal[0][i].setVisibility(View.INVISIBLE);
			cfinal[0][i].setAlpha(255);
			cfinal[0][i].setBackgroundColor(Color.TRANSPARENT);
			giraCarta(cfinal[0][i],0, "carta_1o");
		}
		
		x=0;
		for(int i=0;i<7;i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*12)/100),((myHeight*10)/100));
			params.topMargin=(myHeight*8)/100;
			params.leftMargin=(myWidth*63)/100-x;
			cfinal[1][i].setLayoutParams(params);
			x+=(((myWidth*19)/100)/3);
			cfinal[1][i].setVisibility(View.INVISIBLE);
			cfinal[1][i].setAlpha(255);
			cfinal[1][i].setBackgroundColor(Color.TRANSPARENT);
			giraCarta(cfinal[1][i],1, "carta_1o");
		}
		
		x=0;
		for(int i=0;i<7;i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*18)/100),((myHeight*8)/100));
			params.topMargin=((myHeight*42)/100)-x;
			// Left-hand row starts at 6% of width (24% minus 18%), mirroring the right row's
			// distance from its edge.
			params.leftMargin=((myWidth*24)/100)-((myWidth*18)/100);
			cfinal[2][i].setLayoutParams(params);
			x+=(((myHeight*11)/100)/3);
			cfinal[2][i].setVisibility(View.INVISIBLE);
			cfinal[2][i].setAlpha(255);
			cfinal[2][i].setBackgroundColor(Color.TRANSPARENT);
			giraCarta(cfinal[2][i],2, "carta_1o");
			cfinal[2][i].bringToFront();
		}
		
		// bringToFront in reverse order leaves index 0 topmost, so in the left row each lower card
		// is drawn over the one above it.
		for(int i=6;i>=0;i--) {
			cfinal[2][i].bringToFront();
		}
		
	}
	
	/**
	 * Lays the hand along 60% of screen height, each card 20% by 17% of the screen, overlapped by
	 * a fixed step. Only 7 and 8 cards are handled; other counts keep the old positions. For a
	 * width of 720, 8 cards step 244/3 = 81 px (last at 567); 7 cards step 288/3 = 96 px (last at
	 * 576) and slot 7 is hidden.
	 */
	private void ajustaManoPantalla(int cuantas) {
		if(cuantas==8) {
			int x=0;
			for(int i=0;i<cuantas;i++) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*20)/100),((myHeight*17)/100));
				params.topMargin=(myHeight*60)/100;
				params.leftMargin=x;
				manos[i].setLayoutParams(params);
				x+=(((myWidth*34)/100)/3);
				// Bringing each slot to the front in index order puts later cards over earlier
				// ones, which is why onTouchEvent scans the hand from the end.
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
		}
		else if(cuantas==7) {
			int x=0;
			for(int i=0;i<cuantas;i++) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((myWidth*20)/100),((myHeight*17)/100));
				params.topMargin=(myHeight*60)/100;
				params.leftMargin=x;
				manos[i].setLayoutParams(params);
				x+=(((myWidth*40)/100)/3);
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			manos[7].setVisibility(View.INVISIBLE);			
		}
	}
	
	///// ///// ///// ///// ///// ///// ///// ///// FIN PARTIDA /////
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// ///// /////
	private void terminaPartida() {
		// Runs 5 s after the round end, posted by actualizaEstadoMesa. Hides hands, backs,
		// laid-down cards, piles and seat avatars, then shows the results list;
		// ocultaTerminaPartida reverses this when the next round starts.
		for(int i=0;i<8;i++) {
			manos[i].setVisibility(View.INVISIBLE);
			atras[0][i].setVisibility(View.INVISIBLE);
			atras[1][i].setVisibility(View.INVISIBLE);
			atras[2][i].setVisibility(View.INVISIBLE);
		}
		for(int i=0;i<7;i++) {
			cfinal[0][i].setVisibility(View.INVISIBLE);
			cfinal[1][i].setVisibility(View.INVISIBLE);
			cfinal[2][i].setVisibility(View.INVISIBLE);
		}
		taccion.setVisibility(View.INVISIBLE);
		tnum_desc.setVisibility(View.INVISIBLE);
		tnum_mazo.setVisibility(View.INVISIBLE);
		mazoJ.setVisibility(View.INVISIBLE);
		cartaJ.setVisibility(View.INVISIBLE);
		bjug1.setVisibility(View.GONE); bjug2.setVisibility(View.GONE); bjug3.setVisibility(View.GONE);
		ijug1.setVisibility(View.GONE); ijug2.setVisibility(View.GONE); ijug3.setVisibility(View.GONE);
		
		listaJugs.setVisibility(View.VISIBLE);
		tresultado.setVisibility(View.VISIBLE);
		// Still in: ask to keep playing, and if numQuedanSiguen reports 1 show the winner dialog.
		// Out: hide the buttons and show the eliminated dialog. informado lets either dialog open
		// once, until recargaJuego clears it in a round where this player is in.
		if(part.siguen[part.id_jug] ) {
			tespera.setVisibility(View.VISIBLE);
			tespera.setText("Keep playing?");
			bsi.setVisibility(View.VISIBLE);
			bno.setVisibility(View.VISIBLE);
			if(part.numQuedanSiguen()==1 && !informado) {
				informado=true;
				cargaVentanaGanador(part.id_jug);
			}
		}
		else {
			tespera.setVisibility(View.VISIBLE);
			tespera.setText("Waiting players..");
			bsi.setVisibility(View.INVISIBLE);
			bno.setVisibility(View.INVISIBLE);
			if(!informado) {
				informado=true;
				cargaVentanaEliminado(part.id_jug);
			}
		}
		
		reltermina.setVisibility(View.VISIBLE);
		recargaJugadoresTermina();
		// enc stays true only if no other seat has fewer points than this one, so a tie for lowest
		// still counts. Example: points [20, 35, 20, 50] for seat 0: 20 > 35, 20 > 20 and 20 > 50
		// are all false, so actualizaPuntuacionActual(pref, 1) runs and the header score
		// refreshes.
		boolean enc = true;
		for(int i=0;i<4 && enc;i++) {
			if(part.id_jug!=i && part.puntos[part.id_jug]>part.puntos[i]) {
				enc=false;
			}
		}
		if(enc) {
			util.actualizaPuntuacionActual(pref, 1);
			tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
		}
	}
	
	/**
	 * Maps server seats to screen positions by offset from id_jug: seat (id_jug+1)%4 uses
	 * bjug1/ijug1 on the right, +2 bjug2 at the top, +3 bjug3 on the left. Example: id_jug 2 puts
	 * seat 3 right, 0 top and 1 left. It only turns views on, so players marked out stay hidden.
	 */
	private void muestraJugadoresSiguen() {
		if(part.id_jug==0) {
			if(part.siguen[1]) { bjug1.setVisibility(View.VISIBLE); ijug1.setVisibility(View.VISIBLE); };
			if(part.siguen[2]) { bjug2.setVisibility(View.VISIBLE); ijug2.setVisibility(View.VISIBLE); };
			if(part.siguen[3]) { bjug3.setVisibility(View.VISIBLE); ijug3.setVisibility(View.VISIBLE); };
		}
		else if(part.id_jug==1) {
			if(part.siguen[2]) { bjug1.setVisibility(View.VISIBLE); ijug1.setVisibility(View.VISIBLE); };
			if(part.siguen[3]) { bjug2.setVisibility(View.VISIBLE); ijug2.setVisibility(View.VISIBLE); };
			if(part.siguen[0]) { bjug3.setVisibility(View.VISIBLE); ijug3.setVisibility(View.VISIBLE); };
		}
		else if(part.id_jug==2) {
			if(part.siguen[3]) { bjug1.setVisibility(View.VISIBLE); ijug1.setVisibility(View.VISIBLE); };
			if(part.siguen[0]) { bjug2.setVisibility(View.VISIBLE); ijug2.setVisibility(View.VISIBLE); };
			if(part.siguen[1]) { bjug3.setVisibility(View.VISIBLE); ijug3.setVisibility(View.VISIBLE); };
		}
		else if(part.id_jug==3) {
			if(part.siguen[0]) { bjug1.setVisibility(View.VISIBLE); ijug1.setVisibility(View.VISIBLE); };
			if(part.siguen[1]) { bjug2.setVisibility(View.VISIBLE); ijug2.setVisibility(View.VISIBLE); };
			if(part.siguen[2]) { bjug3.setVisibility(View.VISIBLE); ijug3.setVisibility(View.VISIBLE); };
		}
	}
	/**
	 * Undoes terminaPartida's panel and restores the avatars of players still in. Clearing
	 * ultimaManos forces the next reply to rebuild the backs through recargaAtras, since
	 * terminaPartida hid them all.
	 */
	private void ocultaTerminaPartida() {
		muestraJugadoresSiguen();
		
		listaJugs.setVisibility(View.GONE);
		tresultado.setVisibility(View.GONE);
		tespera.setVisibility(View.GONE);
		tresultado.setVisibility(View.GONE);
		listaJugs.setVisibility(View.GONE);
		reltermina.setVisibility(View.GONE);
		
		ultimaManos="";
	}
	///// ///// ///// ///// ///// ///// ///// ///// RECARGA COMPONENTES /////
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// ///// /////

	private void recargaMano(JSONArray p_mano) {
		// Rebuilds the hand from the server list: a slot of " " is empty, any other code becomes
		// the drawable name carta_ plus the code. A raised card is lowered first because sorting
		// can move it to another index. Then ordenaCartasVacias runs if any cards remain, and
		// tipo_orden picks the sort: 0 ordenaCartasNumeroPalo, other values ordenaCartasNumero.
		Log.d("YYY", "recargaMano: "+p_mano);
		for(int i=0;i<p_mano.size();i++) {
			JSONObject obj = (JSONObject)p_mano.get(i);
			if(!obj.get("carta").toString().equals(" ")) carts.mano[i] = "carta_"+obj.get("carta").toString();
			else carts.mano[i] = " ";
		}
		if(carts.hayCartaSeleccionada()) {
			bajaCarta(carts.dameCartaSeleccionada());
		}
		if(carts.numeroCartas()>0) carts.ordenaCartasVacias();
		
		if(pref.getInt("tipo_orden", 0)==0) carts.ordenaCartasNumeroPalo();
		else carts.ordenaCartasNumero();
		
		for(int i=0;i<carts.numeroCartas();i++) {
			// Drawable ids are looked up by name at runtime, so every card code the server sends
			// needs a matching carta_ drawable.
			manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable", getPackageName())));
			manos[i].setVisibility(View.VISIBLE);
		}
		
		// Layout comes after faces so that the 7-card case can hide slot 7 that an earlier 8-card
		// hand left visible.
		ajustaManoPantalla(carts.numeroCartas());
	}
	/**
	 * Stores pjug per seat in list order, then calls part.actualizaSiguen only after every score
	 * in the list is stored, before terminaPartida or muestraJugadoresSiguen read part.siguen.
	 */
	private void recargaPuntos(JSONArray p_puntos) {
		for(int i=0;i<p_puntos.size();i++) {
			JSONObject obj = (JSONObject)p_puntos.get(i);
			part.puntos[i] = Integer.valueOf(obj.get("pjug").toString());
		}
		part.actualizaSiguen();
	}
	/**
	 * Refreshes the piles on each reply while a round is shown. informado resets whenever this
	 * player is still in, so the end-of-round dialog can open again in the next round.
	 */
	private void recargaJuego(String carta_descarte) {
		if(part.siguen[part.id_jug]) informado = false;
		// A discard code of " " means the pile is empty and the discard view is removed; otherwise
		// the top card's drawable is shown.
		if(!carta_descarte.equals(" ") ) {
			cartaJ.setVisibility(View.VISIBLE);
			cartaJ.setImageResource(getResources().getIdentifier("carta_"+carta_descarte, "drawable", getPackageName()));
		}
		else cartaJ.setVisibility(View.GONE);
		
		// Deck image by count: exactly 1 uses mazo_2, fewer than 6 (0 included) mazo_1, 6 or more
		// mazo_0. Example: 4 cards gives mazo_1.
		if(part.num_mazo==1) {
			mazoJ.setImageResource(R.drawable.mazo_2);
			mazoJ.setVisibility(View.VISIBLE);
		}
		else if(part.num_mazo<6) {
			mazoJ.setImageResource(R.drawable.mazo_1);
			mazoJ.setVisibility(View.VISIBLE);
		}
		else {
			mazoJ.setImageResource(R.drawable.mazo_0);
			mazoJ.setVisibility(View.VISIBLE);
		}
		
		// When a pile shrank since the last reply, it dims to alpha 100 for 500 ms and
		// recuperaAlpha then restores both. The -1 start values skip this on the first reply.
		if(oldNumMazo!=-1 && oldNumDesc!=-1) {
			if(oldNumMazo>part.num_mazo) mazoJ.setAlpha(100);
			if(oldNumDesc>part.num_desc) cartaJ.setAlpha(100);
			
			Handler handler = new Handler();
		    Runnable r = new Runnable() {
			      public void run() {
			    	  recuperaAlpha();
			      }
		    };
		    handler.postDelayed(r, 500);
		}
		
		oldNumMazo = part.num_mazo;
		oldNumDesc = part.num_desc;
		
		tnum_desc.setVisibility(View.VISIBLE);
		tnum_mazo.setVisibility(View.VISIBLE);
		tnum_desc.setText(part.num_desc+"");
		tnum_mazo.setText(part.num_mazo+"");
	}
	private void recuperaAlpha() {
		cartaJ.setAlpha(255);
		mazoJ.setAlpha(255);
	}
	/**
	 * Reads each seat's card count into carts.manos, resets all 24 backs to visible with the
	 * atras0 images, then hides the surplus per opponent with actualizaNumeroAtras, using the same
	 * seat rotation as muestraJugadoresSiguen.
	 */
	private void recargaAtras(JSONArray p_manos) {
		for(int i=0;i<p_manos.size();i++) {
			JSONObject obj = (JSONObject)p_manos.get(i);
			carts.manos[i] = Integer.valueOf(obj.get("num").toString());
		}
		
		for(int i=0;i<3;i++) {
			for(int j=0;j<8;j++) {
				atras[i][j].setVisibility(View.VISIBLE);
			}
		}
		
		for(int i=0;i<8;i++) {
			atras[0][i].setVisibility(View.VISIBLE);
			atras[1][i].setVisibility(View.VISIBLE);
			atras[2][i].setVisibility(View.VISIBLE);
			
			atras[0][i].setImageResource(R.drawable.atras0_d);
			atras[1][i].setImageResource(R.drawable.atras0_f);
			atras[2][i].setImageResource(R.drawable.atras0_i);
		}
		
		if(part.id_jug==0) {
			actualizaNumeroAtras(0,carts.manos[1]);
			actualizaNumeroAtras(1,carts.manos[2]);
			actualizaNumeroAtras(2,carts.manos[3]);
		}
		else if(part.id_jug==1){
			actualizaNumeroAtras(0,carts.manos[2]);
			actualizaNumeroAtras(1,carts.manos[3]);
			actualizaNumeroAtras(2,carts.manos[0]);
		}
		else if(part.id_jug==2){
			actualizaNumeroAtras(0,carts.manos[3]);
			actualizaNumeroAtras(1,carts.manos[0]);
			actualizaNumeroAtras(2,carts.manos[1]);
		}
		else if(part.id_jug==3){
			actualizaNumeroAtras(0,carts.manos[0]);
			actualizaNumeroAtras(1,carts.manos[1]);
			actualizaNumeroAtras(2,carts.manos[2]);
		}
		
		// The current speaker's row switches to the atras1 images: row 0 atras1_d, row 1 atras1_f,
		// row 2 atras1_i. When this player is speaking, no row changes.
		if(part.habla!=part.id_jug) {
			if(part.id_jug==0) {
				if(part.habla==1) {
					for(int u = 0; u < 8; u++) atras[0][u].setImageResource(R.drawable.atras1_d);
				}
				else if(part.habla==2) {
					for(int u = 0; u < 8; u++) atras[1][u].setImageResource(R.drawable.atras1_f);
				}
				else if(part.habla==3) {
					for(int u = 0; u < 8; u++) atras[2][u].setImageResource(R.drawable.atras1_i);
				}
			}
			else if(part.id_jug==1) {
				if(part.habla==2) {
					for(int u = 0; u < 8; u++) atras[0][u].setImageResource(R.drawable.atras1_d);
				}
				else if(part.habla==3) {
					for(int u = 0; u < 8; u++) atras[1][u].setImageResource(R.drawable.atras1_f);
				}
				else if(part.habla==0) {
					for(int u = 0; u < 8; u++) atras[2][u].setImageResource(R.drawable.atras1_i);
				}
			}
			else if(part.id_jug==2) {
				if(part.habla==3) {
					for(int u = 0; u < 8; u++) atras[0][u].setImageResource(R.drawable.atras1_d);
				}
				else if(part.habla==0) {
					for(int u = 0; u < 8; u++) atras[1][u].setImageResource(R.drawable.atras1_f);
				}
				else if(part.habla==1) {
					for(int u = 0; u < 8; u++) atras[2][u].setImageResource(R.drawable.atras1_i);
				}
			}
			else if(part.id_jug==3) {
				if(part.habla==0) {
					for(int u = 0; u < 8; u++) atras[0][u].setImageResource(R.drawable.atras1_d);
				}
				else if(part.habla==1) {
					for(int u = 0; u < 8; u++) atras[1][u].setImageResource(R.drawable.atras1_f);
				}
				else if(part.habla==2) {
					for(int u = 0; u < 8; u++) atras[2][u].setImageResource(R.drawable.atras1_i);
				}
			}
		}
	}
	/**
	 * Copies each seat's laid-down cards, in server seat order, into a fresh part.finales, shows
	 * them, hides backs, piles and counters, and announces l_corta followed by the closer's name.
	 * corta indexes part.nombres, so it must be a seat number here.
	 */
	private void recargaFinales(JSONArray p_finales, int corta) {
		part.finales = new ArrayList<ArrayList<String>>();
		for(int i=0;i<p_finales.size();i++) {
			ArrayList<String> aux = new ArrayList<String>();
			JSONArray arr = (JSONArray)p_finales.get(i);
			for(int j=0;j<arr.size();j++) {
				JSONObject obj = (JSONObject)arr.get(j);
				aux.add(obj.get("carta").toString());
			}
			part.finales.add(aux);
		}
		
		actualizaFinales();

		for(int i=0;i<8;i++) {
			atras[0][i].setVisibility(View.INVISIBLE);
			atras[1][i].setVisibility(View.INVISIBLE);
			atras[2][i].setVisibility(View.INVISIBLE);
		}
		tnum_desc.setVisibility(View.INVISIBLE);
		tnum_mazo.setVisibility(View.INVISIBLE);
		mazoJ.setVisibility(View.INVISIBLE);
		cartaJ.setVisibility(View.INVISIBLE);
		
		taccion.setVisibility(View.VISIBLE);
		taccion.setText(getString(R.string.l_corta)+" "+part.nombres[corta]+" !");
	}
	
	/**
	 * Seat i goes to screen row quien-1, where quien equals (i - id_jug + 4) % 4, written out as
	 * if-chains. This player's own list and empty lists are skipped. Example: id_jug 1 and seat 0
	 * give quien 3, row 2 on the left. For seats 0..3 other than id_jug, quien is 1..3, so the row
	 * stays in cfinal.
	 */
	private void actualizaFinales() {
		for(int i=0;i<part.finales.size();i++) {
			if(part.finales.get(i).size()>0) {
				if(i!=part.id_jug) {
					int quien = i;
				
					if(part.id_jug==1) {
						if(i==0) quien = 3;
						else if(i==1) quien = 0;
						else if(i==2) quien = 1;
						else if(i==3) quien = 2;
						
					}
					else if(part.id_jug==2) {
						if(i==0) quien = 2;
						else if(i==1) quien = 3;
						else if(i==2) quien = 0;
						else if(i==3) quien = 1;
					}
					else if(part.id_jug==3) {
						if(i==0) quien = 1;
						else if(i==1) quien = 2;
						else if(i==2) quien = 3;
						else if(i==3) quien = 0;
					}
	
					for(int j=0;j<7;j++) {
						cfinal[quien-1][j].setVisibility(View.VISIBLE);
					}
					
					for(int j=0;j<7;j++) {
						cfinal[quien-1][j].setVisibility(View.VISIBLE);
						cfinal[quien-1][j].setAlpha(255);
						cfinal[quien-1][j].setBackgroundColor(Color.TRANSPARENT);
					}
					
					int x=0;
					// Each card is set as a resource and then replaced by the bitmap giraCarta
					// rotates for that row, filling slots from 0 in the server's order.
					for(int j=0;j<part.finales.get(i).size();j++,x++) {
						cfinal[quien-1][x].setImageResource(getResources().getIdentifier("carta_"+part.finales.get(i).get(j), "drawable", getPackageName()));
						giraCarta(cfinal[quien-1][x],(quien-1), "carta_"+part.finales.get(i).get(j));
						cfinal[quien-1][x].setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Redraws faces from carts.mano without any server data; the order dialog uses it after
	 * re-sorting locally.
	 */
	private void actualizaCartasMano() {
		for(int i=0;i<carts.numeroCartas();i++) {
			manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable", getPackageName())));
			manos[i].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides 8 - cuantas backs alternately from the two ends, so the remainder stays centred.
	 * Example: cuantas 5 hides indices 0, 7, 1, leaving 2..6; cuantas 0 hides 0, 7, 1, 6, 2, 5, 3,
	 * 4. A count of 8 or more hides none.
	 */
	private void actualizaNumeroAtras(int quien, int cuantas) {
		int quita = (8-cuantas);
		int izq=0,der=7;
		for(int i=0;i<quita;i++) {		
			if(i%2==0) {
				atras[quien][izq].setVisibility(View.INVISIBLE);
				izq++;
			}
			else {
				atras[quien][der].setVisibility(View.INVISIBLE);
				der--;
			}
		}
	}
	/**
	 * Rebuilds the whole chat from the reply whenever the mensajes text changes; a new adapter
	 * replaces the old one rather than adding lines.
	 */
	private void recargaChat(JSONArray p_mensajes) {
		ArrayList<DTOmensajes> values = new ArrayList<DTOmensajes>();
		for(int i=0;i<p_mensajes.size();i++) {
			JSONObject obj = (JSONObject)p_mensajes.get(i);
			values.add(new DTOmensajes(obj.get("nombre").toString(),
									   Integer.valueOf(obj.get("ima").toString()),
									   obj.get("mensaje").toString()));
		}
		ChatItemAdapter adpt = new ChatItemAdapter(V_Mesa.this, R.layout.lista_chat, values,myHeight,myWidth, 1);
		listaChat.setAdapter(adpt);
	}
	/**
	 * Stores name, avatar index, listo and the entry's puntos per seat; that puntos goes to
	 * part.prestigios, while the game score in part.puntos comes only from recargaPuntos. Seat
	 * buttons are turned on only while a round is shown.
	 */
	private void recargaJugadores(JSONArray p_jugs) {
		for(int i=0;i<p_jugs.size();i++) {
			JSONObject obj = (JSONObject)p_jugs.get(i);
			part.nombres[i] = obj.get("nombre").toString();
			part.imagenes[i] = Integer.valueOf(obj.get("ima").toString());
			part.prestigios[i] = Integer.valueOf(obj.get("puntos").toString());
			part.listos[i] = Integer.valueOf(obj.get("listo").toString());
		}
		
		if(jugando) muestraJugadoresSiguen();
		
		// Same rotation as muestraJugadoresSiguen: ijug1 shows seat id_jug+1, ijug2 id_jug+2 and
		// ijug3 id_jug+3, all mod 4.
		if(part.id_jug==0) {
			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1])); 
			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[2]));  
			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[3])); 
		}
		else if(part.id_jug==1) {
			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[2])); 
			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[3]));  
			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[0])); 
		}
		else if(part.id_jug==2) {
			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[3])); 
			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[0]));  
			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[1])); 
		}
		else if(part.id_jug==3) {
			ijug1.setImageResource(Avatares.getAvatar(part.imagenes[0])); 
			ijug2.setImageResource(Avatares.getAvatar(part.imagenes[1]));  
			ijug3.setImageResource(Avatares.getAvatar(part.imagenes[2])); 
		}
	}
	/**
	 * Lists all four seats sorted by points ascending, since compare returns p1 - p2, so the
	 * lowest score comes first, matching the win rule in terminaPartida.
	 */
	private void recargaJugadoresTermina() {
		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
		for(int i=0;i<4;i++) {
			values.add(new DTOjug(part.nombres[i],part.imagenes[i],"",part.listos[i],part.puntos[i]));
		}
		Collections.sort(values, new Comparator<DTOjug>() {
			public int compare(DTOjug o1, DTOjug o2) {
			      int p1 = o1.puntos;
			      int p2 = o2.puntos;
			      return p1-p2;
			    }
			});
		
		JugsItemAdapter adpt = new JugsItemAdapter(V_Mesa.this, R.layout.lista_jugadores, values, part.limite_puntos, myHeight, myWidth);
		listaJugs.setAdapter(adpt);
	}
	/**
	 * Refreshes the speaker panel, restarts the turn countdown, and enables only the input the
	 * phase allows. Also ends the results view if a speaker appears while it is shown.
	 */
	private void actualizaHabla(int habla, int fase, String tiempo, String tserver) {
		tinfohabla.setVisibility(View.VISIBLE);
		tnombrehabla.setVisibility(View.VISIBLE);
		ihabla.setVisibility(View.VISIBLE);
		ttiempohabla.setVisibility(View.VISIBLE);

		// secs is how long the current turn has run by the server's clock: tserver minus tiempo,
		// both taken from the same reply.
		Long secs = Long.valueOf(tserver)-Long.valueOf(tiempo);
		
		if(habla!=-1) {
				if(!jugando) { jugando=true; ocultaTerminaPartida(); }
				tinfohabla.setText("Speak");
				tnombrehabla.setText(part.nombres[habla]);
				int avatar = part.imagenes[habla];
				if(avatar!=-1) ihabla.setImageResource(Avatares.getAvatar(avatar));
				else ihabla.setImageResource(R.drawable.sombra);
				// Turn length is 30 s divided by num_velocidad with a speaker and 45 s without.
				// Example: num_velocidad 2 and secs 5 give 15 - 5 = 10, shown as 00:10 and counted
				// down from 10 s. Integer division applies, so num_velocidad 4 gives a 7 s turn.
				ttiempohabla.setText("00:"+(30/part.num_velocidad-secs.intValue()));
				iniciaTimer(secs.intValue(),30/part.num_velocidad);
				ihabla.setVisibility(View.VISIBLE);
		}
		else {
			tinfohabla.setText("");
			tnombrehabla.setText("");
			ihabla.setVisibility(View.INVISIBLE);
			ttiempohabla.setText("00:"+(45/part.num_velocidad-secs.intValue()));
			iniciaTimer(secs.intValue(),45/part.num_velocidad);
		}
		
		// Own turn: chat is disabled and the phase picks prompt and input. fase 0 is the draw with
		// activa 2; fase 1 the discard with activa 1 and baccion; fase 2 shows the close and
		// continue buttons with no table input.
		if(habla==part.id_jug) {
			mazoJ.setAlpha(255);
			cartaJ.setAlpha(255);
			bchat.setEnabled(false);
			bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
			if(fase==0) {
				taccion.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_roba));
				activa=2;
			}
			else if(fase==1) {
				taccion.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_tira));
				activa=1;
				baccion.setVisibility(View.VISIBLE);
			}
			else if(fase==2) {
				taccion.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_seguir));
				activa=0;
				baccionCortar.setVisibility(View.VISIBLE);
				baccionSeguir.setVisibility(View.VISIBLE);
				baccion.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// Another player's turn: only the selection flag is cleared, not the raised position,
			// and every own-turn control hides with activa back at 0.
			if(carts.hayCartaSeleccionada()) carts.setCartaSeleccionada(carts.dameCartaSeleccionada(), false);
			bchat.setEnabled(true);
			bchat.setBackgroundResource(R.drawable.boton_azul_rect);
			activa=0;
			baccion.setVisibility(View.GONE);
			baccionCortar.setVisibility(View.GONE);
			baccionSeguir.setVisibility(View.GONE);
			taccion.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves a card back to the hand line at 60% of height, keeping its left margin, and clears its
	 * selection flag. -1, meaning no selection, does nothing.
	 */
	public void bajaCarta(int cual) {
		if(cual>-1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manos[cual].getLayoutParams();
			params.setMargins(params.leftMargin, (myHeight*60)/100, params.rightMargin, params.bottomMargin);
			manos[cual].setLayoutParams(params);
			carts.setCartaSeleccionada(cual, false);
		}
	}
	/**
	 * Lifts a card by 7% of height and marks it selected; for a height of 1280 its top moves from
	 * 768 to 768 - 89 = 679.
	 */
	public void subeCarta(int cual) {
		if(cual>-1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) manos[cual].getLayoutParams();
			params.setMargins(params.leftMargin, ((myHeight*60)/100)-((myHeight*7)/100), params.rightMargin, params.bottomMargin);
			manos[cual].setLayoutParams(params);
			carts.setCartaSeleccionada(cual, true);
		}
	}
	
	/**
	 * angulo is a row index: 0 (right) rotates -90°, 1 (top) -180°, 2 (left) 90°, and any other
	 * value falls back to -90°. The drawable is decoded anew on each call, and a rotated copy
	 * replaces the view's image.
	 */
	public void giraCarta(ImageView ima, int angulo, String carta) {
		int ang=-90;
		if(angulo==0) ang=-90;
		else if(angulo==1) ang=-180;
		else if(angulo==2) ang=90;
		
		Bitmap bMap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(carta, "drawable", getPackageName()));
		Matrix xMatrix = new Matrix();
		xMatrix.reset();
		xMatrix.postRotate(ang, ima.getWidth(), ima.getHeight());
		//Rematricialo
		Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0,bMap.getWidth(), bMap.getHeight(), xMatrix, true);
		//Coloca el elemento
		ima.setImageBitmap(bMapRotate);
	}
	
	/**
	 * Applies one full state reply. Every key read here must be present. part's scalar fields are
	 * overwritten first, so the redraw helpers below see this reply's seat, speaker, phase and
	 * counts.
	 */
	public void actualizaEstadoMesa(JSONObject obj) {
		
		JSONArray mensajes = (JSONArray) obj.get("mensajes");
		JSONArray mano = (JSONArray) obj.get("mano");
		String carta_descarte= obj.get("carta_descarte").toString();
		// This local manos shadows the ImageView[] field of the same name for the rest of this
		// method.
		JSONArray manos = (JSONArray) obj.get("manos");
		JSONArray jugadores = (JSONArray) obj.get("jugadores");
		JSONArray puntos = (JSONArray) obj.get("puntos");
		String tiempo = obj.get("tiempo").toString();
		String tserver = obj.get("tserver").toString();
		
		part.id_jug = Integer.valueOf(obj.get("id_jugador").toString()); 
		part.num_velocidad = Integer.valueOf(obj.get("num_velocidad").toString());
		part.limite_puntos= Integer.valueOf(obj.get("limite_puntos").toString());
		part.num_mazo = Integer.valueOf(obj.get("num_mazo").toString());
		part.num_desc = Integer.valueOf(obj.get("num_desc").toString());
		part.habla = Integer.valueOf(obj.get("habla").toString());
		part.corta = Integer.valueOf(obj.get("corta").toString());
		part.fase = Integer.valueOf(obj.get("fase").toString());

		// Each section is redrawn only when its JSON text differs from the last one applied, which
		// keeps a 2-second poll from rebuilding unchanged views.
		if(!mano.toString().equals(ultimaMano)) {
			ultimaMano=mano.toString();
			recargaMano(mano);
		}
		if(!manos.toString().equals(ultimaManos)) {
			ultimaManos=manos.toString();
			recargaAtras(manos);
		}
		// Scores are applied before the round-end check below, so the delayed terminaPartida reads
		// siguen already updated from this reply.
		if(!puntos.toString().equals(ultimoPuntos)) {
			ultimoPuntos=puntos.toString();
			recargaPuntos(puntos);
		}
		// Piles refresh only while a round is shown; on the results panel they stay hidden.
		if(jugando) recargaJuego(carta_descarte);
		if(!mensajes.toString().equals(ultimoChat)) { ultimoChat=mensajes.toString(); recargaChat(mensajes); };
		if(!jugadores.toString().equals(ultimoJugs)) { 
			ultimoJugs=jugadores.toString(); 
			recargaJugadores(jugadores); 
			// On the results panel the sorted list is rebuilt as well, so names and ready flags
			// stay current while players decide.
			if(!jugando) recargaJugadoresTermina();
		};
		// actualizaHabla runs only when speaker or phase changed, so the countdown is not
		// restarted on every poll.
		if(ultimoHabla!=part.habla || ultimaFase!=part.fase) {
			ultimoHabla=part.habla; ultimaFase=part.fase;
			actualizaHabla(part.habla, part.fase, tiempo, tserver);
		}
		// habla -1 while still playing marks the round's end: show the closer marker, leave play
		// mode, refresh the panel for the no-speaker state, lay out everyone's final cards, and 5
		// s later replace the table with the results. jugando is now false, so this runs once per
		// round.
		if(jugando && part.habla==-1) {
			compruebaCorta(part.corta);
			jugando=false;
			actualizaHabla(part.habla, part.fase, tiempo, tserver);
			JSONArray finales = (JSONArray) obj.get("finales");
			recargaFinales(finales,part.corta);
			Handler handler = new Handler();
        	Runnable r = new Runnable() {
	          public void run() {
	        	  terminaPartida();
	          }
        	};
        	handler.postDelayed(r, 5000);
		}
		else if(!jugando && part.habla!=-1) {
				jugando=true;
				ocultaTerminaPartida();
		}
	}
	
	/**
	 * corta -1 means nobody closed. Otherwise close! shows over the closer's avatar, with the same
	 * seat rotation, for 1.5 s. When the closer is this player, no label is shown.
	 */
	private void compruebaCorta(int corta) {
		if(corta!=-1) { // Ha cortado.. / aviso
			tjug1.setText("close!"); tjug2.setText("close!"); tjug3.setText("close!");
			tjug1.bringToFront(); tjug2.bringToFront(); tjug3.bringToFront();
			if(part.id_jug==0) {
				if(corta==1) tjug1.setVisibility(View.VISIBLE);
				else if(corta==2) tjug2.setVisibility(View.VISIBLE);
				else if(corta==3) tjug3.setVisibility(View.VISIBLE);
			}
			else if(part.id_jug==1) {
				if(corta==2) tjug1.setVisibility(View.VISIBLE);
				else if(corta==3) tjug2.setVisibility(View.VISIBLE);
				else if(corta==0) tjug3.setVisibility(View.VISIBLE);
			}
			else if(part.id_jug==2) {
				if(corta==3) tjug1.setVisibility(View.VISIBLE);
				else if(corta==0) tjug2.setVisibility(View.VISIBLE);
				else if(corta==1) tjug3.setVisibility(View.VISIBLE);
			}
			else if(part.id_jug==3) {
				if(corta==0) tjug1.setVisibility(View.VISIBLE);
				else if(corta==1) tjug2.setVisibility(View.VISIBLE);
				else if(corta==2) tjug3.setVisibility(View.VISIBLE);
			}
			
			Handler handler = new Handler();
	        Runnable r = new Runnable() {
		          public void run() {
		        	  tjug1.setVisibility(View.GONE); tjug2.setVisibility(View.GONE); tjug3.setVisibility(View.GONE);
		          }
	        };
	        handler.postDelayed(r, 1500);
		}	
	}
	
	/**
	 * color_mesa 0 shows the mesa image and any other value mesa_azul; runs in onCreate and after
	 * the color dialog stores a choice.
	 */
	@SuppressLint("NewApi")
	private void actualizaAjustes() {
		if(pref.getInt("color_mesa", 0)==0) {
			mesa.setImageResource(R.drawable.mesa);
		}
		else {
			mesa.setImageResource(R.drawable.mesa_azul);
		}
	}
	
	/**
	 * Counts seats still in whose name is not exactly "bot"; the menu uses it to decide whether
	 * leaving needs the penalty dialog.
	 */
	public int numeroJugadoresRealesSiguen() {
		int cont=0;
		for(int i=0;i<4;i++) {
			if(!part.nombres[i].equals("bot") && part.siguen[i]) cont++;
		}
		return cont;
	}
	
	///// ///// ///// ///// ///// ///// ///// ///// CONTADOR /////
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// ///// /////
	private void iniciaTimer(int secs, int tiempo) {
		// Counts down tiempo - secs seconds in one-second ticks, writing mm:ss with zero padding:
		// 75 s left shows 01:15 and 5 s shows 00:05. A count of 0 or less ends at once, leaving
		// the text set by actualizaHabla.
		if(countDown!=null) countDown.cancel();
		int count = (tiempo-secs);
	    countDown = new CountDownTimer(count*1000, 1000) {
		     public void onTick(long millisUntilFinished) {
	    	    long res = millisUntilFinished/1000;
	    	    if(res>=0) {
	    	     if(res%60<10) {
	    	    	 if(res/60<10) {
	    	    		 ttiempohabla.setText("0"+(res/60)+":0"+(res%60));
	    	    	 }
	    	    	 else {
	    	    		 ttiempohabla.setText((res/60)+":0"+(res%60));
	    	    	 }
	    	     }
	    	     else {
	    	    	 if(res/60<10) {
	    	    		 ttiempohabla.setText("0"+(res/60)+":"+(res%60));
	    	    	 }
	    	    	 else {
	    	    		 ttiempohabla.setText((res/60)+":"+(res%60));
	    	    	 }
	    	     }
	    	    }
		     }

		     public void onFinish() {
		    	 
		     }
		  };
		  countDown.start();
	}
	
	
	///// ///// ///// ///// ///// ///// ///// ///// INICIALIZACION COMPONENTES /////
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// ///// /////
	private void init() {
		// Binds every view and wires the touch listeners. Each listener shows the pressed
		// background on ACTION_DOWN and restores it and acts on ACTION_UP, returning false so the
		// view's own handling still runs. The action fires on release wherever the finger ended.
		iniciaToast();
		progreso = (ProgressBar) findViewById(R.id.progreso);
		
		relhabla = (RelativeLayout) findViewById(R.id.relhabla);
		relhabla1 = (RelativeLayout) findViewById(R.id.relhabla1);
		reltermina = (RelativeLayout) findViewById(R.id.reltermina);
		
		listaJugs = (ListView) findViewById(R.id.listaJugs);
		listaChat = (ListView) findViewById(R.id.listaChat);
		
		tjug = (TextView) findViewById(R.id.tjug);
		tpunt = (TextView) findViewById(R.id.tpunt);
		tespera = (TextView) findViewById(R.id.tespera);
		tresultado = (TextView) findViewById(R.id.tresultado);
		tinfohabla = (TextView) findViewById(R.id.tinfohabla);
		ttiempohabla = (TextView) findViewById(R.id.ttiempohabla);
		tnombrehabla = (TextView) findViewById(R.id.tnombrehabla);
		tjug1= (TextView) findViewById(R.id.tjug1);
		tjug2= (TextView) findViewById(R.id.tjug2);
		tjug3= (TextView) findViewById(R.id.tjug3);
		
		madero= (ImageView) findViewById(R.id.madero);
		ijug1 = (ImageView) findViewById(R.id.ijug1);
		ijug2 = (ImageView) findViewById(R.id.ijug2);
		ijug3 = (ImageView) findViewById(R.id.ijug3);
		mesa = (ImageView) findViewById(R.id.mesa);
		avatar = (ImageView) findViewById(R.id.avatar);
		barra = (ImageView) findViewById(R.id.barra);
		ihabla = (ImageView) findViewById(R.id.ihabla);
		
		bsi = (Button) findViewById(R.id.bsi);
		bsi.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bsi.setBackgroundResource(R.drawable.boton_verde_rect);
              		// Yes to keep playing: accionTermina(1) hides the panel and queues code 4.
              		accionTermina(1);
                  }  
                return false;  
            } 
        });
		bno = (Button) findViewById(R.id.bno);
		bno.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bno.setBackgroundResource(R.drawable.boton_rojo_rect);
              		// No: accionTermina(0) hides the panel and queues a leave, code 3.
              		accionTermina(0);
                  }  
                return false;  
            } 
        });
		bchat = (Button) findViewById(R.id.bchat);
		bchat.setOnTouchListener(new OnTouchListener() {  
		     public boolean onTouch(View v, MotionEvent event) {  
		         if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		         	bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
		           } else if (event.getAction() == MotionEvent.ACTION_UP) {  
		         	bchat.setBackgroundResource(R.drawable.boton_azul_rect);
		         	// Opens the message dialog; actualizaHabla disables this button during this
		         	// player's own turn.
		         	cargaVentanaChat();
		           }  
		         return false;  
		     } 
		 });
		baccion = (Button) findViewById(R.id.baccion);
		baccion.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	// baccion is green while a discard is being chosen (activa 1) and red in any
                	// other state.
                	if(activa==1) baccion.setBackgroundResource(R.drawable.boton_verde_rect_press);
                	else baccion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
            	  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	if(activa==1) baccion.setBackgroundResource(R.drawable.boton_verde_rect);
                	else baccion.setBackgroundResource(R.drawable.boton_rojo_rect);
                	// Acts only with a raised card. substring(6) strips the carta_ prefix that
                	// recargaMano added, so the server gets its own code back, e.g. carta_X
                	// becomes X. fase 1 marks the discard step.
                	if(carts.hayCartaSeleccionada()) {
                		String card = carts.mano[carts.dameCartaSeleccionada()].substring(6);
                		SharedPreferences.Editor ed = pref.edit();
    					ed.putString("decision", card);
    					ed.putInt("fase", 1);
    					ed.commit();
    					accionDecision();
                	}
                }  
                return false;  
            } 
        });
		baccion.setVisibility(View.GONE);
		
		baccionSeguir = (Button) findViewById(R.id.baccionSeguir);
		baccionSeguir.setOnTouchListener(new OnTouchListener() {  
		     public boolean onTouch(View v, MotionEvent event) {  
		         if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		         	baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect_press);
		           } else if (event.getAction() == MotionEvent.ACTION_UP) {  
		         	baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect);
		         	// Continue the round: decision seguir with fase 2, sent on the next pull tick.
		         	SharedPreferences.Editor ed = pref.edit();
 					ed.putString("decision", "seguir");
 					ed.putInt("fase", 2);
 					ed.commit();
 					accionDecision();
		           }  
		         return false;  
		     } 
		 });
		baccionSeguir.setVisibility(View.GONE);
		
		baccionCortar = (Button) findViewById(R.id.baccionCortar);
		baccionCortar.setOnTouchListener(new OnTouchListener() {  
		     public boolean onTouch(View v, MotionEvent event) {  
		         if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		         	baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
		           } else if (event.getAction() == MotionEvent.ACTION_UP) {  
		         	baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect);
		         	// Close the round: decision corta with fase 2; the server's next state with
		         	// habla -1 starts the round-end sequence.
		         	SharedPreferences.Editor ed = pref.edit();
 					ed.putString("decision", "corta");
 					ed.putInt("fase", 2);
 					ed.commit();
 					accionDecision();
		           }  
		         return false;  
		     } 
		 });
		baccionCortar.setVisibility(View.GONE);
		
		bjug1 = (Button) findViewById(R.id.bjug1);
		bjug1.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bjug1.setBackgroundResource(R.drawable.customshapedark_press);
                	// Press and hold shows a profile: the dialog opens on ACTION_DOWN for the seat
                	// at offset 1, the right avatar, and ACTION_UP cancels it. cargaVentanaAvatar
                	// assigns dialogAvatar, so it exists by the release.
                	if(part.id_jug==0) cargaVentanaAvatar(1);
                	else if(part.id_jug==1) cargaVentanaAvatar(2);
                	else if(part.id_jug==2) cargaVentanaAvatar(3);
                	else if(part.id_jug==3) cargaVentanaAvatar(0);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bjug1.setBackgroundResource(R.drawable.customshapedark);
                	dialogAvatar.cancel();
                  }  
                return false;  
            } 
        });
		
		bjug2 = (Button) findViewById(R.id.bjug2);
		bjug2.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bjug2.setBackgroundResource(R.drawable.customshapedark_press);
                	if(part.id_jug==0) cargaVentanaAvatar(2);
                	else if(part.id_jug==1) cargaVentanaAvatar(3);
                	else if(part.id_jug==2) cargaVentanaAvatar(0);
                	else if(part.id_jug==3) cargaVentanaAvatar(1);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bjug2.setBackgroundResource(R.drawable.customshapedark);
                	dialogAvatar.cancel();
                  }  
                return false;  
            } 
        });
		
		bjug3 = (Button) findViewById(R.id.bjug3);
		bjug3.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bjug3.setBackgroundResource(R.drawable.customshapedark_press);
                	if(part.id_jug==0) cargaVentanaAvatar(3);
                	else if(part.id_jug==1) cargaVentanaAvatar(0);
                	else if(part.id_jug==2) cargaVentanaAvatar(1);
                	else if(part.id_jug==3) cargaVentanaAvatar(2);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bjug3.setBackgroundResource(R.drawable.customshapedark);
                	dialogAvatar.cancel();
                  }  
                return false;  
            } 
        });
		
		bcerrar = (Button) findViewById(R.id.bcerrar);
		bcerrar.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
                	// Opens the same menu as the back key, so closing always goes through the
                	// leave logic.
                	cargaVentanaMenu();
                  }  
                return false;  
            } 
        });
		bajustes = (Button) findViewById(R.id.bajustes);
		bajustes.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                	bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
                	cargaVentanaOpciones();
                  }  
                return false;  
            } 
        });
	}

	/**
	 * Sizes and places the header, table, chat, speaker panel, action buttons, seat avatars and
	 * results panel as fractions of the screen, using views init has already found.
	 */
	private void adjust() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/9,myHeight/14);
		avatar.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		params1.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		params1.leftMargin=myWidth/50;
		params1.topMargin=myHeight/80;
		tjug.setLayoutParams(params1);
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tjug.setTypeface(fuenteDb);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
		params2.addRule(RelativeLayout.RIGHT_OF, tjug.getId());
		params2.leftMargin=myWidth/50;
		params2.topMargin=myHeight/80;
		tpunt.setLayoutParams(params2);
		tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tpunt.setTypeface(fuenteDb);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.topMargin=myHeight/140;
		params3.rightMargin=myWidth/100;
		bcerrar.setLayoutParams(params3);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		// bajustes sits just left of bcerrar: width minus twice (w/12 + w/100). For 720: (60 + 7)
		// × 2 = 134, so its left margin is 586.
		params4.leftMargin=myWidth-((myWidth/12)+(myWidth/100))*2;
		params4.topMargin=myHeight/140;
		params4.rightMargin=myWidth/100;
		bajustes.setLayoutParams(params4);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(myWidth,myHeight/14);
		barra.setLayoutParams(params5);
		
		// The table is the height minus a third plus a thirtieth, below the bar: for 1280, 1280 -
		// 426 + 42 = 896 px, with the madero strip, a third of the height, under it.
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(myWidth,(myHeight-((myHeight/3))+(myHeight/30)));
		params6.addRule(RelativeLayout.BELOW, barra.getId());
		mesa.setLayoutParams(params6);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(myWidth,myHeight/3);
		params7.addRule(RelativeLayout.BELOW, mesa.getId());
		madero.setLayoutParams(params7);
		
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(tespera.getLayoutParams());
		params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params8.addRule(RelativeLayout.BELOW, listaJugs.getId());
		params8.topMargin=myHeight/40;
		tespera.setLayoutParams(params8);
		tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tespera.setTypeface(fuenteDb);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
		params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params9.addRule(RelativeLayout.BELOW, barra.getId());
		params9.topMargin=myHeight/30;
		tresultado.setLayoutParams(params9);
		tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tresultado.setTypeface(fuenteDb);
		
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/4)+(myHeight/50));
		params10.addRule(RelativeLayout.BELOW, barra.getId());
		params10.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params10.topMargin=myHeight/8;
		listaJugs.setLayoutParams(params10);
		
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/4);
		params11.addRule(RelativeLayout.BELOW, mesa.getId());
		params11.topMargin=myHeight/250;
		params11.rightMargin=myWidth/150;
		listaChat.setLayoutParams(params11);
		
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(myWidth/3,myHeight/8);
		params12.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		params12.addRule(RelativeLayout.BELOW, mesa.getId());
		relhabla.setLayoutParams(params12);
		
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(myWidth/3,myHeight/8);
		relhabla1.setLayoutParams(params13);
		
		// The speaker avatar is square, a tenth of the width on each side, with name, label and
		// countdown placed relative to it.
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
		params14.leftMargin=myWidth/60;
		params14.topMargin=myHeight/80;
		ihabla.setLayoutParams(params14);
		ihabla.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(myWidth/3,tinfohabla.getLayoutParams().height);
		params15.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		params15.leftMargin=myWidth/60;		
		tinfohabla.setLayoutParams(params15);
		tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tinfohabla.setVisibility(View.INVISIBLE);
		tinfohabla.setTypeface(fuenteDb);
		RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(myWidth/3,ttiempohabla.getLayoutParams().height);
		params16.addRule(RelativeLayout.BELOW, tinfohabla.getId());
		params16.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		params16.leftMargin=myWidth/60;
		params16.topMargin=myHeight/80;
		ttiempohabla.setLayoutParams(params16);
		ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		ttiempohabla.setVisibility(View.INVISIBLE);
		ttiempohabla.setTypeface(fuenteDb);
		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(myWidth/3,tnombrehabla.getLayoutParams().height);
		params17.addRule(RelativeLayout.BELOW, ihabla.getId());
		params17.leftMargin=myWidth/60;
		tnombrehabla.setLayoutParams(params17);
		tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tnombrehabla.setVisibility(View.INVISIBLE);
		tnombrehabla.setTypeface(fuenteDb);
		
		RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params18.addRule(RelativeLayout.BELOW, relhabla.getId());
		params18.addRule(RelativeLayout.RIGHT_OF ,listaChat.getId());
		params18.topMargin=myHeight/250;
		bchat.setLayoutParams(params18);
		bchat.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		bchat.setTypeface(fuenteDb);
		bchat.setPadding(0, 0, 0, myHeight/60);
		
		RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params19.addRule(RelativeLayout.BELOW, relhabla.getId());
		params19.addRule(RelativeLayout.RIGHT_OF ,listaChat.getId());
		params19.topMargin=myHeight/250;
		// baccion uses the same spot as bchat; actualizaHabla shows one or the other depending on
		// whose turn it is.
		baccion.setLayoutParams(params19);
		baccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		baccion.setTypeface(fuenteDb);
		baccion.setPadding(0, 0, 0, myHeight/60);
		
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(((myWidth/3)*2)/2,myHeight/8);
		params20.addRule(RelativeLayout.BELOW, mesa.getId());
		baccionCortar.setLayoutParams(params20);
		baccionCortar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		baccionCortar.setTypeface(fuenteDb);
		baccionCortar.setPadding(0, 0, 0, myHeight/60);
		RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(((myWidth/3)*2)/2,myHeight/8);
		params21.addRule(RelativeLayout.BELOW, mesa.getId());
		params21.addRule(RelativeLayout.RIGHT_OF ,baccionCortar.getId());
		baccionSeguir.setLayoutParams(params21);
		baccionSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		baccionSeguir.setTypeface(fuenteDb);
		baccionSeguir.setPadding(0, 0, 0, myHeight/60);
		
		// Seat avatars: right at width minus w/8, top at h/12 below the bar; top seat at left
		// margin w/8; left seat a third of the height down. Each button and image share the same
		// box so the image sits under the button.
		RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params22.addRule(RelativeLayout.BELOW, barra.getId());
		params22.topMargin=myHeight/12;
		params22.leftMargin=myWidth-myWidth/8;
		bjug1.setLayoutParams(params22);
		
		RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params23.addRule(RelativeLayout.BELOW, barra.getId());
		params23.topMargin=myHeight/12;
		params23.leftMargin=myWidth-myWidth/8;
		ijug1.setLayoutParams(params23);
		RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(myWidth/4,myWidth/8);
		params24.addRule(RelativeLayout.BELOW, barra.getId());
		params24.leftMargin=(myWidth-(((myWidth/4)+(myWidth/8))));
		params24.topMargin=myHeight/12;
		tjug1.setLayoutParams(params24);
		tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tjug1.setGravity(Gravity.CENTER);
		tjug1.setTypeface(fuenteDb);
			
		RelativeLayout.LayoutParams params25 = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params25.addRule(RelativeLayout.BELOW, barra.getId());
		params25.leftMargin=myWidth/8;
		bjug2.setLayoutParams(params25);
		RelativeLayout.LayoutParams params26 = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params26.addRule(RelativeLayout.BELOW, barra.getId());
		params26.leftMargin=myWidth/8;
		ijug2.setLayoutParams(params26);
		RelativeLayout.LayoutParams params27 = new RelativeLayout.LayoutParams(myWidth/4,myWidth/8);
		params27.addRule(RelativeLayout.BELOW, barra.getId());
		params27.addRule(RelativeLayout.RIGHT_OF, bjug2.getId());
		tjug2.setLayoutParams(params27);
		tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tjug2.setGravity(Gravity.CENTER);
		tjug2.setTypeface(fuenteDb);
			
		RelativeLayout.LayoutParams params28 = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params28.addRule(RelativeLayout.BELOW, barra.getId());
		params28.topMargin=(myHeight/3)+(myWidth/40);
		bjug3.setLayoutParams(params28);
		RelativeLayout.LayoutParams params29 = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params29.addRule(RelativeLayout.BELOW, barra.getId());
		params29.topMargin=(myHeight/3)+(myWidth/40);
		ijug3.setLayoutParams(params29);
		RelativeLayout.LayoutParams params30 = new RelativeLayout.LayoutParams(myWidth/4,myWidth/8);
		params30.addRule(RelativeLayout.BELOW, barra.getId());
		params30.addRule(RelativeLayout.RIGHT_OF, bjug3.getId());
		params30.topMargin=(myHeight/3)+(myWidth/40);
		tjug3.setLayoutParams(params30);
		tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tjug3.setGravity(Gravity.CENTER);
		tjug3.setTypeface(fuenteDb);
		
		RelativeLayout.LayoutParams params31 = new RelativeLayout.LayoutParams(myWidth/14,myWidth/14);
		params31.addRule(RelativeLayout.BELOW, barra.getId());
		params31.leftMargin=(myWidth/40);
		params31.topMargin=(myWidth/40);
		progreso.setLayoutParams(params31);
		progreso.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params32 = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/4);
		params32.addRule(RelativeLayout.BELOW, tespera.getId());
		params32.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params32.topMargin=myWidth/40;
		reltermina.setLayoutParams(params32);
		reltermina.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params33 = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),myHeight/10);
		bsi.setLayoutParams(params33);
		bsi.setPadding(0, 0, 0, myHeight/60);
		bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bsi.setTypeface(fuenteDb);
		RelativeLayout.LayoutParams params34 = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),myHeight/10);
		params34.addRule(RelativeLayout.RIGHT_OF, bsi.getId());
		params34.leftMargin=myWidth/25;
		bno.setLayoutParams(params34);
		bno.setPadding(0, 0, 0, myHeight/60);
		bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bno.setTypeface(fuenteDb);	
		
		// Header views are brought to the front last so the bar, avatar, name, score and buttons
		// stay above the table images.
		barra.bringToFront(); avatar.bringToFront(); tjug.bringToFront(); tpunt.bringToFront(); avatar.bringToFront(); bcerrar.bringToFront(); bajustes.bringToFront();
	}
	
	///// ///// ///// ///// ///// ///// ///// ///// DIALOGOS /////
	///// ///// ///// ///// ///// ///// ///// ///// ///// ///// ///// /////
	private void cargaVentanaAvatar(int quien) {
		// Builds a new profile dialog on each press, showing avatar, name and points for seat
		// quien, and assigns dialogAvatar so the seat button's ACTION_UP can cancel it.
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialogAvatar = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialogAvatar.setContentView(R.layout.dialog_avatar_partida);
        
        ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,myHeight/7);
        fondo.setLayoutParams(params);
        
        ImageView imagenavatar = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((myHeight/9),(myHeight/9));
        params1.topMargin=myHeight/80;
        params1.leftMargin=myWidth/60;
        imagenavatar.setLayoutParams(params1);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));
        
        TextView tnombreavatar = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tnombreavatar.getLayoutParams());
        params2.topMargin=myHeight/75;
        params2.leftMargin=myWidth/50;
        params2.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
        tnombreavatar.setLayoutParams(params2);
        tnombreavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
        tnombreavatar.setText(part.nombres[quien]);
        tnombreavatar.setTypeface(fuenteDb);
        
        TextView tpuntosavatar = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(tpuntosavatar.getLayoutParams());
        params3.addRule(RelativeLayout.BELOW,tnombreavatar.getId());
        params3.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
        params3.leftMargin=myWidth/50;
        params3.topMargin=myHeight/100;
        tpuntosavatar.setLayoutParams(params3);
        tpuntosavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        tpuntosavatar.setText(part.puntos[quien]+" ");
        tpuntosavatar.setTypeface(fuenteDb);
        
        ImageView amarraco = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myHeight/30),(myHeight/30));
        params4.addRule(RelativeLayout.BELOW, tnombreavatar.getId());
        params4.addRule(RelativeLayout.RIGHT_OF, tpuntosavatar.getId());
        params4.topMargin=myHeight/60;
        amarraco.setLayoutParams(params4);
        
        dialogAvatar.setOnDismissListener(new DialogInterface.OnDismissListener() { 
        	public void onDismiss(DialogInterface dialog) { 
        	}
        });
        dialogAvatar.setOnCancelListener(new DialogInterface.OnCancelListener() { 
        	public void onCancel(DialogInterface dialog) { 
        	} 
        });
      
        dialogAvatar.show();
	}
	
	/**
	 * Settings dialog with three entries. Each closes it and opens its own dialog for card order,
	 * table color or rules; they share the dialog field, so the new dialog replaces this
	 * reference.
	 */
	private void cargaVentanaOpciones() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_opciones_mesa_multi);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/2)-(myHeight/15));
        fondo.setLayoutParams(params);
        
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText("Match settings");
        
        ImageView iorden = (ImageView) dialog.findViewById(R.id.iorden);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params2.topMargin=myHeight/12;
        params2.leftMargin=myWidth/11;
        iorden.setLayoutParams(params2);
        // The icons reflect the stored choices: tipo_orden 0 shows orden_palo and color_mesa 0
        // shows color_verde, other values the alternatives.
        if(pref.getInt("tipo_orden", 0)==0) iorden.setImageResource(R.drawable.orden_palo);
        else iorden.setImageResource(R.drawable.orden_numero);
        
        Button borden = (Button) dialog.findViewById(R.id.borden);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params3.addRule(RelativeLayout.RIGHT_OF,iorden.getId());
        params3.topMargin=myHeight/12;
        params3.leftMargin=myWidth/70;
        borden.setLayoutParams(params3);
        borden.setPadding(0, 0, 0, myHeight/60);
        borden.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        borden.setTypeface(fuenteDb);
        
        ImageView icolor = (ImageView) dialog.findViewById(R.id.icolor);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params4.addRule(RelativeLayout.BELOW,borden.getId());
        params4.topMargin=myHeight/60;
        params4.leftMargin=myWidth/11;
        icolor.setLayoutParams(params4);
        if(pref.getInt("color_mesa", 0)==0) icolor.setImageResource(R.drawable.color_verde);
        else icolor.setImageResource(R.drawable.color_azul);
        
        Button bcolor = (Button) dialog.findViewById(R.id.bcolor);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params5.addRule(RelativeLayout.BELOW,borden.getId());
        params5.addRule(RelativeLayout.RIGHT_OF,icolor.getId());
        params5.topMargin=myHeight/60;
        params5.leftMargin=myWidth/70;
        bcolor.setLayoutParams(params5);
        bcolor.setPadding(0, 0, 0, myHeight/60);
        bcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        bcolor.setTypeface(fuenteDb);
        
        ImageView ireglas = (ImageView) dialog.findViewById(R.id.ireglas);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params6.addRule(RelativeLayout.BELOW,bcolor.getId());
        params6.topMargin=myHeight/60;
        params6.leftMargin=myWidth/11;
        ireglas.setLayoutParams(params6);
        
        Button breglas = (Button) dialog.findViewById(R.id.breglas);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params7.addRule(RelativeLayout.BELOW,bcolor.getId());
        params7.addRule(RelativeLayout.RIGHT_OF,ireglas.getId());
        params7.topMargin=myHeight/60;
        params7.leftMargin=myWidth/70;
        breglas.setLayoutParams(params7);
        breglas.setPadding(0, 0, 0, myHeight/60);
        breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        breglas.setTypeface(fuenteDb);
        
        borden.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	borden.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	borden.setBackgroundResource(R.drawable.boton_verde_rect);
                	
                	dialog.cancel();
                	cargaVentanaOrden();
                	
                  }  
                return false;  
            } 
        });
        bcolor.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bcolor.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bcolor.setBackgroundResource(R.drawable.boton_verde_rect);
                	
                	dialog.cancel();
                	cargaVentanaColor();
                	
                  }  
                return false;  
            } 
        });
        breglas.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	breglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	breglas.setBackgroundResource(R.drawable.boton_verde_rect);
                	
                	dialog.cancel();
                	cargaVentanaReglas();
                	
                  }  
                return false;  
            } 
        });
            
        dialog.show();
	}

	/**
	 * Two choices, each storing color_mesa (0 or 1), closing the dialog and applying it through
	 * actualizaAjustes at once.
	 */
	private void cargaVentanaColor() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_color_mesa);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/3));
        fondo.setLayoutParams(params);
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText("Table color");
        
        ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params2.topMargin=myHeight/12;
        params2.leftMargin=myWidth/11;
        iverde.setLayoutParams(params2);
        
        Button bverde = (Button) dialog.findViewById(R.id.bverde);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params3.addRule(RelativeLayout.RIGHT_OF,iverde.getId());
        params3.topMargin=myHeight/12;
        params3.leftMargin=myWidth/70;
        bverde.setLayoutParams(params3);
        bverde.setPadding(0, 0, 0, myHeight/60);
        bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        bverde.setTypeface(fuenteDb);
        
        ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params4.addRule(RelativeLayout.BELOW,iverde.getId());
        params4.topMargin=myHeight/60;
        params4.leftMargin=myWidth/11;
        iazul.setLayoutParams(params4);
        
        Button bazul = (Button) dialog.findViewById(R.id.bazul);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params5.addRule(RelativeLayout.BELOW,iverde.getId());
        params5.addRule(RelativeLayout.RIGHT_OF,iazul.getId());
        params5.topMargin=myHeight/60;
        params5.leftMargin=myWidth/70;
        bazul.setLayoutParams(params5);
        bazul.setPadding(0, 0, 0, myHeight/60);
        bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        bazul.setTypeface(fuenteDb);
        
        bverde.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bverde.setBackgroundResource(R.drawable.boton_verde_rect);
                	dialog.cancel();
                	
                	SharedPreferences.Editor ed = pref.edit();
                	ed.putInt("color_mesa", 0);
    				ed.commit();
                	
                	actualizaAjustes();
                	
                  }  
                return false;  
            } 
        });
        bazul.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bazul.setBackgroundResource(R.drawable.boton_verde_rect);
                	dialog.cancel();
                	
                	SharedPreferences.Editor ed = pref.edit();
                	ed.putInt("color_mesa", 1);
    				ed.commit();
                	
                	actualizaAjustes();
                	
                  }  
                return false;  
            } 
        });
        
          
        dialog.show();
	}

	/**
	 * Shows the rules text in a scroll view three quarters of the width by half the height; the
	 * dialog has no buttons of its own.
	 */
	private void cargaVentanaReglas() {
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_reglas);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2));
        fondo.setLayoutParams(params);
        ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)-(myHeight/15));
        params1.topMargin=myHeight/30;
        params1.leftMargin=myWidth/15;
        scroll.setLayoutParams(params1);
        
        TextView treglas = (TextView) dialog.findViewById(R.id.treglas);
        treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        treglas.setTypeface(fuente);
        
        dialog.show();
	}

	/**
	 * Two choices storing tipo_orden 0 or 1; recargaMano reads the same preference for every later
	 * hand.
	 */
	private void cargaVentanaOrden() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		
		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_orden);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/3));
        fondo.setLayoutParams(params);
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText("Cards order");
        
        ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params2.topMargin=myHeight/12;
        params2.leftMargin=myWidth/11;
        imagen.setLayoutParams(params2);
        
        Button bpalo = (Button) dialog.findViewById(R.id.bpalo);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params3.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
        params3.topMargin=myHeight/12;
        params3.leftMargin=myWidth/70;
        bpalo.setLayoutParams(params3);
        bpalo.setPadding(0, 0, 0, myHeight/60);
        bpalo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        bpalo.setTypeface(fuenteDb);
        
        ImageView orden = (ImageView) dialog.findViewById(R.id.orden);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
        params4.addRule(RelativeLayout.BELOW,imagen.getId());
        params4.topMargin=myHeight/60;
        params4.leftMargin=myWidth/11;
        orden.setLayoutParams(params4);
        
        Button bnumero = (Button) dialog.findViewById(R.id.bnumero);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((myWidth/3),myHeight/10);
        params5.addRule(RelativeLayout.BELOW,imagen.getId());
        params5.addRule(RelativeLayout.RIGHT_OF,orden.getId());
        params5.topMargin=myHeight/60;
        params5.leftMargin=myWidth/70;
        bnumero.setLayoutParams(params5);
        bnumero.setPadding(0, 0, 0, myHeight/60);
        bnumero.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        bnumero.setTypeface(fuenteDb);
        
        bpalo.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bpalo.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bpalo.setBackgroundResource(R.drawable.boton_verde_rect);
                	dialog.cancel();
                	SharedPreferences.Editor ed = pref.edit();
                	ed.putInt("tipo_orden", 0);
    				ed.commit();
    				// Re-sorts at once only after a turn has been seen (ultimoHabla above -1);
    				// otherwise the new order applies the next time recargaMano runs. The raised
    				// card is lowered first, since sorting may move it.
    				if(ultimoHabla>-1) {
    					if(carts.hayCartaSeleccionada()) bajaCarta(carts.dameCartaSeleccionada());
    					if(carts.numeroCartas()>0) carts.ordenaCartasVacias();			
    					carts.ordenaCartasNumeroPalo();
    					actualizaCartasMano();
    					ajustaManoPantalla(carts.numeroCartas());
    				}
    				
                  }  
                return false;  
            } 
        });
        bnumero.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bnumero.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bnumero.setBackgroundResource(R.drawable.boton_verde_rect);
                	dialog.cancel();
                	
                	SharedPreferences.Editor ed = pref.edit();
                	ed.putInt("tipo_orden", 1);
    				ed.commit();
    				
    				if(ultimoHabla>-1) {
    					if(carts.hayCartaSeleccionada()) bajaCarta(carts.dameCartaSeleccionada());
    					if(carts.numeroCartas()>0) carts.ordenaCartasVacias();
    					carts.ordenaCartasNumero();
    					actualizaCartasMano();
    					ajustaManoPantalla(carts.numeroCartas());
    				}
                	
                  }  
                return false;  
            } 
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
        	public void onDismiss(DialogInterface dialog) { 
        	}
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
        	public void onCancel(DialogInterface dialog) { 
        	} 
        });
        
        dialog.show();
	}
	
	/**
	 * Message dialog: baceptar closes it and passes the text to accionEnviar, which queues the
	 * send; bcancelar just closes it.
	 */
	private void cargaVentanaChat() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_chat_partida);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/3)-(myHeight/9));
        fondo.setLayoutParams(params);
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText("Send message");
        
        final EditText mensaje = (EditText) dialog.findViewById(R.id.mensaje);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/12);
        params2.topMargin=myHeight/12;
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mensaje.setLayoutParams(params2);
        mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        mensaje.setTypeface(fuente);
        
        RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(myWidth/2,myHeight/10);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params3.addRule(RelativeLayout.BELOW,mensaje.getId());
        params3.topMargin=myHeight/50;
        rel0.setLayoutParams(params3);
        
        Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myWidth/4)-myWidth/100,myHeight/13);
        baceptar.setLayoutParams(params4);
        baceptar.setPadding(0, 0, 0, myHeight/60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        baceptar.setTypeface(fuenteDb);
        
        Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((myWidth/4)-myWidth/100,myHeight/13);
        params5.leftMargin=myWidth/50;
        params5.addRule(RelativeLayout.RIGHT_OF,baceptar.getId());
        bcancelar.setLayoutParams(params5);
        bcancelar.setPadding(0, 0, 0, myHeight/60);
        bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        bcancelar.setTypeface(fuenteDb);
        
        baceptar.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                	
                	dialog.cancel();
                	accionEnviar(mensaje.getText().toString());
                	
                  }  
                return false;  
            } 
        });
        bcancelar.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect);
                	dialog.cancel();
                  }  
                return false;  
            } 
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
        	public void onDismiss(DialogInterface dialog) { 
        	}
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
        	public void onCancel(DialogInterface dialog) { 
        	} 
        });
        
        // Enter only hides the soft keyboard; sending still needs baceptar. Long click is off on
        // the text field.
        mensaje.setLongClickable(false);
        mensaje.setOnEditorActionListener(new OnEditorActionListener() {        
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean handled=false;
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
                    imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0); 
                    handled=true;
                }
                return handled;
            }
        });
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(100); // max. 100 characters
        mensaje.setFilters(FilterArray);
        
        dialog.show();
	}

	/**
	 * Match summary: lists the four seats by points ascending and offers leaving, with the penalty
	 * check.
	 */
	private void cargaVentanaMenu() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");

		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_menu_mesa);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/2)+(myHeight/75));
        fondo.setLayoutParams(params);
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText("Match summary");
        
        ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myWidth/2),(myHeight/4)+(myHeight/30));
        params2.topMargin=myHeight/12;
        params2.leftMargin=myWidth/11;
        listaMenu.setLayoutParams(params2);
		
		Button bsesion = (Button) dialog.findViewById(R.id.bsalir);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((myWidth/2),myHeight/10);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params3.addRule(RelativeLayout.BELOW,listaMenu.getId());
        params3.topMargin=myHeight/60;
		bsesion.setLayoutParams(params3);
		bsesion.setPadding(0, 0, 0, myHeight/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bsesion.setTypeface(fuenteDb);
        
		bsesion.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
                	
                	dialog.cancel();
                	// The penalty dialog appears only when more than one non-bot player is still
                	// in, a turn is running (habla not -1) and this player's points are at or
                	// below limite_puntos; otherwise the leave is queued at once.
                	if(numeroJugadoresRealesSiguen()>1 && part.habla!=-1 && part.puntos[part.id_jug]<=part.limite_puntos) cargaVentanaPenalizacion();
                	else accionSalirMesa();
                	
                  }  
                return false;  
            } 
        });
        
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
        	public void onDismiss(DialogInterface dialog) { 
        	}
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
        	public void onCancel(DialogInterface dialog) { 
        	} 
        });
        
		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
		for(int i=0;i<4;i++) {
			values.add(new DTOjug(part.nombres[i],part.imagenes[i],"",part.listos[i],part.puntos[i]));
		}
		Collections.sort(values, new Comparator<DTOjug>() {
		    public int compare(DTOjug o1, DTOjug o2) {
		      int p1 = o1.puntos;
		      int p2 = o2.puntos;
		      return p1-p2;
		    }
		});
		
		MenuItemAdapter adpt = new MenuItemAdapter(V_Mesa.this, R.layout.lista_menu, values, part.limite_puntos, myHeight, myWidth);
		listaMenu.setAdapter(adpt);
    
		
        dialog.show();
	}
	
	/**
	 * Confirming applies util.penaliza(pref) before queuing the leave; cancel only closes. The
	 * listeners are attached right after show and take effect for any later touch.
	 */
	private void cargaVentanaPenalizacion() {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_penalizacion);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)-(myHeight/15));
        fondo.setLayoutParams(params);
        
        ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/3)-(myHeight/15));
        params1.topMargin=myHeight/30;
        params1.leftMargin=myWidth/15;
        scroll.setLayoutParams(params1);
        
        TextView tpenalizacion = (TextView) dialog.findViewById(R.id.tpenalizacion);
        tpenalizacion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
        tpenalizacion.setTypeface(fuente);
        
        RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myWidth/2,myHeight/10);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW,scroll.getId());
        params2.topMargin=myHeight/50;
        rel0.setLayoutParams(params2);
    
        Button bsalir = (Button) dialog.findViewById(R.id.bsalir);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((myWidth/4)-myWidth/100,myHeight/13);
        bsalir.setLayoutParams(params3);
        bsalir.setPadding(0, 0, 0, myHeight/60);
        bsalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        bsalir.setTypeface(fuenteDb);
        
        Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myWidth/4)-myWidth/100,myHeight/13);
        params4.leftMargin=myWidth/50;
        params4.addRule(RelativeLayout.RIGHT_OF,bsalir.getId());
        bcancelar.setLayoutParams(params4);
        bcancelar.setPadding(0, 0, 0, myHeight/60);
        bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        bcancelar.setTypeface(fuenteDb);
        
        dialog.show();
        
        bsalir.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bsalir.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bsalir.setBackgroundResource(R.drawable.boton_rojo_rect);
                	dialog.cancel();
                	util.penaliza(pref);
                	accionSalirMesa();
                  }  
                return false;  
            } 
        });
        bcancelar.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	bcancelar.setBackgroundResource(R.drawable.boton_verde_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	bcancelar.setBackgroundResource(R.drawable.boton_verde_rect);
                	dialog.cancel();
                  }  
                return false;  
            } 
        });
	}

	/**
	 * Non-cancelable notice naming seat quien with its avatar; only baceptar closes it.
	 */
	private void cargaVentanaEliminado(int quien) {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		// Its own dialog: it may open over the chat or the menu, whose buttons close the field dialog.
		final Dialog dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_eliminado);
        dialog.setCancelable(false);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/7)*2);
        fondo.setLayoutParams(params);
        
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText(getString(R.string.l_eliminado));
        
        ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myHeight/12),(myHeight/12));
        params2.addRule(RelativeLayout.BELOW,ttitulo.getId());
        params2.topMargin=myHeight/80;
        params2.leftMargin=myWidth/60;
        imagenavatar.setLayoutParams(params2);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));
        
        TextView tmensaje = (TextView) dialog.findViewById(R.id.tinfo);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
        params3.addRule(RelativeLayout.BELOW, ttitulo.getId());
        params3.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
        params3.topMargin=myHeight/40;
        params3.leftMargin=myWidth/20;
        tmensaje.setLayoutParams(params3);
        tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
        tmensaje.setText(part.nombres[quien]+", "+getString(R.string.m_estas_eliminado));
        tmensaje.setTypeface(fuente);
        
        Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),(myHeight/11));
        params4.addRule(RelativeLayout.BELOW,imagenavatar.getId());
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.topMargin=myHeight/120;
        baceptar.setLayoutParams(params4);
        baceptar.setPadding(0, 0, 0, myHeight/60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        baceptar.setTypeface(fuenteDb);
        
        baceptar.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                	dialog.cancel();
                  }  
                return false;  
            } 
        });
        
        dialog.show();
	}
	
	/**
	 * Non-cancelable congratulation for seat quien, opened when this player is the only one still
	 * in; only baceptar closes it.
	 */
	private void cargaVentanaGanador(int quien) {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		// Its own dialog: it may open over the chat or the menu, whose buttons close the field dialog.
		final Dialog dialog = new Dialog(V_Mesa.this,R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_ganador);
        dialog.setCancelable(false);
        
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/7)*2);
        fondo.setLayoutParams(params);
        
        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params1.topMargin=myHeight/50;
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params1);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/100);
        ttitulo.setTypeface(fuenteDb);
        ttitulo.setText(getString(R.string.l_enhorabuena));
        
        ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((myHeight/12),(myHeight/12));
        params2.addRule(RelativeLayout.BELOW,ttitulo.getId());
        params2.topMargin=myHeight/80;
        params2.leftMargin=myWidth/60;
        imagenavatar.setLayoutParams(params2);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));
        
        TextView tmensaje = (TextView) dialog.findViewById(R.id.tinfo);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
        params3.addRule(RelativeLayout.BELOW, ttitulo.getId());
        params3.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
        params3.topMargin=myHeight/40;
        params3.leftMargin=myWidth/20;
        tmensaje.setLayoutParams(params3);
        tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
        tmensaje.setText(part.nombres[quien]+", "+getString(R.string.m_ganas_partida));
        tmensaje.setTypeface(fuente);
        
        Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),(myHeight/11));
        params4.addRule(RelativeLayout.BELOW,imagenavatar.getId());
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.topMargin=myHeight/120;
        baceptar.setLayoutParams(params4);
        baceptar.setPadding(0, 0, 0, myHeight/60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        baceptar.setTypeface(fuenteDb);
        
        baceptar.setOnTouchListener(new OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                  } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                	baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                	dialog.cancel();
                  }  
                return false;  
            } 
        });
        
        dialog.show();
	}
	
	/**
	 * Inflates the custom layout each call and sets it on the shared toast; the text spans the
	 * full width at a twelfth of the height, centered.
	 */
	private void cargaToast(String mensaje) {
		Typeface fuenteDb = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		LayoutInflater inflater = getLayoutInflater();  
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast));

		TextView text = (TextView) layout.findViewById(R.id.text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth,myHeight/12);
	    text.setLayoutParams(params);
	    text.setGravity(Gravity.CENTER);
	    text.setText(mensaje);
	    text.setTypeface(fuenteDb);
	    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
	    
	    toast.setView(layout);
	    toast.show();
	}
	
	/**
	 * Short toast at the top of the screen; it has no view until cargaToast supplies one.
	 */
	private void iniciaToast() {
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
}
