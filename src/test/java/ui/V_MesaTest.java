package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.Prueba.atras;
import static ui.Prueba.dialogo;
import static ui.Prueba.espera;
import static ui.Prueba.pasa;
import static ui.Prueba.pulsa;
import static ui.Prueba.terminaPeticiones;
import static ui.Prueba.textoToast;
import static ui.Prueba.toque;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import log.Cartas;
import servidor.Servidor;
import txl.Rummy.R;

/**
 * The online table against the server stand-in: the app's player "ana" (seat 0) and "luis" (seat 1,
 * moved by the test's requests) sit at table 2 of saloon 1, and ana as admin adds two bots.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class V_MesaTest {

	/**
	 * Started in antes and stopped in despues around every test.
	 */
	private Servidor servidor;
	private SharedPreferences pref;
	private ActivityController<V_Mesa> control;
	/**
	 * The session ids of ana and luis, from the con_id_salon replies in sienta; every later
	 * request sends one of them.
	 */
	private String uuid, uuidLuis;
	/**
	 * Unseeded, so the discards, and with them the hands played, differ from run to run.
	 */
	private final Random azar=new Random();

	@Before
	public void antes() throws Exception {
		servidor=Servidor.arranca();
		pref=RuntimeEnvironment.getApplication().getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
	}

	@After
	public void despues() {
		servidor.para();
	}

	private static JSONObject envia(String... claveValor) throws Exception {
		return Prueba.envia("/on_rummy", claveValor);
	}

	private static String sienta(String nombre) throws Exception {
		// Joins saloon 1 with an empty uuid and keeps the uuid the reply gives; con_mesa then
		// seats that player at table 2.
		String u=envia("service", "con_id_salon", "nombre", nombre, "ima", "3", "puntos", "0", "uuid", "", "id_salon", "1").get("uuid").toString();
		envia("service", "con_mesa", "id_mesa", "2", "uuid", u, "id_salon", "1");
		return u;
	}

	/** The table as the lobby opens it: both players seated, the admin's bots fill it, the prefs of V_Principal and V_Salon. */
	private V_Mesa abreMesa(int limite) throws Exception {
		uuid=sienta("ana");
		uuidLuis=sienta("luis");
		// ana, who sat first, asks for 2 bots with speed 0, cortar 0 and the given limit. The
		// reply's estado is stored as id_mesa, next to her seat id_jug.
		JSONObject s=envia("service", "status_salon", "uuid", uuid, "id_salon", "1", "bots", "2", "velocidad", "0", "cortar_con", "0", "limite_puntos", ""+limite);
		pref.edit().putString("nombre", "ana").putString("uuid", uuid).putInt("id_salon", 1)
				.putInt("id_mesa", entero(s, "estado")).putInt("id_jug", entero(s, "id_jug")).commit();
		// The controller is kept so that a test can pause and stop the screen.
		control=Robolectric.buildActivity(V_Mesa.class).setup();
		V_Mesa a=control.get();
		// The deck count stays empty until the first pull reply has been shown.
		espera(() -> !texto(a, R.id.tnum_mazo).isEmpty());
		return a;
	}

	private static JSONObject estado(String u) throws Exception {
		// quien_habla returns the table as one player sees it: habla is the seat on turn, or -1
		// once a hand is closed, along with the phase, hand, pile and messages.
		return envia("service", "quien_habla", "uuid", u, "id_mesa", "2", "id_salon", "1");
	}

	private static int entero(JSONObject o, String clave) {
		return Integer.parseInt(o.get(clave).toString());
	}

	private static boolean visible(V_Mesa a, int id) {
		return a.findViewById(id).getVisibility()==View.VISIBLE;
	}

	private static String texto(Object pantalla, int id) {
		View v=pantalla instanceof Dialog ? ((Dialog) pantalla).findViewById(id) : ((V_Mesa) pantalla).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String imagen(V_Mesa a, int id) {
		return a.getResources().getResourceEntryName(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	private static View vista(V_Mesa a, String nombre) {
		return a.findViewById(a.getResources().getIdentifier(nombre, "id", a.getPackageName()));
	}

	/** The hand on screen, as card codes. */
	private static List<String> cartas(V_Mesa a) {
		List<String> cartas=new ArrayList<>();
		for (int i=0; i<8; i++) {
			// substring(6) drops "carta_" from the drawable name, leaving a code such as 12e.
			if (vista(a, "mano"+i).getVisibility()==View.VISIBLE) cartas.add(imagen(a, vista(a, "mano"+i).getId()).substring(6));
		}
		return cartas;
	}

	/** The card to throw: mostly the one the stand-in's bots would throw, at times any, so that no card stays held for ever. */
	private String descarte(List<String> mano) {
		// Three times in ten it throws a random card; otherwise it throws what
		// Cartas.queCartaDescarta picks for the padded hand.
		return azar.nextInt(10)<3 ? mano.get(azar.nextInt(mano.size())) : new Cartas().queCartaDescarta(juego(mano));
	}

	private static String[] juego(List<String> mano) {
		// Fills eight slots with " " and then the hand, the form Cartas takes.
		String[] cartas=new String[8];
		Arrays.fill(cartas, " ");
		for (int i=0; i<mano.size(); i++) cartas[i]=mano.get(i);
		return cartas;
	}

	private static List<String> mano(JSONObject s) {
		List<String> cartas=new ArrayList<>();
		// Slots holding " " are empty in the server's hand array and are skipped.
		for (Object c : (JSONArray) s.get("mano")) if (!((JSONObject) c).get("carta").equals(" ")) cartas.add(((JSONObject) c).get("carta").toString());
		return cartas;
	}

	/** A finger on the table: the activity gets the event over the view, where V_Mesa.onTouchEvent looks for it. */
	private static void toca(V_Mesa a, int id, int accion) {
		toca(a, a.findViewById(id), accion);
	}

	private static void toca(V_Mesa a, View v, int accion) {
		// Goes through dispatchTouchEvent, at a point a quarter of the way across and halfway down
		// the view in its parent's coordinates, so the activity's onTouchEvent can match it to the
		// view.
		MotionEvent e=MotionEvent.obtain(0, 0, accion, v.getLeft()+v.getWidth()/4f, v.getTop()+v.getHeight()/2f, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	private static boolean ofreceRobar(V_Mesa a) {
		return visible(a, R.id.taccion) && texto(a, R.id.taccion).equals(a.getString(R.string.m_eliges_roba));
	}

	/** The app's move when its screen offers one, as the stand-in's bots play: draws, discards, closes or continues. */
	private void mueveAna(V_Mesa a, boolean cierra) {
		List<String> mano=cartas(a);
		// The checks run in turn order, close or continue first, then the discard button, then the
		// draw prompt, and at most one move is made per call.
		if (visible(a, R.id.baccionSeguir)) pulsa(a.findViewById(cierra ? R.id.baccionCortar : R.id.baccionSeguir));
		else if (visible(a, R.id.baccion)) {
			toca(a, vista(a, "mano"+mano.indexOf(descarte(mano))), MotionEvent.ACTION_DOWN);
			pulsa(a.findViewById(R.id.baccion));
		}
		else if (ofreceRobar(a)) {
			// Takes the top discard when Cartas would want it, and otherwise the deck; a draw
			// needs both DOWN and UP.
			int pila=new Cartas().robaDeDescartes(juego(mano), imagen(a, R.id.cartaJ).substring(6)) ? R.id.cartaJ : R.id.mazoJ;
			toca(a, pila, MotionEvent.ACTION_DOWN);
			toca(a, pila, MotionEvent.ACTION_UP);
		}
	}

	/** luis's move when it is his turn; gives the state before it. */
	private JSONObject mueveLuis() throws Exception {
		JSONObject s=estado(uuidLuis);
		// Acts only when seat 1 is on turn: fase 0 draws, fase 1 throws, and any other phase
		// answers corta.
		if (entero(s, "habla")==1) {
			int fase=entero(s, "fase");
			String roba=new Cartas().robaDeDescartes(juego(mano(s)), s.get("carta_descarte").toString()) ? "desc" : "mazo";
			envia("service", "decision_jug", "uuid", uuidLuis, "decision", fase==0 ? roba : fase==1 ? descarte(mano(s)) : "corta", "fase", ""+fase, "id_mesa", "2", "id_salon", "1");
		}
		return s;
	}

	private static void avanza() throws InterruptedException {
		// The short real sleep gives the request threads time to answer before the looper runs a
		// second of clock.
		Thread.sleep(10);
		pasa(1000);
	}

	/** Plays until someone closes; gives the server's state then. */
	private JSONObject juegaMano(V_Mesa a, boolean cierra) throws Exception {
		// Bounded at 2500 rounds; the state checked is the one from before luis's move, and habla
		// -1 means a hand was closed.
		for (int i=0; i<2500; i++) {
			mueveAna(a, cierra);
			JSONObject s=mueveLuis();
			if (entero(s, "habla")==-1) return s;
			avanza();
		}
		throw new AssertionError("the hand does not end");
	}

	/** luis plays, and a hand that ends is followed by the next one, until the app offers to draw. */
	private void hastaQueRobe(V_Mesa a) throws Exception {
		for (int i=0; i<2500 && !ofreceRobar(a); i++) {
			if (visible(a, R.id.reltermina)) {
				pulsa(a.findViewById(R.id.bsi));
				// ana's bsi alone does not start the next hand; luis also sends termina_partida
				// with otra 1, as juegaUnaManoHastaLaSiguiente shows.
				envia("service", "termina_partida", "uuid", uuidLuis, "otra", "1", "id_mesa", "2", "id_salon", "1");
			}
			mueveLuis();
			avanza();
		}
	}

	@Test
	public void muestraLaMesa() throws Exception {
		V_Mesa a=abreMesa(2000);
		// A chat line from luis has to reach ana's chat list through polling.
		envia("service", "mens_mesa", "uuid", uuidLuis, "mensaje", "hola", "id_mesa", "2", "id_salon", "1");
		espera(() -> ((ListView) a.findViewById(R.id.listaChat)).getCount()==1);
		JSONObject s=estado(uuid);
		List<String> mano=mano(s), vista=cartas(a);
		// Both lists are sorted because the screen orders the hand by its own setting.
		Collections.sort(mano);
		Collections.sort(vista);
		assertEquals(mano, vista);
		assertEquals(s.get("num_mazo").toString(), texto(a, R.id.tnum_mazo));
		assertEquals(s.get("num_desc").toString(), texto(a, R.id.tnum_desc));
		assertEquals("carta_"+s.get("carta_descarte"), imagen(a, R.id.cartaJ));
		int dorsos=0;
		for (int i=0; i<8; i++) if (vista(a, "atras0"+i).getVisibility()==View.VISIBLE) dorsos++;
		assertEquals(7, dorsos);
		// Seat 0 is ana's, so habla 0 names her and anything else names luis, the next seat to
		// play.
		assertEquals(entero(s, "habla")==0 ? "ana" : "luis", texto(a, R.id.tnombrehabla));
		assertEquals("hola", texto(a, R.id.tmensaje));
		// The seconds after the first three characters count down over 3 s of clock.
		int segundos=Integer.parseInt(texto(a, R.id.ttiempohabla).substring(3));
		pasa(3000);
		assertTrue(Integer.parseInt(texto(a, R.id.ttiempohabla).substring(3))<segundos);
	}

	@Test
	public void robaDelDescarteYDescarta() throws Exception {
		V_Mesa a=abreMesa(2000);
		hastaQueRobe(a);
		String arriba=estado(uuid).get("carta_descarte").toString();
		toca(a, R.id.cartaJ, MotionEvent.ACTION_DOWN);
		// A pile being held is dimmed to alpha 100.
		assertEquals(100, ((ImageView) a.findViewById(R.id.cartaJ)).getImageAlpha());
		toca(a, R.id.cartaJ, MotionEvent.ACTION_UP);
		espera(() -> visible(a, R.id.baccion));
		assertEquals(8, cartas(a).size());
		assertTrue(cartas(a).contains(arriba));
		toca(a, R.id.mano0, MotionEvent.ACTION_DOWN);
		String tirada=cartas(a).get(0);
		pulsa(a.findViewById(R.id.baccion));
		// Once the server takes the discard, the thrown card shows on the pile and is gone from
		// ana's hand there.
		espera(() -> visible(a, R.id.cartaJ) && imagen(a, R.id.cartaJ).equals("carta_"+tirada));
		assertFalse(mano(estado(uuid)).contains(tirada));
		assertEquals(7, cartas(a).size());
	}

	@Test
	public void juegaUnaManoHastaLaSiguiente() throws Exception {
		V_Mesa a=abreMesa(2000);
		JSONObject s=juegaMano(a, true);
		// corta is the seat that closed, which also indexes jugadores.
		int corta=entero(s, "corta");
		String quien=((JSONObject) ((JSONArray) s.get("jugadores")).get(corta)).get("nombre").toString();
		espera(() -> texto(a, R.id.taccion).equals(a.getString(R.string.l_corta)+" "+quien+" !"));
		// Seat 0 has no label, so the close! label is checked only when another seat closed.
		int[] etiquetas={0, R.id.tjug1, R.id.tjug2, R.id.tjug3};
		if (corta>0) assertTrue(visible(a, etiquetas[corta]) && texto(a, etiquetas[corta]).equals("close!"));
		assertTrue(visible(a, R.id.final00) && visible(a, R.id.final10) && visible(a, R.id.final20));
		assertFalse(visible(a, R.id.mazoJ));
		espera(() -> visible(a, R.id.reltermina));
		assertEquals("Keep playing?", texto(a, R.id.tespera));
		assertEquals(4, ((ListView) a.findViewById(R.id.listaJugs)).getCount());
		pulsa(a.findViewById(R.id.bsi));
		// After bsi the panel stays open, waiting for the other players.
		espera(() -> texto(a, R.id.tespera).equals("Waiting players.."));
		envia("service", "termina_partida", "uuid", uuidLuis, "otra", "1", "id_mesa", "2", "id_salon", "1");
		espera(() -> !visible(a, R.id.reltermina) && visible(a, R.id.mazoJ));
		assertEquals(7, cartas(a).size());
		assertNull(dialogo());
	}

	@Test
	public void noSigueYDejaLaMesa() throws Exception {
		V_Mesa a=abreMesa(2000);
		juegaMano(a, true);
		espera(() -> visible(a, R.id.reltermina));
		pulsa(a.findViewById(R.id.bno));
		espera(a::isFinishing);
		// After bno the server no longer reports success for ana at this table.
		assertEquals("false", estado(uuid).get("exito").toString());
		// Leaving between hands records no penalty.
		assertEquals(0, pref.getInt("penalizado", 0));
	}

	@Test
	public void cierraOSigueCuandoSeLoOfrecen() throws Exception {
		V_Mesa a=abreMesa(2000);
		JSONObject s=estado(uuid);
		// A real state is altered to give ana the turn. Feeding fase 1 and then fase 2 into
		// respuestaPull brings up the close-or-continue offer without playing, and the chat button
		// is disabled meanwhile.
		s.put("habla", 0);
		int[] botones={R.id.baccionSeguir, R.id.baccionCortar};
		for (int boton : botones) {
			for (int fase=1; fase<=2; fase++) {
				s.put("fase", fase);
				a.respuestaPull(s.toJSONString(), false, 0);
			}
			assertEquals(a.getString(R.string.m_eliges_seguir), texto(a, R.id.taccion));
			assertFalse(a.findViewById(R.id.bchat).isEnabled());
			pulsa(a.findViewById(boton));
			// The choice is stored as decision with fase 2, and both buttons hide.
			assertEquals(boton==R.id.baccionSeguir ? "seguir" : "corta", pref.getString("decision", ""));
			assertEquals(2, pref.getInt("fase", 0));
			assertFalse(visible(a, R.id.baccionCortar) || visible(a, R.id.baccionSeguir));
		}
	}

	/** The server's reply of a hand that ends with these match scores, after a turn of seat 1; then the pause. */
	private static Dialog terminaMano(V_Mesa a, JSONObject s, String puntos) {
		// Two replies with habla 1 and then one with -1, which carries the scores.
		for (int habla : new int[] {1, 1, -1}) {
			s.put("habla", habla);
			// "0,60,60,60" becomes [{"pjug":0},{"pjug":60},{"pjug":60},{"pjug":60}], one entry per
			// seat in order.
			if (habla==-1) s.put("puntos", JSONValue.parse("[{\"pjug\":"+puntos.replace(",", "},{\"pjug\":")+"}]"));
			a.respuestaPull(s.toJSONString(), false, 0);
		}
		// The results dialog is read after 5 s of clock.
		pasa(5000);
		return dialogo();
	}

	@Test
	public void ganaOQuedaEliminado() throws Exception {
		V_Mesa a=abreMesa(50);
		control.pause().stop();
		JSONObject s=estado(uuid);
		// Seat 1 closed, and finales holds its cards.
		s.put("corta", 1);
		s.put("finales", JSONValue.parse("[[],[{\"carta\":\"1e\"}],[],[]]"));
		// ana at 0 and the others at 60, over a limit of 50: ana wins, and the win adds 1 to
		// puntos.
		Dialog d=terminaMano(a, s, "0,60,60,60");
		assertEquals(a.getString(R.string.l_enhorabuena), texto(d, R.id.ttitulo));
		assertEquals("ana, "+a.getString(R.string.m_ganas_partida), texto(d, R.id.tinfo));
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("Keep playing?", texto(a, R.id.tespera));
		assertEquals(1, pref.getInt("puntos", 0));
		// Waits for the app's queued request to finish, so that top_puntos already lists ana with
		// 1.
		terminaPeticiones();
		JSONObject primero=(JSONObject) ((JSONArray) envia("service", "top_puntos").get("jugadores")).get(0);
		assertEquals("ana", primero.get("nombre"));
		assertEquals(1L, primero.get("puntos"));
		pulsa(d.findViewById(R.id.baceptar));
		assertFalse(d.isShowing());
		// Now ana at 60 passes the limit while seats 1 and 2 stay in: she is out, bsi hides and
		// puntos stays at 1.
		d=terminaMano(a, s, "60,0,0,60");
		assertEquals(a.getString(R.string.l_eliminado), texto(d, R.id.ttitulo));
		assertEquals("ana, "+a.getString(R.string.m_estas_eliminado), texto(d, R.id.tinfo));
		assertEquals("Waiting players..", texto(a, R.id.tespera));
		assertFalse(visible(a, R.id.bsi));
		assertEquals(1, pref.getInt("puntos", 0));
		pulsa(d.findViewById(R.id.baceptar));
		atras(a);
		pulsa(dialogo().findViewById(R.id.bsalir));
		// Leaving after elimination shows no penalty line and sets no penalty.
		assertNull(dialogo().findViewById(R.id.tpenalizacion));
		assertEquals(0, pref.getInt("penalizado", 0));
	}

	@Test
	public void chateaFueraDeSuTurno() throws Exception {
		V_Mesa a=abreMesa(2000);
		View bchat=a.findViewById(R.id.bchat);
		// Plays ana's moves until luis is on turn, and then chat becomes enabled.
		while (entero(estado(uuidLuis), "habla")!=1) {
			mueveAna(a, false);
			avanza();
		}
		espera(bchat::isEnabled);
		// Sends a one-character message and then 120 characters; afterwards luis's state holds a
		// single message, the second one cut to 100 characters.
		String[] textos={"a", "x".repeat(120)};
		for (String t : textos) {
			pulsa(bchat);
			((EditText) dialogo().findViewById(R.id.mensaje)).setText(t);
			pulsa(dialogo().findViewById(R.id.baceptar));
			assertFalse(dialogo().isShowing());
			// 2.1 s of clock pass and the request finishes before the next send.
			pasa(2100);
			terminaPeticiones();
		}
		JSONArray mensajes=(JSONArray) estado(uuidLuis).get("mensajes");
		assertEquals(1, mensajes.size());
		assertEquals("x".repeat(100), ((JSONObject) mensajes.get(0)).get("mensaje"));
		espera(() -> ((ListView) a.findViewById(R.id.listaChat)).getCount()==1);
	}

	@Test
	public void muestraAlJugadorMientrasLoPulsa() throws Exception {
		V_Mesa a=abreMesa(2000);
		toque(a.findViewById(R.id.bjug1), MotionEvent.ACTION_DOWN);
		Dialog d=dialogo();
		assertEquals("luis", texto(d, R.id.tnombreavatar));
		toque(a.findViewById(R.id.bjug1), MotionEvent.ACTION_UP);
		assertFalse(d.isShowing());
		toque(a.findViewById(R.id.bjug3), MotionEvent.ACTION_DOWN);
		// Seat 3 holds a bot named bot.
		assertEquals("bot", texto(dialogo(), R.id.tnombreavatar));
	}

	@Test
	public void saleDeLaManoConPenalizacion() throws Exception {
		// Starting from 5 points makes the penalty's loss of one point visible.
		pref.edit().putInt("puntos", 5).commit();
		V_Mesa a=abreMesa(2000);
		atras(a);
		assertEquals(4, ((ListView) dialogo().findViewById(R.id.listaMenu)).getCount());
		pulsa(dialogo().findViewById(R.id.bsalir));
		// Leaving in the middle of a hand first shows a penalty warning, and bcancelar closes it.
		assertEquals(a.getString(R.string.penalizacion), texto(dialogo(), R.id.tpenalizacion));
		pulsa(dialogo().findViewById(R.id.bcancelar));
		assertFalse(dialogo().isShowing());
		pulsa(a.findViewById(R.id.bcerrar));
		pulsa(dialogo().findViewById(R.id.bsalir));
		// The second bsalir confirms: penalizado becomes 1, puntos drops from 5 to 4 and the
		// server drops ana.
		pulsa(dialogo().findViewById(R.id.bsalir));
		assertEquals(1, pref.getInt("penalizado", 0));
		assertEquals(4, pref.getInt("puntos", 0));
		espera(a::isFinishing);
		assertEquals("false", estado(uuid).get("exito").toString());
	}

	@Test
	public void vuelveAlSalonSiPierdeLaMesa() throws Exception {
		V_Mesa a=abreMesa(2000);
		// After luis's desc_mesa, ana's screen finishes on its own.
		envia("service", "desc_mesa", "uuid", uuidLuis, "id_mesa", "2", "id_salon", "1");
		espera(a::isFinishing);
		servidor.para();
		// A new V_Mesa starts with the server stopped. Its first failed reply has run by the time
		// terminaPeticiones returns, and the screen is still open; it finishes only after more
		// clock, with the m_servidor_off toast.
		V_Mesa b=Robolectric.buildActivity(V_Mesa.class).setup().get();
		terminaPeticiones();
		assertFalse(b.isFinishing());
		espera(b::isFinishing);
		assertEquals(a.getString(R.string.m_servidor_off), textoToast());
	}

	@Test
	public void paginaDeErrorVuelveAlSalon() throws Exception {
		V_Mesa a=abreMesa(2000);
		servidor.para();
		// The 502 HTML page does not parse as a JSON object, so Peticion flags it as an error and
		// the screen goes back with the same toast as for a dead server.
		HttpServer pagina=Prueba.paginaDeError();
		try {
			espera(a::isFinishing);
		} finally {
			pagina.stop(0);
		}
		assertEquals(a.getString(R.string.m_servidor_off), textoToast());
	}

	@Test
	public void cambiaOrdenColorYMuestraReglas() throws Exception {
		V_Mesa a=abreMesa(2000);
		int[][] ordenes={{R.id.bnumero, 1}, {R.id.bpalo, 0}};
		for (int[] orden : ordenes) {
			pulsa(a.findViewById(R.id.bajustes));
			pulsa(dialogo().findViewById(R.id.borden));
			pulsa(dialogo().findViewById(orden[0]));
			assertEquals(orden[1], pref.getInt("tipo_orden", -1));
			int anterior=0;
			for (String c : cartas(a)) {
				// The check key is the rank when sorting by number; when sorting by suit, it is
				// the suit's position in "eobc" times 100 plus the rank, so 7b gives 207. Keys
				// must never decrease along the hand.
				int numero=Integer.parseInt(c.substring(0, c.length()-1)), clave=orden[1]==1 ? numero : "eobc".indexOf(c.charAt(c.length()-1))*100+numero;
				assertTrue(clave>=anterior);
				anterior=clave;
			}
		}
		pulsa(a.findViewById(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.bcolor));
		pulsa(dialogo().findViewById(R.id.bazul));
		assertEquals(1, pref.getInt("color_mesa", 0));
		assertEquals("mesa_azul", imagen(a, R.id.mesa));
		pulsa(a.findViewById(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.breglas));
		assertEquals(a.getString(R.string.reglas), texto(dialogo(), R.id.treglas));
	}
}
