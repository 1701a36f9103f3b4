/*
 * Server stand-in: a small working replacement of the app's REST server and of its file buckets,
 * which can't be had. It serves the paths that the app's sdk/api classes call, on an in-memory
 * store (Store), and the files that service/download fetches and uploads.
 *
 * Start: StandInServer.start(port) (0 picks a free port) and stop(); or
 *   java -cp <test class path> standin.StandInServer [port]      (default port 8443, as in
 *   src/main/assets/sv-ctl.json). It listens on localhost only.
 *
 * TLS: HTTPS with its own certificate, made at start by the JDK's keytool (CN=localhost, SAN
 * localhost and 127.0.0.1) in a temporary directory; no key is committed. start() sets
 * javax.net.ssl.trustStore (a copy of the JDK's CAs plus that certificate), trustStorePassword and
 * trustStoreType, so HTTPS clients made after the start trust it.
 *
 * REST, as RequestBuilder sends and reads it:
 *   POST https://localhost:PORT/api5.0/<path>[?size=..&start=..&end=..&offset=..]
 *   body: Base64 of the JSON, zero-padded to 8 bytes and encrypted with Blowfish/ECB/NoPadding
 *   (TalratoLib's stand-in in stubs/native/talrato-lib names the same cipher and API_KEY) under
 *   the client's key: API_KEY, or after log-in the user's key (UserManager.prepareRestClient).
 *   Header Authorization: the access token from auth/auth_n.
 *   answer: 8 hex digits of the JSON's byte length, then the Base64 of the encrypted JSON; an
 *   error is {"error":{"code":..,"message":..}} (13: log in again, 50: no such user).
 *   POST https://localhost:PORT/api5.0/ is the host of the "gtm-api" settings (Geo.requestGeoByBounds,
 *   requestBoundsInfo): places and avatars in the bounds that the body carries.
 *
 * Files (the bucket side): GET https://localhost:PORT/files/<bucket>/<path> returns a stored file
 *   (304 when If-Modified-Since is not older than it, 404 when missing); PUT or POST of the same URL
 *   stores the request body as that file (the Firebase Storage stand-in uploads this way; the
 *   answer is {"bucket","name","size","contentType"}). The settings carry the base URL as "files",
 *   and the files of bucket pst as the sticker host ("cdn" "default" "stk-s": the Publisher uploads
 *   a post's stk/<id>.jpg and stk/<id>_n.jpg there, which the app reads back). A storage bucket
 *   <name>-example (GcsUploader's gs://<name>-example) is the bucket that the CDN host <name> serves
 *   (SettingsManager's CdnSection.buildUrl(host, path)), so both names reach the same files.
 *   Bucket "sys" holds sv-ctl/sv-ctl.json (these settings, with this server's port) and
 *   version-ctl/version.json (the published app version, see publishVersion).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
  /** The app's default REST key; TalratoLib.getRestApiKey() of the native stand-in returns it. */
  public static final String API_KEY = "stand-in-rest-api-key";
  /** TalratoLib.getRestTxCipherAlgorithm() and getRestTxCipherTransformation() of the stand-in. */
  static final String CIPHER = "Blowfish", TRANSFORMATION = "Blowfish/ECB/NoPadding";
  public static final int DEFAULT_PORT = 8443;

  final Store store = new Store();
  private final Paths paths = new Paths(store);
  private final Map<String, StoredFile> files = new HashMap<>();
  private HttpsServer http;
  private ExecutorService executor;
  private File tlsDir;
  private int port;

  private static final class StoredFile {
    final byte[] data; final String type; final long modified;
    StoredFile(byte[] data, String type, long modified) { this.data = data; this.type = type; this.modified = modified; }
  }

  public static StandInServer start(int port) throws Exception {
    StandInServer server = new StandInServer();
    server.open(port);
    return server;
  }

  public static void main(String[] args) throws Exception {
    StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    System.out.println("server stand-in on " + server.host() + " (trust store " + System.getProperty("javax.net.ssl.trustStore") + ")");
    Thread.currentThread().join();
  }

  public int port() { return port; }

  /** host:port, as the settings name it. */
  public String host() { return "localhost:" + port; }

  public void stop() {
    if (http != null) http.stop(0);
    if (executor != null) executor.shutdownNow();
    http = null;
    if (tlsDir != null) {
      File[] list = tlsDir.listFiles();
      if (list != null) for (File f : list) f.delete();
      tlsDir.delete();
    }
  }

  /** The settings the app reads from sv-ctl.json, pointing every service at this server. */
  public JSONObject settings() {
    try {
      String base = "https://" + host() + "/files";
      JSONObject service = new JSONObject();
      for (String svc : new String[] { "s0", "s1", "s2", "s10" }) service.put(svc, host());
      JSONObject region = new JSONObject().put("vdo-s", new JSONArray().put("vdo")).put("stk-s", new JSONArray().put(base + "/pst"));
      return new JSONObject()
          .put("service", service)
          .put("gtm-api", new JSONObject().put("default", host()))
          .put("cdn", new JSONObject().put("default", region))
          .put("weather", new JSONObject())
          .put("files", base);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Publishes the app version that version-ctl/version.json announces. */
  public void publishVersion(String version, boolean forceUpdate) {
    try {
      JSONObject json = new JSONObject().put("android", new JSONObject().put("version", version).put("force_update", forceUpdate));
      putFile("sys", "version-ctl/version.json", json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Stores a file in a bucket, as an upload does. */
  public void putFile(String bucket, String path, byte[] data, String type) {
    synchronized (files) {
      files.put(fileKey(bucket, path), new StoredFile(data, type, System.currentTimeMillis() / 1000 * 1000));
    }
  }

  /** A stored file, or null. */
  public byte[] getFile(String bucket, String path) {
    synchronized (files) {
      StoredFile f = files.get(fileKey(bucket, path));
      return f == null ? null : f.data;
    }
  }

  private static String fileKey(String bucket, String path) {
    return (bucket.endsWith("-example") ? bucket.substring(0, bucket.length() - "-example".length()) : bucket) + "/" + path;
  }

  private void open(int wanted) throws Exception {
    SSLContext ssl = makeTls();
    http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 50);
    http.setHttpsConfigurator(new HttpsConfigurator(ssl));
    http.createContext("/api5.0/", this::handleApi);
    http.createContext("/files/", this::handleFile);
    executor = Executors.newFixedThreadPool(4);
    http.setExecutor(executor);
    http.start();
    port = http.getAddress().getPort();
    putFile("sys", "sv-ctl/sv-ctl.json", settings().toString().getBytes(StandardCharsets.UTF_8), "application/json");
    // no newer version is published until publishVersion says so
    publishVersion("0", false);
  }

  // ---- TLS: a key pair by keytool, and a trust store that holds its certificate

  private SSLContext makeTls() throws Exception {
    tlsDir = Files.createTempDirectory("server-stand-in").toFile();
    File keys = new File(tlsDir, "server.p12");
    char[] pass = randomPassword();
    String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "30",
        "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);

    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keys)) { ks.load(in, pass); }
    Certificate cert = ks.getCertificate("server");

    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
    if (cacerts.exists()) {
      KeyStore cas = KeyStore.getInstance(KeyStore.getDefaultType());
      try (InputStream in = new FileInputStream(cacerts)) { cas.load(in, null); }
      for (String alias : Collections.list(cas.aliases())) trust.setCertificateEntry(alias, cas.getCertificate(alias));
    }
    trust.setCertificateEntry("server-stand-in", cert);
    File trustFile = new File(tlsDir, "trust.p12");
    try (OutputStream o = new FileOutputStream(trustFile)) { trust.store(o, pass); }
    System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    // Sets up the TLS classes now, with the providers of this moment: a test host that puts
    // another security provider first later on (Robolectric's Conscrypt) can't break them then.
    ctx.createSSLEngine();
    return ctx;
  }

  private static char[] randomPassword() {
    SecureRandom random = new SecureRandom();
    char[] c = new char[20];
    for (int i = 0; i < c.length; i++) c[i] = (char) ('a' + random.nextInt(26));
    return c;
  }

  // ---- REST

  private void handleApi(HttpExchange ex) throws IOException {
    try {
      if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, new byte[0], "text/plain"); return; }
      String path = ex.getRequestURI().getRawPath().substring("/api5.0/".length());
      Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      String body = new String(readAll(ex.getRequestBody()), StandardCharsets.US_ASCII).trim();
      String answer;
      synchronized (store) {
        Store.User me = auth == null || auth.isEmpty() ? null : store.byToken(auth);
        String key = null;
        JSONObject params = null;
        if (body.isEmpty()) {
          key = me != null ? Store.userKey(me.id) : API_KEY;
          params = new JSONObject();
        } else {
          // a signed request comes under its user's key or the default one; one without a
          // session under the default key, or the key of the user the client last signed in as
          List<String> keys = new ArrayList<>();
          if (me != null) keys.add(Store.userKey(me.id));
          keys.add(API_KEY);
          if (me == null) for (String id : store.users.keySet()) keys.add(Store.userKey(id));
          for (String k : keys) {
            params = decrypt(k, body);
            if (params != null) { key = k; break; }
          }
        }
        JSONObject out;
        if (params == null) {
          // not readable with a key of a known session: the client logs in again
          key = API_KEY;
          out = Paths.error(13, "not authorized");
        } else {
          out = paths.call(path, new Req(path, params, query, me, auth != null && !auth.isEmpty()));
        }
        if (out == null) { send(ex, 404, new byte[0], "text/plain"); return; }
        answer = frame(key, out.toString());
      }
      send(ex, 200, answer.getBytes(StandardCharsets.US_ASCII), "text/plain; charset=utf-8");
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, new byte[0], "text/plain");
    } finally {
      ex.close();
    }
  }

  /** The request body as JSON, or null when this key does not turn it into a JSON object. */
  static JSONObject decrypt(String key, String base64) {
    try {
      byte[] data = Base64.getMimeDecoder().decode(base64);
      Cipher c = Cipher.getInstance(TRANSFORMATION);
      c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), CIPHER));
      byte[] plain = c.doFinal(data);
      int n = plain.length;
      while (n > 0 && plain[n - 1] == 0) n--;
      String text = new String(plain, 0, n, StandardCharsets.UTF_8);
      return text.startsWith("{") && text.endsWith("}") ? new JSONObject(text) : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** 8 hex digits of the JSON's byte length, then the Base64 of the zero-padded, encrypted JSON. */
  static String frame(String key, String json) throws Exception {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    byte[] padded = new byte[(bytes.length + 7) / 8 * 8];
    System.arraycopy(bytes, 0, padded, 0, bytes.length);
    Cipher c = Cipher.getInstance(TRANSFORMATION);
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), CIPHER));
    return String.format("%08x", bytes.length) + Base64.getEncoder().encodeToString(c.doFinal(padded));
  }

  private static Map<String, String> parseQuery(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      int i = pair.indexOf('=');
      if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
    }
    return q;
  }

  // ---- files

  private void handleFile(HttpExchange ex) throws IOException {
    try {
      String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
      int slash = name.indexOf('/');
      if (slash <= 0 || slash == name.length() - 1) { send(ex, 400, new byte[0], "text/plain"); return; }
      String bucket = name.substring(0, slash), path = name.substring(slash + 1);
      switch (ex.getRequestMethod()) {
        case "PUT":
        case "POST": {
          byte[] data = readAll(ex.getRequestBody());
          String type = ex.getRequestHeaders().getFirst("Content-Type");
          putFile(bucket, path, data, type == null ? "application/octet-stream" : type);
          String json = new JSONObject().put("bucket", bucket).put("name", path).put("size", data.length)
              .put("contentType", type == null ? "application/octet-stream" : type).toString();
          send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
          break;
        }
        case "GET":
        case "HEAD": {
          StoredFile f;
          synchronized (files) { f = files.get(fileKey(bucket, path)); }
          if (f == null) { send(ex, 404, new byte[0], "text/plain"); return; }
          String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
          ex.getResponseHeaders().set("Last-Modified", httpDate(f.modified));
          if (since != null && parseDate(since) >= f.modified) { ex.sendResponseHeaders(304, -1); return; }
          send(ex, 200, "HEAD".equals(ex.getRequestMethod()) ? null : f.data, f.type);
          break;
        }
        default:
          send(ex, 405, new byte[0], "text/plain");
      }
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, new byte[0], "text/plain");
    } finally {
      ex.close();
    }
  }

  private static String httpDate(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  /** If-Modified-Since as DownloadManager writes it ("EEE, d MMM yyyy HH:mm:ss 'UTC'") or as HTTP dates are. */
  private static long parseDate(String s) {
    for (String pattern : new String[] { "EEE, d MMM yyyy HH:mm:ss 'UTC'", "EEE, d MMM yyyy HH:mm:ss zzz" }) {
      SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
      try { return f.parse(s.trim()).getTime(); } catch (ParseException ignored) { }
    }
    return -1;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }

  private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    if (data == null) { ex.sendResponseHeaders(code, -1); return; }
    ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
  }
}
