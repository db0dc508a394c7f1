package kr.co.CysaZo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;

import java.util.function.BooleanSupplier;

import kr.co.CysaZo.Common.AppMain;
import kr.co.fensaza.MobileLearningCenterForPepper.MainCompany;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** shared steps of the start-path tests: staging server choice, stand-in server, waiting for async calls */
final class StartPathSupport {
    static final String USER = "pepper01";
    static final String PASSWORD = "pepper!234";

    private StartPathSupport() {
    }

    /** fresh company settings, the staging server chosen (as in DevOptionActivity) so the app's hosts are http */
    static StandInServer staging() {
        StandInServer server = StandInServer.get();
        // static state the previous test's Application left behind (its onTerminate closes the player DB)
        fensaza.data.SQLiteManager.sqlite = null;
        fensaza.data.SQLiteManager.database = null;
        AppMain.CompanyInfo = new MainCompany();
        new ConfigPreference(RuntimeEnvironment.getApplication()).saveServerDomainType(ServerDomainType.STAGING);
        DomainAddress.setServerDomainType(ServerDomainType.STAGING);
        return server;
    }

    /** runs the main looper until the condition holds (async calls answer on other threads) */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** waits for the next activity the given one starts */
    static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
