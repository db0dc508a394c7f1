/*
 * Holds the string keys that activities use to put and read Intent extras, plus a nested set of
 * integer codes that label activity results. Sender and receiver must use the same constant,
 * because the string value, not the constant name, is what is stored in the extras. Some values do
 * not match their constant names (COMPONENT_SEQ maps to a "contents" key, COURSE_SETTING_DATA to a
 * "source" key), so always refer to the constant and never retype the literal.
 */
package kr.co.fensaza.tourmaker.common;

/**
 * Activity 에서 사용 되는 Intent key 들을 관리하기 위함
 */
public class IntentKey {

    public static final String TOUR_HOST_URL = "_tour_host_url";
    public static final String TOUR_ENTRY_PARAM = "_tour_entry_param";
    public static final String PROCESS_CODE = "_intent_key_process_code";
    public static final String PROCESS_SETTING_SEQ = "_intent_key_process_setting_seq";
    public static final String COMPONENT_SEQ = "_intent_key_contents_seq";

    public static final String PROCESS_DATA = "_intent_key_process_data";
    public static final String CONTENTS_DATA_LIST = "_intent_key_contents_list";
    public static final String RESORT_DATA_LIST = "_intent_key_resorting_list";
    public static final String COMPONENT_DATA_LIST = "_intent_key_component_list";
    public static final String YOUTUBE_DATA_LIST = "_intent_key_youtube_list";
    public static final String QUIZ_QUESTION_DATA = "_intent_key_quiz_question";
    public static final String SURVEY_QUESTION_DATA = "_intent_key_survey_question";

    public static final String COURSE_SETTING_DATA = "_intent_key_source_setting_data";
    public static final String COMPONENT_DETAIL_DATA = "_intent_key_component_item";
    public static final String STUDENT_LIST = "_intent_key_student_list";
    public static final String COMPONET_LIST_REFRESH_TIME = "_intent_key_component_list_refresh_time";

    /**
     * Intent activity 결과 코드
     */
    public class RScode {
        /**
         * The codes run consecutively from 0x1001 to 0x1009 (4097 to 4105) and are all distinct,
         * so a returning result can be matched to exactly one of them.
         */
        public static final int RESORT_RESULT = 0x1001;     // 목차 재정렬
        public static final int STUDENT_RESULT = 0x1002;    // 학습자 정보
        public static final int COMPONENT_RESULT = 0x1003;  // 콤포넌트 설정  결과
        public static final int ADD_STUDENT_RESULT = 0x1004;
        public static final int SEARCH_YOUTUBE_RESULT = 0x1005;
        public static final int SEARCH_CONTENT_RESULT = 0x1006;
        public static final int ADD_PROCESS_SETTING_RESULT = 0x1007;  //과정 설정 저장
        public static final int QUESTION_RESULT = 0x1008;
        public static final int IMAGE_EDIT_RESULT = 0x1009;
    }

}
