/*
 * Stand-in for the app's content server (the VR API under vrapi/).
 * 替身（stand-in）：代替 App 的内容服务器（VR API，路径在 vrapi/ 下），在本机运行。
 * JDK HttpServer + Gson；目录数据来自 /server/catalogue.json，用户、收藏、评论、历史等只保存在内存里。
 * App 通过 JVM 代理设置（http.proxyHost/http.proxyPort）访问它，所以不论请求行里写的是哪个主机都照常应答。
 * 短信验证码不真正发送：写到 System.out（服务器日志），测试可用 lastCode(phone, type) 取得。
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class VrApiServer implements HttpHandler {

    /** 验证码用途（send_telcode 的 type）：1 注册，2 找回/修改密码，3 绑定手机 */
    public static final int CODE_REGISTER = 1, CODE_PASSWORD = 2, CODE_BIND = 3;
    /** 错误码（与 RT.getErrorMessage 的含义一致）：参数错误、密码错误、验证码错误、用户不存在、视频/游戏已收藏、未收藏、内容不存在、手机号已注册、手机号未注册 */
    static final int OK = 200, BAD_PARAM = 1001, WRONG_PASSWORD = 1008, WRONG_CODE = 1003, NO_USER = 1009,
            COLLECTED = 2003, NOT_COLLECTED = 2004, GAME_OFFSET = 2000, NOT_FOUND = 404, PHONE_REGISTERED = 1029, PHONE_UNREGISTERED = 1030;
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
    static {
        MESSAGES.put(OK, "成功");
        MESSAGES.put(BAD_PARAM, "参数错误");
        MESSAGES.put(WRONG_PASSWORD, "密码错误");
        MESSAGES.put(WRONG_CODE, "验证码错误");
        MESSAGES.put(NO_USER, "用户不存在");
        MESSAGES.put(COLLECTED, "已经收藏过了");
        MESSAGES.put(NOT_COLLECTED, "还没有收藏");
        MESSAGES.put(NOT_FOUND, "内容不存在");
        MESSAGES.put(PHONE_REGISTERED, "该手机号已注册");
        MESSAGES.put(PHONE_UNREGISTERED, "该手机号未注册");
    }

    /** 发出的验证码，键为 "手机号#用途" */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    /** 最近一次发给该手机号、该用途且尚未用掉的验证码，没有则为 null */
    public static String lastCode(String phone, int type) {
        return codes.get(phone + "#" + type);
    }

    static class Type { int tid; String name; int kind; }
    static class Column { int cid; String title; boolean hot; }
    static class Banner { int channelType; int btype; String bvalue; String title; }
    static class Video {
        int vid, typeId, playNum, collectNum, shareNum, downloadNum;
        int[] columns;
        boolean recommend;
        long duration;
        float score;
        String title, subtitle, tags, icon, years, star, description;
    }
    static class Game {
        int gid, typeId, screenshots, downloadNum, collectNum, shareNum;
        float score;
        String title, tags, gameSize, androidRequire, years, gameDesc;
    }
    static class Device { int did; String dname; }
    static class Catalogue {
        List<Type> types; List<Column> columns; List<Banner> banners;
        List<Video> videos; List<Game> games; List<Device> devices;
    }
    static class User {
        int uid; String username, phone, headpic, headpicthumb, password, unionid;
        Integer deviceId;
    }
    static class Comment { int cid, cuser, vid, gid; String content; long commentTime; }
    static class Reply { int status; String msg; Object data; }

    private final Gson gson = new Gson();
    private final Catalogue cat;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Random random = new Random();
    /** 提供下载的文件（视频、游戏安装包、上传的头像），键为 files/ 之后的文件名 */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> md5s = new HashMap<String, String>();
    /** 占位图：几种纯色的小 PNG，启动时生成 */
    private final List<byte[]> placeholders = new ArrayList<byte[]>();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /** 收藏（"uid:v" / "uid:g"）和观看历史（uid），都是最新的在前 */
    private final Map<String, List<Integer>> collections = new HashMap<String, List<Integer>>();
    private final Map<Integer, List<Integer>> history = new HashMap<Integer, List<Integer>>();
    /** 评论（"v:vid" / "g:gid"），最新的在前 */
    private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
    private int nextUid = 10001, nextCid = 1, nextHead = 1;
    /** 当前请求的 API 根地址 "http://主机/vrapi/"，由 handle 在同步块内设置 */
    private String base;

    private VrApiServer(int port) throws IOException {
        InputStreamReader in = new InputStreamReader(VrApiServer.class.getResourceAsStream("/server/catalogue.json"), "UTF-8");
        cat = gson.fromJson(in, Catalogue.class);
        in.close();
        int[] colours = {0x3F7FBF, 0x4FA86A, 0xD9823B, 0x9C5BB5, 0xC94C4C, 0x4BA3A8};
        for (int c : colours) {
            placeholders.add(png(32, 32, c));
        }
        // Each video file is random bytes seeded by its name, 32 KiB plus the vid long (video 7
        // gives 32775 bytes), with its MD5 kept for streamMd5, and each game package is likewise
        // random, 16 KiB plus the gid; the app's content server serves the real videos and
        // installers instead.
        for (Video v : cat.videos) {
            addFile("video_" + v.vid + ".mp4", 32 * 1024 + v.vid);
        }
        for (Game g : cat.games) {
            addFile("game_" + g.gid + ".apk", 16 * 1024 + g.gid);
        }
        // The user agreement served here is a one-paragraph placeholder page rather than the app's
        // real agreement text.
        files.put("uprotocol.html", "<html><body><h3>用户协议</h3><p>使用本应用即表示同意本协议。</p></body></html>".getBytes("UTF-8"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    /** 启动服务器；port 为 0 时使用任一空闲端口 */
    public static VrApiServer start(int port) {
        try {
            return new VrApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        VrApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("VR API 替身服务器已启动，端口 " + server.getPort());
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int i = path.indexOf("/vrapi/");
            if (i < 0) {
                // 不在 vrapi/ 下的地址（如未取得 init_data 时的默认地址）：没有这个文件
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // 用户协议页（H5Activity 打开）
            String api = path.endsWith("/user/uprotocol") ? "files/uprotocol.html" : path.substring(i + 7);
            String host = ex.getRequestHeaders().getFirst("Host");
            String root = "http://" + (host != null ? host : "localhost:" + getPort()) + "/vrapi/";
            if (api.startsWith("files/")) {
                sendFile(ex, api.substring(6));
                return;
            }
            Map<String, Object> p = params(ex);
            Reply r;
            synchronized (this) {
                base = root;
                r = dispatch(api, p);
            }
            byte[] body = gson.toJson(r).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        // Any .png name that has no stored file, even one never uploaded, gets one of the six
        // solid-colour 32×32 images, picked by the name's hash, so a given name always gets the
        // same colour, where the app's content server serves real pictures.
        if (data == null && name.endsWith(".png")) {
            data = placeholders.get((name.hashCode() & 0x7fffffff) % placeholders.size());
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        // 断点续传：只支持 "bytes=N-"
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        ex.getResponseBody().write(data, from, data.length - from);
    }

    /** 查询串与请求体（表单或 multipart）里的参数；multipart 的文件部分为 byte[] */
    private Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<String, Object>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
        } else {
            parseForm(new String(body, "UTF-8"), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, Object> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> p) throws IOException {
        byte[] sep = ("\r\n" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, boundary.getBytes("ISO-8859-1"), 0) + boundary.length();
        while (pos >= boundary.length() && pos + 2 <= body.length && body[pos] == '\r') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), pos);
            int end = indexOf(body, sep, headEnd);
            if (headEnd < 0 || end < 0) {
                return;
            }
            String head = new String(body, pos, headEnd - pos, "UTF-8");
            int n = head.indexOf("name=\"") + 6;
            String name = head.substring(n, head.indexOf('"', n));
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, end);
            p.put(name, head.contains("filename=") ? value : new String(value, "UTF-8"));
            pos = end + sep.length;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ API

    private Reply dispatch(String api, Map<String, Object> p) {
        switch (api) {
            case "init/init_data":
                return ok(map("service", map("service_ip", base, "pic_service", base + "files/",
                        "qiniu_pic_service", base + "files/", "qiniu_video_play_url", base, "qiniu_video_download_url", base)));
            case "login/service_time":
                return ok(map("time", String.valueOf(System.currentTimeMillis() / 1000)));
            case "login/send_telcode": return sendCode(s(p, "telnum"), i(p, "type"));
            case "register/phone_reg": return register(p);
            case "login/do_login": return login(p);
            case "login/app_login": return appLogin(p);
            case "login/logout": return user(i(p, "uid")) == null ? err(NO_USER) : ok(null);
            case "user/reset_password": return resetPassword(p);
            case "user/bind_phone": return bindPhone(p);
            case "user/update_user": return updateUser(p);
            case "user/upload_headpic": return uploadHead(p);
            case "user/user_info": {
                User u = user(i(p, "uid"));
                return u == null ? err(NO_USER) : ok(userJson(u));
            }
            case "user/user_device": return userDevice(i(p, "uid"));
            case "user/update_device": return updateDevice(i(p, "uid"), i(p, "deviceId"));
            case "user/my_collection": return myCollection(p);
            case "user/delete_collection": {
                boolean game = i(p, "type") == 2;
                return deleteCollection(i(p, "uid"), game, s(p, game ? "gids" : "vids"));
            }
            case "user/watch_history": return watchHistory(p);
            case "user/delete_watchrecord": return deleteHistory(i(p, "uid"), s(p, "vids"));
            case "home/type_list": {
                List<Object> list = new ArrayList<Object>();
                for (Type t : cat.types) {
                    if (t.kind == i(p, "type")) {
                        list.add(map("tid", t.tid, "name", t.name));
                    }
                }
                return ok(list);
            }
            case "home/video_list":
            case "home/column_video":
            case "home/recommend_list": return videoList(api, p);
            case "home/hot_column":
            case "home/more_column": {
                List<Object> list = new ArrayList<Object>();
                for (Column c : cat.columns) {
                    if (c.hot || api.equals("home/more_column")) {
                        list.add(map("cid", c.cid, "title", c.title, "icon", img("column_" + c.cid)));
                    }
                }
                return ok(page(list, p));
            }
            case "home/banner_list": {
                List<Object> list = new ArrayList<Object>();
                for (Banner b : cat.banners) {
                    if (b.channelType == i(p, "channelType")) {
                        Map<String, Object> m = b.btype == 1 ? gameBanner(game(Integer.parseInt(b.bvalue)))
                                : videoBanner(video(Integer.parseInt(b.bvalue)));
                        m.put("title", b.title);
                        list.add(m);
                    }
                }
                return ok(map("nextPageStatus", false, "list", list));
            }
            case "home/game_list": {
                List<Object> list = new ArrayList<Object>();
                for (Game g : cat.games) {
                    list.add(gameItem(g));
                }
                return ok(page(list, p));
            }
            case "video/video_detail": return videoDetail(i(p, "uid"), video(i(p, "vid")));
            case "video/video_related":
            case "video/more_video_related": return relatedVideos(api.equals("video/video_related"), p);
            case "video/comment_list": return commentList("v:" + i(p, "vid"), p);
            case "video/publish_comment": return publishComment(p, i(p, "vid"), 0);
            case "video/collect_video": return collect(i(p, "uid"), false, i(p, "vid"), true);
            case "video/cancel_collect": return collect(i(p, "uid"), false, i(p, "vid"), false);
            case "video/play_video":
            case "video/download_video":
            case "video/share_video": return videoCount(api.substring(6), video(i(p, "vid")));
            case "video/play_end": return playEnd(i(p, "uid"), video(i(p, "vid")));
            case "game/game_detail": return gameDetail(i(p, "uid"), game(i(p, "gid")));
            case "game/game_related":
            case "game/more_game_related": return relatedGames(p);
            case "game/comment_list": return commentList("g:" + i(p, "gid"), p);
            case "game/publish_comment": return publishComment(p, 0, i(p, "gid"));
            case "game/collect_game": return collect(i(p, "uid"), true, i(p, "gid"), true);
            case "game/cancel_collect": return collect(i(p, "uid"), true, i(p, "gid"), false);
            case "game/download_game":
            case "game/share_game": return gameCount(api.substring(5), game(i(p, "gid")));
            default:
                return err(NOT_FOUND);
        }
    }

    // ---- 账号

    private Reply sendCode(String phone, int type) {
        if (phone == null || !phone.matches("1\\d{10}") || type < CODE_REGISTER || type > CODE_BIND) {
            return err(BAD_PARAM);
        }
        boolean registered = byPhone(phone) != null;
        if (type == CODE_PASSWORD && !registered) {
            return err(PHONE_UNREGISTERED);
        }
        if (type != CODE_PASSWORD && registered) {
            return err(PHONE_REGISTERED);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, code);
        System.out.println("[短信] 发往 " + phone + " 的验证码（用途 " + type + "）：" + code);
        return ok(null);
    }

    /** 验证码对了就用掉它 */
    private boolean useCode(String phone, int type, String code) {
        return code != null && code.equals(codes.get(phone + "#" + type)) && codes.remove(phone + "#" + type) != null;
    }

    private Reply register(Map<String, Object> p) {
        String phone = s(p, "telnum"), password = s(p, "password");
        if (phone == null || password == null || password.isEmpty()) {
            return err(BAD_PARAM);
        }
        if (byPhone(phone) != null) {
            return err(PHONE_REGISTERED);
        }
        if (!useCode(phone, CODE_REGISTER, s(p, "telcode"))) {
            return err(WRONG_CODE);
        }
        User u = newUser(phone, null);
        u.phone = phone;
        u.password = password;
        return ok(map("user", userJson(u)));
    }

    private Reply login(Map<String, Object> p) {
        User u = byPhone(s(p, "telnum"));
        if (u == null) {
            return err(PHONE_UNREGISTERED);
        }
        if (u.password == null || !u.password.equalsIgnoreCase(String.valueOf(s(p, "password")))) {
            return err(WRONG_PASSWORD);
        }
        return ok(map("user", userJson(u)));
    }

    private Reply appLogin(Map<String, Object> p) {
        String unionid = s(p, "unionid");
        if (unionid == null || unionid.isEmpty() || s(p, "token") == null || s(p, "token").isEmpty()) {
            return err(BAD_PARAM);
        }
        String key = i(p, "type") + ":" + unionid;
        User u = null;
        for (User x : users.values()) {
            if (key.equals(x.unionid)) {
                u = x;
            }
        }
        if (u == null) {
            String name = s(p, "name");
            u = newUser(name == null || name.isEmpty() ? "用户" + nextUid : name, s(p, "headpic"));
            u.unionid = key;
        }
        return ok(map("user", userJson(u)));
    }

    private Reply resetPassword(Map<String, Object> p) {
        String phone = s(p, "telnum"), password = s(p, "password");
        User u = byPhone(phone);
        if (u == null) {
            return err(PHONE_UNREGISTERED);
        }
        if (password == null || password.isEmpty()) {
            return err(BAD_PARAM);
        }
        if (!useCode(phone, CODE_PASSWORD, s(p, "telcode"))) {
            return err(WRONG_CODE);
        }
        u.password = password;
        return ok(null);
    }

    private Reply bindPhone(Map<String, Object> p) {
        User u = user(i(p, "uid"));
        String phone = s(p, "telnum");
        if (u == null) {
            return err(NO_USER);
        }
        if (byPhone(phone) != null) {
            return err(PHONE_REGISTERED);
        }
        if (!useCode(phone, CODE_BIND, s(p, "telcode"))) {
            return err(WRONG_CODE);
        }
        u.phone = phone;
        return ok(null);
    }

    private Reply updateUser(Map<String, Object> p) {
        User u = user(i(p, "uid"));
        if (u == null) {
            return err(NO_USER);
        }
        if (p.containsKey("username")) {
            u.username = s(p, "username");
        }
        if (p.containsKey("headpic")) {
            u.headpic = s(p, "headpic");
        }
        if (p.containsKey("headpicthumb")) {
            u.headpicthumb = s(p, "headpicthumb");
        }
        return ok(null);
    }

    private Reply uploadHead(Map<String, Object> p) {
        if (!(p.get("file") instanceof byte[])) {
            return err(BAD_PARAM);
        }
        String name = "head_" + (nextHead++) + ".jpg";
        files.put(name, (byte[]) p.get("file"));
        return ok(map("headpic", base + "files/" + name, "headpicthumb", base + "files/" + name));
    }

    private Reply userDevice(int uid) {
        User u = user(uid);
        if (u == null) {
            return err(NO_USER);
        }
        List<Object> list = new ArrayList<Object>();
        for (Device d : cat.devices) {
            list.add(map("did", d.did, "dname", d.dname));
        }
        return ok(map("deviceList", list, "userDevice", u.deviceId == null ? null : map("deviceId", u.deviceId)));
    }

    private Reply updateDevice(int uid, int deviceId) {
        User u = user(uid);
        if (u == null) {
            return err(NO_USER);
        }
        for (Device d : cat.devices) {
            if (d.did == deviceId) {
                u.deviceId = deviceId;
                return ok(null);
            }
        }
        return err(BAD_PARAM);
    }

    private User newUser(String name, String headpic) {
        User u = new User();
        u.uid = nextUid++;
        u.username = name;
        u.headpic = headpic == null || headpic.isEmpty() ? img("avatar_" + u.uid) : headpic;
        u.headpicthumb = u.headpic;
        users.put(u.uid, u);
        return u;
    }

    private User user(int uid) {
        return users.get(uid);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userJson(User u) {
        return map("uid", u.uid, "username", u.username, "phone", u.phone, "headpic", u.headpic, "headpicthumb", u.headpicthumb);
    }

    // ---- 视频

    private Reply videoList(String api, Map<String, Object> p) {
        List<Object> list = new ArrayList<Object>();
        for (Video v : cat.videos) {
            boolean in = api.equals("home/video_list") ? v.typeId == i(p, "typeId")
                    : api.equals("home/recommend_list") ? v.recommend : contains(v.columns, i(p, "columnId"));
            if (in) {
                list.add(videoItem(v));
            }
        }
        Map<String, Object> page = page(list, p);
        if (api.equals("home/recommend_list")) {
            page.put("title", "精选推荐");
            page.put("videoList", page.remove("list"));
        }
        return ok(page);
    }

    private Reply videoDetail(int uid, Video v) {
        if (v == null) {
            return err(NOT_FOUND);
        }
        Map<String, Object> m = videoItem(v);
        m.putAll(map("description", v.description, "years", v.years, "star", v.star, "icon", v.icon,
                "size", String.format("%.2f", files.get(file(v)).length / 1048576.0),
                "isCollect", collected(uid, false).contains(v.vid) ? 1 : 0, "collectNum", v.collectNum,
                "shareNum", v.shareNum, "commentNum", comments("v:" + v.vid).size(), "downloadNum", v.downloadNum));
        return ok(m);
    }

    /**
     * 相关视频：同分类的在前，其余的在后（不含自己）。
     * video_related 按横幅（BannerResult）的样子给出，more_video_related 按收藏列表的样子
     */
    private Reply relatedVideos(boolean asBanner, Map<String, Object> p) {
        List<Object> same = new ArrayList<Object>(), other = new ArrayList<Object>();
        for (Video v : cat.videos) {
            if (v.vid != i(p, "vid")) {
                (v.typeId == i(p, "typeId") ? same : other).add(asBanner ? videoBanner(v) : videoItem(v));
            }
        }
        same.addAll(other);
        return ok(page(same, p));
    }

    private Reply videoCount(String what, Video v) {
        if (v == null) {
            return err(NOT_FOUND);
        }
        if (what.equals("play_video")) {
            return ok(map("playNum", ++v.playNum));
        }
        return what.equals("share_video") ? ok(map("shareNum", ++v.shareNum)) : ok(map("downloadNum", ++v.downloadNum));
    }

    private Reply playEnd(int uid, Video v) {
        if (user(uid) == null) {
            return err(NO_USER);
        }
        if (v == null) {
            return err(NOT_FOUND);
        }
        List<Integer> h = watched(uid);
        h.remove(Integer.valueOf(v.vid));
        h.add(0, v.vid);
        return ok(null);
    }

    private Reply watchHistory(Map<String, Object> p) {
        if (user(i(p, "uid")) == null) {
            return err(NO_USER);
        }
        List<Object> list = new ArrayList<Object>();
        for (int vid : watched(i(p, "uid"))) {
            list.add(videoItem(video(vid)));
        }
        return ok(page(list, p));
    }

    private Reply deleteHistory(int uid, String vids) {
        if (user(uid) == null) {
            return err(NO_USER);
        }
        for (int vid : ids(vids)) {
            watched(uid).remove(Integer.valueOf(vid));
        }
        return ok(null);
    }

    private List<Integer> watched(int uid) {
        if (!history.containsKey(uid)) {
            history.put(uid, new ArrayList<Integer>());
        }
        return history.get(uid);
    }

    // ---- 游戏

    private Reply gameDetail(int uid, Game g) {
        if (g == null) {
            return err(NOT_FOUND);
        }
        Map<String, Object> m = gameItem(g);
        List<Object> shots = new ArrayList<Object>();
        for (int n = 1; n <= g.screenshots; n++) {
            shots.add(map("imgUrl", img("game_" + g.gid + "_shot_" + n)));
        }
        m.putAll(map("years", g.years, "gameDesc", g.gameDesc, "androidRequire", g.androidRequire, "gameBannerList", shots,
                "isCollect", collected(uid, true).contains(g.gid) ? 1 : 0, "collectNum", g.collectNum,
                "shareNum", g.shareNum, "commentNum", comments("g:" + g.gid).size(), "downloadNum", g.downloadNum));
        return ok(m);
    }

    /** 相关游戏：同分类的在前，其余的在后（不含自己） */
    private Reply relatedGames(Map<String, Object> p) {
        List<Object> same = new ArrayList<Object>(), other = new ArrayList<Object>();
        for (Game g : cat.games) {
            if (g.gid != i(p, "gid")) {
                (g.typeId == i(p, "typeId") ? same : other).add(gameItem(g));
            }
        }
        same.addAll(other);
        return ok(page(same, p));
    }

    private Reply gameCount(String what, Game g) {
        if (g == null) {
            return err(NOT_FOUND);
        }
        return what.equals("share_game") ? ok(map("shareNum", ++g.shareNum)) : ok(map("downloadNum", ++g.downloadNum));
    }

    // ---- 收藏

    private List<Integer> collected(int uid, boolean game) {
        String key = uid + (game ? ":g" : ":v");
        if (!collections.containsKey(key)) {
            collections.put(key, new ArrayList<Integer>());
        }
        return collections.get(key);
    }

    private Reply collect(int uid, boolean game, int id, boolean add) {
        if (user(uid) == null) {
            return err(NO_USER);
        }
        Video v = game ? null : video(id);
        Game g = game ? game(id) : null;
        if (v == null && g == null) {
            return err(NOT_FOUND);
        }
        List<Integer> list = collected(uid, game);
        if (add == list.contains(id)) {
            return err((add ? COLLECTED : NOT_COLLECTED) + (game ? GAME_OFFSET : 0));
        }
        if (add) {
            list.add(0, id);
        } else {
            list.remove(Integer.valueOf(id));
        }
        int n = add ? 1 : -1;
        return ok(map("collectNum", v != null ? (v.collectNum += n) : (g.collectNum += n)));
    }

    private Reply myCollection(Map<String, Object> p) {
        if (user(i(p, "uid")) == null) {
            return err(NO_USER);
        }
        boolean game = i(p, "type") == 2;
        List<Object> list = new ArrayList<Object>();
        for (int id : collected(i(p, "uid"), game)) {
            list.add(game ? gameItem(game(id)) : videoItem(video(id)));
        }
        return ok(page(list, p));
    }

    private Reply deleteCollection(int uid, boolean game, String ids) {
        if (user(uid) == null) {
            return err(NO_USER);
        }
        for (int id : ids(ids)) {
            if (collected(uid, game).remove(Integer.valueOf(id))) {
                if (game) {
                    game(id).collectNum--;
                } else {
                    video(id).collectNum--;
                }
            }
        }
        return ok(null);
    }

    // ---- 评论

    private List<Comment> comments(String key) {
        if (!comments.containsKey(key)) {
            comments.put(key, new ArrayList<Comment>());
        }
        return comments.get(key);
    }

    private Reply commentList(String key, Map<String, Object> p) {
        List<Object> list = new ArrayList<Object>();
        for (Comment c : comments(key)) {
            User u = user(c.cuser);
            list.add(map("cid", c.cid, "cuser", c.cuser, "vid", c.vid, "gid", c.gid, "username", u.username,
                    "content", c.content, "headpic", u.headpic, "headpicthumb", u.headpicthumb, "commentTime", c.commentTime));
        }
        return ok(page(list, p));
    }

    private Reply publishComment(Map<String, Object> p, int vid, int gid) {
        User u = user(i(p, "uid"));
        String content = s(p, "content");
        if (u == null) {
            return err(NO_USER);
        }
        if ((vid != 0 ? video(vid) == null : game(gid) == null)) {
            return err(NOT_FOUND);
        }
        if (content == null || content.trim().isEmpty()) {
            return err(BAD_PARAM);
        }
        Comment c = new Comment();
        c.cid = nextCid++;
        c.cuser = u.uid;
        c.vid = vid;
        c.gid = gid;
        c.content = content;
        c.commentTime = System.currentTimeMillis() / 1000;
        comments(vid != 0 ? "v:" + vid : "g:" + gid).add(0, c);
        return ok(map("cid", c.cid, "cuser", c.cuser));
    }

    // ---- 目录数据转成 App 读的样子

    private Video video(int vid) {
        for (Video v : cat.videos) {
            if (v.vid == vid) {
                return v;
            }
        }
        return null;
    }

    private Game game(int gid) {
        for (Game g : cat.games) {
            if (g.gid == gid) {
                return g;
            }
        }
        return null;
    }

    private static String file(Video v) {
        return "video_" + v.vid + ".mp4";
    }

    /** 列表、收藏、历史里的视频：stnUrl 相对于 qiniu_video_play_url，downloadUrl 是完整地址 */
    private Map<String, Object> videoItem(Video v) {
        return map("vid", v.vid, "typeId", v.typeId, "title", v.title, "subtitle", v.subtitle, "tags", v.tags,
                "videoPoster", img("poster_" + v.vid), "duration", v.duration, "uploadStatus", 1, "score", v.score,
                "playNum", v.playNum, "stnUrl", "files/" + file(v), "downloadUrl", base + "files/" + file(v),
                "streamMd5", md5s.get(file(v)));
    }

    private Map<String, Object> videoBanner(Video v) {
        Map<String, Object> m = videoItem(v);
        m.putAll(map("btype", 2, "bvalue", String.valueOf(v.vid), "imgUrl", img("poster_" + v.vid),
                "duratSize", String.valueOf(v.duration)));
        return m;
    }

    private Map<String, Object> gameItem(Game g) {
        return map("gid", g.gid, "typeId", g.typeId, "title", g.title, "tags", g.tags, "gameSize", g.gameSize,
                "gameIcon", img("game_icon_" + g.gid), "androidDownurl", base + "files/game_" + g.gid + ".apk",
                "score", g.score);
    }

    private Map<String, Object> gameBanner(Game g) {
        return map("btype", 1, "bvalue", String.valueOf(g.gid), "gid", g.gid, "typeId", g.typeId, "title", g.title,
                "tags", g.tags, "duratSize", g.gameSize, "videoPoster", img("game_banner_" + g.gid),
                "imgUrl", img("game_banner_" + g.gid), "uploadStatus", 1);
    }

    private String img(String name) {
        return base + "files/" + name + ".png";
    }

    // ---- 小工具

    /** 按 start（起点）和 rows（条数）取一页 */
    private static Map<String, Object> page(List<Object> all, Map<String, Object> p) {
        int from = Math.min(Math.max(i(p, "start"), 0), all.size());
        int to = Math.min(from + Math.max(i(p, "rows"), 0), all.size());
        return map("count", all.size(), "nextPageStatus", to < all.size(), "list", new ArrayList<Object>(all.subList(from, to)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static String s(Map<String, Object> p, String key) {
        return p.get(key) instanceof String ? (String) p.get(key) : null;
    }

    private static int i(Map<String, Object> p, String key) {
        String v = s(p, key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static List<Integer> ids(String csv) {
        List<Integer> list = new ArrayList<Integer>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(Integer.parseInt(id.trim()));
                }
            }
        }
        return list;
    }

    private static boolean contains(int[] a, int x) {
        for (int y : a) {
            if (y == x) {
                return true;
            }
        }
        return false;
    }

    private static Reply ok(Object data) {
        Reply r = err(OK);
        r.data = data;
        return r;
    }

    private static Reply err(int status) {
        Reply r = new Reply();
        r.status = status;
        r.msg = MESSAGES.get(status);
        return r;
    }

    /** 一个小文件（内容由名字决定）和它的 MD5 */
    private void addFile(String name, int size) {
        byte[] data = new byte[size];
        new Random(name.hashCode()).nextBytes(data);
        files.put(name, data);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            md5s.put(name, hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 纯色 PNG（8 位 RGB，不隔行） */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
