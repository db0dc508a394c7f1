package fensaza.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fensaza.library.hunetplayer.R;

@RunWith(RobolectricTestRunner.class)
public class StudyInfoHtmlActivityTest {
    private static final String URL = "http://gmlc.learning.example/Curation/PopupCuration.aspx?company_seq=1&contract_no=5&user_id=learner1&goods_id=GOODS1&&studySecNow=12";

    private StudyInfoHtmlActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyInfoHtmlActivity.class);
        intent.putExtra(StudyInfoHtmlActivity.KEY_URL, URL);
        return Robolectric.buildActivity(StudyInfoHtmlActivity.class, intent).setup().get();
    }

    @Test
    public void curationPageLoadsAndVolumeKeysShowTheVolumeBar() {
        StudyInfoHtmlActivity a = open();
        WebView web = a.findViewById(R.id.webview_html);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains(" FensazaAndroid "));

        SeekBar volume = a.findViewById(R.id.seekbar_player_volume);
        int before = volume.getProgress();
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_player_volume).getVisibility());
        assertEquals(Math.max(0, before - 1), volume.getProgress());
    }

    @Test
    public void anotherContentLinkReturnsToThePlayer() {
        StudyInfoHtmlActivity a = open();
        WebView web = a.findViewById(R.id.webview_html);
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sangsangdrmplayer://5/102/GOODS2/SERIES1");
        assertTrue(handled);
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("sangsangdrmplayer://5/102/GOODS2/SERIES1", shadowOf(a).getResultIntent().getStringExtra(StudyInfoHtmlActivity.KEY_PLAYER));
    }
}
