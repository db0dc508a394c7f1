/*
 * Permission callback for GrantThenOpenClick: a grant passes the click's UrlAction and value to
 * UrlAction.startGalleryActivity, and a denial does nothing.
 */
package kr.co.CysaZo.Common;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class GrantThenOpenResult implements PermissionCheckListener {

    public final GrantThenOpenClick click;

    public GrantThenOpenResult(GrantThenOpenClick click) {
        this.click = click;
    }

    @Override
    public void onPermissionGranted() {
        UrlAction.startGalleryActivity(click.urlAction, click.value);
    }

    @Override
    public void onPermissionDenied() {

    }
}
