/*
 * Runs the lobby of an online Rummy client: it lists the salon's tables, chat and connected
 * players, and lets the user join or leave a table, edit a table's settings as its admin, chat,
 * change avatar, invite others and leave the salon. A single chain of HTTP requests drives the
 * screen: pull() waits TIEMPO_PULL milliseconds and sends the request picked by PROX_PETICION, and
 * respuestaPull handles the reply, refreshes the lists and calls pull() again. User actions never
 * send anything themselves; the accion* methods store their data in SharedPreferences and set
 * PROX_PETICION, and the next tick of the chain sends it. When the seated table reports four
 * players the ids are saved and V_Mesa is started, and -1 in PROX_PETICION ends the chain until
 * onResume restarts it. Views and dialogs are sized in code from the screen's pixel size.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOavatares;
import dto.DTOjug;
import dto.DTOmensajes;
import dto.DTOmesa;

import java.util.ArrayList;
import java.util.HashMap;

import lista.ChatItemAdapter;
import lista.ConectadosItemAdapter;
import lista.GridItemAdapter;
import lista.MesasItemAdapter;

import net.PeticionPullSalon;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Rummy.R;

import util.Avatares;
import util.Util;

/**
 * All lobby state lives in the fields below and is reset in onCreate, and savedInstanceState is
 * only handed to super. After a recreation, the only state carried over is what sits in the
 * txl_rummy preferences.
 */
public class V_Salon extends Activity{
	private Util util;
	private EasyTracker easyTracker = null;
	private SharedPreferences pref;
	/**
	 * False until the first onResume. onCreate already starts the request chain and fills the
	 * header, so the first onResume only flips this flag. Later resumes use it to restart polling
	 * if needed and to reload the header.
	 */
	private boolean primeraEjecucion = false;
	private Toast toast;
	/**
	 * Two dialog slots. dialog is reused by every menu and settings window, so opening one
	 * replaces the reference to the previous one. dialogCargando is kept apart so that the loading
	 * window opened by an accion* method can still be cancelled by respuestaPull while other
	 * dialogs come and go.
	 */
	private Dialog dialog,dialogCargando;
	private InterstitialAd interstitial;
	/**
	 * Working value of the counter dialogs. cargaVentanaBots and cargaVentanaLimite both load it
	 * from prefs when they open, and their plus, minus and accept listeners read and write it. It
	 * is a field rather than a local because the anonymous listeners must change it.
	 */
	int sum;
	//------------------------------------------------------------------
	static int TIEMPO_PULL = 2000; 
	/**
	 * The server host comes from Util.SERVIDOR. These statics are set once when the class loads,
	 * so DOMINIO + SRV_RUMMY is the single URL that every peticion* method sends to, on port 8080
	 * over plain HTTP. TIEMPO_PULL above is the delay in milliseconds that pull() waits before
	 * each request.
	 */
	static String ip = Util.SERVIDOR;
	static String DOMINIO = "http://"+ip+":8080";
	static String SRV_RUMMY = "/on_rummy";
	//------------------------------------------------------------------
	private ImageView madero,barra,avatar;
	private Button bcerrar,bajustes,benviar;
	private TextView tjug,tpunt,tinfo;
	private ListView listaMesas,listaChat,listaCon;
	private EditText mensaje;
	/**
	 * Screen size in pixels, read once in onCreate. adjust() and every dialog size their views as
	 * fractions of these two values, and the list adapters receive them too.
	 */
	private int myHeight,myWidth;
	/**
	 * ID_MESA also serves as an index into valuesMesa, where a table's position in the list is its
	 * id. Both values are overwritten from the estado and id_jug fields of each successful status
	 * or join reply, and set to -1 by a leave-table reply.
	 */
	private int ID_JUG, ID_MESA;//valor -1 si no esta sentado
	//Procesar resultado peticion
	private int ERROR_COUNT;
	/**
	 * The next request for pull() to send: 0 is a status pull, 1 sends a chat message, 2 joins a
	 * table, 3 leaves a table, 4 leaves the salon, and -1 stops the chain. The value is read when
	 * the delayed runnable fires, not when it is scheduled, so an action set during the wait is
	 * sent on that same tick.
	 */
	private int PROX_PETICION;
	/**
	 * True while the chain is alive, meaning a request is pending or a pull is scheduled. pull()
	 * clears it when it finds -1 or an unknown code. onResume starts a new chain only when this is
	 * false.
	 */
	private boolean PULL_ACTIVO; 
	/**
	 * Last raw JSON text of the tables, chat and connected lists. A list is rebuilt only when the
	 * new array's toString() differs, which avoids resetting the adapters on the many identical
	 * polls. Setting one of these to an empty string forces a rebuild on the next reply that
	 * carries that array.
	 */
	private String ultimoChat,ultimoMesas,ultimoConectados;
	/**
	 * Current table list in server order. The table click handler and the status and join branches
	 * of respuestaPull index it by list position or by ID_MESA, so its positions must line up with
	 * the server's table ids. init fills it with ten placeholders until the first reply arrives.
	 */
	private ArrayList<DTOmesa> valuesMesa;
	//------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Window features must be requested before setContentView, so the no-title feature and the
        // fullscreen flag are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.v_salon);
        //Pantalla Completa-------------------------------------------
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics give the full display size in pixels. The whole layout is scaled from these
        // two numbers rather than from dimension resources.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        myHeight = metrics.heightPixels;
    	myWidth = metrics.widthPixels;
    	// All player data, server ids and table settings live in the txl_rummy preferences.
    	// Requests read their parameters from here, so writing a value here is how the UI hands it
    	// to the next request.
    	pref = getSharedPreferences("txl_rummy", 0);
    	// util supplies the online check, the current score and the penalty checks used by this
    	// screen.
    	util = new Util(getApplicationContext());
    	easyTracker = EasyTracker.getInstance(this);
    	// Order matters. init finds the views and installs the placeholder tables, then adjust
    	// sizes them. actualizaMuestraChat must run after adjust, because it overrides the table
    	// list height that adjust sets whenever chat is turned off.
    	init();
    	adjust();
    	actualizaMuestraChat();
    	// The screen starts unseated, with no errors and a plain status pull queued. The ultimo*
    	// caches start empty, so the first reply fills all three lists.
    	ID_JUG=-1;
    	ID_MESA=-1;
    	ERROR_COUNT = 0;
    	PULL_ACTIVO=true;
    	PROX_PETICION=0;
    	ultimoChat = "";
    	ultimoMesas = "";
    	ultimoConectados = "";
    	//Carga datos del jugador-------------------------------------
    	avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
    	tjug.setText(pref.getString("nombre","player"));
    	// The score is shown with locale grouping, so 12345 becomes 12,345 in an English locale.
    	tpunt.setText(String.format("%,d",util.puntuacionActual(pref)));
    	// Sends the first status request immediately. Its reply calls pull(), which starts the
    	// two-second cycle.
    	peticionPull();
    	//----------------------Publicidad-----------------------------
    	AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // The banner ad loads independently of the request chain.
	    adView.loadAd(adRequest);
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    AdRequest adRequest2 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest2);
	    // Three seconds after start, the interstitial is shown only if it has finished loading and
	    // Util.aleatorio(0, 4) returns 4. If either check fails at that moment, the interstitial
	    // is not shown during this visit, because nothing else calls show().
	    new Handler().postDelayed(new Runnable(){
			public void run(){
				if(interstitial.isLoaded()){
					if(Util.aleatorio(0, 4)==4)interstitial.show();
				}
			}
		}, 3000);
    }
	//------------------------------------------------------------------
    public void onStart(){
    	super.onStart();
		// activityStart here pairs with activityStop in onStop for analytics session tracking.
		EasyTracker.getInstance(this).activityStart(this);
	}
    //------------------------------------------------------------------
	public void onStop() {
		// Marks the chain to stop. The next pull() call, or a runnable that is already waiting,
		// sees -1 and clears PULL_ACTIVO instead of sending, so no polling runs while the screen
		// is hidden.
		PROX_PETICION=-1;
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}
	//------------------------------------------------------------------
	protected void onResume(){
		// The first resume follows onCreate directly and only sets the flag. On later resumes, a
		// dead chain (PULL_ACTIVO false) is restarted with a fresh status request.
		if(primeraEjecucion == true){
			if(PULL_ACTIVO==false){
				PULL_ACTIVO=true;
				PROX_PETICION=0;
				peticionPull();
			}else{
				// A live chain only needs its code reset. If onStop set -1 while a request was
				// pending, this 0 lets the reply's pull() schedule the next status request instead
				// of stopping, and starting a second chain here would double the polling.
				PROX_PETICION=0;
			}
			//Carga datos del jugador-------------------------------------
	    	avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
	    	tjug.setText(pref.getString("nombre","player"));
	    	tpunt.setText(String.format("%,d",util.puntuacionActual(pref)));
		}else primeraEjecucion = true;
		super.onResume();
	}
	//------------------------------------------------------------------
	protected void onDestroy(){
		// The same stop signal as onStop, applied when the activity is destroyed.
		PROX_PETICION=-1;
		super.onDestroy();
	}
	//------------------------------------------------------------------ 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true, marking the key as handled, for every key except Menu. Back opens the
		// salon menu on release, and super.onKeyUp is not called, so the default Back handling
		// does not run here. Leaving therefore goes through the menu's exit button and its
		// leave-salon request.
		boolean sw = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) sw=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) cargaVentanaMenu();
		return sw;
	}
	//------------------------------------------------------------------
	public void pull(){
		// Schedules one step of the request chain TIEMPO_PULL (2000) ms ahead on the main thread.
		// respuestaPull calls this after every reply, so consecutive requests are separated by a
		// round trip plus two seconds. A user action can wait up to that long before it is sent.
		if(PROX_PETICION!=-1){
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() { 
				public void run() { 
					// The code is checked when the runnable runs, so whatever accion* or onResume
					// set during the wait decides the request. Each peticion* method passes its
					// own code as the last argument of PeticionPullSalon, and respuestaPull
					// branches on a tipo with the same values before calling pull() again.
					if(PROX_PETICION==0){
						peticionPull();	
					}else if(PROX_PETICION==1){
						peticionEnviar();
					}else if(PROX_PETICION==2){
						peticionConectarMesa();
					}else if(PROX_PETICION==3){
						peticionDesconectarMesa();
					}else if(PROX_PETICION==4){
						peticionDesconectarSalon();
					}else{
						// -1 set during the wait, or any code above 4, ends the chain here without
						// sending; onResume can restart it.
						PULL_ACTIVO=false;
					}				
				} 
			}, TIEMPO_PULL);
		}else{
			// pull() called with -1 already set, as after V_Mesa was started or after a failed
			// reply closed the screen, marks the chain dead without scheduling anything.
			PULL_ACTIVO=false;
		}
	}
	//-------------------------Codigo Peticion PULL---------------------
	public void peticionPull(){
		// Besides the player identity, the status request sends the locally stored table settings
		// (bots, speed, cortar_con, limite_puntos). This is how values chosen in the settings
		// dialogs reach the server.
		if(util.isOnline()){
			Log.d("XXX", "peticionPullSalon");
			HashMap<String, String> data = new HashMap<String, String>();
			// service names the server action. All five requests share one URL and differ by this
			// value and their parameters: status_salon, mens_salon, con_mesa, desc_mesa and
			// desc_salon.
			data.put("service","status_salon");
			data.put("nombre",pref.getString("nombre","player"));
			data.put("uuid",pref.getString("uuid",""));
			data.put("ima",""+pref.getInt("ima",0));
			data.put("puntos",""+pref.getInt("puntos",0));
			data.put("id_salon",""+pref.getInt("id_salon",0));
			data.put("bots",""+pref.getInt("num_bots",0));
			data.put("velocidad",""+pref.getInt("num_velocidad",0));
			data.put("cortar_con",""+pref.getInt("cortar_con",0));
			// limite_puntos defaults to 50 here and in the limit editor, which is also the lowest
			// value that editor allows.
			data.put("limite_puntos",""+pref.getInt("limite_puntos",50));
			// Code 0 selects the list-refresh branch of respuestaPull.
			PeticionPullSalon peticion = new PeticionPullSalon(data, V_Salon.this,0);
			peticion.execute(DOMINIO+SRV_RUMMY);
		}else{
			// When offline before sending, each peticion* method shows the connection toast, fades
			// out, finishes and sets -1, so any later pull() ends the chain.
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	/**
	 * Handles the reply of every request type. A non-empty reply without the error flag resets
	 * ERROR_COUNT, runs the branch for tipo and then calls pull(). Otherwise the failure counter
	 * decides between retrying and closing. Every success branch expects a JSON object with exito,
	 * and every branch except tipo 0 also expects a numeric error field.
	 */
	public void respuestaPull(String result,boolean error,int tipo){
		Log.d("XXX", "respuestaPullSalon ");
		// A null or empty result, or the error flag, counts as a failed round trip and is handled
		// at the bottom.
		if(error==false && result!=null && !"".equals(result)){
			ERROR_COUNT=0;
			// The status reply refreshes whichever of the three lists changed, then reads where
			// the player sits. Tables are reloaded before estado is read, so
			// valuesMesa.get(ID_MESA) below sees the new table data.
			if(tipo==0){//Refresca listas (chat,conectados,mesas)
				// The reply must carry "exito". If it is missing, this throws.
				JSONObject obj = (JSONObject)JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				if(exito.equals("true")){
					JSONArray array = (JSONArray)obj.get("mesas");
					// Compared as text against the last copy. An unchanged array skips the adapter
					// rebuild, which would otherwise reset the list on every two-second poll.
					if(!array.toString().equals(ultimoMesas)){
						ultimoMesas = array.toString();
						recargaMesas(array);
					}
					JSONArray array_2 = (JSONArray)obj.get("mensajes");
					if(!array_2.toString().equals(ultimoChat)){
						ultimoChat = array_2.toString();
						recargaChat(array_2);
					}
					JSONArray array_3 = (JSONArray)obj.get("conectados");
					if(!array_3.toString().equals(ultimoConectados)){
						ultimoConectados = array_3.toString();
						recargaConectados(array_3);
					}
					// estado is the index of the table where the server has seated this player, or
					// -1 when the player is not seated. id_jug is compared with a table's admin
					// value to tell whether this player administers that table.
					ID_MESA = Integer.valueOf(obj.get("estado").toString());
					ID_JUG = Integer.valueOf(obj.get("id_jug").toString());
					// Only a seated player has table settings to copy and a table to watch for
					// filling up.
					if(ID_MESA!=-1){
						// Copy the seated table's settings into prefs, so the next status pull
						// sends them back and the settings dialogs open with them. The admin's
						// prefs are kept: this reply may answer a pull sent before the admin
						// changed them (joining copies them once).
						SharedPreferences.Editor editor = pref.edit();
						if(valuesMesa.get(ID_MESA).admin!=ID_JUG){
				    		editor.putInt("num_bots",valuesMesa.get(ID_MESA).num_bots);
				    		editor.putInt("num_velocidad",valuesMesa.get(ID_MESA).num_velocidad);
				    		editor.putInt("cortar_con",valuesMesa.get(ID_MESA).cortar_con);
				    		editor.putInt("limite_puntos",valuesMesa.get(ID_MESA).limite_puntos);
				    		editor.commit();
						}
						// A table with num equal to 4 is full, so the game starts. The ids are
						// stored in prefs before V_Mesa is launched, and the chain is stopped with
						// -1, which the pull() call at the end turns into PULL_ACTIVO false.
						if(valuesMesa.get(ID_MESA).num==4){//Todo listo, carga otro activity
							editor = pref.edit();
					    	editor.putInt("id_mesa",ID_MESA);
					    	editor.putInt("id_jug",ID_JUG);
					    	editor.commit();
							// The lobby is not finished here, so returning from V_Mesa resumes it,
							// and onResume then restarts the chain that the -1 below ends.
							Intent i = new Intent(getApplicationContext(),V_Mesa.class);
					    	startActivity(i);
					    	overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
							PROX_PETICION=-1;
						}
					}
				}else{
					// A status reply whose exito is not "true" closes the lobby. The fade
					// transition is set just before finish(), and -1 stops the chain.
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}
			}else if(tipo==1){//Enviar mensaje
				// Go back to plain pulls after a one-shot action, unless another action or a stop
				// (-1) was queued in the meantime: that one must not be overwritten.
				if(PROX_PETICION==1)PROX_PETICION = 0;
				// The chat reply carries the updated message list, so the sent message appears
				// without waiting for the next status pull.
				JSONObject obj = (JSONObject)JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				int error_code=Integer.valueOf(obj.get("error").toString());
				if(exito.equals("true")){
					JSONArray array_2 = (JSONArray)obj.get("mensajes");
					if(!array_2.toString().equals(ultimoChat)){
						ultimoChat = array_2.toString();
						recargaChat(array_2);
					}
				}else{
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}
			}else if(tipo==2){//Conectar mesa
				// The join reply first closes the loading window opened by accionConectarMesa,
				// whatever the outcome.
				dialogCargando.cancel();
				if(PROX_PETICION==2)PROX_PETICION = 0;
				JSONObject obj = (JSONObject)JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				int error_code=Integer.valueOf(obj.get("error").toString());
				// Preset from prefs, where id_mesa holds the table just requested. Both values are
				// replaced by the reply's estado and id_jug when exito is true.
				ID_MESA = pref.getInt("id_mesa",0);
				ID_JUG=pref.getInt("id_jug",0);
				if(exito.equals("true")){
					JSONArray array = (JSONArray)obj.get("mesas");
					if(!array.toString().equals(ultimoMesas)){
						ultimoMesas = array.toString();
						recargaMesas(array);
					}
					// An estado of -1 means the join did not seat the player. In that case nothing
					// below runs and the player stays in the lobby as before.
					ID_MESA = Integer.valueOf(obj.get("estado").toString());
					ID_JUG = Integer.valueOf(obj.get("id_jug").toString());
					if(ID_MESA!=-1){
						SharedPreferences.Editor editor = pref.edit();
				    	// Unlike the status branch, this copies the table's settings for the admin
				    	// too. Prefs therefore start from the table's current values right after
				    	// joining, and the settings dialogs open with them.
				    	editor.putInt("num_bots",valuesMesa.get(ID_MESA).num_bots);
				    	editor.putInt("num_velocidad",valuesMesa.get(ID_MESA).num_velocidad);
				    	editor.putInt("cortar_con",valuesMesa.get(ID_MESA).cortar_con);
				    	editor.putInt("limite_puntos",valuesMesa.get(ID_MESA).limite_puntos);
				    	editor.commit();
						// The same full-table hand-off to V_Mesa as in the status branch.
						if(valuesMesa.get(ID_MESA).num==4){//Todo listo, carga otro activity
							editor = pref.edit();
					    	editor.putInt("id_mesa",ID_MESA);
					    	editor.putInt("id_jug",ID_JUG);
					    	editor.commit();
							Intent i = new Intent(getApplicationContext(),V_Mesa.class);
					    	startActivity(i);
					    	overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
							PROX_PETICION=-1;
						}
					}
				}else{
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}
			}else if(tipo==3){//Desconectarse de la mesa
				// The leave-table reply closes the loading window, and the player is treated as
				// unseated locally before exito is checked. If exito is not "true", the screen
				// closes.
				dialogCargando.cancel();
				if(PROX_PETICION==3)PROX_PETICION = 0;
				JSONObject obj = (JSONObject)JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				int error_code=Integer.valueOf(obj.get("error").toString());
				ID_MESA = -1;
				ID_JUG=-1;
				if(exito.equals("true")){
					ID_MESA = -1;
					ID_JUG=-1;
					// The refreshed tables show the freed seat. Because ID_MESA is now -1, the
					// table click handler offers joining again.
					JSONArray array = (JSONArray)obj.get("mesas");
					if(!array.toString().equals(ultimoMesas)){
						ultimoMesas = array.toString();
						recargaMesas(array);
					}
				}else{
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}
			}else if(tipo==4){//Desconectarse del salon
				// The leave-salon reply closes the loading window, and finish() runs for both
				// outcomes.
				dialogCargando.cancel();
				if(PROX_PETICION==4)PROX_PETICION = 0;
				JSONObject obj = (JSONObject)JSONValue.parse(result);
				String exito = obj.get("exito").toString();
				int error_code=Integer.valueOf(obj.get("error").toString());
				ID_MESA = -1;
				if(exito.equals("true")){
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
				}else{
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}
			}
			// Every usable reply, including one that has just set -1, goes through pull(). pull()
			// either schedules the next request or, on -1, clears PULL_ACTIVO.
			pull();
		}else{
			// No usable reply came back. If the device is still online, the failure is blamed on
			// the server and counted; if it is offline, the screen closes right away.
			if(util.isOnline()){
				ERROR_COUNT++;
				// For example, a first failure makes ERROR_COUNT 1 and a second makes it 2, and
				// both retry. A third failure in a row makes it 3, so the server-off toast shows
				// and the screen closes.
				if(ERROR_COUNT>2){
					cargaToast(getString(R.string.m_servidor_off));
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;
				}else{
					// The retry leaves PROX_PETICION as it was, so a failed join, leave or chat
					// request is sent again after the usual delay, with its loading window still
					// open.
					pull();
				}
			}else{
				// When offline, the failure is not counted and the screen closes at once with the
				// connection toast.
				cargaToast(getString(R.string.m_conexion));
				overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
				finish();
				PROX_PETICION=-1;
			}
		}
	}
	//----------------------------Enviar mensaje------------------------
	public void accionEnviar(){
		// Hides the keyboard, then queues the text. The text is stored under mensaje in prefs
		// because the request that sends it runs later, on the next pull tick, and reads it from
		// there.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
		// Requires at least two characters. The send button already rejects an empty field, so a
		// one-character message is dropped here without any notice.
		if(mensaje.length() > 1){
			SharedPreferences.Editor editor = pref.edit();
	    	editor.putString("mensaje",mensaje.getText().toString());
	    	editor.commit();
	    	// Code 1 makes the next tick send the message instead of a status pull. If a second
	    	// message is queued before that tick, prefs hold only the newer text, so only that one
	    	// is sent.
	    	PROX_PETICION = 1;
	    	// The field is cleared at once, before the message is actually sent.
	    	mensaje.setText("");
		}
	}
	/**
	 * Sends the queued message with the player's uuid and salon id. The reply to code 1 carries
	 * the refreshed chat list.
	 */
	public void peticionEnviar(){
		if(util.isOnline()){
			Log.d("XXX", "peticionEnviar");
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("service","mens_salon");
			data.put("mensaje",pref.getString("mensaje",""));
			data.put("uuid",pref.getString("uuid",""));
			data.put("id_salon",""+pref.getInt("id_salon",0));
			PeticionPullSalon peticion = new PeticionPullSalon(data, V_Salon.this,1);
			peticion.execute(DOMINIO+SRV_RUMMY);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	//-----------------------Conectarse a una mesa----------------------
	public void accionConectarMesa(int id_mesa){
		// Shows the loading window, stores the chosen table in prefs for peticionConectarMesa and
		// queues code 2. The loading window stays up until the join reply arrives or the user
		// cancels it.
		cargaVentanaLoading("Rummy",getString(R.string.m_conectando_mesa));
		SharedPreferences.Editor editor = pref.edit();
    	editor.putInt("id_mesa",id_mesa);
    	editor.commit();
    	PROX_PETICION=2;
	}
	/**
	 * The join request sends the table index, the player's uuid and the salon id. The table index
	 * comes from prefs, where accionConectarMesa wrote it.
	 */
	public void peticionConectarMesa(){
		if(util.isOnline()){
			Log.d("XXX", "peticionConectarMesa");
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("service","con_mesa");
			data.put("id_mesa",""+pref.getInt("id_mesa",0));
			data.put("uuid",pref.getString("uuid",""));
			data.put("id_salon",""+pref.getInt("id_salon",0));
			PeticionPullSalon peticion = new PeticionPullSalon(data, V_Salon.this,2);
			peticion.execute(DOMINIO+SRV_RUMMY);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	//--------------------Desconectarse de una mesa---------------------
	public void accionDesconectarMesa(int id_mesa){
		// Queues code 3 behind a loading window. The request takes its table from the id_mesa
		// pref, which was written when joining.
		cargaVentanaLoading("Rummy",getString(R.string.m_desconectando_mesa));
    	PROX_PETICION=3;
	}
	public void peticionDesconectarMesa(){
		if(util.isOnline()){
			Log.d("XXX", "peticionConectarMesa");
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("service","desc_mesa");
			data.put("id_mesa",""+pref.getInt("id_mesa",0));
			data.put("uuid",pref.getString("uuid",""));
			data.put("id_salon",""+pref.getInt("id_salon",0));
			PeticionPullSalon peticion = new PeticionPullSalon(data, V_Salon.this,3);
			peticion.execute(DOMINIO+SRV_RUMMY);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	//--------------------Desconectarse del salon-----------------------
	public void accionDesconectarSalon(){
		// Queues code 4 behind a loading window. The screen closes when the reply to that request
		// arrives.
		cargaVentanaLoading("Rummy",getString(R.string.m_saliendo_salon));
		PROX_PETICION=4;
	}
	public void peticionDesconectarSalon(){
		if(util.isOnline()){
			Log.d("XXX", "peticionDesconectarSalon");
			HashMap<String, String> data = new HashMap<String, String>();
			// The leave-salon request carries only the player's uuid and the salon id.
			data.put("service","desc_salon");
			data.put("uuid",pref.getString("uuid",""));
			data.put("id_salon",""+pref.getInt("id_salon",0));
			PeticionPullSalon peticion = new PeticionPullSalon(data, V_Salon.this,4);
			peticion.execute(DOMINIO+SRV_RUMMY);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
			finish();
			PROX_PETICION=-1;
		}
	}
	//-----------------------Carga lista mesas--------------------------
	private void recargaMesas(JSONArray mesas){
		// Rebuilds the table list from the server's mesas array. Each entry must hold num, admin,
		// the four table settings and a jugadores array with at least four seats. The inner loop
		// reads exactly four seats, so seat j of the array becomes seat j of the DTOmesa.
		valuesMesa = new ArrayList<DTOmesa>();
		for (int i = 0; i < mesas.size(); i++) {
			JSONObject obj = (JSONObject)mesas.get(i);
			JSONArray array = (JSONArray)obj.get("jugadores");
			// num is the value the rest of the screen uses to decide whether a table is full (4)
			// or can be joined (below 4).
			int num = Integer.valueOf(obj.get("num").toString());
			int num_bots = Integer.valueOf(obj.get("num_bots").toString());
			int num_velocidad = Integer.valueOf(obj.get("num_velocidad").toString());
			int admin = Integer.valueOf(obj.get("admin").toString());
			int cortar_con = Integer.valueOf(obj.get("cortar_con").toString());
			int limite_puntos = Integer.valueOf(obj.get("limite_puntos").toString());
			String[] nombres = new String[4];
			int[] imas = new int[4];
			int[] puntos = new int[4];
			for (int j = 0; j < 4; j++) {
				JSONObject aux = (JSONObject)array.get(j);
				nombres[j] = aux.get("nombre").toString();
				imas[j] = Integer.valueOf(aux.get("ima").toString());
				puntos[j] = Integer.valueOf(aux.get("puntos").toString());
			}
			valuesMesa.add(new DTOmesa(num,nombres,imas,puntos,num_bots,num_velocidad,admin,cortar_con,limite_puntos));
		}
		// Setting a new adapter resets the scroll, so the first visible row is saved before and
		// restored after. This keeps the user's place while polling replaces the list.
		int position = listaMesas.getFirstVisiblePosition();
		MesasItemAdapter adpt = new MesasItemAdapter(this,R.layout.lista_mesas, valuesMesa,myHeight,myWidth);
		listaMesas.setAdapter(adpt);
		listaMesas.setSelection(position);
	}
	//-----------------------Carga lista chat---------------------------
	private void recargaChat(JSONArray mensajes){
		// Rebuilds the chat from the nombre, ima and mensaje fields of each message, in server
		// order. Unlike the other two lists, it does not restore the scroll position.
		ArrayList<DTOmensajes> values = new ArrayList<DTOmensajes>();
		for (int i = 0; i < mensajes.size(); i++) {
			JSONObject obj = (JSONObject)mensajes.get(i);
			values.add(new DTOmensajes(obj.get("nombre").toString(),
					Integer.valueOf(obj.get("ima").toString()),
					obj.get("mensaje").toString()));
		}
		ChatItemAdapter adpt = new ChatItemAdapter(this,R.layout.lista_chat, values,myHeight,myWidth,0);
		listaChat.setAdapter(adpt);
	}
	//---------------------Carga lista conectados-----------------------
	private void recargaConectados(JSONArray conectados){
		// Builds the connected-players list. Only nombre and ima come from the reply; the
		// remaining DTOmesa-style arguments of DTOjug are fixed at "", 0 and 0.
		ArrayList<DTOjug> values = new ArrayList<DTOjug>();
		for (int i = 0; i < conectados.size(); i++) {
			JSONObject obj = (JSONObject)conectados.get(i);
			values.add(new DTOjug(obj.get("nombre").toString(),Integer.valueOf(obj.get("ima").toString()),"",0,0));
		}
		// The scroll position is kept here in the same way as for the tables.
		int position = listaCon.getFirstVisiblePosition();
		ConectadosItemAdapter adpt = new ConectadosItemAdapter(this,R.layout.lista_conectados, values,myHeight,myWidth);
		listaCon.setAdapter(adpt);
		listaCon.setSelection(position);
		// The header line shows the salon name from prefs and the number of connected players,
		// replacing the placeholder text set in adjust().
		tinfo.setText("Salon "+pref.getString("nombre_salon", "")+" - "+conectados.size()+" online");
	}
	//------------------------------------------------------------------
	private void init(){
		// Wires up the views. The toast is created first because cargaToast reuses it, and
		// peticionPull can call cargaToast while onCreate is still running.
		iniciaToast();
		tjug = (TextView)findViewById(R.id.tjug);
		tpunt = (TextView)findViewById(R.id.tpunt);
		tinfo = (TextView)findViewById(R.id.tinfo);
		madero = (ImageView)findViewById(R.id.madero);
		avatar = (ImageView)findViewById(R.id.avatar);
		barra = (ImageView)findViewById(R.id.barra);
		bcerrar = (Button)findViewById(R.id.bcerrar);
		// Every button on this screen and in its dialogs uses the same touch pattern. ACTION_DOWN
		// shows the pressed image, and ACTION_UP restores the normal image and runs the action.
		// Returning false lets the event continue to the view's normal handling. The action runs
		// on any ACTION_UP, including one where the finger is lifted outside the button.
		bcerrar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
				}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
					cargaVentanaMenu();
				}
				return false;
			}    		
		});
		bajustes = (Button)findViewById(R.id.bajustes);
		// The options button opens the salon options, which cover chat visibility and chat font.
		bajustes.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
				}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
					cargaVentanaOpciones();
				}
				return false;
			}    		
		});
		benviar = (Button)findViewById(R.id.benviar);
		benviar.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
					benviar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
					benviar.setBackgroundResource(R.drawable.boton_azul_rect);
					// Only a non-empty field is passed on; accionEnviar applies its own stricter
					// length check.
					if(mensaje.getText().toString().length()>0){
						accionEnviar();
					}
				}
				return false;
			}    		
		});
		mensaje = (EditText)findViewById(R.id.mensaje);
		// Long-press is turned off, which also removes the text selection menu for this field.
		mensaje.setLongClickable(false);
		mensaje.setOnEditorActionListener(new OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				boolean sw = false;
				// Enter only hides the keyboard and does not send.
				// event is null for soft-keyboard IME actions that carry no key event.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
					// Returning true consumes Enter, so no newline or further default action
					// follows it.
					sw=true;
				}
				return sw;
			}
		});
		// Message length is capped at 100 characters as the user types.
		InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(100);
	    mensaje.setFilters(FilterArray);
	    listaMesas = (ListView)findViewById(R.id.listaMesas);
	    listaMesas.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A penalized player cannot open any table dialog. Otherwise, an unseated player
				// can open the join dialog only for a table with fewer than four players. A seated
				// player can open the settings dialog only for their own row, and taps on other
				// rows do nothing.
				if(util.penalizado(pref)==false){
					if (ID_MESA==-1) {
						if(valuesMesa.get(position).num<4){
							cargaVentanaConectarMesa(position);
						}
					}else if(ID_MESA==position){
						cargaVentanaAjustesMesa(position);
					}
				}else{
					// util.minutosPenalizacion gives the remaining wait in minutes. Below 1, the
					// toast asks the player to wait some seconds, while 1 and larger values share
					// the same minutes text.
					int resta = util.minutosPenalizacion(pref);
					if(resta<1){
						cargaToast("Penalized, wait some seconds");
					}else if(resta==1){
						cargaToast("Penalized, wait "+resta+" minutes");
					}else{
						cargaToast("Penalized, wait "+resta+" minutes");
					}
				}
			}
		});
	    listaCon = (ListView)findViewById(R.id.listaCon);
	    listaChat = (ListView)findViewById(R.id.listaChat);
	    //Carga Mesas---------------------------------
	    valuesMesa = new ArrayList<DTOmesa>();
	    String[] nom = new String[4]; 
	    int[] imas = new int[4];
	    int[] puntos = new int[4];
	    for(int i=0;i<4;i++){
	    	nom[i] = "-";
	    	imas[i] = -1;
	    	puntos[i] = -1;
	    }
	    for(int i=0;i<10;i++){
			valuesMesa.add(new DTOmesa(0,nom,imas,puntos,0,0,-1,1,50));
		}
		int position = listaMesas.getFirstVisiblePosition();
		MesasItemAdapter adpt = new MesasItemAdapter(this,R.layout.lista_mesas, valuesMesa,myHeight,myWidth);
		listaMesas.setAdapter(adpt);
		listaMesas.setSelection(position);
	}
	//------------------------------------------------------------------
	private void adjust(){
		//Fuente Tipo Letra___________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		// type2 is used for labels and buttons, and type3 only for the message field.
		Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		//Margenes LayoutParams_______________________________
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/9,myHeight/14);
		// Every size below is a fraction of the screen. On a 1080 x 1920 screen, for example, the
		// avatar is 1080/9 = 120 by 1920/14 = 137 px, and the name text is 1080*6/100 = 64 px.
		avatar.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF,avatar.getId());
		params.leftMargin=myWidth/50;
		params.topMargin=myHeight/80;
		tjug.setLayoutParams(params);
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		tjug.setTypeface(type2);
		params = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF,tjug.getId());
		params.leftMargin=myWidth/50;
		params.topMargin=myHeight/80;
		tpunt.setLayoutParams(params);
		tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		tpunt.setTypeface(type2);
		params = new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = myHeight/140;
		params.rightMargin = myWidth/100;
		bcerrar.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		// Places the settings button just left of the close button. The close button is width/12
		// wide with a width/100 right margin, and this left margin subtracts two of those
		// widths-plus-margins from the screen width. With a width of 1080, the margin is 1080 -
		// (90 + 10) * 2 = 880, so this button spans 880 to 970 and the close button spans 980 to
		// 1070.
		params.leftMargin = (myWidth-((myWidth/12)+(myWidth/100))*2);
		params.topMargin = myHeight/140;
		params.rightMargin = myWidth/100;
		bajustes.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(myWidth,myHeight/14);
		barra.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(myWidth,myHeight/20);
		params.addRule(RelativeLayout.BELOW,barra.getId());
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		tinfo.setGravity(Gravity.CENTER);
		// Placeholder header text, shown until recargaConectados writes the salon name and player
		// count.
		tinfo.setText(pref.getString("nombre_salon", "Salon")+" Saloon");
		tinfo.setTypeface(type2);
		// The table list height is height/3 + height/10, so on a 1920-pixel-tall screen it is 640
		// + 192 = 832 px. actualizaMuestraChat recomputes this same value, or 4/5 of the height
		// when chat is hidden.
		params = new RelativeLayout.LayoutParams(myWidth,(myHeight/3)+(myHeight/10));
		params.addRule(RelativeLayout.BELOW,tinfo.getId());
		listaMesas.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(myWidth,myHeight/2);
		params.addRule(RelativeLayout.BELOW,listaMesas.getId());
		madero.setLayoutParams(params);
		// Chat takes two thirds of the width, and the connected list the remaining third minus
		// width/25. Both are height/3 - height/18 tall and sit under the tables, and the message
		// field and send button below repeat the same split.
		params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/3)-(myHeight/18));
		params.addRule(RelativeLayout.BELOW,listaMesas.getId());
		params.topMargin = myHeight/200;
		params.leftMargin = myWidth/80;
		listaChat.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/25),(myHeight/3)-(myHeight/18));
		params.addRule(RelativeLayout.BELOW,listaMesas.getId());
		params.addRule(RelativeLayout.RIGHT_OF,listaChat.getId());
		params.topMargin = myHeight/200;
		params.leftMargin = myWidth/80;
		listaCon.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/13);
		params.addRule(RelativeLayout.BELOW,listaChat.getId());
		params.topMargin = myHeight/200;
		params.leftMargin = myWidth/80;
		mensaje.setLayoutParams(params);
		mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		mensaje.setTypeface(type3);
		params = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/25),myHeight/13);
		params.addRule(RelativeLayout.BELOW,listaChat.getId());
		params.addRule(RelativeLayout.RIGHT_OF,mensaje.getId());
		params.topMargin = myHeight/200;
		params.leftMargin = myWidth/80;
		benviar.setLayoutParams(params);
		// A bottom padding of height/80 shifts the label up inside the button image. The dialogs
		// use height/60 for the same purpose.
		benviar.setPadding(0, 0, 0, myHeight/80);
		benviar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		benviar.setTypeface(type2);
	}
	//------------------------------------------------------------------
	private void cargaVentanaAvatares(){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		SharedPreferences.Editor editor = pref.edit();
		// The avatar picker works on a draft. select starts as the current ima, grid taps change
		// only select, and the close button copies select into ima. Closing the dialog any other
		// way leaves ima unchanged.
		editor.putInt("select",pref.getInt("ima", 0));
		editor.commit();		
		dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_avatares);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)+(myHeight/18));
		fondo.setLayoutParams(params);
		TextView tinfo = (TextView)dialog.findViewById(R.id.tinfo);
		params = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/50;
		tinfo.setLayoutParams(params);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		tinfo.setTypeface(type2);
		final GridView avatares = (GridView)dialog.findViewById(R.id.grid);
		params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,tinfo.getId());
		params.topMargin=myHeight/50;
		avatares.setLayoutParams(params);
		final Button bcerrar = (Button)dialog.findViewById(R.id.bcerrar);
		params = new RelativeLayout.LayoutParams((myWidth/3)+(myWidth/10),myHeight/10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,avatares.getId());
		params.topMargin=myHeight/50;
		bcerrar.setLayoutParams(params);
		bcerrar.setPadding(0, 0, 0, myHeight/60);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		bcerrar.setTypeface(type2);
		bcerrar.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
    				dialog.cancel();
    				// The pref and the header image are updated only when the draft differs from
    				// the current avatar. The new ima is sent to the server with the next status
    				// pull.
    				if(pref.getInt("select",0)!=pref.getInt("ima",0)){
    					SharedPreferences.Editor editor = pref.edit();
    					editor.putInt("ima",pref.getInt("select",0));
    					editor.commit();
    					avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
    				}
    			}
    			return false;
    		}	
    	});
		// The dismiss and cancel listeners are empty, so closing the dialog does nothing extra and
		// an unconfirmed draft is simply left in select.
		dialog.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
		// Grid items are flagged 1 for the current avatar and 0 for all others. The list holds
		// Avatares.NUM_AVATARES entries in order, so a grid position equals an avatar index.
		ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();
		for(int i=0;i<Avatares.NUM_AVATARES;i++){
			if(i == pref.getInt("ima", 0)){
				ava.add(new DTOavatares(i,1));
			}else{
				ava.add(new DTOavatares(i,0));
			}
		}
		avatares.setAdapter(new GridItemAdapter(this,ava,myHeight,myWidth));
		avatares.setSelection(pref.getInt("ima", 0));
		// A tap rebuilds the whole grid with only the tapped item flagged, scrolls back to it and
		// stores it as the draft in select.
		avatares.setOnItemClickListener(new GridView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();
				for(int i=0;i<Avatares.NUM_AVATARES;i++){
					if(i == position){
						ava.add(new DTOavatares(i,1));
					}else{
						ava.add(new DTOavatares(i,0));
					}
				}
				avatares.setAdapter(new GridItemAdapter(V_Salon.this,ava,myHeight,myWidth));
				avatares.setSelection(position);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("select",position);
				editor.commit();
			}
		});
	}
	//---------------------Carga ventana cabecera-----------------------
	private void cargaVentanaMenu(){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// The menu dialog opened by Back or the close button offers changing the avatar, inviting
		// others and leaving the salon.
		dialog.setContentView(R.layout.dialog_menu_salon);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/2)-(myHeight/18));
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText(pref.getString("nombre_salon", "")+" Saloon");
		ImageView imagen = (ImageView)dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/11;
		imagen.setLayoutParams(params);
		imagen.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		Button bcambiar = (Button)dialog.findViewById(R.id.bcambiar);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		bcambiar.setLayoutParams(params);
		bcambiar.setPadding(0, 0, 0, myHeight/60);
		bcambiar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		bcambiar.setTypeface(type2);
		ImageView imagen2 = (ImageView)dialog.findViewById(R.id.imagen2);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/11;
		imagen2.setLayoutParams(params);
		Button bcompartir = (Button)dialog.findViewById(R.id.bcompartir);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagen2.getId());
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/70;
		bcompartir.setLayoutParams(params);
		bcompartir.setPadding(0, 0, 0, myHeight/60);
		bcompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		bcompartir.setTypeface(type2);
		Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		params = new RelativeLayout.LayoutParams((myWidth/2),myHeight/10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,bcompartir.getId());
		params.topMargin=myHeight/60;
		bsesion.setLayoutParams(params);
		bsesion.setPadding(0, 0, 0, myHeight/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		bsesion.setTypeface(type2);
		bcambiar.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcambiar.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcambiar.setBackgroundResource(R.drawable.boton_verde_rect);
    				// Each menu action cancels this dialog before opening the next window. The
    				// next window reassigns the shared dialog field, so a cancel made afterwards
    				// would close the new window instead.
    				dialog.cancel();
    				cargaVentanaAvatares();
    			}
    			return false;
    		}	
    	});
		bcompartir.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcompartir.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcompartir.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaInvitar();
    			}
    			return false;
    		}	
    	});
		bsesion.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
    				dialog.cancel();
    				// Leaving goes through the request chain: this queues code 4, and the screen
    				// closes when that reply arrives.
    				accionDesconectarSalon();
    			}
    			return false;
    		}	
    	});
		dialog.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	//--------------Carga ventana dialog cargando---------------------
    private void cargaVentanaLoading(String titulo,String mensaje){
    	//Fuentes__________________________________________________________________
    	Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
    	Typeface type4 = Typeface.createFromAsset(getAssets(),"fonts/MAIANB.TTF");
    	// The loading window is kept in its own field so respuestaPull can close it for codes 2, 3
    	// and 4. It is cancelable, so Back hides it, but the queued request still goes out and its
    	// reply is still handled.
    	dialogCargando = new Dialog(this,R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		dialogCargando.setCancelable(true);
		ImageView fondo = (ImageView)dialogCargando.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/10)*2);
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialogCargando.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8)/100);
		ttitulo.setTypeface(type4);
		ttitulo.setText(titulo);
		ProgressBar progreso = (ProgressBar)dialogCargando.findViewById(R.id.progreso);
		params = new RelativeLayout.LayoutParams((myWidth/8),(myWidth/8));
		params.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/60;
		progreso.setLayoutParams(params);
		progreso.setVisibility(View.VISIBLE);
		TextView tmensaje = (TextView)dialogCargando.findViewById(R.id.tinfo);
		params = new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
		params.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF,progreso.getId());
		params.topMargin = myHeight/40;
		params.leftMargin=myWidth/20;
		tmensaje.setLayoutParams(params);
		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4)/100);
		tmensaje.setTypeface(type4);
		tmensaje.setText(mensaje);
		dialogCargando.show();
	}
	//---------------------Carga ventana invitar------------------------
	private void cargaVentanaInvitar(){
		// Builds a plain-text ACTION_SEND intent and lets the system chooser pick the app. Nothing
		// is recorded locally or sent to the game server.
		String shareBody = "Im playing Rummy online in Android/iOS app, Join ad we play! Download it now at Google Play: http://share.example/app Its Free!";
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Play with "+pref.getString("nombre","player")+" to Five online");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
        startActivity(Intent.createChooser(shareIntent,  "Invite via"));
	}
	//-----------------------Carga ventana mesa-------------------------
	private void cargaVentanaConectarMesa(final int id_mesa){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// A read-only view of a table before joining, showing the admin name, speed and bot count,
		// with a join button.
		dialog.setContentView(R.layout.dialog_con_mesa);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/2)+(myWidth/20),(myHeight/3)+(myHeight/9));
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table settings");
		ImageView iadmin = (ImageView)dialog.findViewById(R.id.iadmin);
		params = new RelativeLayout.LayoutParams(myHeight/15,myHeight/15);
		params.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params.topMargin=myHeight/40;
		params.leftMargin=myWidth/15;
		iadmin.setLayoutParams(params);
		TextView tadmin = (TextView)dialog.findViewById(R.id.tadmin);
		params = new RelativeLayout.LayoutParams((myWidth/2)-(myHeight/15),tadmin.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params.topMargin=myHeight/32;
		params.leftMargin=myWidth/50;
		params.addRule(RelativeLayout.RIGHT_OF,iadmin.getId());
		tadmin.setLayoutParams(params);
		tadmin.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		// admin is a seat index into the table's four names, or -1, which is shown as "-".
		if(valuesMesa.get(id_mesa).admin!=-1){
			tadmin.setText(valuesMesa.get(id_mesa).nombres[valuesMesa.get(id_mesa).admin]);
		}else{
			tadmin.setText("-");
		}
		tadmin.setTypeface(type2);
		ImageView itiempo = (ImageView)dialog.findViewById(R.id.itiempo);
		params = new RelativeLayout.LayoutParams(myHeight/15,myHeight/15);
		params.addRule(RelativeLayout.BELOW,iadmin.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/15;
		itiempo.setLayoutParams(params);
		// A num_velocidad of 0 is shown as Normal with its icon, and any other value as Fast.
		if(valuesMesa.get(id_mesa).num_velocidad==0){
			itiempo.setImageResource(R.drawable.tiempo_normal);
		}else{
			itiempo.setImageResource(R.drawable.tiempo_rojo);
		}
		TextView ttiempo = (TextView)dialog.findViewById(R.id.ttiempo);
		params = new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
		params.addRule(RelativeLayout.BELOW,iadmin.getId());
		params.topMargin=myHeight/35;
		params.leftMargin=myWidth/50;
		params.addRule(RelativeLayout.RIGHT_OF,itiempo.getId());
		ttiempo.setLayoutParams(params);
		ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		if(valuesMesa.get(id_mesa).num_velocidad==0){
			ttiempo.setText("Normal");
		}else{
			ttiempo.setText("Fast");
		}
		ttiempo.setTypeface(type2);
		ImageView ibots = (ImageView)dialog.findViewById(R.id.ibots);
		params = new RelativeLayout.LayoutParams(myHeight/15,myHeight/15);
		params.addRule(RelativeLayout.BELOW,itiempo.getId());
		params.topMargin=myHeight/70;
		params.leftMargin=myWidth/15;
		ibots.setLayoutParams(params);
		TextView tbots = (TextView)dialog.findViewById(R.id.tbots);
		params = new RelativeLayout.LayoutParams(tbots.getLayoutParams());
		params.addRule(RelativeLayout.BELOW,itiempo.getId());
		params.topMargin=myHeight/35;
		params.leftMargin=myWidth/50;
		params.addRule(RelativeLayout.RIGHT_OF,ibots.getId());
		tbots.setLayoutParams(params);
		tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		tbots.setText("x "+valuesMesa.get(id_mesa).num_bots);
		tbots.setTypeface(type2);
		Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		params = new RelativeLayout.LayoutParams((myWidth/2),myHeight/10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,ibots.getId());
		params.topMargin=myHeight/55;
		bsesion.setLayoutParams(params);
		bsesion.setPadding(0, 0, 0, myHeight/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		bsesion.setTypeface(type2);
		bsesion.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bsesion.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bsesion.setBackgroundResource(R.drawable.boton_verde_rect);
    				// The list position is passed on as the table id that the join request sends.
    				dialog.cancel();
    				accionConectarMesa(id_mesa);
    			}
    			return false;
    		}	
    	});
		dialog.show();
	}
	//---------------------Carga ventana ajuste mesa--------------------
	private void cargaVentanaAjustesMesa(final int id_mesa){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		boolean admin=false;
		// The player administers this table when the table's admin seat equals ID_JUG from the
		// last reply. The admin sees change buttons and a taller window, and others see the
		// current settings read-only.
		if(valuesMesa.get(id_mesa).admin==ID_JUG){
			admin=true;
		}
		dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_ajustes_mesa);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params;
		if(admin==false){
			// Background height differs by role. On a 1920-pixel-tall screen it is 640 + 213 = 853
			// px for non-admins and 960 + 274 = 1234 px for the admin, whose window also holds
			// four change rows.
			params = new RelativeLayout.LayoutParams((myWidth/2)+(myWidth/20),(myHeight/3)+(myHeight/9));
		}else{
			params = new RelativeLayout.LayoutParams((myWidth/2)+(myWidth/20),(myHeight/2)+(myHeight/7));
		}
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table settings");
		ImageView iadmin = (ImageView)dialog.findViewById(R.id.iadmin);
		params = new RelativeLayout.LayoutParams(myHeight/15,myHeight/15);
		params.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params.topMargin=myHeight/40;
		params.leftMargin=myWidth/15;
		iadmin.setLayoutParams(params);
		// For the admin, the read-only rows are made INVISIBLE rather than GONE, so they keep
		// their space. The leave button, placed below ibots, therefore keeps its anchor.
		if(admin==true){//Ocultar imagen y texto administrador
			iadmin.setVisibility(View.INVISIBLE);
		}
		TextView tadmin = (TextView)dialog.findViewById(R.id.tadmin);
		params = new RelativeLayout.LayoutParams((myWidth/2)-(myHeight/15),tadmin.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params.topMargin=myHeight/32;
		params.leftMargin=myWidth/50;
		params.addRule(RelativeLayout.RIGHT_OF,iadmin.getId());
		tadmin.setLayoutParams(params);
		tadmin.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		if(valuesMesa.get(id_mesa).admin!=-1){
			tadmin.setText(valuesMesa.get(id_mesa).nombres[valuesMesa.get(id_mesa).admin]);
		}else{
			tadmin.setText("-");
		}
		if(admin==true){//Ocultar imagen y texto administrador
			tadmin.setVisibility(View.INVISIBLE);
		}
		tadmin.setTypeface(type2);
		ImageView itiempo = (ImageView)dialog.findViewById(R.id.itiempo);
		params = new RelativeLayout.LayoutParams(myHeight/15,myHeight/15);
		params.addRule(RelativeLayout.BELOW,iadmin.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/15;
		itiempo.setLayoutParams(params);
		if(admin==true){//Ocultar imagen y texto tiempo
			itiempo.setVisibility(View.INVISIBLE);
		}
		if(valuesMesa.get(id_mesa).num_velocidad==0){
			itiempo.setImageResource(R.drawable.tiempo_normal);
		}else{
			itiempo.setImageResource(R.drawable.tiempo_rojo);
		}
		TextView ttiempo = (TextView)dialog.findViewById(R.id.ttiempo);
		params = new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
		params.addRule(RelativeLayout.BELOW,iadmin.getId());
		params.topMargin=myHeight/35;
		params.leftMargin=myWidth/50;
		params.addRule(RelativeLayout.RIGHT_OF,itiempo.getId());
		ttiempo.setLayoutParams(params);
		ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		if(valuesMesa.get(id_mesa).num_velocidad==0){
			ttiempo.setText("Normal");
		}else{
			ttiempo.setText("Fast");
		}
		if(admin==true){//Ocultar imagen y texto tiempo
			ttiempo.setVisibility(View.INVISIBLE);
		}
		ttiempo.setTypeface(type2);
		ImageView ibots = (ImageView)dialog.findViewById(R.id.ibots);
		params = new RelativeLayout.LayoutParams(myHeight/15,myHeight/15);
		params.addRule(RelativeLayout.BELOW,itiempo.getId());
		params.topMargin=myHeight/70;
		params.leftMargin=myWidth/15;
		ibots.setLayoutParams(params);
		if(admin==true){//Ocultar imagen y texto bots
			ibots.setVisibility(View.INVISIBLE);
		}
		TextView tbots = (TextView)dialog.findViewById(R.id.tbots);
		params = new RelativeLayout.LayoutParams(tbots.getLayoutParams());
		params.addRule(RelativeLayout.BELOW,itiempo.getId());
		params.topMargin=myHeight/35;
		params.leftMargin=myWidth/50;
		params.addRule(RelativeLayout.RIGHT_OF,ibots.getId());
		tbots.setLayoutParams(params);
		tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		tbots.setText("x "+valuesMesa.get(id_mesa).num_bots);
		if(admin==true){//Ocultar imagen y texto bots
			tbots.setVisibility(View.INVISIBLE);
		}
		tbots.setTypeface(type2);
		//---------------------------------------------------------------------------
		ImageView imagentiempo = (ImageView)dialog.findViewById(R.id.imagentiempo);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/28;
		imagentiempo.setLayoutParams(params);
		// For non-admins, the speed and bots change rows are INVISIBLE, while the cut and limit
		// rows use GONE. The window height for each case is chosen separately above.
		if(admin==false){//No es Administrador, ocultar cambiar tiempo
			imagentiempo.setVisibility(View.INVISIBLE);
		}
		if(valuesMesa.get(id_mesa).num_velocidad==0){
			imagentiempo.setImageResource(R.drawable.tiempo_normal);
		}else{
			imagentiempo.setImageResource(R.drawable.tiempo_rojo);
		}
		final Button bcambiartiempo = (Button)dialog.findViewById(R.id.bcambiartiempo);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagentiempo.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		bcambiartiempo.setLayoutParams(params);
		bcambiartiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		if(admin==false){//No es Administrador, ocultar cambiar tiempo
			bcambiartiempo.setVisibility(View.INVISIBLE);
		}
		bcambiartiempo.setTypeface(type2);
		bcambiartiempo.setPadding(0, 0, 0, myHeight/60);
		//----------------------------------------------------------------------------
		ImageView imagenbots = (ImageView)dialog.findViewById(R.id.imagenbots);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,imagentiempo.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/28;
		imagenbots.setLayoutParams(params);
		if(admin==false){//No es Administrador, ocultar cambiar bots
			imagenbots.setVisibility(View.INVISIBLE);
		}
		final Button bcambiarbots = (Button)dialog.findViewById(R.id.bcambiarbots);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagenbots.getId());
		params.addRule(RelativeLayout.BELOW,imagentiempo.getId());
		params.topMargin=myHeight/60;	
		params.leftMargin=myWidth/70;
		bcambiarbots.setLayoutParams(params);
		bcambiarbots.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		if(admin==false){//No es Administrador, ocultar cambiar bots
			bcambiarbots.setVisibility(View.INVISIBLE);
		}
		bcambiarbots.setTypeface(type2);
		bcambiarbots.setPadding(0, 0, 0, myHeight/60);
		//-----------------------------------------------------------------------------
		ImageView imagencortar = (ImageView)dialog.findViewById(R.id.imagencortar);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,imagenbots.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/28;
		imagencortar.setLayoutParams(params);
		if(admin==false){//No es Administrador, ocultar imagen cambiar corte
			imagencortar.setVisibility(View.GONE);
		}
		if(valuesMesa.get(id_mesa).cortar_con==0){
			// A cortar_con of 0 and any other value show different icons, and
			// cargaVentanaCortarCon only ever writes 0 or 1.
			imagencortar.setImageResource(R.drawable.cortar_6);
		}else{
			imagencortar.setImageResource(R.drawable.cortar_7);
		}
		final Button bcambiarcortar = (Button)dialog.findViewById(R.id.bcambiarcortar);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagencortar.getId());
		params.addRule(RelativeLayout.BELOW,imagenbots.getId());
		params.topMargin=myHeight/60;	
		params.leftMargin=myWidth/70;
		bcambiarcortar.setLayoutParams(params);
		bcambiarcortar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		if(admin==false){//No es Administrador, ocultar cambiar corte
			bcambiarcortar.setVisibility(View.GONE);
		}
		bcambiarcortar.setTypeface(type2);
		bcambiarcortar.setPadding(0, 0, 0, myHeight/60);
		//------------------------------------------------------------------------------
		ImageView imagenlimite = (ImageView)dialog.findViewById(R.id.imagenlimite);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,imagencortar.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/28;
		imagenlimite.setLayoutParams(params);
		if(admin==false){//No es Administrador, ocultar cambiar limite
			imagenlimite.setVisibility(View.GONE);
		}
		final Button bcambiarlimite = (Button)dialog.findViewById(R.id.bcambiarlimite);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagenlimite.getId());
		params.addRule(RelativeLayout.BELOW,imagencortar.getId());
		params.topMargin=myHeight/60;	
		params.leftMargin=myWidth/70;
		bcambiarlimite.setLayoutParams(params);
		bcambiarlimite.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		if(admin==false){//No es Administrador, ocultar cambiar limite
			bcambiarlimite.setVisibility(View.GONE);
		}		
		bcambiarlimite.setTypeface(type2);
		bcambiarlimite.setPadding(0, 0, 0, myHeight/60);
		//-----------------------------------------------------------------------------
		Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		params = new RelativeLayout.LayoutParams((myWidth/2),myHeight/10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,ibots.getId());
		// The admin's leave button is pushed down by an extra height/5 to clear the change rows,
		// matching the taller background.
		if(admin==false){
			params.topMargin=myHeight/55;	
		}else{
			params.topMargin=(myHeight/5)+(myHeight/55);
		}
		bsesion.setLayoutParams(params);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		bsesion.setTypeface(type2);
		bsesion.setPadding(0, 0, 0, myHeight/60);
		// Each change button closes this window and opens its editor. The editors write only to
		// prefs, and the status request sends those prefs, which is how the admin's choice reaches
		// the table.
		bcambiartiempo.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcambiartiempo.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcambiartiempo.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaVelocidad();
    			}
    			return false;
    		}	
    	});
		bcambiarbots.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcambiarbots.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcambiarbots.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaBots();
    			}
    			return false;
    		}	
    	});
		bcambiarcortar.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcambiarcortar.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcambiarcortar.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaCortarCon();
    			}
    			return false;
    		}	
    	});
		bcambiarlimite.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bcambiarlimite.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bcambiarlimite.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaLimite();
    			}
    			return false;
    		}	
    	});
		bsesion.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
    				dialog.cancel();
    				// Leaving queues code 3. id_mesa here is the row the settings window was
    				// opened for.
    				accionDesconectarMesa(id_mesa);
    			}
    			return false;
    		}	
    	});
		dialog.show();
	}
	//---------------Carga ventana de cambiar velocidad-----------------
	private void cargaVentanaVelocidad(){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// Speed editor: Normal stores a num_velocidad of 0 and Fast stores 1, while closing with
		// Back changes nothing.
		dialog.setContentView(R.layout.dialog_velocidad);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Game speed");
		ImageView inormal = (ImageView)dialog.findViewById(R.id.inormal);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/11;
		inormal.setLayoutParams(params);
		Button bnormal = (Button)dialog.findViewById(R.id.bnormal);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,inormal.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		bnormal.setLayoutParams(params);
		bnormal.setPadding(0, 0, 0, myHeight/60);
		bnormal.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		bnormal.setTypeface(type2);
		ImageView irapido = (ImageView)dialog.findViewById(R.id.irapido);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,inormal.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/11;
		irapido.setLayoutParams(params);
		final Button brapido = (Button)dialog.findViewById(R.id.brapido);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.BELOW,inormal.getId());
		params.addRule(RelativeLayout.RIGHT_OF,irapido.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/70;
		brapido.setLayoutParams(params);
		brapido.setPadding(0, 0, 0, myHeight/60);
		brapido.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		brapido.setTypeface(type2);
		bnormal.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bnormal.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bnormal.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("num_velocidad",0);
    				editor.commit();					
    			}
    			return false;
    		}	
    	});
		brapido.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				brapido.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				brapido.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("num_velocidad",1);
    				editor.commit();					
    			}
    			return false;
    		}	
    	});
		dialog.show();
	}
	//--------------Carga ventana de cambiar numero de bots-------------
	private void cargaVentanaBots(){
		// The bots editor starts from the stored count. Minus stops at 0 and plus stops at 2, so
		// starting from 2 a plus does nothing and a minus shows 1. Only Accept writes the value
		// back to num_bots.
		sum = pref.getInt("num_bots",0);
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_num_bots);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/4)+(myHeight/28));
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Bots number");
		RelativeLayout rel0 = (RelativeLayout)dialog.findViewById(R.id.rel0);
		params = new RelativeLayout.LayoutParams(rel0.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/16;
		rel0.setLayoutParams(params);
		Button bmenos = (Button)dialog.findViewById(R.id.bmenos);
		params = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params.topMargin=myHeight/70;
		bmenos.setLayoutParams(params);
		bmenos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*10)/100);
		bmenos.setTypeface(type2);
		bmenos.setPadding(0, 0, 0, myHeight/60);
		final TextView tnum = (TextView)dialog.findViewById(R.id.tnum);
		params = new RelativeLayout.LayoutParams(tnum.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF,bmenos.getId());
		params.topMargin=myHeight/70;
		params.leftMargin=myWidth/15;
		params.rightMargin=myWidth/15;
		tnum.setLayoutParams(params);
		tnum.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*10)/100);
		tnum.setTypeface(type2);
		tnum.setText(""+sum);
		Button bmas = (Button)dialog.findViewById(R.id.bmas);
		params = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params.addRule(RelativeLayout.RIGHT_OF,tnum.getId());
		params.topMargin=myHeight/70;
		bmas.setLayoutParams(params);
		bmas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*10)/100);
		bmas.setTypeface(type2);
		bmas.setPadding(0, 0, 0, myHeight/60);
		Button baceptar = (Button)dialog.findViewById(R.id.baceptar);
		params = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),myHeight/11);
		params.addRule(RelativeLayout.BELOW,rel0.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight/70;
		baceptar.setLayoutParams(params);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		baceptar.setTypeface(type2);
		baceptar.setPadding(0, 0, 0, myHeight/60);
		bmenos.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bmenos.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bmenos.setBackgroundResource(R.drawable.boton_verde_rect);
    				if(sum>0){
    					sum--;
    					tnum.setText(sum+"");
    				}
    			}
    			return false;
    		}	
    	});
		bmas.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bmas.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bmas.setBackgroundResource(R.drawable.boton_verde_rect);
    				if(sum<2){
    					sum++;
    					tnum.setText(sum+"");
    				}
    			}
    			return false;
    		}	
    	});
		baceptar.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
    				// Accept closes the dialog and stores sum. Cancelling with Back keeps the old
    				// pref, because only this path writes it.
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
					editor.putInt("num_bots",sum);
					editor.commit();	
    			}
    			return false;
    		}	
    	});		
		dialog.show();
	}
	//---------------Carga ventana de cambiar limite--------------------
	private void cargaVentanaLimite(){
		// The score limit editor reuses the bots layout with steps of 50. Minus works only above
		// 50, so 50 is the floor. Plus works only below 2000, so for multiples of 50 the value
		// tops out at 2000: from 1950 one plus gives 2000 and the next is ignored.
		sum = pref.getInt("limite_puntos",50);
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_num_bots);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/4)+(myHeight/28));
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Score limit");
		RelativeLayout rel0 = (RelativeLayout)dialog.findViewById(R.id.rel0);
		params = new RelativeLayout.LayoutParams(rel0.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/16;
		rel0.setLayoutParams(params);
		Button bmenos = (Button)dialog.findViewById(R.id.bmenos);
		params = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params.topMargin=myHeight/70;
		bmenos.setLayoutParams(params);
		bmenos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*10)/100);
		bmenos.setTypeface(type2);
		bmenos.setPadding(0, 0, 0, myHeight/60);
		final TextView tnum = (TextView)dialog.findViewById(R.id.tnum);
		params = new RelativeLayout.LayoutParams(tnum.getLayoutParams());
		params.addRule(RelativeLayout.RIGHT_OF,bmenos.getId());
		params.topMargin=myHeight/70;
		params.leftMargin=myWidth/15;
		params.rightMargin=myWidth/15;
		tnum.setLayoutParams(params);
		tnum.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*10)/100);
		tnum.setTypeface(type2);
		tnum.setText(""+sum);
		Button bmas = (Button)dialog.findViewById(R.id.bmas);
		params = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params.addRule(RelativeLayout.RIGHT_OF,tnum.getId());
		params.topMargin=myHeight/70;
		bmas.setLayoutParams(params);
		bmas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*10)/100);
		bmas.setTypeface(type2);
		bmas.setPadding(0, 0, 0, myHeight/60);
		Button baceptar = (Button)dialog.findViewById(R.id.baceptar);
		params = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),myHeight/11);
		params.addRule(RelativeLayout.BELOW,rel0.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = myHeight/70;
		baceptar.setLayoutParams(params);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		baceptar.setTypeface(type2);
		baceptar.setPadding(0, 0, 0, myHeight/60);
		bmenos.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bmenos.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bmenos.setBackgroundResource(R.drawable.boton_verde_rect);
    				if(sum>50){
    					sum=sum-50;
    					tnum.setText(sum+"");
    				}
    			}
    			return false;
    		}	
    	});
		bmas.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bmas.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bmas.setBackgroundResource(R.drawable.boton_verde_rect);
    				if(sum<2000){
    					sum=sum+50;
    					tnum.setText(sum+"");
    				}
    			}
    			return false;
    		}	
    	});
		baceptar.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
					// The limit is stored locally only; the limite_puntos field of the status
					// request carries it to the server.
					editor.putInt("limite_puntos",sum);
					editor.commit();	
    			}
    			return false;
    		}	
    	});
		dialog.show();
	}
	//-----------Carga ventana de cambiar tipo de corte-----------------
	private void cargaVentanaCortarCon(){
		//Fuentes__________________________________________________________________
		Typeface type0 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// Cut option editor: btodas stores a cortar_con of 1 and btodasmenos stores 0. The table
		// settings dialog picks its icon by whether the value is 0.
		dialog.setContentView(R.layout.dialog_cortar_con);
		dialog.setCancelable(true);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type0);
		ttitulo.setText("Close with");
		ImageView imagen = (ImageView)dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/11;
		imagen.setLayoutParams(params);
		final Button btodas = (Button)dialog.findViewById(R.id.btodas);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		btodas.setLayoutParams(params);
		btodas.setPadding(0, 0, 0, myHeight/60);
		btodas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		btodas.setTypeface(type0);
		ImageView imagen1 = (ImageView)dialog.findViewById(R.id.imagen1);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,btodas.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/11;
		imagen1.setLayoutParams(params);
		final Button btodasmenos = (Button)dialog.findViewById(R.id.btodasmenos);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
		params.addRule(RelativeLayout.BELOW,btodas.getId());
		params.topMargin=myHeight/60;	
		params.leftMargin=myWidth/70;
		btodasmenos.setLayoutParams(params);
		btodasmenos.setPadding(0, 0, 0, myHeight/60);
		btodasmenos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		btodasmenos.setTypeface(type0);
		btodas.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				btodas.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				btodas.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("cortar_con",1);
    				editor.commit();
    			}
    			return false;
    		}	
    	});
		btodasmenos.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				btodasmenos.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				btodasmenos.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("cortar_con",0);
    				editor.commit();
    			}
    			return false;
    		}	
    	});
		dialog.show();
	} 
	//-------------------Carga ventana de opciones----------------------
	private void cargaVentanaOpciones(){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// The salon options window has entries for chat visibility and chat font. Each icon
		// reflects the current pref, with chat_off 0 and tam_fuente 0 as the defaults.
		dialog.setContentView(R.layout.dialog_opciones_salon);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Saloon settings");
		ImageView iorden = (ImageView)dialog.findViewById(R.id.iorden);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/11;
		iorden.setLayoutParams(params);
		if(pref.getInt("chat_off",0)==0){
			iorden.setImageResource(R.drawable.chat_check);	
		}else{
			iorden.setImageResource(R.drawable.chat_cross);
		}
		final Button borden = (Button)dialog.findViewById(R.id.borden);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,iorden.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		borden.setLayoutParams(params);
		borden.setPadding(0, 0, 0, myHeight/60);
		borden.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		borden.setTypeface(type2);
		ImageView ivelocidad = (ImageView)dialog.findViewById(R.id.ivelocidad);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,borden.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/11;
		ivelocidad.setLayoutParams(params);
		if(pref.getInt("tam_fuente",0)==0){
			ivelocidad.setImageResource(R.drawable.fuente_menos);
		}else{
			ivelocidad.setImageResource(R.drawable.fuente_mas);
		}
		final Button bvelocidad = (Button)dialog.findViewById(R.id.bvelocidad);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.BELOW,borden.getId());
		params.addRule(RelativeLayout.RIGHT_OF,ivelocidad.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/70;
		bvelocidad.setLayoutParams(params);
		bvelocidad.setPadding(0, 0, 0, myHeight/60);
		bvelocidad.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		bvelocidad.setTypeface(type2);
		borden.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				borden.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				borden.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaMostrarChat();
    			}
    			return false;
    		}	
    	});
		bvelocidad.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				cargaVentanaFuente();
    			}
    			return false;
    		}	
    	});
		dialog.show();
	}
	//---------------------Carga ventana fuente-------------------------
	private void cargaVentanaFuente(){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// The font editor stores a tam_fuente of 0 or 1 and clears ultimoChat. The next reply
		// carrying chat then counts as changed, so the chat list is rebuilt even if no new message
		// arrived.
		dialog.setContentView(R.layout.dialog_fuente);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Chat font");
		ImageView imagen = (ImageView)dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/11;
		imagen.setLayoutParams(params);
		final Button bpalo = (Button)dialog.findViewById(R.id.bpalo);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		bpalo.setLayoutParams(params);
		bpalo.setPadding(0, 0, 0, myHeight/60);
		bpalo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		bpalo.setTypeface(type2);
		ImageView orden = (ImageView)dialog.findViewById(R.id.orden);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,bpalo.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/11;
		orden.setLayoutParams(params);
		final Button bnumero = (Button)dialog.findViewById(R.id.bnumero);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.BELOW,bpalo.getId());
		params.addRule(RelativeLayout.RIGHT_OF,orden.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/70;
		bnumero.setLayoutParams(params);
		bnumero.setPadding(0, 0, 0, myHeight/60);
		bnumero.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		bnumero.setTypeface(type2);
		bpalo.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bpalo.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bpalo.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("tam_fuente",0);
    				editor.commit();		
    				ultimoChat = "";
    			}
    			return false;
    		}	
    	});
		bnumero.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bnumero.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bnumero.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("tam_fuente",1);
    				editor.commit();
    				ultimoChat = "";
    			}
    			return false;
    		}	
    	});
		dialog.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	//---------------------Carga ventana MostrarChat--------------------
	private void cargaVentanaMostrarChat(){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		dialog = new Dialog(this,R.style.cust_dialog);
		// The chat visibility editor stores a chat_off of 0 to show chat or 1 to hide it.
		// actualizaMuestraChat applies the change at once without waiting for a reply.
		dialog.setContentView(R.layout.dialog_mostrar_chat);
		ImageView fondo = (ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
		fondo.setLayoutParams(params);
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		params = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/100);
		ttitulo.setTypeface(type2);
		ttitulo.setText("Show chat");
		ImageView imagen = (ImageView)dialog.findViewById(R.id.imagen);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/11;
		imagen.setLayoutParams(params);
		final Button bpalo = (Button)dialog.findViewById(R.id.bpalo);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
		params.topMargin=myHeight/12;
		params.leftMargin=myWidth/70;
		bpalo.setLayoutParams(params);
		bpalo.setPadding(0, 0, 0, myHeight/60);
		bpalo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		bpalo.setTypeface(type2);
		ImageView orden = (ImageView)dialog.findViewById(R.id.orden);
		params = new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100),(myHeight/10)-(myHeight/100));
		params.addRule(RelativeLayout.BELOW,bpalo.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/11;
		orden.setLayoutParams(params);
		final Button bnumero = (Button)dialog.findViewById(R.id.bnumero);
		params = new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params.addRule(RelativeLayout.BELOW,bpalo.getId());
		params.addRule(RelativeLayout.RIGHT_OF,orden.getId());
		params.topMargin=myHeight/60;
		params.leftMargin=myWidth/70;
		bnumero.setLayoutParams(params);
		bnumero.setPadding(0, 0, 0, myHeight/60);
		bnumero.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		bnumero.setTypeface(type2);
		bpalo.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bpalo.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bpalo.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("chat_off",0);
    				editor.commit();		
    				actualizaMuestraChat();
    			}
    			return false;
    		}	
    	});
		bnumero.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event){
    			if(event.getAction()==android.view.MotionEvent.ACTION_DOWN){
    				bnumero.setBackgroundResource(R.drawable.boton_verde_rect_press);
    			}else if(event.getAction()==android.view.MotionEvent.ACTION_UP){
    				bnumero.setBackgroundResource(R.drawable.boton_verde_rect);
    				dialog.cancel();
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putInt("chat_off",1);
    				editor.commit();
    				actualizaMuestraChat();
    			}
    			return false;
    		}	
    	});
		dialog.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	//------------------------------------------------------------------
	private void actualizaMuestraChat(){
		// Applies the chat_off pref to the layout. When chat is shown, the tables take height/3 +
		// height/10 and the chat and connected lists are visible. When it is hidden, the tables
		// grow to 4/5 of the height and both lists become INVISIBLE, but replies still keep
		// updating them.
		if(pref.getInt("chat_off",0)==0){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth,(myHeight/3)+(myHeight/10));
			params.addRule(RelativeLayout.BELOW,tinfo.getId());
			listaMesas.setLayoutParams(params);
			listaCon.setVisibility(View.VISIBLE);
			listaChat.setVisibility(View.VISIBLE);
		}else{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth,(myHeight/5)*4);
			params.addRule(RelativeLayout.BELOW,tinfo.getId());
			listaMesas.setLayoutParams(params);
			listaCon.setVisibility(View.INVISIBLE);
			listaChat.setVisibility(View.INVISIBLE);
		}
	}
	//------------------------------------------------------------------
	private void cargaToast(String mensaje){
		//Fuentes__________________________________________________________________
		Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		//-----------------------------------------------------------------------
		LayoutInflater inflater = getLayoutInflater();
		// Inflates a fresh layout for each message but shows it through the single Toast created
		// in iniciaToast, so that Toast must exist before the first call.
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.custom_toast));
		TextView text = (TextView)layout.findViewById(R.id.text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth,myHeight/12);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER);
		text.setText(mensaje);
		text.setTypeface(type2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5)/100);
		toast.setView(layout);
		toast.show();
	}
	//---------------Inicializa el toast por primera vez----------------
	private void iniciaToast(){
		// The toast is created once with top gravity and short duration; cargaToast only swaps its
		// view and text.
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
	//------------------------------------------------------------------
}
