/*
 * Holds helpers for the game: MD5 hex hashing, an email pattern check, inclusive random ints,
 * connectivity and timestamps. It keeps a timed penalty and the score in SharedPreferences under
 * "penalizado", "time_banned" and "puntos". Score changes are committed locally, then posted to
 * the server by the inner AsyncHttpPost task. sincronizacion fetches the stored score once, keyed
 * by device id, while "primeraEjecucion" is 0. Only the latest request is kept, and starting a new
 * one cancels the one before it.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Util {

	public static int VERSION_CODE=2;
	// Address of the game and scores server; the system property rummy.servidor points it elsewhere.
	public static String SERVIDOR=System.getProperty("rummy.servidor","203.0.113.10");
	
	private Context context;
	/**
	 * Penalty length in seconds, compared against the second-based timestamps from getTimestamp;
	 * 300 is five minutes.
	 */
	private int TIEMPO_BANNED=300;
	private AsyncHttpPost asyncHttpPost;
	
	public Util(Context p_context) {
		context = p_context;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, giving 32 characters; returns "" if MD5 is unavailable.
	 */
	public String md5(String s) {
        try {
                // Create MD5 Hash
                MessageDigest digest = java.security.MessageDigest
                                .getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();
                
                // Create Hex String
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++)
                        hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
                return hexString.toString();
                
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        return "";
	}
	
	public boolean mailCorrecto(String Email){
		String pttn = "^\\D.+@.+\\.[a-z]+";
		Pattern p = Pattern.compile(pttn);
		Matcher m = p.matcher(Email);
		return(m.matches());
	}

	public static int aleatorio(int min, int max){
		Random r =  new Random();		
		// The bound max-min+1 makes both ends inclusive: min 1, max 6 gives nextInt(6), 0..5, plus
		// 1, so 1..6; max below min makes the bound non-positive and nextInt throws.
		int alea = r.nextInt((max-min) + 1) + min;
		return alea;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}	
	
    public static Long getTimestampLong() {
        Long tsLong = System.currentTimeMillis();
        return tsLong;
    }	
	
    public static String getTimestamp() {
        // Seconds since the epoch as a decimal string, stored in preferences and parsed back with
        // Long.valueOf.
        Long tsLong = System.currentTimeMillis()/1000;
        return tsLong.toString();
    }	
	
    /**
     * Stays penalized until more than TIEMPO_BANNED seconds have passed, then clears the flag:
     * banned at 1000, a check at 1300 (diff 300) still returns true, one at 1301 clears it and
     * returns false. It reads time_banned, which penaliza writes together with the flag.
     */
    public boolean penalizado(SharedPreferences pref) {
    	boolean retorno=false;
    	if(pref.getInt("penalizado",0)==1){
       		String actual=Util.getTimestamp();
       		String banned=pref.getString("time_banned", "");
       		if(Long.valueOf(actual)-Long.valueOf(banned)>TIEMPO_BANNED){
       			SharedPreferences.Editor editor=pref.edit();
       			editor.putInt("penalizado", 0);
       			editor.commit();
       		}
       		else{
       			retorno=true;
       		}
    	}  
    	return retorno;
    }	

    public void penaliza(SharedPreferences pref) {
    	SharedPreferences.Editor editor=pref.edit();
    	editor.putInt("penalizado", 1);
    	editor.putString("time_banned", Util.getTimestamp());
    	// Points are reduced by one only when above zero, so the penalty never makes them
    	// negative.
    	if(pref.getInt("puntos",0)>0){
    		editor.putInt("puntos", pref.getInt("puntos",0)-1);
    	}
    	editor.commit();
    }
    
    public int minutosPenalizacion(SharedPreferences pref){
    	// Remaining seconds integer-divided by 60 truncate: banned at 1000, now 1100, gives
    	// (300-100)/60 = 3, and under a minute left gives 0.
    	int tiempo=(int)(Long.valueOf(getTimestamp())-Long.valueOf(pref.getString("time_banned", "")));
    	return ((TIEMPO_BANNED-tiempo)/60);
    }
    
	public void sincronizacion(SharedPreferences pref) {
		// Runs only while online and until a usable reply sets primeraEjecucion to 1.
		if(pref.getInt("primeraEjecucion", 0)==0 && isOnline()){	
			HashMap<String,String> data=new HashMap<String,String>();		
			data.put("service","recupera_puntos" );
			data.put("udid", getDeviceId());
			if(asyncHttpPost!=null)
				asyncHttpPost.cancel(true);
			// tipo 1 marks a fetch whose reply is stored by onPostExecute.
			asyncHttpPost=new AsyncHttpPost(data,1,pref);
			asyncHttpPost.execute("http://"+SERVIDOR+":8080/punt_on_chinchon/");
		}
	}	    
	
	public int puntuacionActual(SharedPreferences pref) {
		return pref.getInt("puntos", 0);	
	}
	
	public void actualizaPuntuacionActual(SharedPreferences pref,int puntos) {
    	// puntos is a delta and may be negative; the new total is committed before it is sent.
    	int res=pref.getInt("puntos",0)+puntos;
    	SharedPreferences.Editor editor=pref.edit();
    	editor.putInt("puntos", res);
    	editor.commit();
    	enviaPuntuacion(pref);    
    }
	
	/**
	 * Sends the full local state, with "player" as the default name; tipo 0 means the reply is not
	 * stored.
	 */
	private void enviaPuntuacion(SharedPreferences pref) {
		HashMap<String,String> data=new HashMap<String,String>();		
		data.put("service","guarda_puntos" );
		data.put("udid", getDeviceId());
		data.put("nombre", pref.getString("nombre","player"));
		data.put("ima",""+pref.getInt("ima",0));
		data.put("puntos",""+pref.getInt("puntos",0));
		if(asyncHttpPost!=null)
			asyncHttpPost.cancel(true);
		asyncHttpPost=new AsyncHttpPost(data,0,pref);
		asyncHttpPost.execute("http://"+SERVIDOR+":8080/punt_on_chinchon/");
	}


    public String getDeviceId() {
        String id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		return id;
		
    }
    
    /**
     * doInBackground performs the form POST off the UI thread; onPostExecute then runs on the UI
     * thread and writes preferences.
     */
    public class AsyncHttpPost extends AsyncTask<String, String, String> {
		 
		private HashMap<String, String> mData = null;// post data
		private boolean error=false;
		private int tipo;
		SharedPreferences pref;
		 
		public AsyncHttpPost(HashMap<String, String> data,int p_tipo,SharedPreferences p_pref) {
		    mData = data;
		    error=false;
		    tipo=p_tipo;
		    pref=p_pref; 
		}
		 
		@Override
		protected String doInBackground(String... params) {
		    String str = "";
		    //HTTP parameters
		    HttpParams httpParameters = new BasicHttpParams();
		    // Both connecting and waiting for data give up after 5000 ms.
		    int timeoutConnection = 5000;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    int timeoutSocket = 5000;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    HttpClient client = new DefaultHttpClient(httpParameters);
		    HttpPost post = new HttpPost(params[0]);
		    ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		    // Every map entry becomes one form field, URL-encoded as UTF-8.
		    for(String key : mData.keySet()){
		         nameValuePair.add(new BasicNameValuePair(key, mData.get(key))); 
		     }
		    HttpResponse response =null;   
		    try {
		        // Add your data
		    	post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
		        // Execute HTTP Post Request
		        try {
		            response = client.execute(post);
		             
		            HttpEntity httpEntity = response.getEntity();
		            str = EntityUtils.toString(httpEntity);
		        } catch (ClientProtocolException e) {
		            e.printStackTrace();
		            error=true;
		        } catch (IOException e) {
		            e.printStackTrace();
		            error=true;
		        }
		     } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		        error=true;
		     }
		     // Any caught failure leaves str as "", which onPostExecute treats as nothing to
		     // store.
		     return str;
		  }
		 
		/**
		  * on getting result
		 */
		@Override
		protected void onPostExecute(String result) {
			// Only a JSON object with the points is stored; anything else, such as an error page, leaves
			// primeraEjecucion at 0, so the next start asks again.
			if(tipo==1 && result!=null && !"".equals(result) && JSONValue.parse(result) instanceof JSONObject){
				JSONObject json = (JSONObject)JSONValue.parse(result);
				// A reply without puntos leaves every preference untouched.
				if(json.get("puntos")==null) return;
				// Going through toString accepts the number however the JSON parser typed it.
				int puntos=Integer.valueOf(json.get("puntos").toString());
				TimeZone utc = TimeZone.getTimeZone("UTC");
				Calendar cal = new GregorianCalendar(utc);
				cal.setTimeInMillis(Util.getTimestampLong());
				// Calendar.MONTH counts from zero, so +1 gives 1 to 12; month and year come from
				// the current time in UTC.
				int mes=cal.get(Calendar.MONTH)+1;
				int year=cal.get(Calendar.YEAR);	
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("puntos",puntos);
				editor.putInt("mes",mes);
				editor.putInt("year",year);
				// Points, month, year and the first-run flag are committed together.
				editor.putInt("primeraEjecucion", 1);
				editor.commit();
			}
		}
    }
    
	/**
	 * Joins the items with commas inside brackets without quoting, so ["a","b"] becomes "[a,b]";
	 * the list needs at least one element because get(0) is read first.
	 */
	public String generaCadena(ArrayList<String> selects){
		String res="["+selects.get(0);
		for(int i=1;i<selects.size();i++){
			res=res+","+selects.get(i);
		}
		res=res+"]";
		return res;	
	}
	
}
