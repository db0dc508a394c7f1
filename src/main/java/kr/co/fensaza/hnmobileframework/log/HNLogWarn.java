/*
 * Holds the single warning-level event name used by the log manager.
 */
package kr.co.fensaza.hnmobileframework.log;

public interface HNLogWarn {

    /**
     * 웹뷰 데이터 수신
     */
    static final String WEB_RECEIVE = "WebReceiveWarn";

}
