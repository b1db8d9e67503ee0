/*
 * Screen that shows the top-50 score ranking above the player's own avatar, name and score.
 * onCreate reads the screen size, finds the views and sizes them, fills the header from
 * SharedPreferences, then calls cargaLista. cargaLista shows a loading dialog and starts
 * AsyncHttpPost, which POSTs service=top_puntos on a background thread. Its onPostExecute parses
 * the JSON "jugadores" array into UserRecord rows for the ListView, or shows an error toast.
 * Banner and interstitial ads load alongside, and onDestroy cancels any request still running.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Rummy.R;

import util.Avatares;
import util.UserItemAdapter;
import util.UserRecord;
import util.Util;

public class V_Puntos extends Activity{
  //UI
  private TextView ttipo;
  private TextView tpunt;
  private TextView tjug;
  private ImageView avatar;
  private ImageView barra;
  private Button bcerrar;
  //Lista
  private ListView listaJugs;
  private UserItemAdapter adapt;
  /**
   * Rebuilt from scratch on each successful reply; a failed reply leaves the previous list in
   * place.
   */
  private ArrayList<UserRecord> values;
  //Propiedades
  private int myWidth;
  private int myHeight;
  //Eventos
  private Toast toast;
  /**
   * The most recent loading dialog, replaced on each cargaLista call. onPostExecute or onDestroy
   * dismisses it.
   */
  private Dialog dialogCargando;
  //Datos
  private SharedPreferences pref;
  
  private Util util;

  private EasyTracker easyTracker = null;
  //-------------------------------------------------
  // ON CREATE
  //-------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.v_puntos);
    DisplayMetrics display = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(display);
    myHeight = display.heightPixels;
    myWidth = display.widthPixels;
    // Mode 0 is private to the app; this file supplies the avatar index "ima", the player name and
    // the score shown in the header.
    pref = getSharedPreferences("txl_rummy",0);

    easyTracker = EasyTracker.getInstance(this);
    
    util = new Util(getApplicationContext());
    
    // init must run before adjust, because adjust sizes the views that init looks up.
    init();
    adjust();
    // Datos
    avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
    tjug.setText(pref.getString("nombre", "player"));
    ttipo.setText("TOP 50 Scores");
    // "%,d" groups digits by the default locale; for example, 1234567 shows as "1,234,567" in an
    // English locale.
    tpunt.setText(String.format("%,d",util.puntuacionActual(pref)));
    // Carga lista
    cargaLista();
    // ADD MOB
    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    // The interstitial only loads here; it is displayed later by showAd, and only if it has
    // finished loading.
    interstitial = new InterstitialAd(this);
    // Insert the Ad Unit ID
    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
     
    // Request for Ads
    AdRequest adRequest2 = new AdRequest.Builder().build();
    
    // Load ads into Interstitial Ads 
    interstitial.loadAd(adRequest2);
    showAd(4);
  }
  //***********************************************
  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance(this).activityStart(this);
  }
  //***********************************************
  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
  //***********************************************
  @Override
  public void onDestroy() {
    super.onDestroy();
    // A request still running is dropped with its loading dialog, so no late reply touches the
    // closed screen.
    if(asyncHttpPost != null)asyncHttpPost.cancel(true);
    if(dialogCargando != null)dialogCargando.dismiss();
  }
  //-------------------------------------------------
  // Clases ASINCRONAS
  //-------------------------------------------------
  public class AsyncHttpPost extends AsyncTask<String, String, String> {
    /**
     * Form fields to send; each key/value pair becomes one urlencoded parameter.
     */
    private HashMap<String, String> mData = null;// post data
    /**
     * Set on the background thread in doInBackground and read on the UI thread in onPostExecute;
     * it tells a failed call apart from an empty body.
     */
    private boolean error = false;
    /*
     * constructor
     */
    public AsyncHttpPost(HashMap<String, String> data) {
      mData = data;
      error = false;
    }
    
    @Override
    protected String doInBackground(String... params) {
      String str = "";
      
      //PARAMS
      HttpParams httpParameters = new BasicHttpParams();
      // The connect timeout and the read timeout are both 5000 ms, so a slow server ends in an
      // IOException that sets error.
      int timeoutConnection = 5000;
      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
      int timeoutSocket = 5000;
      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
      
      HttpClient client = new DefaultHttpClient(httpParameters);
      HttpPost httppost = new HttpPost(params[0]);// params[0] is the URL
      ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
      // set up post data //
      Iterator<String> it = mData.keySet().iterator();
      // HashMap iteration order is not defined, so the field order in the body is not fixed.
      while (it.hasNext()){
        String key = it.next();
        nameValuePair.add(new BasicNameValuePair(key, mData.get(key)));
      }
      try {
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
        try {
          HttpResponse response = client.execute(httppost);
          final HttpEntity httpEntity = response.getEntity();
          // A non-success HTTP status throws nothing here; its body is read and then goes to the
          // JSON check in onPostExecute.
          str = EntityUtils.toString(httpEntity);
        } catch (ClientProtocolException e) {
          e.printStackTrace();
          error = true;
        } catch (IOException e) {
          e.printStackTrace();
          error = true;
        }
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
        error = true;
      }
      // On any failure this returns the empty string, with error set to true.
      return str;
    }
    
    @Override
    protected void onPostExecute(String result) {
      // The dialog is dismissed on both branches; a body that is not a JSON object, such as an
      // error page, takes the error branch, while a missing "jugadores" key still throws here.
      if(!error && result!=null && !"".equals(result) && JSONValue.parse(result) instanceof JSONObject){
        // Cierra dialog Loading
        dialogCargando.dismiss();
        JSONObject jrespuesta = (JSONObject)JSONValue.parse(result);
        JSONArray arr = (JSONArray) jrespuesta.get("jugadores");
        values = new ArrayList<UserRecord>();
        // Rank comes from the array position, not from the reply: index 0 becomes "1", so the
        // server's order is the ranking.
        for(int i=0 ; i<arr.size() ; i++){
          JSONObject aux = (JSONObject) arr.get(i);
          // Each entry needs "nombre", "ima" and "puntos"; "puntos" must parse as an int, and it
          // is shown with grouped digits, e.g. 25000 as "25,000".
          UserRecord rec = new UserRecord(aux.get("nombre").toString(),""+(i+1),aux.get("ima").toString(),String.format("%,d",Integer.valueOf(aux.get("puntos").toString())));
          values.add(rec);
        }
        // The adapter gets the screen size, presumably to size each row the way the other views
        // are sized.
        adapt = new UserItemAdapter(V_Puntos.this,R.layout.lista_puntuaciones,values,myWidth,myHeight);
        listaJugs.setAdapter(adapt);
      }else{
          dialogCargando.dismiss();
          cargaToast(getString(R.string.m_error_cargando));
      }
    }
  }
  
  //-------------------------------------------------
  // FUNCIONES / METODOS
  //-------------------------------------------------
  private void init(){
    
    iniciaToast();
    listaJugs = (ListView)findViewById(R.id.listaJugs);
    ttipo = (TextView)findViewById(R.id.ttipo);
    tpunt = (TextView)findViewById(R.id.tpunt);
    tjug = (TextView)findViewById(R.id.tjug);
    avatar = (ImageView)findViewById(R.id.avatar);
    barra = (ImageView)findViewById(R.id.barra);
    bcerrar = (Button)findViewById(R.id.bcerrar);
    
    // Pressing swaps in the pressed background, and releasing restores it and closes the screen.
    bcerrar.setOnTouchListener(new OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
          bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
        }else if(event.getAction()==MotionEvent.ACTION_UP){
          bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
          V_Puntos.this.finish();
        }
        // Returning false does not consume the event, so the Button's own touch handling still
        // runs.
        return false;
      }
    });
  }

  private void adjust(){
    // The font is read from assets on each call, and the header labels share it.
    Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");

    RelativeLayout.LayoutParams params;
    // The avatar takes 1/9 of the width and 1/14 of the height; a 1080x1920 screen gives 120x137
    // px.
    params = new RelativeLayout.LayoutParams(myWidth/9, myHeight/14);
    avatar.setLayoutParams(params);
    
    params = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
    params.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
    params.leftMargin = myWidth/50;
    params.topMargin = myHeight/80;
    tjug.setLayoutParams(params);
    // Text size is given in raw pixels as 6% of the width, so a 1080-px-wide screen gets 64 px.
    tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
    tjug.setTypeface(fuente);
    
    params = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
    params.addRule(RelativeLayout.RIGHT_OF, tjug.getId());
    params.leftMargin = myWidth/50;
    params.topMargin = myHeight/80;
    tpunt.setLayoutParams(params);
    tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
    tpunt.setTypeface(fuente);

    params = new RelativeLayout.LayoutParams(myWidth/12, myHeight/18);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.topMargin = myHeight/140;
    params.rightMargin = myWidth/100;
    bcerrar.setLayoutParams(params);
    
    // The bar spans the full width at the avatar's height, forming the header strip behind the
    // avatar, name, score and close button.
    params = new RelativeLayout.LayoutParams(myWidth, myHeight/14);
    barra.setLayoutParams(params);
    
    params = new RelativeLayout.LayoutParams(ttipo.getLayoutParams());
    params.addRule(RelativeLayout.BELOW , barra.getId());
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.topMargin = myHeight/20;
    ttipo.setLayoutParams(params);
    ttipo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*6/100);
    ttipo.setTypeface(fuente);
    
    // Integer division runs first: on 1080x1920 the width is 1080/8*7 = 945 and the height is
    // 960+128 = 1088.
    params = new RelativeLayout.LayoutParams(myWidth/8*7, myHeight/2+myHeight/15);
    params.addRule(RelativeLayout.BELOW , ttipo.getId());
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.topMargin = myHeight/20;
    listaJugs.setLayoutParams(params);
    
    // Raising these views keeps the header widgets drawn above the bar in the RelativeLayout.
    barra.bringToFront();
    avatar.bringToFront();
    tjug.bringToFront();
    tpunt.bringToFront();
    avatar.bringToFront();
    bcerrar.bringToFront();
  }
  /**
   * Carga la lista de TOP SCORES
  */
  public void cargaLista(){
    // The dialog is shown before the request starts, and onPostExecute dismisses it on both
    // outcomes.
    cargaVentanaLoading("Rummy","Loading TOP Scores");
    // Preparar la petcion HTTP
    HashMap<String, String> mapa=new HashMap<String, String>();
    mapa.put("service", "top_puntos");
    // Cancelling the earlier request keeps a stale reply from replacing the list after a newer
    // call.
    if(asyncHttpPost != null)asyncHttpPost.cancel(true);
    asyncHttpPost = new AsyncHttpPost(mapa);
    // The URL is passed as params[0] and sent to port 8080 of Util.SERVIDOR.
    asyncHttpPost.execute("http://"+Util.SERVIDOR+":8080/punt_on_chinchon/");
  }
  /**
   * @param titulo
   * @param mensaje
  */
  private void cargaVentanaLoading(String titulo, String mensaje){
    Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
    Typeface fuenteMensaje = Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF");
    
    dialogCargando = new Dialog(this, R.style.cust_dialog);
    dialogCargando.setContentView(R.layout.dialog_loading);
    // The user can close the dialog with Back, but the request keeps running, and its reply still
    // fills the list.
    dialogCargando.setCancelable(true);
    
    ImageView fondo = (ImageView) dialogCargando.findViewById(R.id.fondo);
    // The background is 3/4 of the width and 2/10 of the height; 1080x1920 gives 810x384.
    RelativeLayout.LayoutParams paramsFondo = new RelativeLayout.LayoutParams(myWidth/4*3, myHeight/10*2);
    fondo.setLayoutParams(paramsFondo);
    
    TextView ttitulo = (TextView) dialogCargando.findViewById(R.id.ttitulo);
    RelativeLayout.LayoutParams paramsTitulo = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
    paramsTitulo.topMargin = myHeight/50;
    paramsTitulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
    ttitulo.setLayoutParams(paramsTitulo);
    ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*8/100);
    ttitulo.setTypeface(fuenteMensaje);
    ttitulo.setText(titulo);
    
    ProgressBar progreso = (ProgressBar) dialogCargando.findViewById(R.id.progreso);
    // Both sides come from the width, so the spinner stays square; 1080 wide gives 135x135.
    RelativeLayout.LayoutParams paramsProgreso = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
    paramsProgreso.addRule(RelativeLayout.BELOW , ttitulo.getId());
    paramsProgreso.topMargin = myHeight/100;
    paramsProgreso.leftMargin = myWidth/60;
    progreso.setLayoutParams(paramsProgreso);
    progreso.setVisibility(View.VISIBLE);
    
    TextView tmensaje = (TextView) dialogCargando.findViewById(R.id.tinfo);
    RelativeLayout.LayoutParams paramsMensaje = new RelativeLayout.LayoutParams(tmensaje.getLayoutParams());
    paramsMensaje.addRule(RelativeLayout.BELOW , ttitulo.getId());
    paramsMensaje.addRule(RelativeLayout.RIGHT_OF , progreso.getId());
    // The message sits below the title and to the right of the spinner, so it needs the spinner
    // and title ids resolved within the same dialog layout.
    paramsMensaje.topMargin = myHeight/40;
    paramsMensaje.leftMargin = myWidth/20;
    tmensaje.setLayoutParams(paramsMensaje);
    tmensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*4/100);
    tmensaje.setTypeface(fuenteMensaje);
    tmensaje.setText(mensaje);
    
    dialogCargando.show();
  }
  /**
   * @param mensaje
  */
  private void cargaToast(String mensaje){
    Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
    LayoutInflater inflater = getLayoutInflater();
    // A fresh view is inflated on each call and given the message; the single Toast from
    // iniciaToast then takes it.
    View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast));
    TextView text = (TextView) layout.findViewById(R.id.text);
    RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(myWidth, myHeight/12);
    text.setLayoutParams(params);
    text.setGravity(Gravity.CENTER);
    text.setText(mensaje);
    text.setTypeface(fuente);
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);

    // The same Toast object is reused; setting a new view replaces the previous message.
    toast.setView(layout);
    toast.show();
  }
  /**
   * Para el toast
  */
  private void iniciaToast(){
    // Created once from init with the application context, so it does not hold on to this
    // Activity; it appears at the top for a short duration.
    toast = new Toast(getApplicationContext());
    toast.setGravity(Gravity.TOP, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
  }
  
  private InterstitialAd interstitial;
  /**
   * The request in flight, kept so that cargaLista and onDestroy can cancel it.
   */
  private AsyncHttpPost asyncHttpPost;
  
  // Tras 2,5 s muestra el interstitial, si ya cargó, con probabilidad 1/(freq+1)
  private void showAd(final int freq){
      // A Handler made on the UI thread, as here from onCreate, runs the Runnable on that thread,
      // which the ad display requires.
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
      @Override
      public void run() {
      // An interstitial that has not loaded after 2.5 s is skipped for this visit, with no retry.
      if(interstitial.isLoaded() && Util.aleatorio(0,freq)==freq)interstitial.show();
      }
      }, 2500);
  }
}
