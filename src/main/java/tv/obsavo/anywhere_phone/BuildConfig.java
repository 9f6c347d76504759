package tv.obsavo.anywhere_phone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.obsavo.anywhere_phone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "experimental";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "2.4.19";
}
