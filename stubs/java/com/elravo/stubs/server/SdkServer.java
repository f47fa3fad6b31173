/*
 * Stand-in for the SDK's servers: the account (sign-in) server that com.elravo.game's requests
 * call, and the log, detect, DRPF, sauth, pay and protocol servers that com.elravo.sdk.base posts
 * to, plus the floating-window config and the small web pages the web views load. The real ones
 * are sign-in and billing services that can't be had here, so the tests and the start runs point
 * the SDK at this one, on a free loopback port (start() returns "http://127.0.0.1:PORT").
 *
 * It keeps devices, accounts, tokens, bindings, security e-mails, the codes it sends, real-name
 * records, roles, tickets, migrate codes, sdkuids and orders in memory, and computes every answer
 * from the request and what earlier requests left. Errors are a non-zero "code" with "msg" and
 * "alert_type". The pay server answers unpaid: only a test's own markPaid(sn) sets an order paid.
 * Mail and SMS can't be sent, so a test reads the code that "was sent" with lastCode(target).
 *
 * Paths (base = start()):
 *   account server   base + /api/..., /realname/api/..., /user_center/migrate_code/...
 *   logs, detect, DRPF, device info: any base + /log/NAME (each body is kept under NAME)
 *   aim               base + /aim
 *   sauth             UNISDK_JF_GAS3_URL = base + /gas  (get_sdkuid, client_sauth)
 *   GAS3 pay          UNISDK_JF_GAS3_URL = base + /gas  (query_product, create_order, check_order, get_ff_channel);
 *                     it sells gem_60, and what addProduct adds
 *   pay               base + /pay/createorder, /pay/queryorder, /pay/consumeorder
 *   protocol          COMPACT_URL = base + /protocol/latest_v51.json
 * consumeorder answers are signed SHA256withRSA with a key made at start: UNISDK_SERVER_KEY = payPublicKey().
 */
package com.elravo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    /** Raw error codes, as core.model.ServerCode reads them (SDK code in brackets). */
    public static final int CODE_REFUSED = 4000;         // wrong password or code, bad or taken input [10002]
    public static final int CODE_TOKEN_INVALID = 1001;   // wrong token for user_id [10005, isLogout]
    public static final int CODE_DEVICE_INVALID = 1003;  // device_id this server never issued [10005, isDeviceValid]
    public static final int CODE_NOT_EXIST = 1004;       // unknown user_id or guest account [isAccountNotExist]
    public static final int CODE_AGE_CHECK = 7999;       // login needs birthday and iso_code (only with ageCheck)
    public static final int CODE_REALNAME_WEB = 4002;    // real-name guide: use the web page (only with realnameWeb)

    /** The game_config object the config endpoint answers; a test may change it before the call. */
    public final JSONObject gameConfig;
    /** When true, a login of an account without a birthday answers 7999. */
    public volatile boolean ageCheck;
    /** When true, the real-name guide answers 4002. */
    public volatile boolean realnameWeb;
    /** Whether the floating window config answers enable=true. */
    public volatile boolean floatingEnabled = true;
    /** notify_guest_bind sent for accounts bound to a guest only: 0 none, 1 ask to bind, 2 must bind. */
    public volatile int guestBindNotice;
    /** The country the aim lookup reports for the caller's address (loopback has none). */
    public volatile String aimCountry = "JP";
    /** The protocol version served from COMPACT_URL; raise it to make the SDK ask again. */
    public volatile int protocolVersion = 1;
    /** The pay channel get_ff_channel names ("allysdk" sends orders through the ally channel; "" none). */
    public volatile String ffChannel = "";
    /** When true, get_ff_channel says pay_disabled and create_order refuses. */
    public volatile boolean payDisabled;

    private HttpServer http;
    private String base;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair payKeys;
    private int serial = 1000;

    private final Map<String, String> devicesByUuid = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    private final Map<String, Account> users = new LinkedHashMap<>();
    private final Map<String, String> owners = new HashMap<>();  // "type:platformId" -> uid
    private final Map<String, String> codes = new HashMap<>();   // "op:target" -> code
    private final Map<String, String> lastCodes = new HashMap<>(); // target -> code
    private final Map<String, String> tickets = new HashMap<>(); // ticket -> uid
    private final Map<String, String> migrateCodes = new HashMap<>(); // code -> uid
    private final Map<String, String[]> sdkUids = new HashMap<>(); // channel:udid -> {sdkuid, access_token}
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>(); // pid -> query_product entry
    private final Map<String, List<String>> received = new HashMap<>();

    static final class Account {
        String uid, token, loginToken, password, securityEmail = "", birthday, isoCode;
        final TreeMap<Integer, String> bound = new TreeMap<>(); // login type -> platform id
        final Map<String, String> roles = new LinkedHashMap<>();
        final Set<Integer> verifiedOps = new HashSet<>();        // e-mail steps passed (3, 6)
        String realname, idNum, idRegion, pendingRealname;
        boolean realnameDone;
    }

    static final class Order {
        String sn, bid, uid, roleid;
        boolean paid, consumed;
    }

    /** Thrown by a handler to answer an error envelope. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public SdkServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            payKeys = generator.generateKeyPair();
            gameConfig = new JSONObject("{\"debug_mode\":false,\"verify_status\":true,\"api_logout\":true,"
                    + "\"login_style\":1,\"login_page_style\":1,\"text\":{\"bind_user_description\":\"\","
                    + "\"switch_account_description\":\"\",\"load_user_confirm\":\"\",\"switch_other_accounts\":\"\","
                    + "\"switch_recent_accounts\":\"\"},\"account_type\":{\"guest\":{\"enable\":true},"
                    + "\"noah\":{\"enable\":true},\"migrate_code\":{\"enable\":false},\"unbind_account\":{\"enable\":true}},"
                    + "\"server_list\":{\"expire\":86400,\"version\":\"1\",\"domains\":[]},"
                    + "\"quick_login\":{\"enable\":false,\"show_host\":false},"
                    + "\"security_email\":{\"enable\":false,\"restore_type\":1},"
                    + "\"age_tips\":{\"enable\":false,\"age_level\":\"\",\"icon_url\":\"\",\"intro_url\":\"\"},"
                    + "\"jsbridge_whitelist\":[\"127.0.0.1\"],\"urlscheme_whitelist\":[],\"login\":{\"protocols\":[]}}");
            addProduct("gem_60", "60 gems", 0.99, "USD", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on a free loopback port and returns the base URL "http://127.0.0.1:PORT". */
    public synchronized String start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", this::handle);
            http.start();
            base = "http://127.0.0.1:" + http.getAddress().getPort();
            return base;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops outside the lock: stop waits for a request still being answered, which takes it. */
    public void stop() {
        HttpServer server;
        synchronized (this) {
            server = http;
            http = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return base;
    }

    /** Turns a channel of account_type on or off, e.g. setChannel("google", true). */
    public synchronized void setChannel(String name, boolean enable) {
        try {
            JSONObject types = gameConfig.getJSONObject("account_type");
            JSONObject channel = types.optJSONObject(name);
            if (channel == null) {
                channel = new JSONObject();
                types.put(name, channel);
            }
            channel.put("enable", enable);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code "sent" to an e-mail address or mobile number, or null. */
    public synchronized String lastCode(String target) {
        return target == null ? null : lastCodes.get(target.toLowerCase());
    }

    /** Sets an order paid; the only way an order becomes paid. Returns false for an unknown sn. */
    public synchronized boolean markPaid(String sn) {
        Order order = orders.get(sn);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    /** Adds or replaces a product query_product lists; channel is its pay channel ("" for the login channel). */
    public synchronized void addProduct(String pid, String name, double price, String currency, String channel) {
        try {
            products.put(pid, obj("pid", pid, "name", name, "price", price, "currency", currency,
                    "channel", channel, "sdk_pids", new JSONObject()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key (Base64 X.509) consumeorder answers are signed with: UNISDK_SERVER_KEY. */
    public String payPublicKey() {
        return Base64.getEncoder().encodeToString(payKeys.getPublic().getEncoded());
    }

    /** Bodies posted to base + /log/NAME (logs, detect, DRPF, device info), oldest first. */
    public synchronized List<String> received(String name) {
        List<String> list = received.get(name);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Roles uploaded for a user: role_id -> role_info. */
    public synchronized Map<String, String> roles(String uid) {
        Account account = users.get(uid);
        return account == null ? new HashMap<String, String>() : new LinkedHashMap<>(account.roles);
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = params(exchange);
            Object answer;
            synchronized (this) {
                try {
                    answer = route(path, p, exchange);
                } catch (Refusal r) {
                    answer = error(r.code, r.getMessage());
                } catch (JSONException | NumberFormatException e) {
                    answer = error(CODE_REFUSED, "Malformed parameter: " + e.getMessage());
                }
            }
            if (answer instanceof String) {
                String text = (String) answer;
                if (text.startsWith("<")) {
                    type = "text/html; charset=utf-8";
                } else if (!text.startsWith("{")) {
                    type = "text/plain; charset=utf-8";
                }
                body = text.getBytes(StandardCharsets.UTF_8);
            } else if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client went away
            }
            exchange.close();
        }
    }

    /** Query and body parameters merged; a JSON object body is flattened to its top-level keys. */
    private Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), p);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        String text = buffer.toString("UTF-8").trim();
        p.put("", text);
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, json.get(key).toString());
                }
            } catch (JSONException ignored) {
                // kept raw under ""
            }
        } else {
            decodeForm(text, p);
        }
        return p;
    }

    private static void decodeForm(String text, Map<String, String> p) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(key, value);
        }
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("alert_type", 2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    private Object route(String path, Map<String, String> p, HttpExchange exchange) throws Exception {
        if (path.startsWith("/log/")) {
            String name = path.substring(5);
            if (!received.containsKey(name)) {
                received.put(name, new ArrayList<String>());
            }
            received.get(name).add(p.get(""));
            return obj("code", 0);
        }
        if (path.startsWith("/api/users/login/") && !path.startsWith("/api/users/login/mobile/")
                && !path.equals("/api/users/login/noah/update_password")) {
            return login(path.substring("/api/users/login/".length()), p);
        }
        if (path.startsWith("/test/echo/")) {
            return "ok";
        }
        if (path.startsWith("/web/")) {
            return page(path.substring(5), "<p>" + esc(path.substring(5)) + "</p>");
        }
        switch (path) {
            case "/api/devices/init": return deviceInit(p);
            case "/api/games/config": return config(p);
            case "/api/games/user/info": return userInfo(p);
            case "/api/users/unbind": return unbind(p);
            case "/api/users/roles": return roles(p);
            case "/api/games/user_center/tab_config": return tabConfig(p);
            case "/api/games/floating_window/config": return floatingConfig(p);
            case "/api/minors/configs": return minorsConfig(p);
            case "/api/users/login/mobile/info": return mobileInfo(p, false);
            case "/api/users/login/mobile/send_verify_sms": return mobileInfo(p, true);
            case "/realname/api/realname/guide": return realnameGuide(p);
            case "/realname/api/realname/verify": return realnameVerify(p);
            case "/realname/api/realname/update": return realnameUpdate(p);
            case "/api/users/security_email/send_code": return sendEmailCode(p);
            case "/api/users/security_email/verify": return verifyEmail(p);
            case "/api/users/security_email/restore": return restoreEmail(p);
            case "/api/users/security_email/ticket": return ticket(p);
            case "/api/users/login/noah/update_password": return updatePassword(p);
            case "/user_center/migrate_code/generate": return webPage(path, p);
            case "/user_center/migrate_code/login": return migrateLogin(p);
            case "/api/games/user_center/outgoings/realname": return webPage(path, p);
            case "/api/help/review": return page("Help", "<p>Questions and answers about your account.</p>");
            case "/aim": return obj("ip", exchange.getRemoteAddress().getAddress().getHostAddress(), "country", aimCountry);
            case "/gas/get_sdkuid": return getSdkUid(p);
            case "/gas/client_sauth": return clientSauth(p);
            case "/gas/query_product": return queryProduct(p);
            case "/gas/create_order": return gasCreateOrder(p);
            case "/gas/check_order": return gasCheckOrder(p);
            case "/gas/get_ff_channel": return getFfChannel(p);
            case "/pay/createorder": return createOrder(p);
            case "/pay/queryorder": return queryOrder(p);
            case "/pay/consumeorder": return consumeOrder(p);
            default: return path.startsWith("/protocol/") ? protocol(path.substring(10)) : null;
        }
    }

    // ---- checks ----

    private String nextId(String prefix) {
        return prefix + (++serial);
    }

    private String secret() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(CODE_REFUSED, "Missing " + key + ".");
        }
        return value.trim();
    }

    private static boolean has(Map<String, String> p, String key) {
        String value = p.get(key);
        return value != null && !value.isEmpty();
    }

    /** A device_id, when the request sends one, must be one this server issued. */
    private void checkDevice(Map<String, String> p) {
        if (p.containsKey("device_id") && !devices.contains(p.get("device_id"))) {
            throw new Refusal(CODE_DEVICE_INVALID, "This device is not registered. Please try again.");
        }
    }

    /** The user named by user_id, whose token must match. */
    private Account user(Map<String, String> p) {
        checkDevice(p);
        Account account = users.get(need(p, "user_id"));
        if (account == null) {
            throw new Refusal(CODE_NOT_EXIST, "The account does not exist.");
        }
        if (!account.token.equals(p.get("token"))) {
            throw new Refusal(CODE_TOKEN_INVALID, "Your login has expired. Please log in again.");
        }
        return account;
    }

    private static boolean isEmail(String text) {
        return text != null && text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private void issueCode(int op, String target) {
        // Each code is six digits from SecureRandom, zero-padded (a draw of 4821 gives "004821").
        // No code expires with time in this stub. A code is removed only by useCode or by a
        // successful mobile login. A new send for the same op and target replaces the code kept
        // before it.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(op + ":" + target, code);
        lastCodes.put(target, code);
    }

    /** Consumes the code sent to target for op, or refuses. */
    private void useCode(int op, String target, String code) {
        String key = op + ":" + target;
        if (code == null || !code.equals(codes.get(key))) {
            throw new Refusal(CODE_REFUSED, "The verification code is wrong or has expired.");
        }
        codes.remove(key);
    }

    private Account byEmail(String email) {
        for (Account account : users.values()) {
            if (email.equalsIgnoreCase(account.securityEmail)) {
                return account;
            }
        }
        return null;
    }

    // ---- account server ----

    private Object deviceInit(Map<String, String> p) throws JSONException {
        String uuid = need(p, "uuid");
        need(p, "system_name");
        String id = devicesByUuid.get(uuid);
        if (id == null) {
            id = nextId("D");
            devicesByUuid.put(uuid, id);
            devices.add(id);
        }
        return obj("device", obj("id", id));
    }

    private Object config(Map<String, String> p) throws JSONException {
        JSONObject config = new JSONObject(gameConfig.toString());
        JSONObject serverList = config.optJSONObject("server_list");
        if (serverList == null) {
            serverList = obj("expire", 86400, "version", "1");
            config.put("server_list", serverList);
        }
        serverList.put("domains", new JSONArray().put(base));
        JSONObject mobile = config.getJSONObject("account_type").optJSONObject("mobile");
        if (mobile != null && mobile.has("country_codes")) {
            String hash = md5(mobile.get("country_codes").toString());
            mobile.put("country_codes_hash", hash);
            if (hash.equals(p.get("country_codes_hash"))) {
                mobile.remove("country_codes");
            }
        }
        return obj("code", 0, "game_config", config);
    }

    private static final int GUEST = 1, MOBILE = 20, NOAH = 21;

    private static int typeOf(String channel) {
        switch (channel) {
            case "guest": return GUEST;
            case "google": return 3;
            case "facebook": return 4;
            case "twitter": return 5;
            case "line": return 9;
            case "wechat": return 14;
            case "vk": return 17;
            case "qq": return 19;
            case "mobile": return MOBILE;
            case "noah": case "noah/register": return NOAH;
            default: return 0;
        }
    }

    /** The platform account id a login names; third-party tokens can't be checked here, only required. */
    private static String platformId(int type, Map<String, String> p) {
        switch (type) {
            // The stub never exchanges the Google auth code. The code's own text becomes the
            // platform id, so only the same auth_code sent again reaches the same account, and any
            // other code opens a new one.
            case 3: return "g-" + need(p, "auth_code");
            case 4: case 9: case 17: need(p, "access_token"); return need(p, "account");
            case 5: need(p, "auth_credential"); return need(p, "uid");
            case 14: return "wx-" + need(p, "code");
            case 19: need(p, "access_token"); return need(p, "openid");
            default: return null;
        }
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = nextId("U");
        account.token = secret();
        users.put(account.uid, account);
        return account;
    }

    private void bind(Account account, int type, String id) {
        String owner = owners.get(type + ":" + id);
        if (owner != null && !owner.equals(account.uid)) {
            throw new Refusal(CODE_REFUSED, "This account is already bound to another user.");
        }
        if (account.bound.containsKey(type) && !account.bound.get(type).equals(id)) {
            throw new Refusal(CODE_REFUSED, "This user already has an account of that type bound.");
        }
        account.bound.put(type, id);
        owners.put(type + ":" + id, account.uid);
    }

    private Object login(String channel, Map<String, String> p) throws JSONException {
        int type = typeOf(channel);
        if (type == 0 && !channel.equals("sdk_token")) {
            return null;
        }
        checkDevice(p);
        need(p, "device_id");
        Account target = null;
        Account binder = null;
        if (has(p, "bind_user_id")) {
            binder = users.get(p.get("bind_user_id"));
            if (binder == null) {
                throw new Refusal(CODE_NOT_EXIST, "The account does not exist.");
            }
            if (!binder.token.equals(p.get("bind_user_token"))) {
                throw new Refusal(CODE_TOKEN_INVALID, "Your login has expired. Please log in again.");
            }
        }
        String id = null;
        if (channel.equals("sdk_token")) {
            target = user(p);
        } else if (type == GUEST) {
            id = p.get("account");
            if (id == null || id.isEmpty()) {
                id = "G" + secret().substring(0, 12);
            } else if (!owners.containsKey(GUEST + ":" + id)) {
                throw new Refusal(CODE_NOT_EXIST, "The guest account does not exist.");
            }
        } else if (type == NOAH) {
            id = need(p, "username");
            String password = need(p, "password");
            String owner = owners.get(NOAH + ":" + id);
            if (channel.equals("noah/register")) {
                if (!isEmail(id) && !id.matches("[A-Za-z0-9]+")) {
                    throw new Refusal(CODE_REFUSED, "Please enter a valid account name.");
                }
                if (owner != null) {
                    throw new Refusal(CODE_REFUSED, "This account name is already registered.");
                }
                if (password.length() < 6) {
                    throw new Refusal(CODE_REFUSED, "The password must have at least 6 characters.");
                }
            } else if (owner == null) {
                throw new Refusal(CODE_REFUSED, "Wrong account or password.");
            } else if (!password.equals(users.get(owner).password)) {
                throw new Refusal(CODE_REFUSED, "Wrong account or password.");
            }
        } else if (type == MOBILE) {
            id = need(p, "mobile_num");
            // The mobile code is compared here but removed only after the login gets through. A
            // login refused later, for example by the age check, leaves the same code usable
            // again.
            if (!need(p, "verify_code").equals(codes.get("0:" + id))) {
                throw new Refusal(CODE_REFUSED, "The verification code is wrong or has expired.");
            }
        } else {
            id = platformId(type, p);
        }
        if (target == null) {
            String owner = owners.get(type + ":" + id);
            target = owner != null ? users.get(owner) : null;
        }
        Account checked = binder != null ? binder : target;
        if (ageCheck && (checked == null || checked.birthday == null)) {
            String birthday = p.get("birthday");
            if (!has(p, "iso_code") || birthday == null || !birthday.matches("\\d{2}-\\d{4}")) {
                throw new Refusal(CODE_AGE_CHECK, "Please enter your birthday and region.");
            }
        }
        if (binder != null) {
            if (target != null && target != binder) {
                throw new Refusal(CODE_REFUSED, "This account is already bound to another user.");
            }
            target = binder;
        }
        if (target == null) {
            target = newAccount();
        }
        if (id != null) {
            bind(target, type, id);
        }
        if (type == MOBILE) {
            codes.remove("0:" + id);
        }
        if (channel.equals("noah/register")) {
            target.password = p.get("password");
        }
        if (has(p, "iso_code") && p.get("birthday") != null && p.get("birthday").matches("\\d{2}-\\d{4}")) {
            target.birthday = p.get("birthday");
            target.isoCode = p.get("iso_code");
        }
        target.loginToken = secret();
        return obj("user", userJson(target), "confirm_message", "");
    }

    private JSONObject userJson(Account account) throws JSONException {
        JSONArray types = new JSONArray();
        JSONObject ids = new JSONObject();
        for (Map.Entry<Integer, String> entry : account.bound.entrySet()) {
            types.put(entry.getKey());
            ids.put(String.valueOf(entry.getKey()), new JSONArray().put(entry.getValue()));
        }
        String guest = account.bound.get(GUEST);
        return obj("id", account.uid, "account", guest == null ? "" : guest, "token", account.token,
                "login_token", account.loginToken, "security_email", account.securityEmail.isEmpty() ? JSONObject.NULL : account.securityEmail,
                "bound_account_types", types, "bound_account_ids", ids,
                "notify_guest_bind", account.bound.size() == 1 && guest != null ? guestBindNotice : 0, "unknown_bind_guide", 0,
                "minor_status", isMinor(account) ? 101 : 102, "age_status", isMinor(account) ? 1 : 2,
                "quick_login_enable", gameConfig.optJSONObject("quick_login") != null
                        && gameConfig.optJSONObject("quick_login").optBoolean("enable"),
                "security_email_bind_guide", false);
    }

    /** Under 18 by the birthday ("MM-yyyy") given at an age check. */
    private static boolean isMinor(Account account) {
        if (account.birthday == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(account.birthday.substring(0, 2));
        int year = Integer.parseInt(account.birthday.substring(3));
        // The age uses only month and year, by this server's clock. If the birth month is later
        // than the current month, one year is taken off. For example, born in month 11 eighteen
        // calendar years ago, checked in month 5, gives 18 - 1 = 17, so the account counts as a
        // minor.
        int age = now.get(Calendar.YEAR) - year - (now.get(Calendar.MONTH) + 1 < month ? 1 : 0);
        return age < 18;
    }

    private Object userInfo(Map<String, String> p) throws JSONException {
        Account account = user(p);
        JSONObject bound = new JSONObject();
        for (Map.Entry<Integer, String> entry : account.bound.entrySet()) {
            bound.put(String.valueOf(entry.getKey()),
                    obj("nickname", entry.getValue(), "ids", new JSONArray().put(entry.getValue())));
        }
        return obj("user", obj("security_email", account.securityEmail.isEmpty() ? JSONObject.NULL : account.securityEmail,
                "bound_accounts", bound));
    }

    private Object unbind(Map<String, String> p) throws JSONException {
        Account account = user(p);
        int type;
        try {
            type = Integer.parseInt(need(p, "type"));
        } catch (NumberFormatException e) {
            throw new Refusal(CODE_REFUSED, "Unknown account type.");
        }
        JSONObject unbindConfig = gameConfig.getJSONObject("account_type").optJSONObject("unbind_account");
        if (unbindConfig == null || !unbindConfig.optBoolean("enable")) {
            throw new Refusal(CODE_REFUSED, "Unbinding is not available.");
        }
        if (!account.bound.containsKey(type)) {
            throw new Refusal(CODE_REFUSED, "That account type is not bound.");
        }
        if (account.bound.size() == 1) {
            throw new Refusal(CODE_REFUSED, "The last bound account can't be unbound.");
        }
        owners.remove(type + ":" + account.bound.remove(type));
        if (type == NOAH) {
            account.password = null;
        }
        JSONObject user = userJson(account);
        return obj("user", obj("account", user.get("account"), "bound_account_types", user.get("bound_account_types"),
                "bound_account_ids", user.get("bound_account_ids")));
    }

    private Object roles(Map<String, String> p) throws JSONException {
        Account account = user(p);
        String roleId = need(p, "role_id");
        String info = p.get("role_info");
        if (info != null) {
            try {
                new JSONObject(info);
            } catch (JSONException e) {
                throw new Refusal(CODE_REFUSED, "role_info is not a JSON object.");
            }
        }
        account.roles.put(roleId, info);
        return obj("code", 0);
    }

    private static JSONObject tab(String key, String text, String url) throws JSONException {
        return obj("key", key, "text", text, "type", 0, "status", 0, "open_method", 2, "url", url == null ? "" : url,
                "icon", "", "force_show", true, "entrance", new JSONArray());
    }

    private Object tabConfig(Map<String, String> p) throws JSONException {
        checkDevice(p);
        Account account = has(p, "user_id") ? user(p) : null;
        boolean emailOn = gameConfig.optJSONObject("security_email") != null
                && gameConfig.optJSONObject("security_email").optBoolean("enable");
        JSONArray entrance = new JSONArray();
        if (account != null) {
            entrance.put(tab("bind", "Bind account", null));
            if (emailOn) {
                entrance.put(tab("security_email", "Security e-mail", null));
            }
        }
        if (emailOn) {
            entrance.put(tab("restore_account", "Restore account", null));
        }
        entrance.put(tab("help", "Help", base + "/api/help/review"));
        if (account != null) {
            entrance.put(tab("logout", "Log out", null));
        }
        JSONObject home = tab("home", "Home", null).put("entrance", entrance);
        JSONArray tabs = new JSONArray().put(home).put(tab("switch", "Switch account", null));
        if (account != null) {
            tabs.put(tab("account_manage", "Account", base + "/web/account_manage?user_id=" + account.uid));
        }
        return obj("user_center", obj("tab", tabs));
    }

    private Object floatingConfig(Map<String, String> p) throws JSONException {
        checkDevice(p);
        if (has(p, "user_id")) {
            user(p);
        }
        JSONArray entrance = new JSONArray()
                .put(obj("key", "usercenter", "url", "", "text", "User center", "icon", "", "status", 1, "open_type", 1))
                .put(obj("key", "feedback", "url", base + "/web/feedback", "text", "Feedback", "icon", "", "status", 0, "open_type", 0))
                .put(obj("key", "agreement", "url", base + "/web/agreement", "text", "Agreement", "icon", "", "status", 0, "open_type", 0));
        return obj("code", 0, "alert_type", 0, "enable", floatingEnabled, "entrance", entrance);
    }

    private static final String[][] COUNTRIES = {{"JP", "Japan"}, {"US", "United States"}, {"KR", "Korea"}, {"CN", "China"}};

    private static JSONArray countries() {
        JSONArray list = new JSONArray();
        for (String[] row : COUNTRIES) {
            list.put(new JSONArray().put(row[0]).put(row[1]));
        }
        return list;
    }

    private Object minorsConfig(Map<String, String> p) throws JSONException {
        checkDevice(p);
        need(p, "device_id");
        return obj("country_codes", countries());
    }

    private Object mobileInfo(Map<String, String> p, boolean send) throws JSONException {
        checkDevice(p);
        String number = need(p, "mobile_num");
        // A number is accepted by its form alone: an optional "+", then 5 to 20 digits, spaces or
        // hyphens. No number is checked as reachable.
        if (!number.matches("\\+?[0-9 -]{5,20}")) {
            throw new Refusal(CODE_REFUSED, "Please enter a valid mobile number.");
        }
        if (send) {
            issueCode(0, number);
        }
        return obj("code", 0, "is_new", !owners.containsKey(MOBILE + ":" + number));
    }

    // ---- real name ----

    private Object realnameGuide(Map<String, String> p) throws JSONException {
        user(p);
        if (realnameWeb) {
            throw new Refusal(CODE_REALNAME_WEB, "Please verify your real name on the web page.");
        }
        JSONObject answer = obj("guide_text", "Please enter your real name and ID number.",
                "rules_detail", "Your details are only used to verify your age.",
                "ownership_confirm", "I confirm these details are mine.");
        String hash = md5(countries().toString());
        if (!hash.equals(p.get("country_codes_hash"))) {
            answer.put("country_codes", countries()).put("country_codes_hash", hash);
        }
        return answer;
    }

    private Object realnameVerify(Map<String, String> p) throws JSONException {
        Account account = user(p);
        String name = need(p, "realname");
        String idNum = need(p, "id_num");
        need(p, "id_region");
        if (idNum.length() < 6) {
            throw new Refusal(CODE_REFUSED, "The ID number is not valid.");
        }
        account.pendingRealname = name + "\n" + idNum;
        // The ID is judged only by its form, and nothing is looked up. Seventeen digits plus a
        // digit or X read as an ID card with need_aas false. Anything else of six or more
        // characters reads as a passport with need_aas true.
        boolean idCard = idNum.matches("\\d{17}[\\dXx]");
        return obj("realname_type", idCard ? "id_card" : "passport", "need_aas", !idCard);
    }

    private Object realnameUpdate(Map<String, String> p) throws JSONException {
        Account account = user(p);
        String name = need(p, "realname");
        String idNum = need(p, "id_num");
        if (!(name + "\n" + idNum).equals(account.pendingRealname)) {
            throw new Refusal(CODE_REFUSED, "Please verify these details first.");
        }
        account.realname = name;
        account.idNum = idNum;
        account.idRegion = need(p, "id_region");
        account.realnameDone = true;
        account.pendingRealname = null;
        return obj("code", 0, "realname_status", 1);
    }

    // ---- security e-mail and passwords ----

    private Account optionalUser(Map<String, String> p) {
        return has(p, "token") ? user(p) : null;
    }

    private static Account needUser(Account account) {
        if (account == null) {
            throw new Refusal(CODE_TOKEN_INVALID, "Please log in first.");
        }
        return account;
    }

    private static int opType(Map<String, String> p) {
        try {
            return Integer.parseInt(need(p, "op_type"));
        } catch (NumberFormatException e) {
            throw new Refusal(CODE_REFUSED, "Unknown op_type.");
        }
    }

    private static Account needEmail(Account account) {
        if (account.securityEmail.isEmpty()) {
            throw new Refusal(CODE_REFUSED, "No security e-mail is set.");
        }
        return account;
    }

    /** op_type: 1 set, 2 new address of a change, 3 current address, 4 restore, 5 unbind, 6 and 7 password reset. */
    private Object sendEmailCode(Map<String, String> p) throws JSONException {
        checkDevice(p);
        Account account = optionalUser(p);
        int op = opType(p);
        String email = p.get("email");
        String target;
        if (op == 1 || op == 2) {
            needUser(account);
            if (!isEmail(email)) {
                throw new Refusal(CODE_REFUSED, "Please enter a valid e-mail address.");
            }
            if (op == 1 && !account.securityEmail.isEmpty()) {
                throw new Refusal(CODE_REFUSED, "A security e-mail is already set.");
            }
            if (op == 2 && !account.verifiedOps.contains(3)) {
                throw new Refusal(CODE_REFUSED, "Please verify the current e-mail address first.");
            }
            Account owner = byEmail(email);
            if (owner != null) {
                throw new Refusal(CODE_REFUSED, "This e-mail address is already in use.");
            }
            target = email;
        } else if (op == 3 || op == 5 || op == 6) {
            target = needEmail(needUser(account)).securityEmail;
            if (op == 6 && has(p, "email") && !email.equalsIgnoreCase(target)) {
                throw new Refusal(CODE_REFUSED, "This is not the security e-mail of the account.");
            }
        } else if (op == 4 || op == 7) {
            if (!isEmail(email)) {
                throw new Refusal(CODE_REFUSED, "Please enter a valid e-mail address.");
            }
            Account owner = op == 4 ? byEmail(email) : noahOwner(email);
            if (owner == null) {
                throw new Refusal(CODE_REFUSED, "No account uses this e-mail address.");
            }
            target = email;
        } else {
            throw new Refusal(CODE_REFUSED, "Unknown op_type.");
        }
        issueCode(op, target.toLowerCase());
        return obj("msg", "A verification code was sent to " + target + ".");
    }

    /** The account with a Noah login for this address (as user name, or as its security e-mail). */
    private Account noahOwner(String email) {
        String owner = owners.get(NOAH + ":" + email);
        if (owner != null) {
            return users.get(owner);
        }
        Account account = byEmail(email);
        return account != null && account.password != null ? account : null;
    }

    private Object verifyEmail(Map<String, String> p) throws JSONException {
        Account account = user(p);
        int op = opType(p);
        String code = p.get("verify_code");
        if (op == 1 || op == 2) {
            String email = need(p, "email");
            if (op == 2 && !account.verifiedOps.contains(3)) {
                throw new Refusal(CODE_REFUSED, "Please verify the current e-mail address first.");
            }
            useCode(op, email.toLowerCase(), code);
            account.securityEmail = email;
            account.verifiedOps.remove(3);
        } else if (op == 3 || op == 5 || op == 6) {
            useCode(op, needEmail(account).securityEmail.toLowerCase(), code);
            if (op == 5) {
                account.securityEmail = "";
            } else {
                account.verifiedOps.add(op);
            }
        } else {
            throw new Refusal(CODE_REFUSED, "Unknown op_type.");
        }
        return obj("code", 0, "msg", "", "security_email", account.securityEmail);
    }

    private Object restoreEmail(Map<String, String> p) throws JSONException {
        checkDevice(p);
        String email = need(p, "email");
        useCode(4, email.toLowerCase(), p.get("verify_code"));
        Account account = byEmail(email);
        if (account == null) {
            throw new Refusal(CODE_REFUSED, "No account uses this e-mail address.");
        }
        return obj("user_id", account.uid, "sdk_token", account.token,
                "msg", "Account " + account.uid + " was found. Log in with it?");
    }

    private Object ticket(Map<String, String> p) throws JSONException {
        checkDevice(p);
        if (opType(p) != 7) {
            throw new Refusal(CODE_REFUSED, "Unknown op_type.");
        }
        String email = need(p, "email");
        useCode(7, email.toLowerCase(), p.get("verify_code"));
        Account account = noahOwner(email);
        if (account == null) {
            throw new Refusal(CODE_REFUSED, "No account uses this e-mail address.");
        }
        String ticket = secret();
        tickets.put(ticket, account.uid);
        return obj("ticket", ticket);
    }

    private Object updatePassword(Map<String, String> p) throws JSONException {
        checkDevice(p);
        String password = need(p, "password");
        int op = opType(p);
        Account account;
        if (op == 1) {
            String uid = tickets.remove(need(p, "ticket"));
            if (uid == null) {
                throw new Refusal(CODE_REFUSED, "The reset link has expired. Please start again.");
            }
            account = users.get(uid);
        } else if (op == 2) {
            account = user(p);
            if (account.password == null || !account.password.equals(p.get("old_password"))) {
                throw new Refusal(CODE_REFUSED, "The old password is wrong.");
            }
        } else if (op == 3) {
            account = user(p);
            if (!account.verifiedOps.remove(6)) {
                throw new Refusal(CODE_REFUSED, "Please verify your security e-mail first.");
            }
        } else {
            throw new Refusal(CODE_REFUSED, "Unknown op_type.");
        }
        String username = account.bound.get(NOAH);
        if (username == null) {
            throw new Refusal(CODE_REFUSED, "This account has no password login.");
        }
        if (password.length() < 6) {
            throw new Refusal(CODE_REFUSED, "The password must have at least 6 characters.");
        }
        account.password = password;
        return obj("username", username);
    }

    // ---- web pages ----

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A small page; bridge(method, arg1) hands a message to the SDK through the NoahCHJSBridge that
     * the SDK injects, once it is there.
     */
    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><script>function bridge(m,a){if(window.NoahCHJSBridge){NoahCHJSBridge.call(m,a);}"
                + "else{setTimeout(function(){bridge(m,a);},100);}}"
                + "</script></head><body><h3>" + esc(title) + "</h3>" + content
                + "<p><button onclick=\"bridge('closeWindow')\">Close</button></p></body></html>";
    }

    /** A web view page; a refusal shows as a page that reports it through the bridge's onError. */
    private Object webPage(String path, Map<String, String> p) throws JSONException {
        try {
            return path.endsWith("/generate") ? migratePage(p) : realnamePage(p);
        } catch (Refusal r) {
            String error = obj("code", r.code, "msg", r.getMessage()).toString();
            return page("Error", "<p>" + esc(r.getMessage()) + "</p><script>bridge('onError','"
                    + error.replace("\\", "\\\\").replace("'", "\\'") + "');</script>");
        }
    }

    /** With user_id: issues a migrate code for that user. Without: a form to log in with one. */
    private Object migratePage(Map<String, String> p) {
        checkDevice(p);
        if (!has(p, "user_id")) {
            return page("Log in with a migrate code", "<form onsubmit=\"var x=new XMLHttpRequest();"
                    + "x.open('POST','login',false);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                    + "x.send('device_id=" + esc(p.get("device_id")) + "&code='+encodeURIComponent(this.code.value));"
                    + "var r=JSON.parse(x.responseText);if(r.code){bridge('toast',JSON.stringify({msg:r.msg}));}"
                    + "else{bridge('onUserLogin',x.responseText);}return false;\">"
                    + "<input name=\"code\" placeholder=\"Migrate code\"><button>Log in</button></form>");
        }
        Account account = users.get(p.get("user_id"));
        if (account == null) {
            throw new Refusal(CODE_NOT_EXIST, "The account does not exist.");
        }
        migrateCodes.values().remove(account.uid);
        String code = secret().substring(0, 10).toUpperCase();
        migrateCodes.put(code, account.uid);
        return page("Your migrate code", "<p id=\"code\">" + code + "</p><p>Enter it on the new device to move this account."
                + "</p><button onclick=\"bridge('saveMigrateCode','" + code + "')\">Save</button>");
    }

    /** Logs in with a migrate code (single use); answers the login JSON the page hands to onUserLogin. */
    private Object migrateLogin(Map<String, String> p) throws JSONException {
        checkDevice(p);
        String uid = migrateCodes.remove(need(p, "code").toUpperCase());
        if (uid == null) {
            throw new Refusal(CODE_REFUSED, "The migrate code is wrong or was already used.");
        }
        Account account = users.get(uid);
        account.loginToken = secret();
        return obj("user", userJson(account), "confirm_message", "");
    }

    private Object realnamePage(Map<String, String> p) {
        Account account = user(p);
        String state = account.realnameDone ? "<p>Real name verified: " + esc(account.realname) + "</p>"
                : "<p>Your real name is not verified yet.</p>";
        return page("Real name", state + "<button onclick=\"bridge('onRealnameVerify',JSON.stringify({status:"
                + (account.realnameDone ? 2 : 0) + "}))\">Done</button>");
    }

    // ---- sauth ----

    private Object getSdkUid(Map<String, String> p) throws JSONException {
        String key = need(p, "login_channel") + ":" + need(p, "udid");
        need(p, "gameid");
        String[] entry = sdkUids.get(key);
        if (entry == null) {
            entry = new String[] {nextId("S"), secret()};
            sdkUids.put(key, entry);
        }
        // expires_in is a fixed "86400" in this stub. The access_token kept for this channel:udid
        // is never expired or rotated. The refresh_token and gas_token are fresh randoms that no
        // later request checks.
        String loginJson = obj("access_token", entry[1], "expires_in", "86400", "refresh_token", secret()).toString();
        return obj("code", 200, "sdkuid", entry[0], "gas_token", secret(),
                "unisdk_login_json", Base64.getEncoder().encodeToString(loginJson.getBytes(StandardCharsets.UTF_8)));
    }

    /** Checks sessionid against what this server issued to sdkuid: a login_token, or a get_sdkuid access_token. */
    private Object clientSauth(Map<String, String> p) throws JSONException {
        String sdkuid = p.get("sdkuid");
        String session = p.get("sessionid");
        need(p, "gameid");
        boolean valid = false;
        Account account = sdkuid == null ? null : users.get(sdkuid);
        if (account != null) {
            valid = account.loginToken != null && account.loginToken.equals(session);
        } else {
            for (String[] entry : sdkUids.values()) {
                // The whole map is scanned, and any get_sdkuid entry whose sdkuid and token both
                // match makes the session valid. A sdkuid that names a user is checked only
                // against that user's latest login_token, so each new login ends the session of
                // the one before.
                valid |= entry[0].equals(sdkuid) && entry[1].equals(session);
            }
        }
        if (!valid) {
            return obj("code", 401, "msg", "Session is not valid.");
        }
        JSONObject loginJson = obj("aid", String.valueOf(Math.abs(sdkuid.hashCode())), "sdkuid", sdkuid,
                "gas_token", secret(), "username", sdkuid + "@" + p.get("platform") + "." + p.get("login_channel"),
                "access_token", session, "expires_in", "86400", "refresh_token", secret());
        if (account != null && account.realnameDone) {
            loginJson.put("realname_msg", obj("realname_status", "1", "is_adult", isMinor(account) ? "0" : "1"));
        }
        return obj("code", 200, "unisdk_login_json",
                Base64.getEncoder().encodeToString(loginJson.toString().getBytes(StandardCharsets.UTF_8)));
    }

    // ---- pay (unpaid unless a test calls markPaid) ----

    private Object createOrder(Map<String, String> p) throws JSONException {
        String bid = p.get("bid");
        String uid = p.get("uid");
        int count;
        try {
            count = Integer.parseInt(p.get("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (bid == null || bid.isEmpty() || uid == null || uid.isEmpty() || count < 1) {
            return obj("code", 400, "subcode", 0, "err", "Missing product, user or count.", "msg",
                    "The order could not be created.", "popup", "1");
        }
        Order order = new Order();
        order.sn = nextId("SN");
        order.bid = bid;
        order.uid = uid;
        order.roleid = p.get("roleid");
        orders.put(order.sn, order);
        return obj("code", 200, "subcode", 0, "sn", order.sn, "etc", "", "sdkOrderId", order.sn);
    }

    private Object queryOrder(Map<String, String> p) throws JSONException {
        Order order = orders.get(p.get("sn"));
        if (order == null || !order.uid.equals(p.get("uid"))) {
            return obj("code", 404, "msg", "Unknown order.");
        }
        return order.paid ? obj("code", 200, "sn", order.sn) : obj("code", 402, "sn", order.sn, "msg", "The order is not paid.");
    }

    /** orderinfo keys are "roleid,sn": paid orders come back as success (once), unknown ones as invalid. */
    private Object consumeOrder(Map<String, String> p) throws Exception {
        String roleid = need(p, "roleid");
        JSONObject info = new JSONObject(need(p, "orderinfo"));
        JSONObject success = new JSONObject();
        JSONObject expired = new JSONObject();
        JSONObject invalid = new JSONObject();
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Order order = orders.get(key.substring(key.lastIndexOf(',') + 1));
            if (order == null || !roleid.equals(order.roleid)) {
                invalid.put(key, obj("bid", "", "sn", key.substring(key.lastIndexOf(',') + 1)));
            } else if (order.paid && order.consumed) {
                expired.put(key, obj("bid", order.bid, "sn", order.sn));
            } else if (order.paid) {
                order.consumed = true;
                success.put(key, obj("bid", order.bid, "sn", order.sn));
            }
        }
        Base64.Encoder b64 = Base64.getEncoder();
        String s = b64.encodeToString(success.toString().getBytes(StandardCharsets.UTF_8));
        String e = b64.encodeToString(expired.toString().getBytes(StandardCharsets.UTF_8));
        String i = b64.encodeToString(invalid.toString().getBytes(StandardCharsets.UTF_8));
        String encrypted = p.containsKey("encrypted") ? p.get("encrypted") : "";
        String privateParam = need(p, "privateparam");
        String content = "code=200&roleid=" + roleid + "&success=" + s + "&expired=" + e + "&invalid=" + i
                + "&encryptedold=" + encrypted + "&encryptednew=" + encrypted + "&privateparam=" + privateParam;
        // The signature covers exactly this "key=value&..." string, in this order, with the Base64
        // parts as sent. A check with payPublicKey() passes only if it rebuilds the same string
        // byte for byte.
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(payKeys.getPrivate());
        signer.update(content.getBytes(StandardCharsets.UTF_8));
        return obj("code", 200, "roleid", roleid, "privateparam", privateParam, "success", s, "expired", e,
                "invalid", i, "encryptedold", encrypted, "encryptednew", encrypted, "sign", b64.encodeToString(signer.sign()));
    }

    // ---- GAS3 pay (unpaid unless a test calls markPaid) ----

    /** The SDK sends unset props as String.valueOf(null): "null" counts as missing. */
    private static boolean missing(Map<String, String> p, String key) {
        return !has(p, key) || "null".equals(p.get(key));
    }

    /** A refusal the SDK shows in a dialog (popup "1"). */
    private static JSONObject payRefusal(int code, String msg) throws JSONException {
        return obj("code", code, "subcode", 0, "msg", msg, "popup", "1");
    }

    private Object queryProduct(Map<String, String> p) throws JSONException {
        if (missing(p, "gameid")) {
            return payRefusal(400, "Missing gameid.");
        }
        return obj("code", 200, "products", new JSONArray(products.values()));
    }

    private Object gasCreateOrder(Map<String, String> p) throws JSONException {
        int count;
        try {
            count = Integer.parseInt(p.get("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (missing(p, "gameid") || missing(p, "uid") || count < 1) {
            return payRefusal(400, "Missing game, user or count.");
        }
        if (!products.containsKey(p.get("pid"))) {
            return payRefusal(404, "The product does not exist.");
        }
        if (payDisabled) {
            return payRefusal(403, "Paying is off for this account.");
        }
        Order order = new Order();
        order.sn = nextId("SN");
        order.bid = p.get("pid");
        order.uid = p.get("uid");
        order.roleid = p.get("roleid");
        orders.put(order.sn, order);
        return obj("code", 200, "subcode", 0, "msg", "", "sn", order.sn, "etc", "", "sdkOrderId", order.sn);
    }

    /** status 0 while unpaid, 1 once markPaid; another user's order is unknown. */
    private Object gasCheckOrder(Map<String, String> p) throws JSONException {
        Order order = orders.get(p.get("sn"));
        if (order == null || !order.uid.equals(p.get("uid"))) {
            return obj("code", 404, "msg", "Unknown order.");
        }
        return obj("code", 200, "sn", order.sn, "status", order.paid ? 1 : 0);
    }

    private Object getFfChannel(Map<String, String> p) throws JSONException {
        if (missing(p, "gameid") || missing(p, "uid")) {
            return payRefusal(400, "Missing gameid or uid.");
        }
        return obj("code", 200, "channel", ffChannel, "pay_disabled", payDisabled);
    }

    // ---- protocol ----

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String protocolText(String name) {
        return "Protocol " + name + ", version " + protocolVersion + ".\nBy playing you accept these terms.";
    }

    /** latest_v51.json (base), license.json and privacy.json, each pointing at its Base64 text. */
    private Object protocol(String name) throws JSONException {
        if (name.startsWith("text/")) {
            String text = protocolText(name.substring(5));
            return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }
        String sort = name.equals("latest_v51.json") ? "base" : name.replace(".json", "");
        if (!sort.equals("base") && !sort.equals("license") && !sort.equals("privacy")) {
            return null;
        }
        String textUrl = base + "/protocol/text/" + sort;
        JSONObject json = obj("VersionId", obj("Id", sort.equals("base") ? 1 : sort.equals("license") ? 2 : 3),
                "Id", protocolVersion, "IsMinorChange", false,
                "i18n", obj("unisdk_protocol_title", "User agreement", "unisdk_protocol_confirm", "Confirm",
                        "unisdk_protocol_accept", "Accept", "unisdk_protocol_reject", "Reject"),
                "FullTextBase64HttpsUrl", textUrl, "Hash", md5(protocolText(sort)));
        if (sort.equals("base")) {
            json.put("FullTextThanksBase64HttpsUrl", textUrl + "-thanks").put("HashThanks", md5(protocolText(sort + "-thanks")));
            json.put("FullTextUpdateBase64HttpsUrl", textUrl + "-update").put("HashUpdate", md5(protocolText(sort + "-update")));
            json.put("SubProtocol", new JSONArray()
                    .put(obj("ProtocolName", "\u7528\u6237\u534f\u8bae", "ProtocolUrl", base + "/protocol/license.json"))
                    .put(obj("ProtocolName", "\u9690\u79c1\u653f\u7b56", "ProtocolUrl", base + "/protocol/privacy.json")));
        }
        return json;
    }
}
