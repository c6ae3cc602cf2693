package tv.privara.frontstagesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tj.ttl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ttlPlayer_exo";
  public static final String FLAVOR_apps = "ttl";
  public static final String FLAVOR_players = "player_exo";
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "5.8.6";
  // Field from the product flavor: apps
  public static final String BUILD_NUMBER = "1969";
  // Field from the product flavor: apps
  public static final String SOURCE_CODE_ID = "105ddbfc16192739714276a3060343355bb9975f";
  // Field from the product flavor: apps
  public static final String EPOCH_UTC_MILLIS = "1550062502202";
}
