/*
 * Offers to download an image when the user long-presses it in a TabWebviewActivity's WebView. It
 * takes the image URL from the WebView hit test and derives a file extension from the URL's
 * ending. It then checks download permissions and shows a confirm dialog whose OK button is a
 * DownloadConfirmListener; Cancel only dismisses.
 */
package kr.co.CysaZo.Base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import fensaza.library.Utilities;

import kr.co.CysaZo.R;

public class ImageLongClickListener implements View.OnLongClickListener {
    public final TabWebviewActivity activity;

    public ImageLongClickListener(TabWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // The view is cast to WebView, so this listener must be attached only to a WebView.
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        // Only image and image-link hits yield a URL; any other hit returns false here.
        String url = (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) ? result.getExtra() : null;
        if (url == null) {
            return false;
        }
        String lowerUrl = url.toLowerCase();

        // Matching is on the end of the lowercased URL, so a query after the file name, as in
        // "a.png?x=1", shows no dialog. Example: "PHOTO.JPEG" becomes "photo.jpeg" and yields
        // ".jpeg".
        if (lowerUrl.endsWith("jpg") || lowerUrl.endsWith("jpeg") || lowerUrl.endsWith("png") || lowerUrl.endsWith("gif")) {
            String extension = (lowerUrl.endsWith("jpg")) ? ".jpg" : (lowerUrl.endsWith("jpeg")) ? ".jpeg" :
                    (lowerUrl.endsWith("png")) ? ".png" : (lowerUrl.endsWith("gif")) ? ".gif" : ".jpg";

            String message = activity.getString(R.string.dialog_download_image_info);
            String permissions[] = Utilities.getDownloadPermission();
            boolean permissionGranted = TabWebviewActivity.isPermissionGranted(activity, permissions);

            // When permission is missing, the storage notice is appended so the user knows that OK
            // will ask for it.
            if (!permissionGranted) {
                message += activity.getString(R.string.dialog_permission_storage_info);
            }

            new AlertDialog.Builder(activity).setTitle(R.string.message_notice).setMessage(message).setPositiveButton(R.string.button_ok,
                    new DownloadConfirmListener(this, permissionGranted, url, extension, permissions)
            ).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        // Returns false in every case, so the long press is never consumed.
        return false;
    }
}
