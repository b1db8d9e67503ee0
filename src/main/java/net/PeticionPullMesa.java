/*
 * Delivers a finished POST's body, the error flag and the tipo given at construction to
 * V_Mesa.respuestaPull on the UI thread.
 */
package net;

import java.util.HashMap;

import ui.V_Mesa;

public class PeticionPullMesa extends Peticion {

	private V_Mesa activity;
	private int tipo;

	public PeticionPullMesa(HashMap<String, String> data, V_Mesa p_activity, int p_tipo) {
		super(data);
		activity=p_activity;
		tipo=p_tipo;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.respuestaPull(result, error, tipo);
	}
}
