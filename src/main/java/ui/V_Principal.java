/*
 * Runs the game's main menu. It sizes every widget in pixels from the screen metrics and switches
 * between a mode-choice view and a per-mode play view through ESTADO. It also opens custom dialogs
 * for the avatar, the player name, the rules, the closing rule and the score limit. Single-player
 * goes from the play button through the closing-rule and score-limit dialogs to V_Ind. Multiplayer
 * runs a version request, then a saloon list, then a connect request, whose success starts
 * V_Salon. The "txl_rummy" preferences are the shared state: name, avatar index, uuid, saloon and
 * score limit.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOavatares;
import dto.DTOsalones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import lista.GridItemAdapter;
import lista.SalonesItemAdapter;

import net.PeticionConectarSalon;
import net.PeticionVersion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Rummy.R;

import util.Avatares;
import util.Util;

/**
 * Holds the view references and screen size that init and adjust fill during onCreate; every touch
 * handler and dialog builder afterwards assumes those fields are already set.
 */
public class V_Principal extends Activity{
	
	/**
	 * Server address is built once when the class loads: DOMINIO joins Util.SERVIDOR with port
	 * 8080, and both network requests post to DOMINIO+SRV_RUMMY.
	 */
	static String ip=Util.SERVIDOR;
	static String DOMINIO="http://"+ip+":8080";
	static String SRV_RUMMY="/on_rummy";
	
	/**
	 * dialog always points at the most recently opened custom dialog, and the close handlers
	 * cancel through this field; dialogCargando is kept apart so the response callbacks can cancel
	 * the loading dialog without touching it.
	 */
	private Dialog dialog,dialogCargando;
	private ImageView avatar,clavo,palo0,palo1,palo2,palo3;
	private TextView tmes,tlogo,ttitulo,ttipo,tnombre;
	private Toast toast;
	private View vcuadro,vcuadro1;
	private Button btop,bmas,bfb,btw,bjugar,bindividual,bmultijugador,breglas;
	private SharedPreferences pref;
	private Util util;
	/**
	 * Pixel width and height of the display in the current orientation; all sizes, margins and
	 * text sizes below are fractions of these two values.
	 */
	private int myWidth,myHeight;
	private int ESTADO;//0=inicial, 1=individual, 2=multiplayer
	private InterstitialAd interstitial;
	Animation shake;
	/**
	 * Score limit being edited in the limit dialog, shared by its minus, plus and accept listeners
	 * and reseeded from preferences each time that dialog opens.
	 */
	int sum;
	private EasyTracker easyTracker = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The window feature and fullscreen flag are set before setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.v_principal);
		
		DisplayMetrics metrics = new DisplayMetrics();
		// Metrics must be read before init and adjust, since every computed size divides myWidth
		// or myHeight.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight=metrics.heightPixels;
		myWidth=metrics.widthPixels;

		pref=getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
		easyTracker = EasyTracker.getInstance(this); // Here we are getting the instance of easytracker for our app
		// init has to run before adjust and before the avatar and name lines below, because those
		// read the view fields that init looks up.
		init();
		adjust();
		
		// Defaults are avatar index 0 and the name "player", the same defaults peticionConectar
		// sends when nothing has been stored yet.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre","player"));


		shake = AnimationUtils.loadAnimation(this, R.drawable.shake);
		
		// util is created here, after init has attached the touch listeners, but those listeners
		// only reach util.isOnline on a later touch, so it is set in time.
		util=new Util(getApplicationContext());
		
		util.sincronizacion(pref);
		
				              
		// Starts in the mode-choice state, showing only the single-player and multiplayer buttons.
		ESTADO=0;
		actualizaEstado();
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		//INTERSTITIAL ADS
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    AdRequest adRequest2 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest2);
	    
	    // The runnable fires once, two seconds after creation: the interstitial shows only if it
	    // has finished loading by then and Util.aleatorio(0, 6) returns 6; otherwise nothing shows
	    // on this launch.
	    final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitial.isLoaded()&&Util.aleatorio(0, 6)==6) {
					interstitial.show();
				}
			}
		}, 2000);
	}
	//GOOGLE ANALYTICS
	@Override
	public void onStart() {
		// Analytics tracking starts and stops with the activity's visible lifetime, matching
		// onStart with onStop.
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); // Start the easyracker (one line)
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); // Stop the easyracker (one line)
	}
	
	@Override
	protected void onResume() {
		// Re-reads avatar and name from preferences, so the header reflects any change to those
		// stored values made while the activity was not in front.
		super.onResume();
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre","player"));
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key returns true (consumed) except MENU, which returns false so the default
		// handling still runs.
		boolean resultado=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			resultado=false;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back inside a play view returns to the mode-choice view instead of leaving; only
			// from the choice view does it finish the activity.
			if (ESTADO>0){
				ESTADO=0;
				actualizaEstado();
			} else {
				finish();
			}
			break;
		}
		return resultado;
	}
	
	/**
	 * States 1 and 2 differ only in the ttipo label; any other ESTADO value leaves every view as
	 * it was. The play button's background is also reset here so it never keeps its pressed look
	 * after a state change.
	 */
	private void actualizaEstado(){
		if (ESTADO==0){
			bindividual.setVisibility(View.VISIBLE);
			bmultijugador.setVisibility(View.VISIBLE);
			ttipo.setVisibility(View.INVISIBLE);
			bjugar.setVisibility(View.INVISIBLE);
			vcuadro.setVisibility(View.INVISIBLE);
			vcuadro1.setVisibility(View.INVISIBLE);
			avatar.setVisibility(View.INVISIBLE);
			tnombre.setVisibility(View.INVISIBLE);
		} else if (ESTADO==1){
			bjugar.setVisibility(View.VISIBLE);
			bjugar.setBackgroundResource(R.drawable.boton_verde_rect);
			vcuadro.setVisibility(View.VISIBLE);
			vcuadro1.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
			tnombre.setVisibility(View.VISIBLE);
			ttipo.setVisibility(View.VISIBLE);
			ttipo.setText(getString(R.string.l_ind));
			bindividual.setVisibility(View.INVISIBLE);
			bmultijugador.setVisibility(View.INVISIBLE);
		} else if (ESTADO==2){
			bjugar.setVisibility(View.VISIBLE);
			bjugar.setBackgroundResource(R.drawable.boton_verde_rect);
			vcuadro.setVisibility(View.VISIBLE);
			vcuadro1.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
			tnombre.setVisibility(View.VISIBLE);
			ttipo.setVisibility(View.VISIBLE);
			ttipo.setText(getString(R.string.l_mult));
			bindividual.setVisibility(View.INVISIBLE);
			bmultijugador.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Goes online only when util reports connectivity; otherwise just a toast is shown.
	 */
	public void accionConectar(){
		if(util.isOnline()==true){
			peticionVersion();
			
		} else {
			cargaToast(getString(R.string.m_conexion));
		}
	}
	
	/**
	 * The loading dialog is created before the request starts because respuestaVersion begins by
	 * cancelling dialogCargando. The request carries only service=version_code.
	 */
	public void peticionVersion(){
		Log.d("XXX","peticionVersion");
		cargaVentanaLoading("Rummy", getString(R.string.m_comprobando_estado));
		HashMap<String, String> data=new HashMap<String, String>();
		data.put("service", "version_code");
		
		PeticionVersion peticion=new PeticionVersion(data, this);
		peticion.execute(DOMINIO+SRV_RUMMY);
	}
	
	/**
	 * Handles the version reply. An empty or failed result, or exito other than "true", shows the
	 * server-off toast when still online and the no-connection toast otherwise. On success the
	 * server's version_code is compared with Util.VERSION_CODE: for example server 12 against app
	 * 11 opens the version dialog and no saloon list, while equal codes pass the "salones" array
	 * to cargaVentanaSalones.
	 */
	public void respuestaVersion(String result, boolean error){
		dialogCargando.cancel();
		if (error==false&&result!=null&&!"".equals(result)){
			JSONObject obj=(JSONObject)JSONValue.parse(result);
			if (obj.get("exito").toString().equals("true")){
				int version_code=Integer.valueOf(obj.get("version_code").toString());
				if (version_code!=Util.VERSION_CODE){
					cargaVentanaVersion();
				} else {
					JSONArray salones = (JSONArray) obj.get("salones");
					cargaVentanaSalones(salones);
				}
			} else {
				//ERROR
				if(util.isOnline()==true){
					cargaToast(getString(R.string.m_servidor_off));
				} else {
					cargaToast(getString(R.string.m_conexion));
				}
			}
		} else {
			//ERROR
			if(util.isOnline()==true){
				cargaToast(getString(R.string.m_servidor_off));
			} else {
				cargaToast(getString(R.string.m_conexion));
			}
		}
	}
	
	/**
	 * Sends the stored profile (name, avatar index, points, uuid) with the chosen saloon id. The
	 * uuid sent is whatever was stored last, and respuestaConectar replaces it with the server's
	 * value.
	 */
	public void peticionConectar(int id_salon){
		Log.d("XXX","peticionConectar");
		cargaVentanaLoading("Rummy", getString(R.string.m_conectando_salon));
		
		HashMap<String, String> data=new HashMap<String, String>();
		data.put("service", "con_id_salon");
		data.put("nombre", pref.getString("nombre", "player"));
		data.put("ima", pref.getInt("ima", 0)+"");
		data.put("puntos", pref.getInt("puntos", 0)+"");
		data.put("uuid", pref.getString("uuid", ""));
		data.put("id_salon", id_salon+"");
		
		PeticionConectarSalon peticion=new PeticionConectarSalon(data, this);
		peticion.execute(DOMINIO+SRV_RUMMY);
	}
	
	/**
	 * Reads both exito and the numeric error field before branching, so every reply must carry
	 * both. Success stores the uuid and saloon id and opens V_Salon; error code 1 means the saloon
	 * is full; any other failure falls back to the online check used in respuestaVersion.
	 */
	public void respuestaConectar(String result, boolean error){
		dialogCargando.cancel();
		if (error==false&&result!=null&&!"".equals(result)){
			JSONObject obj=(JSONObject)JSONValue.parse(result);
			String exito=obj.get("exito").toString();
			int error_code=Integer.valueOf(obj.get("error").toString());
			if (exito.equals("true")){
				String uuid=obj.get("uuid").toString();
				int id_salon=Integer.valueOf(obj.get("id_salon").toString());
				// commit writes synchronously, so uuid and id_salon are on disk before V_Salon is
				// started two lines later.
				Editor editor=pref.edit();
				editor.putString("uuid", uuid);
				editor.putInt("id_salon", id_salon);
				editor.commit();
				Intent i = new Intent(getApplicationContext(), V_Salon.class);
				startActivity(i);
				// Same fade pair is used for every screen change started from this menu.
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			} else {
				if (error_code==1){
					cargaToast(getString(R.string.m_salon_lleno));
				} else {
				//ERROR
					if(util.isOnline()==true){
						cargaToast(getString(R.string.m_servidor_off));
					} else {
						cargaToast(getString(R.string.m_conexion));
					}
				}
			}
		} else {
			//ERROR
			if(util.isOnline()==true){
				cargaToast(getString(R.string.m_servidor_off));
			} else {
				cargaToast(getString(R.string.m_conexion));
			}
		}
	}
	
	/**
	 * Every listener here returns false, so the view's own touch handling still runs after it.
	 * Press-look buttons swap to the pressed drawable on ACTION_DOWN and act on ACTION_UP; the
	 * others act at once on ACTION_DOWN.
	 */
	private void init(){
		iniciaToast();
		
		// vcuadro is laid out over the avatar image in adjust, so touching the avatar opens the
		// avatar picker.
		vcuadro = findViewById(R.id.vcuadro);
		vcuadro.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    	cargaVentanaAvatares();
			    }
			    return false;
			}
		});
		// vcuadro1 covers the name label the same way and opens the name editor.
		vcuadro1 = findViewById(R.id.vcuadro1);
		vcuadro1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    	cargaVentanaChat();
			    }
			    return false;
			}
		});
		avatar = (ImageView) findViewById(R.id.avatar);
		clavo = (ImageView) findViewById(R.id.clavo);
		palo0 = (ImageView) findViewById(R.id.palo0);
		palo1 = (ImageView) findViewById(R.id.palo1);
		palo2 = (ImageView) findViewById(R.id.palo2);
		palo3 = (ImageView) findViewById(R.id.palo3);
		
		tlogo = (TextView) findViewById(R.id.tlogo);
		tmes = (TextView) findViewById(R.id.tmes);
		tnombre = (TextView) findViewById(R.id.tnombre);
		ttipo = (TextView) findViewById(R.id.ttipo);
		ttitulo = (TextView) findViewById(R.id.ttitulo);
		
		btop = (Button) findViewById(R.id.btop);
		// Opens the scores screen on the first touch, without a pressed look.
		btop.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent i = new Intent(getApplicationContext(), V_Puntos.class);
					startActivity(i);
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				}
                return false;
            }
        });
		bmas = (Button) findViewById(R.id.bmas);
		bmas.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Opens a market search URI in whatever app handles it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://search?q=pub:Example Games"));
					startActivity(intent);
				}
				return false;
			}
		});
		bfb = (Button) findViewById(R.id.bfb);
		bfb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressed drawable on down, normal drawable and action on up; the same pattern
					// is used for btw, bjugar, bindividual and bmultijugador.
					bfb.setBackgroundResource(R.drawable.boton_fb_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bfb.setBackgroundResource(R.drawable.boton_fb);
					abreFacebook();
				}
				return false;
			}
		});
		btw = (Button) findViewById(R.id.btw);
		btw.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btw.setBackgroundResource(R.drawable.boton_tw_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btw.setBackgroundResource(R.drawable.boton_tw);
					abreTwitter();
				}
				return false;
			}
		});
		bjugar = (Button) findViewById(R.id.bjugar);
		bjugar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bjugar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bjugar.setBackgroundResource(R.drawable.boton_verde_rect);
					// In the single-player state the play button opens the closing-rule dialog; in
					// any other state it goes online. The button is invisible in state 0, so in
					// practice that branch runs only in state 2.
					if (ESTADO==1){
						cargaVentanaCortarCon();
					} else {
						accionConectar();
					}
				}
				return false;
			}
		});
		bindividual = (Button) findViewById(R.id.bindividual);
		bindividual.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bindividual.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bindividual.setBackgroundResource(R.drawable.boton_verde_rect);
					// Switching state only changes visibility; no network or game work starts
					// until the play button is released.
					ESTADO=1;
					actualizaEstado();
				}
				return false;
			}
		});
		bmultijugador = (Button) findViewById(R.id.bmultijugador);
		bmultijugador.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bmultijugador.setBackgroundResource(R.drawable.boton_verde_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bmultijugador.setBackgroundResource(R.drawable.boton_verde_rect);
					ESTADO=2;
					actualizaEstado();
				}
				return false;
			}
		});
		breglas = (Button) findViewById(R.id.breglas);
		breglas.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cargaVentanaReglas();
				}
				return false;
			}
		});
	}
	
	/**
	 * Places views in proportion to the screen. For a 720x1280 screen the title text is 720*8/50 =
	 * 115 px with a 1280/75 = 17 px top margin, and each suit image is 720*18/100 = 129 px square.
	 * Row width is 86 + 4*129 + 3*14 = 644 px, which fits within 720.
	 */
	private void adjust(){
		Typeface type1=Typeface.createFromAsset(getAssets(), "fonts/Comix.ttf");
		Typeface type2=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface type3=Typeface.createFromAsset(getAssets(), "fonts/MAIAN.TTF");
		Typeface type4=Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF");
		Typeface type5=Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		
		Animation shake = AnimationUtils.loadAnimation(this, R.drawable.shake);
		Animation dissolve1 = AnimationUtils.loadAnimation(this, R.drawable.dissolve1);
		RelativeLayout.LayoutParams params;
		//TITULO
        params=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin=myHeight/75;
	    ttitulo.setLayoutParams(params);
	    ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/50);
	    ttitulo.setTypeface(type4);
	    ttitulo.startAnimation(dissolve1);
	    //PALOS
	    params=new RelativeLayout.LayoutParams((myWidth*18)/100, (myWidth*18)/100);
	    params.addRule(RelativeLayout.BELOW, ttitulo.getId());
	    params.leftMargin=(myWidth*12)/100;
	    params.topMargin=myHeight/120;
	    palo0.setLayoutParams(params);
	    params=new RelativeLayout.LayoutParams((myWidth*18)/100, (myWidth*18)/100);
	    params.addRule(RelativeLayout.BELOW, ttitulo.getId());
	    params.addRule(RelativeLayout.RIGHT_OF, palo0.getId());
	    params.leftMargin=(myWidth*2)/100;
	    params.topMargin=myHeight/120;
	    palo1.setLayoutParams(params);
	    params=new RelativeLayout.LayoutParams((myWidth*18)/100, (myWidth*18)/100);
	    params.addRule(RelativeLayout.BELOW, ttitulo.getId());
	    params.addRule(RelativeLayout.RIGHT_OF, palo1.getId());
	    params.leftMargin=(myWidth*2)/100;
	    params.topMargin=myHeight/120;
	    palo2.setLayoutParams(params);
	    params=new RelativeLayout.LayoutParams((myWidth*18)/100, (myWidth*18)/100);
	    params.addRule(RelativeLayout.BELOW, ttitulo.getId());
	    params.addRule(RelativeLayout.RIGHT_OF, palo2.getId());
	    params.leftMargin=(myWidth*2)/100;
	    params.topMargin=myHeight/120;
	    palo3.setLayoutParams(params);
	    //TIPO
        params=new RelativeLayout.LayoutParams(ttipo.getLayoutParams());
        params.addRule(RelativeLayout.BELOW, palo3.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin=myHeight/80;
        ttipo.setLayoutParams(params);
        ttipo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    ttipo.setTypeface(type2);
	    //BINDIVIDUAL
        params=new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/7);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, palo3.getId());
        params.topMargin=myHeight/15;
        bindividual.setLayoutParams(params);
        bindividual.setPadding(0, 0, 0, myHeight/60);
        bindividual.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
	    bindividual.setTypeface(type2);
	    //BJUGAR
        params=new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/7);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, bindividual.getId());
        params.topMargin=myHeight/50;
        bjugar.setLayoutParams(params);
        bjugar.setPadding(0, 0, 0, myHeight/60);
        bjugar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
	    bjugar.setTypeface(type2);
	    //VCUADRO
        params=new RelativeLayout.LayoutParams(myWidth/5,myWidth/5);
        params.addRule(RelativeLayout.BELOW, palo3.getId());
        params.topMargin=myHeight/15;
        params.leftMargin=(myWidth/8)+(myWidth/75);
        vcuadro.setLayoutParams(params);
        // bringToFront keeps the invisible-to-the-eye overlay above the avatar so it receives the
        // touches.
        vcuadro.bringToFront();
        vcuadro.setVisibility(View.INVISIBLE);
    	//AVATAR
        params=new RelativeLayout.LayoutParams(myWidth/5,myWidth/5);
        params.addRule(RelativeLayout.BELOW, palo3.getId());
        params.topMargin=myHeight/15;
        params.leftMargin=(myWidth/8)+(myWidth/75);
        avatar.setLayoutParams(params);
        avatar.setVisibility(View.INVISIBLE);
        //VCUADRO1
        params=new RelativeLayout.LayoutParams((myWidth/2)+(myWidth/25),myWidth/5);
        params.addRule(RelativeLayout.BELOW, palo3.getId());
        params.addRule(RelativeLayout.RIGHT_OF, vcuadro.getId());
        params.topMargin=myHeight/15;
        vcuadro1.setLayoutParams(params);
        vcuadro1.bringToFront();
        vcuadro1.setVisibility(View.INVISIBLE);
        //TNOMBRE
        params=new RelativeLayout.LayoutParams((myWidth/2)+(myWidth/25),myWidth/5);
        params.addRule(RelativeLayout.BELOW, palo3.getId());
        params.addRule(RelativeLayout.RIGHT_OF, vcuadro.getId());
        params.topMargin=myHeight/15;
        tnombre.setLayoutParams(params);
        tnombre.setTypeface(type5);
        tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
        tnombre.setGravity(Gravity.CENTER);
        tnombre.setVisibility(View.INVISIBLE);
        
 	    //BMULTIJUGADOR
        params=new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/7);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, bindividual.getId());
        params.topMargin=myHeight/50;
        bmultijugador.setLayoutParams(params);
        bmultijugador.setPadding(0, 0, 0, myHeight/60);
        bmultijugador.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
	    bmultijugador.setTypeface(type2);
        //====================LINEAFIN===========================
        //BMAS
		params=new RelativeLayout.LayoutParams(myHeight/7,myHeight/7);
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.leftMargin=(myWidth/10);
		params.topMargin=myHeight/20;
		bmas.setLayoutParams(params);
	    //CLAVO
		params=new RelativeLayout.LayoutParams(myHeight/45,myHeight/45);
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.topMargin=myHeight/20;
		params.leftMargin=(myWidth/4)-(myWidth/25);
		clavo.setLayoutParams(params);
		//TLOGO
		params=new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/18),myHeight/22);
		params.addRule(RelativeLayout.BELOW, bmas.getId());
		params.leftMargin=(myWidth/10)+(myWidth/60);
		params.topMargin=myHeight/90;
		tlogo.setLayoutParams(params);
		tlogo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tlogo.setTypeface(type2);
		tlogo.setGravity(Gravity.CENTER_VERTICAL);
		tlogo.setText("Example - 2015");
		//BFB
		params=new RelativeLayout.LayoutParams(myHeight/18,myHeight/18);
		params.addRule(RelativeLayout.RIGHT_OF, tlogo.getId());
		params.addRule(RelativeLayout.BELOW, bmas.getId());
		params.leftMargin=(myWidth/60);
		params.topMargin=myHeight/80;
		bfb.setLayoutParams(params);
		//BTW
		params=new RelativeLayout.LayoutParams(myHeight/18,myHeight/18);
		params.addRule(RelativeLayout.RIGHT_OF, bfb.getId());
		params.addRule(RelativeLayout.BELOW, bmas.getId());
		params.leftMargin=(myWidth/65);
		params.topMargin=myHeight/80;
		btw.setLayoutParams(params);
		//BREGLAS
		params=new RelativeLayout.LayoutParams(myHeight/7,myHeight/7);
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.addRule(RelativeLayout.RIGHT_OF, bmas.getId());
		params.leftMargin=myWidth/15;
		params.topMargin=myHeight/20;
		breglas.setLayoutParams(params);
	    breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*12)/100);
	    breglas.setTypeface(type1);
	    breglas.setText("?");
	    //BTOP
		params=new RelativeLayout.LayoutParams(myHeight/8,myHeight/8);
		params.addRule(RelativeLayout.BELOW, bmultijugador.getId());
		params.addRule(RelativeLayout.RIGHT_OF, breglas.getId());
		params.leftMargin=myWidth/15;
		params.topMargin=myHeight/20;
		btop.setLayoutParams(params);
		//TMES
		params=new RelativeLayout.LayoutParams(myWidth/3,tmes.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW, btop.getId());
		params.addRule(RelativeLayout.RIGHT_OF, breglas.getId());
		params.topMargin=myHeight/120;
		tmes.setLayoutParams(params);
		tmes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		tmes.setTypeface(type2);
		tmes.setGravity(Gravity.CENTER);
		tmes.setText("Scores");
		 
	}
	
	/**
	 * Builds a fresh loading dialog each call and overwrites dialogCargando, so a later cancel
	 * affects only the newest one. It is cancelable, so the user can dismiss it while the request
	 * is still running.
	 */
	private void cargaVentanaLoading(String titulo, String mensaje){
		Typeface type4=Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF");
		dialogCargando = new Dialog(this, R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		dialogCargando.setCancelable(true);
		ImageView fondo=(ImageView)dialogCargando.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/10)*2);
		fondo.setLayoutParams(params);
		TextView ttitulo=(TextView)dialogCargando.findViewById(R.id.ttitulo);
		params=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params.topMargin=myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/100);
		ttitulo.setTypeface(type4);
		ttitulo.setText(titulo);
		ProgressBar progreso=(ProgressBar)dialogCargando.findViewById(R.id.progreso);
		params=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/60;
		progreso.setLayoutParams(params);
		progreso.setVisibility(View.VISIBLE);
		TextView tmensaje=(TextView)dialogCargando.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
		params.addRule(RelativeLayout.BELOW, ttitulo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, progreso.getId());
		params.topMargin=myHeight/40;
		params.leftMargin=myWidth/20;
		tmensaje.setLayoutParams(params);
		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tmensaje.setTypeface(type4);
		tmensaje.setText(mensaje);
		dialogCargando.show();
	}
	
    /**
     * Reuses the single Toast from iniciaToast and only swaps in a newly inflated view, so a new
     * message replaces the view of the previous one. The text box spans the full width and
     * myHeight/12 in height.
     */
    private void cargaToast(String mensaje){
		Typeface type2=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast));
        TextView text = (TextView) layout.findViewById(R.id.text);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth,myHeight/12);
        text.setLayoutParams(params);
        text.setGravity(Gravity.CENTER);
        text.setText(mensaje);
        text.setTypeface(type2);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
        toast.setView(layout);
        toast.show();
    }
    
    /**
     * The "select" preference holds the pending choice, seeded from the current "ima". Grid taps
     * change only "select"; the close button copies it into "ima" when different and refreshes the
     * avatar. Leaving by back keeps the old avatar.
     */
    private void cargaVentanaAvatares(){
	    Typeface type2=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	    
	    Editor editor=pref.edit();
	    editor.putInt("select", pref.getInt("ima", 0));
	    editor.commit();
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_avatares);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)+(myHeight/18));
	    fondo.setLayoutParams(params);
	    TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
	    params=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.topMargin=myHeight/50;
	    tinfo.setLayoutParams(params);
	    tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    tinfo.setTypeface(type2);
	    final GridView avatares = (GridView) dialog.findViewById(R.id.grid);
	    params=new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.BELOW, tinfo.getId());
	    params.topMargin=myHeight/50;
	    avatares.setLayoutParams(params);
	    final Button bcerrar =(Button)dialog.findViewById(R.id.bcerrar);
	    params=new RelativeLayout.LayoutParams((myWidth/3)+(myWidth/10),myHeight/10);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.BELOW, avatares.getId());
	    params.topMargin=myHeight/50;
	    bcerrar.setLayoutParams(params);
	    bcerrar.setPadding(0, 0, 0, myHeight/60);
	    bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    bcerrar.setTypeface(type2);
	    bcerrar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}	else if(event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
					// Cancels through the dialog field, which at this point is this avatar dialog
					// because no other dialog opens from it.
					dialog.cancel();
					if (pref.getInt("select", 0)!=pref.getInt("ima", 0)){
					Editor editor=pref.edit();
					editor.putInt("ima", pref.getInt("select", 0));
					editor.commit();
					avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
					}
				}
				return false;
			}
		});
	    
	    dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
	    
	    dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
	    dialog.show();
	    // One entry per avatar index from 0 to NUM_AVATARES-1, flagged 1 for the current avatar
	    // and 0 for the rest; the adapter receives this list together with the screen size.
	    ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();
		  for(int i=0; i<Avatares.NUM_AVATARES; i++){
			  if (i==pref.getInt("ima", 0)){
				  ava.add(new DTOavatares(i, 1));
			  } else {
				  ava.add(new DTOavatares(i, 0));
			  }
		  }
	    avatares.setAdapter(new GridItemAdapter(this, ava,myHeight,myWidth));
	    avatares.setSelection(pref.getInt("ima", 0));
	    avatares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            	
            	// The whole list and adapter are rebuilt on each tap so only the tapped cell
            	// carries flag 1. For example, tapping position 3 marks index 3 and clears the
            	// earlier mark, and setSelection keeps that cell in view.
            	ArrayList<DTOavatares> ava = new ArrayList<DTOavatares>();
      		  for(int i=0; i<Avatares.NUM_AVATARES; i++){
      			  if (i==position){
      				  ava.add(new DTOavatares(i, 1));
      			  } else {
      				  ava.add(new DTOavatares(i, 0));
      			  }
      		  }
      	    avatares.setAdapter(new GridItemAdapter(V_Principal.this, ava,myHeight,myWidth));

            	avatares.setSelection(position);
            	Editor editor=pref.edit();
			    editor.putInt("select", position);
			    editor.commit();
            }
        });
	}
    
    /**
     * Opens the player-name editor, prefilled with the stored name or "player", and saves the
     * edited name only when the close button is released.
     */
    private void cargaVentanaChat(){
	    Typeface type2=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	    Typeface type3=Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_nombre_partida);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/4)+(myHeight/22));
	    fondo.setLayoutParams(params);
	    TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
	    params=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.topMargin=myHeight/50;
	    tinfo.setLayoutParams(params);
	    tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    tinfo.setTypeface(type2);
	    final EditText nombre = (EditText) dialog.findViewById(R.id.nombre);
	    params=new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/12));
	    params.topMargin=myHeight/50;
	    params.addRule(RelativeLayout.BELOW, tinfo.getId());
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    nombre.setLayoutParams(params);
	    nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    nombre.setText(pref.getString("nombre", "player"));
	    nombre.setTypeface(type3);
	    final Button bcerrar =(Button)dialog.findViewById(R.id.bcerrar);
	    params=new RelativeLayout.LayoutParams((myWidth/3)+(myWidth/10),myHeight/10);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.BELOW, nombre.getId());
	    params.topMargin=myHeight/50;
	    bcerrar.setLayoutParams(params);
	    bcerrar.setPadding(0, 0, 0, myHeight/80);
	    bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    bcerrar.setTypeface(type2);
	    bcerrar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
					// The dialog is cancelled before the name is checked, so a rejected name
					// simply closes the dialog without any message.
					dialog.cancel(); 
					//GUARDAR NOMBRE
					String snombre="";
					// Only names longer than 2 characters are kept: "Al" is dropped and "Ana" is
					// saved. The exact, case-sensitive text "bot" is replaced by "lol", so "Bot"
					// passes through unchanged.
					if (nombre.getText().toString().length()>2){
						snombre=nombre.getText().toString();
						
						if (snombre.equals("bot")){
							snombre="lol";
						}
						tnombre.setText(snombre);
						Editor editor=pref.edit();
						editor.putString("nombre", snombre);
						editor.commit();
					}
				}
				return false;
			}
		});
	    dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	    dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
	    // Turning off long-click stops the long-press text selection menu from opening in this
	    // field.
	    nombre.setLongClickable(false);
	    nombre.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
                // A hardware or IME Enter key event only hides the keyboard and saves nothing.
                // Editor actions that arrive with a null event return false and get the default
                // handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
                    handled = true;
	            }
	            return handled;
	        }
	    });
	    // setFilters replaces any filters from the layout; the 12-character cap also truncates
	    // pasted or prefilled text.
	    InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(12);
	    nombre.setFilters(FilterArray);
	    dialog.show();
	}
    
    /**
     * Asks how a single-player hand may be closed. Each button stores "cortar_chinchon" as 1
     * (btodas) or 0 (btodasmenos) and then opens the score-limit dialog.
     */
    private void cargaVentanaCortarCon(){
	    Typeface type0=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	    RelativeLayout.LayoutParams params;
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_cortar_con);
	    dialog.setCancelable(true);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    params=new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/3));
	    fondo.setLayoutParams(params);
	    TextView ttitulo=(TextView)dialog.findViewById(R.id.ttitulo);
	    params=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
	    params.topMargin=myHeight/50;
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    ttitulo.setLayoutParams(params);
	    ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    ttitulo.setTypeface(type0);
	    ttitulo.setText("Close with");
	    //IMAGEN 
	    ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
	    params=new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100) ,(myHeight/10)-(myHeight/100));
	    params.topMargin=myHeight/12;
	    params.leftMargin=myWidth/11;
	    imagen.setLayoutParams(params);
	    //===================================
	    //BTODAS
	    final Button btodas =(Button)dialog.findViewById(R.id.btodas);
	    params=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
	    params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
	    params.topMargin=myHeight/12;
	    params.leftMargin=myWidth/70;
	    btodas.setLayoutParams(params);
	    btodas.setPadding(0, 0, 0, myHeight/60);
	    btodas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    btodas.setTypeface(type0);
	    //IMAGEN1 
	    ImageView imagen1=(ImageView)dialog.findViewById(R.id.imagen1);
	    params=new RelativeLayout.LayoutParams((myHeight/10)-(myHeight/100) ,(myHeight/10)-(myHeight/100));
	    params.addRule(RelativeLayout.BELOW, btodas.getId());
	    params.topMargin=myHeight/60;
	    params.leftMargin=myWidth/11;
	    imagen1.setLayoutParams(params);
	    //===================================
	    //BTODASMENOS
	    final Button btodasmenos =(Button)dialog.findViewById(R.id.btodasmenos);
	    params=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
	    params.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
	    params.addRule(RelativeLayout.BELOW, btodas.getId());
	    params.topMargin=myHeight/60;
	    params.leftMargin=myWidth/70;
	    btodasmenos.setLayoutParams(params);
	    btodasmenos.setPadding(0, 0, 0, myHeight/60);
	    btodasmenos.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    btodasmenos.setTypeface(type0);
	    
	    
	    btodas.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btodas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					btodas.setBackgroundResource(R.drawable.boton_verde_rect);
					// Cancel must run before cargaVentanaLimite, because that method reassigns
					// dialog; cancelling afterwards would close the new limit dialog instead of
					// this one.
					dialog.cancel();
					Editor editor=pref.edit();
					editor.putInt("cortar_chinchon", 1);
					editor.commit();
					cargaVentanaLimite();
				}
				return false;
			}
		});
	    btodasmenos.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btodasmenos.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					btodasmenos.setBackgroundResource(R.drawable.boton_verde_rect);	
					dialog.cancel(); 
					Editor editor=pref.edit();
					editor.putInt("cortar_chinchon", 0);
					editor.commit();
					cargaVentanaLimite();
				}
				return false;
			}
		});
	    dialog.show();
	}
    
    /**
     * Shown when the server's version code differs from the app's. Its single button just closes
     * it, so the saloon list is never reached from this path.
     */
    private void cargaVentanaVersion(){
	    Typeface type0=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	    Typeface type1=Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
	    RelativeLayout.LayoutParams params;
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_version);
	    dialog.setCancelable(true);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    params=new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/3)+(myHeight/12));
	    fondo.setLayoutParams(params);
	    ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
	    params=new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.topMargin=myHeight/80;
	    imagen.setLayoutParams(params);
	    TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
	    params=new RelativeLayout.LayoutParams((myWidth/3)*2,tinfo.getLayoutParams().height);
	    params.addRule(RelativeLayout.BELOW, imagen.getId());
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.topMargin=myHeight/100;
	    params.leftMargin=myWidth/50;
	    tinfo.setLayoutParams(params);
	    tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
	    tinfo.setTypeface(type1);
	    tinfo.setGravity(Gravity.CENTER);
	    final Button baceptar =(Button)dialog.findViewById(R.id.baceptar);
	    params=new RelativeLayout.LayoutParams((myWidth/3),myHeight/12);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.BELOW, tinfo.getId());
	    params.topMargin=myHeight/50;
	    baceptar.setLayoutParams(params);
	    baceptar.setPadding(0, 0, 0, myHeight/80);
	    baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
	    baceptar.setTypeface(type0);
	    // show() runs before the touch listener is attached, but a touch cannot reach the button
	    // before this method returns, so the order does not matter here.
	    dialog.show();
	    baceptar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel(); 
				}
				return false;
			}
		});
	}
	
	/**
	 * Builds the saloon list from the server array. Each element must carry nombre, id_salon and
	 * num_con, all read through toString. An empty array gives an empty list.
	 */
	private void cargaVentanaSalones(JSONArray p_salones){
	    Typeface type2=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	    RelativeLayout.LayoutParams params;
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_salones);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    params=new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)-(myHeight/55));
	    fondo.setLayoutParams(params);
	    TextView ttitulo=(TextView)dialog.findViewById(R.id.ttitulo);
	    params=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
	    params.topMargin=myHeight/60;
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    ttitulo.setLayoutParams(params);
	    ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    ttitulo.setTypeface(type2);
	    ttitulo.setText("Pick saloon");
	    //ADAPTER
	    
	    ListView listaSalones=(ListView)dialog.findViewById(R.id.listaSalones);
	    params = new RelativeLayout.LayoutParams((myWidth / 3) * 2,
				(myHeight / 3)+(myHeight/95));
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.BELOW, ttitulo.getId());
	    params.topMargin=myHeight/60;
	    listaSalones.setLayoutParams(params);
	    final ArrayList<DTOsalones> values = new ArrayList<DTOsalones>();
	    
	    for (int i=0; i<p_salones.size(); i++){
			JSONObject obj = (JSONObject) p_salones.get(i);
			values.add(new DTOsalones(obj.get("nombre").toString(), Integer.valueOf(obj.get("id_salon").toString()), Integer.valueOf(obj.get("num_con").toString())));
	    }
	    // most connected saloons first
	    Collections.sort(values, new Comparator<DTOsalones>() {
	        @Override
	        public int compare( DTOsalones  o1, DTOsalones o2) {
	        	int p1=o1.num_con;
	        	int p2=o2.num_con;
	            // Negating p1-p2 orders by num_con from highest to lowest: counts 3, 7, 0 become
	            // 7, 3, 0.
	            return -(p1-p2);
	        }
	    });
	    
		// The adapter and the click listener share the same sorted values list, so a clicked
		// position maps to the same saloon that is shown at that row.
		SalonesItemAdapter adpt = new SalonesItemAdapter(this, R.layout.lista_salones, values,myHeight,myWidth);
		listaSalones.setAdapter(adpt);
		
		listaSalones.setOnItemClickListener(new OnItemClickListener() {
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view,
	              int position, long id) {
	              // The saloon name is stored right away, but the saloon id is written only after
	              // the server confirms, in respuestaConectar.
	              dialog.cancel();
	              Editor editor=pref.edit();
	              editor.putString("nombre_salon", values.get(position).nombre);
	              editor.commit();
	              peticionConectar(values.get(position).id_salon);
	          }
	        });
	    
	    dialog.show();
	}
	
	private void cargaVentanaLimite(){
		// Seeds the editable limit from "limite_partida", defaulting to 50. Changes stay in sum
		// until accept is released, so backing out of the dialog stores nothing.
		sum=pref.getInt("limite_partida", 50);
	    Typeface type0=Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
	    RelativeLayout.LayoutParams params;
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_limite);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    params=new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/4)+(myHeight/28));
	    fondo.setLayoutParams(params);
	    TextView ttitulo=(TextView)dialog.findViewById(R.id.ttitulo);
	    params=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
	    params.topMargin=myHeight/50;
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    ttitulo.setLayoutParams(params);
	    ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    ttitulo.setTypeface(type0);
	    ttitulo.setText("Score limit");
	    RelativeLayout rel0=(RelativeLayout)dialog.findViewById(R.id.rel0);
	    params=new RelativeLayout.LayoutParams(rel0.getLayoutParams());
	    params.topMargin=myHeight/16;
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    rel0.setLayoutParams(params);
	    final Button bmenos =(Button)dialog.findViewById(R.id.bmenos);
	    params=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
	    params.topMargin=myHeight/70;
	    bmenos.setLayoutParams(params);
	    bmenos.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*10)/100);
	    bmenos.setTypeface(type0);
	    bmenos.setPadding(0, 0, 0, myHeight/60);
	    final TextView tnum=(TextView)dialog.findViewById(R.id.tnum);
	    params=new RelativeLayout.LayoutParams(tnum.getLayoutParams());
	    params.addRule(RelativeLayout.RIGHT_OF, bmenos.getId());
	    params.topMargin=myHeight/70;
	    params.leftMargin=myWidth/15;
	    params.rightMargin=myWidth/15;
	    tnum.setLayoutParams(params);
	    tnum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*10)/100);
	    tnum.setTypeface(type0);
	    // The count is shown through string concatenation because setText with a bare int would be
	    // treated as a resource id.
	    tnum.setText(""+sum);
	    final Button bmas =(Button)dialog.findViewById(R.id.bmas);
	    params=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
	    params.addRule(RelativeLayout.RIGHT_OF, tnum.getId());
	    params.topMargin=myHeight/70;
	    bmas.setLayoutParams(params);
	    bmas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*10)/100);
	    bmas.setTypeface(type0);
	    bmas.setPadding(0, 0, 0, myHeight/60);
	    final Button baceptar =(Button)dialog.findViewById(R.id.baceptar);
	    params=new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50),(myHeight/11));
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.BELOW, rel0.getId());
	    params.topMargin=myHeight/70;
	    baceptar.setLayoutParams(params);
	    baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
	    baceptar.setTypeface(type0);
	    baceptar.setPadding(0, 0, 0, myHeight/60);
	    
	    bmenos.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					bmenos.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					bmenos.setBackgroundResource(R.drawable.boton_verde_rect);
					// Steps down by 50 only while above 50, so from the default the floor is 50:
					// 100 goes to 50, then stops.
					if (sum>50){
						sum=sum-50;
						tnum.setText(""+sum);
					}
				}
				return false;
			}
		});
	    bmas.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					bmas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					bmas.setBackgroundResource(R.drawable.boton_verde_rect);
					// Steps up by 50 only while below 2000: 1950 goes to 2000, then stops. Three
					// presses from the default 50 give 200.
					if (sum<2000){
						sum=sum+50;
						tnum.setText(""+sum);
					}
				}
				return false;
			}
		});
	    baceptar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{	
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);	
					// Saves the chosen limit and starts the single-player screen; commit writes
					// the value synchronously before startActivity.
					dialog.cancel();
					Editor editor=pref.edit();
					editor.putInt("limite_partida", sum);
					editor.commit();
					//INICIAR JUEGO INDIVIDUAL=======================
					Intent i = new Intent(getApplicationContext(), V_Ind.class);
					startActivity(i);
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					//INICIAR JUGEGO FIN==============================
				}
				return false;
			}
		});
	    
	    dialog.show();
	}
	
	/**
	 * Shows the rules text in a scroll area sized to three-quarters of the width. No close
	 * listener is attached, so the dialog closes only through Dialog's default cancel handling.
	 */
	private void cargaVentanaReglas(){
	    Typeface type2=Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
	    RelativeLayout.LayoutParams params;
	    
	    dialog = new Dialog(this, R.style.cust_dialog);
	    dialog.setContentView(R.layout.dialog_reglas);
	    ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
	    params=new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2));
	    fondo.setLayoutParams(params);
	    ScrollView scroll=(ScrollView)dialog.findViewById(R.id.scroll);
	    params=new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)-(myHeight/15));
	    params.topMargin=myHeight/30;
	    params.leftMargin=myWidth/15;
	    scroll.setLayoutParams(params);
	    TextView treglas=(TextView)dialog.findViewById(R.id.treglas);
	    treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
	    treglas.setTypeface(type2);
	    dialog.show();
	}
	
	/**
	 * Creates the one Toast that cargaToast reuses. It is called first in init, so it exists
	 * before any message can be shown; it shows briefly and is pinned to the top of the screen.
	 */
	private void iniciaToast(){
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
	//FACEBOOK
	private void abreFacebook(){
	       // Asks the package manager whether any activity resolves the page URI. With no match it
	       // swaps the intent's data to the web page address before starting it, so the same
	       // intent object serves both cases.
	       Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("fb://page/000000000000000"));
	       List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	       if (list.size() == 0) {
	           intent.setData(Uri.parse("http://www.facebook.com/pages/ExampleGames/000000000000000"));
	    }       
        startActivity(intent);
	}
	//TWITTER
	private void abreTwitter(){
		// Opens the profile URL with whatever activity handles web links, with no check for a
		// dedicated app.
		String url="https://twitter.com/ExampleGames";
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
		startActivity(i);
	}
}
