package fensaza.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeSangSangModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.CysaZo.SQLite.AppEventModel;

@RunWith(RobolectricTestRunner.class)
public class SQLiteManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // the manager keeps one static connection; each test has a new app data dir
        SQLiteManager.sqlite = null;
        SQLiteManager.database = null;
    }

    @Test
    public void localDbOpensWithItsTables() {
        SQLiteManager manager = new SQLiteManager(context);
        List<String> tables = new ArrayList<>();
        Cursor c = SQLiteManager.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        for (String t : SQLite.TABLES) assertTrue(t, tables.contains(t));
        assertTrue(context.getDatabasePath(SQLite.DB_NAME).exists());

        // a play log written at start and end is found again by the encrypted user id
        PlayLogCourseModel log = new PlayLogCourseModel();
        log.course_cd = "HLSC00001";
        log.chapter_no = "01";
        log.frame_no = 1;
        log.take_course_seq = 777;
        log.user_id = "learner1";
        log.start_date = manager.GetCurrentTime();
        log.start_sec = 10;
        log.play_no = manager.SetStartPlayLogCourse(log);
        log.end_date = manager.GetCurrentTime();
        log.end_sec = 130;
        manager.SetEndPlayLogCourse(log);

        assertEquals(130, manager.GetLocalDBCourseMaxViewSec("HLSC00001", 777, "01", "learner1", 1));
        assertEquals(0, manager.GetLocalDBCourseMaxViewSec("HLSC00001", 777, "01", "someone-else", 1));
        ArrayList<PlayLogCourseModel> notSynced = manager.GetPlayLogCourseNotSynced();
        assertEquals(1, notSynced.size());
        assertEquals("learner1", notSynced.get(0).user_id);
    }

    @Test
    public void downloadedIndexIsReadBackByColumnPosition() {
        SQLiteManager manager = new SQLiteManager(context);
        StudyIndexModel si = new StudyIndexModel();
        si.take_course_seq = 55;
        si.chapter_no = "03";
        si.index_no = 3;
        si.index_nm = "3차시";
        si.study_sec = 600;
        si.full_path = "/x/55/03.mp4";
        si.external_memory = "1";
        si.frame_no = 1;
        si.user_id = "learner1";
        si.download_complete = "Y";
        si.drm_type = "hdrmv2";
        manager.SetDownStudyIndexData(si);

        // GetDownStudyDataList reads SELECT * by column index
        StudyIndexModel back = manager.GetDownStudyDataList().get(0);
        assertEquals(55, back.take_course_seq);
        assertEquals("3차시", back.index_nm);
        assertEquals("/x/55/03.mp4", back.full_path);
        assertEquals("learner1", back.user_id);
        assertEquals("hdrmv2", back.drm_type);
    }

    @Test
    public void appEventQueueOfTheSecondManagerSharesTheDb() {
        kr.co.CysaZo.SQLite.SQLiteManager kr = new kr.co.CysaZo.SQLite.SQLiteManager(context);
        assertEquals(0, kr.GetAppEvent().event_seq);
        AppEventModel ev = new AppEventModel();
        ev.url = "http://mlc.learning.example/App/JLog.aspx";
        ev.param = "type=1002";
        kr.InsertAppEvent(ev);

        AppEventModel first = kr.GetAppEvent();
        assertTrue(first.event_seq > 0);
        assertEquals("type=1002", first.param);
        assertEquals(10, first.max_count);
        // the other manager sees the same queue
        assertEquals(1, new SQLiteManager(context).getAppEventList().size());
    }

    @Test
    public void reopensAfterCloseDB() {
        new SQLiteManager(context).CloseDB(); // BaseApplication.onTerminate
        assertEquals(0, new SQLiteManager(context).GetPlayLogCourseCount());
    }

    @Test
    public void imagineGoodsOfOneSeriesAreKeptApart() {
        SQLiteManager manager = new SQLiteManager(context);
        manager.SetDownTakeSangSangData(take("G1", "SE1", "first"));
        manager.SetDownTakeSangSangData(take("G2", "SE1", "second"));
        manager.SetDownTakeSangSangData(take("G2", "SE1", "second, renamed"));
        Cursor c = SQLiteManager.database.rawQuery("SELECT goods_id, goods_nm FROM MLC_DOWN_SANGSANG ORDER BY goods_id", null);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals("second, renamed", c.getString(1));
        c.close();
    }

    private static TakeSangSangModel take(String goodsId, String seGoodsId, String name) {
        TakeSangSangModel t = new TakeSangSangModel();
        t.goods_id = goodsId;
        t.se_goods_id = seGoodsId;
        t.goods_nm = name;
        t.study_end_date = "2099-12-31";
        return t;
    }
}
