package kr.co.fensaza.network;

/**
 * Call / FileAction 이 함께 쓰는 연결 정보 (쿠키, 타임아웃)
 */
public class HttpActionInfo {
    /** 기본 연결/읽기 타임아웃 (ms) */
    public static final int DEFAULT_TIMEOUT = 15000;

    private String cookies;
    private int timeoutTime = DEFAULT_TIMEOUT;

    public String getCookies() {
        return cookies;
    }

    public void saveCookies(String cookie) {
        this.cookies = cookie;
    }

    public int getTimeoutTime() {
        return timeoutTime;
    }

    public void setTimeoutTime(int timeoutTime) {
        this.timeoutTime = timeoutTime;
    }
}
