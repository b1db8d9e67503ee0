package ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servidor.Servidor;

/**
 * The app's start: the server stand-in on 127.0.0.1, then V_Principal as Android starts it, and a
 * screenshot of its window in target/. Run by name (see README); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		// Started before the activity, so its first requests find a server. It is stopped in
		// finally even when the screenshot fails.
		Servidor servidor=Servidor.arranca();
		try {
			V_Principal activity=Robolectric.buildActivity(V_Principal.class).setup().get();
			// Three seconds of main-looper time let the startup requests answer and their replies
			// draw.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			View ventana=activity.getWindow().getDecorView();
			// The decor view must be laid out; a zero width or height makes createBitmap throw.
			Bitmap bitmap=Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
			ventana.draw(new Canvas(bitmap));
			File archivo=new File("target/v_principal.png");
			try (FileOutputStream out=new FileOutputStream(archivo)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: "+archivo.getAbsolutePath());
		} finally {
			servidor.para();
		}
	}
}
