/* Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory: opens http(s) URIs with HttpURLConnection and the user agent. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setRequestProperty("User-Agent", userAgent);
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                c.disconnect();
                throw new HttpDataSource.InvalidResponseCodeException(code);
            }
            return c.getInputStream();
        };
    }
}
