package fensaza.hdrm;

import java.io.File;

/**
 * 플레이어용 로컬 DRM 웹서버 (localhost:8083).
 * PipPlayerService / FloatingViewService 가 쓰는 kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmWebServer 와 같은 것이라
 * 구현은 그 클래스 하나에 두고 이 이름으로도 쓴다.
 */
public class HdrmWebServer extends kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmWebServer {
    public HdrmWebServer(String host, int port, File rootDir, boolean quiet, String drmType) {
        super(host, port, rootDir, quiet, drmType);
    }
}
