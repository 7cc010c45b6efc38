package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the offer-wall ad API (www.gamefeat.net) and its count-up host (ads.example), which
 * are not to be had here. HTTPS on port 443 of this machine, with the key the build makes (the
 * test JVM's trust store); the hosts file of the build points both names here. Ads come from
 * stubs/gamefeat-ads.json; requestUUID.json hands out a new uuid; every report is kept.
 */
public final class GameFeatApi extends StandIn {
  private static GameFeatApi instance;

  private GameFeatApi() throws Exception {
    super("stubs/gamefeat-ads.json");
    start(https("127.0.0.1"));
  }

  /** The running stand-in, started on first use. */
  public static synchronized GameFeatApi get() throws Exception {
    if (instance == null) {
      instance = new GameFeatApi();
    }
    return instance;
  }

  private JSONObject ads() throws Exception {
    JSONObject ads = new JSONObject();
    for (String key : new String[] {"Customs", "Icons", "Popups", "Imp"}) {
      ads.put(key, inventory.get(key));
    }
    return ads;
  }

  protected void answer(HttpExchange exchange, String path, Map<String, String> params, String body)
      throws Exception {
    String api = path.replaceFirst("^/(api/v1/)?", "");
    if (api.equals("requestUUID.json")) {
      sendText(exchange, "application/json",
          new JSONObject().put("uuid", UUID.randomUUID().toString().replace("-", "")).toString());
    } else if (api.equals("reportUUID.json") || api.equals("requestAdsAll.json")) {
      sendText(exchange, "application/json", ads().toString());
    } else if (api.equals("requestAds") && "json".equals(params.get("type"))) {
      sendText(exchange, "application/json", new JSONObject().put("Items", inventory.get("Wall")).toString());
    } else if (api.equals("requestAds") || api.startsWith("requestAdDetail")) {
      StringBuilder page = new StringBuilder("<html><body>");
      JSONArray wall = inventory.getJSONArray("Wall");
      for (int i = 0; i < wall.length(); i++) {
        JSONObject ad = wall.getJSONObject(i);
        page.append("<p><a href=\"").append(ad.getString("url")).append("\">")
            .append(ad.getString("title")).append("</a></p>");
      }
      sendText(exchange, "text/html", page.append("</body></html>").toString());
    } else if (api.equals("requestWallBtn.json")) {
      sendText(exchange, "application/json",
          new JSONObject().put("Items", inventory.get("WallButton")).toString());
    } else if (api.equals("requestBanner")) {
      sendImage(exchange, "banner.png");
    } else if (api.equals("requestRectBanner")) {
      sendImage(exchange, "rect_banner.png");
    } else if (api.equals("requestOverlay")) {
      sendImage(exchange, "overlay.png");
    } else if (api.startsWith("img/")) {
      sendImage(exchange, api.substring("img/".length()));
    } else if (api.startsWith("report") || api.startsWith("countUpAds/")) {
      sendText(exchange, "application/json", "{\"status\":\"ok\"}");
    } else {
      send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
    }
  }
}
