package kr.co.fensaza.network;

import java.util.EventListener;

/**
 * FileAction 이미지 로딩 결과
 */
public interface ImageCallback extends EventListener {
    void onLoadComplete(int width, int height);

    void onLoadFail();
}
