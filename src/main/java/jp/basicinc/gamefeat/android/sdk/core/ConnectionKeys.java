package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Names of the parameters set on the SDK's HTTP connections.
 */
public final class ConnectionKeys {
  public static final String SITE_ID = "gamefeat.site_id";
}
