package fensaza.library;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fensaza.log.FensazaLog;

/**
 * 예외 보고. 처리된 예외(printException)와 처리되지 않은 예외(기본 예외 처리기)를
 * 파일 로그와 Crashlytics 에 남긴다.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "ExceptionReporter";
	private static ExceptionReporter reporter;

	public Context context;
	public Thread.UncaughtExceptionHandler defaultHandler;

	private ExceptionReporter(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized ExceptionReporter getReporter(Context context) {
		if (reporter == null) {
			reporter = new ExceptionReporter(context);
		}
		return reporter;
	}

	public void printException(String message, Throwable e) {
		FensazaLog.get(context).e(TAG, message, e);
		FirebaseCrashlytics.getInstance().log(message);
		FirebaseCrashlytics.getInstance().recordException(e);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), e);
		printException("uncaught exception in " + thread.getName(), e);
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, e);
		}
	}
}
