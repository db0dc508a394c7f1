package kr.co.fensaza.mlccustom.company;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainCustomTest {

    @Test
    public void companySeqPicksTenantAndUnknownFallsBackToNormal() {
        assertEquals(DomainCustom.HNS, DomainCustom.valueOf(23001));
        assertEquals("https://tenant-b-api.example/", DomainCustom.valueOf(39859).getAwsHostUrl());
        assertEquals(DomainCustom.NORMAL, DomainCustom.valueOf(12345));
    }
}
