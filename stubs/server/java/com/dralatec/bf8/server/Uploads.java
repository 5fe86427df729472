// Part of the backend replacement (stubs/server), a stand-in for the app's backend, which can't be had here.
package com.dralatec.bf8.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The upload side of the backend, beside BackendData and Videos: the campaigns a video may join,
 * cover pictures, the upload server of the upload SDK (create.do, reupload.do and the part upload
 * address "vto" it hands out), its pingbacks, the traffic an upload used, a video's place, and the
 * live app's download address. The user of a call is the one its session token names (Accounts);
 * the part calls name the video only, by the id create.do gave.
 *
 * An upload is created (status 9), receives its parts in order (10), and once they are joined into
 * a file of the size given it takes its row in BackendData and its state in Videos, where the bank,
 * the home tab and the details read it: 转码中 (21) when the file is an mp4 of a readable length,
 * else 转码失败 (22). An upload left unfinished for 72 hours can't go on (12).
 *
 * The SDK sends no checksum with create.do, so a file the user already uploaded is known by its
 * size among the files the user's finished uploads joined; create.do then answers md5status 1 with
 * that video's id, as the SDK expects.
 *
 * A test may hold back the answer to one part (holdPart), as a slow link would, to act while the
 * upload is under way; release() lets it through.
 */
public class Uploads {
    /** The id of the first upload. */
    public static final long FIRST_ID = 5001;
    /** The part upload address, on this server. */
    static final String VTO = "/upload/vto.do";
    static final long UNFINISHED_LIMIT_MS = 72L * 60 * 60 * 1000;
    /** The app id the cover upload is sent with. */
    static final String COVER_APPID = "100112";
    /** The live app's newest version, per partner; its package is offered for platform 6 (Android). */
    static final String LIVE_VERSION = "5.2.0";

    /** A video being uploaded, and what it was published with. */
    public static class Upload {
        final long vid;
        final long uid;
        /** The user's nick, the video's author. */
        final String nick;
        final String title;
        final String introduction;
        final long size;
        final long pid;
        final int campaign;
        /** The cover's /img/ path, "" for the video's own. */
        final String cover;
        long created;
        int status = 9;
        /** Part number (from 1) → its bytes. */
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        /** The joined file, once all parts are in. */
        byte[] file;
        String location;
        String province = "";
        String city = "";
        String lbs = "";
        /** MB reported by video_traffic.do, -1 before. */
        int traffic = -1;

        Upload(long vid, Accounts.Account user, String title, String introduction, long size, long pid, int campaign,
               String cover, String location, long created) {
            this.vid = vid;
            this.uid = user.uid();
            this.nick = user.nick();
            this.title = title;
            this.introduction = introduction;
            this.size = size;
            this.pid = pid;
            this.campaign = campaign;
            this.cover = cover;
            this.location = location;
            this.created = created;
        }

        public long vid() {
            return vid;
        }

        public String title() {
            return title;
        }

        /** The column (playlist) id. */
        public long pid() {
            return pid;
        }

        /** The campaign (activity) id, 0 for none. */
        public int campaign() {
            return campaign;
        }

        public String location() {
            return location;
        }

        public String city() {
            return city;
        }

        public String cover() {
            return cover;
        }

        public boolean finished() {
            return file != null;
        }

        /** The joined file, null before. */
        public byte[] file() {
            return file;
        }

        public int traffic() {
            return traffic;
        }
    }

    private final BackendData data;
    private final Accounts accounts;
    private final Videos videos;
    private final Map<Long, Upload> uploads = new LinkedHashMap<>();
    /** /img/ path → an uploaded cover. */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Each accepted pingback: vid, step, code. */
    private final List<String[]> pingbacks = new ArrayList<>();
    private long nextId;
    /** The part whose answer is held back, 0 for none; whether a part's answer waits now. */
    private int heldPart;
    private boolean waiting;

    /** The uploads of data's users, who are named by accounts; finished ones join videos. Calls lock on data. */
    public Uploads(BackendData data, Accounts accounts, Videos videos) {
        this.data = data;
        this.accounts = accounts;
        this.videos = videos;
        reset();
    }

    /** No uploads, covers or pingbacks; nothing held. */
    public void reset() {
        synchronized (data) {
            uploads.clear();
            pictures.clear();
            pingbacks.clear();
            nextId = FIRST_ID;
            heldPart = 0;
            data.notifyAll();
        }
    }

    // ---- What a test does or reads ----

    /** The upload of the id, or null (never created, or deleted). */
    public Upload upload(long vid) {
        synchronized (data) {
            return uploads.get(vid);
        }
    }

    /** The newest upload, or null. */
    public Upload latest() {
        synchronized (data) {
            Upload last = null;
            for (Upload u : uploads.values()) {
                last = u;
            }
            return last;
        }
    }

    /** The parts held for the upload, in order. */
    public List<Integer> parts(long vid) {
        synchronized (data) {
            return new ArrayList<>(uploads.get(vid).parts.keySet());
        }
    }

    /** The steps (success, userPause, error) of the upload's pingbacks, in order. */
    public List<String> pingbackSteps(long vid) {
        synchronized (data) {
            List<String> steps = new ArrayList<>();
            for (String[] p : pingbacks) {
                if (p[0].equals(String.valueOf(vid))) {
                    steps.add(p[1]);
                }
            }
            return steps;
        }
    }

    /** From now on the answer to part partNo (from 1) of any upload waits until release(). */
    public void holdPart(int partNo) {
        synchronized (data) {
            heldPart = partNo;
        }
    }

    /** The upload as if it was created 72 hours ago and more, unfinished since. */
    public void expire(long vid) {
        synchronized (data) {
            uploads.get(vid).created = System.currentTimeMillis() - UNFINISHED_LIMIT_MS - 1;
        }
    }

    /** Whether a held part's answer is waiting now. */
    public boolean holding() {
        synchronized (data) {
            return waiting;
        }
    }

    /** Lets a held part through; nothing is held after. */
    public void release() {
        synchronized (data) {
            heldPart = 0;
            data.notifyAll();
        }
    }

    // ---- The calls ----

    /** activitymap.do: user query; data.list, the campaigns running now {id, title}, or 40110. */
    JsonElement campaigns(Map<String, String> p) {
        if (accounts.user(p) == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        JsonArray list = new JsonArray();
        for (BackendData.Banner b : running()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.activity_id);
            o.addProperty("title", b.title);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return BackendData.envelope(200, "ok", d);
    }

    /**
     * uploadPhoto.do (multipart appid, file): a PNG or JPEG picture is kept under /img/,
     * {status:1, url}; else {status:0, msg}.
     */
    JsonElement uploadPhoto(Map<String, String> p, byte[] file, String host) {
        JsonObject o = new JsonObject();
        if (!COVER_APPID.equals(p.get("appid")) || !picture(file)) {
            o.addProperty("status", 0);
            o.addProperty("msg", !COVER_APPID.equals(p.get("appid")) ? "appid错误" : "不是图片");
            return o;
        }
        String path = "/img/cover-" + (pictures.size() + 1) + ".png";
        pictures.put(path, file);
        o.addProperty("status", 1);
        o.addProperty("url", host + path);
        return o;
    }

    /** An uploaded cover, or null. */
    byte[] picture(String path) {
        return pictures.get(path);
    }

    /**
     * create.do (form; passport, token of the user): a new upload of videosize bytes, title and desp
     * URL-encoded once more by the app, in the user's column pid, in campaign actLabel (0 or -1: none,
     * else one running now), with the cover (an uploaded one's address, or "") and the place blocation.
     * {status:1, md5status:0, id, vto}; for a file the user already uploaded {status:1, md5status:1,
     * id: that video}; else {status:0, errmsg}.
     */
    JsonElement create(Map<String, String> p, String host) {
        Accounts.Account a = accounts.user(p);
        String title = decoded(p.get("title")).trim();
        long size = longParam(p, "videosize");
        long pid = longParam(p, "pid");
        long campaign = longParam(p, "actLabel");
        String cover = p.getOrDefault("cover", "");
        String coverPath = cover.startsWith(host + "/img/") ? cover.substring(host.length()) : cover;
        String error = null;
        if (a == null) {
            error = "登录已失效，请重新登录";
        } else if (title.isEmpty() || title.length() > 50) {
            error = "标题应为1-50个字符";
        } else if (size <= 0) {
            error = "视频文件为空";
        } else if (videos.column(pid) == null || videos.column(pid).uid != a.uid()) {
            error = "没有这个栏目";
        } else if (campaign > 0 && !runningCampaign(campaign)) {
            error = "活动已结束";
        } else if (!coverPath.isEmpty() && !pictures.containsKey(coverPath)) {
            error = "封面不存在";
        }
        JsonObject o = new JsonObject();
        if (error != null) {
            o.addProperty("status", 0);
            o.addProperty("errmsg", error);
            return o;
        }
        for (Upload u : uploads.values()) {
            if (u.uid == a.uid() && u.file != null && u.size == size) {
                o.addProperty("status", 1);
                o.addProperty("md5status", 1);
                o.addProperty("id", u.vid);
                o.addProperty("errmsg", "该视频已经上传过");
                return o;
            }
        }
        Upload u = new Upload(nextId++, a, title, decoded(p.get("desp")), size, pid, (int) Math.max(0, campaign),
                coverPath, p.getOrDefault("blocation", ""), System.currentTimeMillis());
        uploads.put(u.vid, u);
        o.addProperty("status", 1);
        o.addProperty("md5status", 0);
        o.addProperty("id", u.vid);
        o.addProperty("title", u.title);
        o.addProperty("videostatus", u.status);
        o.addProperty("vto", host + VTO);
        return o;
    }

    /**
     * reupload.do (form vid; passport, token of the user): {status:1, data:{isExist, videoStatus,
     * vto}}. An unfinished upload: 9 (no part yet) or 10 (parts in), with the part address; 12 once
     * unfinished for 72 hours. A finished one: its status in Videos, 36 once deleted. isExist 0 for
     * no such video of the user; {status:0} without a session.
     */
    JsonElement reupload(Map<String, String> p, String host) {
        Accounts.Account a = accounts.user(p);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("status", 0);
            o.addProperty("msg", "登录已失效，请重新登录");
            return o;
        }
        Upload u = uploads.get(longParam(p, "vid"));
        JsonObject d = new JsonObject();
        if (u == null || u.uid != a.uid()) {
            d.addProperty("isExist", 0);
        } else {
            d.addProperty("isExist", 1);
            if (u.file != null) {
                d.addProperty("videoStatus", videos.exists(u.vid) ? videos.status(u.vid) : 36);
            } else if (System.currentTimeMillis() - u.created > UNFINISHED_LIMIT_MS) {
                d.addProperty("videoStatus", 12);
            } else {
                d.addProperty("videoStatus", u.status);
                d.addProperty("vto", host + VTO);
            }
        }
        o.addProperty("status", 1);
        o.add("data", d);
        return o;
    }

    /**
     * The part address (vto), by type, for the upload id: 3, the parts held from 1 on, {code:100,
     * partNo:"1,2,"} ("0" for none); 6, part partNo of partsize bytes (the last one shorter) in the
     * file part, kept, {code:100}; 7, the parts joined into the file, which must be size bytes, the
     * size created, {code:100}. Code 404 for no unfinished upload of the id, 400 for a part or
     * file that doesn't fit.
     */
    JsonElement vto(Map<String, String> p, byte[] part) {
        Upload u = uploads.get(longParam(p, "id"));
        String type = p.getOrDefault("type", "");
        if (u == null || u.file != null || System.currentTimeMillis() - u.created > UNFINISHED_LIMIT_MS) {
            return code(404, "没有上传中的这个视频");
        }
        switch (type) {
            case "3": {
                StringBuilder held = new StringBuilder();
                for (int n = 1; u.parts.containsKey(n); n++) {
                    held.append(n).append(',');
                }
                JsonObject o = code(100, "ok");
                o.addProperty("partNo", held.length() == 0 ? "0" : held.toString());
                return o;
            }
            case "6": {
                int partNo = (int) longParam(p, "partNo");
                long partSize = longParam(p, "partsize");
                long offset = (partNo - 1) * partSize;
                if (partNo < 1 || partSize <= 0 || offset >= u.size || part == null
                        || part.length != Math.min(partSize, u.size - offset)) {
                    return code(400, "分块不对");
                }
                awaitRelease(partNo);
                u.parts.put(partNo, part);
                u.status = 10;
                return code(100, "ok");
            }
            case "7": {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (int n = 1; u.parts.containsKey(n); n++) {
                    file.writeBytes(u.parts.get(n));
                }
                if (file.size() != longParam(p, "size") || file.size() != u.size) {
                    return code(400, "文件大小不对");
                }
                finish(u, file.toByteArray());
                return code(100, "ok");
            }
            default:
                return code(400, "type 3, 6 or 7");
        }
    }

    /** pingback/upload.do (form): a report of a known upload with its step is kept, {status:1}; else {status:0}. */
    JsonElement pingback(Map<String, String> p) {
        String step = p.getOrDefault("step", "");
        boolean known = uploads.containsKey(longParam(p, "vid"));
        JsonObject o = new JsonObject();
        if (known && (step.equals("success") || step.equals("userPause") || step.equals("error"))) {
            pingbacks.add(new String[]{p.get("vid"), step, p.getOrDefault("code", "")});
            o.addProperty("status", 1);
        } else {
            o.addProperty("status", 0);
        }
        return o;
    }

    /** video_traffic.do: user query, traffic (MB), videoId of the user's upload; {status:200} without data; 404, 40110. */
    JsonElement traffic(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        Upload u = uploads.get(longParam(p, "videoId"));
        long traffic = longParam(p, "traffic");
        if (u == null || u.uid != a.uid() || traffic < 0) {
            return BackendData.envelope(404, "没有这个视频", null);
        }
        u.traffic = (int) traffic;
        return BackendData.envelope(200, "ok", null);
    }

    /**
     * video_location.do: user query, videoId, location (the address), province and city (codes),
     * lbs ("+lat+lng/"): the place of the user's video, {status:200}; 404, 40110.
     */
    JsonElement location(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        long vid = longParam(p, "videoId");
        Upload u = uploads.get(vid);
        String location = p.getOrDefault("location", "");
        if (u != null && u.uid == a.uid()) {
            u.location = location;
            u.province = p.getOrDefault("province", "");
            u.city = p.getOrDefault("city", "");
            u.lbs = p.getOrDefault("lbs", "");
        } else if (!videos.exists(vid) || data.video(vid).ownerUid != a.uid()) {
            return BackendData.envelope(404, "没有这个视频", null);
        }
        if (videos.exists(vid)) {
            videos.setLocation(vid, location);
        }
        return BackendData.envelope(200, "ok", null);
    }

    /** video_delete.do: the user's unfinished upload goes (200 "success"); any other video is Videos'. */
    JsonElement delete(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        Upload u = uploads.get(longParam(p, "videoId"));
        if (a != null && u != null && u.uid == a.uid() && u.file == null) {
            uploads.remove(u.vid);
            return BackendData.envelope(200, "success", null);
        }
        return videos.delete(p);
    }

    /**
     * The live app's download (path /union/qfap/{partner}/{plat}/s.do): for platform 6 data
     * {upgrade:1, latestver, updateurl (the package's address for the partner), partner}; 404 for
     * another platform, 400 for a path without a numeric partner and platform.
     */
    JsonElement liveDownload(String path, String host) {
        List<String> segments = new ArrayList<>();
        for (String s : path.substring("/union/qfap/".length()).split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        if (segments.size() != 3 || !segments.get(0).matches("\\d+") || !segments.get(1).matches("\\d+")
                || !segments.get(2).equals("s.do")) {
            return BackendData.envelope(400, "/union/qfap/{partner}/{plat}/s.do", null);
        }
        if (!segments.get(1).equals("6")) {
            return BackendData.envelope(404, "no package for platform " + segments.get(1), null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("upgrade", 1);
        d.addProperty("latestver", LIVE_VERSION);
        d.addProperty("updateurl", host + "/download/qianfan-" + LIVE_VERSION + "-" + segments.get(0) + ".apk");
        d.addProperty("partner", Integer.parseInt(segments.get(0)));
        return BackendData.envelope(200, "ok", d);
    }

    // ---- Pieces ----

    /** The joined file: the upload's row in BackendData and its state in Videos. */
    private void finish(Upload u, byte[] file) {
        u.file = file;
        Long ms = mp4Length(file);
        BackendData.Video v = new BackendData.Video(u.vid, u.title, u.nick, u.uid, 0,
                ms == null ? 0 : ms, System.currentTimeMillis(), 0, 0, 0);
        if (!u.cover.isEmpty()) {
            v.pic = u.cover;
            v.coverNew = u.cover;
        }
        data.videos.add(v);
        videos.added(u.vid, ms == null ? 22 : 21, u.pid, u.introduction, u.location, u.campaign);
    }

    /** Waits (letting other calls in) while partNo's answer is held. */
    private void awaitRelease(int partNo) {
        waiting = heldPart == partNo;
        try {
            while (heldPart != 0 && heldPart == partNo) {
                data.wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiting = false;
        }
    }

    private List<BackendData.Banner> running() {
        List<BackendData.Banner> running = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (BackendData.Banner b : data.campaigns) {
            if (b.activity_id != 0 && b.runsAt(now)) {
                running.add(b);
            }
        }
        return running;
    }

    private boolean runningCampaign(long id) {
        for (BackendData.Banner b : running()) {
            if (b.activity_id == id) {
                return true;
            }
        }
        return false;
    }

    /** The mp4's duration in ms, or null when it isn't a readable mp4. */
    private static Long mp4Length(byte[] file) {
        try (IsoFile iso = new IsoFile(Channels.newChannel(new ByteArrayInputStream(file)))) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static boolean picture(byte[] file) {
        return file != null && file.length > 4 && (file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N'
                && file[3] == 'G' || file[0] == (byte) 0xFF && file[1] == (byte) 0xD8);
    }

    private static JsonObject code(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", message);
        return o;
    }

    private static String decoded(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static long longParam(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
