package kr.co.CysaZo.Base;

import fensaza.library.ExceptionReporter;

import kr.co.fensaza.hnmobileframework.base.HNApplication;

public abstract class BaseApplication extends HNApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        //예외가 발생하는 Activity가 있을때, 예외처리 보고
        Thread.setDefaultUncaughtExceptionHandler(
                ExceptionReporter.getReporter(getApplicationContext()));
    }

    public abstract void init();

    @Override
    public void onTerminate() {
        fensaza.data.SQLiteManager manager = new fensaza.data.SQLiteManager(getApplicationContext());
        manager.CloseDB();

        super.onTerminate();
    }
}
