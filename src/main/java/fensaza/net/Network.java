/*
 * Wraps ConnectivityManager to classify the active network as offline, Wi-Fi or mobile. isConnect
 * treats any active network as connected.
 */
package fensaza.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    public enum STATUS {
        OFFLINE,
        WIFI,
        MOBILE
    }

    public ConnectivityManager connectivityManager = null;

    public Network(Context context){
        super();
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public STATUS getNetworkType(){

        // The active network's type is matched against Android's ConnectivityManager constants: 0
        // TYPE_MOBILE, 1 TYPE_WIFI, 6 TYPE_WIMAX, 9 TYPE_ETHERNET. Any other type, such as
        // Bluetooth, keeps the WIFI default.
        STATUS ret = STATUS.WIFI;

        NetworkInfo aActiveInfo = connectivityManager.getActiveNetworkInfo();
        if (aActiveInfo != null){

            switch (aActiveInfo.getType()){
                case 0: ret = STATUS.MOBILE;         break;
                case 1: ret = STATUS.WIFI;           break;
                case 6: ret = STATUS.MOBILE;         break;
                case 9: ret = STATUS.WIFI;           break;
            }
        }
        else {
            // No active network at all is reported as OFFLINE.
            ret = STATUS.OFFLINE;
        }

        return (ret);
    }

    public boolean isConnect()
    {
        return getNetworkType() != STATUS.OFFLINE;
    }
}
