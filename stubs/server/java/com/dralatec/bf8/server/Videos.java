// Part of the backend replacement (stubs/server), a stand-in for the app's backend, which can't be had here.
package com.dralatec.bf8.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users' videos as their creators see them, beside BackendData's rows (which stay the rows
 * every screen reads: the home tab, the bank, the details, the player, the publisher's numbers):
 * each video's state (status, column, introduction, place), the columns, and each user's red-point
 * flags. The user of a call is the one its session token names (Accounts).
 *
 * Statuses as the app reads them: 11 审核中, 12 审核未通过, 20/21 转码中, 22 转码失败, 30 已删除
 * (by the site), 37 已屏蔽, 39/40 已发布. The bank's tabs: 1 every video of the user, 2 the failed
 * ones (12, 22, 30, 37), 3 the adopted ones (published and graded: level above 0). Only published
 * videos play (play.do), and anyone may see their details; the owner sees any of theirs.
 *
 * Red points: video is set when one of the user's videos changes state, message when a message
 * arrives for the user, version while the client's version (sver) is older than the newest of its
 * platform that the user hasn't yet been told of; updateRedPoint clears those it is sent.
 *
 * Seeded: the creator (Accounts.CREATOR_UID) owns BackendData's 3001 and 3004 and twenty more,
 * 3101 to 3120 (one older each day), so the bank's first tab has a second page; 22 columns (a
 * second page of the column list; 503 家常菜 shares earnings); and
 * its video and message flags are set (3004 was just graded; a message is waiting).
 */
public class Videos {
    /** The first of the creator's twenty seeded videos (published, ungraded, 20 s, column 北京味道). */
    public static final long FIRST_SEEDED = 3101;
    public static final int PAGE_SIZE = 20;

    static final int[] FAILED = {12, 22, 30, 37};

    /** A video's state beside its BackendData row. */
    static class State {
        int status;
        /** The column (playlist) it is in, 0 for none. */
        long pid;
        String introduction;
        String location;
        /** The campaign (activity) it joined, 0 for none. */
        int campaign;

        State(int status, long pid, String introduction, String location) {
            this.status = status;
            this.pid = pid;
            this.introduction = introduction;
            this.location = location;
        }
    }

    /** A creator's column (playlist). */
    static class Column {
        final long id;
        final long uid;
        String title;
        String description;
        int cateCode;
        /** 1 while it takes part in revenue sharing. */
        int fcStatus;

        Column(long id, long uid, String title, String description, int cateCode, int fcStatus) {
            this.id = id;
            this.uid = uid;
            this.title = title;
            this.description = description;
            this.cateCode = cateCode;
            this.fcStatus = fcStatus;
        }
    }

    /** A user's red-point flags; versionSeen is the newest version the user was told of. */
    static class Flags {
        boolean video;
        boolean message;
        String versionSeen = "";
    }

    static final Map<Integer, String> CATEGORIES = new LinkedHashMap<>();
    private static final String[] MORE_COLUMNS = {"胡同早餐记", "老字号探店", "四合院里的日子", "街角的手艺人", "京城夜市",
            "一个人的厨房", "周末去郊游", "公园晨练", "雨天的北京", "冬日涮羊肉", "豆汁儿与焦圈", "前门大街", "什刹海的冰",
            "护城河边", "京剧后台", "糖葫芦的秘密", "南锣鼓巷", "长城脚下", "故宫的猫"};

    static {
        CATEGORIES.put(212001, "美食");
        CATEGORIES.put(212002, "生活");
        CATEGORIES.put(212003, "旅行");
    }

    private final BackendData data;
    private final Accounts accounts;
    /** The rows as seeded, copied back by reset(). */
    private final List<BackendData.Video> seeded = new ArrayList<>();
    /** vid → {status, column} as seeded. */
    private final Map<Long, int[]> seededStates = new HashMap<>();
    private final Map<Long, State> states = new HashMap<>();
    private final List<Column> columns = new ArrayList<>();
    private final Map<Long, Flags> flags = new HashMap<>();

    /** The videos of data, with the accounts that name the users of calls; calls lock on data. */
    public Videos(BackendData data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
        synchronized (data) {
            long now = System.currentTimeMillis();
            Object[][] rows = {
                    // vid, title, status, level, subLevel, plays, seconds, days ago, column
                    {3101, "西四胡同的清晨", 40, 0, 0, 860, 20, 9, 501},
                    {3102, "老北京炸酱面", 40, 0, 0, 1530, 15, 10, 501},
                    {3103, "什刹海滑冰", 40, 2, 1, 6420, 30, 11, 502},
                    {3104, "豆汁儿初体验", 21, 0, 0, 0, 25, 12, 0},
                    {3105, "胡同里的鸽哨", 11, 0, 0, 0, 18, 13, 0},
                    {3106, "周末逛潘家园", 12, 0, 0, 0, 40, 14, 502},
                    {3107, "糖火烧的做法", 22, 0, 0, 0, 22, 15, 0},
                    {3108, "景山看日落", 40, 1, 2, 3310, 35, 16, 502},
                    {3109, "铜锅涮肉", 40, 0, 0, 720, 28, 17, 503},
                    {3110, "南锣鼓巷夜景", 37, 0, 0, 0, 26, 18, 502},
                    {3111, "卤煮火烧", 40, 3, 1, 9800, 32, 19, 501},
                    {3112, "北海公园划船", 40, 0, 0, 410, 24, 20, 502},
                    {3113, "护国寺小吃", 40, 0, 0, 2260, 16, 21, 501},
                    {3114, "雍和宫的雪", 30, 0, 0, 0, 21, 22, 0},
                    {3115, "奶奶的饺子", 40, 2, 3, 7710, 27, 23, 503},
                    {3116, "早高峰的地铁", 20, 0, 0, 0, 19, 24, 0},
                    {3117, "天坛的回音壁", 40, 0, 0, 530, 23, 25, 502},
                    {3118, "炒肝儿", 40, 0, 0, 960, 17, 26, 501},
                    {3119, "春天的玉渊潭", 40, 1, 1, 4120, 29, 27, 502},
                    {3120, "红烧鱼", 40, 0, 0, 1180, 31, 28, 503},
            };
            for (Object[] r : rows) {
                data.videos.add(new BackendData.Video((Integer) r[0], (String) r[1], Accounts.CREATOR_NICK,
                        Accounts.CREATOR_UID, (Integer) r[5], (Integer) r[6] * 1000L, now - (Integer) r[7] * BackendData.DAY,
                        (Integer) r[3], (Integer) r[4], 0));
                seededStates.put(((Integer) r[0]).longValue(), new int[]{(Integer) r[2], (Integer) r[8]});
            }
            seededStates.put(3001L, new int[]{40, 501});
            seededStates.put(3004L, new int[]{40, 503});
            for (BackendData.Video v : data.videos) {
                seeded.add(copy(v));
            }
        }
        reset();
    }

    /** Back to the seeded videos, states, columns and flags. */
    public void reset() {
        synchronized (data) {
            data.videos.clear();
            for (BackendData.Video v : seeded) {
                data.videos.add(copy(v));
            }
            states.clear();
            columns.clear();
            flags.clear();
            columns.add(new Column(501, Accounts.CREATOR_UID, "北京味道", "胡同里的早点、小吃和老字号，一口一口吃出来的北京", 212001, 0));
            columns.add(new Column(502, Accounts.CREATOR_UID, "城市漫步", "骑车、走路、坐地铁，看四季里的北京城和城里的人", 212003, 0));
            columns.add(new Column(503, Accounts.CREATOR_UID, "家常菜", "外婆和妈妈的拿手菜，从备料到出锅一步一步教给你", 212001, 1));
            // Nineteen more, so the column list (20 to a page) has a second page.
            for (int i = 0; i < MORE_COLUMNS.length; i++) {
                columns.add(new Column(504 + i, Accounts.CREATOR_UID, MORE_COLUMNS[i], "记录" + MORE_COLUMNS[i]
                        + "的点点滴滴，分享给喜欢北京生活的你。", 212001 + i % 3, 0));
            }
            state(3001).location = "北京市东城区";
            Flags creator = flags(Accounts.CREATOR_UID);
            creator.video = true;
            creator.message = true;
        }
    }

    // ---- What other parts of the replacement and a test do or read ----

    /** A video changes state (status as the app reads it): its owner's video flag is set. */
    public void setStatus(long vid, int status) {
        synchronized (data) {
            state(vid).status = status;
            flags(data.video(vid).ownerUid).video = true;
        }
    }

    /** A message arrives for the user: the message flag is set. */
    public void messageArrived(long uid) {
        synchronized (data) {
            flags(uid).message = true;
        }
    }

    /** An upload joins the rows (Uploads): its state beside its row; its owner's video flag is set. */
    void added(long vid, int status, long pid, String introduction, String location, int campaign) {
        State s = new State(status, pid, introduction, location);
        s.campaign = campaign;
        states.put(vid, s);
        flags(data.video(vid).ownerUid).video = true;
    }

    /** The video's status as the app reads it. */
    int status(long vid) {
        return state(vid).status;
    }

    /** The place the video was taken (video_location.do). */
    void setLocation(long vid, String location) {
        state(vid).location = location;
    }

    /** Whether the video is still there (a deleted one is gone). */
    public boolean exists(long vid) {
        synchronized (data) {
            return find(vid) != null;
        }
    }

    public String title(long vid) {
        synchronized (data) {
            return data.video(vid).title;
        }
    }

    /** The title of the video's column, "" for none. */
    public String columnOf(long vid) {
        synchronized (data) {
            Column c = column(state(vid).pid);
            return c == null ? "" : c.title;
        }
    }

    /** The user's flag "video" or "message". */
    public boolean redPoint(long uid, String which) {
        synchronized (data) {
            return "video".equals(which) ? flags(uid).video : flags(uid).message;
        }
    }

    // ---- The calls ----

    /** topvideos.do: user query; data.list, the user's ten newest videos, or 40110. */
    JsonElement newestOfUser(Map<String, String> p, String host) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        JsonArray list = new JsonArray();
        for (BackendData.Video v : videosOf(a.uid(), 1)) {
            if (list.size() == 10) {
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("vid", v.vid);
            o.addProperty("title", v.title);
            o.addProperty("pic", host + v.pic);
            o.addProperty("coverNew", host + v.coverNew);
            o.addProperty("username", v.username);
            o.addProperty("playCount", v.playCount);
            o.addProperty("videoLength", v.videoLength);
            o.addProperty("upload_time", v.upload_time);
            o.addProperty("level", v.level);
            o.addProperty("levelName", v.levelName);
            o.addProperty("subLevel", v.subLevel);
            list.add(o);
        }
        return BackendData.envelope(200, "ok", listOf(list));
    }

    /** hasUpdate.do: user query (plat, sver); data {video, version, message}, or 40110. */
    JsonElement redPoints(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        Flags f = flags(a.uid());
        String latest = latest(p);
        JsonObject o = new JsonObject();
        o.addProperty("video", f.video);
        o.addProperty("version", latest != null && p.get("sver") != null
                && BackendData.compareVersions(p.get("sver"), latest) < 0
                && BackendData.compareVersions(f.versionSeen.isEmpty() ? "0" : f.versionSeen, latest) < 0);
        o.addProperty("message", f.message);
        return BackendData.envelope(200, "ok", o);
    }

    /** updateRedPoint.do: user query and video, version, message; each "true" clears that flag. */
    JsonElement clearRedPoints(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        Flags f = flags(a.uid());
        if ("true".equals(p.get("video"))) {
            f.video = false;
        }
        if ("true".equals(p.get("message"))) {
            f.message = false;
        }
        String latest = latest(p);
        if ("true".equals(p.get("version")) && latest != null) {
            f.versionSeen = latest;
        }
        return BackendData.envelope(200, "ok", null);
    }

    /**
     * video_list.do: user query, page (from 1), pageSize (1 to 50, 20 when absent), tabStatus 1 to
     * 3; data.list, that page of the tab, newest first. 400 for another tab, 40110 without a session.
     */
    JsonElement list(Map<String, String> p, String host) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        Integer tab = BackendData.intParam(p, "tabStatus");
        Integer page = BackendData.intParam(p, "page");
        Integer size = BackendData.intParam(p, "pageSize");
        size = size == null ? PAGE_SIZE : size;
        if (tab == null || tab < 1 || tab > 3 || page == null || page < 1 || size < 1 || size > 50) {
            return BackendData.envelope(400, "tabStatus 1-3, page from 1, pageSize 1-50", null);
        }
        List<BackendData.Video> all = videosOf(a.uid(), tab);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            BackendData.Video v = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(v.vid));
            o.addProperty("vid", String.valueOf(v.vid));
            o.addProperty("status", state(v.vid).status);
            o.addProperty("title", v.title);
            o.addProperty("coverNew", host + v.coverNew);
            o.addProperty("coverUrl", host + v.pic);
            // The bank offers delete for a row whose level is "" (not graded).
            o.addProperty("level", v.level == 0 ? "" : String.valueOf(v.level));
            o.addProperty("levelName", v.level == 0 ? "" : v.levelName);
            o.addProperty("subLevel", v.subLevel);
            o.addProperty("uploadTime", String.valueOf(v.upload_time));
            o.addProperty("videoLength", v.videoLength);
            list.add(o);
        }
        return BackendData.envelope(200, "ok", listOf(list));
    }

    /**
     * video_delete.do: user query and videoId; the owner's ungraded video goes (200 "success").
     * 404 for no such video of the user, 403 for an adopted (graded) one, 40110 without a session.
     */
    JsonElement delete(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        BackendData.Video v = find(longParam(p, "videoId"));
        if (v == null || v.ownerUid != a.uid()) {
            return BackendData.envelope(404, "没有这个视频", null);
        }
        if (v.level > 0) {
            return BackendData.envelope(403, "已采纳的视频不能删除", null);
        }
        data.videos.remove(v);
        states.remove(v.vid);
        return BackendData.envelope(200, "success", null);
    }

    /**
     * video_detail.do: videoId, with or without the user query. data as the details screen reads
     * it; a published video for anyone, any video of its owner; else 404 without data.
     */
    JsonElement detail(Map<String, String> p, String host) {
        BackendData.Video v = find(longParam(p, "videoId"));
        Accounts.Account a = accounts.user(p);
        if (v == null || !published(v) && (a == null || a.uid() != v.ownerUid)) {
            return BackendData.envelope(404, "没有这个视频", null);
        }
        State s = state(v.vid);
        Column c = column(s.pid);
        JsonObject o = new JsonObject();
        o.addProperty("id", v.vid);
        o.addProperty("uid", v.ownerUid);
        o.addProperty("title", v.title);
        o.addProperty("status", s.status);
        o.addProperty("coverNew", host + v.coverNew);
        o.addProperty("coverUrl", host + v.pic);
        o.addProperty("playUrl", host + "/h5/video-" + v.vid + ".html");
        o.addProperty("introduction", s.introduction);
        o.addProperty("level", v.level);
        o.addProperty("levelName", v.levelName);
        o.addProperty("subLevel", v.subLevel);
        o.addProperty("playCount", v.playCount);
        o.addProperty("uploadTime", v.upload_time);
        o.addProperty("videoLength", v.videoLength);
        String activityTitle = "";
        for (BackendData.Banner b : data.campaigns) {
            if (s.campaign != 0 && b.activity_id == s.campaign) {
                activityTitle = b.title;
            }
        }
        o.addProperty("activityTitle", activityTitle);
        o.addProperty("playListTitle", c == null ? "" : c.title);
        o.addProperty("categoryName", c == null ? "" : CATEGORIES.get(c.cateCode));
        o.addProperty("location", s.location);
        return BackendData.envelope(200, "ok", o);
    }

    /**
     * play.do: id (and _passport, _token of a user, not needed to play): a published video's
     * definitions as playinfo (流畅 2, 高清 1, 超清 21, 原画 31), each a stream of the video on this
     * server; no H.265 encodes. Else the error body {errorCode, message}: 404 unknown, 403 not
     * published.
     */
    JsonElement play(Map<String, String> p, String host) {
        BackendData.Video v = find(longParam(p, "id"));
        JsonObject o = new JsonObject();
        if (v == null || !published(v)) {
            o.addProperty("errorCode", v == null ? 404 : 403);
            o.addProperty("message", v == null ? "视频不存在" : "视频暂不能播放");
            return o;
        }
        JsonArray playinfo = new JsonArray();
        for (int definition : new int[]{2, 1, 21, 31}) {
            JsonObject d = new JsonObject();
            d.addProperty("versionCode", definition);
            d.addProperty("m3u8PlayUrl", host + "/stream/" + v.vid + ".mp4?def=" + definition);
            d.addProperty("efficientM3u8PlayUrl", "");
            d.addProperty("totalDuration", v.videoLength);
            playinfo.add(d);
        }
        o.add("playinfo", playinfo);
        return o;
    }

    /**
     * wvideo/update.do, user query; the owner's video id. With title (URL-encoded once more by the
     * app): a new title of 1 to 50 characters, {status:1, data}; else status 0 with errmsg. With
     * cateCode and pid: the video moves to the user's column pid, {id, status:1, statusText};
     * else status 0 with its statusText.
     */
    JsonElement update(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        BackendData.Video v = find(longParam(p, "id"));
        boolean titleChange = p.containsKey("title");
        JsonObject o = new JsonObject();
        String error = null;
        if (a == null) {
            error = "登录已失效，请重新登录";
        } else if (v == null || v.ownerUid != a.uid()) {
            error = "没有这个视频";
        } else if (titleChange) {
            String title = URLDecoder.decode(p.get("title"), StandardCharsets.UTF_8).trim();
            if (title.isEmpty() || title.length() > 50) {
                error = "标题应为1-50个字符";
            } else {
                v.title = title;
                o.addProperty("status", 1);
                o.addProperty("data", "修改成功");
                return o;
            }
        } else {
            Column c = column(longParam(p, "pid"));
            if (c == null || c.uid != a.uid()) {
                error = "没有这个栏目";
            } else {
                state(v.vid).pid = c.id;
                o.addProperty("id", String.valueOf(v.vid));
                o.addProperty("status", 1);
                o.addProperty("statusText", "栏目修改成功");
                return o;
            }
        }
        o.addProperty("status", 0);
        o.addProperty(titleChange ? "errmsg" : "statusText", error);
        return o;
    }

    /** playlist/wmlist.do: userId, size, pg (from 1); the user's columns, {status:1, data:{haveMore, list}}. */
    JsonElement columns(Map<String, String> p) {
        long uid = longParam(p, "userId");
        Integer size = BackendData.intParam(p, "size");
        Integer pg = BackendData.intParam(p, "pg");
        size = size == null || size < 1 ? 20 : size;
        pg = pg == null || pg < 1 ? 1 : pg;
        List<Column> own = new ArrayList<>();
        for (Column c : columns) {
            if (c.uid == uid) {
                own.add(c);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (pg - 1) * size; i < Math.min(own.size(), pg * size); i++) {
            Column c = own.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("title", c.title);
            o.addProperty("description", c.description);
            o.addProperty("cateCode", c.cateCode);
            o.addProperty("fcStatus", c.fcStatus);
            list.add(o);
        }
        JsonObject d = listOf(list);
        d.addProperty("haveMore", own.size() > pg * size);
        d.addProperty("pg", pg);
        d.addProperty("size", size);
        d.addProperty("count", own.size());
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("statusText", "ok");
        o.add("data", d);
        return o;
    }

    // ---- Pieces ----

    /** The user's videos of a bank tab, newest first. */
    private List<BackendData.Video> videosOf(long uid, int tab) {
        List<BackendData.Video> own = new ArrayList<>();
        for (BackendData.Video v : data.videos) {
            int status = state(v.vid).status;
            boolean failed = false;
            for (int f : FAILED) {
                failed |= status == f;
            }
            if (v.ownerUid == uid && (tab == 1 || tab == 2 && failed || tab == 3 && status == 40 && v.level > 0)) {
                own.add(v);
            }
        }
        own.sort(Comparator.comparingLong((BackendData.Video v) -> v.upload_time).reversed());
        return own;
    }

    /** HOME_VIDEOS: the newest published videos, for anyone. */
    JsonElement newVideos(Map<String, String> p, String host) {
        return data.newVideos(p, host, this::published);
    }

    private boolean published(BackendData.Video v) {
        int status = state(v.vid).status;
        return status == 39 || status == 40;
    }

    /** The state of the video: a video the seed doesn't name (an upload) is published in no column. */
    private State state(long vid) {
        State s = states.get(vid);
        if (s == null) {
            int[] seed = seededStates.getOrDefault(vid, new int[]{40, 0});
            BackendData.Video v = find(vid);
            s = new State(seed[0], seed[1], v == null ? "" : v.title + "，" + v.username + "拍摄。", "");
            states.put(vid, s);
        }
        return s;
    }

    private Flags flags(long uid) {
        return flags.computeIfAbsent(uid, u -> new Flags());
    }

    /** The column with this id, or null. */
    Column column(long id) {
        for (Column c : columns) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** The user's columns, oldest first (the order wmlist.do lists them in). */
    List<Column> columnsOf(long uid) {
        List<Column> own = new ArrayList<>();
        for (Column c : columns) {
            if (c.uid == uid) {
                own.add(c);
            }
        }
        return own;
    }

    /** A new column of the user, after the others. */
    Column addColumn(long uid, String title, String description, int cateCode) {
        long id = 0;
        for (Column c : columns) {
            id = Math.max(id, c.id);
        }
        Column c = new Column(id + 1, uid, title, description, cateCode, 0);
        columns.add(c);
        return c;
    }

    /** The column goes; its videos are then in no column. */
    void removeColumn(Column c) {
        columns.remove(c);
    }

    private BackendData.Video find(long vid) {
        for (BackendData.Video v : data.videos) {
            if (v.vid == vid) {
                return v;
            }
        }
        return null;
    }

    /** The newest version of the request's platform, or null. */
    private String latest(Map<String, String> p) {
        Integer plat = BackendData.intParam(p, "plat");
        return plat == null ? null : data.latestVersions.get(plat);
    }

    private static long longParam(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject listOf(JsonArray array) {
        JsonObject o = new JsonObject();
        o.add("list", array);
        return o;
    }

    private static BackendData.Video copy(BackendData.Video v) {
        return new BackendData.Video(v.vid, v.title, v.username, v.ownerUid, v.playCount, v.videoLength,
                v.upload_time, v.level, v.subLevel, v.fee);
    }
}
