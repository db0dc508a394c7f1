/*
 * Finishes a deferred image download once the requested permissions are granted, reading the
 * activity, URL and extension from the click listener that created it; a denial does nothing.
 */
package kr.co.CysaZo;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class ImageDownloadPermissionListener implements PermissionCheckListener {
    public final ImageDownloadClickListener clickListener;

    public ImageDownloadPermissionListener(ImageDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        UserTabWebviewActivity.startDownload(this.clickListener.listener.activity, this.clickListener.url, this.clickListener.extension);
    }

    @Override
    public void onPermissionDenied() {

    }
}
