/*
 * On completion, hands the POST body and Peticion's error flag to V_Principal.respuestaVersion,
 * which AsyncTask runs on the UI thread.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionVersion extends Peticion {

	private V_Principal activity;

	public PeticionVersion(HashMap<String, String> data, V_Principal p_activity) {
		super(data);
		activity=p_activity;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.respuestaVersion(result, error);
	}
}
