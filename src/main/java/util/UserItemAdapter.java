/*
 * Binds each UserRecord in the list to a row inflated from R.layout.lista_puntuaciones, filling
 * three text views and an avatar image. Sizes, margins and text sizes are computed from the
 * myWidth and myHeight passed to the constructor rather than taken from the layout. Each view is
 * anchored RIGHT_OF the one before it, so the row reads posicion, avatar, nombre, puntos from left
 * to right. Rows are reused through convertView, so every call overwrites the text and layout
 * params of whatever row it gets.
 */
package util;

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

import java.util.ArrayList;

import txl.Rummy.R;

public class UserItemAdapter extends ArrayAdapter<UserRecord> {

	private ArrayList<UserRecord> users;
	private Context context;
	/**
	 * Pixel dimensions that all sizing below divides; with myWidth 800 and myHeight 1200, text is
	 * 800*6/100 = 48px, the avatar 100x100, side margins 10 and top margins 24.
	 */
	private int myWidth;
	private int myHeight;
	
	public UserItemAdapter(Context context, int textViewResourceId,ArrayList<UserRecord> users,int p_myWidth,int p_myHeight) {
		super(context, textViewResourceId, users);
		this.users = users;
		this.context = context;
		myWidth=p_myWidth;
		myHeight=p_myHeight;
	}

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
	       // A recycled row keeps its inflated views, so inflation happens only when none is
	       // supplied; the row is inflated with a null root, so no parent-derived layout params
	       // are applied.
	       View v = convertView;
	       if (v == null) {
	    	   LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           v = vi.inflate(R.layout.lista_puntuaciones,null);
	       }
	       
	       // The typeface is created from assets on each call and applied to all three text views.
	       Typeface type2=Typeface.createFromAsset(context.getAssets(),"fonts/BRLNSDB.TTF");
	       
	       // position indexes the same list passed to the constructor and the superclass.
	       UserRecord user = users.get(position);

	       if (user != null) {
	           TextView nombre = (TextView) v.findViewById(R.id.lnombre);
	           TextView posicion = (TextView) v.findViewById(R.id.lposicion);
	           TextView puntuacion = (TextView) v.findViewById(R.id.lpuntuacion);
	           ImageView avatar=(ImageView) v.findViewById(R.id.iavatar);
	           RelativeLayout.LayoutParams params;
	           
	           if(posicion!=null){
					posicion.setText(user.posicion + " ");
					// Copying the existing params keeps the width and height from the layout while
					// the margins are replaced.
					params = new RelativeLayout.LayoutParams(posicion.getLayoutParams());
		            params.topMargin=myHeight/50;
		            params.leftMargin=myWidth/80;
					posicion.setLayoutParams(params);
					posicion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 6) / 100);
					posicion.setTypeface(type2);
				};
				if(avatar!=null){
					// The avatar is a square one eighth of myWidth wide, placed to the right of
					// posicion by its id.
					params = new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
					params.addRule(RelativeLayout.RIGHT_OF,posicion.getId());
					avatar.setLayoutParams(params);
					// user.avatar is parsed to an integer and mapped through Avatares.getAvatar to
					// a drawable resource id.
					avatar.setImageResource(Avatares.getAvatar(Integer.valueOf(user.avatar)));
				};	       
	           if (nombre != null) {
	               	nombre.setText(" "+user.nombre);
		            params = new RelativeLayout.LayoutParams(nombre.getLayoutParams());
		            params.addRule(RelativeLayout.RIGHT_OF,avatar.getId());
		            params.topMargin=myHeight/50;
		            nombre.setLayoutParams(params);
		            nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 6) / 100);
		            nombre.setTypeface(type2);
	            };
	               
	           if(puntuacion!=null){
	        	   puntuacion.setText(" "+user.puntos);
		            params = new RelativeLayout.LayoutParams(puntuacion.getLayoutParams());
		            params.addRule(RelativeLayout.RIGHT_OF,nombre.getId());
		            params.topMargin=myHeight/50;
		            // Only the score gets a right margin, keeping it off the row's right edge.
		            params.rightMargin=myWidth/80;
		            puntuacion.setLayoutParams(params);
		            puntuacion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 6) / 100);
		            puntuacion.setTypeface(type2);
			   };
	           
	       }
	       return v;
    }
}
