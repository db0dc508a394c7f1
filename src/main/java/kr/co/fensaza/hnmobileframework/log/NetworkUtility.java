/*
 * Answers whether a mobile connection (WiMAX counts here) or a Wi-Fi connection is currently up,
 * by querying the ConnectivityManager fetched once in the constructor. It also declares a listener
 * interface for network status changes that carries an integer code.
 */
package kr.co.fensaza.hnmobileframework.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

    private ConnectivityManager connectivityManager;

    public NetworkUtility(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /* 네트워크 연결 구분 */
    public boolean isMobileNetworkConnected() {
        // Either type being connected is enough; a type the device lacks yields null and counts as
        // not connected.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        return ((networkInfo != null && networkInfo.isConnected())
             || wimax != null && wimax.isConnected());
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null && networkInfo.isConnected());
    }

    public interface NetworkChangeEventListener {
        void onChangeNetworkStatus(int code);
    }
}
