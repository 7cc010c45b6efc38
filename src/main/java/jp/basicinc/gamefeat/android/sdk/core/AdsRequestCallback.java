package jp.basicinc.gamefeat.android.sdk.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the session's ad list from a requestAds reply ({"Items": [ad, ...]}); each ad stays a
 * JSONObject. The request ends either way.
 */
class AdsRequestCallback implements SessionListener {
  final GameFeatSdk session;

  AdsRequestCallback(GameFeatSdk session) {
    this.session = session;
  }

  public void onStart() {}

  public void onLoaded(String response) {
    try {
      JSONArray items = new JSONObject(response).getJSONArray("Items");
      List list = new ArrayList();
      for (int i = 0; i < items.length(); i++) {
        list.add(items.getJSONObject(i));
      }
      session.resultList = list;
      session.lastUpdated = Calendar.getInstance();
      session.loaded = true;
    } catch (JSONException e) {
    }
  }

  public void onFinish() {
    session.currentRequest = null;
  }

  public void onFailed() {}
}
