/*
 * Builds one row per DTOsalones for a list of rooms. getView inflates lista_salones only when no
 * recycled view is given. It then resizes a status icon and two text lines from the width given at
 * construction, and fills them with the room name and its connected-player count. All sizes are
 * pixel fractions of that width.
 */
package lista;

import android.content.Context;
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

import dto.DTOsalones;

import java.util.ArrayList;

import txl.Rummy.R;

public class SalonesItemAdapter extends ArrayAdapter<DTOsalones> {

	private ArrayList<DTOsalones> users;
	private Context context;

	private int myHeight, myWidth;

	public SalonesItemAdapter(Context c, int textViewResourceId, ArrayList<DTOsalones> users, int h, int w) {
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
			v = vi.inflate(R.layout.lista_salones, null);
		}
		
		// The font is read from the app's assets on each getView call.
		Typeface type2 = Typeface.createFromAsset(context.getAssets(),
				"fonts/BRLNSDB.TTF");
		
		DTOsalones user = users.get(position);

		if (user != null) {
			
			ImageView ilisto = (ImageView) v.findViewById(R.id.ilisto);
			TextView tnombre = (TextView) v.findViewById(R.id.tnombre);
			// Setting the view as selected is what lets Android scroll the text when its layout
			// uses marquee ellipsizing.
			tnombre.setSelected(true);
			TextView tpuntos = (TextView) v.findViewById(R.id.tconectados);
			tpuntos.setSelected(true);

			RelativeLayout.LayoutParams params;
			 
			// Icon is width/18 square, e.g. 50 px at a width of 900.
			params = new RelativeLayout.LayoutParams((myWidth / 18), (myWidth / 18));
			params.bottomMargin= (myHeight/140);
			params.leftMargin= (myWidth/90);
			params.topMargin= (myHeight/30);
			ilisto.setLayoutParams(params);
			 
			// Keeps the height inflated from XML and sets the width to 55 percent of the row, 495
			// px at 900.
			params = new RelativeLayout.LayoutParams((myWidth * 55) / 100, tnombre.getLayoutParams().height);
			params.addRule(RelativeLayout.RIGHT_OF,ilisto.getId());
			params.topMargin= (myHeight/75);
			params.leftMargin= (myWidth/75);
			tnombre.setLayoutParams(params);
			tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 5) / 100);
			tnombre.setText(user.nombre+" Saloon"); 
			tnombre.setTypeface(type2);
			 
			params = new RelativeLayout.LayoutParams((myWidth * 60) / 100, tpuntos.getLayoutParams().height);
			params.addRule(RelativeLayout.BELOW,tnombre.getId());
			params.addRule(RelativeLayout.RIGHT_OF,ilisto.getId());
			params.rightMargin= (myWidth/30);
			params.topMargin= (myHeight/85);
			tpuntos.setLayoutParams(params);
			tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth * 5) / 100);
			tpuntos.setText(user.num_con + " players");
			// The count line is 60 percent wide with right gravity, so its text ends flush at the
			// right of that box.
			tpuntos.setGravity(Gravity.RIGHT);
			tpuntos.setTypeface(type2);
		}

		return v;
	}
}
