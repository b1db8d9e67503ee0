/*
 * Avatar number and sel flag; GridItemAdapter shows a check when sel isn't 0.
 */
package dto;

public class DTOavatares {
	public int avatar;
	public int sel;
	
	public DTOavatares(int p_avatar, int p_sel){
		avatar=p_avatar;
		sel=p_sel;
	}
}
