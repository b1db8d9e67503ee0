/*
 * Tests of Util against a local Servidor: saving points and syncing them with the scores service,
 * syncing against an error page, md5, and the penalty rules. Before each test the device id is set
 * to "aparato1", the udid that puntosServidor uses to read the server's total. Times are Unix
 * seconds from Util.getTimestamp, shifted back to place a ban in the past.
 */
package util;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;
import ui.Prueba;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private Servidor servidor;
	private Context app;
	private SharedPreferences pref;
	private Util util;

	@Before
	public void arranca() throws Exception {
		servidor=Servidor.arranca();
		app=RuntimeEnvironment.getApplication();
		pref=app.getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
		// Android answers Settings.System.ANDROID_ID from Settings.Secure; Robolectric leaves it unset.
		Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "aparato1");
		util=new Util(app);
	}

	@After
	public void para() {
		servidor.para();
	}

	private int puntosServidor() {
		try {
			// Checked exceptions become AssertionError so the call can sit inside a polling
			// condition.
			return Integer.parseInt(Prueba.envia("/punt_on_chinchon/", "service", "recupera_puntos", "udid", "aparato1").get("puntos").toString());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void guardaYRecuperaPuntos() throws Exception {
		pref.edit().putString("nombre", "ana").putInt("ima", 3).putInt("puntos", 9).commit();
		// Local points go from 9 to 10, and the new total is also sent to the server.
		util.actualizaPuntuacionActual(pref, 1);
		assertEquals(10, pref.getInt("puntos", 0));
		Prueba.espera(() -> puntosServidor()==10);

		// A fresh install: the first run takes the points back from the server.
		pref.edit().clear().commit();
		// With the preferences cleared, the first sync fetches 10 back from the server and sets
		// primeraEjecucion to 1.
		util.sincronizacion(pref);
		Prueba.espera(() -> pref.getInt("primeraEjecucion", 0)==1);
		assertEquals(10, util.puntuacionActual(pref));
		Calendar hoy=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// The sync stores the current UTC month, counted from 1, and year.
		assertEquals(hoy.get(Calendar.MONTH)+1, pref.getInt("mes", 0));
		assertEquals(hoy.get(Calendar.YEAR), pref.getInt("year", 0));

		// Later runs do not ask again. AsyncTask sends one request after another, so a second sync's
		// reply would land before the new total reaches the server.
		pref.edit().putInt("puntos", 3).commit();
		util.sincronizacion(pref);
		new Util(app).actualizaPuntuacionActual(pref, 1);
		Prueba.espera(() -> puntosServidor()==4);
		// Runs pending main-thread tasks, so any late sync reply would already have changed the
		// points.
		Prueba.pasa(0);
		assertEquals(4, util.puntuacionActual(pref));
	}

	@Test
	public void sincronizacionConPaginaDeError() throws Exception {
		servidor.para();
		HttpServer pagina=Prueba.paginaDeError();
		try {
			util.sincronizacion(pref);
			Prueba.terminaPeticiones();
		} finally {
			pagina.stop(0);
		}
		// The error page must not count as a completed first run, so the next start still tries to
		// sync.
		assertEquals(0, pref.getInt("primeraEjecucion", 0));
	}

	@Test
	public void md5ConCeros() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", util.md5(""));
	}

	@Test
	public void penalizacion() {
		pref.edit().putInt("puntos", 1).commit();
		assertFalse(util.penalizado(pref));
		util.penaliza(pref);
		assertTrue(util.penalizado(pref));
		// A penalty sets points to 0; a second penalty keeps them at 0 rather than going below.
		assertEquals(0, pref.getInt("puntos", -1));
		util.penaliza(pref);
		assertEquals(0, pref.getInt("puntos", -1));

		long ahora=Long.parseLong(Util.getTimestamp());
		pref.edit().putString("time_banned", ""+(ahora-130)).commit();
		assertTrue(util.penalizado(pref));
		// 130 s served out of 300 leaves 170 s, which gives 2 minutes (170/60 rounded down).
		assertEquals(2, util.minutosPenalizacion(pref));

		pref.edit().putString("time_banned", ""+(ahora-301)).commit();
		// 301 s is past the 300-second penalty, so it no longer applies.
		assertFalse(util.penalizado(pref));
		// Once served, the penalty is cleared.
		pref.edit().putString("time_banned", ""+ahora).commit();
		assertFalse(util.penalizado(pref));
	}
}
