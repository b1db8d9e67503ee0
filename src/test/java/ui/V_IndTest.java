/*
 * Robolectric tests of the single-player screen V_Ind against three CPUs. They cover the start
 * from V_Principal, the player's draw, selection and discard, the CPUs' timed turns, closing a
 * hand, scoring, the end of a match, the player popup, the summary menu and the settings. Most
 * tests go through arranca, which fixes the prefs, waits for the player's turn and overwrites the
 * hands inside the screen's private Cartas, reached by reflection, so that scores come out
 * predictable. Time advances only when pasa idles the main looper, so each asserted delay is exact
 * on that clock.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.Prueba.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import dto.DTOjug;
import log.Cartas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import txl.Rummy.R;

@RunWith(RobolectricTestRunner.class)
public class V_IndTest {

	/** The CPUs' hands: no combinations, worth 35, 31 and 39 points. */
	private static final String[][] CPUS={
		{"1e","3e","5e","10b","12b","2c","4c"},
		{"2e","4e","6e","11b","1c","3c","5c"},
		{"7e","11e","1b","3b","5b","7b","6c"}};

	/**
	 * The same preference file the app reads; prepara writes it before any activity is built, so
	 * each screen's onCreate already sees these values.
	 */
	private SharedPreferences pref;

	@Before
	public void prepara() {
		pref=RuntimeEnvironment.getApplication().getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
		// commit, not apply, so the values are on disk before the activity starts; "ana" is the
		// name that the asserted texts and result lists expect.
		pref.edit().putInt("primeraEjecucion", 1).putString("nombre", "ana").commit();
	}

	@Test
	public void empiezaDesdeLaPantallaPrincipal() {
		V_Principal principal=Robolectric.buildActivity(V_Principal.class).setup().get();
		pulsa(principal.findViewById(R.id.bindividual));
		pulsa(principal.findViewById(R.id.bjugar));
		// Choosing btodas leads to the test's check of cortar_chinchon 1; the next dialog sets the
		// points limit.
		pulsa(dialogo().findViewById(R.id.btodas));
		Dialog limite=dialogo();
		// One press of bmas takes the limit to the 100 asserted below.
		pulsa(limite.findViewById(R.id.bmas));
		pulsa(limite.findViewById(R.id.baceptar));
		assertEquals(1, pref.getInt("cortar_chinchon", -1));
		assertEquals(100, pref.getInt("limite_partida", 0));
		// Robolectric records the Intent instead of starting V_Ind, so the screen is built here
		// from that same intent.
		Intent intent=shadowOf(principal).getNextStartedActivity();
		assertEquals(V_Ind.class.getName(), intent.getComponent().getClassName());

		V_Ind a=Robolectric.buildActivity(V_Ind.class, intent).setup().get();
		// Seven cards are dealt; slot 7 stays invisible until a draw fills it.
		for (int i=0; i<7; i++) assertEquals(View.VISIBLE, carta(a, i).getVisibility());
		assertEquals(View.INVISIBLE, carta(a, 7).getVisibility());
		for (int fila=0; fila<3; fila++) {
			int dorsos=0;
			// Each CPU row shows seven backs in its eight slots.
			for (int j=0; j<8; j++) if (vista(a, "atras"+fila+j).getVisibility()==View.VISIBLE) dorsos++;
			assertEquals(7, dorsos);
		}
		// 40 cards minus 28 dealt and the one face-up discard leaves 11 in the draw pile.
		assertEquals("11", texto(a, R.id.tnum_mazo));
		assertEquals("1", texto(a, R.id.tnum_desc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cartaJ).getVisibility());
		// The starting player is random, so only membership in the table is checked.
		assertTrue(List.of("ana", "cpu0", "cpu1", "cpu2").contains(texto(a, R.id.tnombrehabla)));
	}

	@Test
	public void turnoDelJugador() throws Exception {
		// The run 1o-6o plus 12c, with a limit of 50 and cortar 1.
		V_Ind a=arranca(50, 1, "1o","2o","3o","4o","5o","6o","12c");
		// Puts a known card, 12e, on top of the pile, so that drawing from cartaJ gives that card.
		cartas(a).descartes.add("12e");
		int descartes=cartas(a).descartes.size();
		roba(a, R.id.cartaJ);
		assertEquals(a.getString(R.string.m_eliges_tira), texto(a, R.id.taccion));
		// Taking from the discard pile lowers its count by one.
		assertEquals(""+(descartes-1), texto(a, R.id.tnum_desc));
		assertEquals(View.VISIBLE, carta(a, 7).getVisibility());
		// The drawn 12e, the only espada, is shown first after the hand is sorted by suit.
		assertEquals(R.drawable.carta_12e, imagen(carta(a, 0)));

		// alto reads the card's top margin; a selected card is raised, so its margin shrinks.
		int abajo=alto(carta(a, 3));
		toca(a, carta(a, 3), MotionEvent.ACTION_DOWN);
		assertTrue(alto(carta(a, 3))<abajo);
		// Selecting another card lowers the first one, so at most one card is raised at a time.
		toca(a, carta(a, 0), MotionEvent.ACTION_DOWN);
		assertEquals(abajo, alto(carta(a, 3)));
		assertTrue(alto(carta(a, 0))<abajo);
		// Touching the raised card again lowers it, which deselects it.
		toca(a, carta(a, 0), MotionEvent.ACTION_DOWN);
		assertEquals(abajo, alto(carta(a, 0)));

		// Selects 12e and throws it: it goes back on top, the pile count returns, slot 7 hides, no
		// close is offered and the turn passes to cpu0.
		toca(a, carta(a, 0), MotionEvent.ACTION_DOWN);
		pulsa(a.findViewById(R.id.baccion));
		assertEquals(R.drawable.carta_12e, imagen(a.findViewById(R.id.cartaJ)));
		assertEquals(""+descartes, texto(a, R.id.tnum_desc));
		assertEquals(View.INVISIBLE, carta(a, 7).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.baccionCortar).getVisibility());
		assertEquals("cpu0", texto(a, R.id.tnombrehabla));
	}

	@Test
	public void laCpuJuegaSola() throws Exception {
		// cpu0 is seat 1 and gets 1e-6e plus 12b; the player draws from the deck and throws 7e.
		V_Ind a=arranca(50, 1, "7e","1o","3o","10o","12c","2b","4b");
		cartas(a).imanos[1]=new String[]{"1e","2e","3e","4e","5e","6e","12b"," "};
		int mazo=numero(a, R.id.tnum_mazo);
		roba(a, R.id.mazoJ);
		assertEquals(mazo-1, numero(a, R.id.tnum_mazo));
		// 7e is found by its picture because sorting moves cards between slots.
		toca(a, carta(a, indice(a, R.drawable.carta_7e)), MotionEvent.ACTION_DOWN);
		pulsa(a.findViewById(R.id.baccion));
		int descartes=numero(a, R.id.tnum_desc);

		assertEquals("cpu0", texto(a, R.id.tnombrehabla));
		// At default speed cpu0 has not acted by 2900 ms. By 3400 ms the discard count has dropped
		// by one, so it took the 7e that extends its run.
		pasa(2900);
		assertEquals(descartes, numero(a, R.id.tnum_desc));
		pasa(500);
		assertEquals(descartes-1, numero(a, R.id.tnum_desc));
		// Three seconds later it throws 12b and closes: its close! label and its final cards in
		// final00 show.
		pasa(3000);
		assertEquals(R.drawable.carta_12b, imagen(a.findViewById(R.id.cartaJ)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tjug1).getVisibility());
		assertEquals("close!", texto(a, R.id.tjug1));
		assertEquals(a.getString(R.string.l_corta)+" cpu0 !", texto(a, R.id.taccion));
		assertEquals(View.VISIBLE, vista(a, "final00").getVisibility());
		// The close! label hides after another 1500 ms.
		pasa(1500);
		assertEquals(View.GONE, a.findViewById(R.id.tjug1).getVisibility());
	}

	@Test
	public void cierraPuntuaYSigue() throws Exception {
		// Limit 35 and cortar 1. The run 1o-4o and three 7s combine all seven cards, and closing
		// scores the player -10.
		V_Ind a=arranca(35, 1, "1o","2o","3o","4o","7e","7b","7c");
		// Draws 12e from the pile and throws it back, then closes with the original seven cards.
		cierra(a, "12e");
		assertEquals(a.getString(R.string.l_cortas)+" ana !", texto(a, R.id.taccion));
		for (int fila=0; fila<3; fila++) assertEquals(View.VISIBLE, vista(a, "final"+fila+"0").getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mazoJ).getVisibility());
		// The results panel is still hidden at 4900 ms and shows at 5000 ms after the close.
		pasa(4900);
		assertEquals(View.GONE, a.findViewById(R.id.reltermina).getVisibility());
		pasa(100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.reltermina).getVisibility());
		assertEquals("Keep playing?", texto(a, R.id.tespera));
		// The list is sorted by points; 31, 35 and 39 are the loose values of the CPUS hands.
		assertEquals("ana -10, cpu1 31, cpu0 35, cpu2 39", resultados(a));

		pulsa(a.findViewById(R.id.bsi));
		assertEquals(View.GONE, a.findViewById(R.id.reltermina).getVisibility());
		// With three players left, 40 - 21 dealt - 1 discard leaves 18 in the draw pile.
		assertEquals("18", texto(a, R.id.tnum_mazo));
		for (int i=0; i<7; i++) assertEquals(View.VISIBLE, carta(a, i).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bjug1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bjug2).getVisibility());
		// bjug3 hides because cpu2, at 39, passed the limit of 35; cpu0, at exactly 35, still
		// plays.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.bjug3).getVisibility());
		// The eliminated cpu2 never gets the turn.
		assertNotEquals("cpu2", texto(a, R.id.tnombrehabla));
	}

	@Test
	public void ganaLaPartida() throws Exception {
		// A seven-card run 1o-7o with cortar 1 scores -50, and the limit of 5 eliminates every
		// CPU, so the player wins the match.
		V_Ind a=arranca(5, 1, "1o","2o","3o","4o","5o","6o","7o");
		cierra(a, "12e");
		pasa(5000);
		assertEquals("ana -50, cpu1 31, cpu0 35, cpu2 39", resultados(a));
		terminaPartida(a, R.id.bsi, R.string.l_enhorabuena, R.string.m_ganas_partida);
	}

	@Test
	public void quedaEliminadoCerrandoConSeis() throws Exception {
		// cortar 0 and limit 5: closing with 1o-6o leaves 12c's 10 points, which passes the limit,
		// so the player is out.
		V_Ind a=arranca(5, 0, "1o","2o","3o","4o","5o","6o","12c");
		cierra(a, "12e");
		pasa(5000);
		assertEquals("ana 10, cpu1 31, cpu0 35, cpu2 39", resultados(a));
		terminaPartida(a, R.id.bno, R.string.l_eliminado, R.string.m_estas_eliminado);
	}

	/** The answer to "Keep playing?" after the match's last hand: the closing dialog, which only its button leaves. */
	private static void terminaPartida(V_Ind a, int boton, int titulo, int mensaje) {
		// boton is bsi or bno; either answer leads to the same non-cancellable dialog because the
		// match is already decided.
		pulsa(a.findViewById(boton));
		Dialog d=dialogo();
		assertEquals(a.getString(titulo), texto(d, R.id.ttitulo));
		assertEquals("ana, "+a.getString(mensaje), texto(d, R.id.tinfo));
		assertFalse(shadowOf(d).isCancelable());
		pulsa(d.findViewById(R.id.baceptar));
		assertTrue(a.isFinishing());
	}

	@Test
	public void juegaUnaPartidaHastaElFinal() {
		// Speed 1 and a limit of 5 keep the match short.
		pref.edit().putInt("velocidad", 1).putInt("limite_partida", 5).commit();
		V_Ind a=Robolectric.buildActivity(V_Ind.class).setup().get();
		TextView accion=a.findViewById(R.id.taccion);
		// Each step does whatever the screen offers. The loop ends at the first showing dialog,
		// expected to be the closing one, and is bounded by 5000 steps.
		for (int turno=0; turno<5000 && !(dialogo()!=null && dialogo().isShowing()); turno++) {
			// A finished hand is always continued with bsi, and a close is taken whenever it is
			// offered.
			if (a.findViewById(R.id.reltermina).getVisibility()==View.VISIBLE) pulsa(a.findViewById(R.id.bsi));
			else if (a.findViewById(R.id.baccionCortar).getVisibility()==View.VISIBLE) pulsa(a.findViewById(R.id.baccionCortar));
			else if (accion.getVisibility()==View.VISIBLE && accion.getText().toString().equals(a.getString(R.string.m_eliges_roba))) {
				// On the player's turn it draws from the deck and throws slot turno%8, so a
				// different card of the eight goes each time.
				roba(a, R.id.mazoJ);
				toca(a, carta(a, turno%8), MotionEvent.ACTION_DOWN);
				pulsa(a.findViewById(R.id.baccion));
			}
			else pasa(3000);
		}
		Dialog fin=dialogo();
		assertTrue(List.of(a.getString(R.string.l_eliminado), a.getString(R.string.l_enhorabuena)).contains(texto(fin, R.id.ttitulo)));
		pulsa(fin.findViewById(R.id.baceptar));
		assertTrue(a.isFinishing());
	}

	@Test
	public void muestraAlJugadorMientrasSePulsa() {
		V_Ind a=Robolectric.buildActivity(V_Ind.class).setup().get();
		View boton=a.findViewById(R.id.bjug2);
		// The popup lives only while the finger is down: DOWN shows it and UP dismisses it.
		toque(boton, MotionEvent.ACTION_DOWN);
		Dialog d=dialogo();
		assertTrue(d.isShowing());
		assertEquals("cpu1", texto(d, R.id.tnombreavatar));
		// A fresh match shows 0 points, with a trailing space.
		assertEquals("0 ", texto(d, R.id.tpuntosavatar));
		toque(boton, MotionEvent.ACTION_UP);
		assertFalse(d.isShowing());
	}

	@Test
	public void resumenDeLaPartidaYSalida() {
		V_Ind a=Robolectric.buildActivity(V_Ind.class).setup().get();
		// bcerrar and Back each open their own instance of the summary dialog, with one row per
		// player.
		pulsa(a.findViewById(R.id.bcerrar));
		Dialog d=dialogo();
		assertEquals("Match summary", texto(d, R.id.ttitulo));
		assertEquals(4, ((ListView) d.findViewById(R.id.listaMenu)).getAdapter().getCount());
		d.dismiss();
		atras(a);
		Dialog atras=dialogo();
		assertNotSame(d, atras);
		assertEquals("Match summary", texto(atras, R.id.ttitulo));
		pulsa(atras.findViewById(R.id.bsalir));
		assertTrue(a.isFinishing());
	}

	@Test
	public void ajustesDeLaPartida() throws Exception {
		V_Ind a=arranca(50, 1, "7c","1o","5b","3e","10o","2c","11b");
		// By number: 1, 2, 3, 5, 7, 10, 11, whatever the suit.
		ajuste(a, R.id.borden, R.id.bnumero);
		assertEquals(1, pref.getInt("tipo_orden", 0));
		assertMano(a, R.drawable.carta_1o, R.drawable.carta_2c, R.drawable.carta_3e, R.drawable.carta_5b,
				R.drawable.carta_7c, R.drawable.carta_10o, R.drawable.carta_11b);
		// By suit in the order e, o, b, c, with numbers rising within each suit.
		ajuste(a, R.id.borden, R.id.bpalo);
		assertMano(a, R.drawable.carta_3e, R.drawable.carta_1o, R.drawable.carta_10o, R.drawable.carta_5b,
				R.drawable.carta_11b, R.drawable.carta_2c, R.drawable.carta_7c);

		ajuste(a, R.id.bcolor, R.id.bazul);
		assertEquals(1, pref.getInt("color_mesa", 0));
		assertEquals(R.drawable.mesa_azul, imagen(a.findViewById(R.id.mesa)));

		pulsa(a.findViewById(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.breglas));
		assertEquals(a.getString(R.string.reglas), texto(dialogo(), R.id.treglas));

		// At fast speed, the next CPU's draw lowers the combined count of deck and pile by one
		// within 1700 ms.
		ajuste(a, R.id.bvelocidad, R.id.brapido);
		assertEquals(1, pref.getInt("velocidad", 0));
		roba(a, R.id.mazoJ);
		toca(a, carta(a, 0), MotionEvent.ACTION_DOWN);
		pulsa(a.findViewById(R.id.baccion));
		int cartas=numero(a, R.id.tnum_mazo)+numero(a, R.id.tnum_desc);
		pasa(1700);
		assertEquals(cartas-1, numero(a, R.id.tnum_mazo)+numero(a, R.id.tnum_desc));
	}

	/** Starts a match, gives the CPUs hands that cannot close, and waits for the player's turn with this hand. */
	private V_Ind arranca(int limite, int cortar, String... mia) throws Exception {
		// The prefs must be set before the activity is built, because onCreate reads them.
		pref.edit().putInt("limite_partida", limite).putInt("cortar_chinchon", cortar).commit();
		V_Ind a=Robolectric.buildActivity(V_Ind.class).setup().get();
		// reparte runs before the wait so that no CPU can close before the player's turn, since
		// the CPUS hands combine nothing. It runs again after the wait because CPU turns in
		// between change the hands.
		reparte(a, mia);
		View accion=a.findViewById(R.id.taccion);
		// The wait lasts up to 60 steps of 500 ms, 30 s of clock, until the draw prompt shows.
		for (int i=0; i<60 && !(accion.getVisibility()==View.VISIBLE && texto(a, R.id.taccion).equals(a.getString(R.string.m_eliges_roba))); i++) pasa(500);
		reparte(a, mia);
		return a;
	}

	private static void reparte(V_Ind a, String... mia) throws Exception {
		Cartas c=cartas(a);
		for (int i=0; i<8; i++) {
			// The player's hand is kept twice, as codes in imanos[0] and as drawable names in
			// mano, so both are set.
			c.imanos[0][i]=i<7 ? mia[i] : " ";
			c.mano[i]=i<7 ? "carta_"+mia[i] : " ";
		}
		for (int j=1; j<4; j++) {
			// copyOf pads the array to 8 with null, so slot 7 is set to " " here.
			c.imanos[j]=Arrays.copyOf(CPUS[j-1], 8);
			c.imanos[j][7]=" ";
		}
	}

	/** Draws the given card from the discard pile, discards it and closes. */
	private static void cierra(V_Ind a, String descarte) throws Exception {
		// descarte goes on top of the pile, is drawn and thrown back, so the player closes with
		// the seven cards set by arranca.
		cartas(a).descartes.add(descarte);
		roba(a, R.id.cartaJ);
		toca(a, carta(a, indice(a, a.getResources().getIdentifier("carta_"+descarte, "drawable", a.getPackageName()))), MotionEvent.ACTION_DOWN);
		pulsa(a.findViewById(R.id.baccion));
		// After the throw the screen offers close or continue, and baccionCortar closes.
		assertEquals(View.VISIBLE, a.findViewById(R.id.baccionSeguir).getVisibility());
		assertEquals(a.getString(R.string.m_eliges_seguir), texto(a, R.id.taccion));
		pulsa(a.findViewById(R.id.baccionCortar));
	}

	private static void ajuste(V_Ind a, int boton, int opcion) {
		pulsa(a.findViewById(R.id.bajustes));
		pulsa(dialogo().findViewById(boton));
		pulsa(dialogo().findViewById(opcion));
	}

	private static Cartas cartas(V_Ind a) throws Exception {
		// The screen's Cartas lives in the private field carts; if that field is renamed, every
		// test in this class fails.
		Field f=V_Ind.class.getDeclaredField("carts");
		f.setAccessible(true);
		return (Cartas) f.get(a);
	}

	private static void roba(Activity a, int pila) {
		View v=a.findViewById(pila);
		toca(a, v, MotionEvent.ACTION_DOWN);
		toca(a, v, MotionEvent.ACTION_UP);
	}

	/** A touch at the view's place, handled by the activity itself as V_Ind expects. */
	private static void toca(Activity a, View v, int accion) {
		// pasa(20) lets pending UI work run first. The event then goes straight to
		// Activity.onTouchEvent at a point a quarter of the way across and halfway down the view,
		// in its parent's coordinates.
		pasa(20);
		MotionEvent e=MotionEvent.obtain(0, 0, accion, v.getLeft()+v.getWidth()/4f, v.getTop()+v.getHeight()/2f, 0);
		a.onTouchEvent(e);
		e.recycle();
	}

	private static View carta(Activity a, int i) {
		return vista(a, "mano"+i);
	}

	private static int indice(Activity a, int imagen) {
		// Looks for the slot by the picture's resource id because sorting moves cards.
		for (int i=0; i<8; i++) if (imagen(carta(a, i))==imagen) return i;
		throw new AssertionError("card not in hand");
	}

	private static void assertMano(Activity a, int... imagenes) {
		for (int i=0; i<imagenes.length; i++) assertEquals(imagenes[i], imagen(carta(a, i)));
	}

	private static View vista(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static int imagen(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static int alto(View v) {
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin;
	}

	private static String resultados(Activity a) {
		ListView lista=a.findViewById(R.id.listaJugs);
		StringBuilder res=new StringBuilder();
		for (int i=0; i<lista.getAdapter().getCount(); i++) {
			// Each row is a DTOjug, rendered as "name points" and joined with commas.
			DTOjug j=(DTOjug) lista.getAdapter().getItem(i);
			res.append(i>0 ? ", " : "").append(j.nombre).append(' ').append(j.puntos);
		}
		return res.toString();
	}

	private static int numero(Activity a, int id) {
		return Integer.parseInt(texto(a, id));
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
