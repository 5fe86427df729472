// Part of the backend replacement (stubs/server), a stand-in for the app's backend, which can't be had here.
package com.dralatec.bf8.server;

import com.dralatec.recorder.encoder.TestMp4;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the app's backend, which can't be had here. One HTTP server on
 * 127.0.0.1 answers every host of AdressSwitch (api, sdk, ...), since their paths don't overlap;
 * point those host fields at baseUrl() before BF8Api is first used. Data lives in a BackendData,
 * the accounts and the passport service (PassportApi's host, /apiv2) in its Accounts, the users'
 * videos, columns and red points in its Videos, the money, bank cards, column management,
 * messages and feedback in its Earnings, the upload server, covers and campaigns to join in its
 * Uploads.
 *
 * As the app's parsers need, every answer is HTTP 200, failures included: a failure is told by
 * the JSON status, and an unknown path gets {status:404}. Besides the API it serves the pictures
 * the answers name (/img/<name>.png: an uploaded avatar or cover, else one plain colour per name)
 * and the H5 pages (/h5/<name>.html, and a banner's page at adPosition.do?id=).
 */
public class BackendServer {
    /** ShowActivity's page of a banner (?id=) when it has no url of its own. */
    private static final String CAMPAIGN_PAGE = "/mapi/bf8/v1/home/adPosition.do";
    private final BackendData data;
    private final Accounts accounts;
    private final Videos videos;
    private final Earnings earnings;
    private final Uploads uploads;
    private final List<String> calls = new ArrayList<>();
    private final ExecutorService partCalls = Executors.newCachedThreadPool();
    private HttpServer server;

    public BackendServer() {
        this(new BackendData(System.currentTimeMillis()));
    }

    public BackendServer(BackendData data) {
        this.data = data;
        this.accounts = new Accounts(data);
        this.videos = new Videos(data, accounts);
        this.earnings = new Earnings(data, accounts, videos);
        this.uploads = new Uploads(data, accounts, videos);
    }

    /** Starts on 127.0.0.1 at the given port, or a free one for 0. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::route);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public BackendData data() {
        return data;
    }

    public Accounts accounts() {
        return accounts;
    }

    public Videos videos() {
        return videos;
    }

    public Earnings earnings() {
        return earnings;
    }

    public Uploads uploads() {
        return uploads;
    }

    /** Back to the seeded state: the accounts, videos, money and uploads as at the start. */
    public void reset() {
        accounts.reset();
        videos.reset();
        earnings.reset();
        uploads.reset();
    }

    /** The calls answered so far, "METHOD /path", oldest first. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Calls are answered one after the other, in the order they come, except the upload parts
     * (Uploads.VTO): each gets its own thread, so a part held back waits without holding up the rest.
     */
    private void route(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals(Uploads.VTO)) {
            partCalls.execute(() -> {
                try {
                    handle(exchange);
                } catch (IOException e) {
                    exchange.close();
                }
            });
        } else {
            handle(exchange);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? baseUrl() : "http://" + hostHeader;
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> params = params(exchange, files);
            synchronized (calls) {
                calls.add(exchange.getRequestMethod() + " " + path);
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] kept;
                synchronized (data) {
                    kept = accounts.picture(path) != null ? accounts.picture(path) : uploads.picture(path);
                }
                boolean jpeg = kept != null && kept.length > 1 && kept[0] == (byte) 0xFF && kept[1] == (byte) 0xD8;
                send(exchange, jpeg ? "image/jpeg" : "image/png", kept != null ? kept : picture(path));
            } else if (path.equals("/apiv2/check/imgcode")) {
                byte[] png;
                synchronized (data) {
                    png = accounts.imageCode(params);
                }
                send(exchange, "image/png", png);
            } else if (path.startsWith("/stream/") && path.endsWith(".mp4")) {
                send(exchange, "video/mp4", stream(Long.parseLong(path.substring(8, path.length() - 4))));
            } else if ((path.startsWith("/h5/") && path.endsWith(".html")) || path.equals(CAMPAIGN_PAGE)) {
                String title = path.equals(CAMPAIGN_PAGE) ? data.bannerTitle(BackendData.intParam(params, "id"))
                        : data.pageTitle(path.substring(4, path.length() - 5));
                title = title == null ? "页面不存在" : title;
                String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1></body></html>";
                send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonElement answer;
                synchronized (data) {
                    answer = answer(path, params, files, exchange.getRequestHeaders().getFirst("PP-JV"), host);
                }
                send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            String error = BackendData.envelope(500, String.valueOf(e), null).toString();
            send(exchange, "application/json; charset=utf-8", error.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer of an API call; jv is the PP-JV header, files the multipart body's files. */
    private JsonElement answer(String path, Map<String, String> p, Map<String, byte[]> files, String jv,
                               String host) {
        if (path.startsWith("/union/qfap/")) {
            return uploads.liveDownload(path, host);
        }
        switch (path) {
            case "/mobile_user/sdk/get.json":
                return data.h265Type(p);
            case "/mapi/bf8/v1/home/getVersionUpdate.do":
                return data.versionUpdate(p, host);
            case "/mapi/bf8/v1/home/appConfig.do":
                return data.appConfig(p, host);
            case "/mapi/bf8/v1/home/adPositions.do":
                return data.bannersAndCourses(System.currentTimeMillis(), host);
            case "/mapi/bf8/v1/home/activitys.do":
                return data.allCampaigns(host);
            case "/mapi/bf8/v1/home/homevideos.do":
                return videos.newVideos(p, host);
            case "/mapi/bf8/v1/home/homedata.do":
                return data.settlement();
            case "/mapi/bf8/v1/home/currinfo.do":
                return accounts.publisherInfo(p, host);
            case "/mapi/bf8/v1/my/saveUserDevice.do":
                return accounts.saveDevice(p);
            case "/apiv2/jf/code":
                return accounts.pageScript();
            case "/apiv2/picture/captcha":
                return accounts.captcha(p);
            case "/apiv2/login/pwd":
                return accounts.loginPwd(p, jv);
            case "/apiv2/login/mcode":
                return accounts.loginMcode(p, jv);
            case "/apiv2/login/open":
                return accounts.loginOpen(p);
            case "/apiv2/sms/send":
                return accounts.sendSms(p);
            case "/apiv2/user/setpwd":
                return accounts.setPassword(p);
            case "/apiv2/session/exchange":
                return accounts.exchange(p);
            case "/apiv2/check/phonecode":
                return accounts.phoneCode(p);
            case "/v7/login/common.json":
            case "/v7/login/loginwithtoken.json":
                return accounts.appLogin(p, host);
            case "/v7/login/logout.json":
                return accounts.logout(p);
            case "/v7/user/basicupdate.json":
                return accounts.updateNick(p);
            case "/v7/user/avatarupdate.json":
                return accounts.updateAvatar(p, files.get("file"), host);
            case "/mapi/bf8/v1/home/topvideos.do":
                return videos.newestOfUser(p, host);
            case "/mapi/bf8/v1/my/hasUpdate.do":
                return videos.redPoints(p);
            case "/mapi/bf8/v1/my/updateRedPoint.do":
                return videos.clearRedPoints(p);
            case "/mapi/bf8/v1/video/video_list.do":
                return videos.list(p, host);
            case "/mapi/bf8/v1/video/video_delete.do":
                return uploads.delete(p);
            case "/mapi/bf8/v1/video/video_detail.do":
                return videos.detail(p, host);
            case "/v2/video/play.do":
                return videos.play(p, host);
            case "/user/a/wvideo/update.do":
                return videos.update(p);
            case "/user/a/playlist/wmlist.do":
                return videos.columns(p);
            case "/my/app/api/app_balance_json.do":
                return earnings.balance(p);
            case "/mapi/bf8/v1/fee/getFees.do":
                return earnings.fees(p);
            case "/my/app/api/app_wemedia_json.do":
                return earnings.dailyShares(p);
            case "/mapi/bf8/v1/fee/getPlayFees.do":
                return earnings.playFees(p);
            case "/my/app/api/app_verifySettlement_json.do":
                return earnings.verify(p);
            case "/my/app/api/app_saveorder_json.do":
                return earnings.saveOrder(p);
            case "/my/app/api/app_queryorders_json.do":
                return earnings.orders(p);
            case "/my/app/api/app_province_json.do":
                return earnings.provinces();
            case "/my/app/api/app_bank_json.do":
                return earnings.bankInfo(p);
            case "/my/app/api/app_savebank_json.do":
                return earnings.saveCard(p);
            case "/my/app/api/app_updatebank_json.do":
                return earnings.updateCard(p);
            case "/my/app/api/app_delbank_json.do":
                return earnings.deleteCard(p);
            case "/user/a/playlist/get.do":
                return earnings.column(p);
            case "/user/a/playlist/save.do":
                return earnings.saveColumn(p);
            case "/user/a/playlist/remove.do":
                return earnings.removeColumn(p);
            case "/cate/getSecByFirst.do":
                return earnings.categories(p);
            case "/user/a/message/m_list.do":
                return earnings.messages(p);
            case "/paiKeFeedback.json":
                return earnings.feedback(p);
            case "/mapi/bf8/v1/home/activitymap.do":
                return uploads.campaigns(p);
            case "/ndfs/uploadPhoto.do":
                return uploads.uploadPhoto(p, files.get("file"), host);
            case "/video/create.do":
                return uploads.create(p, host);
            case "/video/reupload.do":
                return uploads.reupload(p, host);
            case Uploads.VTO:
                return uploads.vto(p, files.get("file"));
            case "/pingback/upload.do":
                return uploads.pingback(p);
            case "/mapi/bf8/v1/video/video_traffic.do":
                return uploads.traffic(p);
            case "/mapi/bf8/v1/video/video_location.do":
                return uploads.location(p);
            default:
                return BackendData.envelope(404, "no such api: " + path, null);
        }
    }

    /**
     * The query and, for a form POST, the body; for a multipart body its text parts, while its
     * file parts go into files by name. Keys lose a leading '?', since the app sometimes puts a
     * second '?' into its URLs ("...&uid=1&?coverWidth=640").
     */
    private static Map<String, String> params(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type, params, files);
            }
        }
        return params;
    }

    /**
     * Splits a multipart/form-data body at the boundary its type names. Each part is headers, a
     * blank line and content; a part with a filename is a file, the others UTF-8 text.
     */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            return;
        }
        // Latin-1 keeps one char per byte, so file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int blank = part.indexOf("\r\n\r\n");
            String headers = blank < 0 ? "" : part.substring(0, blank);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue; // the preamble and the closing "--"
            }
            String content = part.substring(blank + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            while (key.startsWith("?")) {
                key = key.substring(1);
            }
            if (!key.isEmpty()) {
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A 320x180 PNG in one colour taken from the picture's name, so each picture looks distinct. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A video's stream: an mp4 as long as the video, of plain samples (nothing decodes them here). */
    private byte[] stream(long vid) throws IOException {
        long ms;
        synchronized (data) {
            ms = data.video(vid).videoLength;
        }
        File file = File.createTempFile("stream-" + vid, ".mp4");
        try {
            return Files.readAllBytes(TestMp4.write(file, 1, (int) ms, (int) ms).toPath());
        } finally {
            file.delete();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the backend for a launcher: java ... BackendServer [port]; prints its base URL. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
