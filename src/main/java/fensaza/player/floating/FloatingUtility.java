/*
 * Keeps one app-wide FloatingPlayerReceiver in a static field and registers it on the application
 * context for six package-prefixed floating-player actions, so it outlives any single activity.
 * registerReceiver does nothing while a receiver is held. unregisterReceiver releases it and
 * clears the field so a later call can register again.
 */
package fensaza.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class FloatingUtility {
    public static BroadcastReceiver receiver;

    public static void registerReceiver(Context context) {
        if (receiver == null) {
            //플로팅되는 플레이어(w버튼)로부터 Broadcast의 Action을 가져오기위한 ActionReceiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + ".BROADCAST_FULL_PLAYER");
            filter.addAction(context.getPackageName() + ".BROADCAST_PROGRESS");
            filter.addAction(context.getPackageName() + ".BROADCAST_PLAYER_FINISH");
            filter.addAction(context.getPackageName() + ".BROADCAST_SAVE_PROGRESS");
            filter.addAction(context.getPackageName() + ".BROADCAST_ERROR");
            filter.addAction(context.getPackageName() + ".BROADCAST_PIP_FULL_PLAYER");

            receiver = new FloatingPlayerReceiver();
            // From API 33, a runtime receiver must state its export mode; RECEIVER_NOT_EXPORTED
            // limits it to broadcasts sent by this app.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    public static void unregisterReceiver(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            }
            //java.lang.IllegalArgumentException: Receiver not registered
            catch (IllegalArgumentException e) {
                // Only the already-unregistered case is silent; other argument errors print a
                // stack trace, and the field is cleared either way.
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected
                    e.printStackTrace();
                }
            }
            // allow registering again later
            receiver = null;
        }
    }
}
