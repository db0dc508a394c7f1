/*
 * Resolves image URLs sent from a web page to local cached paths in background jobs. addJob wraps
 * each JSON request in an ImageCacheJob for the base manager. run hashes the "command" URL and
 * looks it up in a shared disk cache, downloading and storing the bitmap on a miss. It then swaps
 * the path's prefix for "./img/" and reports through sendMessage with a bundle holding the
 * request, a {'src': ...} string and any exception.
 */
package kr.co.CysaZo.hybridBridge.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.CysaZo.hybridBridge.HybridConstant;
import kr.co.CysaZo.hybridBridge.imagecache.DiskLruImageCache;
import kr.co.CysaZo.hybridBridge.imagecache.ImageCacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the local cached file path of an image URL, downloading the image into the disk cache when it is missing.
 *
 */
public class ImageCacheManager extends BaseManager{
	/**
	 * Replaced by "./img/" in each cached path returned to the page, and also handed to the disk
	 * cache.
	 */
	public String urlPrefix;
	public DiskLruImageCache imageCache;
	
	public ImageCacheManager(Context context, WebView webView, String urlPrefix) {
		super(context, webView);
		this.urlPrefix = urlPrefix;
		this.imageCache = new DiskLruImageCache(context, "cache", 1024 * 1024, Bitmap.CompressFormat.JPEG, 70, urlPrefix);
	}
	
	/**
	 * Static accessors the inner job calls through ImageCacheManager.this.
	 */
	public static DiskLruImageCache getImageCache(ImageCacheManager self){
		return self.imageCache;
	}
	
	public static String getUrlPrefix(ImageCacheManager self){
		return self.urlPrefix;
	}
	
	/**
	 * Each request becomes its own ImageCacheJob; when it runs is left to the base manager.
	 */
	@Override
	public void addJob(JSONObject json) {
		super.addJob(new ImageCacheJob(json));
	}
	
	public class ImageCacheJob implements Runnable{
		public JSONObject request;
		public String callbackName;
		public final String TAG = ImageCacheJob.class.getSimpleName();
		public ImageCacheJob(JSONObject request) {
			super();
			this.request = request;
		}
		
		// Percent-encodes the file name
		public final String toEncodedUrl(String urlString){
			String fileName = new File(urlString).getName();
			String baseUrl = urlString.replace(fileName, "");
            try {
            	String encodeFileName =	URLEncoder.encode(fileName, "utf-8");
            	// URLEncoder writes spaces as "+", so this gives "my%20pic.jpg".
            	encodeFileName = encodeFileName.replaceAll("\\+", "%20");
				urlString = baseUrl + encodeFileName;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
            return urlString;
		}
		@Override
		public void run() {

			String response = "";
			Exception exception = null;

			String command = "";
			// If parsing fails, command stays empty, the job still runs, and the error is
			// reported.
			try {
				callbackName = request.getString("successCallbackName");
				Log.d(TAG, "START JOB : " + callbackName);
				Log.d(TAG, "job : " + request.toString());
				command = request.getString("command");
			} catch (JSONException e) {
				exception = e;
				e.printStackTrace();
			}
				// When the flag is false, command is sent back unchanged as src.
				if(HybridConstant.CURRENT_MODE){
					// The key comes from the original, unencoded URL.
					String HashKey = ImageCacheUtils.hashKeyForDisk(command);
					if(getImageCache(ImageCacheManager.this).containsKey(HashKey)){
						response = getImageCache(ImageCacheManager.this).getFile(HashKey);
					}else {
						InputStream ins = null;
						Bitmap bitmap = null;
						HttpURLConnection conn = null;
						try {
							URL url = new URL(toEncodedUrl(command));
							conn = (HttpURLConnection) url.openConnection();
							conn.setDoInput(true);
							conn.connect();
							ins = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(ins);
						} catch (MalformedURLException e) {
							exception = e;
							e.printStackTrace();
						} catch (IOException e) {
							exception = e;
							e.printStackTrace();
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
						// A failed download or undecodable stream leaves response empty, so src
						// becomes "".
						if (bitmap != null) {
							getImageCache(ImageCacheManager.this).put(HashKey, bitmap);
							response = getImageCache(ImageCacheManager.this).getFile(HashKey);

						}

					// Polls the cache until it returns a non-null path for the key.
					while(response==null){
						response = getImageCache(ImageCacheManager.this).getFile(HashKey);
					}
				}
					// A cached path of urlPrefix + "a.jpg" becomes "./img/a.jpg", giving
					// {'src':'./img/a.jpg'}.
					command = response.replace(getUrlPrefix(ImageCacheManager.this), "./img/");
				}

			String postResponse = "{" + "'src'" + ":" + "'" + command + "'" + "}";

			Message callback = new Message();
			// 1 on success, -1 if any step recorded an exception; only the last one caught is
			// kept.
			callback.what = exception == null ? 1 : -1;
			Bundle b = new Bundle();
			b.putString("key_json_request", request.toString());
			b.putString("key_response", postResponse);
			if(exception != null){
				b.putSerializable("key_error_exception", exception);
			}
			callback.setData(b);
			Log.d(TAG, "callback : " + callback);
			Log.d(TAG, "END JOB : " + callbackName);
			ImageCacheManager.this.sendMessage(callback);
		}
		
	}
}
