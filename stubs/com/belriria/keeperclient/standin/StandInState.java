/*
 * Stand-in backend (not the real care backend, which commands the devices): the in-memory state
 * it keeps for the app's flows. Every access goes through StandInBackend while holding this
 * object's lock.
 */
package com.belriria.keeperclient.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StandInState {

    /** A member account (the app's user). */
    public static final class Account {
        public String mobile, password, token;
        public int memberId, uid;
        public String role = "", job = "", image = "", nickname = "", inviteCode;
        /** Push registration id (appBindAlias), last setAppLoginStatus type ("no" on logout). */
        public String regId, loginStatus;
    }

    /** The cared-for person an account created; owner is that account's mobile, sex "0"/"1". */
    public static final class Guarder {
        public int id;
        public String owner, image = "", role = "", name = "", sex = "0", age = "";
    }

    /** A care device: binding, family circle (admin = first binder) and settings. */
    public static final class Device {
        public String sn, wifiName = "", version = "", updateStatus = "0";
        public boolean online;
        /** Mobile of the admin; null while unbound. */
        public String admin;
        /** The other family members: mobile -> permission ("0"/"1"). */
        public Map<String, String> members = new LinkedHashMap<>();
        public String onemobile = "", twomobile = "", threemobile = "", rollovertime = "120", frombedtime = "30";
        public String simphone = "", sdcapacity = "32", networkstatus = "", carestatus = "", angle = "0";
        public String dayAvgHeart = "", nightAvgHeart = "";
        public boolean apneaswitch;
        /** Camera position moved by the angle requests. */
        public int ud, lr;
        /** Care moments pushed to the device ("id") and its playback controls ("id direction seconds"). */
        public List<String> momentPushes = new ArrayList<>();
    }

    /** A recharge order (amt in fen); created unpaid, only a test marks it paid. */
    public static final class Order {
        public String id, rechargeType, mobile, createTime;
        public int amt;
        public boolean paid;
    }

    /** A SIM card of the SIM platform, with its voice white list. */
    public static final class SimCard {
        public String iccid, msisdn, productName, usedVoice, productVoice, residueVoice, usedData, productData, residueData;
        public List<String> whiteList = new ArrayList<>();
    }

    /** A file received by the upload path. */
    public static final class Upload {
        public String name, contentType;
        public byte[] bytes;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<Integer, Guarder> guarders = new LinkedHashMap<>();
    /** Mobile -> SN of the device it last tried to bind or configure. */
    final Map<String, String> pending = new HashMap<>();
    /** Mobiles whose device has reported a network connection that their app has not been told of. */
    final Set<String> netReports = new HashSet<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<SimCard> sims = new ArrayList<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Sleep logs, kept here because the score upload changes them. */
    final JsonArray sleepLogs;
    private int nextMemberId = 10001;
    private int nextUid = 20001;
    private int nextGuarderId = 3001;
    private int nextOrder = 1;

    StandInState(StandInData data) {
        for (Account a : list(data.array("accounts"), Account.class)) {
            putAccount(a);
        }
        for (Guarder g : list(data.array("guarders"), Guarder.class)) {
            guarders.put(g.id, g);
            nextGuarderId = Math.max(nextGuarderId, g.id + 1);
        }
        for (Device d : list(data.array("devices"), Device.class)) {
            devices.put(norm(d.sn), d);
        }
        sims.addAll(list(data.array("simCards"), SimCard.class));
        sleepLogs = data.array("sleepLogs");
    }

    private static <T> List<T> list(JsonArray array, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(GSON.fromJson(e, type));
        }
        return out;
    }

    /** A deep copy, so a test reads a snapshot and the server keeps its own object. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        return value == null ? null : (T) GSON.fromJson(GSON.toJson(value), value.getClass());
    }

    /** The SN without the "YESEN_" hotspot prefix, so both forms find the same device. */
    static String norm(String sn) {
        String value = sn == null ? "" : sn.trim();
        return value.startsWith("YESEN_") ? value.substring(6) : value;
    }

    Account putAccount(Account a) {
        if (a.memberId == 0) {
            a.memberId = nextMemberId;
        }
        if (a.uid == 0) {
            a.uid = nextUid;
        }
        nextMemberId = Math.max(nextMemberId, a.memberId + 1);
        nextUid = Math.max(nextUid, a.uid + 1);
        if (a.inviteCode == null || a.inviteCode.isEmpty()) {
            a.inviteCode = newInviteCode();
        }
        accounts.put(a.mobile, a);
        if (a.token != null && !a.token.isEmpty()) {
            tokens.put(a.token, a.mobile);
        }
        return a;
    }

    Account newAccount(String mobile, String password) {
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        return putAccount(a);
    }

    private String newInviteCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
            }
            if (byInviteCode(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    Account byInviteCode(String code) {
        return accounts.values().stream().filter(a -> code.equalsIgnoreCase(a.inviteCode)).findFirst().orElse(null);
    }

    Account byToken(String token) {
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : accounts.get(mobile);
    }

    /** Gives the account a new token; the previous one stops working. */
    String issueToken(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.token, a.mobile);
        return a.token;
    }

    void expireToken(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
            a.token = null;
        }
    }

    String newCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(mobile, code);
        return code;
    }

    boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    Device device(String sn) {
        return sn == null ? null : devices.get(norm(sn));
    }

    /** The device the mobile is admin or member of, or null. */
    Device deviceOf(String mobile) {
        return devices.values().stream().filter(d -> mobile.equals(d.admin) || d.members.containsKey(mobile))
                .findFirst().orElse(null);
    }

    Device addDevice(String sn) {
        Device d = new Device();
        d.sn = sn;
        d.online = true;
        d.networkstatus = "WiFi";
        devices.put(norm(sn), d);
        return d;
    }

    /**
     * What the device does once it has Wi-Fi credentials: it goes online and, when no one owns it
     * yet, binds itself to the account of the mobile it was given (as the QR code carries it). When
     * it is that account's device, the account is due to be told of it.
     */
    void deviceConnects(Device d, String wifiName, String mobile) {
        d.online = true;
        d.wifiName = wifiName == null ? "" : wifiName;
        d.networkstatus = "WiFi";
        if (mobile != null && accounts.containsKey(mobile)) {
            pending.put(mobile, d.sn);
            if (d.admin == null && deviceOf(mobile) == null) {
                d.admin = mobile;
            }
            if (deviceOf(mobile) == d) {
                netReports.add(mobile);
            }
        }
    }

    /** The guarder the account created, else the one of its device's admin. */
    Guarder guarderFor(Account a) {
        Guarder own = guarderOwnedBy(a.mobile);
        if (own != null) {
            return own;
        }
        Device d = deviceOf(a.mobile);
        return d == null || d.admin == null ? null : guarderOwnedBy(d.admin);
    }

    Guarder guarderOwnedBy(String mobile) {
        return guarders.values().stream().filter(g -> mobile.equals(g.owner)).findFirst().orElse(null);
    }

    Guarder newGuarder(String owner) {
        Guarder old = guarderOwnedBy(owner);
        if (old != null) {
            guarders.remove(old.id);
        }
        Guarder g = new Guarder();
        g.id = nextGuarderId++;
        g.owner = owner;
        guarders.put(g.id, g);
        return g;
    }

    Order newOrder(String mobile, String type, int amt, String now) {
        Order o = new Order();
        o.id = "R" + now.replaceAll("\\D", "") + String.format("%04d", nextOrder++);
        o.mobile = mobile;
        o.rechargeType = type;
        o.amt = amt;
        o.createTime = now;
        orders.put(o.id, o);
        return o;
    }

    /** The card whose ICCID or number is {@code mi} (a +86/86 prefix is ignored). */
    SimCard sim(String mi) {
        String number = mi == null ? "" : mi.replace(" ", "").replace("+", "").replaceFirst("^86(?=1\\d{10}$)", "");
        return sims.stream().filter(s -> number.equals(s.iccid) || number.equals(s.msisdn)).findFirst().orElse(null);
    }

    JsonObject sleepLog(int id) {
        for (JsonElement e : sleepLogs) {
            if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
