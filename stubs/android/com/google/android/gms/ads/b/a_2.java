package com.google.android.gms.ads.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Play services' advertising-id client, which is not to be had here: b(context)
 * gives the client and a() the device's advertising id, made once and kept in the device's own
 * preferences, as the service keeps one id per device.
 */
public final class a_2 {
  private final SharedPreferences prefs;

  private a_2(Context context) {
    prefs = context.getSharedPreferences("stub_advertising_id", Context.MODE_PRIVATE);
  }

  public static a_2 b(Context context) {
    return new a_2(context);
  }

  public UUID a() {
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).commit();
    }
    return UUID.fromString(id);
  }
}
