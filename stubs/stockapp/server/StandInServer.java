package stockapp.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the app's servers (the hosts under stockapp.example and the WeChat API host
 * api.weixin.qq.com), which cannot be had here. Test support, not part of the app.
 *
 * start() runs it in-process on a free loopback port and points the JVM's proxy settings at it
 * (http.proxyHost/http.proxyPort, and https.proxyHost/https.proxyPort for the https hosts), so the
 * app's HttpURLConnection requests keep their hosts and arrive here as proxy requests; https ones
 * arrive through CONNECT and are answered over TLS with the certificate in seed/tls.pem, which
 * start() makes the JVM trust. Replies are computed by Dispatcher from the request, from the state
 * in Store and from the seed files. stop() stops it and puts the JVM settings back.
 */
public final class StandInServer {

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"};

    private static StandInServer running;

    private final ServerSocket server;
    private final ExecutorService pool;
    private final Dispatcher dispatcher;
    private final SSLContext tls;
    private final Map<String, String> savedProperties = new HashMap<>();
    private final SSLSocketFactory savedFactory;

    /** One request as the server received it. */
    static final class Exchange {
        String method, host, path, query = "";
        final Map<String, String> headers = new HashMap<>(); // lower-case names
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** The PK room server (game.stockapp.example), made on the first request for its host; null until then. */
    private PkRooms pkRooms;

    /** One reply. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private StandInServer() throws Exception {
        dispatcher = new Dispatcher(new Store());
        tls = loadTls();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        for (String key : PROXY_KEYS) savedProperties.put(key, System.getProperty(key));
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        pool.execute(this::acceptLoop);
    }

    /** Starts the server (a fresh one, with fresh state) and returns its port. */
    public static synchronized int start() {
        stop();
        try {
            running = new StandInServer();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
        String port = String.valueOf(running.server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.clearProperty("http.nonProxyHosts");
        HttpsURLConnection.setDefaultSSLSocketFactory(running.clientFactory());
        return running.server.getLocalPort();
    }

    /** Stops the server, if running, and restores the JVM settings start() changed. */
    public static synchronized void stop() {
        if (running == null) return;
        try {
            running.server.close();
            synchronized (running) {
                if (running.pkRooms != null) running.pkRooms.close();
            }
        } catch (IOException ignored) {
        }
        running.pool.shutdownNow();
        for (Map.Entry<String, String> e : running.savedProperties.entrySet()) {
            if (e.getValue() == null) System.clearProperty(e.getKey());
            else System.setProperty(e.getKey(), e.getValue());
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(running.savedFactory);
        running = null;
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    /** The port it listens on (127.0.0.1), or -1 when stopped. */
    public static synchronized int port() {
        return running == null ? -1 : running.server.getLocalPort();
    }

    /** The last SMS code issued (request 2000) for a phone number, or null. */
    public static String lastSmsCode(String phone) {
        Store s = store();
        synchronized (s) {
            return s.smsCodes.get(phone);
        }
    }

    /** The last picture code (captcha, security.do / 3000) issued for a phone number, or null. */
    public static String lastCaptcha(String phone) {
        Store s = store();
        synchronized (s) {
            return s.captchas.get(phone);
        }
    }

    /** The user id of a registered login name (phone number or third-party open id), or null. */
    public static String userId(String loginName) {
        Store s = store();
        synchronized (s) {
            Store.User u = s.userByName(loginName);
            return u == null ? null : u.userId;
        }
    }

    /**
     * Makes a user a paying VIP for 30 days: 100030 then lists the given service codes (all that
     * seed/settings.txt lists under vip.services when none are given). Only a test may call this;
     * the server itself never grants a purchase.
     */
    public static void grantVip(String userId, String... codes) {
        Store s = store();
        synchronized (s) {
            if (codes.length == 0) codes = s.settings.get("vip.services").split(",");
            List<Store.Vip> list = s.vips.computeIfAbsent(userId, k -> new java.util.ArrayList<>());
            for (String code : codes) {
                Store.Vip v = new Store.Vip();
                v.vipId = "vip-" + (list.size() + 1);
                v.code = code.trim();
                v.expired = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                list.add(v);
            }
        }
    }

    /**
     * Adds coins (玩币) to a user of the older program, as a purchase would. Only a test may call
     * this; the server itself never grants coins.
     */
    public static void grantCoins(String userId, int coins) {
        Store s = store();
        synchronized (s) {
            Store.User u = s.users.get(userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            running.dispatcher.older.extra(u).coins += coins;
        }
    }

    /**
     * Gives a user one coupon of each kind in seed/coupons.txt, valid from now for the kind's days:
     * the main program's (10004, taken off a VIP order with 9992) and the older program's (10020,
     * used for an AI-stock right with 9010). Only a test may call this; the server itself never
     * gives a coupon.
     */
    public static void grantCoupon(String userId) {
        Store s = store();
        synchronized (s) {
            Store.User u = s.users.get(userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            long now = System.currentTimeMillis();
            for (String[] k : s.couponKinds) {
                long end = now + Long.parseLong(k[6]) * 24 * 3600 * 1000;
                if (k[0].equals("older")) {
                    running.dispatcher.older.extra(u).coupons.add(Dispatcher.map("couponId", s.hex(8), "couponName", k[2], "couponDesc", k[5],
                            "startTime", Store.format(now, "yyyy-MM-dd"), "endTime", Store.format(end, "yyyy-MM-dd"), "couponNo", s.digits(12), "status", "USABLE"));
                    continue;
                }
                Store.Coupon c = new Store.Coupon();
                c.couponId = s.hex(8);
                c.type = k[1];
                c.quality = Double.parseDouble(k[3]);
                c.minQuality = Double.parseDouble(k[4]);
                c.remark = k[5];
                c.created = now;
                c.expired = end;
                s.coupons.computeIfAbsent(userId, x -> new java.util.ArrayList<>()).add(c);
            }
        }
    }

    /**
     * WeChat Pay's report that a user of the older program paid their open coin orders (10000):
     * the coins are credited. Only a test may call this; returns the coins credited.
     */
    public static int payOlderOrders(String userId) {
        Store s = store();
        synchronized (s) {
            return running.dispatcher.older.games.pay(userId);
        }
    }

    /** A setting the server serves (seed/settings.txt, as a test may have changed it). */
    public static String setting(String key) {
        Store s = store();
        synchronized (s) {
            return s.settings.get(key);
        }
    }

    /** Changes a setting of seed/settings.txt (e.g. settings.auto.login.enable), as the operators would; only tests call it. */
    public static void setting(String key, String value) {
        Store s = store();
        synchronized (s) {
            s.settings.put(key, value);
        }
    }

    private static synchronized Store store() {
        if (running == null) throw new IllegalStateException("stand-in server not started");
        return running.dispatcher.store;
    }

    // ---------------------------------------------------------------- transport

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Exchange ex = read(in, null);
            if (ex == null) return;
            if (ex.method.equals("CONNECT")) {
                // An https request through the proxy: open the tunnel, then speak TLS as the host.
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, ex.host, 443, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                Exchange inner = read(new BufferedInputStream(ssl.getInputStream()), ex.host);
                if (inner != null) write(ssl.getOutputStream(), answer(inner));
                ssl.close();
            } else {
                write(socket.getOutputStream(), answer(ex));
            }
        } catch (Exception e) {
            System.out.println("stand-in server: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Reply answer(Exchange ex) {
        try {
            if (ex.host.equals("game.stockapp.example")) return pkRooms().answer(ex); // not under Dispatcher's lock: polls wait
            return dispatcher.handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized PkRooms pkRooms() throws IOException {
        if (server.isClosed()) throw new IOException("stand-in server stopped");
        if (pkRooms == null) pkRooms = new PkRooms(dispatcher);
        return pkRooms;
    }

    /** Reads one request; tunnelHost is the CONNECT host for requests read inside a tunnel. */
    private static Exchange read(InputStream in, String tunnelHost) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        Exchange ex = new Exchange();
        ex.method = parts[0];
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) ex.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        String target = parts.length > 1 ? parts[1] : "/";
        if (ex.method.equals("CONNECT")) {
            ex.host = target.split(":")[0];
            return ex;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target);
            ex.host = uri.getHost();
            ex.path = uri.getRawPath();
            ex.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        } else {
            String host = tunnelHost != null ? tunnelHost : ex.header("host");
            ex.host = host == null ? "" : host.split(":")[0];
            int q = target.indexOf('?');
            ex.path = q < 0 ? target : target.substring(0, q);
            ex.query = q < 0 ? "" : target.substring(q + 1);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(ex.header("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                copy(in, body, n);
                readLine(in);
            }
            while (!readLine(in).isEmpty()) { /* trailers */ }
        } else if (ex.header("content-length") != null) {
            copy(in, body, Integer.parseInt(ex.header("content-length")));
        }
        ex.body = body.toByteArray();
        return ex;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) throw new IOException("request body cut short");
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString("ISO-8859-1");
            if (c != '\r') b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    private static void write(OutputStream out, Reply r) throws IOException {
        String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error") + "\r\n"
                + "Content-Type: " + r.contentType + "\r\n"
                + "Content-Length: " + r.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    /** Splits a query or form body ("a=1&b=2") into decoded pairs. */
    static Map<String, String> decodePairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception bad) {
                m.put(k, v); // not URL-encoded (the app joins raw values)
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- TLS

    private X509Certificate certificate;

    private SSLContext loadTls() throws Exception {
        String pem = new String(readAll(StandInServer.class.getResourceAsStream("seed/tls.pem")), StandardCharsets.US_ASCII);
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(block(pem, "CERTIFICATE")));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(block(pem, "PRIVATE KEY")));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setKeyEntry("stand-in", key, "stand-in".toCharArray(), new java.security.cert.Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stand-in".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The JVM's https factory, trusting also this server's certificate. */
    private SSLSocketFactory clientFactory() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager both = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
                    system.checkClientTrusted(chain, type);
                }

                public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                    if (chain.length == 0 || !chain[0].equals(certificate)) system.checkServerTrusted(chain, type);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return system.getAcceptedIssuers();
                }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{both}, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] block(String pem, String type) {
        int a = pem.indexOf("-----BEGIN " + type + "-----");
        int b = pem.indexOf("-----END " + type + "-----");
        return Base64.getMimeDecoder().decode(pem.substring(a + type.length() + 16, b));
    }

    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) throw new IOException("stand-in server resource missing");
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
