package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevOptionActivityTest {

    private DevOptionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMain.CompanyInfo.getNextActivity(Company.eACTIVITY_DEVOPTION));
        return Robolectric.buildActivity(DevOptionActivity.class, intent).setup().get();
    }

    @Test
    public void switchesServerTypeAndShowsPlayerModule() {
        DevOptionActivity a = open();
        a.findViewById(R.id.dev_option_staging).performClick();

        assertEquals(ServerDomainType.STAGING, new ConfigPreference(a).getServerDomainType());
        assertEquals(ServerDomainType.STAGING, DomainAddress.serverDomainType);
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_copy_db).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.text_player_name)).getText().toString().startsWith("PLAYER : "));

        a.findViewById(R.id.dev_option_real).performClick();
        assertEquals(ServerDomainType.REAL, new ConfigPreference(a).getServerDomainType());
        // copying the DB out is for test servers only
        assertEquals(View.GONE, a.findViewById(R.id.button_copy_db).getVisibility());
    }

    @Test
    public void chosenServerTypeIsShownWhenReopened() {
        open().findViewById(R.id.dev_option_dev).performClick();
        DevOptionActivity again = open();
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.dev_option_dev)).isChecked());
        assertEquals(ServerDomainType.DEV, DomainAddress.serverDomainType);
    }
}
