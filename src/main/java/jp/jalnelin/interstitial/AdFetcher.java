package jp.jalnelin.interstitial;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests to the ad server, made off the main thread.
 */
final class AdFetcher {
    private static final int TIMEOUT = 10 * 1000;

    static JSONObject fetchJson(AdController controller, String url) throws AdException {
        return fetchJson(controller, url, "");
    }

    /**
     * Posts the spot's JSON, with the campaign ids to skip as result.skip, and reads the reply as
     * JSON: null when there is none or it is not JSON.
     */
    static JSONObject fetchJson(AdController controller, String url, String skip) throws AdException {
        String body;
        try {
            JSONObject spot = new JSONObject(controller.buildSpotData());
            spot.getJSONObject("result").put("skip", skip);
            body = spot.toString();
        } catch (JSONException e) {
            throw new AdException(AdErrorCode.RESPONSE);
        }
        try {
            String reply = request(url, body);
            return reply == null ? null : new JSONObject(reply);
        } catch (Exception e) {
            AdLog.logException(e);
            return null;
        }
    }

    /**
     * The body of a GET, or null.
     */
    static String fetchData(String url) {
        try {
            return request(url, null);
        } catch (Exception e) {
            AdLog.logException(e);
            return null;
        }
    }

    /**
     * Where a link ends up: its redirects are followed (five at most) until one leaves http,
     * such as a market: link. The link itself when it can't be reached.
     */
    static String fetchUrl(String url) {
        try {
            for (int i = 0; i < 5 && url.startsWith("http"); i++) {
                HttpURLConnection connection = open(url);
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null) {
                    break;
                }
                url = URI.create(url).resolve(location).toString();
            }
        } catch (Exception e) {
            AdLog.logException(e);
        }
        return url;
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection connection = open(url);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                data.write(buffer, 0, n);
            }
            in.close();
            String text = data.toString("UTF-8");
            return text.isEmpty() ? null : text;
        } finally {
            connection.disconnect();
        }
    }
}
