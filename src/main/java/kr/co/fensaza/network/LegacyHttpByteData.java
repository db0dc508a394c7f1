package kr.co.fensaza.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Lollipop 미만에서 쓰는 www-form POST
 */
public class LegacyHttpByteData {

    public Response httpPostBytes(String responseType, String cookies, String url, String paramString) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(HttpActionInfo.DEFAULT_TIMEOUT);
            connection.setReadTimeout(HttpActionInfo.DEFAULT_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", Call.REQUESTTYPE_WWWFORM);
            connection.setRequestProperty("Accept", responseType);
            if (cookies != null) connection.setRequestProperty("Cookie", cookies);
            byte[] body = (paramString == null ? "" : paramString).getBytes("UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();

            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return ResponseCreator.ResponseCreator(responseType, code, connection.getResponseMessage(), null);
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) baos.write(buffer, 0, n);
            is.close();
            return ResponseCreator.ResponseCreator(responseType, code, new String(baos.toByteArray(), "UTF-8"), connection.getHeaderFields());
        } catch (SocketTimeoutException e) {
            return ResponseCreator.ErrorResponseCreator(-100, e, "");
        } finally {
            connection.disconnect();
        }
    }
}
