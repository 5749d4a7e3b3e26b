// Stand-in for the app's backend server (not the real one): the shop's state and its rules.
package com.tortemex.duobao.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Not thread-safe: BackendServer calls it only while holding its monitor. */
class Store {
    static final int FIRST_CODE = 10000001;
    static final int PAGE_SIZE = 10;

    /** A refused request: becomes {"code":code,"message":message}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Product {
        String pId, title, desc;
        int totalNum, seq;
        final List<Issue> issues = new ArrayList<>();
    }

    static class Issue {
        String issueId, status = "1"; // 1 open, 2 full and waiting for the draw, 3 drawn
        Product product;
        long startTime, fillTime, endTime;
        int winCode;
        Purchase winBuy;
        final List<Purchase> buys = new ArrayList<>();

        int bought() {
            int n = 0;
            for (Purchase b : buys) n += b.count;
            return n;
        }

        int left() {
            return product.totalNum - bought();
        }
    }

    static class Purchase {
        User user;
        Issue issue;
        int count, firstNum;
        long time;
        String ip;
    }

    static class User {
        String uId, nick, wxCode, email, password, fromType, ip, validateCode;
        long regTime;
        int balance;
        JsonObject address;
        final List<long[]> recharges = new ArrayList<>(); // {time, payPrice}
    }

    static class Order {
        String orderId, prepayId, status = "1"; // 1 unpaid, 2 paid, 4 failed
        User user;
        boolean recharge;
        int payType, amount; // amount: shares bought, or yuan recharged
        long createTime, paidTime;
        String ip;
        final Map<Issue, Integer> items = new LinkedHashMap<>();
    }

    final String appId, appKey, base;
    final long drawDelay;
    final JsonArray banners, regions;
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Issue> issues = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Purchase> purchases = new ArrayList<>(); // all purchases, oldest first
    private final Random random = new SecureRandom();
    private int userSeq, addressSeq, orderSeq;

    Store(JsonObject seed, String base, long now, long drawDelay) {
        this.base = base;
        this.drawDelay = drawDelay;
        appId = seed.get("appId").getAsString();
        appKey = seed.get("appKey").getAsString();
        banners = seed.getAsJsonArray("banners");
        regions = seed.getAsJsonArray("regions");
        // Seed times count back from the start's whole minute: as every seeded totalNum divides 60000, the
        // seeded draws then pick the same winners on every start.
        long seedNow = now - now % 60000;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "uId"), str(o, "nickName"), o.has("email") ? "2" : "1", now - 30L * 86400000);
            userSeq = Math.max(userSeq, Integer.parseInt(u.uId));
            u.wxCode = str(o, "wxCode");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.ip = str(o, "ip");
            u.balance = o.get("balance").getAsInt();
            if (o.has("address")) setAddress(u, o.getAsJsonObject("address"), null);
            if (o.has("recharges")) for (JsonElement r : o.getAsJsonArray("recharges")) {
                JsonObject ro = r.getAsJsonObject();
                u.recharges.add(new long[]{seedNow - ro.get("secondsAgo").getAsLong() * 1000, ro.get("payPrice").getAsInt()});
            }
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.pId = str(o, "pId");
            p.title = str(o, "title");
            p.desc = str(o, "desc");
            p.totalNum = o.get("totalNum").getAsInt();
            products.put(p.pId, p);
            openIssue(p, seedNow - o.get("openedSecondsAgo").getAsLong() * 1000);
            JsonArray seededIssues = o.getAsJsonArray("issues");
            for (int k = 0; k < seededIssues.size(); k++) {
                Issue issue = current(p);
                for (JsonElement b : seededIssues.get(k).getAsJsonArray()) {
                    JsonObject bo = b.getAsJsonObject();
                    User u = users.get(str(bo, "uId"));
                    int count = bo.get("count").getAsInt();
                    if (u == null || count > current(p).left()) throw new IllegalStateException("seed: bad purchase " + bo);
                    buy(current(p), u, count, seedNow - bo.get("secondsAgo").getAsLong() * 1000, u.ip);
                }
                if (k < seededIssues.size() - 1 && current(p) == issue)
                    throw new IllegalStateException("seed: issue " + issue.issueId + " is not filled");
            }
        }
        purchases.sort(Comparator.comparingLong(b -> b.time));
    }

    // ---------------------------------------------------------------- rules

    private User newUser(String uId, String nick, String fromType, long regTime) {
        User u = new User();
        u.uId = uId;
        u.nick = nick;
        u.fromType = fromType;
        u.regTime = regTime;
        users.put(uId, u);
        return u;
    }

    private void openIssue(Product p, long time) {
        Issue i = new Issue();
        i.product = p;
        i.issueId = p.pId + String.format("%03d", ++p.seq);
        i.startTime = time;
        p.issues.add(i);
        issues.put(i.issueId, i);
    }

    static Issue current(Product p) {
        return p.issues.get(p.issues.size() - 1);
    }

    /** The caller has checked that the issue is open and has count shares left. */
    private void buy(Issue i, User u, int count, long time, String ip) {
        Purchase b = new Purchase();
        b.user = u;
        b.issue = i;
        b.count = count;
        b.time = time;
        b.ip = ip;
        b.firstNum = FIRST_CODE + i.bought();
        i.buys.add(b);
        purchases.add(b);
        if (i.left() == 0) {
            i.status = "2";
            i.fillTime = time;
            i.endTime = time + drawDelay;
            openIssue(i.product, time);
        }
    }

    /** Draws every full issue whose draw time has come; called before each request is served. */
    void tick(long now) {
        for (Issue i : issues.values()) {
            if (!"2".equals(i.status) || now < i.endTime) continue;
            long sum = 0;
            for (Purchase b : drawBuys(i)) sum += b.time;
            i.winCode = FIRST_CODE + (int) (sum % i.product.totalNum);
            for (Purchase b : i.buys) if (i.winCode >= b.firstNum && i.winCode < b.firstNum + b.count) i.winBuy = b;
            i.status = "3";
        }
    }

    /** The purchases whose times make the winning number: the issue's last 50. */
    static List<Purchase> drawBuys(Issue i) {
        return i.buys.subList(Math.max(0, i.buys.size() - 50), i.buys.size());
    }

    static List<Purchase> buysOf(Issue i, User u) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase b : i.buys) if (b.user == u) out.add(b);
        return out;
    }

    static int countOf(Issue i, User u) {
        int n = 0;
        for (Purchase b : buysOf(i, u)) n += b.count;
        return n;
    }

    User user(String uId) {
        User u = users.get(uId);
        if (u == null) throw new Fail(301, "用户不存在");
        return u;
    }

    // ---------------------------------------------------------------- read endpoints

    JsonObject hotProducts() {
        JsonArray list = new JsonArray();
        for (Product p : products.values()) {
            Issue i = current(p);
            list.add(obj("pId", p.pId, "issueId", i.issueId, "title", p.title, "totalNum", "" + p.totalNum,
                    "buyNum", "" + i.bought(), "laveNum", "" + i.left(), "pStatus", i.status,
                    "pImg", productImg(p), "products", p.desc));
        }
        return obj("count", list.size(), "list", list);
    }

    JsonArray banners() {
        JsonArray out = new JsonArray();
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject();
            boolean page = "2".equals(str(b, "redirectType"));
            out.add(obj("webImg", base + "/img/banner/" + str(b, "id") + ".png", "redirectType", str(b, "redirectType"),
                    "redirectId", str(b, "redirectId"),
                    "activityUrl", page ? base + "/client/activity?id=" + str(b, "id") : ""));
        }
        return out;
    }

    JsonObject currentUsers() {
        JsonArray list = new JsonArray();
        for (int k = purchases.size() - 1; k >= 0 && list.size() < 10; k--) {
            Purchase b = purchases.get(k);
            list.add(obj("buyTime", "" + b.time, "nickName", b.user.nick, "title", b.issue.product.title));
        }
        return obj("count", list.size(), "list", list);
    }

    /** The full issues (all products when pId is null), newest first. */
    JsonObject announced(String pId, String pageNum) {
        if (pId != null && !products.containsKey(pId)) throw new Fail(304, "该夺宝商品不存在");
        List<Issue> full = new ArrayList<>();
        for (Issue i : issues.values())
            if (!"1".equals(i.status) && (pId == null || i.product.pId.equals(pId))) full.add(0, i);
        full.sort(Comparator.comparingLong((Issue i) -> i.fillTime).reversed()); // stable: later ones first on ties
        int page = page(pageNum);
        JsonArray list = new JsonArray();
        for (Issue i : slice(full, page)) {
            JsonObject o = obj("issueId", i.issueId, "pId", i.product.pId, "title", i.product.title,
                    "p_pics", productImg(i.product), "pStatus", i.status, "endTime", time(i.endTime),
                    "totalNum", "" + i.product.totalNum, "buyNum", "" + i.bought(), "laveNum", "" + i.left());
            if (i.winBuy != null) {
                User w = i.winBuy.user;
                add(o, "u_nickName", w.nick, "pUserHeadImg", headImg(w), "pUid", w.uId,
                        "pUserCode", "" + i.winCode, "pUserBuyNum", "" + countOf(i, w));
            }
            list.add(o);
        }
        return obj("isNext", full.size() > page * PAGE_SIZE ? 1 : 0, "list", list);
    }

    JsonObject issueStatus(String pId, String issueId, String uId) {
        Product p = products.get(pId);
        Issue i = p == null ? null : issueId.isEmpty() ? current(p) : issues.get(issueId);
        if (i == null || i.product != p) return new JsonObject();
        JsonArray imgs = new JsonArray();
        imgs.add(obj("imgUrl", productImg(p)));
        imgs.add(obj("imgUrl", base + "/img/product/" + p.pId + "-2.png"));
        JsonObject info = obj("pImg", imgs, "issueId", i.issueId, "pId", p.pId, "title", p.title, "desc", p.desc,
                "contents", p.desc, "totalNum", "" + p.totalNum, "buyNum", "" + i.bought(), "laveNum", "" + i.left(),
                "pStatus", i.status, "endTime", "1".equals(i.status) ? "" : time(i.endTime));
        if (i.winBuy != null) {
            User w = i.winBuy.user;
            add(info, "pUid", w.uId, "pUserCode", "" + i.winCode, "pUserNickName", w.nick, "pUserHeadImg", headImg(w),
                    "pUserBuyNum", "" + countOf(i, w), "pUserBuyTime", timeMs(i.winBuy.time));
        }
        User u = users.get(uId);
        StringBuilder nums = new StringBuilder();
        for (Purchase b : buysOf(i, u))
            for (int n = b.firstNum; n < b.firstNum + b.count; n++) nums.append(nums.length() > 0 ? "," : "").append(n);
        String myStatus = nums.length() == 0 ? "1" : i.winBuy != null && i.winBuy.user == u ? "3" : "2";
        return obj("issueInfo", info, "userInfo", obj("myStatus", myStatus, "myNums", nums.toString()));
    }

    JsonObject records(String issueId, String pageNum) {
        Issue i = issues.get(issueId);
        if (i == null) throw new Fail(304, "该期夺宝不存在");
        List<Purchase> all = new ArrayList<>(i.buys);
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (Purchase b : slice(all, page(pageNum)))
            list.add(obj("headImgBig", headImg(b.user), "nickName", b.user.nick, "address", place(b.ip), "ip", b.ip,
                    "buyTime", timeMs(b.time), "buyNum", "" + b.count));
        return obj("count", all.size(), "createTime", time(i.startTime), "list", list);
    }

    JsonObject rechargeRecords(String uId, String pageNum) {
        User u = user(uId);
        List<long[]> all = new ArrayList<>(u.recharges);
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (long[] r : slice(all, page(pageNum)))
            list.add(obj("createTime", time(r[0]), "payPrice", "" + r[1], "type", "1"));
        return obj("count", all.size(), "list", list);
    }

    /** The issues the user bought into (only those won with winsOnly), by latest participation first. */
    JsonObject notes(String uId, String pageNum, boolean winsOnly) {
        User u = user(uId);
        Set<Issue> mine = new LinkedHashSet<>();
        for (int k = purchases.size() - 1; k >= 0; k--) {
            Issue i = purchases.get(k).issue;
            if (purchases.get(k).user == u && (!winsOnly || i.winBuy != null && i.winBuy.user == u)) mine.add(i);
        }
        if (mine.isEmpty()) throw new Fail(305, winsOnly ? "暂无中奖记录" : "暂无夺宝记录");
        JsonArray list = new JsonArray();
        for (Issue i : slice(new ArrayList<>(mine), page(pageNum))) {
            List<Purchase> my = buysOf(i, u);
            User w = i.winBuy == null ? null : i.winBuy.user;
            list.add(obj("p_status", i.status, "p_issue", i.issueId, "pId", i.product.pId, "title", i.product.title,
                    "p_duobaoTime", time(my.get(my.size() - 1).time), "p_uid", w == null ? "" : w.uId,
                    "nickName", w == null ? "" : w.nick, "p_buyNum", "" + countOf(i, u), "p_pics", productImg(i.product),
                    "p_isWinning", w == u ? "3" : "1", "p_endTime", "1".equals(i.status) ? "" : time(i.endTime),
                    "p_totalNum", "" + i.product.totalNum));
        }
        return obj("count", mine.size(), "list", list);
    }

    JsonObject newWinCount(String uId, String timeStamp) {
        User u = user(uId);
        long since = number(timeStamp);
        int n = 0;
        for (Issue i : issues.values()) if (i.winBuy != null && i.winBuy.user == u && i.endTime > since) n++;
        return obj("count", n);
    }

    JsonObject orderInfo(String orderId, String uId) {
        Order o = orders.get(orderId);
        if (o == null || !o.user.uId.equals(uId)) throw new Fail(302, "订单不存在");
        return obj("isAddress", o.user.address == null ? "0" : "1", "orderInfo", obj("buyNum", "" + o.amount,
                "buyTime", time(o.paidTime > 0 ? o.paidTime : o.createTime), "status", o.status));
    }

    JsonObject userJson(User u) {
        return obj("uId", u.uId, "u_nickName", u.nick, "u_headImgBig", headImg(u), "u_balance", "" + u.balance,
                "u_regTime", time(u.regTime), "u_fromType", u.fromType, "u_email", u.email, "u_regIp", u.ip,
                "u_status", "1");
    }

    JsonObject address(String uId) {
        User u = user(uId);
        if (u.address == null) throw new Fail(303, "您还没有设置收货地址");
        return u.address.deepCopy();
    }

    JsonArray cities(String level, String code) {
        JsonArray nodes = null;
        if ("1".equals(level)) nodes = regions;
        else if ("2".equals(level)) nodes = children(regions, code);
        else if ("3".equals(level))
            for (JsonElement province : regions) {
                JsonArray found = children(province.getAsJsonObject().getAsJsonArray("children"), code);
                if (found != null) nodes = found;
            }
        if (nodes == null) throw new Fail(304, "地区不存在");
        JsonArray out = new JsonArray();
        for (JsonElement n : nodes) out.add(obj("name", str(n.getAsJsonObject(), "name"), "code", str(n.getAsJsonObject(), "code")));
        return out;
    }

    private static JsonArray children(JsonArray nodes, String code) {
        for (JsonElement n : nodes)
            if (str(n.getAsJsonObject(), "code").equals(code)) return n.getAsJsonObject().getAsJsonArray("children");
        return null;
    }

    /** myBuyNum: how many of the asked shares the issue can still take now. */
    JsonObject checkStatus(String uId, String pList) {
        User u = user(uId);
        JsonArray list = new JsonArray();
        for (JsonObject w : wants(pList)) {
            Issue i = issueOf(w);
            int can = i == null || !"1".equals(i.status) ? 0 : Math.min(w.get("buyNum").getAsInt(), i.left());
            list.add(obj("pId", str(w, "pId"), "myBuyNum", "" + can));
        }
        return obj("balance", u.balance, "list", list);
    }

    JsonObject newIssueInfo(String pList) {
        JsonArray list = new JsonArray();
        for (JsonObject w : wants(pList)) {
            Product p = products.get(str(w, "pId"));
            if (p == null) throw new Fail(304, "该夺宝商品不存在");
            Issue i = issueOf(w);
            if (i == null || !"1".equals(i.status)) i = current(p);
            int asked = w.get("buyNum").getAsInt(), real = Math.min(asked, i.left());
            list.add(obj("pId", p.pId, "issueId", i.issueId, "title", p.title, "pic", productImg(p), "desc", p.desc,
                    "totalNum", "" + p.totalNum, "buyNum", "" + asked, "myBuyNum", "" + real,
                    "real_buyNum", "" + real, "real_laveNum", "" + i.left(), "pStatus", i.status));
        }
        return obj("list", list);
    }

    // ---------------------------------------------------------------- write endpoints

    JsonObject login(String userData, String ip, long now) {
        String code;
        try {
            code = str(JsonParser.parseString(userData).getAsJsonObject(), "code");
        } catch (RuntimeException e) {
            code = "";
        }
        if (code.isEmpty()) throw new Fail(201, "登录失败：缺少微信授权码");
        for (User u : users.values()) if (code.equals(u.wxCode)) return userJson(u);
        String uId = "" + (++userSeq);
        User u = newUser(uId, "微信用户" + uId, "1", now);
        u.wxCode = code;
        u.ip = ip;
        return userJson(u);
    }

    void addAddress(String uId, String info) {
        setAddress(user(uId), parseAddress(info), null);
    }

    void updateAddress(String uId, String info, String consigRid) {
        User u = user(uId);
        if (u.address == null || !str(u.address, "c_consigRid").equals(consigRid)) throw new Fail(303, "收货地址不存在");
        setAddress(u, parseAddress(info), consigRid);
    }

    private static JsonObject parseAddress(String info) {
        JsonObject a;
        try {
            a = JsonParser.parseString(info).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(201, "地址信息格式错误");
        }
        for (String k : new String[]{"c_consignerName", "c_mobile", "c_address"})
            if (str(a, k).isEmpty()) throw new Fail(201, "收货地址信息不完整");
        return a;
    }

    private void setAddress(User u, JsonObject a, String rid) {
        u.address = a.deepCopy();
        u.address.addProperty("c_consigRid", rid != null ? rid : "" + (++addressSeq));
    }

    JsonObject rechargeOrder(String uId, String payPrice, String ip, long now) {
        User u = user(uId);
        long price = number(payPrice);
        if (price <= 0 || price > 100000) throw new Fail(201, "充值金额无效");
        Order o = newOrder(u, true, ip, now);
        o.amount = (int) price;
        return obj("orderId", o.orderId, "payInfo", payInfo(o, now));
    }

    JsonObject postOrder(String uId, String payType, String pList, String ip, long now) {
        User u = user(uId);
        if (!payType.matches("[123]")) throw new Fail(201, "支付方式无效");
        List<JsonObject> wants = wants(pList);
        Order o = newOrder(u, false, ip, now);
        o.payType = Integer.parseInt(payType);
        JsonArray result = new JsonArray();
        for (JsonObject w : wants) {
            Issue i = issueOf(w);
            int count = w.get("buyNum").getAsInt() + (i == null ? 0 : o.items.getOrDefault(i, 0));
            if (i == null || !"1".equals(i.status) || i.left() < count) result.add(obj("pId", str(w, "pId"), "type", "1"));
            else o.items.put(i, count);
            o.amount += w.get("buyNum").getAsInt();
        }
        if (result.size() > 0) {
            o.status = "4";
        } else if (o.payType == 2) {
            boolean enough = u.balance >= o.amount;
            for (Issue i : o.items.keySet()) result.add(obj("pId", i.product.pId, "type", enough ? "3" : "2"));
            if (enough) pay(o, now);
            else o.status = "4";
        }
        return obj("orderId", o.orderId, "list", result, "payInfo", result.size() == 0 ? payInfo(o, now) : new JsonObject());
    }

    /** WeChat's server reports the order named by prepayId as paid. */
    void wxPaid(String prepayId, long now) {
        Order o = null;
        for (Order x : orders.values()) if (x.prepayId.equals(prepayId)) o = x;
        if (o == null || !"1".equals(o.status)) throw new Fail(302, "订单不存在或已支付");
        if (o.recharge) {
            o.user.balance += o.amount;
            o.user.recharges.add(new long[]{now, o.amount});
            o.status = "2";
            o.paidTime = now;
            return;
        }
        for (Map.Entry<Issue, Integer> e : o.items.entrySet())
            if (!"1".equals(e.getKey().status) || e.getKey().left() < e.getValue()) {
                o.status = "4";
                o.paidTime = now;
                return;
            }
        pay(o, now);
    }

    /** Takes the coins part (all for payType 2, what the balance covers for 3) and buys the shares. */
    private void pay(Order o, long now) {
        if (o.payType != 1) o.user.balance -= Math.min(o.user.balance, o.amount);
        for (Map.Entry<Issue, Integer> e : o.items.entrySet()) buy(e.getKey(), o.user, e.getValue(), now, o.ip);
        o.status = "2";
        o.paidTime = now;
    }

    private Order newOrder(User u, boolean recharge, String ip, long now) {
        Order o = new Order();
        o.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", ++orderSeq);
        o.prepayId = "wx" + o.orderId;
        o.user = u;
        o.recharge = recharge;
        o.ip = ip;
        o.createTime = now;
        orders.put(o.orderId, o);
        return o;
    }

    private JsonObject payInfo(Order o, long now) {
        JsonObject pi = obj("appid", "wx_duobao_standin", "partnerid", "1900000109", "prepayid", o.prepayId,
                "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()), "timestamp", "" + now / 1000);
        List<String[]> pairs = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : pi.entrySet()) pairs.add(new String[]{e.getKey(), e.getValue().getAsString()});
        pi.addProperty("sign", BackendServer.sign(pairs, appKey));
        return pi;
    }

    /** pList: [{pId, issueId, buyNum}], buyNum a number or a numeric string of at least 1. */
    private static List<JsonObject> wants(String pList) {
        List<JsonObject> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(pList).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("buyNum").getAsInt() < 1) throw new IllegalArgumentException();
                out.add(w);
            }
        } catch (RuntimeException e) {
            throw new Fail(201, "商品参数错误");
        }
        if (out.isEmpty()) throw new Fail(201, "商品参数错误");
        return out;
    }

    private Issue issueOf(JsonObject want) {
        Issue i = issues.get(str(want, "issueId"));
        return i != null && i.product.pId.equals(str(want, "pId")) ? i : null;
    }

    // ---------------------------------------------------------------- older endpoints (plain JSON)

    JsonObject register(String email, String password, String nickName, long now) {
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return obj("status", 3, "message", "邮箱格式不正确");
        if (password.length() < 6 || password.length() > 22) return obj("status", 3, "message", "密码长度应为6~22个字符");
        if (nickName.trim().isEmpty()) return obj("status", 3, "message", "请输入用户昵称");
        if (byEmail(email) != null) return obj("status", 2, "message", "该邮箱已被注册");
        User u = newUser("" + (++userSeq), nickName, "2", now);
        u.email = email;
        u.password = password;
        return obj("status", 1);
    }

    JsonObject sendValidateCode(String email) {
        User u = byEmail(email);
        if (u == null) return obj("message", "该邮箱未注册");
        u.validateCode = String.format("%06d", random.nextInt(1000000));
        System.out.println("[backend] mail to " + email + ": 您的一元夺宝验证码是 " + u.validateCode);
        return obj("response", obj("email", email));
    }

    JsonObject modifyPassword(String email, String newPassword, String validateCode) {
        User u = byEmail(email);
        if (u == null) return obj("message", "该邮箱未注册");
        if (u.validateCode == null || !u.validateCode.equals(validateCode)) return obj("message", "验证码错误");
        if (newPassword.length() < 6 || newPassword.length() > 22) return obj("message", "密码长度应为6~22个字符");
        u.password = newPassword;
        u.validateCode = null;
        return obj("response", obj("email", email));
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    // ---------------------------------------------------------------- helpers

    String productImg(Product p) {
        return base + "/img/product/" + p.pId + ".png";
    }

    String headImg(User u) {
        return base + "/img/head/" + u.uId + ".png";
    }

    /** A place name for an IP address: only private and loopback ones are known here. */
    static String place(String ip) {
        return ip.matches("(127|10)\\..*|192\\.168\\..*|172\\.(1[6-9]|2\\d|3[01])\\..*|::1|0:0:0:0:0:0:0:1") ? "本地局域网" : "未知";
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String timeMs(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(t));
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(201, "参数错误");
        }
    }

    private static int page(String pageNum) {
        long page = number(pageNum);
        if (page < 1 || page > 100000) throw new Fail(201, "页码错误");
        return (int) page;
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A JSON object from name/value pairs: strings and numbers become primitives, elements stay as they are. */
    static JsonObject obj(Object... kv) {
        return add(new JsonObject(), kv);
    }

    static JsonObject add(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else o.addProperty((String) kv[k], v == null ? "" : v.toString());
        }
        return o;
    }
}
