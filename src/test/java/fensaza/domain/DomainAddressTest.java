package fensaza.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainAddressTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void use(ServerDomainType type, int companySeq) {
        new ConfigPreference(context).saveServerDomainType(type);
        new LoginPreference(context).setLoginInfo("learner1", companySeq, "pw", true, true);
        DomainAddress.setDomain(context);
    }

    @Test
    public void hostsFollowServerTypeAndCompany() {
        use(ServerDomainType.REAL, 100);
        assertTrue(DomainAddress.isRealServer());
        assertEquals("https://mlc.learning.example", DomainAddress.getUrlMLC(context));
        assertEquals("http://api.learning.example", DomainAddress.getUrlApi(context));

        use(ServerDomainType.STAGING, 100);
        assertFalse(DomainAddress.isRealServer());
        assertEquals("http://testmlc.learning.example", DomainAddress.getUrlMLC(context));
        assertEquals("http://test.api.learning.example", DomainAddress.getUrlApi(context));

        use(ServerDomainType.DEV, 100);
        assertEquals("http://devmlc.learning.example", DomainAddress.getUrlMLC(context));

        // companies with their own domain (ADT_SAM) and rented LMS companies (> 300000)
        use(ServerDomainType.REAL, 39859);
        assertEquals("http://atd-moc.learning.example", DomainAddress.getUrlMoc(context));
        use(ServerDomainType.REAL, 300001);
        assertEquals("http://gstudy.learning.example", DomainAddress.getUrlStudy(context));
        assertEquals("http://gapi.learning.example", DomainAddress.getUrlApi(context));
    }

    @Test
    public void unsetServerTypeIsReal() {
        DomainAddress.serverDomainType = null;
        DomainAddress.domainCustom = null;
        assertEquals("https://mlc.learning.example", DomainAddress.getUrlMLC(context));
        assertTrue(DomainAddress.isRealServer());
    }
}
