package unnamed;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * https 연결용 SSLSocketFactory (TLS 1.2, 시스템 신뢰 저장소)
 */
public class SslSocketFactoryProvider {
    private static SSLSocketFactory socketFactory;

    public static synchronized SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if (socketFactory == null) {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, null, null);
            socketFactory = context.getSocketFactory();
        }
        return socketFactory;
    }
}
