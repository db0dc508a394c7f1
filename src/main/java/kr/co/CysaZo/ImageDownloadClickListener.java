/*
 * Handles the OK button of the image download dialog. If permission was already held when the
 * dialog was built, it starts the download at once. If not, it asks the activity for the
 * permissions and passes itself to an ImageDownloadPermissionListener, which finishes the download
 * after a grant.
 */
package kr.co.CysaZo;

import android.content.DialogInterface;

public class ImageDownloadClickListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener listener;
    /**
     * Captured when the dialog is created, so a grant that happens while the dialog is open is not
     * seen here.
     */
    public final boolean hasPermission;
    public final String url;
    public final String extension;
    public final String[] permissions;

    public ImageDownloadClickListener(ImageLongClickListener listener, boolean hasPermission, String url, String extension, String[] permissions) {
        this.listener = listener;
        this.hasPermission = hasPermission;
        this.url = url;
        this.extension = extension;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.hasPermission) {
            UserTabWebviewActivity.startDownload(this.listener.activity, this.url, this.extension);
        } else {
            this.listener.activity.requestPermissionToGrant(this.permissions, new ImageDownloadPermissionListener(this));
        }
    }
}
