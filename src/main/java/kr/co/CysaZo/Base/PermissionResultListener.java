/*
 * Links a permission request back to a pending image download: on grant it starts the download
 * saved in its DownloadConfirmListener, and on denial it does nothing.
 */
package kr.co.CysaZo.Base;

public class PermissionResultListener implements PermissionCheckListener {
    public final DownloadConfirmListener downloadConfirmListener;

    public PermissionResultListener(DownloadConfirmListener downloadConfirmListener) {
        this.downloadConfirmListener = downloadConfirmListener;
    }

    @Override
    public void onPermissionGranted() {
        DownloadConfirmListener listener = downloadConfirmListener;
        TabWebviewActivity.startFileDownload(listener.imageLongClickListener.activity, listener.url, listener.extension);
    }

    @Override
    public void onPermissionDenied() {

    }
}
