/*
 * On a long press in the activity's WebView, checks whether the touched element is an image whose
 * URL ends in jpg, jpeg, png or gif. If it is, the listener shows a confirmation dialog whose OK
 * button is an ImageDownloadClickListener. That listener carries the URL, the chosen extension,
 * the permission list and whether those permissions are already held.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import fensaza.library.Utilities;

public class ImageLongClickListener implements View.OnLongClickListener {
    public final UserTabWebviewActivity activity;

    public ImageLongClickListener(UserTabWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // The view is cast directly, so this listener must only be attached to WebViews or the
        // cast throws.
        WebView.HitTestResult result = ((WebView)v).getHitTestResult();
        // Only plain images and images wrapped in links yield a URL; for both types getExtra holds
        // the image source.
        final String url = (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) ? result.getExtra() : null;
        if (url == null)
            return false;
        // Lower-casing makes the suffix test case-insensitive, e.g. ".../Photo.PNG" matches png,
        // while the original-case url is still the one downloaded.
        final String urlLower = url.toLowerCase();

        if (urlLower.endsWith("jpg") ||
                urlLower.endsWith("jpeg") ||
                urlLower.endsWith("png") ||
                urlLower.endsWith("gif")) {

            // The ".jpg" default is always overwritten, because the outer test guarantees one
            // branch below matches; e.g. "a.jpeg" does not end with "jpg", so it gets ".jpeg".
            String extension = ".jpg";
            if (urlLower.endsWith("jpg"))
                extension = ".jpg";
            else if (urlLower.endsWith("jpeg"))
                extension = ".jpeg";
            else if (urlLower.endsWith("png"))
                extension = ".png";
            else if (urlLower.endsWith("gif"))
                extension = ".gif";

            final String msgImageExtension = extension;
            String message = activity.getString(R.string.dialog_download_image_info);
            final String[] permission = Utilities.getDownloadPermission();
            final boolean hasPermission = UserTabWebviewActivity.hasDownloadPermissionForImage(activity, permission);

            // When permission is missing, the dialog text also explains the storage permission
            // request.
            if (!hasPermission)
                message += activity.getString(R.string.dialog_permission_storage_info);

            new AlertDialog.Builder(activity).
                    setTitle(R.string.message_notice)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, new ImageDownloadClickListener(this, hasPermission, url, msgImageExtension, permission))
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        // False in every case, so the long press is never reported as consumed.
        return false;
    }
}
