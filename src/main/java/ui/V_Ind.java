/*
 * Runs a four-seat card match on one screen, the local player at seat 0 against three computer
 * seats, keeping the deal in a Cartas object and the turn, phase and scores in a Partida object.
 * Turn flow is a state machine on part.habla (whose turn) and part.fase (0 draw, 1 discard, 2
 * cut-or-continue for seat 0). It is driven by actualizaHabla, which either opens touch input for
 * seat 0 through the activa flag or posts a delayed siguienteHabla for a computer seat. A cut by
 * any seat goes through muestraCartasCorta, which reveals hands, scores the round in
 * calculaPuntosPartida and, five seconds later, shows a results list with buttons to deal again or
 * leave. Every view is sized in code as a fraction of the screen pixels measured in onCreate, so
 * the init and adjust methods must run before any actualiza method touches a view. Shared
 * preferences supply the turn delay, table colour and hand sort order, and dialogs built in code
 * show the menu, options, player cards and end-of-match messages.
 */
package ui;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dto.DTOjug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lista.JugsItemAdapter;
import lista.MenuItemAdapter;

import log.Cartas;
import log.Partida;

import txl.Rummy.R;

import util.Avatares;
import util.Util;

/**
 * All match state lives on this instance and is only touched from the main thread, either from
 * touch listeners or from runnables posted to a Handler created on that thread, so no locking is
 * used.
 */
public class V_Ind extends Activity{

	/**
	 * Full-screen ad, requested once in onCreate and shown only from the delayed results step of
	 * terminaPartida, when it has finished loading and a random draw matches.
	 */
	private InterstitialAd interstitial;
	// Variables generales de tipo global
	private Util util;
	/**
	 * Cut rule read from preferences in onCreate: 0 lets a hand with six combining cards offer a
	 * cut, both to the local player and, after a random draw, to computer seats; any other value
	 * leaves only the seven-card case. The field is static, so the last value loaded is shared by
	 * every instance of this activity.
	 */
	private static int CORTAR_CHINCHON=0;
	/**
	 * Point ceiling, static and reloaded in onCreate. calculaPuntosPartida removes a seat only
	 * when its total goes strictly above it, so with 50 a seat on exactly 50 keeps playing;
	 * computer seats also check it before taking a six-card cut.
	 */
	private static int LIMITE_PUNTOS=50;
	/**
	 * Read by the card-order dialog to decide whether to re-sort the hand at once; nothing in this
	 * class assigns it, so it holds the int default of 0.
	 */
	private int ultimoHabla;
	// Variables de preferencias del juego
	private SharedPreferences pref;
	// Variables de menus y contenedores
	private RelativeLayout relhabla,relhabla1,reltermina;
	// Botones
	private Button bcerrar,bajustes,baccion,baccionSeguir,baccionCortar;
	private Button bsi,bno;
	/**
	 * Opponent buttons; each one shows a player card only while it is held down, choosing the seat
	 * relative to part.id_jug (see the listeners in init).
	 */
	private Button bjug1,bjug2,bjug3;
	// Textos
	private TextView taccion,tinfohabla,tespera,tresultado,tnombrehabla,ttiempohabla,tnum_desc,tnum_mazo;
	private TextView tjug, tjug1,tjug2,tjug3;
	// Imagenes
	private ImageView avatar,barra,madero,ijug1,ijug2,ijug3,ihabla;
	/**
	 * Table background, swapped between two drawables by actualizaAjustes according to the
	 * color_mesa preference.
	 */
	private ImageView mesa;
	/**
	 * Top of the discard pile and the draw deck. Their alpha drops to 100 to mark the pile a draw
	 * is taken from and goes back to 255 once the draw has been applied, in actualizaJuego or
	 * delayRobaCarta.
	 */
	private ImageView cartaJ,mazoJ;
	// Listas
	private ListView listaJugs;
	// Ventanas emergentes
	private Dialog dialog,dialogAvatar;
	// Progreso
	private ProgressBar progreso;
	// mensajes de toast
	private Toast toast;	
	// Variables de dimensiones del dispositivo
	private int myHeight;
	/**
	 * Full pixel size of the display, read once in onCreate; every position and size here is a
	 * fraction of these two numbers. On a 720 x 1280 screen a hand card is 720*20/100 = 144 px
	 * wide and 1280*17/100 = 217 px high.
	 */
	private int myWidth;

	// Inventario de cartas
	private Cartas carts;
	// Variables de partida
	private Partida part;
	// Variables de elementos visuales
	private ImageView manos[];
	/**
	 * Face-down cards of the three opponents, row i drawing seat i+1: row 0 along the right edge,
	 * row 1 across the top, row 2 along the left edge, with 8 slots each.
	 */
	private ImageView atras[][];
	/**
	 * Face-up hands revealed when a round ends, with the same row-to-seat mapping as atras but 7
	 * slots, matching the seven cards actualizaFinal draws for each revealed hand.
	 */
	private ImageView cfinal[][];
	/**
	 * onDestroy also cancels it, so no tick writes to ttiempohabla after the activity has gone.
	 */
	private CountDownTimer countDown; // Se cancela cada vez que se inicia un nuevo timer
	// Variable para seleccionar carta
	private int activa;
	// Tiempos
	private int TIEMPO=3000;
	
	// Tracker seguimiento
	private EasyTracker easyTracker = null;
	
	/**
	 * Setup order matters here: views are looked up in init before anything sizes or fills them,
	 * the players exist before the deal that reads part.siguen, and the first actualizaHabla call
	 * may already schedule a computer move.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.v_ind); 

		// Determino tamaño pantalla
		DisplayMetrics dm = new DisplayMetrics();
		// The display size is read before any view is sized, because init, adjust and every init
		// method compute their positions from myHeight and myWidth.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		myHeight=dm.heightPixels; 
		myWidth=dm.widthPixels;   
		
		// Leo preferencias
		pref=getSharedPreferences("txl_rummy", Context.MODE_PRIVATE); 
		util=new Util(getApplicationContext());
		
		// Establezco Tracker Google Analytics
		easyTracker=EasyTracker.getInstance(this);
		
		// Objetos
		carts=new Cartas();
		part=new Partida();
		
		// Variables necesarias
		CORTAR_CHINCHON=pref.getInt("cortar_chinchon", 0);
		// Both rules come from the same preference file as the player name and avatar; the
		// defaults are 0 (six-card cut allowed) and 50 points.
		LIMITE_PUNTOS=pref.getInt("limite_partida", 50);
		
		//Inicializaciones
		init(); // Inicializo elementos visuales
		// init must run first: it looks up every view that adjust, iniciaPartida and the init
		// methods below use, and it creates the toast object.
		adjust(); // Ajusto tamaño de botones y otros elementos visuales al dispositivo actual
		//Preparaciones
		iniciaPartida();
		iniciaCartas();
		//Inicio elementos visuales variables
		initJuego(); // Inicializo elementos visuales de la mesa de juego (sin girar)
		initAtras(); // Inicializo elementos visuales de la mesa los oponentes (girado)
		initFinal(); // Inicializo elementos visuales de la mesa los oponentes (girado)
		// initMano has to come before actualizaMano, which writes card images into the manos array
		// it fills.
		initMano(); // Inicializo elementos visuales de la mano
		initJugadores(); // Inicializo zona de jugadores
		// Elección aleatoria de habla inicial
		part.habla=Util.aleatorio(0, 3);
		part.fase=0; 		
		// Actualizo datos
		actualizaJuego();
		actualizaMano();
		// actualizaHabla runs after the hand and table are drawn; when the speaker is a computer
		// seat it also posts the first siguienteHabla, which starts the chain of computer turns.
		actualizaHabla();
		actualizaAtras();
		// actualizaHabla has already posted its delay above, so a fast-speed preference set here
		// only affects later steps; the first posted step uses the field's initial 3000 ms.
		actualizaAjustes();
		
		// Elementos Google ADs
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Banner ad from the layout, loaded with a default request each time the activity is
	    // created.
	    adView.loadAd(adRequest);
	    
	    // Establezco interstitial
	    interstitial=new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");	    
		AdRequest adRequest2 = new AdRequest.Builder().build();
		// The interstitial is requested only here, once per activity; terminaPartida checks
		// isLoaded before showing it and no other code in this class requests a new one.
		interstitial.loadAd(adRequest2);

	}
	
	
	// FUNCIONES STANDARD DEL CICLO DE UNA ACTIVITY
	// ********************************************
	// ********************************************
    @Override
	public void onStart(){
    	super.onStart();
    	// Analytics session start and stop are paired with onStart and onStop so each visible
    	// period of the activity is reported once.
    	EasyTracker.getInstance(this).activityStart(this); // Google Analytics
    }
	
	@Override
	public void onStop(){
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this); // Google Analytics
	}
	
	@Override
	protected void onDestroy(){
		// Stops the speaker countdown so its ticks stop writing to ttiempohabla; runnables already
		// posted through a Handler stay queued, and the ones in terminaPartida and actualizaHabla
		// check isFinishing themselves.
		if(countDown!=null) countDown.cancel();
		super.onDestroy();
	}
	
	// Capturo evento boton de MENU del dispositivo
	@Override public boolean onKeyUp(int keyCode, KeyEvent event){ 

		// Every key except MENU is reported as handled; MENU returns false so the system keeps its
		// own behaviour for it.
		boolean devuelta=true; // Devuelvo si lo considero resuelto

		if(keyCode==KeyEvent.KEYCODE_MENU){		
			devuelta=false; // Si no quiero resolverlo
		}
		else{
			// Back opens the match summary dialog instead of leaving; because true is returned
			// without calling the superclass, the default back handling that would finish the
			// activity never runs.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				cargaVentanaMenu();
			}
		}		
		return devuelta;

	} 
	
	/**
	 * Receives touches that no view consumed and acts on the activa flag set by actualizaHabla: 1
	 * lets seat 0 pick the card to discard, 2 lets it draw from the deck or the discard pile, and
	 * any other value ignores the table.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int select;
		boolean enc=false;
		
		// Card picking works as a toggle: touching an unraised card lowers the raised one (if any)
		// and raises the new one, and touching the raised card lowers it again.
		if(activa==1){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				select=carts.dameCartaSeleccionada();
				// Cards are scanned from the last index down because ajustaManoPantalla brings
				// them to front in increasing order, so a higher index is drawn over its left
				// neighbour and must win where they overlap.
				for(int i=carts.numeroCartas()-1;i>=0 && !enc;i--){	  
					// Plain bounds test against the view's layout edges; the enc flag stops the
					// scan at the first hit so a touch never selects two overlapping cards.
					if(select!=i && event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom() && event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()){
						// Only one card may be raised at a time, so a previous selection is
						// lowered before the new one goes up.
						if(carts.hayCartaSeleccionada()){
							bajaCarta(select);
						}
						subeCarta(i);	 
						enc=true;
					}
					else if(select==i && event.getY()>manos[i].getTop() && event.getY()<manos[i].getBottom() && event.getX()>manos[i].getLeft() && event.getX()<manos[i].getRight()){	    		
						bajaCarta(select);
						enc=true;
					}
				}
			}
		}
		else if(activa==2){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// On press only the touched pile is dimmed as feedback; the draw itself waits for
				// the release.
				if(event.getX()<mazoJ.getRight() && event.getX()>mazoJ.getLeft() && event.getY()>mazoJ.getTop() && event.getY()<mazoJ.getBottom()){
					mazoJ.setAlpha(100);
				}
				else if(carts.descartes.size()>0 && event.getX()<cartaJ.getRight() && event.getX()>cartaJ.getLeft() && event.getY()>cartaJ.getTop() && event.getY()<cartaJ.getBottom()){
					cartaJ.setAlpha(100);
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				// Both piles are restored on release whatever was touched, so a press that slides
				// off a pile still clears the dimming.
				mazoJ.setAlpha(255);
				cartaJ.setAlpha(255);
				// Releasing over the deck draws for seat 0; releasing anywhere else draws nothing
				// and the turn stays in fase 0.
				if(event.getX()<mazoJ.getRight() && event.getX()>mazoJ.getLeft() && event.getY()>mazoJ.getTop() && event.getY()<mazoJ.getBottom()){
					carts.robaCartaMazo(0);
					// carts.mano is rebuilt from imanos[0] after the draw so the new card gets its
					// drawable name; a " " slot stays " " and any other code gets the carta_
					// prefix.
					for(int i=0;i<8;i++){
						if(carts.imanos[0][i].equals(" ")){
							carts.mano[i]=" ";
						}
						else{
							carts.mano[i]="carta_"+carts.imanos[0][i];  
						}
					}
					// Moves the turn from fase 0 to 1; the actualizaHabla call below then sets
					// activa to 1 and shows the discard button.
					part.fase=part.fase+1;
					actualizaMano();
					actualizaJuego();
					actualizaHabla();
					return false;
				}
				else if(carts.descartes.size()>0 && event.getX()<cartaJ.getRight() && event.getX()>cartaJ.getLeft() && event.getY()>cartaJ.getTop() && event.getY()<cartaJ.getBottom()){
					carts.robaCartaDescartes(0);
					for(int i=0;i<8;i++){
						if(carts.imanos[0][i].equals(" ")){
							carts.mano[i]=" ";
						}
						else{
							carts.mano[i]="carta_"+carts.imanos[0][i];  
						}
					}
					part.fase=part.fase+1;
					actualizaMano();
					actualizaJuego();
					actualizaHabla();
					return false;
				}
			}
		}
		
		return false;
	}	
	// ********************************************
	// ********************************************
	
	
	// INICIO DE PARTIDA Y TURNOS DE LA PARTIDA
	// ****************************************
	// ****************************************
	// Inicializo valores de jugadores
	private void iniciaPartida(){
		
		// Nombre del jugador 0 (jugador local)
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima",0)));		
		// Seat 0 takes the stored name and avatar, defaulting to "player" and avatar 0; the
		// computer seats get fixed names and a random avatar index from Util.aleatorio(0,59).
		tjug.setText(pref.getString("nombre","player"));
		part.nombres[0]=pref.getString("nombre","player"); // Nombre jugadores
		part.nombres[1]="cpu0";
		part.nombres[2]="cpu1";
		part.nombres[3]="cpu2";
		part.imagenes[0]=pref.getInt("ima",0); // Imagenes
		part.imagenes[1]=Util.aleatorio(0,59);
		part.imagenes[2]=Util.aleatorio(0,59);
		part.imagenes[3]=Util.aleatorio(0,59);		
		// Scores and in-play flags are reset only here, which runs once from onCreate, so points
		// carry over from round to round until the activity is created again.
		part.puntos[0]=0; // Puntos
		part.puntos[1]=0;
		part.puntos[2]=0;
		part.puntos[3]=0;
		part.siguen[0]=true; // siguen?
		part.siguen[1]=true;
		part.siguen[2]=true;
		part.siguen[3]=true;
		
	}
	
	// Inicializo cartas
	private void iniciaCartas(){
		// Inicio y barajo cartas
		carts.iniciaCartasInd();
		carts.barajaCartasInd();
		carts.reparteCartaInicial();
		carts.reparteCartas(part.siguen); // Marco los que siguen
		// Guardamos cartas de la mano con formato para posterior uso
		for(int i=0;i<8;i++){
			// carts.mano keeps seat 0's cards as drawable names: each card code in imanos[0] gets
			// the carta_ prefix so getIdentifier can resolve it, and the blank " " marks an empty
			// slot.
			if(carts.imanos[0][i].equals(" ")){
				carts.mano[i]=" ";
			}
			else{
				carts.mano[i]="carta_"+carts.imanos[0][i];  
			}
		}		
	}
	
	// Se establecen los valores de la siguiente habla en según fase en la que se encuentre la partida
	private void siguienteHabla(){
		
		// Plays one step of a computer seat's turn, chosen by part.fase: in fase 0 it draws and
		// hands over to delayRobaCarta, in fase 1 it discards and then either cuts or passes the
		// turn. It only runs from the runnable posted by actualizaHabla, one call per step.
		String carta;
		
		// Si hay que obtener carta
		if(part.fase==0){
			// The deck is the default source; the discard pile is used only when it is not empty
			// and robaDeDescartes accepts its top card for this seat's hand.
			boolean robaDeDescartes=false;
			// Mira si me interesa cogerla de las descartadas
			if(carts.descartes.size()>0){
				// The top of the discard pile is the last element of descartes.
				carta=new String(carts.descartes.get(carts.descartes.size()-1));
				robaDeDescartes=carts.robaDeDescartes(carts.imanos[part.habla],carta);
			}
			// Actualiza visual y matrices
			if(robaDeDescartes){
				carts.robaCartaDescartes(part.habla);
				// The chosen pile is dimmed so the table shows where the card came from;
				// delayRobaCarta restores it.
				cartaJ.setAlpha(100);
			}
			else{
				carts.robaCartaMazo(part.habla);
				mazoJ.setAlpha(100);
			}
			// Paso actualizaciones tras un pequeño delay para visualización
			final Handler handler=new Handler(); 
			// ESTA ES LA FUNCIÓN CON EL RETRASO
			handler.postDelayed(new Runnable(){
				// The draw stays visible for TIEMPO/8 before the phase changes: 3000/8 = 375 ms at
				// normal speed, 1500/8 = 187 ms at fast speed.
				public void run(){
					// Pasos a ejecutar tras el retardo
					delayRobaCarta();
				}
			},TIEMPO/8); // Establezco el tiempo que quiero que haya de retardo			
			
		}
		else if(part.fase==1){
			// Si hay que descartar
			// Tiro
			carta=new String(carts.queCartaDescarta(carts.imanos[part.habla]));
			// Actualiza visual y matrices
			Log.d("YYY", "queCartaDescarta: "+carta);
			// The pile is updated before the hand, and then the face-down count and the table are
			// redrawn to show one card fewer for this seat.
			carts.actualizaDescartesInd(carta);
			carts.actualizaManoInd(carta,part.habla);
			// Actualizo tapados, última carta y mano			
			actualizaAtras();
			actualizaJuego();			
			// Miro estado final
			int combina=carts.cuantasCartasCombinaMano(carts.imanos[part.habla]); 
			if(combina==7){
				// Tengo chinchón
				muestraCartasCorta(part.habla);
			}
			else{
				// Six combining cards may cut only when the six-card rule is on, a random draw
				// returns 2, and the seat's total plus one stays within the limit; for example a
				// seat on 50 with a limit of 50 never takes this branch.
				if(CORTAR_CHINCHON==0 && Util.aleatorio(0,4)==2 && combina==6 && part.puntos[part.habla]+1<=LIMITE_PUNTOS){				
					// Voy a cortar
					muestraCartasCorta(part.habla);
				}
				else{
					// Voy a seguir
					part.fase=0;
					// Passes the turn to the next seat still in play, wrapping with modulo 4; from
					// seat 3 with seat 0 out, 3 goes to 0, is skipped, and lands on 1. The current
					// seat is in play, so the loop ends after at most one full lap.
					part.habla=(part.habla+1)%4; // Elijo siguiente habla que siga
					while(!part.siguen[part.habla]){
						part.habla=(part.habla+1)%4;
					}					
					// actualizaHabla posts the next computer step or opens input for seat 0, so it
					// must be called once here and not again for the same step.
					actualizaHabla();
					actualizaAtras();
					actualizaJuego();
				}
			}			
		}
		
	}
	
	// Salgo de la fase de decisión de cojo o no baraja para pasar a fase de descarte sin yo hacer nada
	private void delayRobaCarta(){
		// Ends the draw step of a computer seat: both piles are restored and fase becomes 1, so
		// the siguienteHabla posted by actualizaHabla, TIEMPO ms later, performs the discard. At
		// normal speed a computer turn therefore takes 3000 + 375 + 3000 ms from the previous
		// hand-over.
		cartaJ.setAlpha(255);
		mazoJ.setAlpha(255);
		// Actualiza estados
		part.fase=1;
		actualizaHabla();
		actualizaAtras();
		actualizaJuego();	
	}
	
	// Cuando el jugador pulsa siguiente
	private void decisionJugador(){

		// Runs when seat 0 presses the main action button; nothing happens unless it is the
		// discard phase and a card is raised.
		if(part.fase==1 && carts.hayCartaSeleccionada()){
			String card=carts.mano[carts.dameCartaSeleccionada()]; 
			// mano entries carry the six-character carta_ prefix, so substring(6) gives back the
			// plain card code that the pile and hand updates expect.
			card=card.substring(6); // Quito el prefijo carta_
			// Actualiza visual y matrices
			carts.actualizaDescartesInd(card);
			carts.actualizaManoInd(card, 0); // 0 es id de mi propio jugador
			// Cambio fase
			baccion.setVisibility(View.GONE);
			// Hiding the button and setting activa to 0 stop further card taps until the next
			// phase is set up.
			activa=0;
			// Compruebo si tengo combi
			int combina=carts.cuantasCartasCombinaMano(carts.imanos[part.habla]); 
			// Establezco botones a mostrar
			if(combina==7){
				// Tengo chinchón
				part.fase=2;
				// Fase 2 waits for decisionJugador(int): the cut and continue buttons are shown
				// and no timer moves the turn on, so play pauses until seat 0 chooses.
				baccionCortar.setVisibility(View.VISIBLE);
				baccionSeguir.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_seguir));
			}
			else if(CORTAR_CHINCHON==0 && combina==6){
				// Tengo opción a cortar
				part.fase=2;
				baccionCortar.setVisibility(View.VISIBLE);
				baccionSeguir.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_seguir));
			}
			else{
				// Voy a seguir
				part.fase=0;
				// Without a cut option the turn passes at once to the next seat still in play, the
				// same modulo walk used for computer seats.
				part.habla=(part.habla+1)%4; // Elijo siguiente habla que siga
				while(!part.siguen[part.habla]){
					part.habla=(part.habla+1)%4;
				}
			}
			// Actualizo estados
			actualizaHabla();
			actualizaMano();	
			actualizaAtras();
			actualizaJuego();
		}
		
	}
	
	// Cuando el jugador pulsa cortar o seguir
	private void decisionJugador(int decide){

		// Only reacts in fase 2, so a stray press of the cut or continue buttons in another phase
		// does nothing; decide is 0 for continue and 1 for cut.
		if(part.fase==2){
			// Cambio fase
			baccionCortar.setVisibility(View.GONE);
			baccionSeguir.setVisibility(View.GONE);
			baccion.setVisibility(View.GONE);
			activa=0;
			// Si cojo decido seguir o cortar
			if(decide==0){
				// Voy a seguir
				part.habla=(part.habla+1)%4; // Elijo siguiente habla que siga
				// Continuing passes the turn to the next seat in play and resets fase to 0 so that
				// seat starts by drawing.
				while(!part.siguen[part.habla]){
					part.habla=(part.habla+1)%4;
				}
				part.fase=0;
				actualizaHabla();
				actualizaMano();	
				actualizaAtras();
				actualizaJuego();
			}
			else if(decide==1){
				// Voy a cortar
				muestraCartasCorta(part.habla);
			}			
		}
		
	}
	
	// Muestra las cartas de todos tras cortar el ganador
	private void muestraCartasCorta(int gana){
		
		// muestro cartel
		if(gana!=0){
			// The banner over an opponent's button only makes sense for computer seats, so seat 0
			// only gets the text line below.
			cartelCorto(gana);
		}
		
		// Muestro cartas final
		if(gana==0){
			// Seat 0 gets the l_cortas string and the others l_corta, followed by the cutter's
			// name.
			taccion.setText(getString(R.string.l_cortas)+" "+part.nombres[0]+" !");
		}
		else if(gana==1){
			taccion.setText(getString(R.string.l_corta)+" "+part.nombres[1]+" !");
		}
		else if(gana==2){
			taccion.setText(getString(R.string.l_corta)+" "+part.nombres[2]+" !");
		}
		else if(gana==3){
			taccion.setText(getString(R.string.l_corta)+" "+part.nombres[3]+" !");
		}
		// The deck, discard pile and their counters are hidden so the revealed hands have the
		// table to themselves.
		taccion.setVisibility(View.VISIBLE);
		tnum_desc.setVisibility(View.GONE);
		tnum_mazo.setVisibility(View.GONE);
		mazoJ.setVisibility(View.GONE);
		cartaJ.setVisibility(View.GONE);
		// Row i belongs to seat i+1: every face-down row is hidden, and only seats still in play
		// have their hand turned face up.
		for(int i=0;i<3;i++){
			for(int j=0;j<8;j++){
				atras[i][j].setVisibility(View.GONE);
			}
			if(part.siguen[i+1]){
				actualizaFinal(i+1);
			}
		}
		
		// Scoring and the delayed results screen follow straight away; seat 0's own hand stays in
		// manos and is not redrawn here.
		terminaPartida();
		
	}
	
	// Muestra cartel de corte por jugador
	private void cartelCorto(int id_jug){
		
		// Only the cutter's label is made visible, but all three get the same text so the next
		// visible one already reads correctly.
		if(id_jug==1){
			tjug1.setVisibility(View.VISIBLE);
		}
		else if(id_jug==2){
			tjug2.setVisibility(View.VISIBLE);
		}
		else if(id_jug==3){
			tjug3.setVisibility(View.VISIBLE);
		}
		tjug1.setText("close!");
		tjug2.setText("close!");
		tjug3.setText("close!");
		tjug1.bringToFront();
		tjug2.bringToFront();
		tjug3.bringToFront();
		
		// Paso actualizaciones tras un pequeño delay para visualización
		final Handler handler=new Handler(); 
		// ESTA ES LA FUNCIÓN CON EL RETRASO
		handler.postDelayed(new Runnable(){
			// The banner stays up for TIEMPO/2, 1500 ms at normal speed or 750 ms at fast speed,
			// then all three labels are hidden again.
			public void run(){
				// Pasos a ejecutar tras el retardo
				tjug1.setVisibility(View.GONE);
				tjug2.setVisibility(View.GONE);
				tjug3.setVisibility(View.GONE);
			}
		},TIEMPO/2); // Establezco el tiempo que quiero que haya de retardo	

	}
	
	// Calculo puntos de finalización 
	private void calculaPuntosPartida(){
		//Puntos y establecimiento de si siguen. Miro combinaciones por jugador y aumento los puntos.
		int cuantasCombo;
		// quien walks the four seats in step with i, from 0 to 3.
		int quien=0;
		for(int i=0;i<4;i++){
			// Miro cuantas combinaciones tiene la mano final
			cuantasCombo=carts.cuantasCartasCombinaMano(carts.imanos[quien]);
			// Seats already out are not scored, so their totals stay frozen.
			if(part.siguen[quien]){				
				// Seven combining cards lower the total: by 50 when they also form a seven-card
				// run (tieneEscaleraDe), by 10 otherwise.
				if(cuantasCombo==7){
					if(carts.tieneEscaleraDe(7, carts.imanos[quien])){
						part.puntos[quien]=part.puntos[quien]-50; // Le quito 50 puntos por chinchón
					}
					else{
						part.puntos[quien]=part.puntos[quien]-10; // Le quito 10 puntos por combo
					}
				}
				else{
					// Sumar tantos puntos como cartas por fuera de combo
					part.puntos[quien]=part.puntos[quien]+carts.cuantosPuntosSuma(carts.imanos[quien],cuantasCombo);
				}
				// El que excede los puntos deja de seguir
				if(part.puntos[quien]>LIMITE_PUNTOS){
					// Strictly above the limit removes the seat: with a limit of 50, 45 plus 8
					// gives 53 and the seat is out, while a total of exactly 50 stays in.
					part.siguen[quien]=false;
				}
			}
			quien++;
		}
	}
	
	// La partida se ha terminado
	private void terminaPartida(){
		
		// Recalculo puntos
		calculaPuntosPartida();
		
		// Paso actualizaciones tras un pequeño delay para visualización
		final Handler handler=new Handler(); 
		// ESTA ES LA FUNCIÓN CON EL RETRASO
		handler.postDelayed(new Runnable(){
			// The five-second wait lets the revealed hands be seen before the results list
			// replaces the table.
			public void run(){
				// Pasos a ejecutar tras el retardo
				// Nothing more, and no ad, once the match has been left.
				if(isFinishing()) return;
				// Cambio de activity data resultados
				for(int i=0;i<8;i++){
					manos[i].setVisibility(View.INVISIBLE);
					atras[0][i].setVisibility(View.INVISIBLE);
					atras[1][i].setVisibility(View.INVISIBLE);
					atras[2][i].setVisibility(View.INVISIBLE);
					if(i!=7){
						cfinal[0][i].setVisibility(View.INVISIBLE);
						cfinal[1][i].setVisibility(View.INVISIBLE);
						cfinal[2][i].setVisibility(View.INVISIBLE);
					}
				}
				bjug1.setVisibility(Button.GONE);
				bjug2.setVisibility(Button.GONE);
				bjug3.setVisibility(Button.GONE);
				ijug1.setVisibility(ImageView.GONE);
				ijug2.setVisibility(ImageView.GONE);
				ijug3.setVisibility(ImageView.GONE);
				taccion.setVisibility(View.GONE);
				// The yes button deals a new round through nuevaPartida and the no button leaves
				// or shows the final dialog.
				bsi.setVisibility(View.VISIBLE);
				bno.setVisibility(View.VISIBLE);
				listaJugs.setVisibility(View.VISIBLE);
				tresultado.setVisibility(View.VISIBLE);
				tespera.setVisibility(View.VISIBLE);
				tespera.setText("Keep playing?");
				reltermina.setVisibility(View.VISIBLE);
				// Recargo jugadores segun altura
				recargaJugadoresTermina();
				
				// Interstitial Show 1 de cada 5 veces
				if(interstitial.isLoaded() && (Util.aleatorio(0,4)==4)){
					interstitial.show();
				}				
				
			}
		},5000); // Establezco el tiempo que quiero que haya de retardo	
	}
			
	// Siguiente partida
	private void nuevaPartida(){
		
		// Seat 0 out of the match ends it with the eliminated dialog, before any check of the
		// other seats.
		if(!part.siguen[0]){
			// Eliminado
			cargaVentanaEliminado(0);
		}
		else{	
			// Miro si quedan jugadores que sigan
			if(part.quedanSiguen()){		
				// Hago visibles
				bjug1.setVisibility(View.VISIBLE);
				bjug2.setVisibility(View.VISIBLE);
				bjug3.setVisibility(View.VISIBLE);
				ijug1.setVisibility(ImageView.VISIBLE);
				ijug2.setVisibility(ImageView.VISIBLE);
				ijug3.setVisibility(ImageView.VISIBLE);
				// Inicializo inicio partida
				listaJugs.setVisibility(View.GONE);
				tresultado.setVisibility(View.GONE);
				tespera.setVisibility(View.GONE);
				tresultado.setVisibility(View.GONE);
				listaJugs.setVisibility(View.GONE);
				reltermina.setVisibility(View.GONE);
				// Inicializo cartas y elementos
				iniciaCartas();
				initJuego();
				initAtras();
				initFinal();
				initMano();
				initJugadores();
				// El jugador actual es aleatorio e inicializo papel cartas
				part.habla=Util.aleatorio(0, 3);
				// Si el elegido ya no sigue elijo otro
				while(!part.siguen[part.habla]){
					part.habla=(part.habla+1)%4;
				}
				part.fase=0; 		
				// Actualizo datos
				actualizaJuego();
				actualizaMano();	
				actualizaHabla();
				actualizaAtras();
				actualizaAjustes();
			}
			else{
				// No quedan jugadores que sigan
				cargaVentanaGanador(0);
			}
		}
		
	}
	// ****************************************
	// ****************************************
	
	
	// FUNCIONES DE INICIALIZACIÓN DE ELEMENTOS VISUALES
	// *************************************************
	// *************************************************
	// Inicializo zona de juego
	private void initJuego(){
				
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		// Mazo y carta descartada
		mazoJ = (ImageView) findViewById(R.id.mazoJ);
		// The deck and the discard pile sit side by side under the top bar. On a 720 x 1280 screen
		// each is 216 x 281 px, the deck is 213+51 = 264 px from the top and 102+32 = 134 px from
		// the left, and the discard pile follows 28 px to its right.
		cartaJ= (ImageView) findViewById(R.id.cartaJ);

		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*30/100,myHeight*22/100);
		params.topMargin=myHeight/6+myHeight/25;
		params.leftMargin=myWidth/7+myWidth/22;
		mazoJ.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(myWidth*30/100,myHeight*22/100);
		// RIGHT_OF places the discard pile relative to the deck, so moving the deck moves both.
		params1.addRule(RelativeLayout.RIGHT_OF,mazoJ.getId());
		params1.topMargin=myHeight/6+myHeight/25;
		params1.leftMargin=myWidth/25;
		cartaJ.setLayoutParams(params1);
		mazoJ.setVisibility(View.VISIBLE);
		cartaJ.setVisibility(View.VISIBLE);
				
		// Textos
		taccion = (TextView) findViewById(R.id.taccion);
		tnum_mazo = (TextView) findViewById(R.id.tnum_mazo);
		tnum_desc = (TextView) findViewById(R.id.tnum_desc);

		
		// Textos
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(taccion.getLayoutParams());
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.topMargin=myHeight/2-myHeight/20;
		taccion.setLayoutParams(params2);
		// Text sizes are given in raw pixels as a share of the width, so on 720 px this is 43 px
		// and scales with the screen instead of the font setting.
		taccion.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		taccion.setVisibility(View.VISIBLE);
		taccion.setTypeface(type2);
		
		
		// The counters take the width of their pile and sit slightly above it; on 1280 px high
		// that is 213-12 = 201 px from the top against 264 px for the piles.
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(myWidth*30/100,tnum_mazo.getLayoutParams().height);
		params3.topMargin=myHeight/6-myHeight/100;
		params3.leftMargin=myWidth/7+myWidth/22;
		tnum_mazo.setLayoutParams(params3);
		tnum_mazo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tnum_mazo.setVisibility(View.VISIBLE);
		tnum_mazo.setGravity(Gravity.CENTER);
		tnum_mazo.setTypeface(type2);
		
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(myWidth*30/100,tnum_desc.getLayoutParams().height);
		params4.addRule(RelativeLayout.RIGHT_OF,tnum_mazo.getId());
		params4.topMargin=myHeight/6-myHeight/100;
		params4.leftMargin=myWidth/25;
		tnum_desc.setLayoutParams(params4);
		tnum_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tnum_desc.setVisibility(View.VISIBLE);
		tnum_desc.setGravity(Gravity.CENTER);
		tnum_desc.setTypeface(type2);
		
	}
	
	// Inicializo zona de atras de oponentes
	private void initAtras(){

		// Views are found by composed id names: row i and slot j use "atras" followed by i and j,
		// so row 1 slot 3 is atras13.
		atras = new ImageView[3][8];
	
		// Asigno imagenes pantalla con identificadores
		for(int i=0;i<3;i++){	
			for(int j=0;j<8;j++){
				atras[i][j] = (ImageView) findViewById(getResources().getIdentifier("atras"+i+j, "id", getPackageName()));
			}
		}
		
		// Ubico las manos
		int top=0;
		// Row 0 stacks up the right edge: each slot is 12% of the height above the previous one
		// divided by 3. At 1280 px the step is 140/3 = 46 px, so slot 0 is at 576 px and slot 7 at
		// 576-322 = 254 px.
		for(int i=0;i<8;i++){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*6/100,myHeight*7/100);
			params.topMargin=myHeight*45/100-top;
			params.leftMargin=myWidth-myWidth*6/100;
			atras[0][i].setLayoutParams(params);
			top=top+(myHeight*11/100)/3;
			atras[0][i].setVisibility(View.VISIBLE);
		}
		int left=0;
		// Row 1 runs right to left across the top; at 720 px wide the step is 136/3 = 45 px, so
		// slot 0 starts at 504 px and slot 7 at 189 px.
		for(int i=0;i<8;i++){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*12/100,myHeight*4/100);
			params.topMargin=myHeight*6/100;
			params.leftMargin=myWidth*70/100-left;
			atras[1][i].setLayoutParams(params);
			left=left+(myWidth*19/100)/3;
			atras[1][i].setVisibility(View.VISIBLE);
		}
		top=0;
		// Row 2 mirrors row 0 on the left edge; no leftMargin is set, so it stays at 0.
		for(int i=0;i<8;i++){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*6/100,myHeight*7/100);
			params.topMargin=myHeight*45/100-top;
			atras[2][i].setLayoutParams(params);
			top=top+(myHeight*11/100)/3;
			atras[2][i].setVisibility(View.VISIBLE);
		}

	}
	
	// Inicializo zona de oponentes
	private void initFinal(){

		// Ids follow the same pattern as the face-down cards, "final" plus row and slot.
		cfinal = new ImageView[3][7];
	
		// Asigno imagenes pantalla con identificadores
		for(int i=0;i<3;i++){	
			for(int j=0;j<7;j++){
				cfinal[i][j] = (ImageView) findViewById(getResources().getIdentifier("final"+i+j, "id", getPackageName()));
			}
		}
		
		// Ubico las manos
		int top=0;
		// The revealed column for seat 1 sits inward from the right edge; at 720 px wide it starts
		// 720-172 = 548 px from the left with cards 129 x 102 px, stacking upward from 537 px.
		for(int i=0;i<7;i++){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*18/100,myHeight*8/100);
			params.topMargin=myHeight*42/100-top;
			params.leftMargin=myWidth-myWidth*24/100;
			cfinal[0][i].setLayoutParams(params);
			top=top+(myHeight*11/100)/3;
			cfinal[0][i].setVisibility(View.INVISIBLE);
			cfinal[0][i].setAlpha(255);
			cfinal[0][i].setBackgroundColor(Color.alpha(0));
			// Each slot gets a rotated placeholder bitmap now; the row index doubles as the
			// rotation choice in giraCarta, so each row faces its own side of the table.
			giraCarta(cfinal[0][i],0,"carta_1o");
		}
		int left=0;
		for(int i=0;i<7;i++){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*12/100,myHeight*10/100);
			params.topMargin=myHeight*8/100;
			// The top row steps left from 63% of the width, 453 px on a 720 px screen, by the same
			// 45 px as the face-down row.
			params.leftMargin=myWidth*63/100-left;
			cfinal[1][i].setLayoutParams(params);
			left=left+(myWidth*19/100)/3;
			cfinal[1][i].setVisibility(View.INVISIBLE);
			cfinal[1][i].setAlpha(255);
			cfinal[1][i].setBackgroundColor(Color.alpha(0));
			giraCarta(cfinal[1][i],1,"carta_1o");
		}
		top=0;
		for(int i=0;i<7;i++){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*18/100,myHeight*8/100);
			params.topMargin=myHeight*42/100-top;
			params.leftMargin=myWidth*24/100-myWidth*18/100;
			cfinal[2][i].setLayoutParams(params);
			top=top+(myHeight*11/100)/3;
			cfinal[2][i].setVisibility(View.INVISIBLE);
			cfinal[2][i].setAlpha(255);
			cfinal[2][i].setBackgroundColor(Color.alpha(0));
			giraCarta(cfinal[2][i],2,"carta_1o");
			cfinal[2][i].bringToFront();
			
		}
		// Bringing the slots forward again from 6 down to 0 leaves slot 0 drawn over all the
		// others in this row.
		for(int i=6;i>=0;i--){
			cfinal[2][i].bringToFront();
		}

	}
	
	// Iniciamos la mano
	private void initMano() {
		
		manos = new ImageView[8];
		
		// Mano
		for(int j=0;j<8;j++){
			// Eight hand slots, "mano0" to "mano7", the most cards seat 0 can hold right after a
			// draw.
			manos[j] = (ImageView) findViewById(getResources().getIdentifier("mano"+j, "id", getPackageName()));
		}

	}
	
	// Inicializo zona de jugadores
	private void initJugadores(){
		
		// Cargo jugadores y avatares
		bjug1.setVisibility(Button.VISIBLE);
		// All three opponents are shown first and then hidden when out; INVISIBLE keeps their
		// space in the layout, so the labels placed RIGHT_OF these buttons keep their positions.
		ijug1.setVisibility(ImageView.VISIBLE);
		bjug2.setVisibility(Button.VISIBLE);
		ijug2.setVisibility(ImageView.VISIBLE);
		bjug3.setVisibility(Button.VISIBLE);
		ijug3.setVisibility(ImageView.VISIBLE);
		ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));
		ijug2.setImageResource(Avatares.getAvatar(part.imagenes[2]));
		ijug3.setImageResource(Avatares.getAvatar(part.imagenes[3]));	

		// Si alguno no sigue lo invisible
		if(!part.siguen[1]){
			bjug1.setVisibility(Button.INVISIBLE);
			ijug1.setVisibility(ImageView.INVISIBLE);
		}
		if(!part.siguen[2]){
			bjug2.setVisibility(Button.INVISIBLE);
			ijug2.setVisibility(ImageView.INVISIBLE);
		}
		if(!part.siguen[3]){
			bjug3.setVisibility(Button.INVISIBLE);
			ijug3.setVisibility(ImageView.INVISIBLE);
		}
		
	}	
	// *************************************************
	// *************************************************


	// FUNCIONES DE ACTUALIZACIÓN DE DATOS DE ELEMENTOS VISUALES
	// *********************************************************
	// *********************************************************
	
	// Actualizamos ajustes
	private void actualizaAjustes(){ 
		
		// Mido tiempo entre turnos 
		if(pref.getInt("velocidad", 0)==0){
			// TIEMPO is read each time a delay is posted, so a step already queued keeps the old
			// value and only later steps change speed.
			TIEMPO=3000;
		}
		else{
			TIEMPO=1500;
		}
		
		// Modifico color de la mesa
		if(pref.getInt("color_mesa", 0)==0){
			// Preference 0 gives the default table image and any other value the blue one.
			mesa.setImageResource(R.drawable.mesa);
		}
		else{
			mesa.setImageResource(R.drawable.mesa_azul);
		}
		
	}
	
	// Actualiza imagenes y numero mano centrada
	private void actualizaMano(){
		
		// Miro si hay carta subida y la bajo
		if(carts.hayCartaSeleccionada()){
			// A raised card is lowered first so that after sorting no slot keeps a raised margin
			// and the selection is cleared.
			bajaCarta(carts.dameCartaSeleccionada());
		}
				
		// Ordeno las cartas 
		if(carts.numeroCartas()>0){
			// Empty slots are compacted before the chosen order is applied; the tipo_orden
			// preference picks number-and-suit order for 0 and number order otherwise.
			carts.ordenaCartasVacias();
		}
		// Ordenamos segun preferencias de ordenación
		if(pref.getInt("tipo_orden", 0)==0){
			carts.ordenaCartasNumeroPalo();
		}
		else{
			carts.ordenaCartasNumero();
		}

		for(int i=0;i<carts.numeroCartas();i++){
			// Each image is resolved from the drawable name kept in carts.mano; only the first
			// numeroCartas slots are refreshed, and ajustaManoPantalla decides what happens to
			// slot 7.
			manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable", getPackageName())));
			manos[i].setVisibility(View.VISIBLE);
		}
		
		// Ajusto tamaños cartas a numero de cartas de la mano
		ajustaManoPantalla(carts.numeroCartas());
		
	}	
		
	// Actualiza juego (cartas actuales y mazo) 
	private void actualizaJuego(){

		// Both piles go back to full opacity, which clears any dimming from a draw.
		mazoJ.setAlpha(255);
		cartaJ.setAlpha(255);
		
		// Miro descartes en busca de cartas para mostrar
		if(carts.descartes.size()>0){
			cartaJ.setVisibility(View.VISIBLE);
			// The top discard is drawn from its card code with the carta_ prefix, the same naming
			// used for the hand.
			cartaJ.setImageResource(getResources().getIdentifier("carta_"+carts.descartes.get(carts.descartes.size()-1), "drawable", getPackageName()));
			
		}
		else{
			// No hay carta para mostrar
			cartaJ.setVisibility(View.GONE);
		}
		
		// Miro si está el mazo vacío o no
		if(carts.maxActual==40){
			// With maxActual 40 the stack image depends on indiceActual only: above 38 shows
			// mazo_2, 36 to 38 mazo_1 and anything lower mazo_0, and the deck never hides in this
			// branch.
			if(carts.indiceActual>38){
				mazoJ.setImageResource(R.drawable.mazo_2);
			}
			else if(carts.indiceActual>35){
				mazoJ.setImageResource(R.drawable.mazo_1);
			}
			else{
				mazoJ.setImageResource(R.drawable.mazo_0);
			}
		}
		else{
			// Other decks pick the image by position against maxActual; with maxActual 30,
			// indiceActual 4 shows mazo_0, 20 mazo_1, 29 mazo_2, and 30 or more hides the deck.
			if(carts.indiceActual<6){
				mazoJ.setImageResource(R.drawable.mazo_0);
				mazoJ.setVisibility(View.VISIBLE);
			}
			else if(carts.indiceActual<carts.maxActual-1){
				mazoJ.setImageResource(R.drawable.mazo_1);
				mazoJ.setVisibility(View.VISIBLE);
			}
			else if(carts.indiceActual==carts.maxActual-1){
				mazoJ.setImageResource(R.drawable.mazo_2);
				mazoJ.setVisibility(View.VISIBLE);
			}
			else{
				// No hay mazo
				mazoJ.setVisibility(View.GONE);
			}
		}
		
		// The counters show the pile size and maxActual minus indiceActual; with 40 and 30 the
		// deck label reads 10.
		tnum_desc.setText(""+carts.descartes.size());
		tnum_mazo.setText(""+(carts.maxActual-carts.indiceActual));
		
	}
	
	// Actualiza datos de quien habla
	private void actualizaHabla(){
		
		// The speaker panel shows the name and avatar of part.habla; the countdown line is hidden
		// for seat 0, which has no time limit.
		tinfohabla.setVisibility(View.VISIBLE);
		tnombrehabla.setVisibility(View.VISIBLE);
		ihabla.setVisibility(View.VISIBLE);
		if(part.habla!=0){
			ttiempohabla.setVisibility(View.VISIBLE);
		}
		else{ // Si soy yo no hay tiempo
			ttiempohabla.setVisibility(View.INVISIBLE);
		}
		tinfohabla.setText("Speak");
		tnombrehabla.setText(part.nombres[part.habla]);
		int avatar=part.imagenes[part.habla]; 
		// An avatar index of -1 falls back to the sombra image instead of a lookup in Avatares.
		if(avatar!=-1){
			ihabla.setImageResource(Avatares.getAvatar(avatar));
		}	
		else{
			ihabla.setImageResource(R.drawable.sombra);
		}
		// Inicio el timer
		ttiempohabla.setText("00:03");
		// Preset text and a four-second countdown; the timer then overwrites the text with the
		// whole seconds left on each tick.
		iniciaTimer(0,4);
		
		if(part.habla==0){
			// For seat 0 the phase decides input: fase 0 enables pile taps (activa 2) without the
			// action button, fase 1 enables card picking (activa 1) with the button; fase 2 is
			// left as decisionJugador set it.
			if(part.fase==0){
				taccion.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_roba));
				activa=2;
				baccion.setVisibility(View.GONE);
			}
			else if(part.fase==1){
				taccion.setVisibility(View.VISIBLE);
				taccion.setText(getString(R.string.m_eliges_tira));
				activa=1;
				baccion.setVisibility(View.VISIBLE);
			}
		}
		else{
			// Si lo desactiva por si ha elegido robar del mazo
			if(carts.hayCartaSeleccionada()){
				// A card left raised by seat 0 is unselected in the model so no selection carries
				// into a computer turn.
				carts.setCartaSeleccionada(carts.dameCartaSeleccionada(),false);
			}
			// Touch input is off during computer turns so taps cannot change seat 0's cards.
			activa=0;
			baccion.setVisibility(View.GONE);
			taccion.setVisibility(View.GONE);
			// Paso actualizaciones tras un pequeño delay para visualización
			final Handler handler=new Handler(); 
			// ESTA ES LA FUNCIÓN CON EL RETRASO
			handler.postDelayed(new Runnable(){
				// Each call for a computer seat posts exactly one siguienteHabla after TIEMPO,
				// which calls back here after its step; calling this twice in one step would make
				// the seat play twice.
				public void run(){
					// Pasos a ejecutar tras el retardo
					// The chain of CPU turns ends once the match has been left.
					if(part.habla!=-1 && !isFinishing()){
						// The chain stops when part.habla is -1 or the activity is finishing, so
						// no moves run against a closed screen.
						siguienteHabla();
					}
				}
			},TIEMPO); // Establezco el tiempo que quiero que haya de retardo			
		}	
		
	}
	
	// Actualiza imagenes de zona atras
	private void actualizaAtras(){

		// Every slot is reset to visible with the idle image before counts and the speaker
		// highlight are applied, so cards hidden in an earlier redraw come back when a hand grows.
		for(int i=0;i<3;i++){	
			for(int j=0;j<8;j++){
				atras[i][j].setVisibility(View.VISIBLE);
			}
		}
		for(int j=0;j<8;j++){
			atras[0][j].setVisibility(View.VISIBLE);
			atras[1][j].setVisibility(View.VISIBLE);
			atras[2][j].setVisibility(View.VISIBLE);
			atras[0][j].setImageResource(R.drawable.atras0_d);
			atras[1][j].setImageResource(R.drawable.atras0_f);
			atras[2][j].setImageResource(R.drawable.atras0_i);		
		}
		
		// Ajusto el numero de cartas tapadas de cada oponente
		actualizaNumeroAtras(0,carts.numeroCartasInd(1));
		// Row i shows seat i+1's card count, trimmed by actualizaNumeroAtras.
		actualizaNumeroAtras(1,carts.numeroCartasInd(2));
		actualizaNumeroAtras(2,carts.numeroCartasInd(3));		
		
		//Miro quien está activo
		if(part.habla!=0){
			if(part.habla==1){
				for(int i=0;i<8;i++){
					atras[0][i].setImageResource(R.drawable.atras1_d);
				}
			}
			else if(part.habla==2){
				for(int i=0;i<8;i++){
					atras[1][i].setImageResource(R.drawable.atras1_f);
				}
			}
			else if(part.habla==3){
				for(int i=0;i<8;i++){
					atras[2][i].setImageResource(R.drawable.atras1_i);
				}
			}
		}
		
		// Si no sigue lo borro
		if(!part.siguen[1]){
			// Seats out of the match hide their whole row, after the trimming, so no card of
			// theirs is left showing.
			for(int j=0;j<8;j++){
				atras[0][j].setVisibility(View.INVISIBLE);
			}
		}
		if(!part.siguen[2]){
			for(int j=0;j<8;j++){
				atras[1][j].setVisibility(View.INVISIBLE);
			}
		}
		if(!part.siguen[3]){
			for(int j=0;j<8;j++){
				atras[2][j].setVisibility(View.INVISIBLE);
			}
		}
		
		
	}
	
	// Actualiza cartas boca arriba final
	private void actualizaFinal(int quien){
	
		// Establezco todas como visibles en caso de que lo haya desactivado
		for(int j=0;j<7;j++){
			// quien is a seat number 1 to 3, and row quien-1 holds its revealed cards.
			cfinal[quien-1][j].setVisibility(View.VISIBLE);
		}
		
		// Cargo prioridad resultados
		for(int j=0;j<7;j++){
			cfinal[quien-1][j].setVisibility(View.VISIBLE);
			cfinal[quien-1][j].setAlpha(255);
			cfinal[quien-1][j].setBackgroundColor(Color.alpha(0));
		}
		
		// Pongo mano ordenada
		String p_mano[]=carts.ordenaCartasVacias(carts.imanos[quien]);
		// The hand is shown with empty slots compacted and then sorted by number, whatever sort
		// order seat 0 uses for its own hand.
		p_mano=carts.ordenaCartasNumero(p_mano);
		for(int i=0;i<7;i++){
			Log.d("YYY","actualizaFinal: carta_"+p_mano[i]);
			cfinal[quien-1][i].setImageResource(getResources().getIdentifier("carta_"+p_mano[i], "drawable", getPackageName()));
			// giraCarta replaces the image set just above with a rotated bitmap of the same card,
			// turned to face this seat's side of the table.
			giraCarta(cfinal[quien-1][i],quien-1,"carta_"+p_mano[i]); 	
			cfinal[quien-1][i].setVisibility(View.VISIBLE);
		}	
		
		// Pongo numero de cartas tapadas
		actualizaNumeroFinal(quien-1,7);
		
	}
	
	// Actualiza numero final según cartas
	private void actualizaNumeroFinal(int quien, int cuantas){
		
		// Slots from cuantas to 6 are hidden and the whole row is shifted by quita steps to keep
		// the visible cards balanced; with cuantas 5, slots 6 and 5 are hidden and quita is 2.
		int quita=7-cuantas;

		// Quito cartas delante
		for(int i=6;i>=cuantas;i--){
			cfinal[quien][i].setVisibility(View.INVISIBLE);
		}
		
		// Ubico las manos
		if(quien==0){
			for(int i=0;i<7;i++){
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)cfinal[0][i].getLayoutParams();
				// The shift reads the current margins, so repeated calls with cuantas below 7 add
				// up; side columns move by a sixth of the card height per hidden card and the top
				// row by a quarter of the card width.
				params.topMargin=params.topMargin-(cfinal[0][i].getLayoutParams().height/6)*quita;
				cfinal[0][i].setLayoutParams(params);
			}
		}
		else if(quien==1){
			for(int i=0;i<7;i++){
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)cfinal[1][i].getLayoutParams();
				params.leftMargin=params.leftMargin-(cfinal[1][i].getLayoutParams().width/4)*quita;
				cfinal[1][i].setLayoutParams(params);
			}
		}
		else if(quien==2){
			for(int i=0;i<7;i++){
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)cfinal[2][i].getLayoutParams();
				params.topMargin=params.topMargin-(cfinal[2][i].getLayoutParams().height/6)*quita;
				cfinal[2][i].setLayoutParams(params);
			}
		}
		
		
	}

	// Ajusto visualización en pantalla de mano
	private void ajustaManoPantalla(int cuantas){
		
		// Eight cards use a step of 34% of the width over 3; at 720 px that is 244/3 = 81 px, so
		// the last card starts at 567 px and ends at 711 px, inside the screen.
		if(cuantas==8){
			int left=0;
			for(int i=0;i<cuantas;i++){
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;
				manos[i].setLayoutParams(params);
				left=left+(myWidth*34/100)/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
		}
		else if(cuantas==7){
			int left=0;
			for(int i=0;i<cuantas;i++){
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth*20/100,myHeight*17/100);
				params.topMargin=myHeight*60/100;
				params.leftMargin=left;
				manos[i].setLayoutParams(params);
				// Seven cards spread wider with 40% over 3, 96 px at 720 px, so the last card
				// starts at 576 px and its 144 px width ends exactly at 720 px.
				left=left+(myWidth*40/100)/3;
				manos[i].bringToFront();
				manos[i].setVisibility(View.VISIBLE);
			}
			// With seven cards the eighth slot still holds its old image, so it is hidden; other
			// counts leave the layout as it was.
			manos[7].setVisibility(View.INVISIBLE);
		}
		
	}
	
	// Actualizo imágenes de mis cartas
	private void actualizaCartasMano(){
				
		// Refreshes only the images of seat 0's cards, with no sort and no layout change, for
		// callers that handle those themselves.
		for(int i=0;i<carts.numeroCartas();i++){
			manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable", getPackageName())));
			manos[i].setVisibility(View.VISIBLE);
		}
		
	}

	// Actualiza número cartas tapadas de un oponente
	private void actualizaNumeroAtras(int quien, int cuantas){
		
		// Hides 8 minus cuantas slots, alternating between the left and right ends so the
		// remaining cards stay centred; with cuantas 5 it hides slots 0, 7 and 1, leaving 2 to 6.
		// cuantas is expected between 0 and 8.
		int quita=8-cuantas;
		// Quito cartas de los lados para que quede equilibrado
		int izq=0,der=7;
		for(int i=0;i<quita;i++){
			if(i%2==0){
				atras[quien][izq].setVisibility(View.INVISIBLE);
				izq++;
			}
			else{
				atras[quien][der].setVisibility(View.INVISIBLE);
				der--;
			}
		}
		
	}

	// Recarga y ordena jugadores
	private void recargaJugadoresTermina(){

		// Miro resultado de acuerdo a puntos
		final ArrayList<DTOjug> values=new ArrayList<DTOjug>();
		// Seat 0 is flagged 0 and the computer seats 1 in the fourth argument, and each entry
		// carries its current total.
		values.add(new DTOjug(part.nombres[0],part.imagenes[0], "",0,part.puntos[0]));
		for(int i=1;i<4;i++){
			values.add(new DTOjug(part.nombres[i],part.imagenes[i],"",1,part.puntos[i]));
		}
		// Ascending by points, so the lowest total comes first; Collections.sort is stable, so
		// equal totals keep seat order.
		Collections.sort(values,new Comparator<DTOjug>(){
			public int compare(DTOjug o1, DTOjug o2){
				int p1,p2;
				// Puntos
				p1=o1.puntos;
				p2=o2.puntos;
				return(p1-p2);
			}
		});
		// The adapter also receives the point limit and the screen size to lay out its rows.
		JugsItemAdapter adpt = new JugsItemAdapter(this,R.layout.lista_jugadores,values,LIMITE_PUNTOS,myHeight,myWidth);
		listaJugs.setAdapter(adpt);
		
	}
	// *********************************************************
	// *********************************************************
	
	
	// FUNCIONES COMPLEMENTARIAS DE ACTUALIZACIÓN DE DATOS
	// ***************************************************
	// ***************************************************
	// Baja carta
	public void bajaCarta(int cual){
		
		// A value of -1 means no card, so callers can pass dameCartaSeleccionada without checking
		// it first.
		if(cual>-1){
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) manos[cual].getLayoutParams();
			// Only the top margin changes, back to the 60% base of the hand; the left margin keeps
			// the slot's place in the fan.
			params.setMargins(params.leftMargin, myHeight*60/100, params.rightMargin, params.bottomMargin);
			manos[cual].setLayoutParams(params);
			carts.setCartaSeleccionada(cual,false);
		}
		
	}
	
	// Sube carta
	public void subeCarta(int cual){
		
		if(cual>-1){
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) manos[cual].getLayoutParams();
			// A raised card sits 7% of the height above the base; at 1280 px that is 768-89 = 679
			// px.
			params.setMargins(params.leftMargin, myHeight*60/100-myHeight*7/100, params.rightMargin, params.bottomMargin);
			manos[cual].setLayoutParams(params);
			carts.setCartaSeleccionada(cual,true);
		}
				
	}
	
	// Giro carta en bitmap para verla de lado
	public void giraCarta(ImageView ima,int angulo,String carta){
		
		// Orientation index to angle: 0 is -90 degrees for the right column, 1 is -180 for the top
		// row, 2 is 90 for the left column, and any other value keeps -90.
		int ang=-90;
		
		if(angulo==0){
			ang=-90;
		}
		else if(angulo==1){
			ang=-180;
		}
		else if(angulo==2){
			ang=90;
		}
		
		// Cargo la carta del resource tipo bitmap
		Bitmap bMap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(carta, "drawable", getPackageName()));
		
		// Genero matriz transformación
		Matrix xMatrix = new Matrix();
		// The matrix is reset before the rotation so the result depends only on the requested
		// angle.
		xMatrix.reset();
		
		// Establezco giro y la matriz donde se retornará el mapa de bits
		xMatrix.postRotate(ang, ima.getWidth(),ima.getHeight());
	    
	    // Creo el nuevo bitmap con la nueva ubicación de pixels
	    Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0,bMap.getWidth(), bMap.getHeight(), xMatrix, true);
		// The rotated copy replaces any previous image on the view, so this call must come after
		// setImageResource when both are used.
		ima.setImageBitmap(bMapRotate); 
		
	}
	
	// Timer para cambiar el valor de ttiempohabla
	private void iniciaTimer(int secs,int tiempo){
		
		// Cierro timer si ya tenía uno iniciado
		if(countDown!=null){
			// Only one countdown runs at a time; starting a new one cancels the previous so two
			// timers never write to ttiempohabla.
			countDown.cancel();
		}
		
		// The duration is tiempo minus secs seconds, 4000 ms for the call in actualizaHabla,
		// ticking every second.
		int count=tiempo-secs; // Cuenta atras
		countDown =new CountDownTimer(count*1000,1000){ // Duración en milisegundos
			
			public void onTick(long millisUntilFinished){
				// Each tick shows the whole seconds left, so 2500 ms reads "00:02"; the fixed
				// "00:0" prefix only fits values below 10.
				long res=millisUntilFinished/1000;
				if(res>=0){
					ttiempohabla.setText("00:0"+res);
				}
			}
			
			public void onFinish(){
			    
			}		
			
		}.start();
		
	}
	// ***************************************************
	// ***************************************************
	
	
	// FUNCIONES DE INICIALIZACIÓN VARIABLES DE OBJETOS VISUALES
	// *********************************************************
	// *********************************************************
	private void init(){ 
		
		// Elementos relativos al progreso
		iniciaToast();
		// All views are looked up once and cached in fields, so later methods can use them without
		// searching the layout again.
		progreso=(ProgressBar) findViewById(R.id.progreso);
		relhabla=(RelativeLayout) findViewById(R.id.relhabla);
		relhabla1=(RelativeLayout) findViewById(R.id.relhabla1);
		reltermina=(RelativeLayout) findViewById(R.id.reltermina);

		// Elementos ListView
		listaJugs=(ListView) findViewById(R.id.listaJugs);

		// Elementos relativos a los textos del menu
		tjug=(TextView) findViewById(R.id.tjug);
		tespera=(TextView) findViewById(R.id.tespera);
		tresultado=(TextView) findViewById(R.id.tresultado);
		tinfohabla=(TextView) findViewById(R.id.tinfohabla);
		ttiempohabla= (TextView) findViewById(R.id.ttiempohabla);
		tnombrehabla= (TextView) findViewById(R.id.tnombrehabla);
		tjug1=(TextView) findViewById(R.id.tjug1);
		tjug2=(TextView) findViewById(R.id.tjug2);
		tjug3=(TextView) findViewById(R.id.tjug3);
		
		// Elementos relativos a las imagenes del menu 
		madero=(ImageView) findViewById(R.id.madero);
		ijug1 = (ImageView) findViewById(R.id.ijug1);
		ijug2 = (ImageView) findViewById(R.id.ijug2);
		ijug3 = (ImageView) findViewById(R.id.ijug3);
		mesa= (ImageView) findViewById(R.id.mesa);
		avatar= (ImageView) findViewById(R.id.avatar);
		barra= (ImageView) findViewById(R.id.barra);
		ihabla= (ImageView) findViewById(R.id.ihabla);
		
		// Elementos relativos a los botones de menu
		bsi=(Button) findViewById(R.id.bsi);
		// Every button here follows one pattern: the pressed background on ACTION_DOWN, the normal
		// one and the action on ACTION_UP. The listener returns false so the button still gets the
		// events and keeps its own touch handling.
		bsi.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bsi.setBackgroundResource(R.drawable.boton_verde_rect);
					// Deals the next round, or ends the match, as decided in nuevaPartida.
					nuevaPartida();
				}
				return false;
			}
		});
		
		bno=(Button) findViewById(R.id.bno);
		bno.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bno.setBackgroundResource(R.drawable.boton_rojo_rect);
					// Leaving follows the same order as nuevaPartida: eliminated first, then
					// winner when part.quedanSiguen() is false, and otherwise a plain fade-out and
					// finish.
					if(!part.siguen[0]){
						cargaVentanaEliminado(0);
					}
					else if(!part.quedanSiguen()){
						cargaVentanaGanador(0);
					}
					else{
						overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
						finish();
					}
				}
				return false;
			}
		});
		
		baccion=(Button) findViewById(R.id.baccion);
		// The main action button confirms seat 0's discard; decisionJugador ignores it unless a
		// card is raised in fase 1.
		baccion.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					baccion.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					baccion.setBackgroundResource(R.drawable.boton_verde_rect);
					decisionJugador();
				}
				return false;
			}
		});
		// The three action buttons start hidden and are shown only by actualizaHabla and
		// decisionJugador.
		baccion.setVisibility(View.GONE);
		
		baccionSeguir=(Button) findViewById(R.id.baccionSeguir);
		// Continue and cut pass 0 and 1 to decisionJugador(int).
		baccionSeguir.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect);
					decisionJugador(0);
				}
				return false;
			}
		});
		baccionSeguir.setVisibility(View.GONE);
		
		baccionCortar=(Button) findViewById(R.id.baccionCortar);
		baccionCortar.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect);
					decisionJugador(1);
				}
				return false;
			}
		});
		baccionCortar.setVisibility(View.GONE);
		
		bjug1=(Button) findViewById(R.id.bjug1);
		bjug1.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bjug1.setBackgroundResource(R.drawable.customshapedark_press);
					// Elijo el jugador a mostrar segun mi posicion
					if(part.id_jug==0){
						cargaVentanaAvatar(1);
					}
					else if(part.id_jug==1){
						cargaVentanaAvatar(2);
					}
					else if(part.id_jug==2){
						cargaVentanaAvatar(3);
					}
					else if(part.id_jug==3){
						cargaVentanaAvatar(0);
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bjug1.setBackgroundResource(R.drawable.customshapedark);
					// The card is shown only while the button is held: releasing it cancels the
					// dialog opened on press.
					dialogAvatar.cancel();
				}
				return false;
			}
		});
		
		bjug2=(Button) findViewById(R.id.bjug2);
		bjug2.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bjug2.setBackgroundResource(R.drawable.customshapedark_press);
					// Elijo el jugador a mostrar segun mi posicion
					if(part.id_jug==0){
						cargaVentanaAvatar(2);
					}
					else if(part.id_jug==1){
						cargaVentanaAvatar(3);
					}
					else if(part.id_jug==2){
						cargaVentanaAvatar(0);
					}
					else if(part.id_jug==3){
						cargaVentanaAvatar(1);
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bjug2.setBackgroundResource(R.drawable.customshapedark);
					dialogAvatar.cancel();
				}
				return false;
			}
		});

		bjug3=(Button) findViewById(R.id.bjug3);
		bjug3.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bjug3.setBackgroundResource(R.drawable.customshapedark_press);
					// Elijo el jugador a mostrar segun mi posicion
					if(part.id_jug==0){
						cargaVentanaAvatar(3);
					}
					else if(part.id_jug==1){
						cargaVentanaAvatar(0);
					}
					else if(part.id_jug==2){
						cargaVentanaAvatar(1);
					}
					else if(part.id_jug==3){
						cargaVentanaAvatar(2);
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bjug3.setBackgroundResource(R.drawable.customshapedark);
					dialogAvatar.cancel();
				}
				return false;
			}
		});
		
		// Boton superior derecho de Cerrar
		bcerrar=(Button) findViewById(R.id.bcerrar);
		// The close button opens the same match summary as the back key.
		bcerrar.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
					cargaVentanaMenu();
				}
				return false;
			}
		});
		
		bajustes=(Button) findViewById(R.id.bajustes);
		// The options dialog leads to the order, speed, colour and rules dialogs.
		bajustes.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
					cargaVentanaOpciones();
				}
				return false;
			}
		});
		
	}
	
	private void adjust(){ 
		
		// Cargo fuentes c/ texto
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type3=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
				
		// Ajusto el tamaño del avatar
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/9,myHeight/14);
		// The avatar is a ninth of the width by a fourteenth of the height, 80 x 91 px on 720 x
		// 1280, at the top left of the bar.
		avatar.setLayoutParams(params);

		// Establezco nombre a la derecha del avatar
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		params1.addRule(RelativeLayout.RIGHT_OF,avatar.getId());
		params1.leftMargin=myWidth/50;
		params1.topMargin=myHeight/80;
		tjug.setLayoutParams(params1);
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tjug.setTypeface(type2);
 			
		
		// Tamaño botón de cerrar
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.topMargin=myHeight/140;
		params2.rightMargin=myWidth/100;
		bcerrar.setLayoutParams(params2);

		// Tamaño botón de ajustes
		RelativeLayout.LayoutParams params27=new RelativeLayout.LayoutParams(myWidth/12,myHeight/18);
		// The settings button sits two button-plus-margin widths from the right edge; at 720 px
		// that is 720-(60+7)*2 = 586 px, so it ends at 646 px, 7 px before the close button
		// starting at 653 px.
		params27.leftMargin=myWidth-(myWidth/12+myWidth/100)*2;
		params27.topMargin=myHeight/140;
		params27.rightMargin=myWidth/100;
		bajustes.setLayoutParams(params27);
		
		// Tamaño imagen barra
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(myWidth,myHeight/14);
		barra.setLayoutParams(params3);

		// Imagen mesa
		RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(myWidth,myHeight-myHeight/3+myHeight/30);
		params5.addRule(RelativeLayout.BELOW,barra.getId());
		mesa.setLayoutParams(params5);
		
		// Imagen separacion mesa
		RelativeLayout.LayoutParams params6=new RelativeLayout.LayoutParams(myWidth,myHeight/3);
		params6.addRule(RelativeLayout.BELOW,mesa.getId());
		madero.setLayoutParams(params6);
		
		// Texto de espera
		RelativeLayout.LayoutParams params7=new RelativeLayout.LayoutParams(tespera.getLayoutParams());
		params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params7.addRule(RelativeLayout.BELOW,listaJugs.getId());
		params7.topMargin=myHeight/40;
		tespera.setLayoutParams(params7);
		tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tespera.setTypeface(type2);
		
		// Texto de resultado
		RelativeLayout.LayoutParams params71=new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
		params71.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params71.addRule(RelativeLayout.BELOW,barra.getId());
		params71.topMargin=myHeight/30;
		tresultado.setLayoutParams(params71);
		tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tresultado.setTypeface(type2);
		
		// Modifico ListView cuando terminado partida
		RelativeLayout.LayoutParams params72=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/4+myHeight/50);
		params72.addRule(RelativeLayout.BELOW,barra.getId());
		params72.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params72.topMargin=myHeight/8;
		listaJugs.setLayoutParams(params72);
		
		// Posicionamiento y tamaño habla
		RelativeLayout.LayoutParams params20=new RelativeLayout.LayoutParams(myWidth/3,myHeight/8);
		// The speaker panel takes the right third below the table, starting at 480 px on 720 px
		// wide, beside the action buttons on the left.
		params20.leftMargin=myWidth/3*2;
		params20.addRule(RelativeLayout.BELOW,mesa.getId());
		relhabla.setLayoutParams(params20);	
		RelativeLayout.LayoutParams params21=new RelativeLayout.LayoutParams(myWidth/3,myHeight/8);
		relhabla1.setLayoutParams(params21);
		
		// Layouts de habla
		RelativeLayout.LayoutParams params22=new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
		params22.leftMargin=myWidth/60;
		params22.topMargin=myHeight/80;
		ihabla.setLayoutParams(params22);
		ihabla.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams params23=new RelativeLayout.LayoutParams(myWidth/3,tinfohabla.getLayoutParams().height);
		params23.addRule(RelativeLayout.RIGHT_OF,ihabla.getId());
		params23.leftMargin=myWidth/60;
		tinfohabla.setLayoutParams(params23);
		tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		tinfohabla.setVisibility(View.INVISIBLE);
		tinfohabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params24=new RelativeLayout.LayoutParams(myWidth/3,ttiempohabla.getLayoutParams().height);
		params24.addRule(RelativeLayout.BELOW,tinfohabla.getId());
		params24.addRule(RelativeLayout.RIGHT_OF,ihabla.getId());
		params24.leftMargin=myWidth/60;
		params24.topMargin=myHeight/80;
		ttiempohabla.setLayoutParams(params24);
		ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		ttiempohabla.setVisibility(View.INVISIBLE);
		ttiempohabla.setTypeface(type2);
		
		RelativeLayout.LayoutParams params25=new RelativeLayout.LayoutParams(myWidth/3,tnombrehabla.getLayoutParams().height);
		params25.addRule(RelativeLayout.BELOW,ihabla.getId());
		params25.leftMargin=myWidth/60;
		tnombrehabla.setLayoutParams(params25);
		tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		tnombrehabla.setVisibility(View.INVISIBLE);
		tnombrehabla.setTypeface(type2);
		
		// Tamaño del boton de acción principal
		RelativeLayout.LayoutParams params30=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/8);
		params30.addRule(RelativeLayout.BELOW,mesa.getId());
		baccion.setLayoutParams(params30);
		baccion.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		baccion.setTypeface(type2);
		baccion.setPadding(0, 0, 0, myHeight/60);

		// Tamaño del boton de acción cortar
		RelativeLayout.LayoutParams params300=new RelativeLayout.LayoutParams(myWidth/3*2/2,myHeight/8);
		params300.addRule(RelativeLayout.BELOW,mesa.getId());
		baccionCortar.setLayoutParams(params300);
		baccionCortar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		baccionCortar.setTypeface(type2);
		baccionCortar.setPadding(0, 0, 0, myHeight/60);
		
		// Tamaño del boton de acción seguir
		RelativeLayout.LayoutParams params301=new RelativeLayout.LayoutParams(myWidth/3*2/2,myHeight/8);
		params301.addRule(RelativeLayout.BELOW,mesa.getId());
		params301.addRule(RelativeLayout.RIGHT_OF,baccionCortar.getId());
		baccionSeguir.setLayoutParams(params301);
		baccionSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		baccionSeguir.setTypeface(type2);
		baccionSeguir.setPadding(0, 0, 0, myHeight/60);
		
		// Elementos relativos a los botones de los jugadores
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params4.addRule(RelativeLayout.BELOW,barra.getId());
		params4.topMargin=myHeight/12;
		params4.leftMargin=myWidth-myWidth/8;
		bjug1.setLayoutParams(params4);
		
		RelativeLayout.LayoutParams params41=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params41.addRule(RelativeLayout.BELOW,barra.getId());
		params41.topMargin=myHeight/12;
		params41.leftMargin=myWidth-myWidth/8;
		ijug1.setLayoutParams(params41);
		
		RelativeLayout.LayoutParams params42=new RelativeLayout.LayoutParams(myWidth/4,myWidth/8);
		params42.addRule(RelativeLayout.BELOW,barra.getId());
		// The banner width plus the button width are subtracted so the label ends where the button
		// starts.
		params42.leftMargin=myWidth-(myWidth/4+myWidth/8);
		params42.topMargin=myHeight/12;
		tjug1.setLayoutParams(params42);
		tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tjug1.setGravity(Gravity.CENTER);
		tjug1.setTypeface(type2);

		RelativeLayout.LayoutParams params43=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params43.addRule(RelativeLayout.BELOW,barra.getId());
		params43.leftMargin=myWidth/8;
		bjug2.setLayoutParams(params43);
		
		RelativeLayout.LayoutParams params44=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params44.addRule(RelativeLayout.BELOW,barra.getId());
		params44.leftMargin=myWidth/8;
		ijug2.setLayoutParams(params44);

		RelativeLayout.LayoutParams params45=new RelativeLayout.LayoutParams(myWidth/4,myWidth/8);
		params45.addRule(RelativeLayout.BELOW,barra.getId());
		params45.addRule(RelativeLayout.RIGHT_OF,bjug2.getId());
		tjug2.setLayoutParams(params45);
		tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tjug2.setGravity(Gravity.CENTER);
		tjug2.setTypeface(type2);

		RelativeLayout.LayoutParams params46=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params46.addRule(RelativeLayout.BELOW,barra.getId());
		// Seat 3's button is at the left edge a third of the height below the bar, with its label
		// to its right.
		params46.topMargin=myHeight/3;
		bjug3.setLayoutParams(params46);
		
		RelativeLayout.LayoutParams params47=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params47.addRule(RelativeLayout.BELOW,barra.getId());
		params47.topMargin=myHeight/3;
		ijug3.setLayoutParams(params47);

		RelativeLayout.LayoutParams params48=new RelativeLayout.LayoutParams(myWidth/4,myWidth/8);
		params48.addRule(RelativeLayout.BELOW,barra.getId());
		params48.addRule(RelativeLayout.RIGHT_OF,bjug3.getId());
		params48.topMargin=myHeight/3;
		tjug3.setLayoutParams(params48);
		tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		tjug3.setGravity(Gravity.CENTER);
		tjug3.setTypeface(type2);
		
		// Elementos confi de progreso
		RelativeLayout.LayoutParams params60=new RelativeLayout.LayoutParams(myWidth/14,myWidth/14);
		params60.addRule(RelativeLayout.BELOW,barra.getId());
		params60.leftMargin=myWidth/40;
		params60.topMargin=myWidth/40;
		progreso.setLayoutParams(params60);
		progreso.setVisibility(View.GONE);
		
		// Elementos confi de terminar partida
		RelativeLayout.LayoutParams params61=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/4);
		params61.addRule(RelativeLayout.BELOW,tespera.getId());
		params61.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params61.topMargin=myWidth/40;
		reltermina.setLayoutParams(params61);
		reltermina.setVisibility(View.GONE);

		// Configuro botones siguiente y menu
		RelativeLayout.LayoutParams params50=new RelativeLayout.LayoutParams(myWidth/3-myWidth/50,myHeight/10);
		bsi.setLayoutParams(params50);
		bsi.setPadding(0, 0, 0, myHeight/60);
		bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bsi.setTypeface(type2);
		
		RelativeLayout.LayoutParams params51=new RelativeLayout.LayoutParams(myWidth/3-myWidth/50,myHeight/10);
		params51.addRule(RelativeLayout.RIGHT_OF,bsi.getId());
		params51.leftMargin=myWidth/25;
		bno.setLayoutParams(params51);		
		bno.setPadding(0, 0, 0, myHeight/60);
		bno.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bno.setTypeface(type2);

		// Me aseguro que el avatar y nombre estén visibles
		barra.bringToFront();
		avatar.bringToFront();
		tjug.bringToFront();
		avatar.bringToFront();
		bcerrar.bringToFront();
		bajustes.bringToFront();
		
	}	
	// *********************************************************
	// *********************************************************


	// FUNCIONES GESTIÓN DE VENTANAS EMERGENTES (DIALOGS)
	// **************************************************
	// **************************************************
	private void cargaVentanaAvatar(int quien){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		// A new dialog is built on every press and stored in dialogAvatar so the release handler
		// of the same button can cancel it.
		dialogAvatar= new Dialog(this, R.style.cust_dialog);
		dialogAvatar.setContentView(R.layout.dialog_avatar_partida);
		ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/7);
		fondo.setLayoutParams(params);

		// Avatar imagen
		ImageView imagenavatar = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
		params1.topMargin=myHeight/80;
		params1.leftMargin=myWidth/60;
		imagenavatar.setLayoutParams(params1);
		imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));

		// Texto de nombre
		TextView tnombreavatar = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(tnombreavatar.getLayoutParams());
		params2.topMargin=myHeight/75;
		params2.leftMargin=myWidth/50;
		params2.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
		tnombreavatar.setLayoutParams(params2);
		tnombreavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*7/100));
		tnombreavatar.setText(part.nombres[quien]); 
		tnombreavatar.setTypeface(type2);

		// Texto de puntos
		TextView tpuntosavatar = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(tpuntosavatar.getLayoutParams());
		params3.addRule(RelativeLayout.BELOW,tnombreavatar.getId());
		params3.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
		params3.leftMargin=myWidth/50;
		params3.topMargin=myHeight/100;
		tpuntosavatar.setLayoutParams(params3);
		tpuntosavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		// %,d adds the locale's grouping separator to the seat's total, followed by a space before
		// the icon.
		tpuntosavatar.setText(String.format("%,d", part.puntos[quien])+" ");
		tpuntosavatar.setTypeface(type2);
		
		// Imagen junto a los puntos
		ImageView amarraco = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(myHeight/32,myHeight/32);
		params4.addRule(RelativeLayout.BELOW,tnombreavatar.getId());
		params4.addRule(RelativeLayout.RIGHT_OF,tpuntosavatar.getId());
		params4.topMargin=myHeight/60;
		amarraco.setLayoutParams(params4);	

		// The dismiss and cancel listeners have empty bodies, so closing the card has no side
		// effects.
		dialogAvatar.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog){	
				
			}
		});
		dialogAvatar.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				
			}
		});
		dialogAvatar.show();				

	}
	
	private void cargaVentanaOpciones(){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF"); 
		
		// The dialog field is shared by every dialog opened from this activity, and each button
		// inside calls cancel on that field, so it must point to the dialog being shown.
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_opciones_mesa);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/2+myHeight/15);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText("Match settings");
		
		// imagen Orden 
		ImageView iorden = (ImageView) dialog.findViewById(R.id.iorden);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params2.topMargin=myHeight/12;
		params2.leftMargin=myWidth/11;
		iorden.setLayoutParams(params2);
		if(pref.getInt("tipo_orden",0)==0){
			iorden.setImageResource(R.drawable.orden_palo);
		}
		else{
			iorden.setImageResource(R.drawable.orden_numero);
		}

		final Button borden=(Button)dialog.findViewById(R.id.borden);	
		RelativeLayout.LayoutParams params20=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params20.addRule(RelativeLayout.RIGHT_OF,iorden.getId());
		params20.topMargin=myHeight/12;
		params20.leftMargin=myWidth/70;
		borden.setLayoutParams(params20);
		borden.setPadding(0, 0, 0, myHeight/60);
		borden.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		borden.setTypeface(type2);
		
		// Imagen velocidad
		ImageView ivelocidad = (ImageView) dialog.findViewById(R.id.ivelocidad);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params3.addRule(RelativeLayout.BELOW,borden.getId());
		params3.topMargin=myHeight/60;
		params3.leftMargin=myWidth/11;
		ivelocidad.setLayoutParams(params3);
		if(pref.getInt("velocidad",0)==0){
			ivelocidad.setImageResource(R.drawable.tiempo_normal);
		}
		else{
			ivelocidad.setImageResource(R.drawable.tiempo_rojo);
		}

		final Button bvelocidad=(Button)dialog.findViewById(R.id.bvelocidad);	
		RelativeLayout.LayoutParams params31=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params31.addRule(RelativeLayout.BELOW,borden.getId());
		params31.addRule(RelativeLayout.RIGHT_OF,ivelocidad.getId());
		params31.topMargin=myHeight/60;
		params31.leftMargin=myWidth/70;
		bvelocidad.setLayoutParams(params31);
		bvelocidad.setPadding(0, 0, 0, myHeight/60);
		bvelocidad.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bvelocidad.setTypeface(type2);
		
		// Imagen color
		ImageView icolor = (ImageView) dialog.findViewById(R.id.icolor);
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params4.addRule(RelativeLayout.BELOW,bvelocidad.getId());
		params4.topMargin=myHeight/60;
		params4.leftMargin=myWidth/11;
		icolor.setLayoutParams(params4);
		if(pref.getInt("color_mesa",0)==0){
			icolor.setImageResource(R.drawable.color_verde);
		}
		else{
			icolor.setImageResource(R.drawable.color_azul);
		}
		
		final Button bcolor=(Button)dialog.findViewById(R.id.bcolor);	
		RelativeLayout.LayoutParams params41=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params41.addRule(RelativeLayout.BELOW,bvelocidad.getId());
		params41.addRule(RelativeLayout.RIGHT_OF,icolor.getId());
		params41.topMargin=myHeight/60;
		params41.leftMargin=myWidth/70;
		bcolor.setLayoutParams(params41);
		bcolor.setPadding(0, 0, 0, myHeight/60);
		bcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		bcolor.setTypeface(type2);

		// Imagen reglas
		ImageView ireglas = (ImageView) dialog.findViewById(R.id.ireglas);
		RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params5.addRule(RelativeLayout.BELOW,bcolor.getId());
		params5.topMargin=myHeight/60;
		params5.leftMargin=myWidth/11;
		ireglas.setLayoutParams(params5);
		
		final Button breglas=(Button)dialog.findViewById(R.id.breglas);	
		RelativeLayout.LayoutParams params51=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params51.addRule(RelativeLayout.BELOW,bcolor.getId());
		params51.addRule(RelativeLayout.RIGHT_OF,ireglas.getId());
		params51.topMargin=myHeight/60;
		params51.leftMargin=myWidth/70;
		breglas.setLayoutParams(params51);
		breglas.setPadding(0, 0, 0, myHeight/60);
		breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		breglas.setTypeface(type2);

		
		borden.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					borden.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					borden.setBackgroundResource(R.drawable.boton_verde_rect);
					// The options dialog is cancelled before the next one is built, because
					// cargaVentanaOrden reassigns dialog; in the other order the new dialog would
					// be the one closed.
					dialog.cancel();
					cargaVentanaOrden();
				}
				return false;
			}
		});
		bvelocidad.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bvelocidad.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaVelocidad();
				}
				return false;
			}
		});
		bcolor.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaColor();
				}
				return false;
			}
		});
		
		breglas.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					breglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					breglas.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaReglas();
				}
				return false;
			}
		});
		
		dialog.show();
		
	}
	
	private void cargaVentanaVelocidad(){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF"); 
		
		// Rebuilt on each call, like every dialog here, with its views sized from the screen in
		// the same way as the options dialog.
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_velocidad);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText("Game speed");
		
		// imagen normal 
		ImageView inormal = (ImageView) dialog.findViewById(R.id.inormal);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params2.topMargin=myHeight/12;
		params2.leftMargin=myWidth/11;
		inormal.setLayoutParams(params2);
		
		final Button bnormal=(Button)dialog.findViewById(R.id.bnormal);	
		RelativeLayout.LayoutParams params20=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params20.addRule(RelativeLayout.RIGHT_OF,inormal.getId());
		params20.topMargin=myHeight/12;
		params20.leftMargin=myWidth/70;
		bnormal.setLayoutParams(params20);
		bnormal.setPadding(0, 0, 0, myHeight/60);
		bnormal.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bnormal.setTypeface(type2);
		
		// Imagen rapido
		ImageView irapido = (ImageView) dialog.findViewById(R.id.irapido);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params3.addRule(RelativeLayout.BELOW,inormal.getId());
		params3.topMargin=myHeight/60;
		params3.leftMargin=myWidth/11;
		irapido.setLayoutParams(params3);

		final Button brapido=(Button)dialog.findViewById(R.id.brapido);	
		RelativeLayout.LayoutParams params31=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params31.addRule(RelativeLayout.BELOW,inormal.getId());
		params31.addRule(RelativeLayout.RIGHT_OF,irapido.getId());
		params31.topMargin=myHeight/60;
		params31.leftMargin=myWidth/70;
		brapido.setLayoutParams(params31);
		brapido.setPadding(0, 0, 0, myHeight/60);
		brapido.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		brapido.setTypeface(type2);
		
		bnormal.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bnormal.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bnormal.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Establezco preferencias
					SharedPreferences.Editor editor=pref.edit();
					editor.putInt("velocidad", 0);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		brapido.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					brapido.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					brapido.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Establezco preferencias
					SharedPreferences.Editor editor=pref.edit();
					editor.putInt("velocidad", 1);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		
		dialog.show();
		
	}
	
	private void cargaVentanaColor(){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF"); 
		
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText("Table color");
		
		// imagen verde 
		ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params2.topMargin=myHeight/12;
		params2.leftMargin=myWidth/11;
		iverde.setLayoutParams(params2);
		
		final Button bverde=(Button)dialog.findViewById(R.id.bverde);	
		RelativeLayout.LayoutParams params20=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params20.addRule(RelativeLayout.RIGHT_OF,iverde.getId());
		params20.topMargin=myHeight/12;
		params20.leftMargin=myWidth/70;
		bverde.setLayoutParams(params20);
		bverde.setPadding(0, 0, 0, myHeight/60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bverde.setTypeface(type2);
		
		// Imagen azul
		ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params3.addRule(RelativeLayout.BELOW,iverde.getId());
		params3.topMargin=myHeight/60;
		params3.leftMargin=myWidth/11;
		iazul.setLayoutParams(params3);

		final Button bazul=(Button)dialog.findViewById(R.id.bazul);	
		RelativeLayout.LayoutParams params31=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params31.addRule(RelativeLayout.BELOW,iverde.getId());
		params31.addRule(RelativeLayout.RIGHT_OF,iazul.getId());
		params31.topMargin=myHeight/60;
		params31.leftMargin=myWidth/70;
		bazul.setLayoutParams(params31);
		bazul.setPadding(0, 0, 0, myHeight/60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bazul.setTypeface(type2);
		
		bverde.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bverde.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Establezco preferencias
					SharedPreferences.Editor editor=pref.edit();
					// The colour choice is written and the table image is swapped immediately
					// through actualizaAjustes.
					editor.putInt("color_mesa", 0);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		bazul.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bazul.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Establezco preferencias
					SharedPreferences.Editor editor=pref.edit();
					editor.putInt("color_mesa", 1);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		
		dialog.show();
		
	}
	
	private void cargaVentanaReglas(){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf"); 
		
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
				
		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/2);
		fondo.setLayoutParams(params);
		
		ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
		// The scroll area fits inside the dialog background with a margin, so long rules text
		// scrolls instead of growing the dialog.
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/2-myHeight/15);
		params1.topMargin=myHeight/30;
		params1.leftMargin=myWidth/15;
		scroll.setLayoutParams(params1);

		TextView treglas = (TextView) dialog.findViewById(R.id.treglas);	
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5/100));
		treglas.setTypeface(type2);
	
		dialog.show();	

	}
	
	private void cargaVentanaOrden(){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF"); 
		
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_orden);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText("Cards order");
		
		// imagen orden palo
		ImageView imagen = (ImageView) dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params2.topMargin=myHeight/12;
		params2.leftMargin=myWidth/11;
		imagen.setLayoutParams(params2);
		
		final Button bpalo=(Button)dialog.findViewById(R.id.bpalo);	
		RelativeLayout.LayoutParams params20=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params20.addRule(RelativeLayout.RIGHT_OF,imagen.getId());
		params20.topMargin=myHeight/12;
		params20.leftMargin=myWidth/70;
		bpalo.setLayoutParams(params20);
		bpalo.setPadding(0, 0, 0, myHeight/60);
		bpalo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bpalo.setTypeface(type2);
		
		// Imagen orden numero
		ImageView orden = (ImageView) dialog.findViewById(R.id.orden);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(myHeight/10-myHeight/100,myHeight/10-myHeight/100);
		params3.addRule(RelativeLayout.BELOW,imagen.getId());
		params3.topMargin=myHeight/60;
		params3.leftMargin=myWidth/11;
		orden.setLayoutParams(params3);	
		
		final Button bnumero=(Button)dialog.findViewById(R.id.bnumero);	
		RelativeLayout.LayoutParams params31=new RelativeLayout.LayoutParams(myWidth/3,myHeight/10);
		params31.addRule(RelativeLayout.BELOW,imagen.getId());
		params31.addRule(RelativeLayout.RIGHT_OF,orden.getId());
		params31.topMargin=myHeight/60;
		params31.leftMargin=myWidth/70;
		bnumero.setLayoutParams(params31);
		bnumero.setPadding(0, 0, 0, myHeight/60);
		bnumero.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bnumero.setTypeface(type2);
		
		bpalo.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bpalo.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bpalo.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Establezco preferencias
					SharedPreferences.Editor editor=pref.edit();
					editor.putInt("tipo_orden", 0);
					editor.commit();
					// Besides saving the preference, the hand is re-sorted at once: a raised card
					// is lowered first, empty slots are compacted, then images and the fan layout
					// are refreshed.
					if(ultimoHabla>-1){
						// Reordeno mi mano
						if(carts.hayCartaSeleccionada()){
							bajaCarta(carts.dameCartaSeleccionada());
						}
						if(carts.numeroCartas()>0){
							carts.ordenaCartasVacias();
						}	
						// Number-and-suit order here matches preference value 0, the same mapping
						// actualizaMano uses.
						carts.ordenaCartasNumeroPalo();				
						actualizaCartasMano();
						ajustaManoPantalla(carts.numeroCartas());
					}
				}
				return false;
			}
		});
		bnumero.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bnumero.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bnumero.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// Establezco preferencias
					SharedPreferences.Editor editor=pref.edit();
					editor.putInt("tipo_orden", 1);
					editor.commit();
					if(ultimoHabla>-1){
						// Reordeno mi mano
						if(carts.hayCartaSeleccionada()){
							bajaCarta(carts.dameCartaSeleccionada());
						}
						if(carts.numeroCartas()>0){
							carts.ordenaCartasVacias();
						}		
						// Number order matches preference value 1.
						carts.ordenaCartasNumero();			
						actualizaCartasMano();
						ajustaManoPantalla(carts.numeroCartas());
					}
				}
				return false;
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog){	
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				
			}
		});
		dialog.show();				

	}
	
	private void cargaVentanaMenu(){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF"); 
		
		// The summary dialog lists all four seats and offers the exit button.
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_mesa);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/2+myHeight/75);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText("Match summary");
		
		ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(myWidth/2,myHeight/4+myHeight/30);
		params2.topMargin=myHeight/12;
		params2.leftMargin=myWidth/11;
		listaMenu.setLayoutParams(params2);

		final Button bsesion=(Button)dialog.findViewById(R.id.bsalir);	
		RelativeLayout.LayoutParams params20=new RelativeLayout.LayoutParams(myWidth/2,myHeight/10);
		params20.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params20.addRule(RelativeLayout.BELOW,listaMenu.getId());
		params20.topMargin=myHeight/60;
		bsesion.setLayoutParams(params20);
		bsesion.setPadding(0, 0, 0, myHeight/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		bsesion.setTypeface(type2);
		
		// Boton de salir de la partida
		bsesion.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
					// Exit cancels the dialog before finishing, so the dialog does not stay
					// attached to a finishing activity.
					dialog.cancel();
					finish();
				}
				return false;
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog){	
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				
			}
		});
			
		// ArrayList de datos jugadores y puntos
		final ArrayList<DTOjug> values=new ArrayList<DTOjug>();
		for(int i=0;i<4;i++){
			// Each entry uses part.listos for the fourth argument, where the results list in
			// recargaJugadoresTermina uses a fixed seat flag.
			values.add(new DTOjug(part.nombres[i],part.imagenes[i], "",part.listos[i],part.puntos[i]));
		}
		// Lowest points first, the same ordering as the results list.
		Collections.sort(values,new Comparator<DTOjug>(){
			public int compare(DTOjug o1, DTOjug o2){
				int p1,p2;
				// Puntos
				p1=o1.puntos;
				p2=o2.puntos;
				return(p1-p2);
			}
		});
		
		// The menu adapter receives the point limit and screen size, like the results adapter.
		MenuItemAdapter adpt = new MenuItemAdapter(this,R.layout.lista_menu,values,LIMITE_PUNTOS,myHeight,myWidth);
		listaMenu.setAdapter(adpt);	

		dialog.show();				

	}
	
	private void cargaVentanaEliminado(int quien){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type3=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_eliminado);
		// Not cancelable, so back or an outside tap cannot close it; only the accept button ends
		// the match.
		dialog.setCancelable(false);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/7*2);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText(getString(R.string.l_eliminado));

		// Avatar imagen
		ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myHeight/12,myHeight/12);
		params2.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params2.topMargin=myHeight/80;
		params2.leftMargin=myWidth/60;
		imagenavatar.setLayoutParams(params2);
		imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));
		
		//Texto de mensaje
		TextView tmensaje = (TextView) dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
		params3.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params3.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
		params3.topMargin=myHeight/40;
		params3.leftMargin=myWidth/20;
		tmensaje.setLayoutParams(params3);
		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		// The message is addressed to the seat passed in; every call in this class passes 0, the
		// local player.
		tmensaje.setText(part.nombres[quien]+", "+getString(R.string.m_estas_eliminado));
		tmensaje.setTypeface(type3);
		
		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);	
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(myWidth/3-myWidth/50,myHeight/11);
		params4.addRule(RelativeLayout.BELOW,imagenavatar.getId());
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params4.topMargin=myHeight/120;
		baceptar.setLayoutParams(params4);
		baceptar.setPadding(0, 0, 0, myHeight/60);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		baceptar.setTypeface(type2);
		
		baceptar.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					// Accepting closes the dialog and finishes the activity with the fade
					// transition.
					dialog.cancel();
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
				}
				return false;
			}
		});

		dialog.show();				

	}
	
	private void cargaVentanaGanador(int quien){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface type3=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		
		dialog= new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_ganador);
		// Same structure as the eliminated dialog with the congratulation texts; it can only be
		// closed by its button, which finishes the activity.
		dialog.setCancelable(false);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);

		// Established dialog height y width
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/7*2);
		fondo.setLayoutParams(params);

		// Texto de titulo
		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin=myHeight/50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8/100));
		ttitulo.setTypeface(type2);
		ttitulo.setText(getString(R.string.l_enhorabuena));

		// Avatar imagen
		ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(myHeight/12,myHeight/12);
		params2.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params2.topMargin=myHeight/80;
		params2.leftMargin=myWidth/60;
		imagenavatar.setLayoutParams(params2);
		imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[quien]));
		
		//Texto de mensaje
		TextView tmensaje = (TextView) dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
		params3.addRule(RelativeLayout.BELOW,ttitulo.getId());
		params3.addRule(RelativeLayout.RIGHT_OF,imagenavatar.getId());
		params3.topMargin=myHeight/40;
		params3.leftMargin=myWidth/20;
		tmensaje.setLayoutParams(params3);
		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4/100));
		tmensaje.setText(part.nombres[quien]+", "+getString(R.string.m_ganas_partida));
		tmensaje.setTypeface(type3);
		
		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);	
		RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(myWidth/3-myWidth/50,myHeight/11);
		params4.addRule(RelativeLayout.BELOW,imagenavatar.getId());
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params4.topMargin=myHeight/120;
		baceptar.setLayoutParams(params4);
		baceptar.setPadding(0, 0, 0, myHeight/60);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6/100));
		baceptar.setTypeface(type2);
		
		baceptar.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
					finish();
				}
				return false;
			}
		});

		dialog.show();				

	}
	
	// Función para cargar y mostrar mensajes toast 
	private void cargaToast(String mensaje){
		
		// Cargo fuentes
		Typeface type2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		
		// Preparo vista
		LayoutInflater inflater = getLayoutInflater();
		// The custom toast layout is inflated afresh and installed on the single toast object from
		// iniciaToast, so a message replaces the view of the one before.
		View layout=inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast));
		// Cargo texto
		TextView text=(TextView) layout.findViewById(R.id.text);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth,myHeight/12);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER);
		text.setText(mensaje);
		text.setTypeface(type2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*5/100));
		// Cargo vista en objeto toast
		toast.setView(layout);
		// Muestro toast
		toast.show();
		
	}
	
	// Función que prepara el objeto toast
	private void iniciaToast(){
		
		// One toast is created and configured once, anchored at the top of the screen with the
		// short duration; cargaToast only changes its view.
		toast= new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		
	}
	// **************************************************
	// **************************************************
	
}
