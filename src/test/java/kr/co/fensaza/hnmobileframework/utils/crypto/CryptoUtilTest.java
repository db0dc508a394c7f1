package kr.co.fensaza.hnmobileframework.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void roundTripsAndGivesTheSameCipherTextForDbKeys() {
        String enc = CryptoUtil.deviceEncrypt(context, "learner1@회사");
        assertNotEquals("learner1@회사", enc);
        assertEquals("learner1@회사", CryptoUtil.deviceDecrypt(context, enc));
        // used in WHERE user_id = ?, so it must be stable
        assertEquals(enc, CryptoUtil.deviceEncrypt(context, "learner1@회사"));

        // the legacy cipher (kr.co.CysaZo CryptoManager) is a different key
        String legacy = kr.co.CysaZo.Crypto.CryptoManager.Encrypt(context, "learner1@회사");
        assertNotEquals(enc, legacy);
        assertEquals("learner1@회사", CryptoUtil.Decrypt(context, legacy));
        assertEquals("learner1@회사", new fensaza.Crypto.CryptoManager(context).Decrypt(legacy));
    }

    @Test
    public void emptyOrBrokenInputGivesEmptyString() {
        assertEquals("", CryptoUtil.deviceEncrypt(context, null));
        assertEquals("", CryptoUtil.deviceDecrypt(context, ""));
        assertEquals("", CryptoUtil.deviceDecrypt(context, null));
        assertEquals("", CryptoUtil.deviceDecrypt(context, "not-a-cipher-text"));
    }

    @Test
    public void googleKeyStoreRoundTrip() {
        kr.co.fensaza.mlccustom.pref.LoginPreference pref = new kr.co.fensaza.mlccustom.pref.LoginPreference(context);
        pref.setGoogleApiKey("AIza-key");
        assertEquals("AIza-key", new kr.co.fensaza.mlccustom.pref.LoginPreference(context).getGoogleApiKey());
    }
}
