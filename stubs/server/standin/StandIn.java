package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for an ad service that is not to be had here: the base of the two stand-in servers. It
 * answers on this machine's own address, keeps each request it receives ("METHOD /path?query",
 * with its body), and answers a request from its inventory file under stubs/, unless a test has
 * asked for the next reply on a path to fail.
 */
public abstract class StandIn implements HttpHandler {
  /** One request as it was received. */
  public static final class Request {
    public final String line;
    public final String body;
    public final String userAgent;

    Request(String line, String body, String userAgent) {
      this.line = line;
      this.body = body;
      this.userAgent = userAgent;
    }

    public String toString() {
      return line;
    }
  }

  private final List<Request> requests = new ArrayList<Request>();
  private final Map<String, Object[]> failures = new HashMap<String, Object[]>();
  protected final JSONObject inventory;

  protected StandIn(String inventoryFile) {
    try {
      inventory = new JSONObject(read(inventoryFile));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  protected static String read(String file) throws Exception {
    return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
  }

  /**
   * An HTTPS server on port 443 of this loopback address, with the key the build makes (the test
   * JVM's trust store).
   */
  protected static HttpsServer https(String address) throws Exception {
    String store = System.getProperty("javax.net.ssl.trustStore");
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    FileInputStream in = new FileInputStream(store);
    keys.load(in, password);
    in.close();
    KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    factory.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(factory.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 16);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    return server;
  }

  protected void start(HttpServer server) {
    server.createContext("/", this);
    server.start();
  }

  /** One part of the ads and settings it serves, as JSON text. */
  public String inventory(String key) throws Exception {
    return inventory.get(key).toString();
  }

  /** The requests received so far whose line contains the text. */
  public synchronized List<Request> received(String text) {
    List<Request> found = new ArrayList<Request>();
    for (Request request : requests) {
      if (request.line.contains(text)) {
        found.add(request);
      }
    }
    return found;
  }

  public synchronized void clear() {
    requests.clear();
    failures.clear();
  }

  /** The next request whose path starts with the prefix gets this status and body. */
  public synchronized void failNext(String pathPrefix, int status, String body) {
    failures.put(pathPrefix, new Object[] {status, body});
  }

  private synchronized Object[] record(Request request, String path) {
    requests.add(request);
    for (String prefix : failures.keySet()) {
      if (path.startsWith(prefix)) {
        return failures.remove(prefix);
      }
    }
    return null;
  }

  public final void handle(HttpExchange exchange) {
    try {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        data.write(buffer, 0, n);
      }
      String path = exchange.getRequestURI().getPath();
      String query = exchange.getRequestURI().getRawQuery();
      String body = data.toString("UTF-8");
      Object[] failure = record(new Request(exchange.getRequestMethod() + " " + path
          + (query == null ? "" : "?" + query), body,
          exchange.getRequestHeaders().getFirst("User-Agent")), path);
      if (failure != null) {
        send(exchange, (Integer) failure[0], "text/plain", ((String) failure[1]).getBytes("UTF-8"));
      } else {
        answer(exchange, path, params(query), body);
      }
    } catch (Exception e) {
      e.printStackTrace();
      try {
        send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
      } catch (Exception ignored) {
      }
    }
    exchange.close();
  }

  protected abstract void answer(HttpExchange exchange, String path, Map<String, String> params,
      String body) throws Exception;

  protected static Map<String, String> params(String query) throws Exception {
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        params.put(eq < 0 ? pair : pair.substring(0, eq),
            eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return params;
  }

  protected static void send(HttpExchange exchange, int status, String type, byte[] body)
      throws Exception {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  protected static void sendText(HttpExchange exchange, String type, String text) throws Exception {
    send(exchange, 200, type, text.getBytes("UTF-8"));
  }

  protected static void sendImage(HttpExchange exchange, String name) throws Exception {
    send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/images", name)));
  }
}
