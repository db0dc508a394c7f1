/*
 * Downloads one image over HTTP on a background thread and shows it in an ImageView. It can also
 * swap a loading view in and out and store the bitmap in a caller-supplied LruCache. Callers set
 * the cache and listener before execute. onPreExecute hides the image behind the loading view;
 * doInBackground builds the URL, fetches and decodes the bitmap and records its size;
 * onPostExecute applies the bitmap or a placeholder, caches it, restores visibility and reports
 * the size. The imageUrl and size fields carry data from the worker thread to the UI thread.
 */
package kr.co.fensaza.tourmaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.common.SamApi;

/**
 * 간단하게 만든이미지 다운로더, 이미지 캐시 적용시 LruCache Reference 를 넘겨주면, URL 단위로 캐싱함.
 */

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    public ImageView imageView;
    public View     loadingView;
    public LruCache<String, Bitmap> bitmapCache;  // URL 단위 bitmap 캐시
    public String   imageUrl;
    public onCompleteListener completeListener;
    /**
     * Both stay 0 when the download or decoding fails, and the listener then receives 0 for each.
     */
    public int bitmapWidth;
    public int bitmapHeight;

    public interface onCompleteListener {
        void onComplete(int bitmapWidth, int bitmapHeight);
    }

    public DownloadImageTask(ImageView bmImage) {
        this.imageView = bmImage;
    }

    public DownloadImageTask(ImageView imageView, View loadingView) {
        this.imageView = imageView;
        this.loadingView = loadingView;
    }

    public void setBitmapCache(LruCache<String, Bitmap> cache) {
        this.bitmapCache = cache;
    }

    public void setCompleteListener(onCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // AsyncTask does not call onPostExecute after a cancel, so the view reference is simply
        // released here.
        imageView = null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Progress 표시용 loadingView setting
        if (loadingView != null) {
            imageView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * image url을 HttpConnection을 이용하여 Bitmap을 가져오는 작업
     *
     * @param urls image url
     * @return Image Bitmap
     */
    @Override
    public Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap res = null;
        InputStream in = null;
        if (urldisplay != null) {
            HttpURLConnection urlConn = null;
            try {

                // Relative paths are prefixed with SamApi.BASE_HOST, and the rewritten value is
                // stored back into the caller's argument array.
                if(!urls[0].startsWith("http")){
                    urls[0] = SamApi.BASE_HOST + urls[0];
                }

                File image = new File(urls[0]);
                // Only the file name is URL-encoded, and URLEncoder turns spaces into "+", so the
                // next line swaps them for "%20". For example, "a b.jpg" becomes "a+b.jpg" and
                // then "a%20b.jpg".
                imageUrl = urls[0].replace(image.getName(), URLEncoder.encode(image.getName(), "UTF-8"));
                imageUrl = imageUrl.replace("+", "%20");
                URL url = new URL(imageUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoInput(true);
                urlConn.connect();
                in = urlConn.getInputStream();
                // decodeStream returns null for data it cannot decode, which leaves res null so
                // the placeholder is shown later.
                res = BitmapFactory.decodeStream(in);
                if (res != null) {
                    bitmapWidth = res.getWidth();
                    bitmapHeight = res.getHeight();
                }
            } catch (MalformedURLException e) {
                TourLog.d("url : " + urls[0]);
                e.printStackTrace();
            } catch (IOException e) {
                TourLog.d("url : " + urls[0]);
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                    if (urlConn != null) urlConn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 이미지 다운로드 완료 일괄 작업
     *
     * @param result downloaded bitmap
     */
    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if(result != null) {
            imageView.setImageBitmap(result);
        } else {
            imageView.setImageResource(R.drawable.nothumb);
        }

        // The cache key is the encoded URL, and only successful bitmaps are stored.
        if(bitmapCache != null && imageUrl != null && result != null){
            bitmapCache.put(imageUrl, result);
        }

        if (loadingView != null) {
            imageView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        if(completeListener != null) {
            completeListener.onComplete(bitmapWidth, bitmapHeight);
        }
    }

}
