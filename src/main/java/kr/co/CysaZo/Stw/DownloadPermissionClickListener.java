/*
 * Handles the positive button of the storage-permission dialog built by
 * SangSangStw.requestDownloadPermission. It keeps the permissions and the download data, then asks
 * the host BaseActivity to request them, handing itself to a PermissionResultListener.
 */
package kr.co.CysaZo.Stw;

import android.content.DialogInterface;

import kr.co.CysaZo.Base.BaseActivity;

public class DownloadPermissionClickListener implements DialogInterface.OnClickListener {
    public final SangSangStw stw;
    public final String[] permissions;
    public final String data;

    public DownloadPermissionClickListener(SangSangStw stw, String[] permissions, String data) {
        this.stw = stw;
        this.permissions = permissions;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The cast holds because handleProtocol builds this listener only after checking that the
        // activity is a BaseActivity.
        final BaseActivity baseActivity = (BaseActivity) SangSangStw.getActivity(this.stw);
        baseActivity.requestPermissionToGrant(this.permissions, new PermissionResultListener(this));
    }
};
