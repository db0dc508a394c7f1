package kr.co.fensaza.hnmobileframework.base;

import android.app.Application;
import android.content.Context;

import kr.co.fensaza.hnmobileframework.log.HNLogMgr;

/**
 * 프레임워크 공통 Application. 어디서나 쓰는 baseContext 와 로그 매니저를 준비한다.
 */
public class HNApplication extends Application {

    public static Context baseContext;

    @Override
    public void onCreate() {
        super.onCreate();
        baseContext = getApplicationContext();
        // HNLogMgr 의 static 메서드(setRequiredLog 등)가 context 를 쓰므로 먼저 만들어 둔다
        HNLogMgr.getInstance(baseContext);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
