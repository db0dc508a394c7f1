package kr.co.fensaza.hnmobileframework.utils;

/**
 * 로그 값 정리
 */
public class HNLogUtils {

    /** 로그 값에서 제어 문자를 빼고 null 은 "" 로 */
    public static String checkValidate(String value) {
        if (value == null) return "";
        return value.replaceAll("[\\p{Cntrl}&&[^\\t]]", " ").trim();
    }
}
