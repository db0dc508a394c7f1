package fensaza.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import fensaza.net.Network;

/**
 * 네트워크 상태 감시. 상태(OFFLINE/WIFI/MOBILE)가 바뀌면 리스너를 (새 상태, 이전 상태)로 호출한다.
 * WiFi/모바일 연결 확인은 hnmobileframework 의 NetworkUtility 를 그대로 쓴다.
 */
public class NetworkUtility extends kr.co.fensaza.hnmobileframework.log.NetworkUtility {

	public interface NetworkChangeEventListener {
		void onChangeNetworkStatus(Network.STATUS newStatus, Network.STATUS oldStatus);
	}

	public Context context;
	public Network network;
	public Network.STATUS lastStatus;
	public NetworkChangeEventListener listener;
	public boolean monitoring = false;

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetworkStatus();
		}
	};

	public NetworkUtility(Context context) {
		super(context);
		this.context = context;
		this.network = new Network(context);
	}

	public void setNetworkChangeEventListener(NetworkChangeEventListener listener) {
		this.listener = listener;
	}

	public void startMonitoring() {
		if (monitoring) return;
		monitoring = true;
		lastStatus = network.getNetworkType();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void stopMonitoring() {
		if (!monitoring) return;
		monitoring = false;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void checkNetworkStatus() {
		Network.STATUS newStatus = network.getNetworkType();
		Network.STATUS oldStatus = lastStatus;
		if (newStatus == oldStatus) return;
		lastStatus = newStatus;
		if (listener != null) {
			listener.onChangeNetworkStatus(newStatus, oldStatus);
		}
	}
}
