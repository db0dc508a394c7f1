/*
 * Permission callback for GrantThenCheckClick: a grant passes the click's UrlAction and value to
 * UrlAction.openUploadFile, and a denial does nothing.
 */
package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class GrantThenCheckResult implements PermissionCheckListener {

    public final GrantThenCheckClick click;

    public GrantThenCheckResult(GrantThenCheckClick click) {
        this.click = click;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.openUploadFile(click.urlAction, click.value);
    }

    @Override
    public void onPermissionDenied() {

    }
}
