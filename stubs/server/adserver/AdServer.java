// Stand-in for the ad server at mob.adhost.example, which is not rebuilt here. Serves HTTPS on
// 127.0.0.1:443 with the self-signed certificate in stubs/adhost.jks; the JVM reaches it through
// -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/adhost.jks.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tormevex.ad.display.AdParamKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
    private static final String BASE = "https://mob.adhost.example/Api/AdTrack/";
    private static AdServer instance;
    /** Show-track requests received. */
    public final AtomicInteger showTracks = new AtomicInteger();

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized AdServer start() throws Exception {
        if (instance == null) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream("stubs/adhost.jks")) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            AdServer adServer = new AdServer();
            server.createContext("/Api/AdTrack/", adServer::handle);
            server.start();
            instance = adServer;
        }
        return instance;
    }

    /** Answers an ad request from its own fields; counts a show track. Held while a caller holds the lock. */
    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = "ok";
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/show")) {
                showTracks.incrementAndGet();
            } else {
                answer = answer(new JSONObject(body)).toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":500,\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        if (request.optString(AdParamKeys.APP_ID).isEmpty() || request.optString(AdParamKeys.DEVICE_ID).isEmpty()) {
            return answer.put("code", 1001).put("message", "app_id and device_id are required");
        }
        JSONObject params = request.getJSONObject(AdParamKeys.PARAMS);
        String slot = params.getString(AdParamKeys.MAGIC_KEY);
        int width = request.getInt("adwidth"), height = request.getInt("adheight");
        String html = "<html><body style=\"margin:0\"><div style=\"width:" + width + "px;height:" + height
                + "px;background:#2a6\">ad type " + params.getInt(AdParamKeys.AD_TYPE) + " for " + slot
                + "</div><script>function getShowUrl(){}</script></body></html>";
        JSONArray tracks = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            tracks.put(BASE + "show?slot=" + slot + "&n=" + i);
        }
        return answer.put("code", 0).put("message", "").put("html", html).put("showTracks", tracks);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ad server stand-in on https://mob.adhost.example/ (127.0.0.1:443)");
    }
}
