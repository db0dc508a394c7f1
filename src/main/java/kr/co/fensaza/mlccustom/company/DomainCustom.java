/*
 * Maps a numeric code to one fixed set of service endpoints: API host, token URL, transcoding URL
 * and CDN domain. valueOf(int) picks the matching constant and falls back to NORMAL for any code
 * that matches none.
 */
package kr.co.fensaza.mlccustom.company;

/**
 * 거점 관련 구분을 위한 enum
 */

public enum DomainCustom {

    /**
     * Constructor arguments are, in order, the code, the API host, the token URL, the transcoding
     * URL and the CDN domain. SAM_WORLD and ADT_SAM carry identical URLs and differ only by code.
     */
    HNS (
            23001,
            "https://tenant-a-api.example/",
            "https://tenant-a-api.example:50000/uaa/oauth/token",
            "https://tenant-a-api.example/media/v1/transcoding",
            "tenant-a-cdn.example"
    ),
    SAM_WORLD (
            32130,
            "https://tenant-b-api.example/",
            "https://api.example/uaa/oauth/token",
            "https://tenant-b-api.example/media/v2/transcoding",
            "s3.amazonaws.com"
    ),
    ADT_SAM (
            39859,
            "https://tenant-b-api.example/",
            "https://api.example/uaa/oauth/token",
            "https://tenant-b-api.example/media/v2/transcoding",
            "s3.amazonaws.com"
    ),
    NORMAL (
            0,
            "https://api.example/",
            "https://api.example/uaa/oauth/token",
            "https://api.example/media/v1/transcoding",
            "cdn.example"
    )
    ;

    /**
     * This is the only field that valueOf(int) compares, so the four constants must keep distinct
     * codes for each to be reachable.
     */
    public int code;
    public String awsHostUrl;
    public String awsGetToken;
    public String awsTransCodingUrl;
    public String cdnDomainUrl;

    private DomainCustom(int code, String awsHostUrl, String awsGetToken, String awsTransCodingUrl, String cdnDomainUrl) {
        this.code = code;
        this.awsHostUrl = awsHostUrl;
        this.awsGetToken = awsGetToken;
        this.awsTransCodingUrl = awsTransCodingUrl;
        this.cdnDomainUrl = cdnDomainUrl;
    }

    /**
     * Builds a new array on every call, in declaration order, so a caller may change the returned
     * array without affecting later calls.
     */
    public static DomainCustom[] getAll() {
        return new DomainCustom[]{HNS,SAM_WORLD,ADT_SAM,NORMAL};
    }

    public String getAwsGetToken() {
        return awsGetToken;
    }

    public String getAwsHostUrl() {
        return awsHostUrl;
    }

    public String getAwsTransCodingUrl() {
        return awsTransCodingUrl;
    }

    public String getCdnDomainUrl() {
        return cdnDomainUrl;
    }

    /**
     * Overloads the enum's generated valueOf(String) and never throws. For example, 39859 gives
     * ADT_SAM, while 0 or any unlisted number such as 12345 falls through to NORMAL.
     */
    public static DomainCustom valueOf(int code) {
        if (code == HNS.code) {
            return HNS;

        } else if (code == SAM_WORLD.code) {
            return SAM_WORLD;

        } else if (code == ADT_SAM.code) {
            return ADT_SAM;

        } else {
            return NORMAL;
        }
    }
}
