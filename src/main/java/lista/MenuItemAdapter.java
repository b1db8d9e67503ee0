/*
 * Renders rows from lista_menu with an avatar, a nombre and a right-aligned puntos total under it,
 * plus an iesc icon on the right. It lays out like JugsItemAdapter but without a listo icon, so
 * the avatar has no placement rule and sits at the row's left, and iesc gets a smaller top margin.
 * Every call reapplies sizes derived from the constructor's width, so recycled rows stay
 * consistent.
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

public class MenuItemAdapter extends ArrayAdapter<DTOjug>{
	private ArrayList<DTOjug> users;
	private Context context;
	private int limite;
    private int myWidth;
	private int myHeight;

	public MenuItemAdapter(Context context, int textViewResourceId, ArrayList<DTOjug> users, int p_limite, int p_myHeight, int p_myWidth) {

		super(context, textViewResourceId, users);
		this.users = users;
		this.context = context;
		this.limite = p_limite;
		this.myWidth=p_myWidth;
		this.myHeight=p_myWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lista_menu, null);

		}

		Typeface type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
        
		DTOjug user = users.get(position);
		// A null entry skips binding, so a recycled row keeps its old content.
		if (user != null) {
			ImageView ijug = (ImageView) v.findViewById(R.id.ijug);
			ImageView iesc = (ImageView) v.findViewById(R.id.iesc);
			TextView tjug = (TextView) v.findViewById(R.id.tjug);
			tjug.setSelected(true);
			TextView tpuntos = (TextView) v.findViewById(R.id.tpuntos);
			tpuntos.setSelected(true);
			
			// Avatar is a width/10 square, 72 px at 720.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
	    	params.bottomMargin = myHeight/140;
	    	params.topMargin = myHeight/140;
	    	ijug.setLayoutParams(params);
	    	// -1 selects the sombra placeholder instead of an avatar lookup.
	    	if(user.ima != -1){
	    		ijug.setImageResource(Avatares.getAvatar(user.ima));
	    	}else{
	    		ijug.setImageResource(R.drawable.sombra);
	    	}
			
	    	// Name box is 55% of the width, 396 px at 720, beside the avatar.
	    	params = new RelativeLayout.LayoutParams((myWidth*55)/100,tjug.getLayoutParams().height);
	    	params.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	tjug.setLayoutParams(params);
	    	// Name and points both use width*6/120 px text, 36 px at 720.
	    	tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/120);
	    	tjug.setTypeface(type2);
	    	tjug.setText(user.nombre);
	    	
	    	// Points box is 60% of the width, 432 px at 720, with a width/30 right margin of 24
	    	// px.
	    	params = new RelativeLayout.LayoutParams((myWidth*60)/100, tpuntos.getLayoutParams().height);
	    	params.addRule(RelativeLayout.BELOW, tjug.getId());
	    	params.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	params.rightMargin = myWidth/30;
	    	tpuntos.setLayoutParams(params);
	    	tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*6)/120);
	    	tpuntos.setTypeface(type2);
	    	tpuntos.setGravity(Gravity.RIGHT);
	    	// %,d adds locale digit grouping; the trailing space leaves a blank before the right
	    	// edge under RIGHT gravity.
	    	tpuntos.setText(String.format("%,d",user.puntos)+" ");
	    	
	    	// iesc is a myHeight/28 square under the name at the right edge, with a myHeight/80
	    	// top gap.
	    	params = new RelativeLayout.LayoutParams(myHeight/28,myHeight/28);
	    	params.addRule(RelativeLayout.BELOW, tjug.getId());
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	params.topMargin = myHeight/80;
	    	iesc.setLayoutParams(params);
		}

		return v;
	}
}
