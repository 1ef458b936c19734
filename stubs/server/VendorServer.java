/*
 * STAND-IN for the vendor server (androidsdk.sdk-vendor.example) and for the OSS bucket "mesada"
 * (mesada.oss-cn-beijing.aliyuncs.com), neither of which can be had here. stubs/hosts points both
 * names at this machine; this program answers them on 127.0.0.1, on port 443 over TLS and, but for
 * /token_requst and the bucket, on port 80 in plain HTTP.
 * The TLS key and its self-signed certificate (for both names, and for oss-cn-beijing.aliyuncs.com,
 * the endpoint host that the OSS SDK checks the bucket's certificate against) are made by the build in
 * target/stub-tls.p12 (password changeit); the process that serves them and its clients take it as
 * javax.net.ssl.keyStore and javax.net.ssl.trustStore.
 *
 * The vendor server is a licence server, so it refuses every key: /imei_test says no device holds
 * one (data "-1"), /create_key refuses (resultCode 1), /imie_requst answers ret -2. It issues a
 * random uuid per device code at /get_uuid and a fresh random STS credential set at /token_requst.
 * As the bucket, a PUT stores its body under the bucket folder by the object key.
 *
 * Start: java -Djavax.net.ssl.keyStore=target/stub-tls.p12 -Djavax.net.ssl.keyStorePassword=changeit
 *        stubs/server/VendorServer.java [bucket folder, default target/oss-bucket]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class VendorServer {
    private static HttpServer server;
    private static final Map<String, String> uuids = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "target/oss-bucket"));
        System.out.println("vendor server and OSS bucket stand-in on 127.0.0.1:80 and :443");
    }

    /** Starts the servers once per process; the bucket folder is that of the first call. */
    public static synchronized void start(File bucket) throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        serve(server, bucket);
        // the STS credentials and the bucket are served over TLS alone
        server.removeContext("/token_requst");
        server.removeContext("/");
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        serve(secure, bucket);
    }

    private static void serve(HttpServer server, File bucket) {
        server.createContext("/get_uuid", exchange -> {
            String imei = form(exchange).get("imei");
            if (imei == null || imei.isEmpty()) {
                reply(exchange, "{\"ret\":-1,\"msg\":\"no device code\"}");
            } else {
                String uuid = uuids.computeIfAbsent(imei, code -> UUID.randomUUID().toString());
                reply(exchange, "{\"ret\":0,\"uuid\":\"" + uuid + "\",\"systime\":\"" + now() + "\"}");
            }
        });
        server.createContext("/imei_test", exchange -> reply(exchange, "{\"data\":\"-1\"}"));
        server.createContext("/create_key", exchange ->
                reply(exchange, "{\"resultCode\":1,\"msg\":\"key creation refused\"}"));
        server.createContext("/imie_requst", exchange ->
                reply(exchange, "{\"ret\":-2,\"msg\":\"no key for this device\"}"));
        server.createContext("/token_requst", exchange -> {
            String key = "{\"AccessKeyId\":\"STS." + hex(8) + "\",\"AccessKeySecret\":\"" + hex(16)
                    + "\",\"SecurityToken\":\"" + hex(32) + "\",\"Expiration\":\""
                    + Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS) + "\"}";
            reply(exchange, "{\"ret\":0,\"systime\":\"" + now() + "\",\"key\":" + quote(key) + "}");
        });
        server.createContext("/", exchange -> {
            if (!"PUT".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            File object = new File(bucket, exchange.getRequestURI().getPath());
            object.getParentFile().mkdirs();
            Files.write(object.toPath(), body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return toHex(data);
    }

    private static String md5(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
