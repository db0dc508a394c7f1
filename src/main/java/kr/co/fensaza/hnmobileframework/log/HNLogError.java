package kr.co.fensaza.hnmobileframework.log;

/**
 * Action names for error-level log entries. Most values are the HNLogDebug value with an "Error"
 * suffix: DB is "DBError" and COURSE_INFO is "APICourseInfoError". Other values do not follow that
 * pattern; HNDRM_DECRYPT, for example, is "DrmDecryptError". Both interfaces use the same constant
 * names with different values, so qualify or import the intended one.
 */
public interface HNLogError {
    /* 인증서 설치 */

    /**
     * 인증서 설정
     */
    static final String CERT_IMPORT = "CertImportError";

    /**
     * 인증서 정보
     */
    static final String CERT_INFO = "CertInfoError";

    /**
     * 인증서 로그인
     */
    static final String CERT_LOGIN = "CertLoginError";


    /* 로그인 */

    /**
     * 로그인 에러
     */
    static final String LOGIN = "LoginError";


    /* 다운로드 */

    /**
     * HDRM 다운로드
     */
    static final String DOWNLOAD_HDRM = "DownloadHdrmError";

    /**
     * HNDRM 다운로드
     */
    static final String DOWNLOAD_HNDRM = "DownloadHNdrmError";



    /* DRM 복호화 */

    /**
     * HNDRM 복호화 에러
     */
    static final String HNDRM_DECRYPT = "DrmDecryptError";

    /**
     * HNDRM 로컬 차시 권한 암호화
     */
    static final String HNDRM_ENCRYPT = "DrmEncryptError";

    /* Crypto AES */

    /**
     * Crypto AES Decrypt
     */
    static final String CRYPTO_AES_DECRYPT = "CryptoAESDecryptError";

    /**
     * Crypto AES Encrypt
     */
    static final String CRYPTO_AES_ENCRYPT = "CryptoAESEncryptError";

    /* Crypto RSA */

    /**
     * Crypto RSA Decrypt
     */
    static final String CRYPTO_RSA_DECRYPT = "CryptoRSADecryptError";

    /**
     * Crypto RSA Encrypt
     */
    static final String CRYPTO_RSA_ENCRYPT = "CryptoRSAEncryptError";


    /* 동영상 강의 */
    /**
     * HDRM Download Player
     */
    static final String INIT_DOWNLOAD_PLAYER_HDRM = "PlayerInitDownloadPlayerHdrmError";

    /**
     * HNDRM Download Player 차시 시작
     */
    static final String INIT_DOWNLOAD_PLAYER_HNDRM = "PlayerInitDownloadPlayerHNdrmError";

    /**
     * StreamingPlayer 차시 시작
     */
    static final String INIT_STREAMING_PLAYER = "PlayerInitStreamingPlayerError";

    /**
     * 코스 정보 조회
     */
    static final String COURSE_INFO = "APICourseInfoError";

    /**
     * playback 에러
     */
    static final String PLAYBACK = "PlayerPlaybackError";

    /* 플레이어 GUID 중복 확인 */
    static final String DUPLICATION= "APIPlayerGUIDError";

    /* SQLite */
    static final String DB = "DBError";

    /**
     * 서버 실패, 설정값 세팅 실패
     */
    static final String SYNC_SERVER_TIME = "APIServerTimeError";

    /**
     * 동기화 실패
     */
    static final String SYNC_PLAY_LOG = "APISyncPlayLogError";
}
