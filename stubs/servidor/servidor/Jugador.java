// Stand-in for the game/scores server, written for this project's tests and launcher.
package servidor;

/** A player of the saloons, or a bot seat (no uuid, named "bot"). */
class Jugador {

	final String uuid;
	String nombre;
	int ima;
	int puntos;
	Servidor.Salon salon;
	Mesa mesa;
	int asiento=-1;

	Jugador(String uuid, String nombre, int ima, int puntos) {
		this.uuid=uuid;
		this.nombre=nombre;
		this.ima=ima;
		this.puntos=puntos;
	}

	boolean esBot() {
		return uuid==null;
	}
}
