package kr.co.fensaza.hnmobileframework.network;

/**
 * 업로드 진행 상황 (보낸 바이트, 퍼센트)
 */
public interface HNProgressListener {
    void onProgress(long bytes, int percent);
}
