/*
 * Maps an avatar index to a drawable resource id through a fixed table of sixty entries, with one
 * fallback picture for any index the table lacks.
 */
package util;

import txl.Rummy.R;

/**
 * The avatar pictures, by the index that the grid, the CPUs and the server use (0..NUM_AVATARES-1).
 */
public class Avatares {

	/**
	 * Must equal the length of AVATARES, because getAvatar checks its range against this constant
	 * and not against the array; a new picture needs an entry in both.
	 */
	public static final int NUM_AVATARES=60;

	/**
	 * Position i holds avatar_i, so an index from the server selects the picture directly, with no
	 * lookup.
	 */
	private static final int[] AVATARES={
		R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5,
		R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8, R.drawable.avatar_9, R.drawable.avatar_10, R.drawable.avatar_11,
		R.drawable.avatar_12, R.drawable.avatar_13, R.drawable.avatar_14, R.drawable.avatar_15, R.drawable.avatar_16, R.drawable.avatar_17,
		R.drawable.avatar_18, R.drawable.avatar_19, R.drawable.avatar_20, R.drawable.avatar_21, R.drawable.avatar_22, R.drawable.avatar_23,
		R.drawable.avatar_24, R.drawable.avatar_25, R.drawable.avatar_26, R.drawable.avatar_27, R.drawable.avatar_28, R.drawable.avatar_29,
		R.drawable.avatar_30, R.drawable.avatar_31, R.drawable.avatar_32, R.drawable.avatar_33, R.drawable.avatar_34, R.drawable.avatar_35,
		R.drawable.avatar_36, R.drawable.avatar_37, R.drawable.avatar_38, R.drawable.avatar_39, R.drawable.avatar_40, R.drawable.avatar_41,
		R.drawable.avatar_42, R.drawable.avatar_43, R.drawable.avatar_44, R.drawable.avatar_45, R.drawable.avatar_46, R.drawable.avatar_47,
		R.drawable.avatar_48, R.drawable.avatar_49, R.drawable.avatar_50, R.drawable.avatar_51, R.drawable.avatar_52, R.drawable.avatar_53,
		R.drawable.avatar_54, R.drawable.avatar_55, R.drawable.avatar_56, R.drawable.avatar_57, R.drawable.avatar_58, R.drawable.avatar_59
	};

	/**
	 * Drawable of avatar index; -1 or any index out of range (as the server may send) gives sombra.
	 */
	public static int getAvatar(int index){
		// Both bounds are checked before the array is read, so -1 or 60 returns sombra instead of
		// throwing ArrayIndexOutOfBoundsException.
		if(index<0 || index>=NUM_AVATARES){
			return R.drawable.sombra;
		}
		return AVATARES[index];
	}
}
