package fensaza.Crypto;

/**
 * SHA1PRNG provider (HdrmManager 키 생성용). 구현은 hnmobileframework 쪽과 같다.
 */
public class CryptoProvider extends kr.co.fensaza.hnmobileframework.drm.hdrm.httpd.CryptoProvider {
    public CryptoProvider() {
        super();
    }
}
