/*
 * Stand-in for the app's server (the real service is not available). A small HTTP server on the
 * JDK's com.sun.net.httpserver that answers every path the app calls, whatever the host in the URL,
 * in the app's {"status_code":0,"message":"...","data":...} form. Its state is held in memory, one
 * copy per instance, seeded from seed.json beside this file (class path resource
 * /com/telvara/standin/seed.json); every answer is computed from that state and from what the
 * request sends.
 *
 * Run:   java -cp <classes>:<gson.jar> com.telvara.standin.ApiServer <port> [bind-address]
 * Tests: ApiServer server = ApiServer.start(0); ... server.port() ... server.stop();
 */
package com.telvara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject db;
    /** The signed-in account: the first seeded account until a login names another. */
    private JsonObject me;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private ApiServer(String host, int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/com/telvara/standin/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        me = db.getAsJsonArray("accounts").get(0).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer("127.0.0.1", port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Test set-up (no app path changes it): sets a number of the base profile of the account with this mobile. */
    public synchronized void setBaseProfile(String mobile, String key, int value) {
        account(mobile).getAsJsonObject("base_profile").addProperty(key, value);
    }

    /** Test set-up (the days pass, no app path changes it): the current day of the learning red packet of the account with this mobile. */
    public synchronized void setRedPacketDay(String mobile, int day) {
        account(mobile).getAsJsonObject("redPacket").addProperty("currentDay", day);
    }

    /** Test set-up (the review is the server's, no app path changes it): the identity check's status of the account with this mobile. */
    public synchronized void setCertificationStatus(String mobile, int status) {
        account(mobile).getAsJsonObject("authentication_profile").addProperty("certification_status", status);
    }

    /** Test set-up (no app path adds one): adds an invitee to the invitations of the account with this mobile. */
    public synchronized void addInvitation(String mobile, String targetMobile, String certificationStatus) {
        arr(account(mobile), "invitations").add(obj("id", String.valueOf(nextId++), "certification_status", certificationStatus,
                "target_mobile", targetMobile, "invitation_award", "10"));
    }

    /** How many times the account with this mobile reminded the invitee of this invitation to certify. */
    public synchronized int reminded(String mobile, String invitationId) {
        return i(find(arr(account(mobile), "invitations"), "id", invitationId), "reminded");
    }

    /** The SMS code last "sent" (printed) to this mobile, or null: what the user reads on the phone. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The contents of the feedback received, oldest first. */
    public synchronized List<String> feedback() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("feedback")) out.add(s(e.getAsJsonObject(), "content"));
        return out;
    }

    /** The bookings (org/enrol) the server has kept, oldest first: id, org_id, course_id, mobile, created_at. */
    public synchronized JsonArray bookings() {
        return db.getAsJsonArray("bookings").deepCopy();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer s = new ApiServer(args.length > 1 ? args[1] : "127.0.0.1", port);
        System.out.println("[standin] server stand-in listening on " + s.server.getAddress());
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // A path that starts with "//" (such as "//sys/faq/detail/3") parses as an authority.
            String path = normalize(uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath());
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), p);
            Object[] upload = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path);
                }
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, bytes == null ? 404 : 200, type == null ? "application/octet-stream" : type, bytes == null ? new byte[0] : bytes);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6).replaceAll("[<>&\"]", "");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                        + name + "</h3></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/file") || path.equals("/upload")) {
                // The client's uploadFile hands the body on as the file's URL, so the URL is the whole answer.
                if (upload == null) {
                    sendJson(ex, 400, err(40001, "没有收到文件"));
                    return;
                }
                String name = String.valueOf(upload[0]).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                String key;
                synchronized (this) {
                    key = "/files/" + (nextId++) + "/" + (name.isEmpty() ? "file" : name);
                    files.put(key, (byte[]) upload[1]);
                }
                send(ex, 200, "text/plain; charset=utf-8", (base + key).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer;
                synchronized (this) {
                    answer = route(path, p);
                }
                sendJson(ex, answer == null ? 404 : 200, absolute(answer == null ? err(40400, "unknown path " + path) : answer, base));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, err(50000, String.valueOf(e)));
        }
    }

    /** Folds repeated slashes and drops an API version prefix such as /v1.9 or /v20. */
    static String normalize(String raw) throws IOException {
        String path = URLDecoder.decode(raw == null ? "/" : raw, "UTF-8").replaceAll("/{2,}", "/");
        path = path.replaceFirst("^/v\\d+(\\.\\d+)*(?=/)", "");
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> p) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads form or multipart parameters into p; returns {fileName, bytes} of a sent file, or null. */
    private static Object[] parseBody(String type, byte[] body, Map<String, String> p) throws IOException {
        String ct = type == null ? "" : type.toLowerCase();
        if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!m.find()) return null;
            Object[] file = null;
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(head, "name"), fileName = attr(head, "filename");
                if (fileName != null) {
                    if (file == null) file = new Object[]{fileName, bytes};
                } else if (name != null) {
                    p.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            return file;
        }
        parseForm(new String(body, StandardCharsets.UTF_8), p);
        return null;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A small solid PNG whose colour follows the name, so that every seeded image URL loads. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f)).getRGB();
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A copy of the answer where the server's own paths (/page/, /img/, /files/) become absolute URLs. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), absolute(en.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (v.startsWith("/page/") || v.startsWith("/img/") || v.startsWith("/files/")) return new JsonPrimitive(base + v);
        }
        return e;
    }

    // ------------------------------------------------------------------ routes

    private JsonObject route(String path, Map<String, String> p) {
        switch (path) {
            case "/sys/index": return home();
            case "/user/profile": return ok(profile(me));
            case "/sys/city": return ok(db.get("city"));
            case "/org/index": return studyOrgs(p);
            case "/sys/school": {
                String name = p.getOrDefault("name", "");
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("schools")) if (s(e.getAsJsonObject(), "school_name").contains(name)) all.add(e);
                return ok(page(all, p));
            }
            case "/sys/invitation": return ok(obj("invitation_url", s(db, "invitation_page") + "?mobile=" + s(me, "mobile")));
            case "/user/invitation_list": return ok(page(list(arr(me, "invitations")), p));
            case "/user/income_and_expenditure": {
                List<JsonElement> all = list(arr(me, "wallet"));
                Collections.reverse(all);
                JsonObject body = page(all, p);
                body.addProperty("rule_page_url", s(db, "wallet_rule_page_url"));
                return ok(body);
            }
            case "/sys/message": {
                List<JsonElement> all = list(db.getAsJsonArray("messages"));
                Collections.reverse(all);
                return ok(page(all, p));
            }
            case "/sys/faq": return ok(page(list(db.getAsJsonArray("faq")), p));
            case "/user/withdraw": return withdraw(p);
            case "/user/check_in": return checkIn(p);
            case "/user/update_profile": return updateProfile(p);
            case "/user/update_authentication": return updateAuthentication(p);
            case "/org/enrol": return book(p);
            case "/org_account/enrol_order": return createEnrolOrder(p);
            case "/org_account/enrol_order_list": {
                if (orgId(me) <= 0) return err(60003, "非机构账户无法访问");
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("enrol_orders")) {
                    if (s(e.getAsJsonObject(), "org_id").equals(String.valueOf(orgId(me)))) all.add(0, e);
                }
                return ok(page(all, p));
            }
            case "/org_account/start_class": return startClass(p);
            case "/org_account/end_class": return endClass(p);
            case "/login": return login(p);
            case "/requestSmsCode": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) return err(40001, "手机号格式不正确");
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(mobile, code);
                System.out.println("[standin] SMS code for " + mobile + ": " + code);
                return resp(0, "验证码已发送", JsonNull.INSTANCE);
            }
            case "/resetPassword": {
                JsonObject acc = account(p.get("mobile"));
                if (acc == null) return err(422, "该手机号未注册");
                if (!codeMatches(p)) return err(40005, "验证码错误");
                String password = p.getOrDefault("password", "");
                if (password.length() < 6) return err(40001, "密码至少6位");
                acc.addProperty("password", password);
                smsCodes.remove(s(acc, "mobile"));
                return resp(0, "密码已重置", JsonNull.INSTANCE);
            }
            case "/sys/feedback": {
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) return err(40001, "反馈内容不能为空");
                JsonObject f = obj("id", String.valueOf(nextId++), "mobile", s(me, "mobile"), "content", content,
                        "contact", p.getOrDefault("contact", ""), "created_at", now());
                db.getAsJsonArray("feedback").add(f);
                return resp(0, "感谢您的反馈", obj("id", s(f, "id")));
            }
            case "/task/redPacket": return redPacketInfo();
            case "/task/redPacket/receive": return receiveRedPacket();
            case "/task/taskForm/list": return phases(p.get("formId"));
            case "/task/todayList":
            case "/task/useCard":
            case "/task/beginTask": return task(path, p.get("itemId"));
            case "/group/detail": return groupDetail(p.get("id"));
            case "/comment/filled": return filledComment(p);
            case "/comment/submit": return submitComment(p);
            default:
        }
        String[] seg = path.split("/");
        if (seg.length == 0) return null;
        String id = seg[seg.length - 1];
        String parent = path.substring(0, path.length() - id.length());
        switch (parent) {
            case "/org/detail/": {
                JsonObject org = find(db.getAsJsonArray("orgs"), "id", id);
                if (org == null) return err(40004, "机构不存在");
                return ok(obj("id", s(org, "id"), "logo", s(org, "logo"), "name", s(org, "name"), "intro", s(org, "intro"),
                        "cover", org.get("cover"), "org_detail_url", s(org, "org_detail_url"), "org_share_url", s(org, "org_share_url")));
            }
            case "/org/course/": {
                JsonObject org = find(db.getAsJsonArray("orgs"), "id", id);
                if (org == null) return err(40004, "机构不存在");
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement c : org.getAsJsonArray("courses")) {
                    JsonObject oc = c.getAsJsonObject().deepCopy();
                    oc.addProperty("org_id", id);
                    oc.remove("agio");
                    all.add(oc);
                }
                return ok(page(all, p));
            }
            case "/user/withdraw_detail/": {
                JsonObject w = find(arr(me, "withdrawals"), "id", id);
                return w == null ? err(40004, "提现记录不存在") : ok(w);
            }
            case "/sys/faq/detail/": {
                JsonObject q = find(db.getAsJsonArray("faq"), "id", id);
                return q == null ? err(40004, "问题不存在") : ok(q);
            }
            case "/sys/message/mark/": {
                JsonObject m = find(db.getAsJsonArray("messages"), "id", id);
                if (m == null) return resp(40004, "消息不存在", new JsonPrimitive(false));
                m.addProperty("status", "1");
                return ok(new JsonPrimitive(true));
            }
            case "/sys/remind/certificate/": {
                JsonObject inv = find(arr(me, "invitations"), "id", id);
                if (inv == null) return err(40004, "邀请记录不存在");
                if ("2".equals(s(inv, "certification_status"))) return err(60008, "该好友已完成认证");
                inv.addProperty("reminded", i(inv, "reminded") + 1);
                return resp(0, "已提醒好友尽快认证", JsonNull.INSTANCE);
            }
            case "/update/": {
                JsonObject up = db.getAsJsonObject("upgrade");
                if (num(id) < num(s(up, "version_code"))) return ok(up);
                return resp(0, "已是最新版本", JsonNull.INSTANCE);
            }
            default: return null;
        }
    }

    private JsonObject home() {
        JsonObject h = db.getAsJsonObject("home").deepCopy();
        JsonObject base = me.getAsJsonObject("base_profile");
        BigDecimal once = BigDecimal.valueOf(h.get("check_in_once_amount").getAsDouble());
        BigDecimal remaining = dec(s(base, "remaining_cashback_amount"));
        if (i(base, "period") <= 0 || remaining.signum() <= 0) once = BigDecimal.ZERO;
        h.addProperty("check_in_once_amount", once.min(remaining.max(BigDecimal.ZERO)).doubleValue());
        h.add("personalInfo", profile(me));
        return ok(h);
    }

    private JsonObject profile(JsonObject acc) {
        JsonObject base = acc.getAsJsonObject("base_profile").deepCopy();
        base.addProperty("invitation_count", String.valueOf(arr(acc, "invitations").size()));
        int unread = 0;
        for (JsonElement m : db.getAsJsonArray("messages")) if ("0".equals(s(m.getAsJsonObject(), "status"))) unread++;
        base.addProperty("unread_message_count", unread);
        return obj("base_profile", base, "authentication_profile", acc.getAsJsonObject("authentication_profile").deepCopy());
    }

    private JsonObject studyOrgs(Map<String, String> p) {
        String city = p.getOrDefault("city", "");
        if (city.isEmpty()) city = s(db, "default_city");
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("orgs")) {
            JsonObject org = e.getAsJsonObject();
            if (!city.equals(s(org, "city"))) continue;
            JsonArray courses = new JsonArray();
            for (JsonElement c : org.getAsJsonArray("courses")) {
                JsonObject co = c.getAsJsonObject();
                courses.add(obj("id", s(co, "id"), "name", s(co, "name"), "agio", s(co, "agio"), "price", s(co, "price")));
            }
            all.add(obj("id", s(org, "id"), "logo", s(org, "logo"), "name", s(org, "name"), "intro", s(org, "intro"), "course", courses));
        }
        JsonObject study = db.getAsJsonObject("study").deepCopy();
        study.add("org", page(all, p));
        return ok(study);
    }

    private JsonObject withdraw(Map<String, String> p) {
        BigDecimal amount = dec(p.getOrDefault("amount", ""));
        if (amount.signum() <= 0) return err(40001, "提现金额无效");
        JsonObject base = me.getAsJsonObject("base_profile"), auth = me.getAsJsonObject("authentication_profile");
        BigDecimal balance = dec(s(base, "account_balance"));
        if (i(auth, "certification_status") != 2) return err(60002, "用户未认证");
        if (balance.compareTo(BigDecimal.valueOf(100)) < 0) return err(60005, "您的余额不足100，未获得提现资格");
        if (amount.compareTo(balance) > 0) return err(50016, "账户余额不足");
        base.addProperty("account_balance", money(balance.subtract(amount)));
        String id = String.valueOf(nextId++), time = now();
        arr(me, "withdrawals").add(obj("id", id, "uid", s(me, "id"), "name", s(auth, "real_name"), "mobile", s(me, "mobile"),
                "zhifubao_account", s(auth, "zhifubao_account"), "withdraw_amount", money(amount), "status", "0",
                "created_at", time, "updated_at", time));
        JsonObject r = record(me, "2", "-", amount, "提现");
        r.addProperty("withdraw_id", id);
        r.addProperty("withdraw_status", "0");
        return resp(0, "提现申请已提交", obj("account_balance", s(base, "account_balance"), "withdraw_id", id));
    }

    private JsonObject checkIn(Map<String, String> p) {
        JsonObject base = me.getAsJsonObject("base_profile");
        if (orgId(me) > 0) return err(60003, "该功能对机构账户不适用");
        if (i(me.getAsJsonObject("authentication_profile"), "certification_status") != 2) return err(60002, "用户未认证");
        if (i(base, "is_pay_course") != 1) return err(60006, "您还未获得签到奖励资格");
        JsonObject cls = null;
        for (JsonElement e : db.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("open").getAsBoolean() && s(c, "check_in_code").equals(p.getOrDefault("check_in_code", ""))) cls = c;
        }
        if (cls == null) return err(50025, "签到码无效或课程已结束");
        for (JsonElement m : arr(cls, "checked_in")) if (m.getAsString().equals(s(me, "mobile"))) return err(50028, "本节课已打卡");
        BigDecimal once = BigDecimal.valueOf(db.getAsJsonObject("home").get("check_in_once_amount").getAsDouble());
        BigDecimal remaining = dec(s(base, "remaining_cashback_amount"));
        int period = i(base, "period");
        if (period <= 0 || remaining.signum() <= 0) return err(60007, "您的上课打卡奖励已全部领取完毕");
        BigDecimal amount = once.min(remaining);
        arr(cls, "checked_in").add(s(me, "mobile"));
        base.addProperty("account_balance", money(dec(s(base, "account_balance")).add(amount)));
        base.addProperty("remaining_cashback_amount", money(remaining.subtract(amount)));
        base.addProperty("period", period - 1);
        base.addProperty("check_in_status", 1);
        record(me, "3", "+", amount, "上课打卡");
        // check_in_once_amount is the next check-in's amount, as the home answer gives it: 0 once no period or reward is left.
        BigDecimal next = period - 1 <= 0 ? BigDecimal.ZERO : once.min(remaining.subtract(amount));
        return resp(0, "打卡成功", obj("account_balance", s(base, "account_balance"),
                "remaining_cashback_amount", s(base, "remaining_cashback_amount"), "check_in_once_amount", next.doubleValue(),
                "current_check_in_amount", amount.doubleValue(), "period", period - 1));
    }

    private JsonObject updateProfile(Map<String, String> p) {
        JsonObject base = me.getAsJsonObject("base_profile");
        boolean changed = false;
        for (String k : new String[]{"avatar", "name", "sex"}) {
            String v = p.getOrDefault(k, "").trim();
            if (!v.isEmpty()) {
                base.addProperty(k, v);
                changed = true;
            }
        }
        return changed ? ok(profile(me)) : err(40001, "没有要修改的资料");
    }

    private JsonObject updateAuthentication(Map<String, String> p) {
        JsonObject auth = me.getAsJsonObject("authentication_profile");
        String[] keys = {"real_name", "birthday", "school", "major", "zhifubao_account", "certification_picture"};
        for (String k : keys) if (p.getOrDefault(k, "").trim().isEmpty()) return err(40001, "认证资料不完整");
        for (String k : keys) auth.addProperty(k, p.get(k).trim());
        auth.addProperty("certification_status", 1);
        auth.addProperty("certification_time", now());
        return resp(0, "认证资料已提交，等待审核", auth.deepCopy());
    }

    private JsonObject book(Map<String, String> p) {
        JsonObject org = find(db.getAsJsonArray("orgs"), "id", p.get("org_id"));
        if (org == null) return err(40004, "机构不存在");
        String courseId = p.getOrDefault("course_id", "");
        if (!courseId.isEmpty() && find(org.getAsJsonArray("courses"), "id", courseId) == null) return err(40004, "课程不存在");
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) return err(40001, "手机号格式不正确");
        JsonObject b = obj("id", String.valueOf(nextId++), "org_id", s(org, "id"), "course_id", courseId, "mobile", mobile, "created_at", now());
        db.getAsJsonArray("bookings").add(b);
        int count = 0;
        for (JsonElement e : db.getAsJsonArray("bookings")) if (s(e.getAsJsonObject(), "org_id").equals(s(org, "id"))) count++;
        return resp(0, "预约成功", obj("id", s(b, "id"), "enrol_count", count));
    }

    private JsonObject createEnrolOrder(Map<String, String> p) {
        if (orgId(me) <= 0) return err(60003, "非机构账户无法访问");
        for (String k : new String[]{"name", "mobile", "course_id", "tuition_amount", "pay_tuition_time"}) {
            if (p.getOrDefault(k, "").trim().isEmpty()) return err(40001, "报名信息不完整");
        }
        if (account(p.get("mobile")) == null) return err(422, "该手机号未注册");
        JsonObject[] oc = course(p.get("course_id"));
        if (oc[1] == null || num(s(oc[0], "id")) != orgId(me)) return err(40004, "课程不存在");
        JsonObject course = oc[1];
        JsonObject order = obj("id", String.valueOf(nextId++), "org_id", String.valueOf(orgId(me)), "course_id", s(course, "id"),
                "course_name", s(course, "name"), "name", p.get("name").trim(), "mobile", p.get("mobile"), "status", "0",
                "tuition_amount", p.get("tuition_amount"), "pay_tuition_time", p.get("pay_tuition_time"));
        db.getAsJsonArray("enrol_orders").add(order);
        return resp(0, "提交成功", order.deepCopy());
    }

    private JsonObject startClass(Map<String, String> p) {
        if (orgId(me) <= 0) return err(60003, "非机构账户无法访问");
        // One open class per organisation: starting again answers the open one.
        JsonObject open = openClass();
        if (open != null) return resp(0, "开课成功", classInfo(open));
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (find(db.getAsJsonArray("classes"), "check_in_code", code) != null);
        JsonObject c = obj("id", String.valueOf(nextId++), "org_id", String.valueOf(orgId(me)),
                "check_in_code", code, "start_time", now(), "end_time", "", "open", true);
        db.getAsJsonArray("classes").add(c);
        return resp(0, "开课成功", classInfo(c));
    }

    private JsonObject endClass(Map<String, String> p) {
        if (orgId(me) <= 0) return err(60003, "非机构账户无法访问");
        // Without an id, the organisation's open class ends.
        JsonObject c = p.containsKey("id") ? find(db.getAsJsonArray("classes"), "id", p.get("id")) : openClass();
        if (c == null || num(s(c, "org_id")) != orgId(me)) return err(40004, "课程不存在");
        if (!c.get("open").getAsBoolean()) return err(50025, "课程已结束");
        c.addProperty("open", false);
        c.addProperty("end_time", now());
        return resp(0, "结课成功", classInfo(c));
    }

    private JsonObject openClass() {
        for (JsonElement e : db.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (num(s(c, "org_id")) == orgId(me) && c.get("open").getAsBoolean()) return c;
        }
        return null;
    }

    private static JsonObject classInfo(JsonObject c) {
        return obj("id", s(c, "id"), "check_in_code", s(c, "check_in_code"), "start_time", s(c, "start_time"),
                "end_time", s(c, "end_time"), "current_time", now(), "checked_in_count", arr(c, "checked_in").size());
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject acc = account(p.get("mobile"));
        if (acc == null) return err(422, "该手机号未注册");
        if (!s(acc, "password").equals(p.getOrDefault("password", ""))) return err(40003, "手机号或密码错误");
        me = acc;
        // The login screen reads data as a map of strings: the tokens and the user's name.
        JsonObject data = tokens(acc);
        data.addProperty("username", s(acc.getAsJsonObject("base_profile"), "name"));
        return resp(0, "登录成功", data);
    }

    private boolean codeMatches(Map<String, String> p) {
        String sent = smsCodes.get(p.getOrDefault("mobile", ""));
        return sent != null && sent.equals(p.get("code"));
    }

    private JsonObject tokens(JsonObject acc) {
        return obj("access_token", "standin-" + s(acc, "mobile") + "-" + (nextId++), "refresh_token", "standin-refresh-" + s(acc, "mobile"));
    }

    // ------------------------------------------------------------------ red packets, group buying, comments

    /** The refusal of the learning red packet for the current account, or null when it may take part. */
    private String redPacketRefusal() {
        if (orgId(me) > 0 || !me.has("redPacket")) return "学习红包仅对学生账户开放";
        if (i(me.getAsJsonObject("authentication_profile"), "certification_status") != 2) return "完成学生认证后才能参加学习红包";
        return null;
    }

    private JsonObject redPacketInfo() {
        String refusal = redPacketRefusal();
        if (refusal != null) return resp(80004, refusal, obj("status_code", 80004, "status_message", refusal));
        JsonObject rp = me.getAsJsonObject("redPacket");
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonElement ph : rp.getAsJsonArray("phases")) {
            for (JsonElement t : ph.getAsJsonObject().getAsJsonArray("tasks")) {
                if (i(t.getAsJsonObject(), "status") == 2) amount = amount.add(dec(s(t.getAsJsonObject(), "coin")));
            }
        }
        JsonArray bullets = new JsonArray();
        for (JsonElement b : rp.getAsJsonArray("bullets")) bullets.add(obj("memo", b.getAsString()));
        return ok(obj("status_code", 0, "status_message", "", "isReceive", i(rp, "isReceive"), "amount", amount.toPlainString(),
                "amountMemo", s(rp, "amountMemo"), "cardCount", i(rp, "cardCount"), "taskRule", s(rp, "taskRule"),
                "redPacketShow", s(rp, "redPacketShow").replace("{amount}", amount.toPlainString()),
                "shareTitle", s(rp, "shareTitle"), "shareContent", s(rp, "shareContent"), "shareUrl", s(rp, "shareUrl"),
                "bulletInfo", bullets));
    }

    private JsonObject receiveRedPacket() {
        String refusal = redPacketRefusal();
        if (refusal != null) return err(orgId(me) > 0 ? 80004 : 50026, refusal);
        JsonObject rp = me.getAsJsonObject("redPacket");
        if (i(rp, "isReceive") == 1) return err(50029, "红包已领取");
        rp.addProperty("isReceive", 1);
        return resp(0, "领取成功", JsonNull.INSTANCE);
    }

    private JsonObject phases(String formId) {
        String refusal = redPacketRefusal();
        if (refusal != null) return err(80004, refusal);
        JsonObject rp = me.getAsJsonObject("redPacket");
        if (i(rp, "isReceive") != 1) return err(50027, "还没有领取学习红包");
        JsonArray out = new JsonArray();
        for (JsonElement e : rp.getAsJsonArray("phases")) {
            JsonObject ph = e.getAsJsonObject();
            if (formId != null && !formId.isEmpty() && !formId.equals(s(ph, "formId"))) continue;
            JsonObject copy = ph.deepCopy();
            copy.addProperty("CurrentDay", i(rp, "currentDay"));
            out.add(copy);
        }
        return ok(out);
    }

    private JsonObject task(String path, String itemId) {
        String refusal = redPacketRefusal();
        if (refusal != null) return err(80004, refusal);
        JsonObject rp = me.getAsJsonObject("redPacket"), task = findTask(itemId);
        if (task == null) return err(40004, "任务不存在");
        if (path.endsWith("todayList")) return ok(task);
        if (path.endsWith("useCard")) {
            if (i(rp, "cardCount") <= 0) return err(50030, "没有可用的补领卡");
            if (i(task, "seqNo") >= i(rp, "currentDay") || i(task, "status") == 2 || i(task, "cardUsed") == 2) return err(50031, "该任务不需要补领");
            task.addProperty("cardUsed", 2);
            rp.addProperty("cardCount", i(rp, "cardCount") - 1);
            return resp(0, "补领卡已使用", JsonNull.INSTANCE);
        }
        if (i(task, "status") == 0) task.addProperty("status", 1);
        String[] course = {"", ""};
        for (JsonElement e : db.getAsJsonArray("enrol_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "mobile").equals(s(me, "mobile"))) course = new String[]{s(o, "org_id"), s(o, "course_id")};
        }
        return ok(obj("taskType", i(task, "type"), "askRegisterTitle", s(rp, "shareTitle"), "askRegisterContent", s(rp, "shareContent"),
                "askRegisterUrl", s(db, "invitation_page") + "?mobile=" + s(me, "mobile"), "org_id", course[0], "course_id", course[1],
                "title", s(task, "title"), "intro", s(task, "intro"), "url", s(task, "url"), "cover", s(task, "cover"),
                "groupId", s(task, "groupId")));
    }

    private JsonObject findTask(String itemId) {
        for (JsonElement ph : me.getAsJsonObject("redPacket").getAsJsonArray("phases")) {
            JsonObject t = find(ph.getAsJsonObject().getAsJsonArray("tasks"), "itemId", itemId);
            if (t != null) return t;
        }
        return null;
    }

    private JsonObject groupDetail(String id) {
        JsonObject g = find(db.getAsJsonArray("groups"), "id", id);
        if (g == null) return err(40004, "团购不存在");
        JsonObject[] oc = course(s(g, "course_id"));
        JsonObject org = oc[0], course = oc[1];
        return ok(obj("name", s(course, "name"), "org_name", s(org, "name"), "short_name", s(org, "name"), "cover", s(course, "cover"),
                "logo", s(org, "logo"), "price", s(course, "price"), "discount_price", s(course, "discount_price"),
                "discount_percent", s(course, "discount_percent"), "head_avatar", s(g, "head_avatar"),
                "bespeak_group_user_avatar", g.get("members"), "bespeak_user_count", String.valueOf(g.getAsJsonArray("members").size() + 1),
                "regist_amount", s(g, "regist_amount"), "await_amount", s(g, "await_amount"),
                "reward_invitation_enrol_max", s(g, "reward_invitation_enrol_max"), "invitation_url", "/page/group_" + s(g, "id")));
    }

    private JsonObject filledComment(Map<String, String> p) {
        String type = p.get("_type");
        JsonObject[] oc = course(p.get("course_id"));
        JsonObject org = "1".equals(type) ? find(db.getAsJsonArray("orgs"), "id", p.get("org_id")) : oc[0];
        if (org == null || !"1".equals(type) && oc[1] == null) return err(40004, "机构或课程不存在");
        JsonObject c = comment(type, "1".equals(type) ? s(org, "id") : s(oc[1], "id"));
        JsonObject data = shares(org, oc[1]);
        data.add("org_info", obj("org_logo", s(org, "logo"), "org_branch_school", s(org, "name")));
        data.addProperty("cover", s(oc[1], "cover"));
        data.addProperty("name", s(oc[1], "name"));
        boolean isOrg = "1".equals(type);
        data.addProperty("org_comment_status", isOrg && c != null ? 1 : 0);
        data.addProperty("course_comment_status", !isOrg && c != null ? 1 : 0);
        if (c != null) {
            String[] grades = isOrg ? new String[]{"grade_env", "grade_teacher", "grade_course"}
                    : new String[]{"course_plan", "learning_effect", "learning_atmosphere"};
            String[] sent = {"grade_env", "grade_service", "grade_effect"};
            for (int k = 0; k < 3; k++) data.addProperty(grades[k], (float) num(s(c, sent[k])));
            String prefix = isOrg ? "org_" : "course_";
            data.addProperty(prefix + "comment_content", s(c, "content"));
            data.addProperty(prefix + "img_list", s(c, "img_list"));
            data.addProperty(prefix + "comment_id", s(c, "id"));
        }
        return ok(data);
    }

    private JsonObject submitComment(Map<String, String> p) {
        String type = p.get("type");
        JsonObject[] oc = course(p.get("course_id"));
        JsonObject org = "1".equals(type) ? find(db.getAsJsonArray("orgs"), "id", p.get("org_id")) : oc[0];
        if (org == null || !"1".equals(type) && oc[1] == null) return err(40004, "机构或课程不存在");
        if (p.getOrDefault("content", "").trim().isEmpty()) return err(40001, "评价内容不能为空");
        String target = "1".equals(type) ? s(org, "id") : s(oc[1], "id");
        JsonObject c = comment(type, target);
        if (c == null) {
            c = obj("id", String.valueOf(nextId++), "type", type, "mobile", s(me, "mobile"), "target", target);
            db.getAsJsonArray("comments").add(c);
        }
        for (String k : new String[]{"grade_env", "grade_service", "grade_effect", "content", "img_list"}) c.addProperty(k, p.getOrDefault(k, ""));
        c.addProperty("created_at", now());
        JsonObject task = me.has("redPacket") ? findTask(p.get("item_id")) : null;
        if (task != null && (i(task, "type") == 6 || i(task, "type") == 7)) {
            task.addProperty("status", 2);
            task.addProperty("timesReal", i(task, "timesNeeded"));
        }
        return resp(0, "保存成功", shares(org, oc[1]));
    }

    private JsonObject comment(String type, String target) {
        for (JsonElement e : db.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "type").equals(type) && s(c, "target").equals(target) && s(c, "mobile").equals(s(me, "mobile"))) return c;
        }
        return null;
    }

    private static JsonObject shares(JsonObject org, JsonObject course) {
        return obj("org_share_title", s(org, "name"), "org_share_content", s(org, "intro"), "org_share_url", s(org, "org_share_url"),
                "course_share_title", s(course, "name"), "course_share_content", s(org, "name"),
                "share_course_comment_url", s(course, "course_share_url"));
    }

    // ------------------------------------------------------------------ state helpers

    private JsonObject account(String mobile) {
        return find(db.getAsJsonArray("accounts"), "mobile", mobile);
    }

    private static long orgId(JsonObject acc) {
        return (long) num(s(acc.getAsJsonObject("base_profile"), "org_id"));
    }

    /** {organisation, course} holding the course id; both null when no organisation offers it. */
    private JsonObject[] course(String courseId) {
        for (JsonElement e : db.getAsJsonArray("orgs")) {
            JsonObject c = find(e.getAsJsonObject().getAsJsonArray("courses"), "id", courseId);
            if (c != null) return new JsonObject[]{e.getAsJsonObject(), c};
        }
        return new JsonObject[]{null, null};
    }

    /** Adds a wallet entry (newest last) for a change of the balance. */
    private JsonObject record(JsonObject acc, String businessType, String sign, BigDecimal amount, String label) {
        JsonObject r = obj("id", String.valueOf(nextId++), "business_type", businessType, "change_type", sign,
                "change_amount", money(amount), "created_at", now(), "business_type_value", label);
        arr(acc, "wallet").add(r);
        return r;
    }

    /** One page of a list: page counts from 1, count rows a page (20 when not sent). */
    private static JsonObject page(List<JsonElement> all, Map<String, String> p) {
        int page = Math.max(1, (int) num(p.get("page"))), count = (int) num(p.get("count"));
        if (count <= 0) count = 20;
        JsonArray data = new JsonArray();
        for (long k = (long) (page - 1) * count; k < Math.min(all.size(), (long) page * count); k++) data.add(all.get((int) k).deepCopy());
        return obj("data", data, "recordsTotal", String.valueOf(all.size()));
    }

    private static JsonObject resp(int code, String message, JsonElement data) {
        return obj("status_code", code, "message", message, "data", data);
    }

    private static JsonObject ok(JsonElement data) {
        return resp(0, "", data);
    }

    private static JsonObject err(int code, String message) {
        return resp(code, message, JsonNull.INSTANCE);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? ((JsonElement) v).deepCopy()
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (JsonElement e : a) if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e);
        return l;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String key) {
        return (int) num(s(o, key));
    }

    private static double num(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
