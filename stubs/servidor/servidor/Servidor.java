// Stand-in for the game/scores server, written for this project's tests and launcher.
package servidor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import util.Avatares;

/**
 * The game server (/on_rummy) and the scores server (/punt_on_chinchon/) that the app calls,
 * on 127.0.0.1:8080, with all state in memory. Requests are dispatched on the form field service.
 */
@SuppressWarnings("unchecked")
public class Servidor {

	static final int VERSION_CODE=2;
	static final int CAPACIDAD_SALON=40;
	static final int MESAS_SALON=10;
	static final int MAX_MENSAJES=50;
	static final int MAX_TOP=50;

	static class Salon {
		final int id;
		final String nombre;
		final List<Jugador> conectados=new ArrayList<>();
		final Mesa[] mesas=new Mesa[MESAS_SALON];
		final JSONArray mensajes=new JSONArray();

		Salon(int id, String nombre) {
			this.id=id;
			this.nombre=nombre;
			for(int i=0;i<MESAS_SALON;i++) mesas[i]=new Mesa(i);
		}
	}

	private final HttpServer http;
	private final Salon[] salones={new Salon(1, "Oros"), new Salon(2, "Copas"), new Salon(3, "Espadas")};
	private final Map<String, Jugador> jugadores=new HashMap<>();
	private final Map<String, Jugador> puntuaciones=new HashMap<>();

	private Servidor() throws IOException {
		http=HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		http.createContext("/on_rummy", this::atiende);
		http.createContext("/punt_on_chinchon", this::atiende);
		http.start();
	}

	public static Servidor arranca() throws IOException {
		return new Servidor();
	}

	public void para() {
		http.stop(0);
	}

	private void atiende(HttpExchange ex) throws IOException {
		String respuesta;
		try {
			Map<String, String> datos=leeFormulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized(this) {
				respuesta=despacha(datos).toJSONString();
			}
		}
		catch(RuntimeException e) {
			e.printStackTrace();
			respuesta=fallo(2).toJSONString();
		}
		byte[] cuerpo=respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, cuerpo.length);
		try(OutputStream os=ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}

	private static Map<String, String> leeFormulario(String cuerpo) {
		Map<String, String> datos=new HashMap<>();
		for(String par : cuerpo.split("&")) {
			if(par.isEmpty()) continue;
			int i=par.indexOf('=');
			String clave=i<0 ? par : par.substring(0, i);
			String valor=i<0 ? "" : par.substring(i+1);
			datos.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
		}
		return datos;
	}

	private JSONObject despacha(Map<String, String> d) {
		String servicio=d.getOrDefault("service", "");
		switch(servicio) {
			case "recupera_puntos": {
				Jugador p=puntuaciones.get(d.getOrDefault("udid", ""));
				return obj("exito", true, "puntos", p==null ? 0 : p.puntos);
			}
			case "guarda_puntos": {
				Jugador p=new Jugador(d.getOrDefault("udid", ""), "player", 0, 0);
				actualiza(p, d);
				puntuaciones.put(p.uuid, p);
				return obj("exito", true);
			}
			case "top_puntos": {
				List<Jugador> lista=new ArrayList<>(puntuaciones.values());
				lista.sort((a, b) -> Integer.compare(b.puntos, a.puntos));
				JSONArray jugs=new JSONArray();
				for(Jugador p : lista.subList(0, Math.min(MAX_TOP, lista.size()))) jugs.add(obj("nombre", p.nombre, "ima", p.ima, "puntos", p.puntos));
				return obj("exito", true, "jugadores", jugs);
			}
			case "version_code": {
				JSONArray lista=new JSONArray();
				for(Salon s : salones) lista.add(obj("nombre", s.nombre, "id_salon", s.id, "num_con", s.conectados.size()));
				return obj("exito", true, "version_code", VERSION_CODE, "salones", lista);
			}
			case "con_id_salon":
				return conectaSalon(d);
		}
		Jugador j=jugadores.get(d.getOrDefault("uuid", ""));
		if(j==null || j.salon==null) return fallo(0);
		Salon s=j.salon;
		switch(servicio) {
			case "status_salon": {
				actualiza(j, d);
				Mesa m=j.mesa;
				if(m!=null && m.admin==j.asiento) {
					m.ajustes(entero(d, "bots", m.numBots()), entero(d, "velocidad", m.velocidad), entero(d, "cortar_con", m.cortarCon),
							entero(d, "limite_puntos", m.limitePuntos));
				}
				return salon(j);
			}
			case "mens_salon":
				anota(s.mensajes, j, d.get("mensaje"));
				return obj("exito", true, "error", 0, "mensajes", s.mensajes);
			case "con_mesa": {
				int i=entero(d, "id_mesa", -1);
				if(i>=0 && i<MESAS_SALON && j.mesa!=s.mesas[i] && s.mesas[i].ocupados()<4) {
					if(j.mesa!=null) j.mesa.levanta(j);
					s.mesas[i].sienta(j);
				}
				return salon(j);
			}
			case "desc_mesa":
				if(j.mesa!=null) j.mesa.levanta(j);
				return salon(j);
			case "desc_salon":
				saleDelSalon(j);
				return obj("exito", true, "error", 0);
			case "quien_habla":
			case "decision_jug":
			case "mens_mesa":
			case "termina_partida": {
				Mesa m=j.mesa;
				if(m==null || m.partida==null) return fallo(0);
				if(servicio.equals("decision_jug")) m.decide(j.asiento, d.get("decision"), entero(d, "fase", -1));
				else if(servicio.equals("mens_mesa")) m.mensaje(j, d.get("mensaje"));
				else if(servicio.equals("termina_partida")) m.listo(j.asiento);
				m.avanza();
				return m.estado(j.asiento);
			}
		}
		return fallo(2);
	}

	/** A new uuid when the one sent is empty or unknown; error 1 when the saloon is full. */
	private JSONObject conectaSalon(Map<String, String> d) {
		Salon s=null;
		for(Salon x : salones) if(x.id==entero(d, "id_salon", -1)) s=x;
		if(s==null) return fallo(2);
		Jugador j=jugadores.get(d.getOrDefault("uuid", ""));
		if((j==null || j.salon!=s) && s.conectados.size()>=CAPACIDAD_SALON) return fallo(1);
		if(j==null) {
			j=new Jugador(UUID.randomUUID().toString(), "player", 0, 0);
			jugadores.put(j.uuid, j);
		}
		saleDelSalon(j);
		actualiza(j, d);
		j.salon=s;
		s.conectados.add(j);
		return obj("exito", true, "error", 0, "uuid", j.uuid, "id_salon", s.id);
	}

	private void saleDelSalon(Jugador j) {
		if(j.mesa!=null) j.mesa.levanta(j);
		if(j.salon!=null) j.salon.conectados.remove(j);
		j.salon=null;
	}

	/** The lobby reply of status_salon, con_mesa and desc_mesa. */
	private JSONObject salon(Jugador j) {
		Salon s=j.salon;
		JSONArray mesas=new JSONArray(), conectados=new JSONArray();
		for(Mesa m : s.mesas) mesas.add(m.json());
		for(Jugador c : s.conectados) conectados.add(obj("nombre", c.nombre, "ima", c.ima));
		return obj("exito", true, "error", 0, "mesas", mesas, "mensajes", s.mensajes, "conectados", conectados,
				"estado", j.mesa==null ? -1 : j.mesa.num, "id_jug", j.asiento);
	}

	private static void actualiza(Jugador j, Map<String, String> d) {
		if(d.containsKey("nombre")) j.nombre=d.get("nombre");
		if(d.containsKey("ima")) j.ima=avatar(entero(d, "ima", 0));
		if(d.containsKey("puntos")) j.puntos=entero(d, "puntos", 0);
	}

	/** Adds a chat line, newest first. */
	static void anota(JSONArray mensajes, Jugador j, String texto) {
		if(texto==null || texto.isEmpty()) return;
		mensajes.add(0, obj("nombre", j.nombre, "ima", j.ima, "mensaje", texto));
		while(mensajes.size()>MAX_MENSAJES) mensajes.remove(mensajes.size()-1);
	}

	private static int avatar(int ima) {
		return ima>=0 && ima<Avatares.NUM_AVATARES ? ima : 0;
	}

	private static int entero(Map<String, String> d, String clave, int defecto) {
		try {
			return Integer.parseInt(d.get(clave).trim());
		}
		catch(RuntimeException e) {
			return defecto;
		}
	}

	private static JSONObject fallo(int error) {
		return obj("exito", false, "error", error);
	}

	static JSONObject obj(Object... claveValor) {
		JSONObject o=new JSONObject();
		for(int i=0;i<claveValor.length;i+=2) o.put(claveValor[i], claveValor[i+1]);
		return o;
	}
}
