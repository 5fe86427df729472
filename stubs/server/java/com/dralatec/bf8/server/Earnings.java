// Part of the backend replacement (stubs/server), a stand-in for the app's backend, which can't be had here.
package com.dralatec.bf8.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The creator's money and own lists in the backend replacement, held in memory: the balance and
 * its estimate after tax, the fees of the user's videos per month, the daily ad shares, the
 * play-count rewards per month, withdrawal orders, bank cards (in the provinces and cities of the
 * app's assets/city.json), the management of the columns (playlists) that Videos keeps and lists
 * (one column, add, change, remove) and their categories, in-site messages, and the feedback sent.
 * Each answer is computed from this state, the videos of BackendData, the columns and the request.
 * The user of a call is the account of the session its token names (Accounts.user); one column,
 * which the app asks for without a token, is read by its id, and feedback carries no user.
 *
 * Fees come from the user's videos: a video's plays are spread evenly over the days from its
 * upload day to today. A graded video earns its level's fee (LEVEL_FEES) in its upload month;
 * every video earns TRAFFIC_RATE a play as its traffic fee of a month, SHARE_RATE a play as the
 * ad share of a settled day (yesterday and before), and a yuan per PLAYS_PER_YUAN plays of a month
 * as that month's play-count reward.
 *
 * Seeded: the creator (Accounts.CREATOR_UID, payee CREATOR_PAYEE, personal) has a balance of
 * CREATOR_BALANCE, two paid withdrawals (the two months before this one), no bank card and
 * CREATOR_MESSAGES messages. Other users start with nothing.
 */
public class Earnings {
    public static final String CREATOR_PAYEE = "王建国";
    public static final double CREATOR_BALANCE = 1860.45;
    public static final int CREATOR_MESSAGES = 25;

    /** The fee of a graded video by level (0 ungraded, 1 to 4: C, B, A, S), in yuan. */
    static final double[] LEVEL_FEES = {0, 30, 60, 120, 300};
    /** Yuan a play: the traffic fee. */
    static final double TRAFFIC_RATE = 0.01;
    /** Yuan a play: the daily ad share. */
    static final double SHARE_RATE = 0.004;
    /** Plays of a month that make a yuan of its play-count reward. */
    static final int PLAYS_PER_YUAN = 1000;
    /** The least a withdrawal takes. */
    static final double MIN_WITHDRAWAL = 50;
    /** The first-level category whose second-level ones (Videos.CATEGORIES) the app lists. */
    static final int FIRST_CATEGORY = 212;
    /** The category the app sends for a publisher of level 0, who picks none. */
    static final int OUTSIDE_CATEGORY = 192103;
    /** A withdrawal order's status: 1 submitted, 2 processing, 3 paying (pending); 4 paid. */
    static final int PAID = 4;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Who is paid and from what: the name and kind on the account (1 company, 2 personal), balance, cards, orders. */
    private static class Payee {
        String name = "";
        int type = 2;
        double balance;
        final List<Card> cards = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
    }

    private static class Card {
        final int id;
        String bankName;
        String bankAccount;
        String branchName;
        /** Codes of city.json. */
        String province;
        String city;

        Card(int id) {
            this.id = id;
        }
    }

    /** A withdrawal of the balance earned from start to end. */
    private static class Order {
        final LocalDate start;
        final LocalDate end;
        final double amount;
        final int status;

        Order(LocalDate start, LocalDate end, double amount, int status) {
            this.start = start;
            this.end = end;
            this.amount = amount;
            this.status = status;
        }
    }

    private static class Message {
        final long uid;
        final String title;
        final String content;
        final LocalDateTime time;

        Message(long uid, String title, String content, LocalDateTime time) {
            this.uid = uid;
            this.title = title;
            this.content = content;
            this.time = time;
        }
    }

    /** A province of city.json and its cities, code → name in the file's order. */
    private static class Province {
        final String code;
        final String name;
        final Map<String, String> cities = new LinkedHashMap<>();

        Province(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private final BackendData data;
    private final Accounts accounts;
    /** Keeps the columns (videos are in them). */
    private final Videos videos;
    private final ZoneId zone = ZoneId.systemDefault();
    private final List<Province> provinces;
    private final Map<Long, Payee> payees = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** "contact: content" of each feedback kept, oldest first. */
    private final List<String> feedback = new ArrayList<>();
    private int nextCardId;

    /**
     * The earnings beside data (whose videos earn the fees), accounts (whose sessions name the
     * user) and videos (which keep the columns).
     */
    public Earnings(BackendData data, Accounts accounts, Videos videos) {
        this.data = data;
        this.accounts = accounts;
        this.videos = videos;
        this.provinces = places(new File("src/main/assets/city.json"));
        reset();
    }

    /** Back to the seeded state: the creator's balance, paid orders and messages; no cards, no feedback. */
    public void reset() {
        synchronized (data) {
            payees.clear();
            messages.clear();
            feedback.clear();
            nextCardId = 701;
            Payee creator = payee(Accounts.CREATOR_UID);
            creator.name = CREATOR_PAYEE;
            creator.balance = CREATOR_BALANCE;
            YearMonth month = YearMonth.now(zone);
            creator.orders.add(new Order(month.minusMonths(2).atDay(1), month.minusMonths(2).atEndOfMonth(), 520.00, PAID));
            creator.orders.add(new Order(month.minusMonths(1).atDay(1), month.minusMonths(1).atEndOfMonth(), 1342.80, PAID));
            LocalDateTime morning = LocalDate.now(zone).atTime(9, 30);
            for (int n = 1; n <= CREATOR_MESSAGES; n++) {
                messages.add(new Message(Accounts.CREATOR_UID, "千里眼周报 第" + n + "期",
                        "<p>第" + n + "期：本周精选视频与创作者动态。</p>", morning.minusDays(CREATOR_MESSAGES - n)));
            }
        }
    }

    // ---- What a test reads, as a person would see it ----

    /** The user's balance, in yuan. */
    public double balance(long uid) {
        synchronized (data) {
            return payee(uid).balance;
        }
    }

    /** The titles of the user's fees of type (level or traffic) in month (yyyy-MM), as served. */
    public List<String> feeTitles(long uid, String type, String month) {
        synchronized (data) {
            List<String> titles = new ArrayList<>();
            for (JsonElement row : feeRows(uid, type, YearMonth.parse(month))) {
                titles.add(row.getAsJsonObject().get("title").getAsString());
            }
            return titles;
        }
    }

    /** The user's ad share per settled day from from to to (yyyy-MM-dd), oldest first. */
    public Map<String, Double> shares(long uid, String from, String to) {
        synchronized (data) {
            Map<String, Double> shares = new LinkedHashMap<>();
            for (JsonElement row : shareRows(uid, LocalDate.parse(from), LocalDate.parse(to))) {
                shares.put(row.getAsJsonObject().get("date").getAsString(), row.getAsJsonObject().get("price").getAsDouble());
            }
            return shares;
        }
    }

    /** The user's play-count reward per month ("yyyy-MM月"), newest first. */
    public Map<String, Integer> playFees(long uid) {
        synchronized (data) {
            Map<String, Integer> fees = new LinkedHashMap<>();
            for (JsonElement row : playFeeRows(uid)) {
                fees.put(row.getAsJsonObject().get("settleDt").getAsString(), row.getAsJsonObject().get("playFee").getAsInt());
            }
            return fees;
        }
    }

    /** The user's bank cards, each "bankName branchName bankAccount", oldest first. */
    public List<String> cards(long uid) {
        synchronized (data) {
            List<String> cards = new ArrayList<>();
            for (Card c : payee(uid).cards) {
                cards.add(c.bankName + " " + c.branchName + " " + c.bankAccount);
            }
            return cards;
        }
    }

    /** The titles of the user's columns, in the list's order (oldest first). */
    public List<String> columnTitles(long uid) {
        synchronized (data) {
            List<String> titles = new ArrayList<>();
            for (Videos.Column c : videos.columnsOf(uid)) {
                titles.add(c.title);
            }
            return titles;
        }
    }

    /** The feedback kept, each "contact: content", oldest first. */
    public List<String> feedback() {
        synchronized (data) {
            return new ArrayList<>(feedback);
        }
    }

    // ---- Balance and fees ----

    /** app_balance_json (user query): {status 1, balance, estimatePayAfterTax}; 0 with result without a session. */
    JsonElement balance(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        double balance = payee(a.uid).balance;
        JsonObject answer = union(1, "ok");
        answer.addProperty("balance", balance);
        answer.addProperty("estimatePayAfterTax", afterTax(balance));
        return answer;
    }

    /**
     * What is left of an amount after the tax on labour income: none up to 800; 20% of what is
     * over 800 up to 4000; above that 20% of 80% of the amount. In cents.
     */
    static double afterTax(double amount) {
        double tax = amount <= 800 ? 0 : amount <= 4000 ? (amount - 800) * 0.2 : amount * 0.8 * 0.2;
        return cents(amount - tax);
    }

    /**
     * getFees.do (user query, type level|traffic, month yyyy-MM): data {list: the user's videos
     * with a fee of that type in that month, newest upload first: {vid, title, level, subLevel,
     * levelTime, level_fee | traffic_fee}}. 40110 without a session, 400 for another type or month.
     */
    JsonElement fees(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "登录已失效，请重新登录", null);
        }
        String type = p.get("type");
        YearMonth month;
        try {
            month = YearMonth.parse(String.valueOf(p.get("month")));
        } catch (DateTimeParseException e) {
            month = null;
        }
        if (month == null || !("level".equals(type) || "traffic".equals(type))) {
            return BackendData.envelope(400, "type is level or traffic, month is yyyy-MM", null);
        }
        JsonObject list = new JsonObject();
        list.add("list", feeRows(a.uid, type, month));
        return BackendData.envelope(200, "ok", list);
    }

    private JsonArray feeRows(long uid, String type, YearMonth month) {
        JsonArray rows = new JsonArray();
        for (BackendData.Video v : videosOf(uid)) {
            double fee;
            if ("level".equals(type)) {
                fee = v.level > 0 && YearMonth.from(day(v.upload_time)).equals(month) ? LEVEL_FEES[v.level] : 0;
            } else {
                fee = cents(plays(v, month.atDay(1), month.atEndOfMonth()) * TRAFFIC_RATE);
            }
            if (fee > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("vid", v.vid);
                row.addProperty("title", v.title);
                row.addProperty("level", v.level);
                row.addProperty("subLevel", v.subLevel);
                row.addProperty("levelTime", v.upload_time);
                row.addProperty("level".equals(type) ? "level_fee" : "traffic_fee", fee);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * app_wemedia_json (user query, startTime, endTime yyyy-MM-dd): {status 1, fencheng: the ad
     * share of each settled day in the range since the user's first upload, oldest first:
     * {date, price}}. 0 with result without a session, for a bad date or an end before the start.
     */
    JsonElement dailyShares(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        LocalDate from = date(p.get("startTime"));
        LocalDate to = date(p.get("endTime"));
        if (from == null || to == null) {
            return union(0, "日期应为yyyy-MM-dd");
        }
        if (to.isBefore(from)) {
            return union(0, "结束时间不能早于开始时间");
        }
        JsonObject answer = union(1, "ok");
        answer.add("fencheng", shareRows(a.uid, from, to));
        return answer;
    }

    private JsonArray shareRows(long uid, LocalDate from, LocalDate to) {
        JsonArray rows = new JsonArray();
        List<BackendData.Video> videos = videosOf(uid);
        if (videos.isEmpty()) {
            return rows;
        }
        LocalDate first = day(videos.get(videos.size() - 1).upload_time);
        LocalDate yesterday = today().minusDays(1);
        for (LocalDate d = from.isBefore(first) ? first : from; !d.isAfter(to) && !d.isAfter(yesterday); d = d.plusDays(1)) {
            double plays = 0;
            for (BackendData.Video v : videos) {
                plays += plays(v, d, d);
            }
            JsonObject row = new JsonObject();
            row.addProperty("date", d.format(DATE));
            row.addProperty("price", cents(plays * SHARE_RATE));
            rows.add(row);
        }
        return rows;
    }

    /**
     * getPlayFees.do (user query): data {list: the play-count reward of each month from the
     * user's first upload to this one, newest first: {settleDt "yyyy-MM月", playFee (whole yuan)}}.
     */
    JsonElement playFees(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "登录已失效，请重新登录", null);
        }
        JsonObject list = new JsonObject();
        list.add("list", playFeeRows(a.uid));
        return BackendData.envelope(200, "ok", list);
    }

    private JsonArray playFeeRows(long uid) {
        JsonArray rows = new JsonArray();
        List<BackendData.Video> videos = videosOf(uid);
        if (videos.isEmpty()) {
            return rows;
        }
        YearMonth first = YearMonth.from(day(videos.get(videos.size() - 1).upload_time));
        for (YearMonth m = YearMonth.from(today()); !m.isBefore(first); m = m.minusMonths(1)) {
            double plays = 0;
            for (BackendData.Video v : videos) {
                plays += plays(v, m.atDay(1), m.atEndOfMonth());
            }
            JsonObject row = new JsonObject();
            row.addProperty("settleDt", m.format(DateTimeFormatter.ofPattern("yyyy-MM")) + "月");
            row.addProperty("playFee", (int) (plays / PLAYS_PER_YUAN));
            rows.add(row);
        }
        return rows;
    }

    // ---- Withdrawals ----

    /** app_verifySettlement_json (user query): {status 1} when the user has a bank card to be paid to, else the reason. */
    JsonElement verify(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return withdrawal(0, "登录已失效，请重新登录");
        }
        return payee(a.uid).cards.isEmpty() ? withdrawal(5, "请先添加银行卡") : withdrawal(1, "ok");
    }

    /**
     * app_saveorder_json (user query, bankId): orders the whole balance to one of the user's
     * cards, for the days since the last order, and the balance goes down by it: {status 1,
     * message success}. Refused: 3 countFail while an order is pending, 2 cashFail under
     * MIN_WITHDRAWAL, 4 bankFail for a card not the user's, 0 without a session.
     */
    JsonElement saveOrder(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return withdrawal(0, "登录已失效，请重新登录");
        }
        Payee payee = payee(a.uid);
        if (card(payee, p.get("bankId")) == null) {
            return withdrawal(4, "bankFail");
        }
        for (Order o : payee.orders) {
            if (o.status < PAID) {
                return withdrawal(3, "countFail");
            }
        }
        if (payee.balance < MIN_WITHDRAWAL) {
            return withdrawal(2, "cashFail");
        }
        LocalDate today = today();
        LocalDate start = payee.orders.isEmpty() ? today.withDayOfMonth(1)
                : payee.orders.get(payee.orders.size() - 1).end.plusDays(1);
        payee.orders.add(new Order(start.isAfter(today) ? today : start, today, payee.balance, 1));
        payee.balance = 0;
        return withdrawal(1, "success");
    }

    /**
     * app_queryorders_json (user query, fromTime, toTime yyyy-MM-dd): {status 1, list: the
     * orders ending in the range, oldest first: {startTime, endTime, settlementAmount,
     * settlement_status}}. 0 with result without a session or for a bad date.
     */
    JsonElement orders(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        LocalDate from = date(p.get("fromTime"));
        LocalDate to = date(p.get("toTime"));
        if (from == null || to == null) {
            return union(0, "日期应为yyyy-MM-dd");
        }
        JsonArray list = new JsonArray();
        for (Order o : payee(a.uid).orders) {
            if (!o.end.isBefore(from) && !o.end.isAfter(to)) {
                JsonObject row = new JsonObject();
                row.addProperty("startTime", o.start.format(DATE));
                row.addProperty("endTime", o.end.format(DATE));
                row.addProperty("settlementAmount", o.amount);
                row.addProperty("settlement_status", o.status);
                list.add(row);
            }
        }
        JsonObject answer = union(1, "ok");
        answer.add("list", list);
        return answer;
    }

    // ---- Bank cards ----

    /** app_province_json: a bare array of the provinces of city.json, [{provinceName, provinceCode, citys:[{cityName, cityCode}]}]. */
    JsonElement provinces() {
        JsonArray array = new JsonArray();
        for (Province province : provinces) {
            JsonObject o = new JsonObject();
            o.addProperty("provinceName", province.name);
            o.addProperty("provinceCode", province.code);
            JsonArray cities = new JsonArray();
            for (Map.Entry<String, String> city : province.cities.entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("cityName", city.getValue());
                c.addProperty("cityCode", city.getKey());
                cities.add(c);
            }
            o.add("citys", cities);
            array.add(o);
        }
        return array;
    }

    /**
     * app_bank_json (user query): the payee and cards, bare: {status 1, phone (the account's
     * mobile), name, type, bankList:[{id, bankName, bankAccount, branchName, province, city}]};
     * without a session {status 0, result} and no phone.
     */
    JsonElement bankInfo(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        Payee payee = payee(a.uid);
        JsonObject answer = union(1, "ok");
        answer.addProperty("phone", a.mobile == null ? "" : a.mobile);
        answer.addProperty("name", payee.name);
        answer.addProperty("type", payee.type);
        JsonArray list = new JsonArray();
        for (Card c : payee.cards) {
            JsonObject row = new JsonObject();
            row.addProperty("id", c.id);
            row.addProperty("bankName", c.bankName);
            row.addProperty("bankAccount", c.bankAccount);
            row.addProperty("branchName", c.branchName);
            row.addProperty("province", c.province);
            row.addProperty("city", c.city);
            list.add(row);
        }
        answer.add("bankList", list);
        return answer;
    }

    /** app_savebank_json (user query; bankName, province, city, branchName, bankCardNo): a new card, {status 1}; else {status 0, result}. */
    JsonElement saveCard(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        Payee payee = payee(a.uid);
        String problem = cardProblem(payee, p, null);
        if (problem != null) {
            return union(0, problem);
        }
        Card card = new Card(nextCardId++);
        fill(card, p);
        payee.cards.add(card);
        return union(1, "ok");
    }

    /** app_updatebank_json (user query with the card's fields and bankId): the card changed, {status 1}; else {status 0, result}. */
    JsonElement updateCard(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        Payee payee = payee(a.uid);
        Card card = card(payee, p.get("bankId"));
        if (card == null) {
            return union(0, "银行卡不存在");
        }
        String problem = cardProblem(payee, p, card);
        if (problem != null) {
            return union(0, problem);
        }
        fill(card, p);
        return union(1, "ok");
    }

    /** app_delbank_json (user query, bankId): the card removed, {status 1}; else {status 0, result}. */
    JsonElement deleteCard(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return union(0, "登录已失效，请重新登录");
        }
        Payee payee = payee(a.uid);
        Card card = card(payee, p.get("bankId"));
        if (card == null) {
            return union(0, "银行卡不存在");
        }
        payee.cards.remove(card);
        return union(1, "ok");
    }

    /**
     * Why a card's fields can't be kept, or null: a bank name; a province and a city of it from
     * city.json (codes); a branch; an account of 12 to 19 digits that none of the user's other cards has.
     */
    private String cardProblem(Payee payee, Map<String, String> p, Card self) {
        if (trim(p.get("bankName")).isEmpty()) {
            return "收款银行不能为空";
        }
        Province province = null;
        for (Province each : provinces) {
            if (each.code.equals(p.get("province"))) {
                province = each;
            }
        }
        if (province == null || !province.cities.containsKey(p.get("city"))) {
            return "开户地不正确";
        }
        if (trim(p.get("branchName")).isEmpty()) {
            return "支行名称不能为空";
        }
        String account = trim(p.get("bankCardNo"));
        if (!account.matches("\\d{12,19}")) {
            return "银行账号应为12到19位数字";
        }
        for (Card c : payee.cards) {
            if (c != self && c.bankAccount.equals(account)) {
                return "该银行卡已添加";
            }
        }
        return null;
    }

    private static void fill(Card card, Map<String, String> p) {
        card.bankName = trim(p.get("bankName"));
        card.province = p.get("province");
        card.city = p.get("city");
        card.branchName = trim(p.get("branchName"));
        card.bankAccount = trim(p.get("bankCardNo"));
    }

    private static Card card(Payee payee, String id) {
        for (Card c : payee.cards) {
            if (String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ---- Columns and categories ----

    /** playlist/get.do (playlistId): {status 1, playlist {id, title, description, fcStatus, cateCode, secondCateCodeName}}, or status 0. */
    JsonElement column(Map<String, String> p) {
        Videos.Column c = columnById(longParam(p, "playlistId"));
        if (c == null) {
            return BackendData.envelope(0, "栏目不存在", null);
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("id", c.id);
        playlist.addProperty("title", c.title);
        playlist.addProperty("description", c.description);
        playlist.addProperty("fcStatus", c.fcStatus);
        playlist.addProperty("cateCode", c.cateCode);
        playlist.addProperty("secondCateCodeName", category(c.cateCode));
        JsonObject answer = BackendData.envelope(1, "ok", null);
        answer.add("playlist", playlist);
        return answer;
    }

    /**
     * playlist/save.do (user query; title, description, cateId, and playlistId to change a
     * column): a new column {status 1, id}, or the column changed {status 1}. Refused {status 0,
     * id "", statusText} for a title blank or over 30, a description under 20 or over 300, an
     * unknown category, a user with no mobile, a title another of the user's columns has, a
     * column not the user's, or a new category for a column that shares earnings.
     */
    JsonElement saveColumn(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return saved(0, "登录已失效，请重新登录", "");
        }
        String title = trim(p.get("title"));
        String description = p.get("description") == null ? "" : p.get("description");
        Integer cateId = BackendData.intParam(p, "cateId");
        Videos.Column column = null;
        if (!trim(p.get("playlistId")).isEmpty()) {
            column = columnById(longParam(p, "playlistId"));
            if (column == null || column.uid != a.uid) {
                return saved(0, "栏目不存在", "");
            }
        }
        String problem = null;
        if (title.isEmpty()) {
            problem = "标题不能为空";
        } else if (title.length() > 30) {
            problem = "标题不能多于30字";
        } else if (description.length() < 20) {
            problem = "描述不能少于20字";
        } else if (description.length() > 300) {
            problem = "描述不能多于300字";
        } else if (cateId == null || category(cateId) == null) {
            problem = "分类不存在";
        } else if (a.mobile == null) {
            problem = "您尚未绑定手机，请先绑定手机";
        } else if (column != null && column.fcStatus == 1 && column.cateCode != cateId) {
            problem = "分成中，不能修改栏目分类";
        } else {
            for (Videos.Column other : videos.columnsOf(a.uid)) {
                if (other != column && other.title.equals(title)) {
                    problem = "栏目名称已存在";
                }
            }
        }
        if (problem != null) {
            return saved(0, problem, "");
        }
        if (column == null) {
            column = videos.addColumn(a.uid, title, description, cateId);
        } else {
            column.title = title;
            column.description = description;
            column.cateCode = cateId;
        }
        return saved(1, "ok", String.valueOf(column.id));
    }

    /** playlist/remove.do (user query, playlistId): the column removed {status 1}; a column sharing earnings (or asking to) stays, status 0. */
    JsonElement removeColumn(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(0, "登录已失效，请重新登录", null);
        }
        Videos.Column column = columnById(longParam(p, "playlistId"));
        if (column == null || column.uid != a.uid) {
            return BackendData.envelope(0, "栏目不存在", null);
        }
        if (column.fcStatus == 1 || column.fcStatus == 5) {
            return BackendData.envelope(0, column.fcStatus == 1 ? "分成中，不能删除" : "分成申请中，不能删除", null);
        }
        videos.removeColumn(column);
        return BackendData.envelope(1, "ok", null);
    }

    /** cate/getSecByFirst.do (firstCateId): {status 1, data:[{id, title}]}, the second-level categories of FIRST_CATEGORY; none of another. */
    JsonElement categories(Map<String, String> p) {
        JsonArray list = new JsonArray();
        if (Integer.valueOf(FIRST_CATEGORY).equals(BackendData.intParam(p, "firstCateId"))) {
            for (Map.Entry<Integer, String> c : Videos.CATEGORIES.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("id", c.getKey());
                row.addProperty("title", c.getValue());
                list.add(row);
            }
        }
        return BackendData.envelope(1, "ok", list);
    }

    /** A category's title: one of Videos.CATEGORIES, or 其他 for OUTSIDE_CATEGORY; null for another. */
    private static String category(int id) {
        return id == OUTSIDE_CATEGORY ? "其他" : Videos.CATEGORIES.get(id);
    }

    // ---- Messages and feedback ----

    /**
     * message/m_list.do (user query, pg, size): {status 1, data: a page of the user's messages,
     * newest first: [{title, content, createTime}]}; a page past the last is empty, and a user with
     * no message gets no data. 40110 without a session.
     */
    JsonElement messages(Map<String, String> p) {
        Accounts.Account a = accounts.user(p);
        if (a == null) {
            return BackendData.envelope(40110, "登录已失效，请重新登录", null);
        }
        Integer size = BackendData.intParam(p, "size");
        Integer pg = BackendData.intParam(p, "pg");
        if (size == null || pg == null || size < 1 || pg < 1) {
            return BackendData.envelope(400, "pg and size are required", null);
        }
        List<Message> mine = new ArrayList<>();
        for (Message m : messages) {
            if (m.uid == a.uid) {
                mine.add(m);
            }
        }
        if (mine.isEmpty()) {
            return BackendData.envelope(1, "ok", null);
        }
        mine.sort(Comparator.comparing((Message m) -> m.time).reversed());
        JsonArray list = new JsonArray();
        for (Message m : mine.subList(Math.min(mine.size(), (pg - 1) * size), Math.min(mine.size(), pg * size))) {
            JsonObject row = new JsonObject();
            row.addProperty("title", m.title);
            row.addProperty("content", m.content);
            row.addProperty("createTime", m.time.format(TIME));
            list.add(row);
        }
        return BackendData.envelope(1, "ok", list);
    }

    /**
     * paiKeFeedback.json (c, contact): kept, {message success}, when there is some content and
     * the contact is a QQ number (5 to 11 digits, not from 0) or a mail address; else {message refused}.
     */
    JsonElement feedback(Map<String, String> p) {
        String content = trim(p.get("c"));
        String contact = trim(p.get("contact"));
        boolean reachable = contact.matches("[1-9]\\d{4,10}") || contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        JsonObject answer = new JsonObject();
        if (content.isEmpty() || !reachable) {
            answer.addProperty("message", "refused");
            return answer;
        }
        feedback.add(contact + ": " + content);
        answer.addProperty("message", "success");
        return answer;
    }

    // ---- Pieces ----

    private Payee payee(long uid) {
        return payees.computeIfAbsent(uid, u -> new Payee());
    }

    /** The user's videos, newest upload first. */
    private List<BackendData.Video> videosOf(long uid) {
        List<BackendData.Video> mine = new ArrayList<>();
        for (BackendData.Video v : data.videos) {
            if (v.ownerUid == uid) {
                mine.add(v);
            }
        }
        mine.sort(Comparator.comparingLong((BackendData.Video v) -> v.upload_time).reversed());
        return mine;
    }

    /** The plays of a video from from to to (days, both in), its plays spread evenly from its upload day to today. */
    private double plays(BackendData.Video v, LocalDate from, LocalDate to) {
        LocalDate upload = day(v.upload_time);
        LocalDate today = today();
        LocalDate start = from.isAfter(upload) ? from : upload;
        LocalDate end = to.isBefore(today) ? to : today;
        if (end.isBefore(start)) {
            return 0;
        }
        long days = ChronoUnit.DAYS.between(upload, today) + 1;
        return (double) v.playCount / days * (ChronoUnit.DAYS.between(start, end) + 1);
    }

    private Videos.Column columnById(Long id) {
        return id == null ? null : videos.column(id);
    }

    private LocalDate today() {
        return LocalDate.now(zone);
    }

    private LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(String.valueOf(text), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Long longParam(Map<String, String> p, String name) {
        try {
            return Long.valueOf(p.get(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double cents(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** The union calls' answer {status, result}. */
    private static JsonObject union(int status, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("result", result);
        return o;
    }

    /** The withdrawal calls' answer {status, message}. */
    private static JsonObject withdrawal(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** The column save answer {id, status, statusText}. */
    private static JsonObject saved(int status, String statusText, String id) {
        JsonObject o = BackendData.envelope(status, statusText, null);
        o.addProperty("id", id);
        return o;
    }

    /** The provinces of city.json (level 1) with their cities (level 2, whose code starts with the province's two digits). */
    private static List<Province> places(File file) {
        List<Map<String, Object>> rows;
        try {
            rows = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException("the places of the bank cards come from " + file.getAbsolutePath(), e);
        }
        List<Province> provinces = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (((Number) row.get("level")).intValue() == 1) {
                provinces.add(new Province((String) row.get("code"), (String) row.get("name")));
            }
        }
        for (Map<String, Object> row : rows) {
            String code = (String) row.get("code");
            if (((Number) row.get("level")).intValue() == 2) {
                for (Province province : provinces) {
                    if (province.code.startsWith(code.substring(0, 2))) {
                        province.cities.put(code, (String) row.get("name"));
                    }
                }
            }
        }
        return provinces;
    }
}
