/*
 * Stand-in backend (not the real care backend, which commands the devices and is not rebuilt):
 * a small HTTP server on the JDK's com.sun.net.httpserver with Gson, on a loopback port. The app
 * moves every request onto it keeping the path, so it routes by path:
 *   /healthcare-app/<api path>      the care backend (wrapped {"code":200,"message","data"}),
 *   /api/v1/...                     the SIM platform (code 0, "error"),
 *   /phonearea.php?number=...       the phone-area lookup (code 0, data{province, city, sp}),
 *   .../bases/setting/protocol      the agreement pages (HTML), on any host prefix,
 *   /uploads/<name>                 the files the upload path returned.
 * Errors are answered with HTTP 200 and the error in "code", as the app expects.
 * Tests: StandInBackend.start(0), getBaseUrl(), the state methods below, stop().
 * Alone: java ... com.belriria.keeperclient.standin.StandInBackend [port, default 8080].
 */
package com.belriria.keeperclient.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belriria.keeperclient.standin.StandInState.Account;
import com.belriria.keeperclient.standin.StandInState.Device;
import com.belriria.keeperclient.standin.StandInState.Guarder;
import com.belriria.keeperclient.standin.StandInState.Order;
import com.belriria.keeperclient.standin.StandInState.SimCard;
import com.belriria.keeperclient.standin.StandInState.Upload;

public final class StandInBackend {

    public static final int CODE_OK = 200;
    /** Generic refusal (wrong password, bad code, bad input...). */
    public static final int CODE_ERROR = 500;
    /** Token missing, unknown or expired: the app's CommonUtils.haveLogin(code) is true for it. */
    public static final int CODE_LOGIN_EXPIRED = 401;
    /** Unknown device or SN, or no device bound yet. */
    public static final int CODE_NO_DEVICE = 500001;
    /** Device bound by another account; data{mobile} names the owner. */
    public static final int CODE_ALREADY_BOUND = 500002;
    /** SIM platform: card unknown. */
    public static final int CODE_SIM_UNKNOWN = 103005;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /** A 16x16 grey PNG served for the "sample_*.png" pictures the data file names. */
    private static final byte[] SAMPLE_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPYcuISSYhhVMOohuGrAQCJ+U4fpl9bIwAAAABJRU5ErkJggg==");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Function<Req, Object>> main = new HashMap<>();
    private final Map<String, Function<Req, Object>> sim = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final StandInData data;
    private final StandInState state;
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    private StandInBackend(int port, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            data = StandInData.load(dataFile, baseUrl);
            state = new StandInState(data);
        } catch (RuntimeException e) {
            server.stop(0);
            throw e;
        }
        routes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 = a free one) with the default data file. */
    public static StandInBackend start(int port) {
        return start(port, null);
    }

    /** Starts on the port (0 = a free one) with the given data file (null = the default). */
    public static StandInBackend start(int port, Path dataFile) {
        try {
            return new StandInBackend(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend: " + backend.getBaseUrl() + "  (data: " + backend.data.source + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state for tests: reads return copies, changes go through these methods ----

    private <T> T locked(java.util.function.Supplier<T> action) {
        synchronized (state) {
            return action.get();
        }
    }

    private void locked(Runnable action) {
        synchronized (state) {
            action.run();
        }
    }

    /** The last SMS code "sent" to the mobile, or null. */
    public String lastCode(String mobile) {
        return locked(() -> state.codes.get(mobile));
    }

    public Account account(String mobile) {
        return locked(() -> StandInState.copy(state.accounts.get(mobile)));
    }

    /** Creates an account with no device (memberId, uid and inviteCode assigned). */
    public Account addAccount(String mobile, String password) {
        return locked(() -> StandInState.copy(state.newAccount(mobile, password)));
    }

    /** The account's current token (null when logged out or expired). */
    public String tokenOf(String mobile) {
        return locked(() -> state.accounts.get(mobile).token);
    }

    /** Invalidates the account's token: its next request answers CODE_LOGIN_EXPIRED. */
    public void expireToken(String mobile) {
        locked(() -> state.expireToken(state.accounts.get(mobile)));
    }

    public Device device(String sn) {
        return locked(() -> StandInState.copy(state.device(sn)));
    }

    /** The device the mobile belongs to (as admin or member), or null. */
    public Device deviceOf(String mobile) {
        return locked(() -> StandInState.copy(state.deviceOf(mobile)));
    }

    /** Adds an unbound device that is online, as fresh from the factory. */
    public Device addDevice(String sn) {
        return locked(() -> StandInState.copy(state.addDevice(sn)));
    }

    public void setDeviceOnline(String sn, boolean online) {
        locked(() -> {
            Device d = state.device(sn);
            d.online = online;
            d.networkstatus = online ? "WiFi" : "";
        });
    }

    /** The device's own report once it has Wi-Fi: online, and bound to the mobile if unowned. */
    public void deviceConnects(String sn, String wifiName, String mobile) {
        locked(() -> state.deviceConnects(state.device(sn), wifiName, mobile));
    }

    /** Makes the mobile the device's admin, as its first binder. */
    public void bindDevice(String sn, String mobile) {
        locked(() -> state.device(sn).admin = mobile);
    }

    /** Adds the mobile to the device's family circle with a permission ("0"/"1"). */
    public void joinFamily(String sn, String mobile, String permission) {
        locked(() -> state.device(sn).members.put(mobile, permission));
    }

    /** The cared-for person the account sees (its own, else its admin's), or null. */
    public Guarder guarderOf(String mobile) {
        return locked(() -> StandInState.copy(state.guarderFor(state.accounts.get(mobile))));
    }

    public List<Order> orders() {
        return locked(() -> {
            List<Order> out = new ArrayList<>();
            state.orders.values().forEach(o -> out.add(StandInState.copy(o)));
            return out;
        });
    }

    /** The only way an order becomes paid. */
    public void markOrderPaid(String orderId) {
        locked(() -> state.orders.get(orderId).paid = true);
    }

    /** The voice white list of the SIM card (ICCID or number), or null if unknown. */
    public List<String> voiceWhiteList(String mi) {
        return locked(() -> state.sim(mi) == null ? null : new ArrayList<>(state.sim(mi).whiteList));
    }

    /** The uploaded file under the name its URL ends with, or null. */
    public Upload upload(String name) {
        return locked(() -> StandInState.copy(state.uploads.get(name)));
    }

    /** A sleep log (with the score and remarks uploaded for it), or null. */
    public JsonObject sleepLog(int id) {
        return locked(() -> state.sleepLog(id) == null ? null : state.sleepLog(id).deepCopy());
    }

    /** How many requests reached the path (e.g. "/healthcare-app/api/healthcare/getLastSignInfo"). */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    // ---- HTTP ----

    /** An error answer, thrown by the handlers. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message, Object data) {
            super(message, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    static Fail fail(String message) {
        return new Fail(CODE_ERROR, message, null);
    }

    static void failIf(boolean condition, String message) {
        if (condition) {
            throw fail(message);
        }
    }

    /** A request: query, urlencoded, multipart or JSON parameters alike, and the token header. */
    final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String token;

        String p(String name) {
            return params.get(name);
        }

        /** The parameter if sent, else the fallback (for partial updates). */
        String or(String name, String fallback) {
            return params.getOrDefault(name, fallback);
        }

        String need(String name, String message) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw fail(message);
            }
            return value.trim();
        }

        int i(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        Account account() {
            Account a = state.byToken(token);
            if (a == null) {
                throw new Fail(CODE_LOGIN_EXPIRED, "登录已过期，请重新登录", null);
            }
            return a;
        }

        /** The caller's device, or an error when there is none. */
        Device device() {
            Device d = state.deviceOf(account().mobile);
            if (d == null) {
                throw new Fail(CODE_NO_DEVICE, "您还未绑定设备", null);
            }
            return d;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = parse(ex);
            hits.merge(path, 1, Integer::sum);
            boolean simStyle = path.startsWith("/api/") || path.equals("/phonearea.php");
            Object body;
            int code;
            try {
                if (path.endsWith("bases/setting/protocol")) {
                    send(ex, 200, "text/html; charset=utf-8", protocolPage(r.p("type")).getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (path.startsWith("/uploads/")) {
                    serveUpload(ex, path.substring("/uploads/".length()));
                    return;
                }
                Function<Req, Object> route = path.startsWith("/healthcare-app/") ? main.get(path.substring(16))
                        : path.startsWith("/api/") ? sim.get(path.substring(5))
                        : path.equals("/phonearea.php") ? this::operator : null;
                if (route == null) {
                    throw new Fail(404, "接口不存在: " + path, null);
                }
                synchronized (state) {
                    body = route.apply(r);
                }
                code = body instanceof Map && ((Map<?, ?>) body).get("code") instanceof Integer
                        ? (Integer) ((Map<?, ?>) body).get("code") : CODE_OK;
            } catch (Fail f) {
                code = f.code;
                body = simStyle ? m("code", f.code, "error", f.getMessage(), "data", m("error", f.getMessage()))
                        : m("code", f.code, "message", f.getMessage(), "data", f.data);
            }
            System.out.println("[standin] " + ex.getRequestMethod() + " " + path + " " + r.params.keySet() + " -> " + code);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(m("code", 500, "message", "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("token");
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (body.length == 0) {
            return r;
        }
        if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) {
                multipart(body, b.group(1), r);
            }
        } else if (type.contains("json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headers = indexOf(body, headEnd, start);
            if (next < 0 || headers < 0 || headers > next) {
                break;
            }
            String head = new String(body, start, headers - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headers + 4, Math.max(headers + 4, next - 2));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null && filename != null) {
                Upload u = new Upload();
                u.name = filename;
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                u.contentType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                u.bytes = content;
                r.files.put(name, u);
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(String message, Object data) {
        return m("code", CODE_OK, "message", message, "data", data);
    }

    static Map<String, Object> simOk(Object data) {
        return m("code", 0, "error", "", "data", data);
    }

    // ---- routes ----

    private void routes() {
        // accounts
        main.put("api/healthcare/login", this::login);
        main.put("api/healthcare/checkHasRegistered",
                r -> ok("查询成功", state.accounts.containsKey(r.need("mobile", "请输入手机号"))));
        main.put("api/healthcare/sendCode", this::sendCode);
        main.put("api/healthcare/verify", r -> {
            checkCode(r.need("mobile", "请输入手机号"), r.p("code"));
            return ok("验证成功", null);
        });
        main.put("api/healthcare/register", this::register);
        main.put("api/healthcare/resetPwd", this::resetPwd);
        main.put("member/password/reset", this::updatePassword);
        main.put("api/healthcare/setRole", r -> {
            Account a = r.account();
            a.role = r.need("role", "请选择角色");
            a.job = a.role;
            return ok("设置成功", null);
        });
        main.put("api/healthcare/appBindAlias", r -> {
            r.account().regId = r.p("regId");
            return ok("绑定成功", null);
        });
        main.put("api/healthcare/memberDetail", r -> ok("查询成功", memberDetail(r.account())));
        main.put("api/healthcare/updateMemberDetail", this::updateMemberDetail);
        // cared-for person
        main.put("api/healthcare/guardeder", this::createGuarder);
        main.put("api/healthcare/updateGuardeder", this::updateGuarder);
        main.put("api/healthcare/guardederDetail", r -> {
            Guarder g = state.guarderFor(r.account());
            return ok("查询成功", g == null ? null
                    : m("id", g.id, "image", g.image, "role", g.role, "name", g.name, "sex", g.sex, "age", g.age));
        });
        main.put("api/healthcare/guarderCode", this::guarderCode);
        // binding and Wi-Fi
        main.put("api/healthcare/hasBindDevice", r -> {
            Device d = state.deviceOf(r.account().mobile);
            return ok("查询成功", m("sn", d == null ? "" : d.sn, "hasBind", d != null));
        });
        main.put("api/healthcare/bindDevice", this::bindDevice);
        main.put("api/healthcare/isNetSuccess", this::isNetSuccess);
        main.put("api/healthcare/netConnetedByPWD", this::netConnected);
        main.put("api/healthcare/cancelBindDevice", this::cancelBind);
        main.put("api/healthcare/setAppLoginStatus", r -> {
            r.account().loginStatus = r.p("type");
            return ok("设置成功", null);
        });
        // device settings
        main.put("api/healthcare/angle", this::angle);
        main.put("api/healthcare/sosPeople", this::sosPeople);
        main.put("api/healthcare/sosPeopleQuery", this::sosPeopleQuery);
        main.put("api/healthcare/appQueryDeviceInfo", this::deviceInfo);
        main.put("api/healthcare/appUpdateDeviceInfo", this::updateDeviceInfo);
        main.put("api/healthcare/appCheckUpdateDevice", this::checkUpdate);
        main.put("api/healthcare/updateDevice", r -> {
            Device d = myDevice(r, r.p("sn"));
            failIf(!d.online, "设备不在线");
            failIf(((Map<?, ?>) checkUpdate(r)).get("data") == null, "已是最新版本");
            d.updateStatus = "1";
            return ok("升级指令已发送", null);
        });
        main.put("api/healthcare/videoToken", r -> {
            Device d = r.device();
            failIf(!d.online, "设备不在线");
            return ok("获取成功", videoToken(r.account(), "keeper_" + StandInState.norm(d.sn)));
        });
        // device-made data
        main.put("api/healthcare/getLastSignInfo", this::lastSign);
        main.put("api/healthcare/listSignInfo", this::listSign);
        main.put("api/healthcare/queryCareMomentList", this::careMoments);
        main.put("api/healthcare/pushDeviceCareMoent", r -> {
            int id = r.i("id", 0);
            failIf(moment(r, id) == null, "关怀时刻不存在");
            r.device().momentPushes.add(String.valueOf(id));
            // The device plays the moment into its own channel, the one the live picture is in.
            return ok("获取成功", videoToken(r.account(), "keeper_" + StandInState.norm(r.device().sn)));
        });
        main.put("api/healthcare/appPushDeviceCareMoent", r -> {
            failIf(moment(r, r.i("id", 0)) == null, "关怀时刻不存在");
            r.device().momentPushes.add(r.p("id") + " " + r.p("direction") + " " + r.p("seconds"));
            return ok("操作成功", null);
        });
        main.put("api/healthcare/appQueryCarelog", r -> ok("查询成功", hasDevice(r) ? data.object("healthCare") : null));
        main.put("api/healthcare/queryTimetabLog", this::timetable);
        main.put("api/healthcare/deviceTimeCheck", r -> {
            Device d = r.device();
            long time = d.online ? System.currentTimeMillis() + data.number("deviceTimeOffsetSeconds", 0) * 1000L : 0L;
            return ok("查询成功", m("time", time));
        });
        main.put("api/healthcare/querySleepLog", r -> ok("查询成功", hasDevice(r) ? state.sleepLogs.deepCopy() : new JsonArray()));
        main.put("api/healthcare/queryIndexSleepLog", r -> ok("查询成功", hasDevice(r) ? data.object("sleepQuality") : null));
        main.put("api/healthcare/uploadSleepLogScore", this::uploadScore);
        main.put("fans/message/messageList", this::messages);
        // family circle
        main.put("api/health/queryMyFamily", this::family);
        main.put("api/health/reserveManage", this::reserveManage);
        main.put("api/health/permissionFamilyMember", this::permission);
        main.put("api/health/removeFamilyMember", this::removeMember);
        // files, payment, misc
        main.put("bases/common/upload", this::upload);
        main.put("api/recharge/add", this::rechargeOrder);
        main.put("api/recharge/zhifubao/zhifubaoParam", this::aliPay);
        main.put("api/recharge/weixinMinParam", this::weChatPay);
        main.put("bases/banner", r -> ok("查询成功", null));
        main.put("faqApis/queryFaqList", this::faq);
        // SIM platform
        sim.put("v1/singleSimInfo", r -> simOk(m("msisdn", card(r.p("iccid")).msisdn)));
        sim.put("v1/singleSimOrderProduct", r -> {
            SimCard s = card(r.p("mi"));
            return simOk(m("result", m("usedVoice", s.usedVoice, "productVoice", s.productVoice, "residueData", s.residueData,
                    "usedData", s.usedData, "productData", s.productData, "residueVoice", s.residueVoice,
                    "mi", s.msisdn, "productName", s.productName)));
        });
        sim.put("v1/getRenewProductInfo", r -> {
            card(r.p("mi"));
            return simOk(m("result", data.array("renewProducts")));
        });
        sim.put("v1/getMemberVoiceWhiteList", r -> simOk(m("whiteMumberList", card(r.p("mi")).whiteList)));
        sim.put("v1/setMemberVoiceWhiteList", this::setWhiteList);
    }

    // ---- accounts ----

    private Object login(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        String password = r.need("password", "请输入密码");
        Account a = state.accounts.get(mobile);
        failIf(a == null, "账号不存在");
        failIf(!a.password.equals(password), "密码错误");
        state.issueToken(a);
        return ok("登录成功", m("memberId", a.memberId, "mobile", a.mobile, "uid", a.uid,
                "channelName", "keeper_" + a.memberId, "token", a.token, "member", m("job", a.job == null ? "" : a.job)));
    }

    private Object sendCode(Req r) {
        String mobile = r.need("userMobile", "请输入手机号");
        failIf(!MOBILE.matcher(mobile).matches(), "手机号格式不正确");
        String code = state.newCode(mobile);
        System.out.println("[standin] SMS to " + mobile + ": 验证码 " + code);
        return ok("验证码已发送", null);
    }

    private void checkCode(String mobile, String code) {
        failIf(!state.codeMatches(mobile, code), "验证码错误");
    }

    private static void checkPassword(String password, String confirm) {
        failIf(password.length() < 6 || password.length() > 12, "密码长度为6-12位");
        failIf(confirm != null && !password.equals(confirm), "两次输入的密码不一致");
    }

    private Object register(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        failIf(!MOBILE.matcher(mobile).matches(), "手机号格式不正确");
        failIf(state.accounts.containsKey(mobile), "该手机号已注册");
        checkCode(mobile, r.p("code"));
        String password = r.need("password", "请输入密码");
        checkPassword(password, r.need("comfirPassword", "请再次输入密码"));
        Account a = state.newAccount(mobile, password);
        state.codes.remove(mobile);
        state.issueToken(a);
        return ok("注册成功", m("token", a.token, "memberId", a.memberId, "mobile", a.mobile));
    }

    private Object resetPwd(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        Account a = state.accounts.get(mobile);
        failIf(a == null, "账号不存在");
        checkCode(mobile, r.p("code"));
        String password = r.need("password", "请输入新密码");
        checkPassword(password, r.need("comfirPassword", "请再次输入密码"));
        a.password = password;
        state.codes.remove(mobile);
        return ok("密码重置成功", null);
    }

    private Object updatePassword(Req r) {
        Account a = r.account();
        failIf(!a.password.equals(r.need("oldPassword", "请输入原密码")), "原密码错误");
        String password = r.need("newPassword", "请输入新密码");
        checkPassword(password, null);
        a.password = password;
        return ok("密码修改成功", m());
    }

    private static Map<String, Object> memberDetail(Account a) {
        return m("familyMemberId", a.memberId, "image", a.image, "role", a.role, "mobile", a.mobile, "inviteCode", a.inviteCode);
    }

    private Object updateMemberDetail(Req r) {
        Account a = r.account();
        failIf(r.p("image") == null && r.p("role") == null, "没有要修改的内容");
        a.image = r.or("image", a.image);
        a.role = r.p("role") == null ? a.role : r.need("role", "请选择角色");
        return ok("修改成功", memberDetail(a));
    }

    // ---- cared-for person ----

    private static String sex(String value) {
        failIf(!"0".equals(value) && !"1".equals(value), "性别参数错误");
        return value;
    }

    private static String age(String value) {
        failIf(value != null && !value.isEmpty() && !value.matches("\\d{1,3}"), "年龄格式不正确");
        return value;
    }

    private Object createGuarder(Req r) {
        Account a = r.account();
        String name = r.need("name", "请输入被看护人姓名");
        String sex = sex(r.p("sex"));
        age(r.p("age"));
        Guarder g = state.newGuarder(a.mobile);
        g.name = name;
        g.sex = sex;
        g.age = r.or("age", "");
        g.image = r.or("image", "");
        g.role = r.or("role", "");
        return ok("创建成功", m("id", g.id, "imageAvatar", g.image, "name", g.name));
    }

    private Object updateGuarder(Req r) {
        Guarder g = state.guarders.get(r.i("id", 0));
        failIf(g == null || g != state.guarderFor(r.account()), "被看护人不存在");
        g.name = r.p("name") == null ? g.name : r.need("name", "请输入被看护人姓名");
        g.sex = r.p("sex") == null ? g.sex : sex(r.p("sex"));
        g.age = age(r.or("age", g.age));
        g.image = r.or("image", g.image);
        g.role = r.or("role", g.role);
        return ok("修改成功", m("imageAvatar", g.image, "name", g.name));
    }

    private Object guarderCode(Req r) {
        Account a = r.account();
        Account inviter = state.byInviteCode(r.need("invitCode", "请输入邀请码"));
        failIf(inviter == null, "邀请码无效");
        failIf(inviter == a, "不能使用自己的邀请码");
        Device d = state.deviceOf(inviter.mobile);
        failIf(d == null, "该邀请码的用户尚未绑定设备");
        Device mine = state.deviceOf(a.mobile);
        if (mine == d) {
            return ok("您已在该亲友圈中", null);
        }
        failIf(mine != null, "您已绑定其他设备，请先解除绑定");
        d.members.put(a.mobile, "1");
        return ok("加入成功", null);
    }

    // ---- binding and Wi-Fi ----

    private Device knownDevice(String sn) {
        Device d = state.device(sn);
        if (d == null) {
            throw new Fail(CODE_NO_DEVICE, "设备不存在", null);
        }
        return d;
    }

    private Object bindDevice(Req r) {
        Account a = r.account();
        Device d = knownDevice(r.need("uuid", "设备编号不能为空"));
        state.pending.put(a.mobile, d.sn);
        if (a.mobile.equals(d.admin) || d.members.containsKey(a.mobile)) {
            return ok("设备已绑定", null);
        }
        if (d.admin != null) {
            throw new Fail(CODE_ALREADY_BOUND, "设备已被其他用户绑定", m("mobile", d.admin));
        }
        failIf(state.deviceOf(a.mobile) != null, "您已绑定其他设备，请先解除绑定");
        d.admin = a.mobile;
        return ok("绑定成功", null);
    }

    private Object isNetSuccess(Req r) {
        Account a = r.account();
        if (state.deviceOf(a.mobile) != null) {
            boolean reported = state.netReports.remove(a.mobile);
            return ok(reported ? "设备已联网" : "等待设备联网", m("hasBind", reported, "mobile", reported ? a.mobile : ""));
        }
        Device tried = state.device(state.pending.get(a.mobile));
        String owner = tried == null || tried.admin == null ? "" : tried.admin;
        return ok(owner.isEmpty() ? "等待设备联网" : "设备已被其他用户绑定", m("hasBind", false, "mobile", owner));
    }

    private Object netConnected(Req r) {
        Account a = r.account();
        Device d = knownDevice(r.need("sn", "设备编号不能为空"));
        String wifi = r.need("WName", "请选择WiFi");
        String mobile = r.p("mobile") == null || r.p("mobile").isEmpty() ? a.mobile : r.p("mobile");
        state.pending.put(a.mobile, d.sn);
        state.deviceConnects(d, wifi, mobile);
        return ok("配网信息已发送", null);
    }

    private Object cancelBind(Req r) {
        Account a = r.account();
        Device d = r.device();
        if (a.mobile.equals(d.admin)) {
            d.admin = null;
            d.members.clear();
        } else {
            d.members.remove(a.mobile);
        }
        state.pending.remove(a.mobile);
        state.netReports.remove(a.mobile);
        return ok("解绑成功", null);
    }

    // ---- device settings ----

    private Device myDevice(Req r, String sn) {
        Device mine = r.device();
        failIf(sn != null && !sn.isEmpty() && knownDevice(sn) != mine, "无权操作该设备");
        return mine;
    }

    private Object angle(Req r) {
        Device d = r.device();
        failIf(!d.online, "设备不在线");
        int step = r.i("angle", 5);
        String direction = r.need("direction", "请选择方向");
        switch (direction) {
            case "up": d.ud += step; break;
            case "down": d.ud -= step; break;
            case "left": d.lr -= step; break;
            case "right": d.lr += step; break;
            default: throw fail("方向参数错误");
        }
        return ok("调整成功", m("ud", d.ud, "lr", d.lr));
    }

    private static String phone(String value) {
        failIf(value != null && !value.isEmpty() && !MOBILE.matcher(value).matches(), "手机号格式不正确");
        return value;
    }

    private Object sosPeople(Req r) {
        Device d = r.device();
        d.onemobile = phone(r.or("oneMobile", d.onemobile));
        d.twomobile = phone(r.or("twoMobile", d.twomobile));
        d.threemobile = phone(r.or("threeMobile", d.threemobile));
        return ok("设置成功", null);
    }

    private Object sosPeopleQuery(Req r) {
        Device d = r.device();
        return ok("查询成功", m("sn", d.online ? d.sn : "", "oneMobile", d.onemobile, "twoMobile", d.twomobile,
                "threeMobile", d.threemobile, "deviceVersion", d.version, "updateStatus", d.updateStatus,
                "wifiName", d.online ? d.wifiName : "", "turnRemind", d.rollovertime,
                "breathMonitor", d.apneaswitch ? "1" : "0", "leaveBed", d.frombedtime, "size", d.sdcapacity));
    }

    private Object deviceInfo(Req r) {
        Device d = r.device();
        return ok("查询成功", m("onemobile", d.onemobile, "twomobile", d.twomobile, "threemobile", d.threemobile,
                "rollovertime", d.rollovertime, "frombedtime", d.frombedtime, "simphone", d.simphone,
                "sdcapacity", d.sdcapacity, "networkstatus", d.online ? d.networkstatus : "", "carestatus", d.carestatus,
                "apneaswitch", d.apneaswitch, "angle", d.angle, "dayAvgHeart", d.dayAvgHeart, "nightAvgHeart", d.nightAvgHeart));
    }

    /** A partial update of the fields sent; apneaswitch is always sent, so it is always set. */
    private Object updateDeviceInfo(Req r) {
        Device d = myDevice(r, r.p("sn"));
        // An empty number leaves its key as it is (the shortcut page sends only the keys it moves).
        String[] phones = {phone(orKeep(r, "onemobile", d.onemobile)), phone(orKeep(r, "twomobile", d.twomobile)),
                phone(orKeep(r, "threemobile", d.threemobile))};
        for (String key : new String[]{"rollovertime", "frombedtime", "sdcapacity"}) {
            failIf(r.p(key) != null && !r.p(key).matches("\\d{1,4}"), "参数格式不正确");
        }
        String simphone = r.p("simphone");
        failIf(simphone != null && !simphone.matches("\\+?[\\d ]{11,14}|[0-9A-Za-z]{20}"), "设备手机卡号格式不正确");
        d.onemobile = phones[0];
        d.twomobile = phones[1];
        d.threemobile = phones[2];
        d.rollovertime = r.or("rollovertime", d.rollovertime);
        d.frombedtime = r.or("frombedtime", d.frombedtime);
        d.sdcapacity = r.or("sdcapacity", d.sdcapacity);
        d.simphone = r.or("simphone", d.simphone);
        d.apneaswitch = "true".equalsIgnoreCase(r.p("apneaswitch")) || "1".equals(r.p("apneaswitch"));
        return ok("设置成功", null);
    }

    private static String orKeep(Req r, String name, String value) {
        return r.p(name) == null || r.p(name).isEmpty() ? value : r.p(name);
    }

    private Object checkUpdate(Req r) {
        Device d = myDevice(r, r.p("sn"));
        JsonObject ota = data.object("ota");
        boolean upToDate = ota == null || !ota.has("version") || ota.get("version").getAsString().equals(d.version);
        return upToDate ? ok("已是最新版本", null) : ok("发现新版本", ota);
    }

    private static Map<String, Object> videoToken(Account a, String channel) {
        String token = "006" + Integer.toHexString((channel + a.uid + System.nanoTime()).hashCode() & 0x7fffffff)
                + Long.toHexString(System.currentTimeMillis());
        return m("uid", a.uid, "channelName", channel, "token", token);
    }

    // ---- device-made data ----

    private boolean hasDevice(Req r) {
        return state.deviceOf(r.account().mobile) != null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Items recorded by now (not later than the current time), newest first. */
    private static List<JsonObject> recorded(JsonArray array, String timeKey) {
        String now = StandInData.now();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), timeKey).compareTo(now) <= 0) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, timeKey)).reversed());
        return out;
    }

    /** True when {@code time} lies in [from, to]; a bare date as {@code to} covers that day. */
    private static boolean inRange(String time, String from, String to) {
        if (from != null && !from.isEmpty() && time.compareTo(from) < 0) {
            return false;
        }
        return to == null || to.isEmpty() || time.compareTo(to.length() == 10 ? to + " 23:59:59" : to) <= 0;
    }

    private static JsonArray page(List<JsonObject> items, Req r, int defaultSize) {
        int size = Math.max(1, r.i("pageSize", defaultSize));
        int num = Math.max(1, r.i("pageNum", 1));
        JsonArray out = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(items.size(), num * size); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private Object lastSign(Req r) {
        if (!hasDevice(r)) {
            return ok("暂无数据", m("heart", null, "breathing", null, "heartRate", null));
        }
        JsonObject signs = data.object("signs");
        Map<String, Object> out = new LinkedHashMap<>();
        int id = 1;
        for (String type : new String[]{"heart", "breathing"}) {
            List<JsonObject> list = recorded(signs == null || !signs.has(type) ? new JsonArray() : signs.getAsJsonArray(type), "gatherTime");
            out.put(type, list.isEmpty() ? null : m("id", id++, "deviceId", 1, "signType", type,
                    "signValue", str(list.get(0), "signValue"), "gatherTime", str(list.get(0), "gatherTime")));
        }
        out.put("heartRate", out.get("heart"));
        return ok("查询成功", out);
    }

    private Object listSign(Req r) {
        String type = r.need("signType", "请选择体征类型");
        JsonObject signs = data.object("signs");
        failIf(signs == null || !signs.has(type), "不支持的体征类型");
        JsonArray out = new JsonArray();
        if (hasDevice(r)) {
            List<JsonObject> list = recorded(signs.getAsJsonArray(type), "gatherTime");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (inRange(str(list.get(i), "gatherTime"), r.p("startTime"), r.p("endTime"))) {
                    out.add(list.get(i));
                }
            }
        }
        return ok("查询成功", out);
    }

    private Object careMoments(Req r) {
        List<JsonObject> out = new ArrayList<>();
        if (hasDevice(r)) {
            String type = r.p("type") == null ? "" : r.p("type");
            String title = r.p("title") == null ? "" : r.p("title").trim();
            for (JsonObject o : recorded(data.array("careMoments"), "startTime")) {
                boolean typeOk = type.isEmpty() || type.equalsIgnoreCase("allday") || type.equals(str(o, "type"));
                if (typeOk && str(o, "title").contains(title)
                        && inRange(str(o, "startTime"), r.p("beginStartTime"), r.p("endStartTime"))) {
                    out.add(o);
                }
            }
        }
        return ok("查询成功", page(out, r, 20));
    }

    private JsonElement moment(Req r, int id) {
        r.device();
        return data.array("careMoments").asList().stream()
                .filter(e -> e.getAsJsonObject().get("id").getAsInt() == id).findFirst().orElse(null);
    }

    private Object timetable(Req r) {
        JsonObject t = data.object("timetable");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[]{"dayTimetableLogs", "dailyTimetableLogs"}) {
            JsonArray kept = new JsonArray();
            if (hasDevice(r) && t != null && t.has(key)) {
                String now = StandInData.now();
                for (JsonElement e : t.getAsJsonArray(key)) {
                    if (str(e.getAsJsonObject(), "starttime").compareTo(now) <= 0) {
                        kept.add(e);
                    }
                }
            }
            out.put(key, kept);
        }
        return ok("查询成功", out);
    }

    private Object uploadScore(Req r) {
        r.device();
        JsonObject log = state.sleepLog(r.i("id", 0));
        failIf(log == null, "睡眠记录不存在");
        int score = r.i("score", -1);
        failIf(score < 0 || score > 100, "评分需在0-100之间");
        log.addProperty("score", String.valueOf(score));
        log.addProperty("remark1", r.p("remark1") == null ? "" : r.p("remark1"));
        log.addProperty("remark2", r.p("remark2") == null ? "" : r.p("remark2"));
        return ok("评估已提交", null);
    }

    private Object messages(Req r) {
        List<JsonObject> out = new ArrayList<>();
        if (hasDevice(r)) {
            String type = r.p("messageType") == null ? "" : r.p("messageType");
            for (JsonObject o : recorded(data.array("messages"), "updateTime")) {
                if (type.isEmpty() || type.equals(str(o, "messageType"))) {
                    out.add(o);
                }
            }
        }
        return ok("查询成功", m("messageList", page(out, r, 20)));
    }

    // ---- family circle ----

    private Map<String, Object> familyMember(String mobile, String permission) {
        Account a = state.accounts.get(mobile);
        return m("mobile", mobile, "familyMemberId", a == null ? 0 : a.memberId, "image", a == null ? "" : a.image,
                "role", a == null ? "" : a.role, "permission", permission);
    }

    private Object family(Req r) {
        Device d = state.deviceOf(r.account().mobile);
        List<Object> others = new ArrayList<>();
        if (d != null) {
            d.members.forEach((mobile, permission) -> others.add(familyMember(mobile, permission)));
        }
        return ok("查询成功", m("memberDetailDto", d == null ? null : familyMember(d.admin, "1"), "memberDetailDtoList", others));
    }

    /** The mobile of the familyMemberId on the caller's device; the caller must be admin or that member. */
    private String memberOfMyDevice(Req r, Device d) {
        Account a = r.account();
        int id = r.i("familyMemberId", 0);
        for (String mobile : d.members.keySet()) {
            Account member = state.accounts.get(mobile);
            if (member != null && member.memberId == id) {
                failIf(!a.mobile.equals(d.admin) && !a.mobile.equals(mobile), "您不是管理员");
                return mobile;
            }
        }
        throw fail("该成员不在亲友圈中");
    }

    private Object reserveManage(Req r) {
        Device d = r.device();
        failIf(!r.account().mobile.equals(d.admin), "您不是管理员");
        String next = memberOfMyDevice(r, d);
        d.members.remove(next);
        d.members.put(d.admin, "1");
        d.admin = next;
        return ok("管理员已转交", null);
    }

    private Object permission(Req r) {
        Device d = r.device();
        failIf(!r.account().mobile.equals(d.admin), "您不是管理员");
        String permission = r.need("permission", "权限参数错误");
        failIf(!permission.equals("0") && !permission.equals("1"), "权限参数错误");
        d.members.put(memberOfMyDevice(r, d), permission);
        return ok("设置成功", null);
    }

    private Object removeMember(Req r) {
        Device d = r.device();
        d.members.remove(memberOfMyDevice(r, d));
        return ok("已移出亲友圈", null);
    }

    // ---- upload, payment, FAQ ----

    private Object upload(Req r) {
        Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return m("code", 1, "message", "请选择要上传的文件", "url", null);
        }
        String ext = file.name != null && file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')) : ".bin";
        file.name = "u" + (state.uploads.size() + 1) + "_" + Long.toHexString(System.currentTimeMillis()) + ext.toLowerCase();
        state.uploads.put(file.name, file);
        return m("code", 0, "message", "上传成功", "url", baseUrl + "uploads/" + file.name);
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        Upload u;
        synchronized (state) {
            u = state.uploads.get(name);
        }
        if (u != null) {
            send(ex, 200, u.contentType, u.bytes);
        } else if (name.startsWith("sample_") && name.endsWith(".png")) {
            send(ex, 200, "image/png", SAMPLE_PNG);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object rechargeOrder(Req r) {
        Account a = r.account();
        r.device();
        String type = r.need("rechargeType", "请选择支付方式");
        failIf(!type.equals("zhifubao") && !type.equals("weixin"), "不支持的支付方式");
        int amt = r.i("amt", 0);
        failIf(amt <= 0, "充值金额不正确");
        return ok("下单成功", state.newOrder(a.mobile, type, amt, StandInData.now()).id);
    }

    private Order unpaidOrder(Req r, String type) {
        Order o = state.orders.get(r.need("rechargeId", "订单号不能为空"));
        failIf(o == null || !o.mobile.equals(r.account().mobile), "订单不存在");
        failIf(o.paid, "订单已支付");
        failIf(!o.rechargeType.equals(type), "订单支付方式不匹配");
        return o;
    }

    private Object aliPay(Req r) {
        Order o = unpaidOrder(r, "zhifubao");
        String amount = String.format("%d.%02d", o.amt / 100, o.amt % 100);
        // Unlike a real Alipay order string, whose sign is an RSA2 signature made with the
        // merchant's private key over the sorted parameters, the sign here is only "STANDIN" plus
        // the hex hash code of the order id, so Alipay itself would reject it; the PayTask stub
        // records the string and never checks it.
        String info = "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + amount
                + "\",\"subject\":\"设备话费充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + o.createTime + "&version=1.0&sign=STANDIN" + Integer.toHexString(o.id.hashCode());
        return ok("获取成功", info);
    }

    private Object weChatPay(Req r) {
        Order o = unpaidOrder(r, "weixin");
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        // Unlike WeChat Pay, where the prepayid is issued by WeChat Pay and the sign is computed
        // over the other fields with the merchant's key, here the prepayid is made from the order
        // id without its first character and the sign is "STANDIN" plus the hex hash code of the
        // order id joined with the nonce.
        return ok("获取成功", m("appid", "wx0000000000000000", "partnerid", "1600000000",
                "prepayid", "wx" + o.id.substring(1), "noncestr", nonce,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "STANDIN" + Integer.toHexString((o.id + nonce).hashCode())));
    }

    private Object faq(Req r) {
        String question = r.p("title") == null ? "" : r.p("title").trim();
        JsonArray out = new JsonArray();
        if (!question.isEmpty()) {
            for (JsonElement e : data.array("faq")) {
                JsonObject o = e.getAsJsonObject();
                boolean match = str(o, "title").contains(question) || question.contains(str(o, "title"));
                if (!match && o.has("keywords")) {
                    for (JsonElement k : o.getAsJsonArray("keywords")) {
                        match |= question.contains(k.getAsString());
                    }
                }
                if (match) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("answer", str(o, "answer"));
                    out.add(answer);
                    break;
                }
            }
        }
        return ok(out.size() == 0 ? "未找到相关问题" : "查询成功", out);
    }

    // ---- SIM platform, phone area, pages ----

    private SimCard card(String mi) {
        if (mi == null || mi.trim().isEmpty()) {
            throw new Fail(1, "缺少参数", null);
        }
        SimCard s = state.sim(mi);
        if (s == null) {
            throw new Fail(CODE_SIM_UNKNOWN, "卡号不存在", null);
        }
        return s;
    }

    private Object setWhiteList(Req r) {
        SimCard s = card(r.p("mi"));
        String numbers = r.p("whiteMis");
        if (numbers == null || numbers.isEmpty()) {
            throw new Fail(1, "白名单号码不能为空", null);
        }
        for (String n : numbers.split(",")) {
            if (!MOBILE.matcher(n.trim()).matches()) {
                throw new Fail(1, "白名单号码格式不正确", null);
            }
            if ("1".equals(r.p("optType"))) {
                if (!s.whiteList.contains(n.trim())) {
                    s.whiteList.add(n.trim());
                }
            } else if ("2".equals(r.p("optType"))) {
                s.whiteList.remove(n.trim());
            } else {
                throw new Fail(1, "操作类型错误", null);
            }
        }
        return simOk(m("error", ""));
    }

    private Object operator(Req r) {
        String number = r.p("number") == null ? "" : r.p("number").trim();
        if (!MOBILE.matcher(number).matches()) {
            throw new Fail(1, "号码格式不正确", null);
        }
        JsonObject best = null;
        for (JsonElement e : data.array("phoneAreas")) {
            String prefix = str(e.getAsJsonObject(), "prefix");
            if (number.startsWith(prefix) && (best == null || prefix.length() > str(best, "prefix").length())) {
                best = e.getAsJsonObject();
            }
        }
        if (best == null) {
            throw new Fail(1, "未查询到号码归属地", null);
        }
        return m("code", 0, "data", m("province", str(best, "province"), "city", str(best, "city"), "sp", str(best, "sp")));
    }

    private static String protocolPage(String type) {
        String name = type == null || type.isEmpty() ? "服务协议"
                : type.equalsIgnoreCase("privacy") ? "用户隐私政策" : type;
        String text = name.contains("隐私")
                ? "我们重视您的个人信息保护。本《" + name + "》说明KeeperClient如何收集、使用和保护您的手机号、被看护人信息及设备数据。"
                : "欢迎使用KeeperClient。本《" + name + "》约定您与服务提供方之间关于账号注册、设备绑定与看护服务的权利和义务。";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1><p>" + text + "</p><p>type=" + (type == null ? "" : type) + "</p></body></html>";
    }
}
