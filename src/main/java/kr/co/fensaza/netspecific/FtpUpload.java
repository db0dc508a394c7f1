/*
 * Collects FTP host, login and file settings through chained setters, then upload runs the
 * transfer on an AsyncTask and reports one Response to a Callback. The background step opens a new
 * FtpConnect, uploads either the single file from setFileInfo or each path from setFiles,
 * disconnects, and maps the outcome to an FtpResponse with code 200 or -1. The setters only store
 * fields, which the task reads on its worker thread when it runs, so they must all be called
 * before upload.
 */
package kr.co.fensaza.netspecific;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.FtpResponse;
import kr.co.fensaza.network.Response;

public class FtpUpload {

    /**
     * Replaced by a new FtpConnect on every upload run.
     */
    public FtpConnect connection;
    public String host;
    public String user;
    public String password;
    public int port;

    public String filePath;
    public String fileName;
    public String[] filePaths;

    public String remoteDirectory;
    public String filePrefix;

    public FtpUpload() {
    }

    /**
     * fileName is the last path segment, e.g. "/sdcard/a.jpg" gives "a.jpg", which becomes the
     * remote file name.
     */
    public FtpUpload setFileInfo(String filePath, String remoteDirectory) {
        this.filePath = filePath;
        this.remoteDirectory = remoteDirectory;
        File file = new File(filePath);
        fileName = file.getName();
        return this;
    }

    /**
     * Each remote name becomes prefix + "_" + local name; remoteDirectory is shared with
     * setFileInfo, so whichever setter ran last decides it.
     */
    public FtpUpload setFiles(String[] filePaths, String remoteDirectory, String prefix) {
        this.filePaths = filePaths;
        this.remoteDirectory = remoteDirectory;
        filePrefix = prefix;
        return this;
    }

    public FtpUpload setHost(String url, int port) {
        host = url;
        this.port = port;
        return this;
    }

    public FtpUpload setUserInfo(String userName, String password) {
        user = userName;
        this.password = password;
        return this;
    }

    public void upload(Callback callback) {
        Log.d("FTP", "ftp upload");
        // execute runs doInBackground off the main thread and delivers onPostExecute back on it.
        new UploadTask(callback).execute();
    }

    public class UploadTask extends AsyncTask<String, String, Response> {
        public Callback callback;

        public UploadTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        public Response doInBackground(String... strings) {
            Response response = null;
            try {
                connection = new FtpConnect();
                boolean result = connection.connectFtp(host, user, password, port);
                // A non-empty filePath wins over filePaths, so a file set with setFileInfo is
                // uploaded alone even if setFiles was also called.
                if (result && !TextUtils.isEmpty(filePath)) {
                    result = connection.uploadFileFtp(filePath, fileName, remoteDirectory);
                } else if (result) {
                    for (String path : filePaths) {
                        Log.d("FTP", "upload file : " + path);
                        File file = new File(path);
                        // Prefix "p" and path "/sdcard/a.jpg" upload as "p_a.jpg" under
                        // remoteDirectory.
                        boolean uploaded = connection.uploadFileFtp(path, filePrefix + "_" + file.getName(), remoteDirectory);
                        Log.d("FTP", "upload result : " + uploaded);
                        // &= keeps uploading the remaining files after a failure, but leaves the
                        // overall result false if any file failed.
                        result &= uploaded;
                    }
                }
                connection.disconnectFtp();
                response = result ? new FtpResponse(200, "success", null) : new FtpResponse(-1, "ftp upload failed", null);
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException message becomes the response message, with code -1.
                response = new FtpResponse(-1, e.getMessage(), null);
            }
            return response;
        }


        @Override
        public void onPostExecute(Response response) {
            super.onPostExecute(response);
            // The Call argument is null because no HTTP Call is involved; the response code is
            // passed as callNo.
            callback.onResponse(null, response.getResponseCode(), response);
        }
    }
}
