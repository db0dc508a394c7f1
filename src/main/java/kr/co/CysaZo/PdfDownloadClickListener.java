/*
 * Handles the OK button of the PDF download dialog. It downloads the URL with a fixed ".pdf"
 * extension when permission was held as the dialog was built. Otherwise it requests the
 * permissions and defers the download to a PdfDownloadPermissionListener.
 */
package kr.co.CysaZo;

import android.content.DialogInterface;

public class PdfDownloadClickListener implements DialogInterface.OnClickListener {
    public final WebClient webClient;
    public final boolean hasPermission;
    public final String url;
    public final String[] permissions;

    public PdfDownloadClickListener(WebClient webClient, boolean hasPermission, String url, String[] permissions) {
        this.webClient = webClient;
        this.hasPermission = hasPermission;
        this.url = url;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.hasPermission) {
            // The extension is ".pdf" whatever the URL looks like.
            UserTabWebviewActivity.startDownload(this.webClient.activity, this.url, ".pdf");
        } else {
            this.webClient.activity.requestPermissionToGrant(this.permissions, new PdfDownloadPermissionListener(this));
        }
    }
}
