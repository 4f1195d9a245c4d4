package com.dd.chance;

/**
 * Fields from default config.
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "me.just.chance";
  /**
   * @deprecated
   * Use {@code BuildConfig.APPLICATION_ID} instead.
   */
  @Deprecated
  public final static String PACKAGE_NAME = "me.just.chance";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 3;
  public final static String VERSION_NAME = "1.0.3";
}
