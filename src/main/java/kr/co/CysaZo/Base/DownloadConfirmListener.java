/*
 * Handles the OK button of the image download dialog that ImageLongClickListener builds. It
 * carries the image URL, the file extension, the permissions the download needs, and whether they
 * were granted when the dialog was built.
 */
package kr.co.CysaZo.Base;

import android.content.DialogInterface;

public class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener imageLongClickListener;
    public final boolean permissionGranted;
    public final String url;
    public final String extension;
    public final String[] permissions;

    public DownloadConfirmListener(ImageLongClickListener imageLongClickListener, boolean permissionGranted, String url, String extension, String[] permissions) {
        this.imageLongClickListener = imageLongClickListener;
        this.permissionGranted = permissionGranted;
        this.url = url;
        this.extension = extension;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // permissionGranted reflects the moment the dialog was built. When it is false, permission
        // is requested, and PermissionResultListener starts the same download once it is granted.
        if (permissionGranted) {
            TabWebviewActivity.startFileDownload(imageLongClickListener.activity, url, extension);
        } else {
            imageLongClickListener.activity.requestPermissionToGrant(permissions, new PermissionResultListener(this));
        }
    }
}
