/*
 * One chat row for ChatItemAdapter; an avatar of -1 shows the robot image.
 */
package dto;

public class DTOmensajes {
	public String nombre;
	public int avatar;
	public String mensaje;
	
	public DTOmensajes(String p_nombre, int p_avatar, String p_mensaje){
		nombre = p_nombre;
		avatar = p_avatar;
		mensaje = p_mensaje;
	}
}
