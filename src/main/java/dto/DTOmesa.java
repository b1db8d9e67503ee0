/*
 * Holds five int settings, a num value and the nombres, imas and puntos arrays; the constructor
 * stores the array references without copying, so later writes to those arrays show through.
 */
package dto;

public class DTOmesa {
	public int num_bots;
	public int num_velocidad;
	public int admin;
	public int cortar_con;
	public int limite_puntos;
	
	public int num;
	public String nombres[];
	public int imas[];
	public int puntos[];
	
	public DTOmesa(int p_num, String p_nombres[], int p_imas[], int p_puntos[], int p_num_bots, int p_num_velocidad, int p_admin, int p_cortar_con, int p_limite_puntos){
		num_bots = p_num_bots;
		num_velocidad=p_num_velocidad;
		admin=p_admin;
		cortar_con=p_cortar_con;
		limite_puntos=p_limite_puntos;
		
		num = p_num;
		nombres = p_nombres;
		imas = p_imas;
		puntos = p_puntos;
	}
	
}
