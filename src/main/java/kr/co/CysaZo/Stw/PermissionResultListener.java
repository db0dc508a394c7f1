package kr.co.CysaZo.Stw;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class PermissionResultListener implements PermissionCheckListener {
    public final PermissionDialogListener dialogListener;

    public PermissionResultListener(PermissionDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onPermissionGranted() {
        dialogListener.playerStw.handleDownload(dialogListener.url);
    }

    @Override
    public void onPermissionDenied() {

    }
}
