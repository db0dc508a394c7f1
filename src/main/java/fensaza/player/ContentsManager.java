package fensaza.player;

import android.content.Context;
import android.text.TextUtils;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.AppSettingsModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.library.Utilities;
import fensaza.player.data.SangSangPlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.ContentsType;

import java.util.UUID;

/**
 * 마이크로러닝 콘텐츠의 재생 경로와 진도(PLAY_LOG_IMAGINE) 기록을 관리한다.
 * 재생 구간마다 로그 한 줄을 남기고(startPlaylog), 재생 중에는 그 줄의 종료 위치를 갱신한다(endPlaylog).
 */
public class ContentsManager {

    public Context m_Context;
    public ContentsType m_ContentsType;
    public StudyPlayData m_PlayData;
    public SQLiteManager m_SqlManager;
    public AppSettingsModel m_AppSettings;

    public String m_StudyGuid = UUID.randomUUID().toString().toUpperCase();

    // 현재 열려 있는 로그
    public long m_PlayNo = -1;
    public int m_StartSec = 0;
    public int m_EndSec = 0;

    // 이번 학습에서 닫힌 로그들의 시청 시간 합
    public int m_ClosedViewSec = 0;
    public int m_MaxViewSec = 0;

    public ContentsManager(Context context, ContentsType contentsType, StudyPlayData playData) {
        m_Context = context;
        m_ContentsType = contentsType;
        m_PlayData = playData;
        m_SqlManager = new SQLiteManager(context);
        m_MaxViewSec = playData.maxViewSec;
        if (playData instanceof SangSangPlayData) {
            m_AppSettings = m_SqlManager.GetAppSettings(((SangSangPlayData) playData).companySeq);
        }
    }

    public String getPlayPath() {
        if (m_ContentsType != null && m_ContentsType.isLocal() && !TextUtils.isEmpty(m_PlayData.localFilePath)) {
            return m_PlayData.localFilePath;
        }
        return m_PlayData.contentsUrl;
    }

    /** 서버의 마지막 시청 위치와 기기에 남은 가장 최근 로그의 종료 위치 중 큰 값 */
    public int getLastViewSec() {
        int lastViewSec = m_PlayData.lastViewSec;
        if (m_PlayData instanceof SangSangPlayData) {
            SangSangPlayData data = (SangSangPlayData) m_PlayData;
            int local = m_SqlManager.GetLocalDBImagineLastViewSec(data.goodsId, data.companySeq, data.contractNo, data.userId);
            lastViewSec = Math.max(lastViewSec, local);
        }
        return lastViewSec;
    }

    public int getMaxViewSec() {
        return Math.max(m_MaxViewSec, m_EndSec);
    }

    public int getViewSecThisTime() {
        return m_ClosedViewSec + (m_PlayNo >= 0 ? m_EndSec - m_StartSec : 0);
    }

    public String getStudyGuid() {
        return m_StudyGuid;
    }

    /** 진도 제한: 설정값이 있으면 그 값, 없으면 마이크로러닝은 학습 인정 전까지 시청한 위치 이후로 이동할 수 없다 */
    public boolean isProgressRestriction() {
        if (!TextUtils.isEmpty(m_PlayData.progressRestrictionYn)) {
            return "Y".equalsIgnoreCase(m_PlayData.progressRestrictionYn);
        }
        return m_PlayData instanceof SangSangPlayData && !"Y".equalsIgnoreCase(((SangSangPlayData) m_PlayData).contentsPassYn);
    }

    public boolean isCheckOverlapStudy() {
        return m_AppSettings != null && "Y".equalsIgnoreCase(m_AppSettings.enable_sangsang_player_overlap_study);
    }

    public boolean isShowSpeedControl() {
        if (m_PlayData instanceof SangSangPlayData && ((SangSangPlayData) m_PlayData).useSpeedBar) {
            return true;
        }
        return m_AppSettings != null && "Y".equalsIgnoreCase(m_AppSettings.enable_sangsang_player_speedbar);
    }

    /** 새 재생 구간의 로그를 시작한다. 열려 있던 구간은 닫는다. */
    public void startPlaylog(int startSec, String path, float speed) {
        if (!(m_PlayData instanceof SangSangPlayData)) {
            return;
        }
        if (m_PlayNo >= 0) {
            m_ClosedViewSec += m_EndSec - m_StartSec;
            m_MaxViewSec = Math.max(m_MaxViewSec, m_EndSec);
        }

        SangSangPlayData data = (SangSangPlayData) m_PlayData;
        PlayLogImagineModel model = new PlayLogImagineModel();
        model.company_seq = data.companySeq;
        model.contract_no = data.contractNo;
        model.goods_id = data.goodsId;
        model.contents_seq = data.contentsSeq;
        model.user_id = data.userId;
        model.reg_ip = Utilities.getLocalIpAddress();
        if (TextUtils.isEmpty(model.reg_ip)) {
            model.reg_ip = "0";
        }
        model.start_date = m_SqlManager.GetCurrentTime();
        model.end_date = model.start_date;
        model.start_sec = startSec;
        model.end_sec = startSec;
        model.sync_guid = UUID.randomUUID().toString().toUpperCase();
        model.study_guid = m_StudyGuid;
        model.synced = 0;
        model.movie_path = path;
        model.speed_rate = String.format("%1.1f", speed);
        model.player_type = "full";

        m_PlayNo = m_SqlManager.SetStartPlayLogImagine(model);
        if (m_PlayNo >= 0) {
            // 시작 행에도 종료 위치를 남겨 둔다 (마지막 시청 위치 조회가 이 행을 읽는다)
            model.play_no = (int) m_PlayNo;
            m_SqlManager.SetEndPlayLogImagine(model);
        }
        m_StartSec = startSec;
        m_EndSec = startSec;
    }

    /** 열려 있는 구간의 종료 위치를 기록한다. */
    public void endPlaylog(int endSec) {
        if (m_PlayNo < 0) {
            return;
        }
        m_EndSec = Math.max(endSec, m_StartSec);

        PlayLogImagineModel model = new PlayLogImagineModel();
        model.play_no = (int) m_PlayNo;
        model.end_sec = m_EndSec;
        model.end_date = m_SqlManager.GetCurrentTime();
        m_SqlManager.SetEndPlayLogImagine(model);
    }
}
