/*
 * Exercises the V_Puntos high-score screen against a local Servidor whose scores are seeded
 * through the guarda_puntos service. The screen is opened with the Intent that the main screen's
 * TOP button actually starts. Every test begins from a stored player yo with avatar 5 and 40
 * points, then checks the header, the ranked rows, the loading dialog and the error toast. Failure
 * cases stop the server or serve an error page. Another test holds requests with
 * Prueba.retienePeticiones so it can close the screen before the reply lands.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servidor.Servidor;
import txl.Rummy.R;
import util.Avatares;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class V_PuntosTest {

	private Servidor servidor;
	private SharedPreferences pref;

	@Before
	public void arranca() throws Exception {
		servidor=Servidor.arranca();
		pref=RuntimeEnvironment.getApplication().getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
		// primeraEjecucion 1 marks the first-run score download as done, so launching V_Principal
		// in abrePuntos keeps these 40 points.
		pref.edit().putString("nombre", "yo").putInt("ima", 5).putInt("puntos", 40).putInt("primeraEjecucion", 1).commit();
	}

	@After
	public void para() {
		servidor.para();
	}

	/** V_Puntos as the main screen's TOP button starts it. */
	private ActivityController<V_Puntos> abrePuntos() {
		V_Principal principal=Robolectric.buildActivity(V_Principal.class).setup().get();
		Prueba.pulsa(principal.findViewById(R.id.btop));
		Intent intent=shadowOf(principal).getNextStartedActivity();
		assertEquals(V_Puntos.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(V_Puntos.class, intent).setup();
	}

	private static void guardaPuntos(String udid, String nombre, int ima, int puntos) throws Exception {
		Prueba.envia("/punt_on_chinchon/", "service", "guarda_puntos", "udid", udid, "nombre", nombre, "ima", ""+ima, "puntos", ""+puntos);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int imagen(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Row texts carry padding: the position is followed by a space, and the name and score are
	 * each preceded by one.
	 */
	private static void compruebaFila(View fila, String posicion, int ima, String nombre, String puntos) {
		assertEquals(posicion+" ", texto(fila, R.id.lposicion));
		assertEquals(Avatares.getAvatar(ima), imagen(fila, R.id.iavatar));
		assertEquals(" "+nombre, texto(fila, R.id.lnombre));
		assertEquals(" "+puntos, texto(fila, R.id.lpuntuacion));
	}

	@Test
	public void muestraTop() throws Exception {
		guardaPuntos("otro1", "ana", 3, 7);
		guardaPuntos("otro2", "luis", 7, 1200);
		// A hand won online; AsyncTask's serial executor sends it before V_Puntos asks for the list.
		new Util(RuntimeEnvironment.getApplication()).actualizaPuntuacionActual(pref, 1);
		V_Puntos puntos=abrePuntos().get();
		View pantalla=puntos.getWindow().getDecorView();
		assertEquals("yo", texto(pantalla, R.id.tjug));
		// The header shows the local score after the hand: 40 + 1 = 41.
		assertEquals("41", texto(pantalla, R.id.tpunt));
		assertEquals("TOP 50 Scores", texto(pantalla, R.id.ttipo));
		assertEquals(Avatares.getAvatar(5), imagen(pantalla, R.id.avatar));

		ListView lista=puntos.findViewById(R.id.listaJugs);
		// Rows appear only once the server's reply is bound; they are ranked by points descending
		// (1200, 41, 7), with thousands grouped as 1,200.
		Prueba.espera(() -> lista.getChildCount()==3);
		assertFalse(Prueba.dialogo().isShowing());
		compruebaFila(lista.getChildAt(0), "1", 7, "luis", "1,200");
		compruebaFila(lista.getChildAt(1), "2", 5, "yo", "41");
		compruebaFila(lista.getChildAt(2), "3", 3, "ana", "7");
	}

	@Test
	public void errorSinServidor() throws Exception {
		servidor.para();
		V_Puntos puntos=abrePuntos().get();
		// The dialog keeps its loading text after it hides, so the text is read once it is no
		// longer showing.
		Prueba.espera(() -> !Prueba.dialogo().isShowing());
		assertEquals("Loading TOP Scores", ((TextView) Prueba.dialogo().findViewById(R.id.tinfo)).getText().toString());
		assertEquals(puntos.getString(R.string.m_error_cargando), Prueba.textoToast());
		// A failed load leaves the list with no rows.
		assertEquals(0, ((ListView) puntos.findViewById(R.id.listaJugs)).getChildCount());
	}

	@Test
	public void errorConPaginaDeError() throws Exception {
		servidor.para();
		HttpServer pagina=Prueba.paginaDeError();
		try {
			V_Puntos puntos=abrePuntos().get();
			Prueba.espera(() -> !Prueba.dialogo().isShowing());
			assertEquals(puntos.getString(R.string.m_error_cargando), Prueba.textoToast());
		} finally {
			pagina.stop(0);
		}
	}

	/** Closed while the list is still on its way: the loading dialog goes with the screen, and the late reply is not shown. */
	@Test
	public void cierraMientrasCarga() throws Exception {
		// Holds server replies until the latch is counted down, so the screen is closed while its
		// request is still pending.
		CountDownLatch suelta=Prueba.retienePeticiones();
		ActivityController<V_Puntos> control;
		try {
			control=abrePuntos();
			Prueba.pulsa(control.get().findViewById(R.id.bcerrar));
			control.pause().stop().destroy();
			assertFalse(Prueba.dialogo().isShowing());
		} finally {
			// Released in finally so that held requests never block the rest of the run.
			suelta.countDown();
		}
		// After the late reply has been processed, the destroyed screen still has no adapter on
		// its list.
		Prueba.terminaPeticiones();
		assertNull(((ListView) control.get().findViewById(R.id.listaJugs)).getAdapter());
	}

	@Test
	public void cierraYAtras() {
		V_Puntos puntos=abrePuntos().get();
		Prueba.pulsa(puntos.findViewById(R.id.bcerrar));
		assertTrue(puntos.isFinishing());

		puntos=abrePuntos().get();
		// Sends a full back press, down then up, as key events rather than calling onBackPressed.
		puntos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		puntos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(puntos.isFinishing());
	}
}
