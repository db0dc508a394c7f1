package kr.co.fensaza.hnmobileframework.drm.hdrm.httpd;

/**
 * 로컬 재생 서버 기반 클래스. NanoHTTPD(fi.iki.elonen 2.3.1) 를 그대로 쓴다.
 * (Response, Response.Status, IHTTPSession 등 멤버 타입은 상속으로 이 이름 아래에서도 보인다)
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {
    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }
}
