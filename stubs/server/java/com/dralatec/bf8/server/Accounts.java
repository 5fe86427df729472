// Part of the backend replacement (stubs/server), a stand-in for the app's backend, which can't be had here.
package com.dralatec.bf8.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The accounts of the backend replacement, held in memory: the passport service (/apiv2: the
 * page cookie jv, picture captchas, SMS codes, login by password, phone code or a third-party
 * authorisation, setting a password, web cookies for a session, the mobile check of a password
 * login) and the app's account calls on top of it (/v7 login, token login, logout, nickname and
 * avatar; /mapi device id and the publisher's numbers). Each answer is computed from this state
 * and the request.
 *
 * A login opens a session whose token the app keeps as its own: common.json confirms it and hands
 * it back as passportInfo.token, and the app then sends it as token (token login, logout, user
 * query of the /mapi calls, nickname, avatar) and as appSessionToken (setpwd, exchange). A session
 * lives until logout.json ends it.
 *
 * Seeded: a creator with a password and a bound mobile (uid 1001, owner of videos 3001 and 3004), an
 * account whose password logins must confirm its mobile (uid 1002, owner of video 3002) and an
 * account with a password and no mobile (uid 1003, owner of video 3003). No open (OAuth) accounts:
 * the first login/open of a platform user makes one. A phone-code login of an unknown mobile
 * registers it, without a password. Codes that a person would read (the page cookie, picture
 * captchas, image codes, SMS codes) are readable here by a test.
 */
public class Accounts {
    /**
     * Seeded by reset() with medal level 2 and 1280 fans; loginPwd looks up acc by passport and
     * then by bound mobile, so either this or CREATOR_MOBILE logs in.
     */
    public static final String CREATOR_PASSPORT = "13800000001@sohu.com";
    public static final String CREATOR_PASSWORD = "bf8pass01";
    public static final String CREATOR_MOBILE = "13800000001";
    public static final String CREATOR_NICK = "老北京";
    public static final long CREATOR_UID = 1001;

    /** Its password logins answer 70057 at common.json until the code sent to its mobile is given. */
    public static final String CHECK_PASSPORT = "13800000002@sohu.com";
    /**
     * Seeded at level 1 with 86 fans and checkPhone set.
     */
    public static final String CHECK_PASSWORD = "bf8pass02";
    public static final String CHECK_MOBILE = "13800000002";
    public static final String CHECK_NICK = "豆子先生";
    public static final long CHECK_UID = 1002;

    /** Its password logins answer 40323 until they carry a mobile and a code sent with biz=bind. */
    public static final String UNBOUND_PASSPORT = "danche@sohu.com";
    /**
     * Seeded with a null mobile, level 1 and 12 fans; a successful bind in loginPwd writes the
     * mobile into the account, so later logins no longer need mobile and mcode.
     */
    public static final String UNBOUND_PASSWORD = "bf8pass03";
    public static final String UNBOUND_NICK = "单车少年";
    public static final long UNBOUND_UID = 1003;

    /** Wrong passwords for one account before login/pwd wants a picture captcha. */
    static final int FAILS_BEFORE_CAPTCHA = 2;
    /** Codes sent to one mobile before sms/send wants a picture captcha. */
    static final int SENDS_BEFORE_CAPTCHA = 3;
    /** A second code of the same kind (text or voice) to one mobile within this time is refused. */
    static final long RESEND_MS = 60_000;

    /** An account of the passport and the app. */
    public static class Account {
        /**
         * Seeded accounts are 1001 to 1003; those made by loginMcode or loginOpen take nextUid,
         * from 2001 upward.
         */
        final long uid;
        /**
         * Compared ignoring case and surrounding spaces by byPassport and by session(p, key).
         */
        final String passport;
        /** Plain text; null until one is set (phone-code and open accounts). */
        String password;
        /** Null while no mobile is bound. */
        String mobile;
        /**
         * Changed by updateNick, which keeps it unique among accounts after trimming.
         */
        String nick;
        /** The publisher's medal: 0 none, 1 to 3 white, silver, gold. */
        int level;
        /**
         * Only reported by publisherInfo; nothing here changes it after reset().
         */
        int fans;
        /** Its password logins must confirm the mobile (common.json 70057). */
        boolean checkPhone;
        /** "platform:userid" of an open (OAuth) account, else null. */
        String openId;
        /** The avatar's path under /img/. */
        String photo;

        /**
         * Every account starts with the photo /img/avatar-<uid>.png; uploads are stored under
         * other paths, so picture() gives null for this one.
         */
        Account(long uid, String passport, String password, String mobile, String nick, int level, int fans) {
            this.uid = uid;
            this.passport = passport;
            this.password = password;
            this.mobile = mobile;
            this.nick = nick;
            this.level = level;
            this.fans = fans;
            this.photo = "/img/avatar-" + uid + ".png";
        }

        public long uid() {
            return uid;
        }

        public String nick() {
            return nick;
        }

        public String mobile() {
            return mobile;
        }

        /**
         * False for accounts registered by loginMcode or loginOpen until user/setpwd stores a
         * password.
         */
        public boolean hasPassword() {
            return password != null;
        }

        /** The avatar's path under /img/ (the server's address goes in front). */
        public String photo() {
            return photo;
        }
    }

    /** A login: its account, and whether its login already proved the mobile (phone code). */
    private static class Session {
        final Account account;
        /**
         * True for sessions from loginMcode and loginOpen, false for loginPwd; appLogin lets a
         * checkPhone account through without a code only when it is true.
         */
        final boolean phoneProved;

        Session(Account account, boolean phoneProved) {
            this.account = account;
            this.phoneProved = phoneProved;
        }
    }

    /** The last code sent to a mobile, by SMS or voice call. */
    private static class Code {
        final String code;
        /** signin, signup, bind (sms/send) or check (check/phonecode). */
        final String biz;
        /**
         * Milliseconds from System.currentTimeMillis(); sendSms and phoneCode compare it with
         * RESEND_MS.
         */
        final long sentAt;
        /**
         * The resend limits apply per kind: in sendSms a voice call right after a text code, or
         * the reverse, is sent.
         */
        final boolean voice;
        /**
         * Set by useCode on a match, so each code logs in or binds once; a wrong guess leaves it
         * usable.
         */
        boolean used;

        Code(String code, String biz, long sentAt, boolean voice) {
            this.code = code;
            this.biz = biz;
            this.sentAt = sentAt;
            this.voice = voice;
        }
    }

    /**
     * Its videos feed publisherInfo, and its monitor guards reset() and every public reader here.
     */
    private final BackendData data;
    /**
     * Not seeded, so jv values, tokens and codes differ between runs; tests read them through
     * lastJv, lastCaptcha, lastImageCode and lastSmsCode.
     */
    private final Random random = new Random();
    /**
     * Searched linearly; byPassport and byMobile return the first match, loginOpen keeps the last.
     */
    private final List<Account> accounts = new ArrayList<>();
    /** Token → the session it opens. */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Every jv issued since reset() stays valid; loginPwd and loginMcode accept any of them, not
     * only the last.
     */
    private final Set<String> jvs = new HashSet<>();
    private String lastJv;
    /** ctoken → the code its picture shows. */
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptcha;
    /** Device uid → the code of the image it fetched last (mobile check). */
    private final Map<String, String> imageCodes = new HashMap<>();
    private String lastImageCode;
    /** Mobile → the last code sent to it; mobile → how many were sent. */
    private final Map<String, Code> codes = new HashMap<>();
    /**
     * Counts only sends by sendSms (phoneCode adds nothing) and is never lowered, so once it
     * reaches SENDS_BEFORE_CAPTCHA every later send to that mobile needs a captcha until reset().
     */
    private final Map<String, Integer> sent = new HashMap<>();
    /** Account as typed (lower case) → wrong passwords since its last good login. */
    private final Map<String, Integer> failedLogins = new HashMap<>();
    /** uid → the device id saved last. */
    private final Map<Long, String> devices = new HashMap<>();
    /** /img/ path → an uploaded avatar. */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /**
     * Shared by loginMcode and loginOpen, which each use it for both uid and default nick and then
     * increment it.
     */
    private long nextUid;

    /** The accounts beside data, whose videos give the publishers' numbers; calls lock on data. */
    public Accounts(BackendData data) {
        this.data = data;
        // Seeds the accounts, so the object is usable as soon as it is built.
        reset();
    }

    /** Back to the seeded accounts: no sessions, codes, counts, devices or uploaded pictures. */
    public void reset() {
        // Holding the data monitor keeps public readers from seeing a half-cleared state.
        synchronized (data) {
            // Sessions hold the old Account objects and devices is keyed by uid, so without this
            // clear an old token or device id would attach to a reseeded account of the same uid.
            for (Map<?, ?> map : Arrays.asList(sessions, captchas, imageCodes, codes, sent, failedLogins, devices,
                    pictures)) {
                map.clear();
            }
            jvs.clear();
            lastJv = lastCaptcha = lastImageCode = null;
            accounts.clear();
            accounts.add(new Account(CREATOR_UID, CREATOR_PASSPORT, CREATOR_PASSWORD, CREATOR_MOBILE, CREATOR_NICK,
                    2, 1280));
            Account check = new Account(CHECK_UID, CHECK_PASSPORT, CHECK_PASSWORD, CHECK_MOBILE, CHECK_NICK, 1, 86);
            check.checkPhone = true;
            accounts.add(check);
            accounts.add(new Account(UNBOUND_UID, UNBOUND_PASSPORT, UNBOUND_PASSWORD, null, UNBOUND_NICK, 1, 12));
            // Generated uids start at 2001, clear of the seeded 1001 to 1003, so a new account
            // never takes a seeded uid.
            nextUid = 2001;
        }
    }

    // ---- What a test reads, as a person would see it ----

    /** The jv cookie value the page script set last (null before any jf/code). */
    public String lastJv() {
        synchronized (data) {
            return lastJv;
        }
    }

    /**
     * The code of the most recent picture/captcha call, whichever ctoken it was for; null after
     * reset().
     */
    public String lastCaptcha() {
        synchronized (data) {
            return lastCaptcha;
        }
    }

    /**
     * The most recent check/imgcode code, whichever device uid fetched it; null after reset().
     */
    public String lastImageCode() {
        synchronized (data) {
            return lastImageCode;
        }
    }

    /** The last code sent to the mobile (SMS or voice call), used or not; null when none was. */
    public String lastSmsCode(String mobile) {
        synchronized (data) {
            // A voice code and a text code share this one slot per mobile, so a later send of
            // either kind replaces the earlier.
            Code c = codes.get(mobile);
            return c == null ? null : c.code;
        }
    }

    /** Whether a session with this token is open. */
    public boolean isLive(String token) {
        synchronized (data) {
            // True from the login that made the token until logout or reset(); appLogin doesn't
            // need to have run.
            return sessions.containsKey(token);
        }
    }

    /** The device id saved last for the user, or null. */
    public String deviceId(long uid) {
        synchronized (data) {
            return devices.get(uid);
        }
    }

    /** The account with this passport, or null. */
    public Account account(String passport) {
        synchronized (data) {
            // The passport is matched trimmed and ignoring case.
            return byPassport(passport);
        }
    }

    /** The account this mobile is bound to, or null. */
    public Account accountByMobile(String mobile) {
        synchronized (data) {
            // The mobile must match exactly after trimming.
            return byMobile(mobile);
        }
    }

    // ---- Passport (/apiv2) ----

    /** jf/code: data is the page script, which sets the cookie jv to a value issued now and kept. */
    JsonElement pageScript() {
        // Eight random bytes give 16 lowercase hex digits; keeping the value in jvs is what lets
        // loginPwd and loginMcode accept it. Unlike the public readers, this and the other
        // package-level calls take no lock of their own.
        lastJv = hex(8);
        jvs.add(lastJv);
        // The app runs it as eval('<data>'): no single quote, backslash or line break.
        return passport(200, "ok", new JsonPrimitive("document.cookie=\"jv=" + lastJv + ";path=/\";"));
    }

    /** picture/captcha: a new 4-digit code for ctoken, data {content: the base64 PNG showing it}. */
    JsonElement captcha(Map<String, String> p) {
        String ctoken = p.get("ctoken");
        // Without ctoken no code is made and lastCaptcha keeps its old value.
        if (empty(ctoken)) {
            return passport(400, "ctoken is required", null);
        }
        // Asking again with the same ctoken replaces its code, so checkCaptcha accepts only the
        // latest picture of a ctoken.
        lastCaptcha = digits(4);
        captchas.put(ctoken, lastCaptcha);
        JsonObject content = new JsonObject();
        content.addProperty("content", Base64.getEncoder().encodeToString(digitsPng(lastCaptcha)));
        return passport(200, "ok", content);
    }

    /**
     * login/pwd (header PP-JV): acc (passport or bound mobile) and pwd (md5 of the password).
     * 40104 for a jv never issued; after FAILS_BEFORE_CAPTCHA wrong passwords 40108 without a
     * captcha, 40105 with a wrong one, until a good login; 40501 for a wrong account or password;
     * an account with no mobile 40323 until mobile and mcode (a bind code) come along; else a session.
     */
    JsonElement loginPwd(Map<String, String> p, String jv) {
        // The jv check comes first, so a request without a known jv never counts as a failed
        // login.
        if (jv == null || !jvs.contains(jv)) {
            return passport(40104, "unknown jv", null);
        }
        // Failures are keyed by acc as typed, lowercased: a passport and its bound mobile count
        // separately, so two wrong tries with the passport leave the mobile still free of a
        // captcha.
        String acc = trim(p.get("acc")).toLowerCase(Locale.ROOT);
        int fails = failedLogins.getOrDefault(acc, 0);
        // Example: fails 0, wrong pwd gives 1, again 2; the third try needs captcha and ctoken; a
        // right captcha with a wrong password makes 3 and a captcha is still demanded. The captcha
        // isn't used up, so one picture serves every later try with that ctoken.
        if (fails >= FAILS_BEFORE_CAPTCHA) {
            int captcha = checkCaptcha(p);
            if (captcha != 200) {
                return passport(captcha, captcha == 40108 ? "captcha required" : "wrong captcha", null);
            }
        }
        Account a = byPassport(acc);
        a = a != null ? a : byMobile(acc);
        // pwd is compared with the hex MD5 of the stored plain password, ignoring case; an account
        // without a password always fails here and adds a failure.
        if (a == null || a.password == null || !md5(a.password).equalsIgnoreCase(trim(p.get("pwd")))) {
            failedLogins.put(acc, fails + 1);
            return passport(40501, "wrong account or password", null);
        }
        // Cleared before the mobile bind, so a retry after 40323 no longer needs a captcha.
        failedLogins.remove(acc);
        if (a.mobile == null) {
            int bind = bindMobile(a, p);
            if (bind != 200) {
                return passport(bind, "bind a mobile first", null);
            }
        }
        // false: a password login hasn't shown the mobile, so appLogin demands the check code for
        // a checkPhone account.
        return session(a, false);
    }

    /**
     * login/mcode (header PP-JV): mobile and mcode (a code sent with biz signin or signup). 40104
     * for an unknown jv, 40102 when no such code was sent, 40101 when it differs. An unknown mobile
     * is registered (passport <mobile>@sohu.com, no password: needSetPwd true).
     */
    JsonElement loginMcode(Map<String, String> p, String jv) {
        if (jv == null || !jvs.contains(jv)) {
            return passport(40104, "unknown jv", null);
        }
        String mobile = trim(p.get("mobile"));
        // signin and signup codes are both accepted whether or not the mobile has an account; a
        // bind or check code gives 40102.
        int code = useCode(mobile, p.get("mcode"), "signin", "signup");
        if (code != 200) {
            return passport(code, code == 40102 ? "no code was sent" : "wrong code", null);
        }
        Account a = byMobile(mobile);
        if (a == null) {
            // With nextUid 2001 the new account gets uid 2001, nick bf8用户2001, level 0 and no
            // fans; needSetPwd comes out true since it has neither password nor openId.
            a = new Account(nextUid, mobile + "@sohu.com", null, mobile, "bf8用户" + nextUid, 0, 0);
            nextUid++;
            accounts.add(a);
        }
        // true: the code proved the mobile, so appLogin skips the check even for a checkPhone
        // account.
        return session(a, true);
    }

    /**
     * login/open: openkey, openid, userid, platform, accesstoken (optional mobile, mcode). 40601
     * without platform, userid or accesstoken. The first login of a platform user makes an account
     * (passport <userid>@<platform>.sohu.com); while it has no mobile, 40323 until mobile and mcode
     * (a bind code) come along.
     */
    JsonElement loginOpen(Map<String, String> p) {
        // platform is lowercased, so WX and wx name the same user; userid keeps its case in openId
        // but is lowercased in the passport.
        String platform = trim(p.get("platform")).toLowerCase(Locale.ROOT);
        String userid = trim(p.get("userid"));
        if (platform.isEmpty() || userid.isEmpty() || empty(p.get("accesstoken"))) {
            return passport(40601, "authorisation incomplete", null);
        }
        String openId = platform + ":" + userid;
        Account a = null;
        for (Account each : accounts) {
            if (openId.equals(each.openId)) {
                a = each;
            }
        }
        // The account is made before the bind, so an open login answered 40323 still leaves it
        // behind, and the next try with mobile and mcode binds that same uid.
        if (a == null) {
            a = new Account(nextUid, userid.toLowerCase(Locale.ROOT) + "@" + platform + ".sohu.com", null, null,
                    "bf8用户" + nextUid, 0, 0);
            a.openId = openId;
            nextUid++;
            accounts.add(a);
        }
        if (a.mobile == null) {
            int bind = bindMobile(a, p);
            if (bind != 200) {
                return passport(bind, "bind a mobile first", null);
            }
        }
        // true even when the mobile was bound earlier and no code came with this call; needSetPwd
        // is false because openId is set.
        return session(a, true);
    }

    /**
     * sms/send: mobile, biz (signin, signup, bind), voice ("true" for a voice call). After
     * SENDS_BEFORE_CAPTCHA codes to the mobile each send needs a picture captcha (captcha, ctoken):
     * 40108 without one, 40105 with a wrong one. A code of the same kind as the last one to the
     * mobile within RESEND_MS: 40109 (the app then offers a voice call). Else a new 6-digit code.
     */
    JsonElement sendSms(Map<String, String> p) {
        String mobile = trim(p.get("mobile"));
        String biz = trim(p.get("biz"));
        if (mobile.isEmpty() || biz.isEmpty()) {
            return passport(400, "mobile and biz are required", null);
        }
        // The count is checked before the resend window: with 3 sends done, a 4th needs captcha
        // and ctoken and is then still refused 40109 inside 60 s of the same kind.
        if (sent.getOrDefault(mobile, 0) >= SENDS_BEFORE_CAPTCHA) {
            int captcha = checkCaptcha(p);
            if (captcha != 200) {
                return passport(captcha, captcha == 40108 ? "captcha required" : "wrong captcha", null);
            }
        }
        // Only the exact string "true" means voice; "1" or "TRUE" sends a text code.
        boolean voice = "true".equals(p.get("voice"));
        long now = System.currentTimeMillis();
        Code last = codes.get(mobile);
        // Example: text at t, text at t+30 s gives 40109; voice at t+30 s is sent and replaces the
        // text code, which can then no longer be used.
        if (last != null && last.voice == voice && now - last.sentAt < RESEND_MS) {
            return passport(40109, "sent a moment ago", null);
        }
        // Any non-empty biz is kept as given; only useCode decides which biz a call accepts, so a
        // code sent with biz=signup also logs in through loginMcode.
        codes.put(mobile, new Code(digits(6), biz, now, voice));
        sent.merge(mobile, 1, Integer::sum);
        return passport(200, "sent", null);
    }

    /**
     * user/setpwd: passport, appSessionToken, newpwd (plain). 40110 without a live session of the
     * passport; 40504 unless 8 to 16 characters with a letter and a digit.
     */
    JsonElement setPassword(Map<String, String> p) {
        // The token comes from appSessionToken, and a passport given must be the session's.
        Session s = session(p, "appSessionToken");
        if (s == null) {
            return passport(40110, "session expired", null);
        }
        String pwd = p.get("newpwd");
        // The lookaheads need at least one ASCII letter and one digit anywhere: abcd1234 passes,
        // abcdefgh and abc123 fail.
        if (pwd == null || !pwd.matches("(?=.*[A-Za-z])(?=.*\\d).{8,16}")) {
            return passport(40504, "8 to 16 characters with letters and digits", null);
        }
        // Takes effect at once for loginPwd; the session and its phoneProved flag are unchanged.
        s.account.password = pwd;
        return passport(200, "ok", null);
    }

    /** session/exchange: passport, appSessionToken; data {passport, ppinf, pprdig, ppsmu}, or 40110. */
    JsonElement exchange(Map<String, String> p) {
        String token = p.get("appSessionToken");
        Session s = session(p, "appSessionToken");
        if (s == null) {
            return passport(40110, "session expired", null);
        }
        Account a = s.account;
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject cookies = new JsonObject();
        cookies.addProperty("passport", a.passport);
        // ppinf is "2|" and then unpadded URL-safe base64 of uid|passport|nick in UTF-8, e.g.
        // 1001|<creator passport>|<creator nick>.
        cookies.addProperty("ppinf", "2|" + base64.encodeToString(
                (a.uid + "|" + a.passport + "|" + a.nick).getBytes(StandardCharsets.UTF_8)));
        // The hex MD5 of the token with the passport appended, so it differs for each session.
        cookies.addProperty("pprdig", md5(token + a.passport));
        // Nothing in this class decodes ppinf, pprdig or ppsmu again.
        cookies.addProperty("ppsmu", base64.encodeToString((a.uid + "|" + token).getBytes(StandardCharsets.UTF_8)));
        return passport(200, "ok", cookies);
    }

    /** check/imgcode (GET): a PNG of a new 4-digit code, kept for the device uid. */
    byte[] imageCode(Map<String, String> p) {
        // A missing uid is kept under the empty key, and a new fetch for the same uid replaces its
        // code.
        lastImageCode = digits(4);
        imageCodes.put(trim(p.get("uid")), lastImageCode);
        return digitsPng(lastImageCode);
    }

    /**
     * check/phonecode (GET): passport, pic_code (the image code of the device uid), tryvoice,
     * send. Sends a code to the account's mobile for its check: 70053 when the passport has no
     * mobile, 70050 for a wrong image code, 70055 for a second text code within RESEND_MS unless
     * send=1 (the app asks and resends with it). tryvoice=1 calls instead.
     */
    JsonElement phoneCode(Map<String, String> p) {
        // Looked up by passport alone; this call needs no session.
        Account a = byPassport(p.get("passport"));
        if (a == null || a.mobile == null) {
            return passport(70053, "no mobile for this passport", null);
        }
        // The image code isn't used up, so the same pic_code serves later sends until the device
        // fetches a new image.
        String image = imageCodes.get(trim(p.get("uid")));
        if (image == null || !image.equalsIgnoreCase(trim(p.get("pic_code")))) {
            return passport(70050, "wrong image code", null);
        }
        boolean voice = "1".equals(p.get("tryvoice"));
        long now = System.currentTimeMillis();
        Code last = codes.get(a.mobile);
        // Example: a text check code at t, another request at t+20 s gives 70055; with send=1 a
        // new code goes out; tryvoice=1 always sends. A signin code or a voice call sent earlier
        // doesn't block a text check code.
        if (!voice && !"1".equals(p.get("send")) && last != null && "check".equals(last.biz) && !last.voice
                && now - last.sentAt < RESEND_MS) {
            return passport(70055, "sent a moment ago", null);
        }
        // Replaces whatever code the mobile had, an unused signin or bind code included, and adds
        // nothing toward SENDS_BEFORE_CAPTCHA.
        codes.put(a.mobile, new Code(digits(6), "check", now, voice));
        return passport(200, "sent", null);
    }

    // ---- The app's account calls (/v7, /mapi) ----

    /**
     * common.json and loginwithtoken.json: passport, token, mobile_code. 40110 without a live
     * session of the passport. An account that must confirm its mobile, on a login that didn't
     * prove it: 70057 (with the masked mobile) without mobile_code, 70056 unless it is the code
     * check/phonecode sent, which confirms the mobile for good. Else 200 {passportInfo, userInfo}.
     */
    JsonElement appLogin(Map<String, String> p, String host) {
        // The session comes from the token parameter, the appSessionToken a passport login
        // returned, with the passport check of session(p, key).
        Session s = session(p, "token");
        if (s == null) {
            return flat(40110, "登录已失效，请重新登录");
        }
        Account a = s.account;
        if (a.checkPhone && !s.phoneProved) {
            if (empty(p.get("mobile_code"))) {
                JsonObject answer = flat(70057, "请验证绑定的手机");
                answer.addProperty("mobile", masked(a.mobile));
                return answer;
            }
            // Only a code sent with biz check works; a wrong one stays unused for another try, a
            // right one is used up.
            if (useCode(a.mobile, p.get("mobile_code"), "check") != 200) {
                return flat(70056, "手机验证码错误");
            }
            // Cleared on the account, not the session, so every later password login of this
            // account skips the check until reset().
            a.checkPhone = false;
        }
        JsonObject passportInfo = new JsonObject();
        // The token is echoed as sent and the session isn't renewed, so this call can be repeated
        // with it.
        passportInfo.addProperty("token", p.get("token"));
        passportInfo.addProperty("passport", a.passport);
        passportInfo.addProperty("bindMobile", a.mobile != null);
        passportInfo.addProperty("secMobile", masked(a.mobile));
        // secMobile and creMobile both get the masked mobile, or "" when none is bound.
        passportInfo.addProperty("creMobile", masked(a.mobile));
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("uid", a.uid);
        userInfo.addProperty("nick", a.nick);
        userInfo.addProperty("gender", 0);
        // host is put in front of the /img/ path, giving the server's address and
        // /img/avatar-1001.png for the creator before any upload.
        userInfo.addProperty("smallphoto", host + a.photo);
        userInfo.addProperty("birthday", "");
        JsonObject answer = flat(200, "ok");
        answer.add("passportInfo", passportInfo);
        answer.add("userInfo", userInfo);
        return answer;
    }

    /** logout.json: passport, token; ends the session (200), or 40110 when it isn't live. */
    JsonElement logout(Map<String, String> p) {
        // The passport check applies too, so a token sent with another account's passport is
        // refused and its session stays open.
        if (session(p, "token") == null) {
            return flat(40110, "登录已失效");
        }
        // Only this token ends; other sessions of the same account stay live.
        sessions.remove(p.get("token"));
        return flat(200, "ok");
    }

    /**
     * basicupdate.json: nick, passport, token. Status 0 changes the nick; 3 without a live
     * session; 1 with its text for a nick not 2 to 12 characters (trimmed) or held by another account.
     */
    JsonElement updateNick(Map<String, String> p) {
        Session s = session(p, "token");
        if (s == null) {
            return flat(3, "登录已失效，请重新登录");
        }
        // A missing nick counts as empty and fails the length check.
        String nick = p.get("nick") == null ? "" : p.get("nick");
        // Lengths count UTF-16 chars of the trimmed text: a two-character Chinese nick passes, 13
        // ASCII letters fail.
        if (nick.trim().length() < 2 || nick.trim().length() > 12) {
            return flat(1, "昵称长度应为2-12个字符");
        }
        for (Account other : accounts) {
            // Compared trimmed, so another account's nick with spaces around it is refused, while
            // the caller's own current nick is accepted.
            if (other != s.account && other.nick.trim().equals(nick.trim())) {
                return flat(1, "该昵称已被使用");
            }
        }
        // The untrimmed text is stored, surrounding spaces included.
        s.account.nick = nick;
        return flat(0, "ok");
    }

    /**
     * avatarupdate.json (multipart, part file; user query passport, token): keeps the picture under
     * a new /img/ path and answers status 0 with it as smallPhoto; 3 without a live session, 2
     * without a file.
     */
    JsonElement updateAvatar(Map<String, String> p, byte[] file, String host) {
        Session s = session(p, "token");
        if (s == null) {
            return flat(3, "登录已失效，请重新登录");
        }
        if (file == null || file.length == 0) {
            return flat(2, "没有收到图片");
        }
        // The number is all uploads so far plus one, across accounts, so paths never repeat: the
        // first upload by 1001 is /img/avatar-1001-1.png, then one by 1002 is
        // /img/avatar-1002-2.png.
        String path = "/img/avatar-" + s.account.uid + "-" + (pictures.size() + 1) + ".png";
        pictures.put(path, file);
        // Earlier uploads stay in pictures and still load by their paths.
        s.account.photo = path;
        JsonObject answer = flat(0, "ok");
        answer.addProperty("smallPhoto", host + path);
        return answer;
    }

    /** An uploaded avatar kept under this /img/ path, or null. */
    byte[] picture(String path) {
        return pictures.get(path);
    }

    /** saveUserDevice.do: user query and deviceId; keeps it for the user, status "200" (text). */
    JsonElement saveDevice(Map<String, String> p) {
        // Unlike the /v7 calls, status is a string here, and a missing session is reported ahead
        // of a missing deviceId.
        Session s = session(p, "token");
        String deviceId = trim(p.get("deviceId"));
        JsonObject answer = new JsonObject();
        if (s == null || deviceId.isEmpty()) {
            answer.addProperty("status", s == null ? "40110" : "400");
            answer.addProperty("statusText", s == null ? "session expired" : "deviceId is required");
            return answer;
        }
        // One id per uid: a later save from any session of the account replaces it.
        devices.put(s.account.uid, deviceId);
        answer.addProperty("status", "200");
        answer.addProperty("statusText", "ok");
        return answer;
    }

    /**
     * currinfo.do: user query; data {nickname, smallPhoto, level, fansCount, and from the user's
     * videos playCount (their sum), videoCount and levelCount (those graded above 0)}, or 40110.
     */
    JsonElement publisherInfo(Map<String, String> p, String host) {
        Session s = session(p, "token");
        if (s == null) {
            return BackendData.envelope(40110, "session expired", null);
        }
        Account a = s.account;
        long plays = 0;
        int videos = 0;
        int graded = 0;
        // Every video in data.videos whose ownerUid is this uid counts; for the seeded creator,
        // videos 3001 and 3004 give videoCount 2 and playCount their two counts added in a long.
        for (BackendData.Video v : data.videos) {
            if (v.ownerUid == a.uid) {
                videos++;
                plays += v.playCount;
                graded += v.level > 0 ? 1 : 0;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("nickname", a.nick);
        info.addProperty("smallPhoto", host + a.photo);
        info.addProperty("level", a.level);
        info.addProperty("fansCount", a.fans);
        info.addProperty("playCount", plays);
        info.addProperty("videoCount", videos);
        info.addProperty("levelCount", graded);
        // BackendData's envelope, not the passport or flat form used elsewhere in this class.
        return BackendData.envelope(200, "ok", info);
    }

    // ---- Pieces ----

    /** The account of the call's live session (token, and passport if given), or null: the user of a call. */
    Account user(Map<String, String> p) {
        // Null both for an unknown token and for a passport that doesn't match it.
        Session s = session(p, "token");
        return s == null ? null : s.account;
    }

    /** A new session: data {passport, appSessionToken, needSetPwd}. */
    private JsonElement session(Account a, boolean phoneProved) {
        // Sixteen random bytes as 32 hex digits; each login opens a new session even when the
        // account has one, so several tokens of one account can be live at once.
        String token = hex(16);
        sessions.put(token, new Session(a, phoneProved));
        JsonObject result = new JsonObject();
        result.addProperty("passport", a.passport);
        result.addProperty("appSessionToken", token);
        // True only for accounts with neither password nor openId, i.e. those loginMcode
        // registered, and on every login of theirs until setpwd.
        result.addProperty("needSetPwd", a.password == null && a.openId == null);
        return passport(200, "ok", result);
    }

    /** The live session named by the token parameter, if it belongs to the passport given (if any). */
    private Session session(Map<String, String> p, String tokenKey) {
        // A missing token parameter looks up the null key, which is never stored, so it gives
        // null.
        Session s = sessions.get(p.get(tokenKey));
        String passport = trim(p.get("passport"));
        // An empty or missing passport skips the owner check; a given one must match ignoring
        // case, so the creator's passport in upper case still matches.
        if (s == null || (!passport.isEmpty() && !passport.equalsIgnoreCase(s.account.passport))) {
            return null;
        }
        return s;
    }

    /** 200 when captcha is the code of ctoken's picture; 40108 when none is given, else 40105. */
    private int checkCaptcha(Map<String, String> p) {
        String captcha = trim(p.get("captcha"));
        if (captcha.isEmpty()) {
            return 40108;
        }
        String code = captchas.get(p.get("ctoken"));
        // Matching ignores case; the entry stays in captchas, so a right code passes again with
        // the same ctoken.
        return code != null && code.equalsIgnoreCase(captcha) ? 200 : 40105;
    }

    /**
     * Binds mobile (with mcode, a code sent to it with biz=bind) to an account that has none:
     * 200; 40323 without them, 40321 when it is another account's, 40102 or 40101 for the code.
     */
    private int bindMobile(Account a, Map<String, String> p) {
        String mobile = trim(p.get("mobile"));
        if (mobile.isEmpty() || empty(p.get("mcode"))) {
            return 40323;
        }
        // A taken mobile is refused before the code is looked at, so the bind code stays unused.
        if (byMobile(mobile) != null) {
            return 40321;
        }
        int code = useCode(mobile, p.get("mcode"), "bind");
        // Only a used-up bind code sets the mobile; on 40101 or 40102 the account keeps none.
        if (code == 200) {
            a.mobile = mobile;
        }
        return code;
    }

    /**
     * 200 when code is the unused last code sent to mobile for one of the bizs, which uses it up;
     * 40102 when there is none, 40101 when it differs.
     */
    private int useCode(String mobile, String code, String... bizs) {
        Code c = codes.get(mobile);
        // Only the mobile's last code counts: a newer send of any biz replaces it, so a bind code
        // sent after a signin code makes that signin code answer 40102.
        if (c == null || c.used || !Arrays.asList(bizs).contains(c.biz)) {
            return 40102;
        }
        // The trimmed text must match exactly; a wrong code leaves it unused for another try.
        if (!c.code.equals(trim(code))) {
            return 40101;
        }
        c.used = true;
        return 200;
    }

    /**
     * The argument is trimmed and compared ignoring case; the first match in seed and creation
     * order wins.
     */
    private Account byPassport(String passport) {
        for (Account a : accounts) {
            if (a.passport.equalsIgnoreCase(trim(passport))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Exact match after trimming; accounts without a mobile never match, and a null argument
     * becomes "", which matches none.
     */
    private Account byMobile(String mobile) {
        for (Account a : accounts) {
            if (a.mobile != null && a.mobile.equals(trim(mobile))) {
                return a;
            }
        }
        return null;
    }

    /** The passport's envelope {status, message, data}; data is left out when null. */
    private static JsonObject passport(int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        // Errors carry no data key at all, not a JSON null.
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** The flat answer of the /v7 calls, {status, statusText, ...}. */
    private static JsonObject flat(int status, String statusText) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusText", statusText);
        return o;
    }

    /** 138****0001 for 13800000001; "" for none. */
    private static String masked(String mobile) {
        if (mobile == null) {
            return "";
        }
        // Only 11-character numbers are masked, as first 3, ****, last 4; any other length comes
        // back whole.
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    /**
     * Each character is an independent random digit, so leading zeros occur, e.g. 0427; codes are
     * compared as strings.
     */
    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /**
     * Two lowercase hex digits per byte: hex(8) has 16 characters, hex(16) has 32.
     */
    private String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02x", random.nextInt(256)));
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Lowercase hex of MD5 over the UTF-8 bytes, 32 characters; every Java platform must
            // support MD5, so the catch is not expected to run.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trim(String s) {
        // Null becomes "", so callers can compare and call isEmpty without null checks.
        return s == null ? "" : s.trim();
    }

    /** Which of the seven segments (a top, b, c right, d bottom, e, f left, g middle) each digit lights. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc",
            "abcdefg", "abcdfg"};

    /** A PNG showing the digits as seven-segment figures (drawn, so no font is needed). */
    private static byte[] digitsPng(String digits) {
        // Each digit cell is 16 by 28 with 3-pixel strokes, placed 24 pixels apart after an
        // 8-pixel margin; four digits give a 104 by 40 image.
        int w = 16, h = 28, t = 3;
        BufferedImage image = new BufferedImage(24 * digits.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF4F1E8));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x2B3A67));
        for (int i = 0; i < digits.length(); i++) {
            int x = 8 + 24 * i, y = 6;
            // Indexed by the digit's value, so only the characters 0 to 9 are valid; codes from
            // digits() always are.
            for (char s : SEGMENTS[digits.charAt(i) - '0'].toCharArray()) {
                switch (s) {
                    case 'a': g.fillRect(x + t, y, w - 2 * t, t); break;
                    case 'b': g.fillRect(x + w - t, y + t, t, h / 2 - t); break;
                    case 'c': g.fillRect(x + w - t, y + h / 2, t, h / 2 - t); break;
                    case 'd': g.fillRect(x + t, y + h - t, w - 2 * t, t); break;
                    case 'e': g.fillRect(x, y + h / 2, t, h / 2 - t); break;
                    case 'f': g.fillRect(x, y + t, t, h / 2 - t); break;
                    // The default is segment g, the middle bar, drawn from y + h/2 - t/2, that is
                    // 14 - 1 = 13 pixels below the top of the cell.
                    default: g.fillRect(x + t, y + h / 2 - t / 2, w - 2 * t, t); break;
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            // Writes into memory; an ImageIO failure is rethrown unchecked.
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
