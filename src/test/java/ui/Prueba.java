package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import txl.Rummy.R;

/**
 * What a user does to the screens in the tests: touches, waiting for the server's replies,
 * reading the dialog and toast on show, and the requests of other players to the server stand-in.
 */
public class Prueba {

	/** A tap: DOWN then UP on the middle of the view, through its touch listener. */
	public static void pulsa(View v) {
		toque(v, MotionEvent.ACTION_DOWN);
		toque(v, MotionEvent.ACTION_UP);
	}

	public static void toque(View v, int accion) {
		// Coordinates are the view's own, since the event goes straight to the view.
		MotionEvent e=MotionEvent.obtain(0, 0, accion, v.getWidth()/2f, v.getHeight()/2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Runs the main looper's tasks that are due in the next ms milliseconds. */
	public static void pasa(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the main looper run, in steps of 100 ms, until the condition holds (10 s at most). */
	public static void espera(BooleanSupplier condicion) throws InterruptedException {
		for (int i=0; i<100 && !condicion.getAsBoolean(); i++) {
			// The real sleep lets request threads advance, and the looper step then runs their
			// replies.
			Thread.sleep(50);
			pasa(100);
		}
		if (!condicion.getAsBoolean()) throw new AssertionError("timed out waiting");
	}

	/** Waits until every request already queued by the app has answered and its reply has run. */
	public static void terminaPeticiones() throws InterruptedException {
		CountDownLatch hecho=new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, in order, so this runs only after every request
		// queued before it. pasa(0) then runs the onPostExecute calls posted to the main looper.
		AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
		hecho.await();
		pasa(0);
	}

	/** Holds every request that the app queues from now on, unanswered, until the latch returned is opened. */
	public static CountDownLatch retienePeticiones() {
		CountDownLatch suelta=new CountDownLatch(1);
		// Blocks the serial executor, so every task queued after it waits. The test must open the
		// latch, or the queue stays stuck for the rest of the run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				suelta.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return suelta;
	}

	/** In place of the stand-in, a server on its address that answers every request with a proxy's HTML error page. */
	public static HttpServer paginaDeError() throws IOException {
		// Takes the local server's address, so that server must be stopped first or create throws.
		HttpServer s=HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		s.createContext("/", ex -> {
			byte[] pagina="<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			// The 502 status alone is not what counts: Peticion reads the body, and its not being
			// a JSON object sets error.
			ex.sendResponseHeaders(502, pagina.length);
			ex.getResponseBody().write(pagina);
			ex.close();
		});
		s.start();
		return s;
	}

	/** The Back key, as the screens that handle it get it. */
	public static void atras(Activity a) {
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	public static String textoToast() {
		Toast t=ShadowToast.getLatestToast();
		// Null while no toast has been shown.
		return t==null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	/** A form-encoded POST to the server stand-in on path ruta, as the app sends them; its reply. */
	public static JSONObject envia(String ruta, String... claveValor) throws Exception {
		StringBuilder cuerpo=new StringBuilder();
		for (int i=0; i<claveValor.length; i+=2) {
			// Keys go unencoded and only values are URL-encoded. claveValor needs an even length,
			// or reading i+1 throws.
			cuerpo.append(i>0 ? "&" : "").append(claveValor[i]).append('=').append(URLEncoder.encode(claveValor[i+1], "UTF-8"));
		}
		HttpURLConnection c=(HttpURLConnection) new URL("http://127.0.0.1:8080"+ruta).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream os=c.getOutputStream()) {
			os.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The cast fails unless the reply is a JSON object. getInputStream throws on an error
		// status.
		JSONObject r=(JSONObject) JSONValue.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		c.disconnect();
		return r;
	}
}
