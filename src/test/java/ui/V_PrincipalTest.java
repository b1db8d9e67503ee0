/*
 * Drives the V_Principal main screen under Robolectric against a local Servidor that each test
 * starts fresh and stops afterwards. The Prueba helpers press views, wait for background replies
 * and read the current dialog or toast. Each test reaches its screen through the same buttons a
 * user would press. It then checks view visibility, dialog contents, the started Intent and the
 * values written to the "txl_rummy" shared preferences. Server state is seeded through envia
 * before the activity is built, so its launch requests already see it, while failure cases stop
 * the server or swap in Prueba.paginaDeError.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.Prueba.atras;
import static ui.Prueba.dialogo;
import static ui.Prueba.envia;
import static ui.Prueba.espera;
import static ui.Prueba.pasa;
import static ui.Prueba.pulsa;
import static ui.Prueba.terminaPeticiones;
import static ui.Prueba.textoToast;
import static ui.Prueba.toque;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dto.DTOsalones;
import servidor.Servidor;
import txl.Rummy.R;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class V_PrincipalTest {

	/**
	 * Set to null once a test has stopped it itself, so despues does not stop it a second time.
	 */
	private Servidor servidor;
	/**
	 * Same preferences file the activity reads and writes; tests seed it before arranca or assert
	 * on it afterwards.
	 */
	private SharedPreferences pref;

	@Before
	public void antes() throws Exception {
		servidor=Servidor.arranca();
		pref=RuntimeEnvironment.getApplication().getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
	}

	@After
	public void despues() {
		if (servidor!=null) servidor.para();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and any
	 * launch-time requests exist when this returns.
	 */
	private static V_Principal arranca() {
		return Robolectric.buildActivity(V_Principal.class).setup().get();
	}

	/**
	 * Registers jugadores players in saloon id_salon through the on_rummy service, one request
	 * each, named otro0, otro1 and so on, with empty uuid, avatar 0 and zero points, so the counts
	 * are in place before the activity asks for them.
	 */
	private static void llenaSalon(int id_salon, int jugadores) throws Exception {
		for (int i=0; i<jugadores; i++) envia("/on_rummy", "service", "con_id_salon", "nombre", "otro"+i, "ima", "0", "puntos", "0", "uuid", "", "id_salon", ""+id_salon);
	}

	private static boolean visible(V_Principal a, int id) {
		return a.findViewById(id).getVisibility()==View.VISIBLE;
	}

	private static String texto(V_Principal a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads back which drawable resource the avatar ImageView was created from, so it can be
	 * compared with R.drawable ids.
	 */
	private static int avatarMostrado(V_Principal a) {
		return shadowOf(((ImageView) a.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The saloon list comes back from the server off the main thread, so this polls until the
	 * current dialog holds the list view and is showing.
	 */
	private static ListView esperaSalones() throws Exception {
		espera(() -> dialogo()!=null && dialogo().findViewById(R.id.listaSalones)!=null && dialogo().isShowing());
		return (ListView) dialogo().findViewById(R.id.listaSalones);
	}

	/**
	 * Path to the score-limit dialog in single player: pick the mode, press play, then press the
	 * chosen closing option on the first dialog.
	 */
	private static void abreLimite(V_Principal a, int boton) {
		pulsa(a.findViewById(R.id.bindividual));
		pulsa(a.findViewById(R.id.bjugar));
		pulsa(dialogo().findViewById(boton));
	}

	@Test
	public void arrancaEnLaPantallaPrincipal() {
		V_Principal a=arranca();
		assertTrue(visible(a, R.id.bindividual));
		assertTrue(visible(a, R.id.bmultijugador));
		assertFalse(visible(a, R.id.bjugar));
	}

	@Test
	public void eligeModoYVuelveAtras() {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bindividual));
		assertTrue(visible(a, R.id.bjugar));
		assertTrue(visible(a, R.id.avatar));
		assertEquals("Single player", texto(a, R.id.ttipo));
		assertFalse(visible(a, R.id.bmultijugador));
		// Back from a chosen mode returns to the mode choice instead of leaving.
		atras(a);
		assertTrue(visible(a, R.id.bindividual));
		assertFalse(visible(a, R.id.bjugar));
		pulsa(a.findViewById(R.id.bmultijugador));
		assertEquals("Multiplayer", texto(a, R.id.ttipo));
		assertTrue(visible(a, R.id.tnombre));
		atras(a);
		assertTrue(visible(a, R.id.bmultijugador));
		assertFalse(a.isFinishing());
		// Only back from the mode choice finishes the activity.
		atras(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cambiaAvatar() {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bindividual));
		// The avatar chooser opens on a touch-down of the frame, not on a click.
		toque(a.findViewById(R.id.vcuadro), MotionEvent.ACTION_DOWN);
		GridView rejilla=(GridView) dialogo().findViewById(R.id.grid);
		rejilla.performItemClick(null, 5, 0);
		// Looked up again after the pick, and both item views are built fresh from the adapter, so
		// the check marks reflect the new selection.
		rejilla=(GridView) dialogo().findViewById(R.id.grid);
		assertEquals(View.VISIBLE, rejilla.getAdapter().getView(5, null, rejilla).findViewById(R.id.icheck).getVisibility());
		assertEquals(View.GONE, rejilla.getAdapter().getView(0, null, rejilla).findViewById(R.id.icheck).getVisibility());
		// Closing with the button keeps the pick: index 5 is stored as ima and shown as avatar_5.
		pulsa(dialogo().findViewById(R.id.bcerrar));
		assertFalse(dialogo().isShowing());
		assertEquals(5, pref.getInt("ima", 0));
		assertEquals(R.drawable.avatar_5, avatarMostrado(a));

		toque(a.findViewById(R.id.vcuadro), MotionEvent.ACTION_DOWN);
		((GridView) dialogo().findViewById(R.id.grid)).performItemClick(null, 9, 0);
		// Dismissing with back discards pick 9, so the stored and shown avatar stays 5.
		dialogo().onBackPressed();
		assertFalse(dialogo().isShowing());
		assertEquals(5, pref.getInt("ima", 0));
		assertEquals(R.drawable.avatar_5, avatarMostrado(a));
	}

	/**
	 * Opens the name dialog by touching the name frame, types nombre and confirms; the dialog must
	 * close whatever name was typed.
	 */
	private static void escribeNombre(V_Principal a, String nombre) {
		toque(a.findViewById(R.id.vcuadro1), MotionEvent.ACTION_DOWN);
		((EditText) dialogo().findViewById(R.id.nombre)).setText(nombre);
		pulsa(dialogo().findViewById(R.id.bcerrar));
		assertFalse(dialogo().isShowing());
	}

	@Test
	public void cambiaNombre() {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bmultijugador));
		toque(a.findViewById(R.id.vcuadro1), MotionEvent.ACTION_DOWN);
		EditText nombre=(EditText) dialogo().findViewById(R.id.nombre);
		// Name offered when none is stored yet.
		assertEquals("player", nombre.getText().toString());
		nombre.setText("Pepe");
		pulsa(dialogo().findViewById(R.id.bcerrar));
		assertFalse(dialogo().isShowing());
		assertEquals("Pepe", texto(a, R.id.tnombre));
		assertEquals("Pepe", pref.getString("nombre", null));
	}

	@Test
	public void reglasDelNombre() {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bindividual));
		escribeNombre(a, "Ana");
		assertEquals("Ana", pref.getString("nombre", null));
		// A two-letter name is rejected, so the previous name stays on screen and in preferences.
		escribeNombre(a, "ab");
		assertEquals("Ana", texto(a, R.id.tnombre));
		assertEquals("Ana", pref.getString("nombre", null));
		// The exact lowercase name is replaced by lol, while Bot with a capital is stored
		// unchanged.
		escribeNombre(a, "bot");
		assertEquals("lol", texto(a, R.id.tnombre));
		assertEquals("lol", pref.getString("nombre", null));
		escribeNombre(a, "Bot");
		assertEquals("Bot", pref.getString("nombre", null));
		// 15 characters are cut to the first 12.
		escribeNombre(a, "abcdefghijklmno");
		assertEquals("abcdefghijkl", texto(a, R.id.tnombre));
		assertEquals("abcdefghijkl", pref.getString("nombre", null));
	}

	@Test
	public void muestraReglas() {
		V_Principal a=arranca();
		toque(a.findViewById(R.id.breglas), MotionEvent.ACTION_DOWN);
		assertTrue(dialogo().isShowing());
		assertEquals(a.getString(R.string.reglas), texto(dialogo(), R.id.treglas));
	}

	@Test
	public void juegaIndividual() {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bindividual));
		pulsa(a.findViewById(R.id.bjugar));
		// The first dialog asks how to close; btodasmenos stores cortar_chinchon 0, and btodas
		// stores 1.
		assertEquals("Close with", texto(dialogo(), R.id.ttitulo));
		pulsa(dialogo().findViewById(R.id.btodasmenos));
		assertEquals("Score limit", texto(dialogo(), R.id.ttitulo));
		// The limit starts at 50 when nothing is stored, and each plus press adds 50: 50, then
		// 100, then 150.
		assertEquals("50", texto(dialogo(), R.id.tnum));
		pulsa(dialogo().findViewById(R.id.bmas));
		pulsa(dialogo().findViewById(R.id.bmas));
		assertEquals("150", texto(dialogo(), R.id.tnum));
		pulsa(dialogo().findViewById(R.id.baceptar));
		assertFalse(dialogo().isShowing());
		assertEquals(0, pref.getInt("cortar_chinchon", -1));
		assertEquals(150, pref.getInt("limite_partida", -1));
		// Accepting saves both choices and starts V_Ind.
		assertEquals(V_Ind.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reglasDelLimite() {
		// The stored limit seeds the dialog's counter.
		pref.edit().putInt("limite_partida", 1950).commit();
		V_Principal a=arranca();
		abreLimite(a, R.id.btodas);
		assertEquals(1, pref.getInt("cortar_chinchon", -1));
		assertEquals("1950", texto(dialogo(), R.id.tnum));
		pulsa(dialogo().findViewById(R.id.bmas));
		pulsa(dialogo().findViewById(R.id.bmas));
		// The upper bound is 2000: the first press goes from 1950 to 2000 and the second stays
		// there.
		assertEquals("2000", texto(dialogo(), R.id.tnum));
		// Back discards the edited value and starts nothing.
		dialogo().onBackPressed();
		assertEquals(1950, pref.getInt("limite_partida", -1));
		assertNull(shadowOf(a).getNextStartedActivity());

		atras(a);
		abreLimite(a, R.id.btodas);
		// 38 minus presses from 1950 reach the lower bound, since 1950 - 38*50 = 50; one more
		// press leaves it at 50.
		for (int i=0; i<38; i++) pulsa(dialogo().findViewById(R.id.bmenos));
		assertEquals("50", texto(dialogo(), R.id.tnum));
		pulsa(dialogo().findViewById(R.id.bmenos));
		assertEquals("50", texto(dialogo(), R.id.tnum));
		pulsa(dialogo().findViewById(R.id.baceptar));
		assertEquals(50, pref.getInt("limite_partida", -1));
	}

	@Test
	public void entraEnSalon() throws Exception {
		// Seeds counts before launch: id 3 gets 2 players and id 2 gets 1, which the rows below
		// expect as Espadas and Copas, with Oros empty.
		llenaSalon(3, 2);
		llenaSalon(2, 1);
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bmultijugador));
		pulsa(a.findViewById(R.id.bjugar));
		ListView lista=esperaSalones();
		// Rows are expected in this fixed order, with counts written as "N players" even for one.
		String[] nombres={"Espadas Saloon", "Copas Saloon", "Oros Saloon"}, jugadores={"2 players", "1 players", "0 players"};
		assertEquals(3, lista.getAdapter().getCount());
		for (int i=0; i<3; i++) {
			View fila=lista.getAdapter().getView(i, null, lista);
			assertEquals(nombres[i], ((TextView) fila.findViewById(R.id.tnombre)).getText().toString());
			assertEquals(jugadores[i], ((TextView) fila.findViewById(R.id.tconectados)).getText().toString());
		}
		lista.performItemClick(null, 0, 0);
		// Joining takes another server round trip, so the test waits for the started activity
		// before reading it.
		espera(() -> shadowOf(a).peekNextStartedActivity()!=null);
		assertEquals(V_Salon.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Joining stores the saloon name without the Saloon suffix, its id and a non-empty uuid.
		assertEquals("Espadas", pref.getString("nombre_salon", null));
		assertEquals(3, pref.getInt("id_salon", 0));
		assertFalse(pref.getString("uuid", "").isEmpty());
	}

	@Test
	public void versionDistintaMuestraAviso() throws Exception {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bmultijugador));
		// A VERSION_CODE that differs from the server's makes play show a notice instead of the
		// list. It is restored in finally so that a failed wait cannot carry 3 into other tests.
		Util.VERSION_CODE=3;
		try {
			pulsa(a.findViewById(R.id.bjugar));
			espera(() -> dialogo().findViewById(R.id.tinfo)!=null && dialogo().findViewById(R.id.baceptar)!=null);
		} finally {
			Util.VERSION_CODE=2;
		}
		assertTrue(dialogo().isShowing());
		// Accepting the notice only closes it and starts nothing.
		pulsa(dialogo().findViewById(R.id.baceptar));
		assertFalse(dialogo().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void salonLlenoMuestraAviso() throws Exception {
		// Sends 40 joins to id 1, the saloon this test then picks by its DTO name Oros rather than
		// by its row position.
		llenaSalon(1, 40);
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bmultijugador));
		pulsa(a.findViewById(R.id.bjugar));
		ListView lista=esperaSalones();
		for (int i=0; i<lista.getAdapter().getCount(); i++) {
			if (((DTOsalones) lista.getAdapter().getItem(i)).nombre.equals("Oros")) lista.performItemClick(null, i, 0);
		}
		espera(() -> textoToast()!=null);
		assertEquals("Saloon is full", textoToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void servidorSinRespuestaMuestraAviso() throws Exception {
		// With no server at all, play shows a toast and leaves no saloon dialog open.
		servidor.para();
		servidor=null;
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bmultijugador));
		pulsa(a.findViewById(R.id.bjugar));
		espera(() -> textoToast()!=null);
		assertEquals("Server unavailable", textoToast());
		assertFalse(dialogo().isShowing());
	}

	@Test
	public void paginaDeErrorMuestraAviso() throws Exception {
		V_Principal a=arranca();
		pulsa(a.findViewById(R.id.bmultijugador));
		pulsa(a.findViewById(R.id.bjugar));
		ListView lista=esperaSalones();
		// The server is swapped for an error page after the list has loaded, so the join and then
		// a fresh play press each fail. Counting toasts separates the two failures because both
		// show the same text.
		servidor.para();
		servidor=null;
		HttpServer pagina=Prueba.paginaDeError();
		try {
			lista.performItemClick(null, 0, 0);
			espera(() -> ShadowToast.shownToastCount()==1);
			pulsa(a.findViewById(R.id.bjugar));
			espera(() -> ShadowToast.shownToastCount()==2);
		} finally {
			// Stopped in finally so the error server does not outlive a timed-out wait.
			pagina.stop(0);
		}
		assertEquals("Server unavailable", textoToast());
		assertFalse(dialogo().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void abreTop() {
		V_Principal a=arranca();
		toque(a.findViewById(R.id.btop), MotionEvent.ACTION_DOWN);
		assertEquals(V_Puntos.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks that the next started Intent is a VIEW of exactly direccion; each call consumes one
	 * started Intent, so calls must follow the presses in order.
	 */
	private static void abreDireccion(V_Principal a, String direccion) {
		Intent i=shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(direccion, i.getDataString());
	}

	@Test
	public void abreEnlaces() {
		V_Principal a=arranca();
		// The more-games button reacts to a touch-down, while the two social buttons react to
		// clicks.
		toque(a.findViewById(R.id.bmas), MotionEvent.ACTION_DOWN);
		abreDireccion(a, "market://search?q=pub:Example Games");
		pulsa(a.findViewById(R.id.bfb));
		abreDireccion(a, "http://www.facebook.com/pages/ExampleGames/000000000000000");
		pulsa(a.findViewById(R.id.btw));
		abreDireccion(a, "https://twitter.com/ExampleGames");
	}

	@Test
	public void sincronizaPuntosUnaVez() throws Exception {
		// The score is saved on the server under the device's ANDROID_ID, or empty if Robolectric
		// gives none, so the first launch finds 37 points for this device.
		String udid=Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID);
		envia("/punt_on_chinchon/", "service", "guarda_puntos", "udid", udid==null ? "" : udid, "nombre", "Ana", "ima", "3", "puntos", "37");
		arranca();
		// The first launch downloads the stored score and then sets primeraEjecucion to 1.
		espera(() -> pref.getInt("primeraEjecucion", 0)==1);
		assertEquals(37, pref.getInt("puntos", 0));

		// With the flag already set, a second launch leaves the local 40 untouched once its
		// requests finish.
		pref.edit().putInt("puntos", 40).commit();
		arranca();
		terminaPeticiones();
		assertEquals(40, pref.getInt("puntos", 0));
	}
}
