package tv.calsabex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.calsabex.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7.122";
  public static final int VERSION_CODE = 122;
}
