/*
 * Extends the network Call so that each request built through it carries the shared cookie string
 * and a timeout of 10000. It can also attach a spinner progress dialog, which is shown only for a
 * live Activity.
 */
package kr.co.CysaZo.hybridBridge.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.annotation.Size;

import kr.co.CysaZo.R;
import kr.co.fensaza.network.Call;

public class LocalCall extends Call {

    /**
     * Shared by all instances and read once, in the constructor, so setCookieData must run before
     * a call is built for the cookies to apply to it.
     */
    public static String cookieData;
    public static void setCookieData(String cookieData) {
        LocalCall.cookieData = cookieData;
    }

    public LocalCall(@Size(min = 1)
                     String url) {
        super(url);

        if(cookieData != null)
            super.setCookies(cookieData);

        super.setTimeout(10000);
    }

    /**
     * Attaches a spinner with the loading string resource only when the context is an Activity
     * that is not finishing; otherwise no dialog is set. Returns this so calls can be chained.
     */
    public LocalCall setDialog(Context context) {

        if(context instanceof Activity && !((Activity)context).isFinishing()) {
            ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.message_loading));
            super.setDialog(progressDialog);
        }
        return this;
    }

    /**
     * Same check and chaining as the one-argument form, but it shows the caller's message instead
     * of the resource string.
     */
    public LocalCall setDialog(Context context, String message) {

        if(context instanceof Activity && !((Activity)context).isFinishing()) {

            ProgressDialog progressDialog = new ProgressDialog(
                    new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            super.setDialog(progressDialog);
        }
        return this;
    }
}
