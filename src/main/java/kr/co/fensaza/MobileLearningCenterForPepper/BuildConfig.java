package kr.co.fensaza.MobileLearningCenterForPepper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.co.fensaza.MobileLearningCenterForPepper";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21000010;
  public static final String VERSION_NAME = "1.0.9";
}
