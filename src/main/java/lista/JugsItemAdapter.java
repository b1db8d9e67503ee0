/*
 * Builds rows from lista_jugadores showing, left to right, a cross or check from listo, the avatar
 * and the nombre, with the puntos total right-aligned beneath the name and an iesc icon at the
 * right edge. Placement chains through RIGHT_OF and BELOW rules on the ids of ilisto, ijug and
 * tjug, so the later views move with those. Every call reapplies sizes from the constructor's
 * width, so a recycled row never keeps old layout.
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

import dto.DTOjug;

import java.util.ArrayList;

import txl.Rummy.R;

import util.Avatares;

public class JugsItemAdapter extends ArrayAdapter<DTOjug>{
	private ArrayList<DTOjug> users;
	private int limite;
	private Context context;
    private int myWidth;
	private int myHeight;

	public JugsItemAdapter(Context context, int textViewResourceId, ArrayList<DTOjug> users, int p_limite, int p_myHeight, int p_myWidth) {

		super(context, textViewResourceId, users);
		this.users = users;
		this.limite = p_limite;
		this.context = context;
		this.myWidth=p_myWidth;
		this.myHeight=p_myWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lista_jugadores, null);

		}

		Typeface type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
        
		DTOjug user = users.get(position);
		// A null entry skips binding, so a recycled row keeps its old content.
		if (user != null) {
			ImageView ijug = (ImageView) v.findViewById(R.id.ijug);
			ImageView iesc = (ImageView) v.findViewById(R.id.iesc);
			ImageView ilisto = (ImageView) v.findViewById(R.id.ilisto);
			TextView tjug = (TextView) v.findViewById(R.id.tjug);
			tjug.setSelected(true);
			TextView tpuntos = (TextView) v.findViewById(R.id.tpuntos);
			tpuntos.setSelected(true);
			
			// ilisto is a width/18 square, 40 px at 720.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/18,myWidth/18);
	    	params.bottomMargin = myHeight/140;
	    	params.leftMargin = myWidth/90;
	    	params.topMargin = myHeight/30;
	    	ilisto.setLayoutParams(params);
	    	// 0 shows the cross; any other value, not just 1, shows the check.
	    	if(user.listo == 0)
	    		ilisto.setImageResource(R.drawable.cross);
	    	else
	    		ilisto.setImageResource(R.drawable.check);
			
			// Avatar sits right of ilisto as a width/10 square, 72 px at 720.
			params = new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
			params.addRule(RelativeLayout.RIGHT_OF, ilisto.getId());
	    	params.bottomMargin = myHeight/140;
	    	params.topMargin = myHeight/140;
	    	ijug.setLayoutParams(params);
	    	// -1 selects the sombra placeholder instead of an avatar lookup.
	    	if(user.ima != -1){
	    		ijug.setImageResource(Avatares.getAvatar(user.ima));
	    	}else{
	    		ijug.setImageResource(R.drawable.sombra);
	    	}
			
	    	params = new RelativeLayout.LayoutParams((myWidth*55)/100,tjug.getLayoutParams().height);
	    	params.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	tjug.setLayoutParams(params);
	    	// Name and points share width*6/120 px text, 36 px at 720.
	    	tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/120);
	    	tjug.setText(user.nombre);
	    	tjug.setTypeface(type2);

	    	// Points box is 60% of the width, 432 px at 720, with a width/30 right margin of 24
	    	// px.
	    	params = new RelativeLayout.LayoutParams((myWidth*60)/100,tpuntos.getLayoutParams().height);
	    	params.addRule(RelativeLayout.BELOW, tjug.getId());
	    	params.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	params.rightMargin = myWidth/30;
	    	tpuntos.setLayoutParams(params);
	    	tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/120);
	    	// %,d adds locale digit grouping, so 12345 shows as 12,345 in an English locale; the
	    	// trailing space leaves a blank before the right edge under RIGHT gravity.
	    	tpuntos.setText(String.format("%,d",user.puntos)+" ");
	    	tpuntos.setGravity(Gravity.RIGHT);
	    	tpuntos.setTypeface(type2);
	    	
	    	// iesc is a myHeight/28 square under the name, pinned to the right edge with a
	    	// myHeight/70 top gap.
	    	params = new RelativeLayout.LayoutParams(myHeight/28,myHeight/28);
	    	params.addRule(RelativeLayout.BELOW, tjug.getId());
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params.topMargin = myHeight/70;
	    	iesc.setLayoutParams(params);
		}

		return v;
	}
}
