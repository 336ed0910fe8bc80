package tv.galderel.vod;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "tv.galderel.nbc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nbcProd";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "2.0.0";
  // Fields from product flavor: nbcProd
  public static final String APP_VERSION = "2.0.0";
  public static final String FLAVOR_app = "nbc";
  public static final String FLAVOR_env = "prod";
}
