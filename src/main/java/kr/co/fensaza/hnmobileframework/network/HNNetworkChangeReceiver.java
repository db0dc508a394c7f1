package kr.co.fensaza.hnmobileframework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Lollipop 미만에서 네트워크 상태 변경을 받는 리시버 (HNNetworkStatusMonitor 가 등록)
 */
public class HNNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = HNNetworkStatusMonitor.getInstance(context).getNetworkStatus();
        Log.d("DEBUG", "네트워크 상태 변경 : " + intent.getAction() + " status=" + status);
    }
}
