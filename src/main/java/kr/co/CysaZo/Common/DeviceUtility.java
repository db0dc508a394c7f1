/*
 * Reports the device model, OS release and SDK level from Build, plus the app version name and
 * Android ID, which it reads through the context given at construction.
 */
package kr.co.CysaZo.Common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtility {
	
	public Context context;
	
	public DeviceUtility(Context context) {
		this.context = context;
	}
	
	public String getModel() {
		return Build.MODEL;
	}
	
	public String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public int getDeviceSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public String getPackageVersion() {
		String version ="";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);
	}
	
	@Override
	public String toString() {
		// Only the model and release are included, for example "MODEL : X\nVERSION : 13".
		String formatText = "MODEL : %s\nVERSION : %s"; 
		return String.format(formatText, Build.MODEL, Build.VERSION.RELEASE);
	}
}
