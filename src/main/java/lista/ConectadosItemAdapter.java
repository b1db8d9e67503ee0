/*
 * Shows each DTOjug in a row from lista_conectados as an avatar icon with the nombre beside it.
 * getView reuses a recycled row when one is given and reapplies sizes computed from the
 * constructor's width on every call, so rows stay uniform whatever view they were recycled from.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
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

public class ConectadosItemAdapter extends ArrayAdapter<DTOjug>{
	private ArrayList<DTOjug> users;
	private Context context;
    private int myWidth;
	private int myHeight;

	public ConectadosItemAdapter(Context context, int textViewResourceId, ArrayList<DTOjug> users, int p_myHeight, int p_myWidth) {

		super(context, textViewResourceId, users);
		this.users = users;
		this.context = context;
		this.myWidth=p_myWidth;
		this.myHeight=p_myWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lista_conectados, null);

		}

		Typeface type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSD.ttf");
        
		// A null entry skips binding, leaving a recycled row with its previous content.
		DTOjug user = users.get(position);
		if (user != null) {
			ImageView ijug = (ImageView) v.findViewById(R.id.ijug);
			TextView tjug = (TextView) v.findViewById(R.id.tjug);
			tjug.setSelected(true);
			
			// Square icon of width/16 pinned to the left edge, 45 px at a width of 720.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/16,myWidth/16);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	ijug.setLayoutParams(params);
	    	// ima goes to Avatares.getAvatar with no -1 placeholder case, unlike JugsItemAdapter
	    	// and MenuItemAdapter.
	    	ijug.setImageResource(Avatares.getAvatar(user.ima));
	    	
	    	// Copies the inflated width and height of the name view, then adds placement beside
	    	// the icon.
	    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
	    	params1.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	params1.topMargin = myHeight/100;
	    	tjug.setLayoutParams(params1);
	    	// Text size is 4% of the width in pixels, 28 px at 720.
	    	tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*4)/100);
	    	tjug.setText(user.nombre);
	    	tjug.setTypeface(type2);
		}

		return v;
	}
}
