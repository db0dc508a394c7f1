package fensaza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import fensaza.net.Network;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void connect(int type) {
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void networkListenerGetsNewStatusFirst() {
        connect(ConnectivityManager.TYPE_WIFI);
        NetworkUtility util = new NetworkUtility(context);
        final List<Network.STATUS[]> calls = new ArrayList<>();
        util.setNetworkChangeEventListener(new NetworkUtility.NetworkChangeEventListener() {
            @Override
            public void onChangeNetworkStatus(Network.STATUS newStatus, Network.STATUS oldStatus) {
                calls.add(new Network.STATUS[]{newStatus, oldStatus});
            }
        });
        util.startMonitoring();

        connect(-1);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertEquals(Network.STATUS.OFFLINE, calls.get(0)[0]);
        assertEquals(Network.STATUS.WIFI, calls.get(0)[1]);

        // no call when nothing changed, none after stopMonitoring
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        util.stopMonitoring();
        connect(ConnectivityManager.TYPE_MOBILE);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
    }

    @Test
    public void mobilePlaybackNeedsTheUsersPermission() {
        connect(-1);
        assertEquals(-1, PlayerMessageUtility.getNetworkSettings(context));
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(0, PlayerMessageUtility.getNetworkSettings(context));
        assertEquals("", PlayerMessageUtility.getPlayMessage(context, 0));

        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, PlayerMessageUtility.getNetworkSettings(context));
        assertFalse(PlayerMessageUtility.getPlayMessage(context, 1).isEmpty());
        // "OK" on the network-change dialog allows mobile playback from then on
        PlayerMessageUtility.setOnMovieStatus(context);
        assertEquals(4, PlayerMessageUtility.getNetworkSettings(context));
    }

    @Test
    public void bundleValuesConvertBetweenStringAndInt() {
        Bundle b = new Bundle();
        b.putString("take_course_seq", "1234");
        b.putInt("frame_no", 3);
        b.putString("index_no", "abc");
        assertEquals(1234, BundleUtility.getValue(b, "take_course_seq", 0));
        assertEquals("3", BundleUtility.getValue(b, "frame_no", ""));
        assertEquals(7, BundleUtility.getValue(b, "index_no", 7));
        assertEquals("none", BundleUtility.getValue(b, "missing", "none"));
        assertTrue(BundleUtility.getValue(b, "missing", true));
    }

    @Test
    public void garbageFilesGoKeptDownloadsStay() throws Exception {
        File root = new File(Utilities.getDownloadRootDir(context));
        File kept = new File(Utilities.getDownloadPullPath(context, "55", "03"));
        File orphan = new File(Utilities.getDownloadPullPath(context, "66", "01"));
        assertTrue(kept.createNewFile());
        assertTrue(orphan.createNewFile());

        new DeleteGarbageFile(context, Arrays.asList(kept.getAbsolutePath())).delete(root);
        assertTrue(kept.exists());
        assertFalse(orphan.exists());
        assertFalse(orphan.getParentFile().exists());
    }

    @Test
    public void studyPeriodEndsAfterTheLastDay() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long day = 24L * 60 * 60 * 1000;
        assertEquals(0, Utilities.getRemainStudyDate(f.format(new Date())));
        assertEquals(-1, Utilities.getRemainStudyDate(f.format(new Date(System.currentTimeMillis() - day))));
        assertEquals(3, Utilities.getRemainStudyDate(f.format(new Date(System.currentTimeMillis() + 3 * day))));
        // Timestamp.toString() dates from SQLiteManager.GetCurrentTime()
        assertEquals(1500, Utilities.GetDateSSSToMill("2024-01-02 03:04:06.5") - Utilities.GetDateSSSToMill("2024-01-02 03:04:05.0"));
        assertEquals("01:02:03", Utilities.GetTimeString(3723000L, false));
        assertEquals("02:03", Utilities.GetTimeString(123000L, true));
    }
}
