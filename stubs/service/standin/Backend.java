package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on a free
 * loopback port that answers the paths of RetrofitAPI with the app's envelope {code, message,
 * data} (code "0" for success), keeps its state in memory, and serves the files it holds under
 * /files/. Its seeded content is in data.json beside this file. start() runs one per class
 * loader and points the app at it through the system property shadow.baseUrl, which RetrofitHTTP
 * reads when it is first used.
 */
public class Backend {
    private static final Path HOME = Paths.get("stubs", "service");
    private static Backend running;

    /** This server's address, such as http://127.0.0.1:40123 */
    public final String address;
    final JsonObject data;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer server;
    private final java.util.Random random = new java.util.Random();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new ConcurrentHashMap<>();
    private int lastId, lastRecordId, lastOrderId;

    /** One path's answer: the data of a success, or a Refusal thrown. */
    interface Route {
        Object answer(Call call) throws Refusal;
    }

    /** A refusal, answered with its code and message. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A success answered with another code than "0", as the link analysis gives. */
    static class Coded {
        final String code;
        final Object data;

        Coded(String code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    /** One request: path segments, headers and the JSON body (empty when none). */
    static class Call {
        final String[] segments;
        final HttpExchange exchange;
        final JsonObject body;
        /** A multipart body's one file part, with its file name. */
        byte[] file;
        String fileName = "";

        Call(HttpExchange exchange, byte[] bytes) {
            this.exchange = exchange;
            segments = exchange.getRequestURI().getPath().substring(1).split("/");
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            body = type.startsWith("application/json") && bytes.length > 0
                    ? JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(bytes, StandardCharsets.UTF_8).split("&")) {
                    String[] field = pair.split("=", 2);
                    if (field.length == 2) body.addProperty(java.net.URLDecoder.decode(field[0], StandardCharsets.UTF_8), java.net.URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                }
            }
            if (type.startsWith("multipart/form-data")) {
                // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the bytes.
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
                if (name.find()) {
                    fileName = name.group(1);
                    int start = text.indexOf("\r\n\r\n", name.end()) + 4;
                    file = java.util.Arrays.copyOfRange(bytes, start, text.indexOf(boundary, start));
                }
            }
        }

        String text(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    public static synchronized Backend start() throws IOException {
        if (running == null) running = new Backend();
        System.setProperty("shadow.baseUrl", running.address);
        return running;
    }

    private Backend() throws IOException {
        data = JsonParser.parseString(Files.readString(HOME.resolve("data.json"))).getAsJsonObject();
        try (var list = Files.list(HOME.resolve("files"))) {
            for (Path file : (Iterable<Path>) list::iterator) files.put(file.getFileName().toString(), Files.readAllBytes(file));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        routes();
        downloadRoutes();
        userRoutes();
        weChatRoutes();
        payRoutes();
        promotionRoutes();
        routes.put("GET /uc/download/address/0", call -> data.get("version"));
        server.start();
        log("listening at " + address);
    }

    private void routes() {
        routes.put("POST /uc/notice/page", call -> data.getAsJsonArray("notices"));
        routes.put("GET /uc/viewpager/page", call -> {
            List<Map<String, String>> banners = new ArrayList<>();
            for (JsonElement picture : data.getAsJsonArray("banners")) banners.add(Map.of("picUrl", fileAddress(picture.getAsString())));
            return banners;
        });
        routes.put("GET /uc/role/info/*", call -> {
            JsonElement rule = data.getAsJsonObject("rules").get(call.segments[3]);
            if (rule == null) throw new Refusal("1", "没有该规则");
            return rule;
        });

        // Accounts. Each code request stands in for an SMS: a random code for that phone and purpose.
        routes.put("POST /uc/sms/code/register", call -> sendCode(call, "register", false));
        routes.put("POST /uc/sms/code/message/login", call -> sendCode(call, "login", true));
        routes.put("POST /uc/sms/code/forgot/password", call -> sendCode(call, "reset", true));
        routes.put("POST /uc/sms/code/log/out/user", call -> sendCode(call, "cancel", true));
        routes.put("POST /uc/register/phone", call -> {
            String phone = call.text("mobilePhone");
            if (byPhone(phone) != null) throw new Refusal("1", "该手机号已注册");
            Member inviter = byRecommendCode(call.text("recommendCode"));
            if (!call.text("recommendCode").isEmpty() && inviter == null) throw new Refusal("1", "邀请码不存在");
            useCode("register", phone, call.text("verifyCode"));
            Member member = newMember(phone, call.text("username"), call.text("password"));
            if (inviter != null) {
                member.inviter = inviter;
                inviter.invitationCount++;
                inviter.unreadInvitations++;
                Map<String, Object> invitation = new HashMap<>();
                invitation.put("id", inviter.invitations.size() + 1);
                invitation.put("memberId", inviter.id);
                invitation.put("subordinateId", member.id);
                invitation.put("subordinateName", member.nickname);
                invitation.put("downCount", 0);
                invitation.put("createTime", now());
                inviter.invitations.add(0, invitation);
            }
            return null;
        });
        routes.put("POST /uc/password/login", call -> {
            Member member = byPhone(call.text("mobilePhone"));
            if (member == null || !member.password.equals(call.text("password"))) throw new Refusal("1", "手机号或密码错误");
            return login(member);
        });
        routes.put("POST /uc/phone/login", call -> login(useCode("login", call.text("mobilePhone"), call.text("verifyCode"))));
        routes.put("POST /uc/forgot/password", call -> {
            Member member = useCode("reset", call.text("mobilePhone"), call.text("verifyCode"));
            member.password = call.text("password");
            member.message("密码已重置", "您的登录密码已通过短信验证码重置");
            return null;
        });
        routes.put("GET /uc/member/info", call -> member(call).info());
        routes.put("GET /uc/member/account", call -> member(call).account());
        routes.put("POST /uc/member/message/processing", call -> member(call).unread());
        routes.put("POST /uc/member/info/change", call -> {
            Member member = member(call);
            if (call.body.has("avatarUrl")) member.avatarUrl = call.text("avatarUrl");
            if (call.body.has("nickname")) member.nickname = call.text("nickname");
            if (call.body.has("realName")) member.realName = call.text("realName");
            if (call.body.has("aliAccount")) member.aliAccount = call.text("aliAccount");
            return null;
        });
        routes.put("POST /uc/common/upload/oss/image", call -> {
            String name = "upload" + files.size() + call.fileName.substring(Math.max(0, call.fileName.lastIndexOf('.')));
            files.put(name, call.file);
            return fileAddress(name);
        });
        routes.put("POST /uc/member/change/password", call -> {
            Member member = member(call);
            if (!member.password.equals(call.text("password"))) throw new Refusal("1", "原密码错误");
            member.password = call.text("passwords");
            member.message("密码已修改", "您的登录密码已修改");
            return null;
        });
        routes.put("POST /uc/log/out/user", call -> {
            Member member = member(call);
            if (!member.phone.equals(call.text("mobile"))) throw new Refusal("1", "手机号不是本账号的");
            useCode("cancel", member.phone, call.text("verifyCode"));
            members.remove(member.id);
            tokens.values().removeIf(id -> id == member.id);
            return null;
        });
    }

    /** Downloads: link analysis, one download spent per analysed link, and the records of each file answered. */
    private void downloadRoutes() {
        routes.put("POST /analysisDowload/appFile/downloadFileOne", call -> {
            Member member = member(call);
            boolean vip = member.isVip();
            if (!vip && member.givingDownCount + member.availableDownCount == 0)
                throw new Refusal("3", "下载次数已用完，请购买下载包或开通会员");
            String link = call.text("url");
            Links links = new Links(link);
            if (links.pictures.isEmpty() && links.videos.isEmpty()) throw new Refusal("4", "没有解析到可下载的图片或视频");
            if (!vip && member.givingDownCount > 0) member.givingDownCount--;
            else if (!vip) member.availableDownCount--;
            if (links.videos.size() > 1 || !links.videos.isEmpty() && !links.audios.isEmpty()) {
                Map<String, String> formats = new HashMap<>();
                List<Map<String, Object>> videos = new ArrayList<>(), audios = new ArrayList<>();
                for (String video : links.videos) {
                    String format = String.valueOf(100 + videos.size());
                    formats.put(format, video);
                    videos.add(Map.of("format", format, "simpleExtension", Links.height(video), "videoOnly", !links.audios.isEmpty(), "url", video));
                }
                for (String audio : links.audios) {
                    String format = String.valueOf(200 + audios.size());
                    formats.put(format, audio);
                    audios.add(Map.of("format", format));
                }
                member.analyses.put(link, formats);
                if (!vip) record(member, link, link, "1"); // a VIP's choice is recorded by downloadFileTwo
                return new Coded("2", Map.of("video", videos, "audio", audios));
            }
            List<Object> files = new ArrayList<>();
            for (String picture : links.pictures) files.add(record(member, link, picture, "0"));
            for (String video : links.videos) files.add(record(member, link, video, "1"));
            return new Coded(files.size() == 1 ? "0" : "1", files);
        });
        routes.put("POST /analysisDowload/appFile/downloadFileTwo", call -> {
            Member member = member(call);
            Map<String, String> formats = member.analyses.getOrDefault(call.text("url"), Map.of());
            String file = formats.get(call.text("resolution").split("\\+")[0]);
            if (file == null) throw new Refusal("1", "请重新解析链接");
            return List.of(record(member, call.text("url"), file, "1"));
        });
        routes.put("POST /uc/member/download/record/page", call -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> record : member(call).records)
                if (record.get("downloadType").equals(call.text("downloadType"))) mine.add(0, record);
            return page(call, mine);
        });
        routes.put("POST /uc/member/download/record/delete", call -> {
            List<Integer> ids = new ArrayList<>();
            call.body.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsInt()));
            member(call).records.removeIf(record -> ids.contains((Integer) record.get("id")) && record.get("downloadType").equals(call.text("downloadType")));
            return null;
        });
    }

    /** Feedback, messages and the invite card's background. */
    private void userRoutes() {
        routes.put("POST /uc/add/feed", call -> {
            if (call.text("feedback").isEmpty()) throw new Refusal("1", "请输入反馈内容");
            member(call).feedback.add(new String[]{call.text("feedback"), "", call.text("contract")});
            return null;
        });
        routes.put("POST /uc/messageReply/page", call -> {
            List<Map<String, String>> entries = new ArrayList<>();
            for (String[] entry : member(call).feedback) entries.add(0, Map.of("title", entry[0], "content", entry[1]));
            return entries;
        });
        routes.put("POST /uc/member/view/messagereply", call -> {
            member(call).unreadReplies = 0;
            return null;
        });
        routes.put("POST /uc/member/message/record/page", call -> {
            List<Map<String, String>> messages = member(call).messages;
            int from = (Integer.parseInt(call.text("pageNum")) - 1) * 10;
            return messages.subList(Math.min(from, messages.size()), Math.min(from + 10, messages.size()));
        });
        routes.put("GET /uc/member/advertising", call -> Map.of("url", fileAddress(data.get("shareBackground").getAsString())));
    }

    /** WeChat sign-in is not rebuilt: the auth code stands for an openId derived from it, with no call to WeChat. */
    private void weChatRoutes() {
        routes.put("GET /uc/*/auth", call -> Map.of("openId", "wx-" + Integer.toHexString(call.segments[1].hashCode())));
        routes.put("POST /uc/we/chat/login", call -> {
            String openId = call.text("openId");
            Member member = members.values().stream().filter(m -> openId.equals(m.openId)).findFirst().orElse(null);
            if (member == null) return Map.of("openId", openId);
            Map<String, Object> login = new HashMap<>(login(member));
            login.put("openId", openId);
            return login;
        });
        routes.put("POST /uc/sms/code/bind/mobile", call -> sendCode(call, "bind", null));
        routes.put("POST /uc/bind/mobile", call -> {
            String phone = call.text("mobilePhone");
            Member member = useCode("bind", phone, call.text("verifyCode"));
            if (member == null) member = newMember(phone, "微信用户" + phone.substring(7), java.util.UUID.randomUUID().toString());
            member.openId = call.text("openId");
            Map<String, Object> login = new HashMap<>(login(member));
            login.put("openId", member.openId);
            return login;
        });
        routes.put("GET /uc/pay/share/it", call -> {
            Member member = member(call);
            member.shares++;
            member.givingDownCount++;
            return null;
        });
    }

    /**
     * Plans come from data.json. Billing is a plain stand-in that answers unpaid: an order is made
     * unpaid with the fields a WeChat pay request needs, and nothing here confirms it; only a
     * test's own call to payPendingOrder marks one paid.
     */
    private void payRoutes() {
        routes.put("GET /uc/recharge/setting/query/*", call -> {
            JsonElement plans = data.getAsJsonObject("plans").get(call.segments[4]);
            if (plans == null) throw new Refusal("1", "没有该类套餐");
            return plans;
        });
        routes.put("POST /uc/pay/order", call -> {
            Member member = member(call);
            for (Map.Entry<String, JsonElement> kind : data.getAsJsonObject("plans").entrySet()) {
                for (JsonElement plan : kind.getValue().getAsJsonArray()) {
                    if (!plan.getAsJsonObject().get("id").getAsString().equals(call.text("rechargeSettingId"))) continue;
                    String orderId = String.valueOf(System.currentTimeMillis()) + (++lastOrderId);
                    member.orders.add(Map.of("id", orderId, "kind", kind.getKey(), "plan", plan, "status", "unpaid"));
                    Map<String, String> pay = new java.util.TreeMap<>(Map.of("appId", data.get("weChatAppId").getAsString(),
                            "partnerId", data.get("merchantId").getAsString(), "prepayId", "wx" + orderId, "packageValue", "Sign=WXPay",
                            "nonceStr", Integer.toHexString(random.nextInt()), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000)));
                    // This sign is a hex hash of the sorted fields, not the WeChat Pay signature,
                    // which is made over the fields with the merchant key.
                    pay.put("sign", Integer.toHexString(pay.toString().hashCode()).toUpperCase());
                    return pay;
                }
            }
            throw new Refusal("1", "套餐不存在");
        });
        routes.put("POST /uc/pay/rollback/amount", call -> {
            List<Map<String, Object>> orders = member(call).orders;
            orders.replaceAll(order -> order.get("status").equals("unpaid") ? withStatus(order, "cancelled") : order);
            return null;
        });
    }

    private static Map<String, Object> withStatus(Map<String, Object> order, String status) {
        Map<String, Object> changed = new HashMap<>(order);
        changed.put("status", status);
        return changed;
    }

    /**
     * Marks the member's newest pending order paid, as only a test's own call may: it gives the plan
     * and the inviter's cash-back. False when the member has no pending order.
     */
    public synchronized boolean payPendingOrder(String phone) {
        Member member = byPhone(phone);
        for (int i = member.orders.size() - 1; i >= 0; i--) {
            Map<String, Object> order = member.orders.get(i);
            if (!order.get("status").equals("unpaid")) continue;
            member.orders.set(i, withStatus(order, "paid"));
            JsonObject plan = (JsonObject) order.get("plan");
            int amount = plan.get("rechargeAmount").getAsInt();
            double price = plan.get("sellPrice").getAsDouble();
            if (order.get("kind").equals("0")) {
                java.time.LocalDateTime from = member.isVip() ? java.time.LocalDateTime.parse(member.expireTime.replace(' ', 'T')) : java.time.LocalDateTime.now();
                member.status = "1";
                member.expireTime = from.plusMonths(amount).withNano(0).toString().replace('T', ' ');
            } else member.availableDownCount += amount;
            member.message("支付成功", "订单" + order.get("id") + "已支付" + price + "元");
            if (member.inviter != null) {
                double cashBack = Math.round(price * data.get("cashBackRate").getAsDouble() * 100) / 100.0;
                member.inviter.balance += cashBack;
                member.inviter.unreadCashBacks++;
                member.inviter.cashBacks.add(0, Map.of("createTime", now(), "originAmount", price, "promotionAmount", cashBack));
            }
            return true;
        }
        return false;
    }

    /** Invitations, cash-back and withdrawals; viewing a kind clears its unread count. */
    private void promotionRoutes() {
        routes.put("POST /uc/member/invitation/page", call -> page(call, member(call).invitations));
        routes.put("POST /uc/member/promotion/record/page", call -> page(call, member(call).cashBacks));
        routes.put("POST /uc/member/withdraw/record/page", call -> page(call, member(call).withdrawals));
        routes.put("POST /uc/member/view/invitation", call -> {
            member(call).unreadInvitations = 0;
            return null;
        });
        routes.put("POST /uc/member/view/promotion", call -> {
            member(call).unreadCashBacks = 0;
            return null;
        });
        routes.put("POST /uc/member/view/withdraw", call -> {
            member(call).unreadWithdrawals = 0;
            return null;
        });
        routes.put("GET /uc/withdraw/limit", call -> data.get("withdrawRule"));
        routes.put("POST /uc/member/withdraw", call -> {
            Member member = member(call);
            double amount = Double.parseDouble(call.text("withdrawAmount"));
            double minimum = data.getAsJsonObject("withdrawRule").get("minAmount").getAsDouble();
            if (member.realName == null || member.realName.isEmpty() || member.aliAccount == null || member.aliAccount.isEmpty())
                throw new Refusal("1", "请先在个人信息中填写支付宝姓名和账号");
            if (amount < minimum) throw new Refusal("1", "最低提现金额为" + minimum + "元");
            if (amount > member.balance) throw new Refusal("1", "余额不足");
            member.balance = Math.round((member.balance - amount) * 100) / 100.0;
            Map<String, Object> withdrawal = new HashMap<>();
            withdrawal.put("id", member.withdrawals.size() + 1);
            withdrawal.put("memberId", member.id);
            withdrawal.put("aliAccount", member.aliAccount);
            withdrawal.put("withdrawAmount", amount);
            withdrawal.put("arrivedAmount", amount);
            withdrawal.put("status", "0");
            withdrawal.put("createTime", now());
            member.withdrawals.add(0, withdrawal);
            member.message("提现申请已提交", "提现" + amount + "元到支付宝" + member.aliAccount + "，待审核");
            return null;
        });
    }

    private static List<Map<String, Object>> page(Call call, List<Map<String, Object>> newestFirst) {
        int size = Integer.parseInt(call.text("pageSize")), from = (Integer.parseInt(call.text("pageNum")) - 1) * size;
        return newestFirst.subList(Math.min(from, newestFirst.size()), Math.min(from + size, newestFirst.size()));
    }

    /** Stands in for the operator publishing a new version of the app. */
    public synchronized void release(String version, String address) {
        data.add("version", new Gson().toJsonTree(Map.of("version", version, "address", address)));
    }

    /** Stands in for the operator's console: answers the member's oldest unanswered feedback. */
    public synchronized void reply(String phone, String reply) {
        Member member = byPhone(phone);
        for (String[] entry : member.feedback) {
            if (entry[1].isEmpty()) {
                entry[1] = reply;
                member.unreadReplies++;
                return;
            }
        }
    }

    /**
     * Stands in for the operator reviewing withdrawals: settles the member's oldest pending one as
     * paid out ("1") or refused ("2", with the reason, the amount going back to the balance).
     */
    public synchronized void review(String phone, boolean approved, String reason) {
        Member member = byPhone(phone);
        for (int i = member.withdrawals.size() - 1; i >= 0; i--) {
            Map<String, Object> withdrawal = member.withdrawals.get(i);
            if (!withdrawal.get("status").equals("0")) continue;
            double amount = (Double) withdrawal.get("withdrawAmount");
            withdrawal.put("status", approved ? "1" : "2");
            if (!approved) {
                withdrawal.put("failureReason", reason);
                member.balance = Math.round((member.balance + amount) * 100) / 100.0;
            }
            member.unreadWithdrawals++;
            member.message(approved ? "提现成功" : "提现失败", "提现" + amount + "元" + (approved ? "已到账支付宝" + member.aliAccount : "未通过审核：" + reason));
            return;
        }
    }

    /** Records a file answered to the member and answers it as the app downloads it. */
    private Map<String, String> record(Member member, String link, String file, String type) {
        Map<String, Object> record = new HashMap<>();
        record.put("id", ++lastRecordId);
        record.put("downloadType", type);
        record.put("downloadSource", link);
        if (type.equals("0")) record.put("downloadPicView", file);
        record.put("createTime", now());
        member.records.add(record);
        return Map.of("downloadAddress", file, "downloadType", type);
    }

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** Holds a file to serve, as for media that tests and tries download; answers its address. */
    public String host(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileAddress(name);
    }

    private Member newMember(String phone, String nickname, String password) {
        Member member = new Member(++lastId);
        member.phone = phone;
        member.nickname = nickname;
        member.password = password;
        member.givingDownCount = data.get("freeDownloads").getAsInt();
        do member.recommendCode = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
        while (byRecommendCode(member.recommendCode) != null);
        members.put(member.id, member);
        member.message("注册成功", "欢迎使用，新用户赠送" + member.givingDownCount + "次免费下载");
        return member;
    }

    /** registered: whether the phone must have an account (true), must not (false), or either (null). */
    private Object sendCode(Call call, String purpose, Boolean registered) throws Refusal {
        String phone = call.text("mobilePhone");
        if (Boolean.TRUE.equals(registered) && byPhone(phone) == null) throw new Refusal("1", "该手机号未注册");
        if (Boolean.FALSE.equals(registered) && byPhone(phone) != null) throw new Refusal("1", "该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + " " + phone, code);
        lastCodes.put(phone, code);
        log("SMS to " + phone + ": 验证码 " + code);
        return null;
    }

    /** Takes a code once; answers the phone's member (null when the phone has none). */
    private Member useCode(String purpose, String phone, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(codes.get(purpose + " " + phone))) throw new Refusal("1", "验证码错误或已失效");
        codes.remove(purpose + " " + phone);
        return byPhone(phone);
    }

    private Map<String, Object> login(Member member) {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, member.id);
        return Map.of("id", member.id, "token", token);
    }

    /** The member whose live login the call's Access-Token and User-Id headers name. */
    Member member(Call call) throws Refusal {
        Integer id = tokens.get(String.valueOf(call.exchange.getRequestHeaders().getFirst("Access-Token")));
        if (id == null || !id.toString().equals(call.exchange.getRequestHeaders().getFirst("User-Id")) || !members.containsKey(id))
            throw new Refusal("4000", "登录已失效，请重新登录");
        return members.get(id);
    }

    Member byPhone(String phone) {
        return members.values().stream().filter(member -> member.phone.equals(phone)).findFirst().orElse(null);
    }

    Member byRecommendCode(String code) {
        return members.values().stream().filter(member -> member.recommendCode.equals(code)).findFirst().orElse(null);
    }

    /** Reads the phone's newest unread SMS code, as its owner would; null when none came. */
    public String readCode(String phone) {
        return lastCodes.remove(phone);
    }

    /** The address on this server of a file it holds. */
    String fileAddress(String name) {
        return address + "/files/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json;charset=utf-8";
        int status = 200;
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            reply = files.get(path.substring(7));
            type = Files.probeContentType(Paths.get(path));
        } else {
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            String[] segments = path.split("/");
            for (int i = 1; route == null && i < segments.length; i++) {
                String[] wild = segments.clone();
                wild[i] = "*";
                route = routes.get(exchange.getRequestMethod() + " " + String.join("/", wild));
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            if (route == null) {
                status = 404;
                envelope.put("code", "404");
                envelope.put("message", "没有该接口：" + path);
            } else {
                try {
                    Object answer;
                    synchronized (this) {
                        answer = route.answer(new Call(exchange, request));
                    }
                    envelope.put("code", answer instanceof Coded ? ((Coded) answer).code : "0");
                    envelope.put("message", "操作成功");
                    envelope.put("data", answer instanceof Coded ? ((Coded) answer).data : answer);
                } catch (Refusal refusal) {
                    envelope.put("code", refusal.code);
                    envelope.put("message", refusal.getMessage());
                }
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + envelope.get("code") + " " + envelope.get("message"));
            reply = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static void log(String line) {
        System.out.println("[backend stand-in] " + line);
    }
}
