/*
 * Completes a deferred PDF download after the permission request is granted, using the activity
 * and URL held by its click listener and the fixed ".pdf" extension; denial does nothing.
 */
package kr.co.CysaZo;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class PdfDownloadPermissionListener implements PermissionCheckListener {
    public final PdfDownloadClickListener clickListener;

    public PdfDownloadPermissionListener(PdfDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        UserTabWebviewActivity.startDownload(this.clickListener.webClient.activity, this.clickListener.url, ".pdf");
    }

    @Override
    public void onPermissionDenied() {

    }
}
