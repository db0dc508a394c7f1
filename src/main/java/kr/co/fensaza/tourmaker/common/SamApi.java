/*
 * Builds every server endpoint URL as a mutable static string from the server type and host passed
 * to init. Until init runs, the endpoint fields are null. The exceptions are TRANS_UPLOAD and
 * SANGSANG_IMAGE, which are fixed, and SERVER_TYPE, which defaults to TYPE_REAL. Some endpoints
 * are plain paths and others are format templates with %s or %d placeholders that callers fill in
 * before sending a request. Calling init again overwrites every derived field.
 */
package kr.co.fensaza.tourmaker.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SamApi {
    /**
     * remote 요청시 사용하는 Host 정보와 api 정보
     */
    public static String BASE_HOST;
    public static String SAM_HOST;

    public static String FILE_UPLOAD;
    public static String TRANS_FILE_KEY;

    public static String GET_CATEGORY;
    public static String ADD_PROCESS;
    public static String MODIFY_PROCESS;
    public static String GET_PROCESS;
    public static String COMPONENT_LIST;
    public static String COMPONENT_ESSENTIAL_LIST;
    public static String GET_LINK_COMPONENT;
    public static String ADD_LINK_COMPONENT;
    public static String MODIFY_LINK_COMPONENT;
    public static String GET_TEXT_COMPONENT;
    public static String ADD_TEXT_COMPONENT;
    public static String MODIFY_TEXT_COMPONENT;

    public static String ADD_QUIZ_COMPONENT;
    public static String MODIFY_QUIZ_COMPONENT;
    public static String QUIZ_QUESTION_LIST;
    public static String QUIZ_QUESTION_DETAIL;
    public static String QUIZ_QUESTION_ANSWER_LIST;
    public static String ADD_QUIZ_QUESTION_ANSWER;  //정답 추가
    public static String MODIFY_QUIZ_QUESTION_ANSWER;  //정답 수정
    public static String DEL_QUIZ_QUESTION;     //출제 문제 삭제
    public static String MODIFY_QUIZ_QUESTION_ORDER;

    public static String ADD_SURVEY_COMPONENT;      //설문 컴포넌트 설정
    public static String MODIFY_SURVEY_COMPONENT;   // 설문 수정
    public static String SURVEY_QUESTION_LIST;      // 질문 리스트
    public static String SURVEY_QUESTION_ANSWER_LIST;   // 응답예 리스트
    public static String ADD_SURVEY_QUESTION_ANSWER;    // 응답예 추가
    public static String MODIFY_SURVEY_QUESTION_ANSWER;    // 응답예 수정
    public static String DEL_SURVEY_QUESTION;     //설문 삭제
    public static String MODIFY_SURVEY_QUESTION_ORDER;

    public static String ADD_YOUTUBE_DATA;
    public static String ADD_MULTI_YOUTUBE_DATA;
    public static String MODIFY_YOUTUBE_DATA;
    public static String GET_YOUTUBE_DATA;
    public static String GET_IMAGINE_CONTENTS_LIST_DATA;
    public static String GET_CONTENT_DATA;
    public static String ADD_CONTENTS_DATA;
    public static String MODIFY_CONTENTS_DATA;
    public static String GET_FILE_DATA;
    public static String ADD_FILE_DATA;
    public static String MODIFY_FILE_DATA;

    public static String GET_PROCESS_SETTING;   //과정 설정 읽기
    public static String ADD_PROCESS_SETTING;
    public static String MODIFY_PROCESS_SETTING;

    /**
     * Assigned here and never rebuilt by init, so it stays the same whatever host is passed.
     */
    public static String TRANS_UPLOAD = "https://transupload.sample.example/partner/fileupload.php";

    /**
     * Set only by init, from SERVER_TYPE.
     */
    public static String TRANS_UPLOAD_ID;

    public static String GET_STUDENT_LIST; //과정에 참여한 학습자 List 가져오기
    public static String SEARCH_STUDENT; // 과정에 참여할 학습자 선택하기
    public static String ADD_STUDENT_TO_RPCESS; // 과정에 학습자 추가
    public static String DELETE_STUDENT_TO_RPCESS; // 과정에서 학습자 삭제
    public static String ADD_ALL_SEARCHED_STUDENT_TO_PROCESS;  // 검색 결과로 나온 학습자 전부를 과정에 추가

    public static String MODIFY_CONTENTS; // 컴포넌트 수정
    public static String DELETE_CONTENTS; // 컴포넌트 삭제
    public static String GET_IMAGINE_CATEGORY_LIST; // 상상샘 카테고리 List
    public static String ADD_IMAGIN_SANGSANG; // 상상샘 special content 추가
    public static String MODIFY_IMAGIN_SANGSANG;
    public static String GET_IMAGIN_SANGSANG;

    /**
     * Keeps TYPE_REAL until init replaces it with its server argument.
     */
    public static int SERVER_TYPE = SamApi.TYPE_REAL;

    /**
     * Fixed like TRANS_UPLOAD; init does not change it.
     */
    public static String SANGSANG_IMAGE = "http://img.sample.example/files/mall/imagine/";

    /**
     * init assigns a fixed value here that does not depend on the server or host arguments.
     */
    public static String HEAVEN_HOST;
    public static String HEAVEN_GET_TOKEN;
    public static String HEAVEN_TRANSCODE;


    /**
     * SERVER_TYPE 정의
     */
    public static final int TYPE_STAGING = 341;
    /**
     * The three values are distinct, so they can be compared directly to tell the server types
     * apart.
     */
    public static final int TYPE_REAL = 260;      // 실제 서버
    public static final int TYPE_TEST = 342;
    /**
     * With SOURCE retention the annotation exists only for compile-time lint checks. At run time
     * init accepts any int.
     */
    @IntDef({TYPE_STAGING, TYPE_REAL, TYPE_TEST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerType {
    }

    /**
     * 성공 응답  :  0
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 에러 응답  :  0외
     */
    public static final int CODE_ERR_NOLOGIN = 100; // 로그인 필 요

    public static void init(@ServerType int server, String host) {
        SERVER_TYPE = server;
        BASE_HOST = host + "/";
        SAM_HOST = BASE_HOST + "Sam/Api/";
        // Any type other than TYPE_REAL, including TYPE_STAGING and TYPE_TEST, takes the first id.
        TRANS_UPLOAD_ID = (SERVER_TYPE != TYPE_REAL) ? "admin4" : "admin2";

        // These two endpoints hang directly off BASE_HOST, not SAM_HOST.
        FILE_UPLOAD = BASE_HOST + "Common/FileUploadV2";
        TRANS_FILE_KEY = BASE_HOST + "Common/TransactUploadNumber";

        GET_CATEGORY = SAM_HOST + "CategoryList";
        ADD_PROCESS = SAM_HOST + "AddProcess";
        MODIFY_PROCESS = SAM_HOST + "ModProcess";
        // A template for String.format. For example, with "P01" it becomes
        // ".../Sam/Api/Process?processCd=P01". Nothing here URL-encodes the arguments.
        GET_PROCESS = SAM_HOST + "Process?processCd=%s";
        COMPONENT_LIST = SAM_HOST + "ContentsList?processCd=%s";
        COMPONENT_ESSENTIAL_LIST = SAM_HOST + "ContentsList?processCd=%s&essentialYn=Y";
        GET_LINK_COMPONENT = SAM_HOST + "LearningTourContentsLinkDetail";
        ADD_LINK_COMPONENT = SAM_HOST + "AddLearningTourContentsLink";
        MODIFY_LINK_COMPONENT = SAM_HOST + "ModLearningTourContentsLink";
        GET_TEXT_COMPONENT = SAM_HOST + "LearningTourContentsDetail";
        ADD_TEXT_COMPONENT = SAM_HOST + "AddLearningTourContents";
        MODIFY_TEXT_COMPONENT = SAM_HOST + "ModLearningTourContents";
        ADD_QUIZ_COMPONENT = SAM_HOST + "AddLearningTourQuizContents";
        MODIFY_QUIZ_COMPONENT = SAM_HOST + "ModLearningTourQuizContents";
        QUIZ_QUESTION_LIST = SAM_HOST + "LearningTourContentsQuizList";
        QUIZ_QUESTION_DETAIL = SAM_HOST + "LearningTourContentsQuizDetail";
        QUIZ_QUESTION_ANSWER_LIST = SAM_HOST + "LearningTourContentsQuizExampleList";
        ADD_QUIZ_QUESTION_ANSWER = SAM_HOST + "AddLearningTourContentsQuizExample";
        MODIFY_QUIZ_QUESTION_ANSWER = SAM_HOST + "ModLearningTourContentsQuizExample";
        DEL_QUIZ_QUESTION = SAM_HOST + "DelLearningTourQuizContents";
        MODIFY_QUIZ_QUESTION_ORDER = SAM_HOST + "ModLearningTourContentsQuizOrder";
        ADD_SURVEY_COMPONENT = SAM_HOST + "AddLearningTourSurveyContents";
        MODIFY_SURVEY_COMPONENT = SAM_HOST + "ModLearningTourSurveyContents";
        SURVEY_QUESTION_LIST = SAM_HOST + "LearningTourContentsSurveyList";
        SURVEY_QUESTION_ANSWER_LIST = SAM_HOST + "LearningTourContentsSurveyExampleList";
        ADD_SURVEY_QUESTION_ANSWER = SAM_HOST + "AddLearningTourContentsSurveyExample";
        MODIFY_SURVEY_QUESTION_ANSWER = SAM_HOST + "ModLearningTourContentsSurveyExample";
        DEL_SURVEY_QUESTION = SAM_HOST + "DelLearningTourContentsSurvey";
        MODIFY_SURVEY_QUESTION_ORDER = SAM_HOST + "ModLearningTourContentsSurveyOrder";
        ADD_YOUTUBE_DATA = SAM_HOST + "AddLearningTourYouTube";  // 유투브 리스트 추가
        ADD_MULTI_YOUTUBE_DATA = SAM_HOST + "AddManyLearningTourYouTube";  // 유투브 복수 리스트 추가
        MODIFY_YOUTUBE_DATA = SAM_HOST + "ModLearningTourYouTube"; // 유투브 리스트 수정
        GET_YOUTUBE_DATA = SAM_HOST + "LearningTourYouTubeDetail?processCd=%s&contentsSeq=%s";
        // The four %s slots must be filled in this order: searchType, searchText, pageIndex,
        // pageSize.
        GET_IMAGINE_CONTENTS_LIST_DATA = SAM_HOST + "ImagineOpenContentsList?searchType=%s&searchText=%s&pageIndex=%s&pageSize=%s";
        // imagineSeq is fixed at 0; only processCd and contentsSeq are filled in.
        GET_CONTENT_DATA = SAM_HOST + "LearningTourImagineContentDetail?processCd=%s&contentsSeq=%s&imagineSeq=0";
        ADD_CONTENTS_DATA = SAM_HOST + "AddLearningTourImagineContents";
        MODIFY_CONTENTS_DATA = SAM_HOST + "ModLearningTourImagineContents";
        GET_FILE_DATA = SAM_HOST + "ContentsFileList?processCd=%s&contentsSeq=%s";
        ADD_FILE_DATA = SAM_HOST + "AddContentsFile";
        MODIFY_FILE_DATA = SAM_HOST + "ModContentsFile";
        GET_PROCESS_SETTING = SAM_HOST + "ProcessSetting?processCd=%s&processSettingSeq=%s";
        ADD_PROCESS_SETTING = SAM_HOST + "AddProcessSetting";
        MODIFY_PROCESS_SETTING = SAM_HOST + "ModProcessSetting";
        // This endpoint has no query placeholders, unlike the template endpoints around it.
        GET_STUDENT_LIST = SAM_HOST + "ProcessStudyUserList";
        // pageIndex and pageSize use %d, so passing them as strings makes String.format throw
        // IllegalFormatConversionException. The remaining four slots take %s.
        SEARCH_STUDENT = SAM_HOST + "ProcessStudySearchUser?pageIndex=%d&pageSize=%d&processCd=%s&processSettingSeq=%s&searchType=%s&searchText=%s";
        ADD_STUDENT_TO_RPCESS = SAM_HOST + "AddProcessStudyUser";
        DELETE_STUDENT_TO_RPCESS = SAM_HOST + "DelProcessStudyUser";
        ADD_ALL_SEARCHED_STUDENT_TO_PROCESS = SAM_HOST + "AddProcessStudySearchUserList";
        MODIFY_CONTENTS = SAM_HOST + "ModContents";
        DELETE_CONTENTS = SAM_HOST + "DelContents";
        GET_IMAGINE_CATEGORY_LIST = SAM_HOST + "ImagineCategoryList";
        ADD_IMAGIN_SANGSANG = SAM_HOST + "AddLearningTourImagine";
        MODIFY_IMAGIN_SANGSANG = SAM_HOST + "ModLearningTourImagine";
        GET_IMAGIN_SANGSANG = SAM_HOST + "LearningTourImagineDetail";

        //헤븐 토큰 발행, 트랜스 코드 관련 url
        HEAVEN_HOST = "https://api.sample.example/";
        // The token and transcoding endpoints are built on HEAVEN_HOST, so HEAVEN_HOST must be
        // assigned first.
        HEAVEN_GET_TOKEN = HEAVEN_HOST + "uaa/oauth/token";
        HEAVEN_TRANSCODE = HEAVEN_HOST + "media/v1/transcoding";

    }
}
