/*
 * Permission callback for GrantThenDownloadClick: a grant passes the click's UrlAction and value
 * to UrlAction.downloadFile, and a denial does nothing.
 */
package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class GrantThenDownloadResult implements PermissionCheckListener {

    public final GrantThenDownloadClick click;

    public GrantThenDownloadResult(GrantThenDownloadClick click) {
        this.click = click;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.downloadFile(click.urlAction, click.value);
    }

    @Override
    public void onPermissionDenied() {

    }
}
