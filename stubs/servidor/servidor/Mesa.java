// Stand-in for the game/scores server, written for this project's tests and launcher.
package servidor;

import java.util.Arrays;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import log.Cartas;
import log.Partida;
import util.Avatares;

/**
 * A table of a saloon: four seats, the admin's settings, its chat and its match, played with
 * log.Cartas and the rules of V_Ind. A match exists while partida is not null; it is over (and the
 * table no longer plays) when terminada.
 */
@SuppressWarnings("unchecked")
class Mesa {

	static final long PAUSA_MANO=5000;
	static final int MAX_JUGADAS_BOTS=100;

	final int num;
	final Jugador[] asientos=new Jugador[4];
	int admin=-1;
	int velocidad=0;
	int cortarCon=0;
	int limitePuntos=50;
	final JSONArray mensajes=new JSONArray();

	Partida partida;
	Cartas cartas;
	boolean terminada;
	long tiempo;
	long fin;
	/** Which seats have been sent the hand dealt last; the bots wait until every human has. */
	final boolean[] visto=new boolean[4];
	private final Random azar=new Random();

	Mesa(int num) {
		this.num=num;
	}

	boolean jugando() {
		return partida!=null && !terminada;
	}

	int ocupados() {
		int n=0;
		for(Jugador j : asientos) if(j!=null) n++;
		return n;
	}

	int numBots() {
		int n=0;
		for(Jugador j : asientos) if(j!=null && j.esBot()) n++;
		return n;
	}

	private int libre() {
		for(int i=0;i<4;i++) if(asientos[i]==null) return i;
		return -1;
	}

	/** Seats j at the first free seat, if any, and deals when the table fills. */
	void sienta(Jugador j) {
		int i=libre();
		if(i==-1) return;
		asientos[i]=j;
		j.mesa=this;
		j.asiento=i;
		if(admin==-1) admin=i;
		compruebaInicio();
	}

	/** Frees j's seat. A running match stops; a table left without humans starts afresh. */
	void levanta(Jugador j) {
		asientos[j.asiento]=null;
		if(admin==j.asiento) admin=-1;
		j.mesa=null;
		j.asiento=-1;
		if(jugando()) {
			partida=null;
			cartas=null;
		}
		for(int i=0;i<4 && admin==-1;i++) if(asientos[i]!=null && !asientos[i].esBot()) admin=i;
		if(admin==-1) {
			Arrays.fill(asientos, null);
			partida=null;
			cartas=null;
			terminada=false;
			velocidad=0;
			cortarCon=0;
			limitePuntos=50;
			mensajes.clear();
		}
	}

	/** The admin's settings, sent with every status_salon; bots only move while not playing. */
	void ajustes(int bots, int velocidad, int cortarCon, int limitePuntos) {
		this.velocidad=Math.min(Math.max(velocidad, 0), 1);
		this.cortarCon=Math.min(Math.max(cortarCon, 0), 1);
		if(limitePuntos>0) this.limitePuntos=limitePuntos;
		if(jugando()) return;
		bots=Math.min(Math.max(bots, 0), 2);
		boolean cambio=false;
		for(int i=3;i>=0 && numBots()>bots;i--) {
			if(asientos[i]!=null && asientos[i].esBot()) {
				asientos[i]=null;
				cambio=true;
			}
		}
		while(numBots()<bots && libre()!=-1) {
			Jugador bot=new Jugador(null, "bot", azar.nextInt(Avatares.NUM_AVATARES), 0);
			bot.asiento=libre();
			bot.mesa=this;
			asientos[bot.asiento]=bot;
			cambio=true;
		}
		if(cambio) compruebaInicio();
	}

	private void compruebaInicio() {
		if(!jugando() && ocupados()==4) reparte();
	}

	/** V_Ind.iniciaCartas and nuevaPartida: a new match resets the scores. */
	private void reparte() {
		if(partida==null || terminada) {
			partida=new Partida();
			Arrays.fill(partida.siguen, true);
			partida.limite_puntos=limitePuntos;
			terminada=false;
		}
		Arrays.fill(partida.listos, 0);
		Arrays.fill(visto, false);
		cartas=new Cartas();
		Arrays.fill(cartas.mano, " ");
		cartas.iniciaCartasInd();
		cartas.barajaCartasInd();
		cartas.reparteCartaInicial();
		cartas.reparteCartas(partida.siguen);
		partida.habla=azar.nextInt(4);
		while(!partida.siguen[partida.habla]) partida.habla=(partida.habla+1)%4;
		partida.fase=0;
		partida.corta=-1;
		tiempo=System.currentTimeMillis();
	}

	/** Lets the bots play and deals the next hand when it is due. */
	void avanza() {
		if(!jugando()) return;
		if(partida.habla==-1 && System.currentTimeMillis()-fin>=PAUSA_MANO && todosListos()) reparte();
		for(int i=0;i<4;i++) if(partida.siguen[i] && !asientos[i].esBot() && !visto[i]) return;
		for(int n=0;n<MAX_JUGADAS_BOTS && partida.habla!=-1 && asientos[partida.habla].esBot();n++) juegaBot(partida.habla);
	}

	private boolean todosListos() {
		for(int i=0;i<4;i++) {
			if(partida.siguen[i] && !asientos[i].esBot() && partida.listos[i]==0) return false;
		}
		return true;
	}

	/** V_Ind.siguienteHabla. */
	private void juegaBot(int h) {
		String[] mano=cartas.imanos[h];
		if(partida.fase==0) {
			int n=cartas.descartes.size();
			roba(h, n>0 && cartas.robaDeDescartes(mano, cartas.descartes.get(n-1)));
		}
		else {
			descarta(h, cartas.queCartaDescarta(mano));
			int combina=cartas.cuantasCartasCombinaMano(mano);
			if(combina==7 || (cortarCon==0 && combina==6 && azar.nextInt(5)==2 && partida.puntos[h]+1<=partida.limite_puntos)) cierra(h);
			else siguiente();
		}
	}

	/** The move of a human seat, applied only on its turn and in the matching fase. */
	void decide(int s, String decision, int fase) {
		if(!jugando() || partida.habla!=s || partida.fase!=fase || decision==null) return;
		if(fase==0 && (decision.equals("mazo") || decision.equals("desc"))) {
			roba(s, decision.equals("desc"));
		}
		else if(fase==1 && !decision.trim().isEmpty() && Arrays.asList(cartas.imanos[s]).contains(decision)) {
			descarta(s, decision);
			int combina=cartas.cuantasCartasCombinaMano(cartas.imanos[s]);
			if(combina==7 || (combina==6 && cortarCon==0)) {
				partida.fase=2;
				tiempo=System.currentTimeMillis();
			}
			else siguiente();
		}
		else if(fase==2 && decision.equals("seguir")) siguiente();
		else if(fase==2 && decision.equals("corta")) cierra(s);
	}

	/** An empty deck (after Cartas' reshuffle of a one-card pile) falls back on the pile, and the reverse. */
	private void roba(int h, boolean deDescartes) {
		boolean hayMazo=cartas.maxActual-cartas.indiceActual>0;
		if(cartas.descartes.size()>0 && (deDescartes || !hayMazo)) cartas.robaCartaDescartes(h);
		else cartas.robaCartaMazo(h);
		partida.fase=1;
		tiempo=System.currentTimeMillis();
	}

	private void descarta(int h, String carta) {
		cartas.actualizaDescartesInd(carta);
		cartas.actualizaManoInd(carta, h);
	}

	private void siguiente() {
		partida.habla=(partida.habla+1)%4;
		while(!partida.siguen[partida.habla]) partida.habla=(partida.habla+1)%4;
		partida.fase=0;
		tiempo=System.currentTimeMillis();
	}

	/** V_Ind.muestraCartasCorta and calculaPuntosPartida. */
	private void cierra(int h) {
		partida.corta=h;
		partida.habla=-1;
		fin=tiempo=System.currentTimeMillis();
		for(int i=0;i<4;i++) {
			if(!partida.siguen[i]) continue;
			String[] mano=cartas.imanos[i];
			int combina=cartas.cuantasCartasCombinaMano(mano);
			if(combina==7) partida.puntos[i]-=cartas.tieneEscaleraDe(7, mano) ? 50 : 10;
			else partida.puntos[i]+=cartas.cuantosPuntosSuma(mano, combina);
		}
		partida.actualizaSiguen();
		if(!partida.quedanSiguen()) terminada=true;
	}

	void listo(int s) {
		if(partida.habla==-1) partida.listos[s]=1;
	}

	void mensaje(Jugador j, String texto) {
		Servidor.anota(mensajes, j, texto);
	}

	/** The lobby's view of the table. */
	JSONObject json() {
		JSONArray jugs=new JSONArray();
		for(Jugador j : asientos) {
			jugs.add(j==null ? Servidor.obj("nombre", "-", "ima", -1, "puntos", -1) : Servidor.obj("nombre", j.nombre, "ima", j.ima, "puntos", j.puntos));
		}
		return Servidor.obj("num", ocupados(), "num_bots", numBots(), "num_velocidad", velocidad, "admin", admin,
				"cortar_con", cortarCon, "limite_puntos", limitePuntos, "jugadores", jugs);
	}

	/** The table state that the table services answer to seat s. */
	JSONObject estado(int s) {
		visto[s]=true;
		JSONArray mano=new JSONArray(), manos=new JSONArray(), jugs=new JSONArray(), puntos=new JSONArray(), finales=new JSONArray();
		for(String c : cartas.imanos[s]) mano.add(Servidor.obj("carta", c));
		for(int i=0;i<4;i++) {
			Jugador j=asientos[i];
			manos.add(Servidor.obj("num", cartas.numeroCartasInd(i)));
			jugs.add(j==null ? Servidor.obj("nombre", "-", "ima", 0, "puntos", 0, "listo", 0)
					: Servidor.obj("nombre", j.nombre, "ima", j.ima, "puntos", j.puntos, "listo", j.esBot() ? 1 : partida.listos[i]));
			puntos.add(Servidor.obj("pjug", partida.puntos[i]));
			JSONArray fin=new JSONArray();
			if(partida.habla==-1) {
				for(String c : cartas.imanos[i]) if(!c.equals(" ") && fin.size()<7) fin.add(Servidor.obj("carta", c));
			}
			finales.add(fin);
		}
		int numDesc=cartas.descartes.size();
		long ahora=System.currentTimeMillis();
		return Servidor.obj("exito", true, "error", 0, "id_jugador", s, "num_velocidad", velocidad+1,
				"limite_puntos", partida.limite_puntos, "habla", partida.habla, "fase", partida.fase, "corta", partida.corta,
				"tiempo", tiempo/1000, "tserver", ahora/1000, "num_mazo", Math.max(0, cartas.maxActual-cartas.indiceActual),
				"num_desc", numDesc, "carta_descarte", numDesc>0 ? cartas.descartes.get(numDesc-1) : " ",
				"mano", mano, "manos", manos, "jugadores", jugs, "puntos", puntos, "mensajes", mensajes,
				"finales", finales);
	}
}
