/*
 * Stands in for the Reach app's backend (the REST and long-poll server behind net/RestService and
 * poll/PollService), which can't be had here. It follows the contract, ../shared/protocol.md from
 * the project's folder, and the app's own signing code (net/sign/RequestSignerImpl): every request
 * of a logged-in user is checked with HMAC-SHA1 keyed by the access token this server issued.
 * State is kept in memory only.
 *
 * One file on the JDK alone, so it runs without a build:
 *   java stubs/server/se/melterel/reach/backend/ReplacementBackend.java --port 8280 --hold 25 --min-version 2.0.0 --files files
 * Tests start it in-process: ReplacementBackend.start(8280, holdMillis, minVersion).
 */
package se.melterel.reach.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ReplacementBackend {

    private static final Pattern USER_AGENT_VERSION = Pattern.compile("ReachAndroid/([\\w.]+)");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final long mHoldMillis;
    private final File mFiles;
    private volatile String mMinVersion;
    private boolean mStopped;

    // All guarded by this. Users: account -> userId -> token and app version at login.
    private final Map<String, String> mUserIds = new HashMap<>(), mTokens = new HashMap<>(), mAppVersions = new HashMap<>();
    private final Map<String, Device> mDevices = new HashMap<>();
    // cloudId -> deviceId, and userId -> the device it last used
    private final Map<String, String> mCloudToDevice = new HashMap<>(), mLastDevice = new HashMap<>();
    private final Set<String> mRemoved = new HashSet<>();
    private final Map<String, Deque<String>> mQueues = new HashMap<>();
    private final Map<String, Long> mPollSeq = new HashMap<>();
    private final Map<String, List<String>> mMessages = new HashMap<>();

    static final class Device {
        String deviceId, userId, modelName, cloudId, locale;
        boolean preferred;

        String toJson() {
            return "{\"deviceId\":" + Json.quote(deviceId) + ",\"modelName\":" + Json.quote(modelName)
                    + ",\"cloudId\":" + Json.quote(cloudId) + ",\"preferred\":" + preferred
                    + ",\"locale\":" + Json.quote(locale) + "}";
        }
    }

    /** Status and body of an answer, thrown to end a request early. */
    static final class Reply extends Exception {
        final int code;
        final String body;

        Reply(int code, String body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private ReplacementBackend(int port, long holdMillis, String minVersion, File files) throws IOException {
        mHoldMillis = holdMillis;
        mMinVersion = minVersion;
        mFiles = files;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        // Each held poll takes a thread.
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts on 127.0.0.1 (port 0: any free port), serving files for DOWNLOAD_FILE from ./files. */
    public static ReplacementBackend start(int port, long holdMillis, String minVersion) throws IOException {
        return start(port, holdMillis, minVersion, new File("files"));
    }

    public static ReplacementBackend start(int port, long holdMillis, String minVersion, File files) throws IOException {
        return new ReplacementBackend(port, holdMillis, minVersion, files);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            mStopped = true;
            notifyAll();
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public void setMinVersion(String minVersion) {
        mMinVersion = minVersion;
    }

    /** Logs an account in as GET login/google/oauth does, without the version check: {userId, token}. */
    public synchronized String[] login(String account) {
        String userId = mUserIds.get(account);
        if (userId == null) {
            userId = "u" + UUID.randomUUID().toString().substring(0, 8);
            mUserIds.put(account, userId);
            mTokens.put(userId, UUID.randomUUID().toString().replace("-", ""));
        }
        return new String[]{userId, mTokens.get(userId)};
    }

    /** Queues a command for the device's next poll, as POST admin/devices/{d}/commands does. */
    public synchronized String queue(String deviceId, String action, String dataJson) {
        String data = dataJson == null || dataJson.trim().isEmpty() ? "null" : dataJson.trim();
        Json.parse(data);
        String message = "{\"action\":" + Json.quote(action) + ",\"data\":" + data
                + ",\"timestamp\":" + System.currentTimeMillis() + "}";
        queueOf(deviceId).add(message);
        notifyAll();
        return message;
    }

    /** Every callback and photo the device posted, oldest first, as a JSON array. */
    public synchronized String messages(String deviceId) {
        List<String> list = mMessages.get(deviceId);
        return "[" + (list == null ? "" : String.join(",", list)) + "]";
    }

    /** The device as ReachDevice JSON, or null when the server does not know it. */
    public synchronized String device(String deviceId) {
        Device device = mDevices.get(deviceId);
        return device == null ? null : device.toJson();
    }

    public synchronized void removeDevice(String deviceId) {
        mDevices.remove(deviceId);
        mRemoved.add(deviceId);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String answer = route(ex, body);
            if (answer == null) {
                File file = file(ex.getRequestURI().getPath());
                out = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            } else {
                out = answer.getBytes(StandardCharsets.UTF_8);
                if (ex.getRequestURI().getPath().endsWith("/currenttime")) type = "text/plain; charset=UTF-8";
            }
        } catch (Reply r) {
            code = r.code;
            out = r.body.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = e instanceof IllegalArgumentException ? 400 : 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            os.write(out);
        }
    }

    /** The answer's body; null for a file to serve. */
    private String route(HttpExchange ex, byte[] body) throws Reply {
        String method = ex.getRequestMethod();
        // The app asks base + "/" + url for files, so doubled slashes are folded.
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        if (!path.startsWith("/reach/")) throw new Reply(404, "not found");
        String[] p = path.substring("/reach/".length()).split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String r = path.substring("/reach/".length());

        if (method.equals("GET") && r.equals("rest/currenttime")) return String.valueOf(System.currentTimeMillis());
        if (method.equals("GET") && r.equals("rest/status")) return "{\"status\":\"OK\"}";
        if (method.equals("GET") && r.equals("login/google/oauth")) return login(q);
        if (method.equals("GET") && p[0].equals("files") && p.length > 1) return null;
        if (r.matches("admin/devices/[^/]+/commands") && method.equals("POST")) {
            return queue(p[2], required(q, "action"), new String(body, StandardCharsets.UTF_8));
        }
        if (r.matches("admin/devices/[^/]+/messages") && method.equals("GET")) return messages(p[2]);
        if (r.matches("admin/devices/[^/]+") && method.equals("DELETE")) {
            removeDevice(p[2]);
            return "";
        }

        String user = verify(ex, body);
        if (method.equals("GET") && r.equals("client/cometh")) return poll(user, q);
        if (p.length < 3 || !p[0].equals("rest") || !p[1].equals("users")) throw new Reply(404, "not found");
        if (!p[2].equals(user)) throw new Reply(401, "signed by another user");
        synchronized (this) {
            if (p.length == 4 && p[3].equals("devices") && method.equals("PUT")) {
                Device device = mDevices.get(required(q, "deviceId"));
                if (device == null) mDevices.put(q.get("deviceId"), device = new Device());
                device.deviceId = q.get("deviceId");
                device.userId = user;
                device.modelName = q.get("modelName");
                device.cloudId = q.get("cloudId");
                mRemoved.remove(device.deviceId);
                seen(user, device.cloudId, device.deviceId);
                return "";
            }
            if (p.length == 5 && p[3].equals("devices")) {
                Device device = mDevices.get(p[4]);
                if (device == null || !device.userId.equals(user)) throw new Reply(404, "unknown device");
                if (method.equals("GET")) return device.toJson();
                if (method.equals("POST")) {
                    if (q.containsKey("preferred")) device.preferred = Boolean.parseBoolean(q.get("preferred"));
                    if (q.containsKey("locale")) device.locale = q.get("locale");
                    if (q.containsKey("modelName")) device.modelName = q.get("modelName");
                    if (q.containsKey("cloudId")) device.cloudId = q.get("cloudId");
                    seen(user, device.cloudId, device.deviceId);
                    return "";
                }
            }
        }
        if (method.equals("POST") && p.length >= 4 && p[3].equals("callback")) {
            String agent = ex.getRequestHeaders().getFirst("User-Agent");
            Matcher m = USER_AGENT_VERSION.matcher(agent == null ? "" : agent);
            String version;
            synchronized (this) {
                version = m.find() ? m.group(1) : mAppVersions.get(user);
            }
            if (belowMinimum(version)) throw new Reply(426, "upgrade required");
            if (p.length == 4) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                Object message = Json.parse(text);
                Object cloudId = message instanceof Map ? ((Map<?, ?>) message).get("cloudId") : null;
                keep(user, cloudId instanceof String ? (String) cloudId : null, text);
                return "";
            }
            if (p.length == 5 && p[4].equals("photo")) {
                keep(user, null, "{\"action\":\"photo\",\"data\":{\"filePath\":" + Json.quote(q.get("filePath"))
                        + ",\"orientation\":" + Json.quote(q.get("orientation")) + ",\"bytes\":" + body.length
                        + "},\"timestamp\":" + System.currentTimeMillis() + "}");
                return "";
            }
        }
        throw new Reply(404, "not found");
    }

    private String login(Map<String, String> q) throws Reply {
        String token = q.get("token");
        if (token == null || token.isEmpty()) throw new Reply(401, "no token");
        if (belowMinimum(q.get("app"))) throw new Reply(426, "upgrade required");
        String account = q.get("user") == null ? "" : q.get("user");
        String[] login = login(account);
        synchronized (this) {
            mAppVersions.put(login[0], q.get("app"));
        }
        return "{\"userId\":" + Json.quote(login[0]) + ",\"accessToken\":" + Json.quote(login[1]) + "}";
    }

    /** Holds the poll until a command for the device is queued, a newer poll replaces it, or the hold ends. */
    private String poll(String user, Map<String, String> q) {
        String cloudId = q.get("cloudId");
        String deviceId = q.get("deviceId") != null ? q.get("deviceId") : cloudId;
        String message = null;
        synchronized (this) {
            seen(user, cloudId, deviceId);
            Deque<String> queue = queueOf(deviceId);
            // Each poll supersedes the device's older one, whose client has gone, so that one
            // returns without taking a command.
            Long last = mPollSeq.get(deviceId);
            long seq = last == null ? 1 : last + 1;
            mPollSeq.put(deviceId, seq);
            notifyAll();
            long end = System.currentTimeMillis() + mHoldMillis;
            long left;
            try {
                while (queue.isEmpty() && !mStopped && mPollSeq.get(deviceId) == seq
                        && (left = end - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (mPollSeq.get(deviceId) == seq) message = queue.poll();
        }
        return message != null ? message : "{\"action\":\"se.melterel.cometh.START_SERVICE\",\"timestamp\":"
                + System.currentTimeMillis() + "}";
    }

    /** Keeps a post under the device named by its cloudId, else the user's last seen device. */
    private synchronized void keep(String user, String cloudId, String json) throws Reply {
        String key = cloudId != null ? mCloudToDevice.get(cloudId) : null;
        if (key == null) key = mLastDevice.get(user);
        if (key == null) key = cloudId != null ? cloudId : user;
        if (mRemoved.contains(key)) throw new Reply(410, "device removed");
        List<String> list = mMessages.get(key);
        if (list == null) mMessages.put(key, list = new ArrayList<>());
        list.add(json);
    }

    private void seen(String user, String cloudId, String deviceId) {
        if (deviceId == null) return;
        if (cloudId != null && !cloudId.isEmpty()) mCloudToDevice.put(cloudId, deviceId);
        mLastDevice.put(user, deviceId);
    }

    private Deque<String> queueOf(String deviceId) {
        Deque<String> queue = mQueues.get(deviceId);
        if (queue == null) mQueues.put(deviceId, queue = new ArrayDeque<>());
        return queue;
    }

    /**
     * Rebuilds RequestSignerImpl's signed text from the request as received and checks it; returns
     * the signing userId.
     */
    private String verify(HttpExchange ex, byte[] body) throws Reply {
        String auth = header(ex, "Authorization");
        int colon = auth.lastIndexOf(':');
        if (!auth.startsWith("AWS ") || colon < 4) throw new Reply(401, "not signed");
        String user = auth.substring(4, colon);
        String token;
        synchronized (this) {
            token = mTokens.get(user);
        }
        if (token == null) throw new Reply(401, "unknown user");
        String md5 = header(ex, "Content-MD5");
        try {
            String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
            if (!expected.equals(md5)) throw new Reply(401, "wrong Content-MD5");
            URI uri = ex.getRequestURI();
            String date = header(ex, "Date");
            String source = ex.getRequestMethod() + "\n" + md5 + "\n" + header(ex, "Content-Type") + "\n" + date
                    + "\nx-amz-clientid:" + header(ex, "x-amz-clientid") + "\nx-amz-nonce:" + header(ex, "x-amz-nonce")
                    + "\n" + uri.getPath() + (uri.getRawQuery() == null || uri.getRawQuery().isEmpty() ? "" : "?" + uri.getRawQuery());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal(source.getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(Base64.getEncoder().encodeToString(signature).getBytes(StandardCharsets.UTF_8),
                    auth.substring(colon + 1).getBytes(StandardCharsets.UTF_8))) {
                throw new Reply(401, "wrong signature");
            }
            // RequestSignerImpl's date pattern; the Date may be 15 minutes off the server's clock.
            Date sent = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH).parse(date, new ParsePosition(0));
            if (sent == null || Math.abs(System.currentTimeMillis() - sent.getTime()) > 15 * 60 * 1000L) {
                throw new Reply(403, "Date missing or too far off");
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    private boolean belowMinimum(String version) {
        String min = mMinVersion;
        if (min == null || min.isEmpty()) return false;
        if (version == null) return true;
        String[] a = version.split("[^0-9]+"), b = min.split("[^0-9]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private File file(String path) throws Reply {
        String name = path.replaceAll("/+", "/").substring("/reach/files/".length());
        File file = new File(mFiles, name);
        if (name.contains("..") || !file.isFile()) throw new Reply(404, "no such file");
        return file;
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            // A '+' stays a '+', as java.net.URI reads it.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Just enough JSON: checks a text and reads it into maps, lists, strings, numbers, booleans and null. */
    static final class Json {
        private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
        private String s;
        private int i;

        static Object parse(String text) {
            Json json = new Json();
            json.s = text;
            Object value = json.value();
            json.ws();
            if (json.i != text.length()) throw json.bad();
            return value;
        }

        static String quote(String v) {
            if (v == null) return "null";
            StringBuilder sb = new StringBuilder("\"");
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        }

        private boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw bad();
        }
        private IllegalArgumentException bad() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        private Object value() {
            ws();
            if (eat('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (eat('}')) return map;
                do {
                    ws();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (eat(','));
                expect('}');
                return map;
            }
            if (eat('[')) {
                List<Object> list = new ArrayList<>();
                if (eat(']')) return list;
                do list.add(value()); while (eat(','));
                expect(']');
                return list;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            Matcher m = NUMBER.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw bad();
            i = m.end();
            return Double.valueOf(m.group());
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw bad();
            StringBuilder sb = new StringBuilder();
            for (i++; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') {
                    i++;
                    return sb.toString();
                }
                if (c < 0x20) break;
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = ++i < s.length() ? s.charAt(i) : 'x';
                int k = "\"\\/bfnrt".indexOf(e);
                if (k >= 0) sb.append("\"\\/\b\f\n\r\t".charAt(k));
                else if (e == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else break;
            }
            throw bad();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8280;
        long hold = 25;
        String minVersion = null;
        String files = "files";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--hold")) hold = Long.parseLong(args[i + 1]);
            else if (args[i].equals("--min-version")) minVersion = args[i + 1];
            else if (args[i].equals("--files")) files = args[i + 1];
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        start(port, hold * 1000, minVersion, new File(files));
        System.out.println("Reach replacement backend on http://127.0.0.1:" + port + "/reach/, files from " + files);
    }
}
