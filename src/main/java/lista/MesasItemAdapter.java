/*
 * Builds one list row per DTOmesa for a table lobby, showing four seats and a strip of table
 * settings. getView inflates lista_mesas only when no recycled view is given. It then looks up
 * every child view, gives each new RelativeLayout params sized from the width passed to the
 * constructor, and fills them from the item. Seats 0 and 1 form the left column and seats 2 and 3
 * the right, each with an avatar, a name and a points line. The settings strip is anchored below a
 * divider line. Because rows are recycled, each per-seat state is set in both its branches so that
 * values from an earlier item are overwritten.
 */
package lista;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOmesa;

import java.util.ArrayList;

import txl.Rummy.R;

import util.Avatares;

public class MesasItemAdapter extends ArrayAdapter<DTOmesa> {

	/**
	 * The same list given to the superclass, so the position passed to getView indexes it
	 * directly.
	 */
	private ArrayList<DTOmesa> users;
	private Context context;

	/**
	 * Pixel base for every size and margin in the row; both hold the constructor's width.
	 */
	private int myHeight, myWidth;

	public MesasItemAdapter(Context c, int textViewResourceId, ArrayList<DTOmesa> users, int h, int w) {
		super(c, textViewResourceId, users);

		this.users = users;
		context = c;
		myWidth = w;
		// the height-based sizes are derived from the width as well
		myHeight = w;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A recycled row already holds the inflated hierarchy, so only the params, images, texts
		// and visibility below are reapplied.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lista_mesas, null);
		}
		
		Typeface type2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/BRLNSDB.TTF");
		 
		// An out-of-range position throws from ArrayList.get; a null element leaves the view
		// exactly as it was inflated or recycled.
		DTOmesa mesa = users.get(position);

		if (mesa != null) {

			ImageView ilinea = (ImageView) v.findViewById(R.id.ilinea);
			ImageView itiempo = (ImageView) v.findViewById(R.id.itiempo);
			ImageView ibots = (ImageView) v.findViewById(R.id.ibots);
			ImageView ireglas = (ImageView) v.findViewById(R.id.ireglas);
			ImageView ilimite = (ImageView) v.findViewById(R.id.ilimite);
			
			TextView ttiempo = (TextView) v.findViewById(R.id.ttiempo);
			TextView tbots = (TextView) v.findViewById(R.id.tbots);
			TextView treglas = (TextView) v.findViewById(R.id.treglas);
			TextView tlimite = (TextView) v.findViewById(R.id.tlimite);
			
			ImageView iadmin0 = (ImageView) v.findViewById(R.id.iadmin0);
			ImageView iadmin1 = (ImageView) v.findViewById(R.id.iadmin1);
			ImageView iadmin2 = (ImageView) v.findViewById(R.id.iadmin2);
			ImageView iadmin3 = (ImageView) v.findViewById(R.id.iadmin3);
			
			ImageView ijug0 = (ImageView) v.findViewById(R.id.ijug0);
			ImageView ijug1 = (ImageView) v.findViewById(R.id.ijug1);
			ImageView ijug2 = (ImageView) v.findViewById(R.id.ijug2);
			ImageView ijug3 = (ImageView) v.findViewById(R.id.ijug3);
			
			TextView tjug0 = (TextView) v.findViewById(R.id.tjug0);
			TextView tjug1 = (TextView) v.findViewById(R.id.tjug1);
			TextView tjug2 = (TextView) v.findViewById(R.id.tjug2);
			TextView tjug3 = (TextView) v.findViewById(R.id.tjug3);
			
			TextView pjug0 = (TextView) v.findViewById(R.id.pjug0);
			TextView pjug1 = (TextView) v.findViewById(R.id.pjug1);
			TextView pjug2 = (TextView) v.findViewById(R.id.pjug2);
			TextView pjug3 = (TextView) v.findViewById(R.id.pjug3);
			
			int num = mesa.num;
			
			RelativeLayout.LayoutParams params;
			
			// Seat 0 avatar is a square of width/9, e.g. 100 px for a 900 px width, with a 10 px
			// left margin and 6 px top and bottom margins (900/140 truncates to 6).
			params = new RelativeLayout.LayoutParams((myWidth/9), (myWidth/9));
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/140);
			ijug0.setLayoutParams(params);
			// An image index of -1 marks an empty seat and shows the shadow drawable; otherwise
			// Avatares maps the index to a drawable.
			if (mesa.imas[0] != -1) ijug0.setImageResource(Avatares.getAvatar(mesa.imas[0]));
			else ijug0.setImageResource(R.drawable.sombra);
			
			params = new RelativeLayout.LayoutParams((myWidth/9), (myWidth/9));
			params.addRule(RelativeLayout.BELOW,ijug0.getId());
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/140);
			ijug1.setLayoutParams(params);
			if (mesa.imas[1] != -1) ijug1.setImageResource(Avatares.getAvatar(mesa.imas[1]));
			else ijug1.setImageResource(R.drawable.sombra);
			
			// Name boxes are three avatar widths wide and width/11 tall, e.g. 300 by 81 px at a
			// width of 900.
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug0.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			tjug0.setLayoutParams(params);
			tjug0.setGravity(Gravity.CENTER_VERTICAL);
			// Text size is given in raw pixels at 5 percent of the width, 45 px at a width of 900,
			// so it scales with the row and not with density.
			tjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 5) / 100);
			tjug0.setText(mesa.nombres[0]);
			// The admin seat's name is drawn in gold and every other name in the pale colour, so a
			// recycled row never keeps an old highlight.
			if (mesa.admin == 0) tjug0.setTextColor(Color.rgb(247,181,0));
			else tjug0.setTextColor(Color.rgb(240,251,207));
			tjug0.setTypeface(type2);
			
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug1.getId());
			params.addRule(RelativeLayout.BELOW,tjug0.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			// The extra top margin of width/45 (20 px at 900) pushes this name down to line up
			// with the avatar of seat 1.
			params.topMargin= (myHeight/45);
			tjug1.setLayoutParams(params);
			tjug1.setGravity(Gravity.CENTER_VERTICAL);
			tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 5) / 100);
			tjug1.setText(mesa.nombres[1]);
			if (mesa.admin == 1) tjug1.setTextColor(Color.rgb(247,181,0));
			else tjug1.setTextColor(Color.rgb(240,251,207));
			tjug1.setTypeface(type2);
			
			// This uses the same RIGHT_OF anchor as tjug0 and no BELOW rule, so it starts in the
			// same spot as the name. A top margin of width/24 (37 px at 900) drops it under the
			// name.
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug0.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/24);
			pjug0.setLayoutParams(params);
			pjug0.setGravity(Gravity.CENTER_VERTICAL);
			pjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			// "%,d" inserts the locale's grouping separator, e.g. 12345 becomes "12,345" in an
			// English locale; -1 is still formatted but hidden just below.
			pjug0.setText(String.format("%,d",mesa.puntos[0]));
			pjug0.setTypeface(type2);
			if (mesa.puntos[0] == -1) {
				// INVISIBLE rather than GONE keeps the space, so views anchored to this one do not
				// move.
				pjug0.setVisibility(View.INVISIBLE);
			} else {
				pjug0.setVisibility(View.VISIBLE);
			}
			
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug1.getId());
			params.addRule(RelativeLayout.BELOW,tjug0.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/16);
			pjug1.setLayoutParams(params);
			pjug1.setGravity(Gravity.CENTER_VERTICAL);
			pjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			pjug1.setText(String.format("%,d",mesa.puntos[1]));
			pjug1.setTypeface(type2);
			if (mesa.puntos[1] == -1) {
				pjug1.setVisibility(View.INVISIBLE);
			} else {
				pjug1.setVisibility(View.VISIBLE);
			}
			
			// Seat 2 starts the right column by anchoring to the right of seat 0's name box.
			params = new RelativeLayout.LayoutParams((myWidth/9), (myWidth/9));
			params.addRule(RelativeLayout.RIGHT_OF,tjug0.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/140);
			ijug2.setLayoutParams(params);
			if (mesa.imas[2] != -1) ijug2.setImageResource(Avatares.getAvatar(mesa.imas[2]));
			else ijug2.setImageResource(R.drawable.sombra);
			
			// Seat 3 takes its vertical position from ijug0, as ijug1 does, so the two lower
			// avatars share a row.
			params = new RelativeLayout.LayoutParams((myWidth/9), (myWidth/9));
			params.addRule(RelativeLayout.BELOW,ijug0.getId());
			params.addRule(RelativeLayout.RIGHT_OF,tjug1.getId());
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/140);
			ijug3.setLayoutParams(params);
			if (mesa.imas[3] != -1) ijug3.setImageResource(Avatares.getAvatar(mesa.imas[3]));
			else ijug3.setImageResource(R.drawable.sombra);
			
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug2.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			
			tjug2.setLayoutParams(params);
			tjug2.setGravity(Gravity.CENTER_VERTICAL);
			tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 5) / 100);
			tjug2.setText(mesa.nombres[2]);
			if (mesa.admin == 2) tjug2.setTextColor(Color.rgb(247,181,0));
			else tjug2.setTextColor(Color.rgb(240,251,207));
			tjug2.setTypeface(type2);
			
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug3.getId());
			params.addRule(RelativeLayout.BELOW,tjug2.getId());
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/140);
			params.topMargin= (myHeight/45);
			tjug3.setLayoutParams(params);
			tjug3.setGravity(Gravity.CENTER_VERTICAL);
			tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 5) / 100);
			tjug3.setText(mesa.nombres[3]);
			if (mesa.admin == 3) tjug3.setTextColor(Color.rgb(247,181,0));
			else tjug3.setTextColor(Color.rgb(240,251,207));
			tjug3.setTypeface(type2);
		
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug2.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/24);
			pjug2.setLayoutParams(params);
			pjug2.setGravity(Gravity.CENTER_VERTICAL);
			pjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			pjug2.setText(String.format("%,d",mesa.puntos[2]));
			pjug2.setTypeface(type2);
			if (mesa.puntos[2] == -1) {
				pjug2.setVisibility(View.INVISIBLE);
			} else {
				pjug2.setVisibility(View.VISIBLE);
			}
			
			params = new RelativeLayout.LayoutParams((myWidth/9)*3, (myHeight/11));
			params.addRule(RelativeLayout.RIGHT_OF,ijug3.getId());
			params.addRule(RelativeLayout.BELOW,tjug2.getId());
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/140);
			params.topMargin= (myHeight/16);
			pjug3.setLayoutParams(params);
			pjug3.setGravity(Gravity.CENTER_VERTICAL);
			pjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			pjug3.setText(String.format("%,d",mesa.puntos[3]));
			pjug3.setTypeface(type2);
			if (mesa.puntos[3] == -1) {
				pjug3.setVisibility(View.INVISIBLE);
			} else {
				pjug3.setVisibility(View.VISIBLE);
			}
			
			// Full-width divider, width/300 tall (3 px at 900), under seat 1's avatar; every
			// settings icon and label below is anchored to it.
			params = new RelativeLayout.LayoutParams(myWidth, myHeight/300);
			params.addRule(RelativeLayout.BELOW,ijug1.getId());
			ilinea.setLayoutParams(params);
		
			params = new RelativeLayout.LayoutParams(myWidth/20, myWidth/20);
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.leftMargin= (myWidth/20);
			params.topMargin= (myHeight/300);
			itiempo.setLayoutParams(params);
			// A speed of 0 shows the normal clock and any other value the red one; the label adds
			// 1, so 0 reads "x 1".
			if (mesa.num_velocidad == 0) itiempo.setImageResource(R.drawable.tiempo_normal);
			else itiempo.setImageResource(R.drawable.tiempo_rojo);

			// Copying the params inflated from XML keeps that view's width and height while the
			// rules and margin are replaced.
			params = new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,itiempo.getId());
			params.leftMargin= (myWidth/80);
			ttiempo.setLayoutParams(params);
			ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			ttiempo.setText("x "+(mesa.num_velocidad+1));
			ttiempo.setTypeface(type2);
			
			params = new RelativeLayout.LayoutParams(myWidth/20, myWidth/20);
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,ttiempo.getId());
			params.leftMargin= (myWidth/20);
			ibots.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(tbots.getLayoutParams());
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,ibots.getId());
			params.leftMargin= (myWidth/80);
			tbots.setLayoutParams(params);
			tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			tbots.setText("x "+(mesa.num_bots));
			tbots.setTypeface(type2);
			
			// The rules and limit icons are width/21, slightly smaller than the width/20 icons
			// before them.
			params = new RelativeLayout.LayoutParams(myWidth/21, myWidth/21);
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,tbots.getId());
			params.leftMargin= (myWidth/20);
			params.topMargin= (myHeight/300);
			ireglas.setLayoutParams(params);
			if (mesa.cortar_con == 0) ireglas.setImageResource(R.drawable.cortar_6);
			else if (mesa.cortar_con == 1) ireglas.setImageResource(R.drawable.cortar_7);
			
			params = new RelativeLayout.LayoutParams(treglas.getLayoutParams());
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,ireglas.getId());
			params.leftMargin= (myWidth/80);
			treglas.setLayoutParams(params);
			treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			if (mesa.cortar_con == 0) treglas.setText("x All -1");
			else if (mesa.cortar_con == 1) treglas.setText("x All");
			treglas.setTypeface(type2);
			
			params = new RelativeLayout.LayoutParams(myWidth/21, myWidth/21);
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,treglas.getId());
			params.leftMargin= (myWidth/20);
			params.topMargin= (myHeight/300);
			ilimite.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(tlimite.getLayoutParams());
			params.addRule(RelativeLayout.BELOW,ilinea.getId());
			params.addRule(RelativeLayout.RIGHT_OF,ilimite.getId());
			params.leftMargin= (myWidth/80);
			tlimite.setLayoutParams(params);
			tlimite.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 4) / 100);
			tlimite.setText("x "+(mesa.limite_puntos));
			tlimite.setTypeface(type2);

			// admin badges sit at the bottom-right corner of each avatar
			int k = myWidth/30;
			
			params = new RelativeLayout.LayoutParams(k,k);
			params.bottomMargin= (myHeight/140);
			// The offset puts the badge in the avatar's bottom-right corner: at 900 wide, 10 +
			// (100 - 30) = 80, so the badge covers 80 to 110, ending where the avatar ends.
			params.leftMargin= (myWidth/90)+((myWidth/9)-k);
			params.topMargin= (myHeight/140)+((myWidth/9)-k);
			
			iadmin0.setLayoutParams(params);
			// bringToFront makes the badge draw over the avatar it overlaps.
			iadmin0.bringToFront();
			if (mesa.admin == 0) iadmin0.setVisibility(View.VISIBLE);
			else iadmin0.setVisibility(View.INVISIBLE);
			
			// Uses the same BELOW anchor as ijug1, so the corner offset lands on seat 1's avatar.
			params = new RelativeLayout.LayoutParams(k,k);
			params.addRule(RelativeLayout.BELOW,ijug0.getId());
			params.leftMargin= (myWidth/90)+((myWidth/9)-k);
			params.topMargin= (myHeight/140)+((myWidth/9)-k);
			iadmin1.setLayoutParams(params);
			iadmin1.bringToFront();
			if (mesa.admin == 1) iadmin1.setVisibility(View.VISIBLE);
			else iadmin1.setVisibility(View.INVISIBLE);

			// Anchored like ijug2, to the right of seat 0's name, so it lands on seat 2's avatar.
			params = new RelativeLayout.LayoutParams(k,k);
			params.addRule(RelativeLayout.RIGHT_OF,tjug0.getId());
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90)+((myWidth/9)-k);
			params.topMargin= (myHeight/140)+((myWidth/9)-k);
			iadmin2.setLayoutParams(params);
			iadmin2.bringToFront();
			if (mesa.admin == 2) iadmin2.setVisibility(View.VISIBLE);
			else iadmin2.setVisibility(View.INVISIBLE);

			// Uses both of ijug3's anchors, so it lands on seat 3's avatar.
			params = new RelativeLayout.LayoutParams(k,k);
			params.addRule(RelativeLayout.BELOW,ijug0.getId());
			params.addRule(RelativeLayout.RIGHT_OF,tjug1.getId());
			params.leftMargin= (myWidth/90)+((myWidth/9)-k);
			params.topMargin= (myHeight/140)+((myWidth/9)-k);
			iadmin3.setLayoutParams(params);
			iadmin3.bringToFront();
			if (mesa.admin == 3) iadmin3.setVisibility(View.VISIBLE);
			else iadmin3.setVisibility(View.INVISIBLE);
		}

	
		// The same view object is returned whether it was recycled or newly inflated.
		return v;
	}

}
