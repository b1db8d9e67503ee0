/*
 * Once its POST completes, passes the body, Peticion's error flag and the stored tipo to
 * V_Salon.respuestaPull on the UI thread.
 */
package net;

import java.util.HashMap;

import ui.V_Salon;

public class PeticionPullSalon extends Peticion {

	private V_Salon activity;
	private int tipo;

	public PeticionPullSalon(HashMap<String, String> data, V_Salon p_activity, int p_tipo) {
		super(data);
		activity=p_activity;
		tipo=p_tipo;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.respuestaPull(result, error, tipo);
	}
}
