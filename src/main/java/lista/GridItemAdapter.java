/*
 * Supplies avatar cells for a grid from a DTOavatares list, each with the avatar image centred and
 * a check icon shown only when sel is nonzero. Cells come from lista_grid or a recycled view,
 * sized from the constructor's width on each call. getItem and getItemId return fixed values, so
 * the position is the only link from a cell back to its list entry.
 */
package lista;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dto.DTOavatares;

import java.util.ArrayList;

import txl.Rummy.R;

import util.Avatares;

public class GridItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Final reference to the caller's list; getCount reads its size on every call, so additions
     * appear once the grid is told its data changed.
     */
    private final ArrayList<DTOavatares> avatares;
    private int myWidth;
	private int myHeight;

    public GridItemAdapter(Context context, ArrayList<DTOavatares> p_avatares, int p_myHeight, int p_myWidth) {
        this.context = context;
        this.avatares = p_avatares;
        this.myWidth=p_myWidth;
        this.myHeight=p_myWidth;
    }

    public int getCount() {
        return avatares.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView = convertView;

        if (gridView == null) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(R.layout.lista_grid, null);
        }

        DTOavatares ava = avatares.get(position);
        // A null entry leaves the cell as inflated or recycled.
        if (ava != null) {
			ImageView ijug = (ImageView) gridView.findViewById(R.id.ijug);
			ImageView icheck = (ImageView) gridView.findViewById(R.id.icheck);
			
			// Avatar is a centred square of width/7, 102 px at 720.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth/7,myWidth/7);
	    	params.bottomMargin = myHeight/120;
	    	params.leftMargin = myWidth/90;
	    	params.topMargin = myHeight/120;
	    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	ijug.setLayoutParams(params);
	    	ijug.setImageResource(Avatares.getAvatar(ava.avatar));
	    	
	    	// Check icon is a width/12 square, 60 px at 720, with no placement rule, so it sits at
	    	// the cell's top-left.
	    	params = new RelativeLayout.LayoutParams(myWidth/12,myWidth/12);
	    	icheck.setLayoutParams(params);
	    	// Both branches set visibility because a recycled cell may carry the other state.
	    	if(ava.sel==0)
	    		icheck.setVisibility(View.GONE);
	    	else
	    		icheck.setVisibility(View.VISIBLE);
		}
        return gridView;
    }
}
