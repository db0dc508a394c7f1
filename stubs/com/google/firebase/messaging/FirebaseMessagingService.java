/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService (not served here).
 * The platform hands a push to the app's service as a start intent with action com.google.firebase.MESSAGING_EVENT
 * whose extras are the message; a new registration token arrives as action com.google.firebase.messaging.NEW_TOKEN.
 * This stand-in does the same: onStartCommand turns the intent into onMessageReceived / onNewToken. A NEW_TOKEN
 * intent without a "token" extra gets the token this stand-in makes for the installation (random once, kept).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages();
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                onNewToken(token != null ? token : makeToken());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private synchronized String makeToken() {
        SharedPreferences prefs = getSharedPreferences("com.google.firebase.messaging", MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fcm:" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
