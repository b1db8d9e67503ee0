/*
 * Turns each DTOmensajes into a row from lista_chat with an avatar, a name and the message text,
 * reusing a recycled row when given one. getView resets every layout param on each call. Sizes
 * come from the constructor's width, the tam_fuente preference picks one of two text scales and
 * TIPO picks the message width.
 */
package lista;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOmensajes;

import java.util.ArrayList;

import txl.Rummy.R;

import util.Avatares;

public class ChatItemAdapter extends ArrayAdapter<DTOmensajes>{
	private ArrayList<DTOmensajes> users;
	private Context context;
    private int myWidth;
	private int myHeight;
	/**
	 * 0 makes the message 90% of the width; any other value makes it 60%.
	 */
	private int TIPO;
	/**
	 * Read on each getView, so a new tam_fuente value applies to rows drawn afterwards.
	 */
	private SharedPreferences pref;

	public ChatItemAdapter(Context context, int textViewResourceId, ArrayList<DTOmensajes> users, int p_myHeight, int p_myWidth, int tipo) {

		super(context, textViewResourceId, users);
		this.users = users;
		this.context = context;
		this.myWidth=p_myWidth;
		this.myHeight=p_myWidth;
		this.TIPO=tipo;
		pref=context.getSharedPreferences("txl_rummy", Context.MODE_PRIVATE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lista_chat, null);

		}

		Typeface type2 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
		Typeface type3 = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSD.ttf");
        
		// A null entry skips all binding, so a recycled row would keep its old content.
		DTOmensajes user = users.get(position);
		if (user != null) {
			ImageView ijug = (ImageView) v.findViewById(R.id.ijug);
			TextView tjug = (TextView) v.findViewById(R.id.tjug);
			tjug.setSelected(true);
			TextView tmensaje = (TextView) v.findViewById(R.id.tmensaje);
			tmensaje.setSelected(true);
			
			// Avatar is a square a tenth of the width, 72x72 at a width of 720.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/10,myWidth/10);
	    	params.bottomMargin = myHeight/140;
	    	params.leftMargin = myWidth/90;
	    	params.topMargin = myHeight/140;
	    	ijug.setLayoutParams(params);
	    	// -1 marks a message with no avatar and shows the robot image instead.
	    	if(user.avatar != -1){
	    		ijug.setImageResource(Avatares.getAvatar(user.avatar));
	    	}else{
	    		ijug.setImageResource(R.drawable.robot);
	    	}
			
	    	// Name box is 55% of the width, 396 px at 720.
	    	params = new RelativeLayout.LayoutParams((myWidth*55)/100,(myHeight/18));
	    	params.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	tjug.setLayoutParams(params);
	    	// tam_fuente 0, also the default when unset, gives width*8/200 px, 28 at 720; any
	    	// other value gives width*8/160, 36.
	    	if(pref.getInt("tam_fuente", 0)==0){
	    		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8)/200);
	    	}else{
	    		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8)/160);
	    	}
	    	tjug.setText(user.nombre);
	    	tjug.setTypeface(type2);
	    	
	    	if(TIPO==0){
	    		// Keeps the height from the inflated layout and replaces only the width.
	    		params = new RelativeLayout.LayoutParams((myWidth*90)/100, tmensaje.getLayoutParams().height);
	    	}else{
	    		params = new RelativeLayout.LayoutParams((myWidth*60)/100, tmensaje.getLayoutParams().height);
	    	}
	    	params.addRule(RelativeLayout.BELOW, tjug.getId());
	    	params.addRule(RelativeLayout.RIGHT_OF, ijug.getId());
	    	tmensaje.setLayoutParams(params);
	    	// The message text is larger than the name at each setting: 32 versus 28 px at 720
	    	// with tam_fuente 0, 41 versus 36 otherwise.
	    	if(pref.getInt("tam_fuente", 0)==0){
	    		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8)/180);
	    	}else{
	    		tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myWidth*8)/140);
	    	}
	    	tmensaje.setText(user.mensaje);
	    	tmensaje.setTypeface(type3);
		}

		return v;
	}
}
