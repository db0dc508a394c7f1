/* Stand-in for Glide (com.bumptech.glide.Glide; the real library is an AAR): with(...).load(File|String).into(ImageView)
   decodes the file or downloads the URL on a background thread and sets the bitmap. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static RequestManager with(FragmentActivity activity) {
        return new RequestManager();
    }

    public static final class RequestManager {
        public RequestBuilder load(File file) {
            return new RequestBuilder(file, null);
        }

        public RequestBuilder load(String url) {
            return new RequestBuilder(null, url);
        }
    }

    public static final class RequestBuilder {
        private final File file;
        private final String url;

        RequestBuilder(File file, String url) {
            this.file = file;
            this.url = url;
        }

        public void into(final ImageView view) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        if (file != null) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else if (url != null) {
                            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                            InputStream is = con.getInputStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(is);
                            } finally {
                                is.close();
                                con.disconnect();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    final Bitmap result = bitmap;
                    if (result != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(result);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
