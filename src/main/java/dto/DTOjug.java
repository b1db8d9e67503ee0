/*
 * Public-field record for three list adapters; JugsItemAdapter and MenuItemAdapter show a
 * placeholder when ima is -1.
 */
package dto;

public class DTOjug {
	public String nombre;
	public int ima;
	public String info;
	public int listo;
	public int puntos;
	
	public DTOjug(String p_nombre, int p_ima, String p_info, int p_listo, int p_puntos){
		nombre = p_nombre;
		ima = p_ima;
		info = p_info;
		listo = p_listo;
		puntos=p_puntos;
	}
}
