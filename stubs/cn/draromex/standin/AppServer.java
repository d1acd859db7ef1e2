/*
 * Stand-in for the app's own API servers (its account, member, task-centre, main-screen, news,
 * update and app-wall hosts), which can't be had here. Its routes answer the same paths on any
 * host, as the app names one API under several hosts. It keeps users, sessions, points, messages
 * and task states in memory, reads its content from the data files next to this class (app.json,
 * news.json, channels.json, version.json, navigation.json, config.json), and checks each signed request as the app signs it:
 * sign = md5(the other parameters as sent, in their order, then the session key). SMS codes are
 * random; the server prints each one, and the "phone" of a number is
 * http://sms.example/inbox?mobile=<number>, where a person or a test reads the last code.
 */
package cn.draromex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.draromex.standin.StandInServer.Call;
import cn.draromex.standin.StandInServer.Reply;

public class AppServer {

    static final File DIR = new File("stubs/cn/draromex/standin");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final long CODE_LIFE = 5 * 60 * 1000;
    private static final String WALL_LIST = "https://api.browser.example/api/v2/GetApkList.ashx?num=";

    static class User {
        String id;
        String mobile;
        String name;
        String headImg;
        int sex = 1;
        int score;
        double amount;
        int messages;
        int treasure;
        String sid;
        String signDay;
        String shareDay;
        final Set<String> shared = new HashSet<>();
        final Set<String> awards = new HashSet<>();
        final Map<String, String> openids = new HashMap<>();
        final Map<String, Task> tasks = new HashMap<>();
    }

    static class Session {
        final String sid = token();
        final String key = token();
        String ticket = token();
        final User user;

        Session(User user) {
            this.user = user;
        }
    }

    static class Task {
        int state;
        long trialStart;
    }

    private static final Random random = new Random();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> members = new HashMap<>();
    private static final Map<String, User> guests = new HashMap<>();
    private static final Map<String, User> byOpenid = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Long> codeExpiry = new HashMap<>();
    private static final Map<String, Long> shakeStart = new HashMap<>();
    private static int nextId = 10001;

    public static void register(StandInServer server) {
        // account
        route(server, "/api/GetAuthCode.ashx", AppServer::authCode);
        route(server, "/api/ValidateCode.ashx", AppServer::validateCode);
        route(server, "/api/ThirtPartlogin.ashx", AppServer::thirdPartyLogin);
        route(server, "/api/TicketVerify.ashx", AppServer::ticketVerify);
        route(server, "/api/GetTicket.ashx", AppServer::getTicket);
        route(server, "/api/Logout.ashx", AppServer::logout);
        route(server, "/api/LoginState.ashx", AppServer::loginState);
        route(server, "/api/ThirtPartBind.ashx", AppServer::thirdPartyBind);
        route(server, "/api/GetMemberInfo.ashx", AppServer::memberInfo);
        route(server, "/api/GetUserScore.ashx", AppServer::userScore);
        route(server, "/api/Itreasure.ashx", AppServer::treasure);
        route(server, "/api/RecruitInfo.ashx", AppServer::recruitInfo);
        // task centre
        route(server, "/api/ActivityAward.ashx", AppServer::activityAward);
        route(server, "/api/MessageRead.ashx", AppServer::messageRead);
        route(server, "/api/ShareReport.ashx", AppServer::shareReport);
        route(server, "/api/SignIn.ashx", AppServer::signIn);
        // main screen, news, update
        route(server, "/api/NavigationState.ashx", AppServer::navigationState);
        route(server, "/api/ShakeTask.ashx", call -> ok(one(shake(call.param("userid")))));
        route(server, "/api/PopNotice.ashx", call -> ok(app().get("notice")));
        route(server, "/api/BigTaskList.ashx", AppServer::bigTaskList);
        route(server, "/api/ChannelList.ashx", call -> ok(data("channels.json").get("Data")));
        route(server, "/api/newslist.ashx", AppServer::newsList);
        route(server, "/api/Navigation.ashx", call -> ok(data("navigation.json").get("Data")));
        route(server, "/api/Config.ashx", call -> ok(one(data("config.json"))));
        route(server, "/api/GetVersionsData.ashx", AppServer::versions);
        route(server, "/download/*", AppServer::download);
        // app wall
        route(server, "/api/v2/GetApkTab.ashx", AppServer::apkTabs);
        route(server, "/api/v2/GetApkList.ashx", AppServer::apkList);
        route(server, "/api/v2/AppTaskInfo.ashx", AppServer::taskInfo);
        route(server, "/api/v2/AppTaskState.ashx", AppServer::taskState);
        // logs and reports
        for (String report : new String[]{"LoginLog", "UrlLog", "AdScreen", "UserInfo", "v2/AppTaskLog"}) {
            route(server, "/api/" + report + ".ashx", call -> report(report, call));
        }
        server.route("sms.example", "/inbox", AppServer::inbox);
    }

    private static void route(StandInServer server, String path, StandInServer.Route route) {
        server.route("*", path, call -> {
            synchronized (AppServer.class) {
                return route.answer(call);
            }
        });
    }

    // ---- account ----

    private static Reply authCode(Call call) {
        String mobile = call.param("Mobile");
        if (!signedBy(call, "")) {
            return fail(1000, "Bad sign");
        }
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail(1018, "Not a mobile number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        codeExpiry.put(mobile, System.currentTimeMillis() + CODE_LIFE);
        System.out.println("[stand-in] SMS to " + mobile + ": your login code is " + code);
        return ok(new JsonArray());
    }

    private static Reply inbox(Call call) {
        String code = codes.get(call.param("mobile"));
        return code == null ? new Reply(404, "text/plain", "no SMS".getBytes(StandardCharsets.UTF_8))
                : json(obj("mobile", call.param("mobile"), "code", code));
    }

    /** 0 when vCode is the number's current code (used up by this), 1004 wrong, 1010 none or expired. */
    private static int useCode(String mobile, String vCode) {
        String code = codes.get(mobile);
        if (code == null || codeExpiry.get(mobile) < System.currentTimeMillis()) {
            return 1010;
        }
        if (!code.equals(vCode)) {
            return 1004;
        }
        codes.remove(mobile);
        return 0;
    }

    private static Reply validateCode(Call call) {
        String mobile = call.param("Mobile");
        if (!signedBy(call, "")) {
            return fail(1000, "Bad sign");
        }
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail(1005, "Not a mobile number");
        }
        int checked = useCode(mobile, call.param("vCode"));
        if (checked != 0) {
            return fail(checked, checked == 1004 ? "Wrong code" : "The code has expired");
        }
        return ok(one(login(member(mobile))));
    }

    private static Reply thirdPartyLogin(Call call) {
        String openid = call.param("type") + ":" + call.param("openid");
        if (empty(call.param("openid")) || empty(call.param("token"))) {
            return fail(1003, "Sign-in refused, please contact customer service");
        }
        User user = byOpenid.get(openid);
        String mobile = call.param("mobile");
        if (user == null && mobile != null) {
            int checked = useCode(mobile, call.param("vCode"));
            if (checked != 0) {
                return fail(checked, "The code is wrong or has expired");
            }
            user = member(mobile);
            if (user.openids.containsKey(call.param("type"))) {
                return fail(1006, "This number is bound to another account");
            }
            user.openids.put(call.param("type"), openid);
            byOpenid.put(openid, user);
        }
        return user == null ? fail(1008, "Bind a mobile number") : ok(one(login(user)));
    }

    private static Reply ticketVerify(Call call) {
        Session session = sessions.get(call.param("sid"));
        if (session == null || !session.ticket.equals(call.param("Ticket")) || !signedBy(call, session.key)) {
            return fail(1002, "The ticket is not valid, please log in again");
        }
        User user = session.user;
        return ok(one(obj("Name", user.name, "Mobile", user.mobile, "HeadImg", user.headImg, "user_id", user.id, "Sex", user.sex)));
    }

    private static Reply getTicket(Call call) {
        Session session = sessions.get(call.param("sid"));
        if (session == null || !session.user.id.equals(call.param("userid")) || !signedBy(call, session.key)) {
            return expired();
        }
        session.ticket = token();
        return ok(one(obj("Ticket", session.ticket)));
    }

    private static Reply logout(Call call) {
        Session session = sessions.get(call.param("sid"));
        if (session == null || !session.ticket.equals(call.param("ticket")) || !signedBy(call, session.key)) {
            return fail(1002, "Logout refused");
        }
        sessions.remove(session.sid);
        session.user.sid = null;
        User guest = guests.computeIfAbsent(call.param("phonedid"), did -> newUser("Guest "));
        return ok(one(obj("userid", guest.id, "nicekname", guest.name, "score", guest.score, "amount", guest.amount,
                "usertype", 0, "msgcount", guest.messages)));
    }

    private static Reply loginState(Call call) {
        User user = users.get(call.param("userid"));
        return user != null && user.sid != null ? ok(new JsonArray()) : fail(1013, "Please log in");
    }

    private static Reply thirdPartyBind(Call call) {
        User user = users.get(call.param("userid"));
        if (user == null || user.sid == null) {
            return fail(1013, "Please log in");
        }
        String openid = call.param("type") + ":" + call.param("openid");
        User owner = byOpenid.get(openid);
        if (owner != null && owner != user) {
            return fail(1006, "This account is bound to another user");
        }
        user.openids.put(call.param("type"), openid);
        byOpenid.put(openid, user);
        return json(result(1, "Bound"));
    }

    private static Reply memberInfo(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            return expired();
        }
        JsonArray menu = new JsonArray();
        menu.add(obj("code", "sign", "score", app().get("signScore").getAsInt(), "status", signedToday(user) ? 1 : 0));
        menu.add(obj("code", "treasure", "status", user.treasure > 0 ? 1 : 0));
        return ok(one(obj("nickname", user.name, "headimg", user.headImg, "score", user.score, "amount", user.amount,
                "msgcount", user.messages, "treasurestatus", user.treasure > 0 ? 1 : 0, "millet", String.valueOf(user.score),
                "money", String.format("%.2f", user.amount), "masterstate", 0, "menu", menu)));
    }

    /**
     * A request with no user id is a guest's: no score (Result 0), not a lost session. One with the
     * id of a guest that a logout handed out gets that guest's score, with no session either.
     */
    private static Reply userScore(Call call) {
        if (empty(call.param("userid"))) {
            return fail(0, "A guest has no score");
        }
        User guest = users.get(call.param("userid"));
        User user = guest != null && guests.containsValue(guest) ? guest : sessionUser(call);
        return user == null ? expired() : ok(one(obj("score", user.score, "amount", user.amount, "msgcount", user.messages)));
    }

    private static Reply treasure(Call call) {
        User user = users.get(call.param("userid"));
        return ok(obj("status", user == null ? 0 : user.treasure));
    }

    private static Reply recruitInfo(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            return expired();
        }
        String code = "R" + user.id;
        return ok(one(obj("name", user.name, "headImage", user.headImg, "codeUrl", app().get("inviteUrl").getAsString() + code,
                "advance", "0", "totalAmount", "0.00", "codeNumber", code)));
    }

    // ---- task centre ----

    private static Reply activityAward(Call call) {
        JsonObject award = app().getAsJsonObject("awards").getAsJsonObject(call.param("position"));
        User user = users.get(call.param("userid"));
        if (award == null) {
            return fail(1020, "No award here");
        }
        if (user == null) {
            return fail(1013, "Please log in");
        }
        if (!user.awards.add(call.param("position") + ":" + call.param("pkg"))) {
            return fail(1021, "Already claimed");
        }
        user.score += award.get("score").getAsInt();
        return ok(one(award));
    }

    private static Reply messageRead(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            return expired();
        }
        user.messages = 0;
        return ok(new JsonArray());
    }

    private static Reply shareReport(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            return expired();
        }
        if (!shares(user).add(call.param("url"))) {
            return fail(1022, "Already shared today");
        }
        user.score += app().get("shareScore").getAsInt();
        return ok(one(obj("score", user.score)));
    }

    private static Reply signIn(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            return expired();
        }
        if (signedToday(user)) {
            return fail(1021, "Already signed in today");
        }
        user.signDay = LocalDate.now().toString();
        user.score += app().get("signScore").getAsInt();
        return ok(one(obj("score", user.score)));
    }

    // ---- main screen, news, update ----

    private static Reply navigationState(Call call) {
        JsonObject app = app();
        User user = users.get(call.param("userid"));
        JsonObject state = app.getAsJsonObject("navigation").deepCopy();
        state.add("signinTask", obj("status", user != null && signedToday(user) ? 1 : 0));
        state.add("shareTask", obj("finishcount", user == null ? 0 : shares(user).size(),
                "taskcount", app.get("shareTaskCount").getAsInt()));
        state.add("achieveTask", obj("status", user != null && user.score >= app.get("achieveScore").getAsInt() ? 2 : 1));
        state.add("shakeTask", shake(call.param("userid")));
        state.add("rebate", obj("hot", app.get("rebateHot").getAsInt()));
        return ok(one(state));
    }

    /** The red packet of the user: it opens shakeSeconds after the user first asked for it. */
    private static JsonObject shake(String userId) {
        JsonObject app = app();
        long now = System.currentTimeMillis();
        long start = shakeStart.computeIfAbsent(String.valueOf(userId), id -> now);
        long left = Math.max(0, start + app.get("shakeSeconds").getAsLong() * 1000 - now) / 1000;
        return obj("tid", "shake-" + start, "time", left, "action", app.get("shakeUrl").getAsString());
    }

    private static Reply bigTaskList(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            return expired();
        }
        String url = call.param("url");
        int total = app().get("shareTaskCount").getAsInt();
        boolean known = false;
        for (JsonElement item : data("news.json").getAsJsonArray("items")) {
            known |= item.getAsJsonObject().get("url").getAsString().equals(url);
        }
        Set<String> shared = shares(user);
        int mission = !known ? 4 : shared.contains(url) ? 2 : shared.size() >= total ? 0 : 1;
        return ok(one(obj("done", String.valueOf(shared.size()), "total", String.valueOf(total), "mission", mission)));
    }

    /**
     * A page of the news, newest first: the newest not later than "time", or the ones after
     * "lastdocid" (or, for an unknown id, older than "lastdoctime").
     */
    private static Reply newsList(Call call) {
        JsonObject news = data("news.json");
        JsonArray items = news.getAsJsonArray("items");
        String lastId = call.param("lastdocid");
        String before = call.param("lastdoctime");
        if (lastId == null && call.param("time") != null) {
            before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(call.param("time")) + 1000));
        }
        int from = 0;
        while (from < items.size() && lastId != null && !lastId.equals(docid(items, from))) {
            from++;
        }
        if (from < items.size() && lastId != null) {
            from++;
        } else {
            from = 0;
            while (from < items.size() && before != null && date(items, from).compareTo(before) >= 0) {
                from++;
            }
        }
        // Each item names the channel asked for (a parameter, or the header the older list sends).
        int channel = Integer.parseInt(firstNonNull(call.param("channelid"), header(call, "channelid"), "0"));
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + news.get("page").getAsInt()); i++) {
            items.get(i).getAsJsonObject().addProperty("channelid", channel);
            page.add(items.get(i));
        }
        return ok(page);
    }

    private static String header(Call call, String name) {
        for (Map.Entry<String, java.util.List<String>> header : call.headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    private static String firstNonNull(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static String docid(JsonArray items, int i) {
        return items.get(i).getAsJsonObject().get("docid").getAsString();
    }

    private static String date(JsonArray items, int i) {
        return items.get(i).getAsJsonObject().get("date").getAsString();
    }

    /**
     * The latest version, or Result 0 when the "ver" sent is not older; VerType 2 optional, 3 forced
     * (below MinVerName). The app fetches a patch (ApkType 2) from Url + "<channel>/<ApkName>", so
     * its Url is the folder /download/, which serves it there.
     */
    private static Reply versions(Call call) {
        JsonObject version = data("version.json");
        String ver = call.param("ver");
        if (ver != null && compareVersions(ver, version.get("VerName").getAsString()) >= 0) {
            return fail(0, "Up to date");
        }
        int type = ver != null && compareVersions(ver, version.get("MinVerName").getAsString()) < 0 ? 3 : 2;
        boolean patch = version.get("ApkType").getAsInt() == 2;
        return ok(obj("ApkType", version.get("ApkType").getAsInt(), "VerType", type,
                "VerCode", version.get("VerCode").getAsInt(), "VerName", version.get("VerName").getAsString(),
                "Description", version.get("Description").getAsString(), "ApkName", version.get("ApkName").getAsString(),
                "Url", "http://" + call.host + "/download/" + (patch ? "" : version.get("ApkName").getAsString())));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    /** The APKs (and patch) the version data and the app wall name: a small package (a zip) made on request. */
    private static Reply download(Call call) throws IOException {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        boolean known = name.equals(data("version.json").get("ApkName").getAsString());
        for (JsonElement item : app().getAsJsonArray("apps")) {
            known |= item.getAsJsonObject().get("url").getAsString().endsWith("/" + name);
        }
        if (!known) {
            return new Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/about.txt"));
            zip.write(("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ---- app wall ----

    private static Reply apkTabs(Call call) {
        User user = users.get(call.param("userid"));
        if (user == null || user.sid == null) {
            return fail(1013, "Please log in");
        }
        JsonArray tabs = new JsonArray();
        for (JsonElement element : app().getAsJsonArray("tabs")) {
            int num = element.getAsJsonObject().get("num").getAsInt();
            int count = 0;
            for (JsonElement app : app().getAsJsonArray("apps")) {
                count += app.getAsJsonObject().get("num").getAsInt() == num ? 1 : 0;
            }
            tabs.add(obj("name", element.getAsJsonObject().get("name").getAsString(), "url", WALL_LIST + num, "count", count, "num", num));
        }
        return ok(tabs);
    }

    /** The tasks of a tab with the user's state of each; mode 0 only the started ones. */
    private static Reply apkList(Call call) {
        User user = users.get(call.param("userid"));
        JsonArray list = new JsonArray();
        for (JsonElement element : app().getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject().deepCopy();
            Task task = user == null ? null : user.tasks.get(app.get("onlyid").getAsString());
            int status = task == null ? 0 : task.state;
            if (app.get("num").getAsString().equals(call.param("num")) && (status > 0 || !"0".equals(call.param("mode")))) {
                app.addProperty("score", "+" + app.get("score").getAsInt());
                app.addProperty("status", status);
                list.add(app);
            }
        }
        return ok(list);
    }

    private static Reply taskInfo(Call call) {
        User user = users.get(call.param("userid"));
        Task task = user == null ? null : user.tasks.get(call.param("onlyid"));
        return ok(one(obj("status", task == null ? 0 : task.state)));
    }

    /** Moves a task on; a trial ends (6/9, credited once) only trialSeconds after it started (5/8). */
    private static Reply taskState(Call call) {
        User user = users.get(call.param("userid"));
        JsonObject app = null;
        for (JsonElement element : app().getAsJsonArray("apps")) {
            if (element.getAsJsonObject().get("onlyid").getAsString().equals(call.param("onlyid"))) {
                app = element.getAsJsonObject();
            }
        }
        if (user == null || app == null) {
            return fail(1023, "No such task");
        }
        Task task = user.tasks.computeIfAbsent(call.param("onlyid"), id -> new Task());
        int state = Integer.parseInt(call.param("state"));
        int trial = app().get("trialSeconds").getAsInt();
        long now = System.currentTimeMillis();
        if (state == 6 || state == 9) {
            if (task.trialStart == 0 || now - task.trialStart < trial * 1000L) {
                return fail(1019, "Use the app for " + trial + " seconds first");
            }
            if (task.state != state) {
                user.score += app.get("score").getAsInt();
            }
        }
        if (state == 5 || state == 8) {
            task.trialStart = now;
        }
        task.state = state;
        return ok(one(obj("state", state, "usetime", state == 5 || state == 8 ? trial : 0)));
    }

    private static Reply report(String name, Call call) {
        System.out.println("[stand-in] " + name + " from user " + call.param("userid") + ": " + call.params);
        return ok(new JsonArray());
    }

    // ---- users, sessions, signs ----

    private static User newUser(String namePrefix) {
        JsonObject defaults = app().getAsJsonObject("newUser");
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.name = namePrefix + user.id;
        user.headImg = defaults.get("headImg").getAsString();
        user.score = defaults.get("score").getAsInt();
        user.amount = defaults.get("amount").getAsDouble();
        user.messages = defaults.get("messages").getAsInt();
        user.treasure = defaults.get("treasure").getAsInt();
        users.put(user.id, user);
        return user;
    }

    private static User member(String mobile) {
        return members.computeIfAbsent(mobile, m -> {
            User user = newUser("User ");
            user.mobile = m;
            return user;
        });
    }

    /** A new session of the user (ending the one before, e.g. on another device): its Ticket, Sid and Key. */
    private static JsonObject login(User user) {
        sessions.remove(user.sid);
        Session session = new Session(user);
        sessions.put(session.sid, session);
        user.sid = session.sid;
        return obj("Ticket", session.ticket, "Sid", session.sid, "Key", session.key);
    }

    /** The user of "userid" when the request is signed with the key of the user's session. */
    private static User sessionUser(Call call) {
        User user = users.get(call.param("userid"));
        Session session = user == null || user.sid == null ? null : sessions.get(user.sid);
        return session != null && signedBy(call, session.key) ? user : null;
    }

    private static boolean signedBy(Call call, String key) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            if (!param.getKey().equals("sign")) {
                plain.append(plain.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        return md5(plain + key).equals(call.param("sign"));
    }

    private static boolean signedToday(User user) {
        return LocalDate.now().toString().equals(user.signDay);
    }

    private static Set<String> shares(User user) {
        if (!LocalDate.now().toString().equals(user.shareDay)) {
            user.shareDay = LocalDate.now().toString();
            user.shared.clear();
        }
        return user.shared;
    }

    private static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        return String.format("%016x", random.nextLong());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- data and answers ----

    private static JsonObject app() {
        return data("app.json");
    }

    private static JsonObject data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else {
                object.addProperty((String) pairs[i], value == null ? null : value.toString());
            }
        }
        return object;
    }

    private static JsonArray one(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static JsonObject result(int result, String message) {
        return obj("Result", result, "Message", message);
    }

    private static Reply ok(JsonElement data) {
        JsonObject answer = result(1, "OK");
        answer.add("Data", data);
        return json(answer);
    }

    private static Reply fail(int result, String message) {
        return json(result(result, message));
    }

    private static Reply expired() {
        return fail(1011, "Login expired or used on another device, please log in again");
    }

    private static Reply json(JsonObject answer) {
        return Reply.json(answer.toString());
    }
}
