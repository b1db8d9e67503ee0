/*
 * Builds one row per DTOjug showing a player's avatar, name and points. getView inflates
 * lista_termina only when no recycled view is given. It sizes the three views from the width given
 * at construction, with the name beside the avatar and the points right-aligned beneath the name.
 */
package lista;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOjug;

import java.util.ArrayList;

import txl.Rummy.R;

import util.Avatares;

public class TerminaItemAdapter extends ArrayAdapter<DTOjug> {

	private ArrayList<DTOjug> users;
	private Context context;

	private int myHeight, myWidth;

	public TerminaItemAdapter(Context c, int textViewResourceId, ArrayList<DTOjug> users, int h, int w) {
		super(c, textViewResourceId, users);

		this.users = users;
		context = c;
		myWidth = w;
		// the height-based sizes are derived from the width as well
		myHeight = w;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lista_termina, null);
		}
		
		DTOjug user = users.get(position);

		if (user != null) {
			
			ImageView ijug0 = (ImageView) v.findViewById(R.id.ijug);
			TextView tjug0 = (TextView) v.findViewById(R.id.tjug);
			// Selection lets these TextViews scroll when their layout uses marquee ellipsizing.
			tjug0.setSelected(true);
			TextView tpuntos = (TextView) v.findViewById(R.id.tpuntos);
			tpuntos.setSelected(true);
			
			RelativeLayout.LayoutParams params;

			// Avatar is width/10 square, 90 px at a width of 900, with width/140 top and bottom
			// margins.
			params = new RelativeLayout.LayoutParams((myWidth/10), (myWidth/10));
			params.bottomMargin= (myHeight/140);
			params.topMargin= (myHeight/140);
			ijug0.setLayoutParams(params);
			// An image index of -1 shows the shadow drawable in place of an avatar.
			if (user.ima != -1) ijug0.setImageResource(Avatares.getAvatar(user.ima));
			else ijug0.setImageResource(R.drawable.sombra);
			
			params = new RelativeLayout.LayoutParams((myWidth*55)/100, (myHeight/20));
			params.addRule(RelativeLayout.RIGHT_OF,ijug0.getId());
			tjug0.setLayoutParams(params);
			// Name text is width*8/200 px, 36 px at 900; points use width*8/220, 32 px, so they
			// read slightly smaller.
			tjug0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 8) / 200);
			tjug0.setText(user.nombre);

			params = new RelativeLayout.LayoutParams((myWidth*60)/100, (myHeight/20));
			params.addRule(RelativeLayout.BELOW,tjug0.getId());
			params.addRule(RelativeLayout.RIGHT_OF,ijug0.getId());
			tpuntos.setLayoutParams(params);
			tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 8) / 220);
			tpuntos.setGravity(Gravity.RIGHT);
			// The points value is passed straight to setText, with no formatting.
			tpuntos.setText(user.puntos);
		
		}

		return v;
	}



}
