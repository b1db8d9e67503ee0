package util;

/**
 * One row of the TOP scores list; every field is already text (avatar holds the index).
 */
public class UserRecord {
	public String nombre;
	public String posicion;
	public String avatar;
	public String puntos;

	/**
	 * The values are stored as given, with no check; null passes through.
	 */
	public UserRecord(String p_nombre, String p_posicion, String p_avatar, String p_puntos){
		nombre=p_nombre;
		posicion=p_posicion;
		avatar=p_avatar;
		puntos=p_puntos;
	}
}
