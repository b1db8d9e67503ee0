import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import log.Cartas;
import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class TmpServidorTest {

	static final Set<String> CODIGOS=new HashSet<>();
	static {
		for(String n : new String[]{"1","2","3","4","5","6","7","10","11","12"}) for(String p : new String[]{"e","o","b","c"}) CODIGOS.add(n+p);
	}

	static JSONObject post(String ruta, String... kv) throws Exception {
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<kv.length;i+=2) {
			if(sb.length()>0) sb.append('&');
			sb.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i+1], "UTF-8"));
		}
		HttpURLConnection c=(HttpURLConnection) new URL("http://127.0.0.1:8080"+ruta).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try(OutputStream os=c.getOutputStream()) { os.write(sb.toString().getBytes(StandardCharsets.UTF_8)); }
		assertEquals(200, c.getResponseCode());
		assertEquals("application/json; charset=UTF-8", c.getContentType());
		String cuerpo;
		try(InputStream is=c.getInputStream()) { cuerpo=new String(is.readAllBytes(), StandardCharsets.UTF_8); }
		Object o=JSONValue.parse(cuerpo);
		assertTrue(cuerpo, o instanceof JSONObject);
		return (JSONObject) o;
	}

	static JSONObject rummy(String... kv) throws Exception { return post("/on_rummy", kv); }

	static int i(JSONObject o, String k) { return Integer.valueOf(o.get(k).toString()); }

	static boolean exito(JSONObject o) { return o.get("exito").toString().equals("true"); }

	static void compruebaEstado(JSONObject e) {
		assertTrue(e.toString(), exito(e));
		JSONArray mano=(JSONArray) e.get("mano");
		assertEquals(8, mano.size());
		for(Object c : mano) { String s=((JSONObject) c).get("carta").toString(); assertTrue(s, s.equals(" ") || CODIGOS.contains(s)); }
		int habla=i(e, "habla");
		assertTrue(habla>=-1 && habla<=3);
		assertTrue(i(e, "num_velocidad")>=1);
		String desc=e.get("carta_descarte").toString();
		assertEquals(i(e, "num_desc")>0, !desc.equals(" "));
		if(!desc.equals(" ")) assertTrue(CODIGOS.contains(desc));
		JSONArray jugs=(JSONArray) e.get("jugadores");
		assertEquals(4, jugs.size());
		for(Object j : jugs) { int ima=i((JSONObject) j, "ima"); assertTrue(ima>=0 && ima<60); i((JSONObject) j, "listo"); i((JSONObject) j, "puntos"); }
		assertEquals(4, ((JSONArray) e.get("puntos")).size());
		assertEquals(4, ((JSONArray) e.get("manos")).size());
		Long.valueOf(e.get("tiempo").toString()); Long.valueOf(e.get("tserver").toString());
		i(e, "num_mazo"); i(e, "fase"); i(e, "limite_puntos"); i(e, "id_jugador");
		assertTrue(e.get("mensajes") instanceof JSONArray);
		if(habla==-1) {
			int corta=i(e, "corta");
			assertTrue(corta>=0 && corta<=3);
			JSONArray finales=(JSONArray) e.get("finales");
			assertEquals(4, finales.size());
			for(Object f : finales) {
				assertTrue(((JSONArray) f).size()<=7);
				for(Object c : (JSONArray) f) assertTrue(CODIGOS.contains(((JSONObject) c).get("carta").toString()));
			}
		}
	}

	static String[] mano(JSONObject e) {
		JSONArray mano=(JSONArray) e.get("mano");
		String[] m=new String[8];
		for(int k=0;k<8;k++) m[k]=((JSONObject) mano.get(k)).get("carta").toString();
		return m;
	}

	@Test
	public void reglasCartasNoFallan() {
		Random r=new Random(1);
		List<String> baraja=new ArrayList<>(CODIGOS);
		Cartas c=new Cartas();
		for(int n=0;n<20000;n++) {
			Collections.shuffle(baraja, r);
			String[] m=new String[8];
			for(int k=0;k<7;k++) m[k]=baraja.get(k);
			m[7]=" ";
			int comb=c.cuantasCartasCombinaMano(m);
			c.cuantosPuntosSuma(m, comb);
			c.tieneEscaleraDe(7, m);
			c.robaDeDescartes(m, baraja.get(8));
			m[7]=baraja.get(8);
			c.queCartaDescarta(m);
		}
	}

	@Test
	public void servidor() throws Exception {
		Servidor servidor=Servidor.arranca();
		try {
			// Scores
			assertEquals(0, i(post("/punt_on_chinchon/", "service", "recupera_puntos", "udid", "x1"), "puntos"));
			post("/punt_on_chinchon/", "service", "guarda_puntos", "udid", "x1", "nombre", "Añá", "ima", "4", "puntos", "5");
			post("/punt_on_chinchon/", "service", "guarda_puntos", "udid", "x2", "nombre", "luis", "ima", "7", "puntos", "9");
			assertEquals(5, i(post("/punt_on_chinchon/", "service", "recupera_puntos", "udid", "x1"), "puntos"));
			JSONArray top=(JSONArray) post("/punt_on_chinchon/", "service", "top_puntos").get("jugadores");
			assertEquals(2, top.size());
			assertEquals("luis", ((JSONObject) top.get(0)).get("nombre"));
			assertEquals("Añá", ((JSONObject) top.get(1)).get("nombre"));
			assertEquals(4, i((JSONObject) top.get(1), "ima"));

			// Saloons
			JSONObject v=rummy("service", "version_code");
			assertEquals(2, i(v, "version_code"));
			assertEquals(3, ((JSONArray) v.get("salones")).size());
			JSONObject ca=rummy("service", "con_id_salon", "nombre", "ana", "ima", "3", "puntos", "10", "uuid", "", "id_salon", "1");
			assertTrue(exito(ca)); assertEquals(0, i(ca, "error"));
			String a=ca.get("uuid").toString();
			String b=rummy("service", "con_id_salon", "nombre", "bea", "ima", "5", "puntos", "1", "uuid", "desconocido", "id_salon", "1").get("uuid").toString();
			assertNotEquals("desconocido", b);
			assertEquals(a, rummy("service", "con_id_salon", "nombre", "ana", "ima", "3", "puntos", "10", "uuid", a, "id_salon", "1").get("uuid"));
			v=rummy("service", "version_code");
			for(Object s : (JSONArray) v.get("salones")) if(i((JSONObject) s, "id_salon")==1) assertEquals(2, i((JSONObject) s, "num_con"));
			assertFalse(exito(rummy("service", "status_salon", "uuid", "nadie", "id_salon", "1")));

			JSONObject st=rummy("service", "status_salon", "nombre", "ana", "uuid", a, "ima", "3", "puntos", "10", "id_salon", "1", "bots", "0", "velocidad", "0", "cortar_con", "0", "limite_puntos", "50");
			assertTrue(exito(st)); assertEquals(-1, i(st, "estado")); assertEquals(-1, i(st, "id_jug"));
			assertEquals(10, ((JSONArray) st.get("mesas")).size());
			assertEquals(2, ((JSONArray) st.get("conectados")).size());
			JSONObject m0=(JSONObject) ((JSONArray) st.get("mesas")).get(0);
			assertEquals("{\"nombre\":\"-\",\"ima\":-1,\"puntos\":-1}".length(), ((JSONArray) m0.get("jugadores")).get(0).toString().length());

			JSONObject ms=rummy("service", "mens_salon", "mensaje", "hola ñ", "uuid", b, "id_salon", "1");
			assertEquals("hola ñ", ((JSONObject) ((JSONArray) ms.get("mensajes")).get(0)).get("mensaje"));

			// ana sits at table 3 and asks for 2 bots
			JSONObject cm=rummy("service", "con_mesa", "id_mesa", "3", "uuid", a, "id_salon", "1");
			assertEquals(3, i(cm, "estado")); assertEquals(0, i(cm, "id_jug")); i(cm, "error");
			st=rummy("service", "status_salon", "nombre", "ana", "uuid", a, "ima", "3", "puntos", "10", "id_salon", "1", "bots", "2", "velocidad", "1", "cortar_con", "0", "limite_puntos", "100");
			JSONObject m3=(JSONObject) ((JSONArray) st.get("mesas")).get(3);
			System.out.println(m3);
			assertEquals(3, i(m3, "num")); assertEquals(2, i(m3, "num_bots")); assertEquals(0, i(m3, "admin")); assertEquals(100, i(m3, "limite_puntos"));
			assertFalse(exito(rummy("service", "quien_habla", "uuid", a, "id_mesa", "3", "id_salon", "1")));
			// bea fills the table: it deals
			cm=rummy("service", "con_mesa", "id_mesa", "3", "uuid", b, "id_salon", "1");
			assertEquals(3, i(cm, "estado"));
			m3=(JSONObject) ((JSONArray) cm.get("mesas")).get(3);
			assertEquals(4, i(m3, "num"));
			int sa=0, sb=i(cm, "id_jug");
			// a third player finds it full
			String c=rummy("service", "con_id_salon", "nombre", "carl", "ima", "1", "puntos", "0", "uuid", "", "id_salon", "1").get("uuid").toString();
			cm=rummy("service", "con_mesa", "id_mesa", "3", "uuid", c, "id_salon", "1");
			assertTrue(exito(cm)); assertEquals(-1, i(cm, "estado"));

			Map<Integer, String> uuids=new HashMap<>();
			uuids.put(sa, a); uuids.put(sb, b);
			JSONObject e=rummy("service", "quien_habla", "uuid", a, "id_mesa", "3", "id_salon", "1");
			compruebaEstado(e);
			System.out.println(e);
			assertEquals(2, i(e, "num_velocidad"));
			JSONObject em=rummy("service", "mens_mesa", "uuid", b, "mensaje", "buenas", "id_mesa", "3", "id_salon", "1");
			compruebaEstado(em);
			assertEquals("bea", ((JSONObject) ((JSONArray) em.get("mensajes")).get(0)).get("nombre"));

			Cartas ia=new Cartas();
			for(int mano=0;mano<2;mano++) {
				int n=0;
				while(true) {
					assertTrue("too many moves", n++<3000);
					e=rummy("service", "quien_habla", "uuid", a, "id_mesa", "3", "id_salon", "1");
					compruebaEstado(e);
					int habla=i(e, "habla");
					if(habla==-1) break;
					assertTrue("bot turn left pending", habla==sa || habla==sb);
					String u=uuids.get(habla);
					JSONObject mio=rummy("service", "quien_habla", "uuid", u, "id_mesa", "3", "id_salon", "1");
					int fase=i(mio, "fase");
					// the other human cannot move
					String otro=uuids.get(habla==sa ? sb : sa);
					JSONObject antes=rummy("service", "quien_habla", "uuid", otro, "id_mesa", "3", "id_salon", "1");
					JSONObject tras=rummy("service", "decision_jug", "uuid", otro, "decision", "mazo", "fase", "0", "id_mesa", "3", "id_salon", "1");
					compruebaEstado(tras);
					assertEquals(antes.get("mano").toString(), tras.get("mano").toString());
					assertEquals(i(antes, "habla"), i(tras, "habla")); assertEquals(i(antes, "fase"), i(tras, "fase"));
					// a wrong fase changes nothing
					tras=rummy("service", "decision_jug", "uuid", u, "decision", "seguir", "fase", ""+((fase+2)%3), "id_mesa", "3", "id_salon", "1");
					assertEquals(fase, i(tras, "fase")); assertEquals(habla, i(tras, "habla"));
					String decision;
					if(fase==0) decision=i(mio, "num_desc")>0 && new Random().nextBoolean() ? "desc" : "mazo";
					else if(fase==1) decision=ia.queCartaDescarta(mano(mio));
					else decision="corta";
					JSONObject r=rummy("service", "decision_jug", "uuid", u, "decision", decision, "fase", ""+fase, "id_mesa", "3", "id_salon", "1");
					compruebaEstado(r);
					assertTrue("decision must change (habla,fase)", i(r, "habla")!=habla || i(r, "fase")!=fase);
					if(fase==0) assertEquals(8, 8-Collections.frequency(Arrays.asList(mano(r)), " "));
				}
				System.out.println("hand over after "+n+": "+e);
				JSONObject eb=rummy("service", "quien_habla", "uuid", b, "id_mesa", "3", "id_salon", "1");
				assertEquals(-1, i(eb, "habla"));
				long t0=System.currentTimeMillis();
				JSONObject ta=rummy("service", "termina_partida", "uuid", a, "otra", "1", "id_mesa", "3", "id_salon", "1");
				compruebaEstado(ta);
				assertEquals(1, i((JSONObject) ((JSONArray) ta.get("jugadores")).get(sa), "listo"));
				assertEquals(0, i((JSONObject) ((JSONArray) ta.get("jugadores")).get(sb), "listo"));
				JSONArray pts=(JSONArray) ta.get("puntos");
				System.out.println("puntos "+pts);
				boolean siguenA=i((JSONObject) pts.get(sa), "pjug")<=100, siguenB=i((JSONObject) pts.get(sb), "pjug")<=100;
				JSONObject tb=rummy("service", "termina_partida", "uuid", b, "otra", "1", "id_mesa", "3", "id_salon", "1");
				assertEquals(-1, i(tb, "habla"));
				Thread.sleep(5200);
				JSONObject nueva=rummy("service", "quien_habla", "uuid", a, "id_mesa", "3", "id_salon", "1");
				compruebaEstado(nueva);
				System.out.println("next: "+nueva);
				if(siguenA || siguenB) {
					assertNotEquals(-1, i(nueva, "habla"));
					assertEquals(0, i((JSONObject) ((JSONArray) nueva.get("jugadores")).get(sa), "listo"));
				}
			}

			// bea leaves: the game stops, ana is sent back to the lobby and sees a table of 3
			JSONObject dm=rummy("service", "desc_mesa", "uuid", b, "id_mesa", "3", "id_salon", "1");
			assertTrue(exito(dm)); i(dm, "error"); assertEquals(10, ((JSONArray) dm.get("mesas")).size());
			assertFalse(exito(rummy("service", "quien_habla", "uuid", a, "id_mesa", "3", "id_salon", "1")));
			st=rummy("service", "status_salon", "nombre", "ana", "uuid", a, "ima", "3", "puntos", "10", "id_salon", "1", "bots", "2", "velocidad", "1", "cortar_con", "0", "limite_puntos", "100");
			assertEquals(3, i(st, "estado"));
			assertEquals(3, i((JSONObject) ((JSONArray) st.get("mesas")).get(3), "num"));
			// ana drops a bot, then leaves the saloon
			st=rummy("service", "status_salon", "nombre", "ana", "uuid", a, "ima", "3", "puntos", "10", "id_salon", "1", "bots", "1", "velocidad", "1", "cortar_con", "0", "limite_puntos", "100");
			assertEquals(2, i((JSONObject) ((JSONArray) st.get("mesas")).get(3), "num"));
			assertTrue(exito(rummy("service", "desc_salon", "uuid", a, "id_salon", "1")));
			assertFalse(exito(rummy("service", "status_salon", "uuid", a, "id_salon", "1")));
			st=rummy("service", "status_salon", "uuid", b, "id_salon", "1");
			assertEquals(0, i((JSONObject) ((JSONArray) st.get("mesas")).get(3), "num"));
			assertEquals(-1, i((JSONObject) ((JSONArray) st.get("mesas")).get(3), "admin"));

			// capacity
			for(int k=0;k<40;k++) assertTrue(exito(rummy("service", "con_id_salon", "nombre", "p"+k, "ima", "1", "puntos", "0", "uuid", "", "id_salon", "2")));
			JSONObject lleno=rummy("service", "con_id_salon", "nombre", "x", "ima", "1", "puntos", "0", "uuid", "", "id_salon", "2");
			assertFalse(exito(lleno)); assertEquals(1, i(lleno, "error"));
		} finally {
			servidor.para();
		}
	}
}
