/*
 * Tracks connectivity through one shared instance. On Lollipop and later, start registers a
 * ConnectivityManager.NetworkCallback that only logs availability and loss. On older versions it
 * registers a broadcast receiver for connectivity and Wi-Fi state actions, and stop undoes
 * whichever was registered. getNetworkStatus does not depend on start: it queries the active
 * network on each call and returns DISCONNECT, 1 for mobile or 2 for Wi-Fi. HNApiCallMgr uses that
 * value to refuse requests while disconnected.
 */
package kr.co.fensaza.hnmobileframework.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class HNNetworkStatusMonitor {
    public static final int DISCONNECT = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback networkCallback;
    private HNNetworkChangeReceiver networkChangeReceiver;
    private boolean networkCallbackRegistered;
    private ConnectivityManager connectivityManager;
    private static HNNetworkStatusMonitor instance;
    private Context context;

    /**
     * The first context passed is kept for the life of the instance; later ones are ignored.
     */
    public static HNNetworkStatusMonitor getInstance(Context context) {
        if(instance == null){
            instance = new HNNetworkStatusMonitor(context);
        }

        return instance;
    }

    public HNNetworkStatusMonitor(Context context){
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.d("DEBUG", "onAvailable 통신 상태 가능 : " + network.toString());
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.d("DEBUG", "onLost 통신 해제됨 : " + network.toString());
                }
            };
        }
    }

    /**
     * The registered flag and the null-receiver check keep repeated start calls from registering a
     * second time.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            if(connectivityManager != null && !networkCallbackRegistered) {
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
                networkCallbackRegistered = true;
            }
        } else {
            if (networkChangeReceiver == null) {
                networkChangeReceiver = new HNNetworkChangeReceiver();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

                context.registerReceiver(networkChangeReceiver, intentFilter);
            }
        }
    }


    /**
     * Does nothing when nothing is registered. It resets the flag or the receiver field so a later
     * start can register again.
     */
    public void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(connectivityManager != null && networkCallbackRegistered) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallbackRegistered = false;
            }
        } else {
            if (networkChangeReceiver != null) {
                context.unregisterReceiver(networkChangeReceiver);
                networkChangeReceiver = null;
            }
        }
    }



    /**
     * A missing or unconnected active network returns DISCONNECT. So does any connected type other
     * than Wi-Fi or mobile, such as Ethernet, because it falls through to the final return.
     */
    public int getNetworkStatus() {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectMgr.getActiveNetworkInfo();

        if(active != null) {
            if(!active.isConnected()) {
                return DISCONNECT;
            }else if(active.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2; // 와이파이 네트워크

            }else if(active.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1; // 이동통신 네트워크
            }

        } else {
            return DISCONNECT;
        }

        return DISCONNECT;
    }
}
