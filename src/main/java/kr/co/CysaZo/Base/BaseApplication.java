/*
 * Sets up process-wide services at application start: uncaught exceptions go to an
 * ExceptionReporter, and on Android 8.0 and later a high-importance notification channel named
 * after the app is created. On termination it closes the player SQLite database, and subclasses
 * supply init.
 */
package kr.co.CysaZo.Base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import fensaza.library.ExceptionReporter;

import kr.co.CysaZo.R;
import kr.co.CysaZo.Common.FensazaReceiver;
import kr.co.fensaza.hnmobileframework.base.HNApplication;

public abstract class BaseApplication extends HNApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        //예외가 발생하는 Activity가 있을때, 예외처리 보고
        Thread.setDefaultUncaughtExceptionHandler(
                ExceptionReporter.getReporter(getApplicationContext()));

        // 학습 알람과 푸시 알림이 쓰는 채널 생성 (Android 8.0 이상)
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel id comes from FensazaReceiver.NOTI_CHANEL_ID; creating a channel whose
            // id already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel(FensazaReceiver.NOTI_CHANEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public abstract void init();

    @Override
    public void onTerminate() {
        fensaza.data.SQLiteManager manager = new fensaza.data.SQLiteManager(getApplicationContext());
        manager.CloseDB();

        super.onTerminate();
    }
}
