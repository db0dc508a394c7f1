package kr.co.fensaza.network;

import java.util.EventListener;
import java.util.List;

/**
 * FileAction 업로드/다운로드 결과 (파일마다 Response 하나)
 */
public interface ListCallback extends EventListener {
    void onResponse(FileAction action, List<Response> responses);
}
