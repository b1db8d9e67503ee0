package net;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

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

/**
 * POST of the data to the game server, as util.Util.AsyncHttpPost does; each request hands the
 * body and the error flag back to its screen in onPostExecute. A body that is not a JSON object,
 * such as a proxy's error page, counts as an error too.
 */
public abstract class Peticion extends AsyncTask<String, String, String> {

	private HashMap<String, String> mData = null;// post data
	protected boolean error=false;

	public Peticion(HashMap<String, String> data) {
		mData = data;
		error=false;
	}

	@Override
	protected String doInBackground(String... params) {
		// Starts empty, so a request that fails before reading a body hands "" to onPostExecute,
		// with error set.
		String str = "";
		//HTTP parameters
		HttpParams httpParameters = new BasicHttpParams();
		// Both waits are 5000 ms: connecting, and each wait for data. A stalled server ends in an
		// IOException, and so in error.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(params[0]);
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// mData must not be null. Pairs go out in HashMap iteration order, which is not fixed.
		for(String key : mData.keySet()){
			nameValuePair.add(new BasicNameValuePair(key, mData.get(key)));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			str = EntityUtils.toString(httpEntity);
			// JSONValue.parse gives null or another type for a body that is not an object. The
			// body is still returned, with error set.
			if(!(JSONValue.parse(str) instanceof JSONObject)) error=true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error=true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			error=true;
		} catch (IOException e) {
			e.printStackTrace();
			error=true;
		}
		return str;
	}
}
