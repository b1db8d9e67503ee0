/*
 * Passes the POST's body and Peticion's error flag to V_Principal.respuestaConectar once the
 * request ends, on the UI thread.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionConectarSalon extends Peticion {

	private V_Principal activity;

	public PeticionConectarSalon(HashMap<String, String> data, V_Principal p_activity) {
		super(data);
		activity=p_activity;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.respuestaConectar(result, error);
	}
}
