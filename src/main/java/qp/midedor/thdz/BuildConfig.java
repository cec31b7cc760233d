package qp.midedor.thdz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.lxgames.qydz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_91010463";
  public static final int VERSION_CODE = 600;
  public static final String VERSION_NAME = "6.0.0";
}
