package kr.co.CysaZo.Stw;

import kr.co.CysaZo.Base.PermissionCheckListener;

public class PermissionResultListener implements PermissionCheckListener {
    public final DownloadPermissionClickListener owner;

    public PermissionResultListener(DownloadPermissionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPermissionGranted() {
        SangSangStw.runDownload(this.owner.stw, this.owner.data);
    }

    @Override
    public void onPermissionDenied() {
    }
}
