package kr.co.fensaza.hnmobileframework.drm.hdrm.httpd;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * Android N 이후 "Crypto" provider 가 없어져서 직접 등록하는 SHA1PRNG.
 * setSeed 로 준 값만으로 출력이 정해진다 (같은 seed -> 같은 AES 키).
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG key derivation");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }

    /* seed 의 SHA-1 상태에서 카운터를 붙여 SHA-1 블록을 이어 만든다 */
    public static final class Sha1Prng extends SecureRandomSpi {
        private byte[] state = new byte[0];
        private long counter = 0;
        private byte[] block = new byte[0];
        private int blockPos = 0;

        public Sha1Prng() {
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            MessageDigest digest = sha1();
            digest.update(state);
            digest.update(seed);
            state = digest.digest();
            counter = 0;
            block = new byte[0];
            blockPos = 0;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i++) {
                if (blockPos >= block.length) {
                    MessageDigest digest = sha1();
                    digest.update(state);
                    for (int b = 7; b >= 0; b--) digest.update((byte) (counter >>> (b * 8)));
                    counter++;
                    block = digest.digest();
                    blockPos = 0;
                }
                bytes[i] = block[blockPos++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            new java.security.SecureRandom().nextBytes(seed);
            return seed;
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
