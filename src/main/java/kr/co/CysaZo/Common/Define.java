package kr.co.CysaZo.Common;

/**
 * ClassName     : Define
 * Description     : 앱에서 사용할 상수들에 대한 정의
 */
public enum Define {

    /**
     * Fallback returned by getFindValue for any unknown id.
     */
    NONE(0, "empty",""),

    ACTIVITY_HOME(10, "홈", ""),                                // HomeActivity         (id : 10)
    ACTIVITY_LECTURE(11, "교육과정", ""),                       // LectureActivity      (id : 11)
    ACTIVITY_CLASSROOM(12, "나의상의실", ""),                    // ClassRoomActivity    (id : 12)
    ACTIVITY_SANGSANG(13, "상상마루", ""),                      // SangsangActivity     (id : 13)
    ACTIVITY_MORE(14, "설정", ""),                              // MoreActivity         (id : 14)
    ACTIVITY_NOTICE(20, "공지사항", ""),                        // NoticeActivity          (id : 20)
    ACTIVITY_QNA(21, "1:1친절상담", ""),                        // QNAActivity             (id : 21)
    /**
     * FAQ has empty display text.
     */
    ACTIVITY_FAQ(22, "", ""),                                // FAQActivity          (id : 22)
    ACTIVITY_PASSWORD_CHANGE(23, "비밀번호변경", ""),           // PasswordChangeActiv  (id : 23)
    ACTIVITY_MEMBER_MANAGE(24, "회원정보관리", ""),             // MemberManageActivity (id : 24)
    ACTIVITY_SCHEDULE_ALARM(25, "스케줄 알리미", ""),           // ScheduleAlarmActivity(id : 25)
    ACTIVITY_CONFIG(26, "환경 설정", ""),                       // ConfigActivity       (id : 26)
    /**
     * Shares id 26 with ACTIVITY_CONFIG, and getFindValue(26) returns ACTIVITY_CONFIG because it
     * is declared first.
     */
    ACTIVITY_VERSION(26, "버전 정보", ""),                       // VersionActivity       (id : 26)
    ACTIVITY_DOWNLOAD_CENTER(27, "다운로드 센터", ""),            // DownloadCenterActivity   (id : 27)
    ACTIVITY_H_REMINDER(28, "H-리마인더", ""),            // H-리마인더   (id : 28)
    ACTIVITY_H_STORY(29, "H-스토리", ""),            // H-스토리   (id : 29)


    NOTIFY_GCM_NOTI_REGIST(1000, "", "GCM 푸쉬 알림");      // GCM 알림 (id : 1000)

    public int value;
    public String text;
    public String desc;

    /** Construct the enum */
    private Define(int value, String text, String desc) {
        this.value = value;
        this.text = text;
        this.desc = desc;
    }

    public int getValue() {
        return this.value;
    }

    public String getText() {
        return this.text;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * Linear scan in declaration order. The first match wins and an unknown id returns NONE, never
     * null.
     */
    public static Define getFindValue(int value) {
        Define find = Define.NONE;
        for (Define v : Define.values()) {
            if (v.getValue() == value) {
                find = v;
                break;
            }
        }
        return find;
    }

    /**
     * Builds a new array on every call, so callers may change it. New constants must be added here
     * by hand to appear.
     */
    public static Define[] getAll(){
        return new Define[] {
                Define.NONE,
                Define.ACTIVITY_HOME,                           // HomeActivity         (id : 10)
                Define.ACTIVITY_LECTURE,                         // LectureActivity      (id : 11)
                Define.ACTIVITY_CLASSROOM,                       // ClassRoomActivity    (id : 12)
                Define.ACTIVITY_SANGSANG,                        // SangsangActivity     (id : 13)
                Define.ACTIVITY_MORE,                               // MoreActivity         (id : 14)
                Define.ACTIVITY_NOTICE,                         // NoticeActivity          (id : 20)
                Define.ACTIVITY_QNA,                            // QNAActivity          (id : 21)
                Define.ACTIVITY_FAQ,                            // FAQActivity          (id : 22)
                Define.ACTIVITY_PASSWORD_CHANGE,                // PasswordChangeActiv  (id : 23)
                Define.ACTIVITY_MEMBER_MANAGE,                  // MemberManageActivity (id : 24)
                Define.ACTIVITY_SCHEDULE_ALARM,                 // ScheduleAlarmActivity(id : 25)
                Define.ACTIVITY_CONFIG,                         // ConfigActivity       (id : 26)
                Define.ACTIVITY_VERSION,                        // VersionActivity       (id : 26)
                Define.ACTIVITY_DOWNLOAD_CENTER,                 // DownloadCenterActivity   (id : 27)
                Define.ACTIVITY_H_REMINDER,                      // H-리마인더      (id : 28)
                Define.ACTIVITY_H_STORY,                         // H-스토리   (id : 29)


                Define.NOTIFY_GCM_NOTI_REGIST,                  // GCM 알림 (id : 1000)
        };
    }
}
