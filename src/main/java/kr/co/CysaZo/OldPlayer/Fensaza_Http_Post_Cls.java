/*
 * Sends a request to a configured URL and returns the response as a JSONObject, and separately
 * downloads an image as a Bitmap. The caller sets url, type, param and blPlayer, then calls
 * fensazaHttpPostData. That method builds the full query URL with TotalUrl, runs the call on an
 * AsyncTask and blocks the calling thread until the task clears the shared running flag.
 */
package kr.co.CysaZo.OldPlayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.CallTask;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class Fensaza_Http_Post_Cls
{
  public String url;
  public boolean blPlayer = false;
  /**
   * Written by the background task and polled by the waiting thread, hence volatile.
   */
  public volatile boolean running = false;
  public InputStream inputStream;
  public JSONObject json;
  public String param;
  public String type;  
  
  /**
   * Returns null on any IOException, and the decoder itself returns null for data it cannot read.
   */
  public static Bitmap fensazaHttpGetImage(String imageUrl)
  {
    try
    {
      URLConnection connection = new URL(imageUrl).openConnection();
      connection.connect();
      InputStream connectionStream = connection.getInputStream();
      BufferedInputStream bufferedStream = new BufferedInputStream(connectionStream);
      Bitmap bitmap = BitmapFactory.decodeStream(bufferedStream);
      bufferedStream.close();
      connectionStream.close();
      return bitmap;
    }
    catch (IOException exception) {}
    return null;
  }
  
  /**
   * Example: with key type, type set to list and param a=1, the result is the url followed by
   * ?type=list&a=1; an empty param adds no & part.
   */
  public String TotalUrl(String key) {
	  StringBuffer sb = new StringBuffer();
	  sb.append(key).append("=").append(this.type);
	  if (!"".equals(this.param)) {
		  sb.append("&").append(this.param);
	  }
	  return this.url + "?" + sb.toString();
  }
  
  public String TotalUrlForLog()
  {
    String str = "type";
    if (this.blPlayer) {
      str = "action";
    }
    return TotalUrl(str);
  }
  
  public String getParam() {
	  return this.param;
  }
  
  public String getType() {
	  return this.type;
  }
  
  public String getUrl() {
	  return this.url;
  }
  
  // Runs the request in the background and blocks until it finishes
  public JSONObject fensazaHttpPostData()
  {
    // Starts empty, so a failed call or a response that is not JSON returns an empty object rather
    // than null.
    this.json = new JSONObject();
    new AsyncTask<String, String, String>()
    {
      public String doInBackground(String... params)
      { 
    	try {
    		String type = "type";
    		if (isBlPlayer()) {
    			type = "action";
    		}
    		type = TotalUrl(type);
    		
    		Call call = new Call(type).setMethod("POST");
    		
    		CallTask ct = new CallTask();
    		Response res = ct.connect(call);
    		
    		if (res != null && res instanceof JsonResponse) {
    			try {
    				Fensaza_Http_Post_Cls.this.json = new JSONObject(res.toString());
  			  	}
    			catch (JSONException e) 
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    	catch (IOException e)
      	{
        	Fensaza_Http_Post_Cls.this.inputStream = null;
        	e.printStackTrace();
      	}
    	
        // Cleared on every path that reaches here, including an IOException, which releases the
        // wait loop.
        Fensaza_Http_Post_Cls.this.running = false;
        return null;
      }
      
      public void onPreExecute()
      {
    	super.onPreExecute();
        // onPreExecute runs inside execute on the calling thread, so the flag is already true when
        // the wait loop below begins.
        Fensaza_Http_Post_Cls.this.running = true;
      }
    }.execute(new String[0]);
    while (this.running) {
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException interruptedException)
      {
        interruptedException.printStackTrace();
      }
    }
    return this.json;
  }
  
  public boolean isBlPlayer()
  {
    return this.blPlayer;
  }
  
  public void setBlPlayer(boolean blPlayer)
  {
    this.blPlayer = blPlayer;
  }
  
  public void setParam(String param)
  {
    this.param = param;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
}
