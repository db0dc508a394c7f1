/*
 * Dialog button handler that asks the activity held by urlAction for the given permissions; once
 * they are granted, GrantThenOpenResult starts the gallery activity with value.
 */
package kr.co.CysaZo.Common;

import android.content.DialogInterface;

public class GrantThenOpenClick implements DialogInterface.OnClickListener {

    public final UrlAction urlAction;
    public final String[] permissions;
    public final String value;

    public GrantThenOpenClick(UrlAction urlAction, String[] permissions, String value) {
        this.urlAction = urlAction;
        this.permissions = permissions;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        urlAction.m_Activity.requestPermissionToGrant(permissions,
            new GrantThenOpenResult(this));
    }
}
