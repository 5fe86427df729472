// Part of the backend replacement (stubs/server), a stand-in for the app's backend, which can't be had here.
package com.dralatec.bf8.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The backend's data, held in memory and seeded with a little content: campaigns and courses
 * shown as banners, published videos, the newest app version and the app's H5 links per
 * platform. Each answer is computed from this state and the request's parameters. Picture and
 * page links are kept as paths; the server puts its own address in front when it answers.
 */
public class BackendData {
    static final long DAY = 24L * 60 * 60 * 1000;

    /** A banner entry: a campaign (activity), a course page or a featured video. */
    public static class Banner {
        int id;
        int activity_id;
        String title;
        String url;
        String pic;
        long vid;
        /** 1 and 2: opens url as a web page; 3: plays the video vid. */
        int showType;
        transient long startTime;
        transient long endTime;

        Banner(int id, int activityId, String title, String url, String pic, long vid, int showType,
               long startTime, long endTime) {
            this.id = id;
            this.activity_id = activityId;
            this.title = title;
            this.url = url;
            this.pic = pic;
            this.vid = vid;
            this.showType = showType;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        boolean runsAt(long now) {
            return startTime <= now && now < endTime;
        }
    }

    /** A published video, with the keys of the app's MyNewVideoEntity. */
    public static class Video {
        long vid;
        String title;
        String pic;
        String coverNew;
        String username;
        int playCount;
        /** Milliseconds. */
        long videoLength;
        long upload_time;
        int level;
        String levelName;
        int subLevel;
        transient long ownerUid;
        /** What the video has earned so far, in yuan. */
        transient long fee;

        Video(long vid, String title, String username, long ownerUid, int playCount, long videoLength,
              long uploadTime, int level, int subLevel, long fee) {
            this.vid = vid;
            this.title = title;
            this.pic = "/img/video-" + vid + ".png";
            this.coverNew = pic;
            this.username = username;
            this.ownerUid = ownerUid;
            this.playCount = playCount;
            this.videoLength = videoLength;
            this.upload_time = uploadTime;
            this.level = level;
            this.levelName = LEVEL_NAMES[level];
            this.subLevel = subLevel;
            this.fee = fee;
        }
    }

    static final String[] LEVEL_NAMES = {"未定级", "C级", "B级", "A级", "S级"};

    private final Gson gson = new Gson();
    final List<Banner> campaigns = new ArrayList<>();
    final List<Banner> courses = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    /** Platform → newest version name. */
    final Map<Integer, String> latestVersions = new HashMap<>();
    /** Platform → H5 link key → its title; each link opens /h5/<key>.html. */
    final Map<Integer, Map<String, String>> appLinks = new HashMap<>();
    /** Device models (MANUFACTURER_MODEL) whose H.265 playback is known to fail. */
    final Set<String> h265Blocked = new HashSet<>();

    public BackendData(long now) {
        videos.add(new Video(3001, "胡同里的早餐摊", "老北京", 1001, 18230, 95000, now - 1 * DAY, 3, 2, 1260));
        videos.add(new Video(3002, "十分钟学会手冲咖啡", "豆子先生", 1002, 5310, 600000, now - 2 * DAY, 2, 1, 310));
        videos.add(new Video(3003, "夜骑环湖", "单车少年", 1003, 920, 240000, now - 3 * DAY, 1, 3, 45));
        videos.add(new Video(3004, "外婆的红烧肉", "老北京", 1001, 40210, 330000, now - 5 * DAY, 4, 1, 3890));
        videos.add(new Video(3005, "雨后的西湖", "行者阿杰", 1004, 2750, 180000, now - 8 * DAY, 2, 2, 120));

        campaigns.add(new Banner(1, 101, "城市随手拍", "/h5/activity-101.html", "/img/activity-101.png", 0, 1,
                now - 10 * DAY, now + 20 * DAY));
        campaigns.add(new Banner(2, 102, "美食一分钟", "/h5/activity-102.html", "/img/activity-102.png", 0, 2,
                now - 5 * DAY, now + 30 * DAY));
        campaigns.add(new Banner(3, 103, "春节返乡记", "/h5/activity-103.html", "/img/activity-103.png", 0, 1,
                now - 60 * DAY, now - 30 * DAY));
        campaigns.add(new Banner(4, 0, "本周精选：外婆的红烧肉", "", "/img/video-3004.png", 3004, 3,
                now - 2 * DAY, now + 5 * DAY));
        courses.add(new Banner(11, 0, "新手上传教程", "/h5/course-upload.html", "/img/course-upload.png", 0, 1,
                0, Long.MAX_VALUE));
        courses.add(new Banner(12, 0, "如何提高播放量", "/h5/course-play.html", "/img/course-play.png", 0, 1,
                0, Long.MAX_VALUE));

        latestVersions.put(6, "1.7.4");
        Map<String, String> links = new LinkedHashMap<>();
        links.put("myLinks", "联系我们");
        links.put("bf8_method", "模式介绍");
        links.put("bf8_rule", "规则说明");
        links.put("bf8_recruit", "招募");
        appLinks.put(6, links);
    }

    /** Publishes a new app version for a platform; clients older than it are told to update. */
    public synchronized void setLatestVersion(int plat, String version) {
        latestVersions.put(plat, version);
    }

    /** Marks a device model (MANUFACTURER_MODEL) whose H.265 playback fails; it is kept on H.264. */
    public synchronized void blockH265(String model) {
        h265Blocked.add(model);
    }

    /** The video vid; an unknown one is refused. */
    Video video(long vid) {
        for (Video v : videos) {
            if (v.vid == vid) {
                return v;
            }
        }
        throw new IllegalArgumentException("no such video: " + vid);
    }

    /** H265_TYPE: {value, value265}; value265 1 keeps a device on H.264, 2 lets it play H.265. */
    JsonElement h265Type(Map<String, String> p) {
        String model = p.get("modle");
        boolean blocked = model != null && h265Blocked.contains(model);
        boolean hasPlayer = p.get("so") != null && !p.get("so").isEmpty();
        JsonObject o = new JsonObject();
        o.addProperty("value", blocked ? 0 : 1);
        o.addProperty("value265", blocked || !hasPlayer ? 1 : 2);
        return o;
    }

    /** UPDATE_VERSION: data {needupdate, version, url} for the client's platform and version. */
    JsonElement versionUpdate(Map<String, String> p, String host) {
        Integer plat = intParam(p, "plat");
        String sver = p.get("sver");
        if (plat == null || sver == null || sver.isEmpty()) {
            return envelope(400, "plat and sver are required", null);
        }
        String latest = latestVersions.get(plat);
        if (latest == null) {
            return envelope(404, "unknown platform " + plat, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("needupdate", compareVersions(sver, latest) < 0 ? 1 : 0);
        data.addProperty("version", latest);
        data.addProperty("url", host + "/download/bf8-" + latest + ".apk");
        return envelope(200, "ok", data);
    }

    /** QIANLIYAN_METHOD: data {myLinks, bf8_method, bf8_rule, bf8_recruit}, each {value, str}. */
    JsonElement appConfig(Map<String, String> p, String host) {
        Integer plat = intParam(p, "plat");
        Map<String, String> links = plat == null ? null : appLinks.get(plat);
        if (links == null) {
            return envelope(404, "no config for platform " + p.get("plat"), null);
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> link : links.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("value", link.getValue());
            entry.addProperty("str", host + "/h5/" + link.getKey() + ".html");
            data.add(link.getKey(), entry);
        }
        return envelope(200, "ok", data);
    }

    /** BANNER_COURSES: the campaigns running now as banners, and the courses. */
    JsonElement bannersAndCourses(long now, String host) {
        List<Banner> running = new ArrayList<>();
        for (Banner b : campaigns) {
            if (b.runsAt(now)) {
                running.add(b);
            }
        }
        JsonObject data = new JsonObject();
        data.add("banner", listOf(banners(running, host)));
        data.add("courses", listOf(banners(courses, host)));
        return envelope(200, "ok", data);
    }

    /** ALL_ACTIVITY_LIST: every campaign, the newest first. */
    JsonElement allCampaigns(String host) {
        List<Banner> all = new ArrayList<>();
        for (Banner b : campaigns) {
            if (b.activity_id != 0) {
                all.add(b);
            }
        }
        all.sort(Comparator.comparingLong((Banner b) -> b.startTime).reversed());
        return envelope(200, "ok", listOf(banners(all, host)));
    }

    /** NEW_VIDEO_LIST: the num newest published videos (3 when num is absent). */
    JsonElement newVideos(Map<String, String> p, String host, Predicate<Video> published) {
        Integer num = intParam(p, "num");
        List<Video> newest = new ArrayList<>(videos);
        newest.removeIf(published.negate());
        newest.sort(Comparator.comparingLong((Video v) -> v.upload_time).reversed());
        int count = Math.max(0, Math.min(num == null ? 3 : num, newest.size()));
        JsonArray list = new JsonArray();
        for (Video v : newest.subList(0, count)) {
            JsonObject o = gson.toJsonTree(v).getAsJsonObject();
            o.addProperty("pic", host + v.pic);
            o.addProperty("coverNew", host + v.coverNew);
            list.add(o);
        }
        return envelope(200, "ok", listOf(list));
    }

    /** NEW_SETTLEMENT: the highest fee and the highest play count any video has reached. */
    JsonElement settlement() {
        long maxFee = 0;
        long maxPlayCounts = 0;
        for (Video v : videos) {
            maxFee = Math.max(maxFee, v.fee);
            maxPlayCounts = Math.max(maxPlayCounts, v.playCount);
        }
        JsonObject data = new JsonObject();
        data.addProperty("maxFee", maxFee);
        data.addProperty("maxPlayCounts", maxPlayCounts);
        return envelope(200, "ok", data);
    }

    /** The title of an H5 page, or null when there is no such page. */
    String pageTitle(String name) {
        for (Map<String, String> links : appLinks.values()) {
            if (links.containsKey(name)) {
                return links.get(name);
            }
        }
        for (List<Banner> list : List.of(campaigns, courses)) {
            for (Banner b : list) {
                if (b.url.equals("/h5/" + name + ".html")) {
                    return b.title;
                }
            }
        }
        return null;
    }

    /** The title of the banner (campaign or course) with this id, or null. */
    String bannerTitle(Integer id) {
        for (List<Banner> list : List.of(campaigns, courses)) {
            for (Banner b : list) {
                if (id != null && b.id == id) {
                    return b.title;
                }
            }
        }
        return null;
    }

    private JsonArray banners(List<Banner> list, String host) {
        JsonArray array = new JsonArray();
        for (Banner b : list) {
            JsonObject o = gson.toJsonTree(b).getAsJsonObject();
            o.addProperty("pic", host + b.pic);
            o.addProperty("url", b.url.isEmpty() ? "" : host + b.url);
            array.add(o);
        }
        return array;
    }

    private static JsonObject listOf(JsonArray array) {
        JsonObject o = new JsonObject();
        o.add("list", array);
        return o;
    }

    /** The app's envelope {status, statusText, data}; data is left out when null. */
    static JsonObject envelope(int status, String statusText, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusText", statusText);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static Integer intParam(Map<String, String> p, String name) {
        try {
            return Integer.valueOf(p.get(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Compares dotted version names part by part as numbers: "1.7.10" is newer than "1.7.4". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
