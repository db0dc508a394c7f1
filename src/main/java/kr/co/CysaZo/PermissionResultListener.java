/*
 * Receives the outcome of the permission request started from PermissionRequestClickListener and
 * reads the activity and the link from that listener. A grant continues to the network-type
 * download of the same link, and a denial opens a download web page instead.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.net.Uri;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class PermissionResultListener implements PermissionCheckListener {

    private final PermissionRequestClickListener requestClickListener;

    public PermissionResultListener(PermissionRequestClickListener clickListener) {
        this.requestClickListener = clickListener;
    }

    @Override
    public void onPermissionGranted() {
        requestClickListener.activity.downloadByNetworkType(requestClickListener.downloadUrl);
    }

    @Override
    public void onPermissionDenied() {
        // The page address takes the current company's sequence number through %d, so each company
        // gets its own page, which is handed to whatever app handles ACTION_VIEW.
        String downloadUrl = String.format("http://downloads.example/areas/%d/down.html",
                requestClickListener.activity.getCompany().getSeq());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        requestClickListener.activity.startActivity(intent);
    }
}
