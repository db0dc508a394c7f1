package kr.co.fensaza.hnmobileframework.log;

/**
 * Action names for debug-level log entries. Callers receive the string value, not the constant
 * name, and several values differ from their names. For example, APP_END is "AppEnd" and
 * APP_FOREGROUND is "AppDidBecomeActive".
 */
public interface HNLogDebug {
    /**
     * AppDidBecomePause
     */
    static final String APP_END = "AppEnd";

    /**
     * AppWillEnterBackground
     */
    static final String APP_BACKGROUND = "AppDidEnterBackground";

    /**
     * AppWillEnterForeground
     */
    static final String APP_FOREGROUND = "AppDidBecomeActive";

    /* 동영상 강의 */
    /**
     * 동영상 플레이어 시작
     */
    static final String PLAYER_START = "PlayerStart";

    /**
     * 동영상 플레이어 종료
     */
    static final String PLAYER_END = "PlayerEnd";


    /* 웹뷰 데이터 수신 */

    /**
     * 웹뷰 데이터 송신
     */
    static final String Web_START = "WebStart";

    /**
     * 웹뷰 데이터 수신
     */
    static final String Web_FINISH = "WebFinish";


    /**
     * 사용자 로그인
     */
    static final String LOGIN = "WebLogin";


    /**
     * DB SQL
     */
    static final String DB = "DB";

    /**
     * 플레이어 GUID 중복 확인
     */
    static final String DUPLICATION= "APIPlayerGUID";

    /**
     * 서버 시간 조회
     */
    static final String SYNC_SERVER_TIME = "APIServerTime";

    /**
     * 오프라인 데이터 동기화
     */
    static final String SYNC_PLAY_LOG = "APISyncPlayLog";

    /**
     * 학습 진도 조회 동기화
     */
    static final String COURSE_INFO = "APICourseInfo";

}
