// Stands in for the app's server (the /player API) and its identity (liveness) service: a loopback HTTP server keeping its data in memory.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    static class User { String id, phone, password, nickname, headImg; boolean verified; }
    static class Location { double lng, lat; }
    static class Companion { String userId, nickName, userHeadImg; Location location; int age, height, weight; }
    static class Project { String projectId, projectName, prompt; }
    static class Category { String name; List<String> overview; }
    static class Order {
        String orderId, orderNo, userId, playWithUserId, type, sourceType, projectId, projectName,
                serviceAddress, serviceAddressLatitude, serviceAddressLongitude, serviceStartTime, serviceDuration,
                userOrderPrice, orderStatus, createTime, updateTime, payTime, cancelTime, cancelReason, cancelBy,
                signInTime, refundAmount, ratingStatus;
        JsonObject playWithFilterCondition;
    }
    static class Data { List<User> users; List<Companion> companions; List<Project> projects; List<Category> complaintCategories; List<Order> orders; }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] FILTER_KEYS = {"payType", "sex", "ageStart", "ageEnd", "heightStart", "heightEnd", "weightStart",
            "weightEnd", "userNumber", "playWithPriceList", "playWithInterestList", "cityCode", "adjustFlag", "matchmakingEnabled"};

    private HttpServer server;
    private Data data;
    private byte[] placeholderPng;
    private long seq;
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> faceSessions = new HashMap<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private final List<Map<String, Object>> tripShares = new ArrayList<>();

    // The handler runs on the server's single dispatcher thread, so the state needs no locking.
    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer();
        try (InputStream in = AppServer.class.getResourceAsStream("data.json")) {
            s.data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (Order o : s.data.orders) s.seq = Math.max(s.seq, Long.parseLong(o.orderId));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFF6688));
        g.fillOval(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 10, 24, 24);
        g.fillOval(10, 38, 44, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        s.placeholderPng = png.toByteArray();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/player", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/player"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/player".length());
            boolean post = "POST".equals(ex.getRequestMethod());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/img/") && !post) { image(ex, path.substring(5)); return; }
            JsonObject b = post ? body(ex) : null;
            if (post && b == null) { json(ex, answer("400", "请求参数格式错误", null)); return; }
            // Callers send the raw token in Authorization; findNearUser and playWithProject send none.
            String token = ex.getRequestHeaders().getFirst("Authorization");
            String platform = ex.getRequestHeaders().getFirst("platform") == null ? "android" : ex.getRequestHeaders().getFirst("platform");
            User u = tokens.get(token);
            Map<String, Object> denied = answer("401", "登录已失效，请重新登录", null), a;
            switch (ex.getRequestMethod() + " " + path) {
                case "POST /user/login": a = login(b); break;
                case "GET /userAddress/findNearUser": a = findNearUser(q); break;
                case "GET /sysConfig/playWithProject": a = answer("200", "操作成功", data.projects); break;
                case "POST /user/placeAnOrder/buy": a = u == null ? denied : buy(b, u, "1", token, platform); break;
                case "POST /user/placeAnOrder/buy1": a = u == null ? denied : buy(b, u, "2", token, platform); break;
                case "POST /user/placeAnOrder/againPayOtherChannels": a = u == null ? denied : againPay(b, u, token, platform); break;
                case "POST /order/pageList": a = u == null ? denied : pageList(b, u); break;
                case "GET /order/orderRefundMoney": a = u == null ? denied : refundMoney(q.get("orderId"), u); break;
                case "POST /order/cancel": a = u == null ? denied : cancel(b, u); break;
                case "POST /order/orderInfoDetail": a = u == null ? denied : orderInfoDetail(b, u); break;
                case "POST /tripShare/add": a = u == null ? denied : tripShare(b, u); break;
                case "GET /sysConfig/complaintShowList": // its caller reads code with optInt, so here it is a number
                    a = u == null ? answer(401, "登录已失效，请重新登录", null) : answer(200, "操作成功", Map.of("classification", data.complaintCategories));
                    break;
                case "POST /userComplaint/add": a = u == null ? denied : complaint(b, u); break;
                case "GET /ks/face/h5/liveness": a = u == null ? denied : liveness(q, u); break;
                case "GET /ks/face/h5/page": facePage(ex, q.get("verifyId")); return;
                case "GET /ks/face/h5/callback":
                    send(ex, 200, "text/html;charset=utf-8", ("<html><body>认证结果：" + q.get("faceStatus") + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    send(ex, 404, "application/json;charset=utf-8", GSON.toJson(answer("404", "接口不存在", null)).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            json(ex, a);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", GSON.toJson(answer("500", "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> login(JsonObject b) {
        String phone = str(b, "phone"), password = str(b, "password");
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) return answer("400", "请输入手机号和密码", null);
        for (User u : data.users) {
            if (u.phone.equals(phone) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", u.id);
                d.put("token", token);
                return answer("200", "登录成功", d);
            }
        }
        return answer("400", "手机号或密码错误", null);
    }

    private Map<String, Object> findNearUser(Map<String, String> q) {
        Double lng = num(q.get("centerLng")), lat = num(q.get("centerLat")), radius = num(q.get("radiusMeters"));
        if (lng == null || lat == null || radius == null) return answer("400", "缺少参数 centerLng、centerLat 或 radiusMeters", null);
        List<Map<String, Object>> near = new ArrayList<>();
        for (Companion c : data.companions) {
            double d = distance(lat, lng, c.location.lat, c.location.lng);
            if (d > radius) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", c.userId);
            m.put("userHeadImg", imageUrl(c.userHeadImg));
            m.put("longitudeX", c.location.lng);
            m.put("latitudeY", c.location.lat);
            m.put("geomWkt", "POINT(" + c.location.lng + " " + c.location.lat + ")");
            m.put("nickName", c.nickName);
            m.put("distance", String.format(Locale.ROOT, "%.1f", d));
            near.add(m);
        }
        near.sort(Comparator.comparingDouble(m -> Double.parseDouble((String) m.get("distance"))));
        return answer("200", "操作成功", near);
    }

    // placeAnOrder/buy (FilterActivity, sourceType 1) and buy1 (ProjectDetails, sourceType 2).
    private Map<String, Object> buy(JsonObject b, User u, String sourceType, String token, String platform) {
        for (String k : new String[]{"payType", "userId", "sex", "ageStart", "ageEnd", "heightStart", "heightEnd", "weightStart",
                "weightEnd", "userNumber", "projectId", "longitudeX", "latitudeY", "serviceDuration", "orderPrice"}) {
            if (num(str(b, k)) == null) return answer("400", "参数 " + k + " 缺失或不是数字", null);
        }
        if (!u.id.equals(id(str(b, "userId")))) return answer("400", "用户信息不一致", null);
        Project p = null;
        for (Project x : data.projects) if (x.projectId.equals(id(str(b, "projectId")))) p = x;
        if (p == null) return answer("400", "服务项目不存在", null);
        String address = str(b, "address"), start = str(b, "serviceStartTime");
        if (address == null || address.trim().isEmpty()) return answer("400", "请选择服务地点", null);
        if (start == null || parseTime(start) == null) return answer("400", "服务开始时间格式不正确", null);
        int hours = num(str(b, "serviceDuration")).intValue();
        double price = num(str(b, "orderPrice"));
        if (hours < 1 || price <= 0) return answer("400", "服务时长或价格不正确", null);
        if (num(str(b, "ageStart")) > num(str(b, "ageEnd")) || num(str(b, "heightStart")) > num(str(b, "heightEnd"))
                || num(str(b, "weightStart")) > num(str(b, "weightEnd"))) return answer("400", "筛选条件范围不正确", null);
        Order o = new Order();
        o.orderId = String.valueOf(++seq);
        String now = now();
        o.orderNo = "xk" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", seq);
        o.userId = u.id;
        o.type = "1";
        o.sourceType = sourceType;
        o.projectId = p.projectId;
        o.projectName = p.projectName;
        o.serviceAddress = address;
        o.serviceAddressLatitude = str(b, "latitudeY");
        o.serviceAddressLongitude = str(b, "longitudeX");
        o.serviceStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(parseTime(start));
        o.serviceDuration = String.valueOf(hours);
        o.userOrderPrice = money(price);
        o.orderStatus = "0";
        o.createTime = now;
        o.updateTime = now;
        o.refundAmount = "0";
        o.ratingStatus = "0";
        o.playWithFilterCondition = new JsonObject();
        for (String k : FILTER_KEYS) if (b.has(k)) o.playWithFilterCondition.add(k, b.get(k));
        data.orders.add(o);
        return answer("200", "下单成功", Map.of("path", payPath(o, token, platform)));
    }

    private Map<String, Object> againPay(JsonObject b, User u, String token, String platform) {
        Order o = order(str(b, "orderId"), u);
        if (o == null) return answer("400", "订单不存在", null);
        if (!"0".equals(o.orderStatus)) return answer("400", "该订单不是待支付状态，无需再次支付", null);
        return answer("200", "操作成功", Map.of("path", payPath(o, token, platform)));
    }

    private Map<String, Object> pageList(JsonObject b, User u) {
        if (!u.id.equals(id(str(b, "userId")))) return answer("400", "用户信息不一致", null);
        Double size = num(str(b, "size"));
        List<Order> mine = new ArrayList<>();
        for (Order o : data.orders) if (o.userId.equals(u.id)) mine.add(o);
        mine.sort(Comparator.comparing((Order o) -> o.createTime).thenComparing(o -> Long.parseLong(o.orderId)).reversed());
        List<Map<String, Object>> records = new ArrayList<>();
        for (Order o : mine) if (size == null || records.size() < size) records.add(record(o));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("records", records);
        d.put("total", mine.size());
        d.put("size", size == null ? mine.size() : size.intValue());
        d.put("current", 1);
        return answer("200", "操作成功", d);
    }

    private Map<String, Object> refundMoney(String orderId, User u) {
        Order o = order(orderId, u);
        if (o == null) return answer("400", "订单不存在", null);
        Double refund = refund(o);
        if (refund == null) return answer("400", "订单当前状态不可取消", null);
        String prompt = "0".equals(o.orderStatus) ? "订单尚未支付，取消后无需退款"
                : "1".equals(o.orderStatus) ? "陪玩尚未接单，取消后全额退款"
                : "陪玩已接单，取消将扣除订单金额的20%作为违约金";
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("refundPrompt", prompt);
        d.put("refundAmount", money(refund));
        return answer("200", "操作成功", d);
    }

    // Refund rule: unpaid (0) nothing to refund; paid, not yet taken (1) the whole amount paid;
    // taken (2) or in service (3) the amount paid less 20% (the rate the app shows); other states cannot be cancelled (null).
    private Double refund(Order o) {
        switch (o.orderStatus) {
            case "0": return 0.0;
            case "1": return amount(o);
            case "2": case "3": return amount(o) * 0.8;
            default: return null;
        }
    }

    private Map<String, Object> cancel(JsonObject b, User u) {
        Order o = order(str(b, "orderId"), u);
        if (o == null) return answer("400", "订单不存在", null);
        Double refund = refund(o);
        if (refund == null) return answer("400", "订单当前状态不可取消", null);
        o.orderStatus = "0".equals(o.orderStatus) ? "7" : "6";
        o.refundAmount = money(refund);
        o.cancelTime = now();
        o.updateTime = o.cancelTime;
        o.cancelBy = u.id;
        o.cancelReason = str(b, "cancelReason") == null ? "用户取消" : str(b, "cancelReason");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderId", o.orderId);
        d.put("orderStatus", o.orderStatus);
        d.put("refundAmount", o.refundAmount);
        return answer("200", "取消成功", d);
    }

    // QueryDetailsProjectDetails reads the fields from data itself; QueryDetails reads data.records.
    private Map<String, Object> orderInfoDetail(JsonObject b, User u) {
        Order o = order(str(b, "orderId"), u);
        if (o == null) return answer("400", "订单不存在", null);
        Map<String, Object> d = record(o);
        d.put("records", List.of(record(o)));
        return answer("200", "操作成功", d);
    }

    private Map<String, Object> tripShare(JsonObject b, User u) {
        if (!u.id.equals(id(str(b, "userId")))) return answer("400", "用户信息不一致", null);
        Order o = order(str(b, "orderId"), u);
        if (o == null) return answer("400", "订单不存在", null);
        if (num(str(b, "shareType")) == null) return answer("400", "缺少分享类型", null);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", String.valueOf(++seq));
        s.put("orderId", o.orderId);
        s.put("userId", u.id);
        s.put("shareType", str(b, "shareType"));
        s.put("locationInfo", str(b, "locationInfo"));
        s.put("createTime", now());
        tripShares.add(s);
        return answer("200", "分享成功", s.get("id"));
    }

    private Map<String, Object> complaint(JsonObject b, User u) {
        if (!u.id.equals(id(str(b, "userId")))) return answer("400", "用户信息不一致", null);
        String name = str(b, "classification"), overview = str(b, "overview"), statement = str(b, "statement");
        Category c = null;
        for (Category x : data.complaintCategories) if (x.name.equals(name)) c = x;
        if (c == null || !c.overview.contains(overview)) return answer("400", "请选择问题分类和问题情况", null);
        if (statement == null || statement.trim().isEmpty()) return answer("400", "请输入问题描述", null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(++seq));
        m.put("userId", u.id);
        m.put("complaintType", str(b, "complaintType"));
        m.put("classification", name);
        m.put("overview", overview);
        m.put("statement", statement);
        m.put("createTime", now());
        complaints.add(m);
        return answer("200", "提交成功", m.get("id"));
    }

    private Map<String, Object> liveness(Map<String, String> q, User u) {
        if (u.verified) return answer("200", "用户已认证", null);
        String name = q.get("idcardName"), number = q.get("idcardNumber");
        if (name == null || name.trim().isEmpty()) return answer("400", "请输入姓名", null);
        if (number == null || !number.matches("\\d{17}[\\dXx]")) return answer("400", "身份证号格式不正确", null);
        String verifyId = String.valueOf(++seq);
        Map<String, String> s = new HashMap<>();
        s.put("userId", u.id);
        s.put("comparisonType", q.get("comparisonType") == null ? "1" : q.get("comparisonType"));
        faceSessions.put(verifyId, s);
        return answer("200", "操作成功", baseUrl() + "/ks/face/h5/page?verifyId=" + verifyId);
    }

    // The identity service's page: the face check passes at once, the user becomes verified and the page goes to the callback.
    private void facePage(HttpExchange ex, String verifyId) throws IOException {
        Map<String, String> s = verifyId == null ? null : faceSessions.remove(verifyId);
        if (s == null) { send(ex, 404, "text/html;charset=utf-8", "<html><body>认证页面已失效</body></html>".getBytes(StandardCharsets.UTF_8)); return; }
        for (User u : data.users) if (u.id.equals(s.get("userId"))) u.verified = true;
        String callback = baseUrl() + "/ks/face/h5/callback?faceStatus=SUCCESS&comparisonType=" + s.get("comparisonType")
                + "&orderId=" + verifyId + "&userId=" + s.get("userId") + "&timestamp=" + System.currentTimeMillis();
        ex.getResponseHeaders().set("Location", callback);
        send(ex, 302, "text/html;charset=utf-8", ("<html><body><a href=\"" + callback + "\">继续</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        boolean known = false;
        for (User u : data.users) known |= name.equals(u.headImg);
        for (Companion c : data.companions) known |= name.equals(c.userHeadImg);
        if (known) send(ex, 200, "image/png", placeholderPng);
        else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // The 44 fields of a pageList record (PageList in the app), worked out from the stored order.
    private Map<String, Object> record(Order o) {
        String nick = null;
        for (User u : data.users) if (u.id.equals(o.userId)) nick = u.nickname;
        int hours = Integer.parseInt(o.serviceDuration);
        double original = Double.parseDouble(o.userOrderPrice) * hours, pay = o.payTime == null ? 0 : amount(o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deleteFlag", "0");
        m.put("createTime", o.createTime);
        m.put("createUserId", o.userId);
        m.put("createUserName", nick);
        m.put("updateTime", o.updateTime);
        m.put("updateUserId", o.cancelBy == null ? o.userId : o.cancelBy);
        m.put("updateUserName", nick);
        m.put("id", o.orderId);
        m.put("orderId", o.orderId);
        m.put("orderNo", o.orderNo);
        m.put("robotAcceptFlag", "0");
        m.put("robotUserId", null);
        m.put("playWithUserId", o.playWithUserId);
        m.put("userId", o.userId);
        m.put("type", o.type);
        m.put("sourceType", o.sourceType);
        m.put("playWithFilterCondition", o.playWithFilterCondition == null ? null : o.playWithFilterCondition.toString());
        m.put("projectId", o.projectId);
        m.put("projectName", o.projectName);
        m.put("serviceAddress", o.serviceAddress);
        m.put("serviceAddressLatitude", o.serviceAddressLatitude);
        m.put("serviceAddressLongitude", o.serviceAddressLongitude);
        m.put("serviceStartTime", o.serviceStartTime);
        m.put("serviceEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(parseTime(o.serviceStartTime).getTime() + hours * 3600_000L)));
        m.put("serviceDuration", o.serviceDuration);
        m.put("orderAmount", money(amount(o)));
        m.put("originalOrderAmount", money(original));
        m.put("payAmount", money(pay));
        m.put("commissionRate", "0.2");
        m.put("commissionAmount", money(pay * 0.2));
        m.put("originalPayAmount", money(pay));
        m.put("refundAmount", o.refundAmount);
        m.put("differenceAmount", money(original - amount(o)));
        m.put("payTime", o.payTime);
        m.put("userOrderPrice", o.userOrderPrice);
        m.put("cancelTime", o.cancelTime);
        m.put("cancelReason", o.cancelReason);
        m.put("cancelBy", o.cancelBy);
        m.put("orderStatus", o.orderStatus);
        m.put("signInTime", o.signInTime);
        m.put("complaintLockedOrderFlag", "0");
        m.put("confirmFlag", "5".equals(o.orderStatus) ? "1" : "0");
        m.put("ratingStatus", o.ratingStatus);
        Map<String, Object> info = null;
        for (Companion c : data.companions) {
            if (c.userId.equals(o.playWithUserId)) {
                info = new LinkedHashMap<>();
                info.put("age", c.age);
                info.put("height", c.height);
                info.put("weight", c.weight);
                info.put("headImageUrl", imageUrl(c.userHeadImg));
            }
        }
        m.put("playWithInfo", info);
        return m;
    }

    // Order amount: per-hour price x hours x the duration discount of the app's estimate
    // (up to 4 h none, 5 h 0.85, 6 h 0.8, 7-8 h 0.75, 9-10 h 0.7, longer 0.65).
    private double amount(Order o) {
        int h = Integer.parseInt(o.serviceDuration);
        double rate = h <= 4 ? 1.0 : h <= 5 ? 0.85 : h <= 6 ? 0.8 : h <= 8 ? 0.75 : h <= 10 ? 0.7 : 0.65;
        return Double.parseDouble(o.userOrderPrice) * h * rate;
    }

    // The mini-program payment path, in the shape PayActivity writes.
    private String payPath(Order o, String token, String platform) {
        return baseUrl() + "/orderPay/appPayment/appPayment?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&orderId=" + o.orderId
                + "&orderNo=" + o.orderNo + "&type=" + o.type + "&platform=" + URLEncoder.encode(platform, StandardCharsets.UTF_8)
                + "&price=" + money(amount(o)) + "&userId=" + o.userId;
    }

    private Order order(String orderId, User u) {
        String key = id(orderId);
        for (Order o : data.orders) if (o.orderId.equals(key) && o.userId.equals(u.id)) return o;
        return null;
    }

    private String imageUrl(String name) { return baseUrl() + "/img/" + name; }

    private static Map<String, Object> answer(Object code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static void json(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // A JSON body, or a form body (order/cancel sends a form under a JSON Content-Type header); null when unreadable.
    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        JsonObject o = new JsonObject();
        query(text).forEach(o::addProperty);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Double num(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Ids arrive as strings or JSON numbers (tripShare sends doubles): "3001", 3001 and 3001.0 are the same id.
    private static String id(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static Date parseTime(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setLenient(false);
        try {
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    // Great-circle (haversine) distance in metres.
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
