package kr.co.fensaza.network;

import java.util.List;
import java.util.Map;

/**
 * FTP 업로드 결과
 */
public class FtpResponse extends Response {
    public FtpResponse(int responseCode, String body, Map<String, List<String>> headers) {
        super(responseCode, body, headers);
    }
}
