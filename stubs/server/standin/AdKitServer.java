package standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the interstitial ad server (ssp-appapi.adkit.example), which is not to be had
 * here. HTTPS on port 443 of this machine's second loopback address (127.0.0.2), with the key the
 * build makes; the hosts file of the build points the name there.
 * Spots, campaigns and ad pages come from stubs/adkit-ads.json: the bidder names a DSP page or
 * the CPC endpoint, the CPC endpoint picks the spot's first campaign not in the posted skip list,
 * /ad/ID serves the ad page (the page format is in the README), /go/ID redirects to the ad's link.
 */
public final class AdKitServer extends StandIn {
  public static final String BASE = "https://ssp-appapi.adkit.example";
  private static AdKitServer instance;

  private AdKitServer() throws Exception {
    super("stubs/adkit-ads.json");
    start(https("127.0.0.2"));
  }

  /** The running stand-in, started on first use. */
  public static synchronized AdKitServer get() throws Exception {
    if (instance == null) {
      instance = new AdKitServer();
    }
    return instance;
  }

  protected void answer(HttpExchange exchange, String path, Map<String, String> params, String body)
      throws Exception {
    if (path.startsWith("/ad/")) {
      sendText(exchange, "text/html", page(path.substring("/ad/".length())));
      return;
    }
    if (path.startsWith("/go/")) {
      exchange.getResponseHeaders().set("Location",
          inventory.getJSONObject("links").getString(path.substring("/go/".length())));
      send(exchange, 302, "text/plain", new byte[0]);
      return;
    }
    JSONObject request = new JSONObject(body).getJSONObject("result");
    JSONObject spot = inventory.getJSONObject("spots").optJSONObject(request.optString("sid"));
    if (spot == null) {
      sendText(exchange, "application/json", "");
    } else if (path.endsWith("/bidder.ashx")) {
      JSONObject ad = new JSONObject().put("target", spot.getString("target"));
      if (spot.getString("target").equals("DSP")) {
        ad.put("html", page(spot.getString("advertisementId")));
      } else {
        ad.put("cpcUri", BASE + "/api/app/V1.0/cpc.ashx");
      }
      sendText(exchange, "application/json",
          new JSONObject().put("result", new JSONObject().put("ads", new JSONArray().put(ad))).toString());
    } else {
      sendText(exchange, "application/json", cpc(spot, request.optString("skip")).toString());
    }
  }

  private JSONObject cpc(JSONObject spot, String skip) throws Exception {
    JSONObject reply = new JSONObject().put("error", spot.has("error") ? spot.get("error") : JSONObject.NULL);
    JSONObject result = new JSONObject();
    JSONArray ads = new JSONArray();
    List<String> skipped = Arrays.asList(skip.split(","));
    JSONArray campaigns = spot.optJSONArray("campaigns");
    for (int i = 0; campaigns != null && i < campaigns.length() && ads.length() == 0; i++) {
      JSONObject campaign = campaigns.getJSONObject(i);
      if (skipped.contains(campaign.getString("campaignId"))) {
        continue;
      }
      JSONObject ad = new JSONObject(campaign.toString());
      ad.put("schemeTarget", campaign.has("target")
          ? URLEncoder.encode(campaign.getJSONObject("target").toString(), "UTF-8") : "null");
      ad.put("advertisementRequestUrl", BASE + "/ad/" + campaign.getString("advertisementId"));
      ad.put("viewType", spot.optString("viewType", "0"));
      ad.put("adOptParam", campaign.optString("adOptParam", ""));
      ads.put(ad);
    }
    for (String key : new String[] {"intervalTime", "skipCount"}) {
      if (spot.has(key)) {
        result.put(key, spot.get(key));
      }
    }
    return reply.put("result", result.put("ads", ads));
  }

  /** The ad page: see the README for the adkit:// calls it makes. */
  private static String page(String adId) throws Exception {
    String go = URLEncoder.encode(BASE + "/go/" + adId, "UTF-8");
    return "<html><head><script>"
        + "function ShowAdBefore(p){location.href='adkit://show';}"
        + "function ShowComplete(){}"
        + "</script></head><body onload=\"location.href='adkit://loaded'\">"
        + "<a href=\"adkit://click?url=" + go + "\">Ad " + adId + "</a>"
        + " <a href=\"adkit://close\">Close</a></body></html>";
  }
}
