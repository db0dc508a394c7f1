/*
 * Executes a Call over HttpURLConnection on an AsyncTask worker thread and delivers a Response to
 * the Callback on the main thread, showing the Call's dialog meanwhile. connect builds the
 * connection from the Call's getters, writes the POST body, follows redirects by looping until a
 * Response exists, and turns 2xx bodies, other status codes and caught exceptions into Responses
 * through ResponseCreator. Below Lollipop, POST requests go through LegacyHttpByteData instead.
 * Exceptions escaping connect are converted in doInBackground, so the callback receives an error
 * Response rather than an exception.
 */
package kr.co.fensaza.network;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import unnamed.SslSocketFactoryProvider;

public class CallTask extends AsyncTask<String, String, Response> {
    public final String TAG = CallTask.class.getSimpleName();
    public Call call;
    public Callback callback;
    /**
     * Weak so a running task does not keep the dialog, and through it its window, from being
     * garbage-collected.
     */
    public WeakReference<Dialog> dialogRef;

    public CallTask(Call call, Callback callback) {
        dialogRef = new WeakReference<>(call.getDialog());
        this.call = call;
        this.callback = callback;
    }

    /**
     * Leaves call, callback and dialogRef null; connect can still be called directly with a Call.
     */
    public CallTask() {
    }

    @NonNull
    @WorkerThread
    public Response connect(@NonNull Call call) throws IOException
    {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        String response = "";
        Response rtn = null;
        String write = "";
        OutputStream os = null;
        String url = call.getUrl();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && "POST".equals(call.getMethod()))
        {
            LegacyHttpByteData lhb = new LegacyHttpByteData();
            // The legacy path sends only the form-encoded parameter string, whatever the request
            // type or custom headers.
            return lhb.httpPostBytes(call.getResponseType(), call.getCookies(), call.getUrl(), call.getParamMapString());
        }
        else{

            // repeat while the server answers with a redirect
            do {
                if (call.getMethod().equals("GET")) {
                    url += call.getParamMapString();
                }
                URL obj = new URL(url);

                Map<String, String> headers = call.getHeaders();
                Set<String> keys = headers.keySet();
                try {

                    // HTTPS connections use the socket factory from SslSocketFactoryProvider; its
                    // checked security exceptions are caught below.
                    if ("https".equalsIgnoreCase(obj.getProtocol())) {
                        HttpsURLConnection httpsCon = (HttpsURLConnection) obj.openConnection();
                        SSLSocketFactory factory = SslSocketFactoryProvider.getSocketFactory();
                        httpsCon.setSSLSocketFactory(factory);
                        connection = httpsCon;
                    } else {
                        connection = (HttpURLConnection) obj.openConnection();
                    }

                    // The same value limits connecting and each read; a SocketTimeoutException
                    // becomes code -100.
                    connection.setConnectTimeout(call.getTimeout());        //connection timeout 지정
                    connection.setReadTimeout(call.getTimeout());           //socket timeout 지정
                    connection.setRequestMethod(call.getMethod());
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("http.keepAlive", "false");
                    if (call.getRequestType() != null) {
                        connection.setRequestProperty("Content-Type", call.getRequestType());
                        connection.setRequestProperty("Accept", call.getResponseType());
                    }
                    // Custom headers are set after the defaults, so a map entry replaces
                    // Content-Type or Accept, while the Cookie set next replaces any "Cookie"
                    // entry from the map.
                    for (String key : keys) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                    if (call.getCookies() != null) {
                        connection.setRequestProperty("Cookie", call.getCookies());
                    }

                    connection.setDoInput(true);
                    if (call.getMethod().equals("POST")) {
                        connection.setDoOutput(true);
                        //JSONObject Type의 데이터를 WWW Form Type으로 변환
                        if (call.getRequestType() == null || call.getRequestType().equals(Call.REQUESTTYPE_WWWFORM)) {
                            // The form body gets an explicit Content-Length; the JSON branch
                            // leaves the length to HttpURLConnection.
                            byte[] outputBytes = call.getParamMapString().getBytes("UTF-8");
                            connection.setRequestProperty("Content-Length", String.valueOf(outputBytes.length));
                            os = connection.getOutputStream();
                            os.write(outputBytes);
                        } else {
                            write = call.getParamJsonString();
                            os = connection.getOutputStream();
                            os.write(write.getBytes("UTF-8"));
                        }
                        os.flush();
                    }

                    // Sends the request and waits for the status line.
                    int responseCode = connection.getResponseCode();
                    // Redirect codes set url and leave rtn null so the do-while repeats with a
                    // fresh connection; every other code sets rtn and ends the loop.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case 307:
                        case 308:
                            url = connection.getHeaderField("Location");
                            break;
                        default:
                            // Only 2xx reads a body and headers; other codes return a Response
                            // carrying the server's reason phrase with no headers.
                            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < 300) {
                                is = connection.getInputStream();

                                baos = new ByteArrayOutputStream();
                                byte[] byteBuffer = new byte[1024];
                                byte[] byteData = null;

                                int nLength = 0;
                                // Reads in 1024-byte chunks until end of stream; new String uses
                                // the platform default charset, UTF-8 on Android.
                                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                                    baos.write(byteBuffer, 0, nLength);
                                }
                                byteData = baos.toByteArray();
                                response = new String(byteData);
                                Map<String, List<String>> headerFields = connection.getHeaderFields();
                                Log.d("headerFields", "headerFields : " + headerFields.toString());
                                rtn = ResponseCreator.ResponseCreator(call.getResponseType(), responseCode, response, headerFields);
                            } else {
                                rtn = ResponseCreator.ResponseCreator(call.getResponseType(), responseCode, connection.getResponseMessage(), null);
                            }
                            break;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // response holds body text only if a body was already read, otherwise "".
                    rtn = ResponseCreator.ErrorResponseCreator(e, response);
                } catch (KeyManagementException e)
                {
                    e.printStackTrace();
                    rtn = ResponseCreator.ErrorResponseCreator(e, response);
                }
                catch (SocketTimeoutException e)
                {
                    Log.d(TAG,"timeout : " + call.getTimeout());
                    e.printStackTrace();
                    rtn = ResponseCreator.ErrorResponseCreator(-100, e, response);
                }catch (SSLHandshakeException e)
                {
                    e.printStackTrace();
                    rtn = ResponseCreator.ErrorResponseCreator(e, response);
                }
                finally {
                    // Runs on every pass, so each redirect hop's connection is disconnected before
                    // the next one opens.
                    if(baos != null)
                    {
                        baos.close();
                    }
                    if(is != null)
                    {
                        is.close();
                    }
                    if(os != null)
                    {
                        os.close();
                    }
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }while(rtn == null);
        }

        return rtn;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the request; the dialog is shown only if it is still
        // referenced.
        if(dialogRef != null && dialogRef.get() != null) dialogRef.get().show();
    }

    @Override
    public Response doInBackground(String... strings) {
        Response res = null;
        try {
            // Catches anything from connect, including malformed URLs and other IOExceptions,
            // turning it into an error Response with an empty body.
            res = connect(call);
        } catch (Exception e) {
            e.printStackTrace();
            res = ResponseCreator.ErrorResponseCreator(e, "");
        }
        return res;
    }

    @Override
    public void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The dialog is dismissed before the callback runs; a null response is reported with
        // callNo -1.
        if(dialogRef != null && dialogRef.get() != null) dialogRef.get().dismiss();
        if (callback != null && response != null)
            callback.onResponse(call, response.getResponseCode(), response);
        else if(callback != null && response == null)
            callback.onResponse(call, -1, response);
    }
}
