package kr.co.fensaza.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FileAction 이 주고받는 파일 하나 (로컬 경로, 서버 URL, 업로드 폼 값)
 */
public class FileInfo {
    private final String localPath;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String fileKey = "file";
    private String rawParam;

    public FileInfo(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** 멀티파트 파일 파트의 이름 */
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    /** 파일 파트에 붙는 헤더 한 줄 (예: "Content-Type: video/mp4") */
    public void setRawParam(String rawParam) {
        this.rawParam = rawParam;
    }

    public String getRawParam() {
        return rawParam;
    }

    @Override
    public String toString() {
        return "FileInfo{localPath=" + localPath + ", url=" + url + ", fileKey=" + fileKey + ", params=" + params + "}";
    }
}
