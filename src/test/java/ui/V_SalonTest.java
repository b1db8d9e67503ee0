/*
 * Robolectric tests of the saloon lobby activity V_Salon, run against a local Servidor that is
 * started before each test and stopped after it. Each test stores a player name in the "txl_rummy"
 * preferences and enters saloon 1 through entra(). entra() asks the server for a uuid, builds the
 * activity and waits for the lobby's first reply. Other players are simulated by sending service
 * requests straight to the server through Prueba.envia. The tests then check the table list, chat,
 * connected list, dialogs, toasts and started activities, polling with Prueba.espera because
 * replies arrive asynchronously.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;
import txl.Rummy.R;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class V_SalonTest {

	/**
	 * Tests that stop the server themselves set this to null, so despues does not stop it a second
	 * time.
	 */
	private Servidor servidor;
	private SharedPreferences pref;

	@Before
	public void antes() throws Exception {
		servidor=Servidor.arranca();
		// The same preferences file the activity reads; the name "Ana" written here is what the
		// lobby shows for the local player.
		pref=RuntimeEnvironment.getApplication().getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
		pref.edit().putString("nombre", "Ana").commit();
	}

	@After
	public void despues() {
		if (servidor!=null) servidor.para();
	}

	/** Another player enters saloon 1; returns the uuid. */
	private static String otro(String nombre) throws Exception {
		// An empty uuid makes the server issue a new one. The fixed avatar 4 and 7 points let
		// tests check what the table rows show, such as "7" in pjug0.
		return envia("/on_rummy", "service", "con_id_salon", "nombre", nombre, "ima", "4", "puntos", "7", "uuid", "", "id_salon", "1").get("uuid").toString();
	}

	private static void sienta(String uuid, int mesa) throws Exception {
		// Mesa.sienta puts the player in the first free seat of that table, so repeated calls fill
		// seats 0, 1, 2, 3 in order.
		envia("/on_rummy", "service", "con_mesa", "uuid", uuid, "id_salon", "1", "id_mesa", ""+mesa);
	}

	private static void bots(String uuid, int bots) throws Exception {
		// Mesa.ajustes clamps the bot count to 0..2 and ignores it while a match is running; bots
		// also take the first free seats.
		envia("/on_rummy", "service", "status_salon", "uuid", uuid, "id_salon", "1", "bots", ""+bots);
	}

	/** Enters saloon 1 as V_Principal does (con_id_salon, then the prefs of respuestaConectar), then the lobby's first reply. */
	private V_Salon entra() throws Exception {
		// On the first call the stored uuid is empty, so the server assigns one; it is saved below
		// so later requests reuse the session.
		JSONObject r=envia("/on_rummy", "service", "con_id_salon", "nombre", "Ana", "ima", "0", "puntos", "0", "uuid", pref.getString("uuid", ""), "id_salon", "1");
		// nombre_salon feeds the info line, giving "Salon Oros - N online".
		pref.edit().putString("nombre_salon", "Oros").putString("uuid", r.get("uuid").toString())
				.putInt("id_salon", Integer.valueOf(r.get("id_salon").toString())).commit();
		V_Salon a=Robolectric.buildActivity(V_Salon.class).setup().get();
		// Waiting for "online" ensures the first lobby reply has been rendered before any
		// assertion reads the lists.
		espera(() -> texto(a.findViewById(R.id.tinfo)).endsWith("online"));
		return a;
	}

	private static String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	private static View fila(ListView lista, int i) {
		// Builds a fresh row from the adapter instead of reading on-screen children, so rows
		// outside the visible area can be checked too.
		return lista.getAdapter().getView(i, null, lista);
	}

	private static View mesa(V_Salon a, int i) {
		return fila(a.findViewById(R.id.listaMesas), i);
	}

	private static void tocaMesa(V_Salon a, int i) {
		ListView lista=a.findViewById(R.id.listaMesas);
		// Position and id are both i, matching how the table list is indexed by table number.
		lista.performItemClick(fila(lista, i), i, i);
	}

	private static String enMesa(V_Salon a, int i, int id) {
		return texto(mesa(a, i).findViewById(id));
	}

	private static int imagen(View v) {
		// The Robolectric shadow remembers the resource id a drawable was created from, so it can
		// be compared with R.drawable constants.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void muestraMesasChatYConectados() throws Exception {
		V_Salon a=entra();
		String luis=otro("Luis");
		// Luis takes table 0, seat 0, and becomes its admin, which is why iadmin0 is visible
		// below.
		sienta(luis, 0);
		// Bots 1 fills seat 1. Velocidad 1 is shown as "x 2" and cortar_con 1 as "x All", as the
		// assertions below expect.
		envia("/on_rummy", "service", "status_salon", "uuid", luis, "id_salon", "1", "bots", "1", "velocidad", "1", "cortar_con", "1", "limite_puntos", "150");
		envia("/on_rummy", "service", "mens_salon", "uuid", luis, "id_salon", "1", "mensaje", "hola");
		espera(() -> texto(a.findViewById(R.id.tinfo)).equals("Salon Oros - 2 online"));
		assertEquals("Luis", enMesa(a, 0, R.id.tjug0));
		assertEquals("7", enMesa(a, 0, R.id.pjug0));
		assertEquals(View.VISIBLE, mesa(a, 0).findViewById(R.id.iadmin0).getVisibility());
		assertEquals("bot", enMesa(a, 0, R.id.tjug1));
		assertEquals("-", enMesa(a, 0, R.id.tjug2));
		assertEquals("x 2", enMesa(a, 0, R.id.ttiempo));
		assertEquals("x 1", enMesa(a, 0, R.id.tbots));
		assertEquals("x All", enMesa(a, 0, R.id.treglas));
		assertEquals("x 150", enMesa(a, 0, R.id.tlimite));
		assertEquals("-", enMesa(a, 1, R.id.tjug0));
		ListView chat=a.findViewById(R.id.listaChat);
		assertEquals(1, chat.getAdapter().getCount());
		assertEquals("Luis", texto(fila(chat, 0).findViewById(R.id.tjug)));
		assertEquals("hola", texto(fila(chat, 0).findViewById(R.id.tmensaje)));
		ListView con=a.findViewById(R.id.listaCon);
		// The connected list is in joining order, so Ana, who entered first, is row 0.
		assertEquals("Ana", texto(fila(con, 0).findViewById(R.id.tjug)));
		assertEquals("Luis", texto(fila(con, 1).findViewById(R.id.tjug)));
	}

	@Test
	public void enviaMensaje() throws Exception {
		V_Salon a=entra();
		EditText mensaje=a.findViewById(R.id.mensaje);
		mensaje.setText("x");
		// A one-character message is not sent; the field keeps its text.
		pulsa(a.findViewById(R.id.benviar));
		assertEquals("x", mensaje.getText().toString());
		mensaje.setText("a".repeat(120));
		// The field caps input at 100 characters, so 120 typed characters become 100.
		assertEquals(100, mensaje.length());
		mensaje.setText("ok");
		// The Done action leaves the text in place; only the send button sends and clears it.
		mensaje.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("ok", mensaje.getText().toString());
		pulsa(a.findViewById(R.id.benviar));
		assertEquals("", mensaje.getText().toString());
		ListView chat=a.findViewById(R.id.listaChat);
		// The message goes through the server before it appears, and the adapter may still be null
		// until the first chat reply.
		espera(() -> chat.getAdapter()!=null && chat.getAdapter().getCount()>0);
		assertEquals(1, chat.getAdapter().getCount());
		assertEquals("Ana", texto(fila(chat, 0).findViewById(R.id.tjug)));
		assertEquals("ok", texto(fila(chat, 0).findViewById(R.id.tmensaje)));
	}

	@Test
	public void seSientaYSeLevanta() throws Exception {
		String luis=otro("Luis");
		// Luis alone at table 0. Eva and Pia take table 1, seats 0 and 1, and two bots fill seats
		// 2 and 3. That makes table 1 full, so a match starts there before Ana enters.
		sienta(luis, 0);
		String eva=otro("Eva"), pia=otro("Pia");
		sienta(eva, 1);
		sienta(pia, 1);
		bots(eva, 2);
		V_Salon a=entra();
		tocaMesa(a, 1);
		// A full table opens no dialog.
		assertNull(dialogo());

		tocaMesa(a, 0);
		assertEquals("Table settings", texto(dialogo().findViewById(R.id.ttitulo)));
		assertEquals("Luis", texto(dialogo().findViewById(R.id.tadmin)));
		// Velocidad 0 is shown as "Normal"; Luis set no bots here, so "x 0".
		assertEquals("Normal", texto(dialogo().findViewById(R.id.ttiempo)));
		assertEquals("x 0", texto(dialogo().findViewById(R.id.tbots)));
		assertEquals("Join table", texto(dialogo().findViewById(R.id.bsalir)));
		pulsa(dialogo().findViewById(R.id.bsalir));
		assertEquals("Joining table...", texto(dialogo().findViewById(R.id.tinfo)));
		// Ana takes the first free seat at table 0, seat 1, and the join dialog closes on its own.
		espera(() -> enMesa(a, 0, R.id.tjug1).equals("Ana") && !dialogo().isShowing());

		Dialog cargando=dialogo();
		tocaMesa(a, 2);
		// While seated, touching another table opens nothing, so the last dialog is still the same
		// object.
		assertSame(cargando, dialogo());
		tocaMesa(a, 0);
		assertEquals("Luis", texto(dialogo().findViewById(R.id.tadmin)));
		// Ana is not the admin, so the setting buttons are hidden: the first two are INVISIBLE and
		// the other two GONE.
		assertEquals(View.INVISIBLE, dialogo().findViewById(R.id.bcambiartiempo).getVisibility());
		assertEquals(View.INVISIBLE, dialogo().findViewById(R.id.bcambiarbots).getVisibility());
		assertEquals(View.GONE, dialogo().findViewById(R.id.bcambiarcortar).getVisibility());
		assertEquals(View.GONE, dialogo().findViewById(R.id.bcambiarlimite).getVisibility());
		assertEquals("Leave table", texto(dialogo().findViewById(R.id.bsalir)));
		pulsa(dialogo().findViewById(R.id.bsalir));
		assertEquals("Leaving table...", texto(dialogo().findViewById(R.id.tinfo)));
		espera(() -> enMesa(a, 0, R.id.tjug1).equals("-") && !dialogo().isShowing());
		tocaMesa(a, 2);
		// After leaving, other tables offer to join again.
		assertEquals("Join table", texto(dialogo().findViewById(R.id.bsalir)));
	}

	@Test
	public void seSientaConUnMensajeEnCamino() throws Exception {
		V_Salon a=entra();
		// Finishes any request already in flight, so the held request below is the chat message.
		terminaPeticiones();
		// Requests are held until the latch is counted down, so the join is issued while the chat
		// message is still pending.
		CountDownLatch suelta=Prueba.retienePeticiones();
		((EditText) a.findViewById(R.id.mensaje)).setText("hola");
		pulsa(a.findViewById(R.id.benviar));
		pasa(2000);
		tocaMesa(a, 0);
		pulsa(dialogo().findViewById(R.id.bsalir));
		suelta.countDown();
		// Once released, the join must still take effect: Ana sits at table 0, seat 0.
		espera(() -> enMesa(a, 0, R.id.tjug0).equals("Ana") && !dialogo().isShowing());
	}

	@Test
	public void ajustaMesa() throws Exception {
		V_Salon a=entra();
		// An empty table: Ana becomes its sole player and admin.
		tocaMesa(a, 5);
		pulsa(dialogo().findViewById(R.id.bsalir));
		espera(() -> enMesa(a, 5, R.id.tjug0).equals("Ana") && !dialogo().isShowing());

		tocaMesa(a, 5);
		// The admin does not see the admin name line in the settings dialog.
		assertEquals(View.INVISIBLE, dialogo().findViewById(R.id.tadmin).getVisibility());
		pulsa(dialogo().findViewById(R.id.bcambiartiempo));
		pulsa(dialogo().findViewById(R.id.brapido));
		tocaMesa(a, 5);
		pulsa(dialogo().findViewById(R.id.bcambiarbots));
		assertEquals("0", texto(dialogo().findViewById(R.id.tnum)));
		// Three presses of plus from 0 stop at 2, the maximum number of bots.
		for (int i=0; i<3; i++) pulsa(dialogo().findViewById(R.id.bmas));
		assertEquals("2", texto(dialogo().findViewById(R.id.tnum)));
		pulsa(dialogo().findViewById(R.id.baceptar));
		tocaMesa(a, 5);
		pulsa(dialogo().findViewById(R.id.bcambiarcortar));
		pulsa(dialogo().findViewById(R.id.btodas));
		tocaMesa(a, 5);
		pulsa(dialogo().findViewById(R.id.bcambiarlimite));
		assertEquals("50", texto(dialogo().findViewById(R.id.tnum)));
		// From 50, one minus and two plus presses are expected to end at 150.
		pulsa(dialogo().findViewById(R.id.bmenos));
		pulsa(dialogo().findViewById(R.id.bmas));
		pulsa(dialogo().findViewById(R.id.bmas));
		assertEquals("150", texto(dialogo().findViewById(R.id.tnum)));
		pulsa(dialogo().findViewById(R.id.baceptar));
		assertFalse(dialogo().isShowing());

		espera(() -> enMesa(a, 5, R.id.tlimite).equals("x 150"));
		assertEquals("x 2", enMesa(a, 5, R.id.ttiempo));
		assertEquals("x 2", enMesa(a, 5, R.id.tbots));
		assertEquals("x All", enMesa(a, 5, R.id.treglas));
		// The two bots take seats 1 and 2 after Ana at seat 0, leaving seat 3 empty.
		assertEquals("bot", enMesa(a, 5, R.id.tjug2));
		assertEquals("-", enMesa(a, 5, R.id.tjug3));
		// Only three seats are taken, so no match starts and V_Mesa is not opened.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void empiezaPartidaConMesaLlena() throws Exception {
		String luis=otro("Luis");
		// Luis at table 3, seat 0, and one bot at seat 1; Ana then takes seat 2.
		sienta(luis, 3);
		bots(luis, 1);
		V_Salon a=entra();
		tocaMesa(a, 3);
		pulsa(dialogo().findViewById(R.id.bsalir));
		espera(() -> enMesa(a, 3, R.id.tjug2).equals("Ana"));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Raising the bots to 2 fills seat 3. With four seats taken the server deals, and the
		// lobby opens V_Mesa.
		bots(luis, 2);
		espera(() -> shadowOf(a).peekNextStartedActivity()!=null);
		assertEquals(V_Mesa.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, pref.getInt("id_mesa", -1));
		// id_jug is Ana's seat number, 2.
		assertEquals(2, pref.getInt("id_jug", -1));
	}

	@Test
	public void penalizadoEspera() throws Exception {
		V_Salon a=entra();
		long ahora=Long.valueOf(Util.getTimestamp());
		// With a 300-second penalty, 30 seconds served leaves 270 s, shown as 4 minutes (270/60
		// rounded down).
		pref.edit().putInt("penalizado", 1).putString("time_banned", ""+(ahora-30)).commit();
		tocaMesa(a, 0);
		assertEquals("Penalized, wait 4 minutes", textoToast());
		assertNull(dialogo());
		pref.edit().putString("time_banned", ""+(ahora-250)).commit();
		tocaMesa(a, 0);
		// 250 s served leaves 50 s, less than a minute, so the message switches to seconds.
		assertEquals("Penalized, wait some seconds", textoToast());
		assertNull(dialogo());
		pref.edit().putString("time_banned", ""+(ahora-301)).commit();
		tocaMesa(a, 0);
		assertEquals("Join table", texto(dialogo().findViewById(R.id.bsalir)));
		// Once more than 300 s have passed, the join dialog opens and the penalty flag is cleared.
		assertEquals(0, pref.getInt("penalizado", 1));
	}

	@Test
	public void muestraUOcultaChat() throws Exception {
		V_Salon a=entra();
		pulsa(a.findViewById(R.id.bajustes));
		assertEquals("Saloon settings", texto(dialogo().findViewById(R.id.ttitulo)));
		pulsa(dialogo().findViewById(R.id.borden));
		// In the saloon settings, the first option opens the chat visibility choice.
		assertEquals("Show chat", texto(dialogo().findViewById(R.id.ttitulo)));
		pulsa(dialogo().findViewById(R.id.bnumero));
		assertFalse(dialogo().isShowing());
		// Hiding the chat hides both the chat and the connected list.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.listaChat).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.listaCon).getVisibility());
		pulsa(a.findViewById(R.id.bajustes));
		// While the chat is hidden, the option shows the crossed-out chat icon.
		assertEquals(R.drawable.chat_cross, imagen(dialogo().findViewById(R.id.iorden)));
		pulsa(dialogo().findViewById(R.id.borden));
		pulsa(dialogo().findViewById(R.id.bpalo));
		assertEquals(View.VISIBLE, a.findViewById(R.id.listaChat).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.listaCon).getVisibility());
	}

	/** Text size of the first chat line on screen, 0 while the list has none laid out. */
	private static float letraChat(ListView chat) {
		return chat.getChildCount()==0 ? 0 : ((TextView) chat.getChildAt(0).findViewById(R.id.tmensaje)).getTextSize();
	}

	@Test
	public void cambiaFuenteDelChat() throws Exception {
		// The message is sent before Ana enters, so it reaches her as part of the saloon's chat
		// history.
		envia("/on_rummy", "service", "mens_salon", "uuid", otro("Luis"), "id_salon", "1", "mensaje", "hola");
		V_Salon a=entra();
		ListView chat=a.findViewById(R.id.listaChat);
		// Rows exist only after layout; a size of 0 means none are laid out yet.
		espera(() -> letraChat(chat)>0);
		float antes=letraChat(chat);
		pulsa(a.findViewById(R.id.bajustes));
		pulsa(dialogo().findViewById(R.id.bvelocidad));
		assertEquals("Chat font", texto(dialogo().findViewById(R.id.ttitulo)));
		pulsa(dialogo().findViewById(R.id.bnumero));
		// Choosing the larger font redraws the chat lines at a bigger text size while keeping
		// their text.
		espera(() -> letraChat(chat)>antes);
		assertEquals("hola", texto(chat.getChildAt(0).findViewById(R.id.tmensaje)));
	}

	@Test
	public void cambiaAvatar() throws Exception {
		V_Salon a=entra();
		atras(a);
		// Back does not leave at once; it opens the saloon dialog.
		assertEquals("Oros Saloon", texto(dialogo().findViewById(R.id.ttitulo)));
		pulsa(dialogo().findViewById(R.id.bcambiar));
		((GridView) dialogo().findViewById(R.id.grid)).performItemClick(null, 7, 0);
		pulsa(dialogo().findViewById(R.id.bcerrar));
		assertFalse(dialogo().isShowing());
		assertEquals(7, pref.getInt("ima", 0));
		// The local avatar changes at once; the connected list shows it only after the server
		// round trip, hence the wait below.
		assertEquals(R.drawable.avatar_7, imagen(a.findViewById(R.id.avatar)));
		ListView con=a.findViewById(R.id.listaCon);
		espera(() -> imagen(fila(con, 0).findViewById(R.id.ijug))==R.drawable.avatar_7);
	}

	@Test
	public void invita() throws Exception {
		V_Salon a=entra();
		pulsa(a.findViewById(R.id.bcerrar));
		pulsa(dialogo().findViewById(R.id.bcompartir));
		assertFalse(dialogo().isShowing());
		Intent i=shadowOf(a).getNextStartedActivity();
		// Sharing goes through a chooser wrapping a plain-text ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals("Invite via", i.getStringExtra(Intent.EXTRA_TITLE));
		Intent envio=i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/app"));
	}

	@Test
	public void saleDelSalon() throws Exception {
		V_Salon a=entra();
		pulsa(a.findViewById(R.id.bcerrar));
		pulsa(dialogo().findViewById(R.id.bsalir));
		assertEquals("Leaving saloon...", texto(dialogo().findViewById(R.id.tinfo)));
		espera(a::isFinishing);
		// The version_code service lists the saloons; num_con 0 shows the server removed Ana when
		// she left.
		JSONObject salon=(JSONObject) ((JSONArray) envia("/on_rummy", "service", "version_code").get("salones")).get(0);
		assertEquals(0L, salon.get("num_con"));
	}

	@Test
	public void tresFallosCierranSalon() throws Exception {
		V_Salon a=entra();
		servidor.para();
		servidor=null;
		// With the server down, two 2-second polling rounds fail without closing the lobby or
		// showing a toast.
		for (int i=0; i<2; i++) {
			pasa(2000);
			terminaPeticiones();
		}
		assertFalse(a.isFinishing());
		assertNull(textoToast());
		// The third failed round closes the lobby with the unavailable toast.
		espera(a::isFinishing);
		assertEquals("Server unavailable", textoToast());
	}

	@Test
	public void paginaDeErrorCierraSalon() throws Exception {
		V_Salon a=entra();
		servidor.para();
		servidor=null;
		// An HTTP error page answers in place of the server. It is stopped in finally so a timeout
		// does not leave it running.
		HttpServer pagina=Prueba.paginaDeError();
		try {
			espera(a::isFinishing);
		} finally {
			pagina.stop(0);
		}
		assertEquals("Server unavailable", textoToast());
	}

	@Test
	public void sesionPerdidaCierraSalon() throws Exception {
		V_Salon a=entra();
		servidor.para();
		// The restarted server does not know the lobby's session, so the lobby closes, this time
		// without the unavailable toast.
		servidor=Servidor.arranca();
		espera(a::isFinishing);
		assertNull(textoToast());
	}
}
