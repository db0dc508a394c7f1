/*
 * Holds the activity, the permissions and the APK link for the positive button of the storage
 * permission dialog, and on a tap asks the activity for those permissions.
 */
package kr.co.CysaZo;

import android.content.DialogInterface;

public class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    public final VersionInfoActivity activity;
    public final String[] permissions;
    public final String downloadUrl;

    public PermissionRequestClickListener(VersionInfoActivity activity, String[] permissions, String downloadUrl) {
        this.activity = activity;
        this.permissions = permissions;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result listener reads activity and downloadUrl back through this object's public
        // fields.
        activity.requestPermissionToGrant(permissions, new PermissionResultListener(this));
    }
}
