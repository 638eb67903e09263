package go.socialchains.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "go.socialchains.app";
  public static final String BUILD_TYPE = "release";
  public static final String app_name = "chatnet";
  public static final String GOOGLE_ADDS_NATIVE_UNIT_ID = "YOUR_AD_UNIT_ID";

  public static final String API = "https://go.chatnet.example/";
  public static final String MESSAGING_API = "msg.chatnet.example";
  public static final int MESSAGING_PORT = 5223;
  public static final String CIRCLES_API = "https://links.chatnet.example/?c=";
  public static final String OLD_S3_DOMAIN = "old-media.chatnet.example";
  public static final String NEW_S3_DOMAIN = "media.chatnet.example";
  public static final int VERSION_CODE = 191;
  public static final String VERSION_NAME = "34.4";
}
