/*
 * Handles the positive button of the storage permission dialog that
 * PlayerStw.requestDownloadPermission shows. On click it asks the player's activity, cast to
 * BaseActivity, for the permissions. It passes a PermissionResultListener carrying this listener,
 * so its player and url can resume the download once access is granted.
 */
package kr.co.CysaZo.Stw;

import android.content.DialogInterface;

import kr.co.CysaZo.Base.BaseActivity;

public class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final PlayerStw playerStw;
    public final String[] permissions;
    public final String url;

    public PermissionDialogListener(PlayerStw playerStw, String[] permissions, String url) {
        this.playerStw = playerStw;
        this.permissions = permissions;
        this.url = url;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity activity = ((BaseActivity) playerStw.activity);
        activity.requestPermissionToGrant(permissions, new PermissionResultListener(this));
    }
}
