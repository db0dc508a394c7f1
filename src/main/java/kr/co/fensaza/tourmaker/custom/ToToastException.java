/*
 * A checked exception that carries a message meant for the user, either as literal text or as a
 * string resource id. getMessage(Context) turns it into text.
 */
package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

/**
 * 사용자에게 메시지를 띄워주기 위해 사용되는 Exception
 */
public class ToToastException extends Exception {
    public int messageResId;
    public String message;

    public ToToastException(String message) {
        this.message = message;
    }

    public ToToastException(@StringRes int messageResId) {
        this.messageResId = messageResId;
    }

    public String getMessage(Context context) {
        // A null or empty literal falls back to the resource, which is the case for any instance
        // built from a resource id.
        if (TextUtils.isEmpty(message)) {
            return context.getString(messageResId);
        }
        return message;
    }
}
