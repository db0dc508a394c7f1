package fensaza.player.model;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import fensaza.drm.models.StudyIndexModel;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

/*
    다운로드 받은 html 모듈 과정(로컬 파일) 재생용 플레이어 모델
    - 재생/학습기록은 로컬 모델(PlayerOGModel)과 같고, 프레임 이동은 MLC_DOWN_STUDY_INDEX 의 프레임으로 한다.
 */
public class PlayerOHModel extends PlayerOGModel {
    public static final String TAG = "PlayerOHModel";

    public PlayerOHModel(Activity parent) {
        super(parent);
        if (parent.getIntent().getExtras() == null) {
            return;
        }
        StudyIndexModel frame = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo);
        if (frame.take_course_seq > 0) {
            studyIndexModel = frame;
        }
    }

    @Override
    public boolean isMultiVideo() {
        return true;
    }

    @Override
    public boolean hasNextVideo() {
        return m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo + 1).take_course_seq > 0;
    }

    @Override
    public boolean loadVideo(int take_course_seq, String chapter_no, int index) {
        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(take_course_seq, chapter_no, index);
        if (model.take_course_seq > 0) {
            changeFrame(model);
            return true;
        }
        return false;
    }

    @Override
    public FrameContentType setNextVideo(boolean showLastToastMessage, boolean isCompleteClick, String endMessage) {
        if (!isCompleteClick && !"y".equalsIgnoreCase(studyIndexModel.pass_yn) && studyIndexModel.current_study_frame <= frameNo) {
            toast("동영상을 모두 시청하셔야 이동이 가능합니다.");
            return FrameContentType.NONE;
        }
        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo + 1);
        if (model.take_course_seq == 0) {
            if (showLastToastMessage) toast("마지막 프레임 입니다.");
            return FrameContentType.NONE;
        }
        changeFrame(model);
        return "etc".equals(model.frame_content_type) ? FrameContentType.ETC : FrameContentType.MOVIE;
    }

    @Override
    public FrameContentType setPrevVideo(boolean showFirstMessage) {
        StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo - 1);
        if (model.take_course_seq == 0) {
            if (showFirstMessage) toast("첫번째 페이지 입니다.");
            return FrameContentType.NONE;
        }
        changeFrame(model);
        return "etc".equals(model.frame_content_type) ? FrameContentType.ETC : FrameContentType.MOVIE;
    }

    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.parse(studyIndexModel.frame_content_type);
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.TEXT;
    }

    public final void changeFrame(StudyIndexModel model) {
        studyIndexModel = model;
        frameNo = model.frame_no;
        if (!TextUtils.isEmpty(model.full_path)) playerUrl = model.full_path;
        lastViewSec = model.last_view_sec;
        maxViewSec = model.max_view_sec;
        passYn = model.pass_yn;
        playLogNo = -1;
        playLogCourse = null;
        // 변경될때마다 학습 기록을 동기화한다.
        SavePlayLogProgress();
    }

    private void toast(final String message) {
        m_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_ParentActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
