package kr.co.fensaza.hnmobileframework.drm.hdrm.httpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import kr.co.fensaza.hnmobileframework.drm.hdrm.HdrmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoProviderTest {

    @Test
    public void drmKeyDependsOnlyOnTheSeed() throws Exception {
        byte[] a = HdrmManager.generateAesKey("user-key".getBytes());
        assertArrayEquals(a, HdrmManager.generateAesKey("user-key".getBytes()));
        assertArrayEquals(a, fensaza.hdrm.HdrmManager.generateAesKey("user-key".getBytes()));
        assertFalse(Arrays.equals(a, HdrmManager.generateAesKey("other-key".getBytes())));
    }
}
