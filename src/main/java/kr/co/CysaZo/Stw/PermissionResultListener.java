/*
 * Resumes a download after a permission grant. Each constructor sets exactly one source: a
 * DownloadPermissionClickListener, whose stw and data go to SangSangStw.runDownload, or a
 * PermissionDialogListener, whose player's handleDownload receives its url. A null owner selects
 * the dialog path, and denial does nothing.
 */
package kr.co.CysaZo.Stw;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class PermissionResultListener implements PermissionCheckListener {
    public final DownloadPermissionClickListener owner;
    public final PermissionDialogListener dialogListener;

    public PermissionResultListener(DownloadPermissionClickListener owner) {
        this.owner = owner;
        this.dialogListener = null;
    }

    public PermissionResultListener(PermissionDialogListener dialogListener) {
        this.owner = null;
        this.dialogListener = dialogListener;
    }

    @Override
    public void onPermissionGranted() {
        if (owner != null) {
            SangSangStw.runDownload(this.owner.stw, this.owner.data);
        } else {
            dialogListener.playerStw.handleDownload(dialogListener.url);
        }
    }

    @Override
    public void onPermissionDenied() {

    }
}
