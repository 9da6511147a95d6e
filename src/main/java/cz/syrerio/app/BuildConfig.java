package cz.syrerio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "cz.syrerio.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "cz.syrerio.app";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0.0";
  public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
  public static final String TESTER_SECRET = "YOUR_TESTER_SECRET";
}
