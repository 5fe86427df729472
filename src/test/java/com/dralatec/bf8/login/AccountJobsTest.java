/*
 * Drives the app's account screens under Robolectric against an in-process backend, whose Accounts
 * object seeds known users and reports the captchas, SMS codes and tokens it issued, so each step
 * types what a user would read off the screen or the phone. Each test starts the app through
 * AppStart, clicks views, and waits with AppStart.await for the backend's replies to show up as
 * toasts, finishing activities or session changes. Screens opened for a result are chained by
 * hand: next builds the activity from the intent the previous screen started, and receiveResult
 * hands its result back to the opener. UserSession is the shared state checked after every login
 * and logout.
 */
package com.dralatec.bf8.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.activity.CheckPhoneActivity;
import com.dralatec.bf8.activity.DynamicLoginActivity;
import com.dralatec.bf8.activity.SetPasswordActivity;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.PersonelInfoActivity;
import com.dralatec.bf8.fragment.Home4thFragment;
import com.dralatec.bf8.fragment.PgcDialogFragment;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the start, against the backend replacement: password, phone-code and
 * OAuth login, the token check at start and logout, the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The seeded backend's account store; every code, token and stored profile the tests compare
     * against is read through it.
     */
    private Accounts accounts;

    @Before
    public void seeded() {
        // Taken in @Before so each test reads the backend of the application it runs under, not
        // one left from an earlier test.
        accounts = TestBF8Application.backend().accounts();
    }

    /** 我的 → 登录: empty password refused, a wrong one told, the captcha, then the user on 我的. */
    @Test
    public void passwordLoginFromTheMyTab() throws Exception {
        // Starts at the 我的 tab, whose logged-out view holds the login entry clicked next.
        HomeActivity home = myTab();
        home.findViewById(R.id.login_tv).performClick();

        // The password field starts empty, so the first click is caught by the screen's own
        // empty-field check and no request is made.
        LoginActivity login = AppStart.passwordLogin(home, Accounts.CREATOR_PASSPORT, "");
        login.findViewById(R.id.rl_login).performClick();
        // This toast appears during the click itself, so it is asserted without waiting.
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // Two wrong passwords in a row, each rejected by the backend. The toast is reset after
        // each one so the next wait can't pass on the toast from the attempt before.
        for (int i = 0; i < 2; i++) {
            ((EditText) login.findViewById(R.id.et_input_password)).setText("wrong" + i);
            AppStart.sendLogin(login, R.id.rl_login);
            AppStart.await(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        ((EditText) login.findViewById(R.id.et_input_password)).setText(Accounts.CREATOR_PASSWORD);
        AppStart.sendLogin(login, R.id.rl_login);
        // After those failures even the right password is answered with a demand for a picture
        // code, which shows up as the picture-code field.
        AppStart.await(() -> login.findViewById(R.id.pic_code_layout).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_pic_code)).setText(accounts.lastCaptcha());
        AppStart.sendLogin(login, R.id.rl_login);
        // A successful login finishes the login screen with RESULT_OK.
        AppStart.await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfoEntity user = UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
        assertEquals(Accounts.CREATOR_UID, user.getUid());
        // The token saved in the session must be one the backend still accepts.
        assertTrue(accounts.isLive(user.getAuth_token()));
        // The device id is registered after the login, in a separate request, so it is awaited
        // rather than asserted.
        AppStart.await(() -> accounts.deviceId(Accounts.CREATOR_UID) != null);
        // Robolectric doesn't deliver the login screen's result by itself. Handing RESULT_OK back
        // to home is what makes the 我的 tab switch to the logged-in card that the next wait looks
        // for.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppStart.await(() -> Accounts.CREATOR_NICK.equals(myTabText(home, R.id.home_user_name_tv)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_info).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_login).getVisibility());
        assertEquals(String.valueOf(Accounts.CREATOR_UID), text(home, R.id.uid_text));
    }

    /**
     * A password login that must confirm its phone goes through CheckPhoneActivity; one of an
     * account with no mobile goes through BindMobileActivity; each then logs in.
     */
    @Test
    public void passwordLoginConfirmsOrBindsTheMobile() throws Exception {
        HomeActivity home = myTab();
        home.findViewById(R.id.login_tv).performClick();
        LoginActivity login = AppStart.passwordLogin(home, Accounts.CHECK_PASSPORT, Accounts.CHECK_PASSWORD);
        AppStart.sendLogin(login, R.id.rl_login);
        // The backend marks this account as needing its phone confirmed, so the login starts
        // CheckPhoneActivity instead of finishing.
        CheckPhoneActivity check = next(login, CheckPhoneActivity.class);
        // The picture code the backend issued is filled in before the SMS code is requested, as a
        // user would do it.
        type(check, R.id.et_verify_pic_word, accounts.lastImageCode());
        check.findViewById(R.id.tv_get_verify_code).performClick();
        AppStart.await(() -> accounts.lastSmsCode(Accounts.CHECK_MOBILE) != null);
        check.findViewById(R.id.tv_login).performClick();
        // With the SMS field empty, the click is refused on the spot, before any request.
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        // A wrong code does go to the backend, which rejects it in its reply, hence the wait on
        // the toast.
        type(check, R.id.et_verify_code, "000000");
        check.findViewById(R.id.tv_login).performClick();
        AppStart.await(() -> "手机验证码校验失败".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.et_verify_code, accounts.lastSmsCode(Accounts.CHECK_MOBILE));
        check.findViewById(R.id.tv_login).performClick();
        AppStart.await(check::isFinishing);
        // Passing the check screen's OK back makes the login screen finish at once, with the
        // confirmed account in the session.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Accounts.CHECK_UID, UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid());

        // Second half: an account with no mobile at all, logged in from the same home screen.
        LoginActivity unbound = AppStart.passwordLogin(home, Accounts.UNBOUND_PASSPORT, Accounts.UNBOUND_PASSWORD);
        AppStart.sendLogin(unbound, R.id.rl_login);
        BindMobileActivity bind = next(unbound, BindMobileActivity.class);
        // A seven-digit number fails the screen's number check, so no SMS is requested.
        type(bind, R.id.et_phone_num, "1380000");
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone_num, "13900000003");
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        AppStart.await(() -> accounts.lastSmsCode("13900000003") != null);
        type(bind, R.id.et_verify_code, accounts.lastSmsCode("13900000003"));
        bind.findViewById(R.id.tv_login).performClick();
        // The bind screen finishes during the tap. The login only completes once the bind screen's
        // result intent is passed on to it.
        assertTrue(bind.isFinishing());
        shadowOf(unbound).receiveResult(shadowOf(unbound).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        AppStart.await(unbound::isFinishing);
        assertEquals(Accounts.UNBOUND_UID, UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid());
        // The backend record now carries the mobile just bound.
        assertEquals("13900000003", accounts.account(Accounts.UNBOUND_PASSPORT).mobile());
    }

    /**
     * 手机号注册 from the login screen: a bad number refused, a wrong code told, a new mobile
     * registered and its password set; 手机动态码登录 logs a known mobile in.
     */
    @Test
    public void phoneCodeRegistersAndLogsIn() throws Exception {
        HomeActivity home = myTab();
        home.findViewById(R.id.login_tv).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        // The register link opens DynamicLoginActivity, the same class that the phone-code login
        // opens at the end of this test.
        login.findViewById(R.id.tv_regist).performClick();
        DynamicLoginActivity signup = next(login, DynamicLoginActivity.class);
        // A five-digit number is refused locally.
        type(signup, R.id.et_phone_num, "12345");
        signup.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        String mobile = "13900000009";
        type(signup, R.id.et_phone_num, mobile);
        signup.findViewById(R.id.tv_get_verify_code).performClick();
        // The SMS code is issued by a backend reply, so the test waits for it before typing a
        // code.
        AppStart.await(() -> accounts.lastSmsCode(mobile) != null);
        // A wrong code is sent with sendLogin, and the backend's rejection comes back as a toast.
        type(signup, R.id.et_verify_code, "000000");
        AppStart.sendLogin(signup, R.id.tv_login);
        AppStart.await(() -> "验证码有误".equals(ShadowToast.getTextOfLatestToast()));
        type(signup, R.id.et_verify_code, accounts.lastSmsCode(mobile));
        AppStart.sendLogin(signup, R.id.tv_login);
        // The right code for a mobile with no account registers it and moves on to
        // SetPasswordActivity.
        SetPasswordActivity password = next(signup, SetPasswordActivity.class);
        // Both password checks are local and run in order: length first (three characters
        // refused), then equality. Their toasts are therefore read at once.
        setPassword(password, "abc", "abc");
        assertEquals("密码长度不能小于4位", ShadowToast.getTextOfLatestToast());
        setPassword(password, "bf8pass09", "bf8pass08");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        setPassword(password, "bf8pass09", "bf8pass09");
        // Only a matching pair of valid passwords is sent, and the screen finishes once the
        // backend has stored it.
        AppStart.await(password::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(accounts.accountByMobile(mobile).hasPassword());
        // RESULT_OK back to the signup screen makes it start HomeActivity, with the new account as
        // the session user.
        shadowOf(signup).receiveResult(shadowOf(signup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(accounts.accountByMobile(mobile).uid(),
                UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid());

        // The login screen built earlier is reused; its phone entry opens the dynamic-login screen
        // for an existing mobile.
        login.findViewById(R.id.rl_phone).performClick();
        DynamicLoginActivity phone = next(login, DynamicLoginActivity.class);
        type(phone, R.id.et_phone_num, Accounts.CREATOR_MOBILE);
        phone.findViewById(R.id.tv_get_verify_code).performClick();
        AppStart.await(() -> accounts.lastSmsCode(Accounts.CREATOR_MOBILE) != null);
        type(phone, R.id.et_verify_code, accounts.lastSmsCode(Accounts.CREATOR_MOBILE));
        AppStart.sendLogin(phone, R.id.tv_login);
        // For a mobile that already has an account, the right code logs in directly, with no
        // password step.
        AppStart.await(phone::isFinishing);
        assertEquals(Accounts.CREATOR_UID, UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid());
    }

    /**
     * WeChat and QQ through the sign-in stand-in: a new open user binds a mobile, then is logged
     * in; a known one is logged in at once.
     */
    @Test
    public void oauthLoginBindsANewUserAndLogsAKnownOneIn() throws Exception {
        HomeActivity home = myTab();
        home.findViewById(R.id.login_tv).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        // The first OAuth identity is unknown to the backend, so it goes through mobile binding.
        bindOpenUser(login, R.id.rl_wechat, "13900000011");
        // The session's uid must be the account the backend created for the bound mobile.
        long wechat = UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid();
        assertEquals(wechat, accounts.accountByMobile("13900000011").uid());

        // A fresh login screen is built directly. The identity is now known, so the click finishes
        // the screen without starting a bind screen, as the null check below shows.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.rl_wechat).performClick();
        AppStart.await(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(wechat, UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid());

        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second platform's identity binds a different mobile and must get a different
        // account.
        bindOpenUser(qq, R.id.rl_qq, "13900000012");
        long qqUid = UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUid();
        assertTrue(qqUid != wechat);
        assertEquals(qqUid, accounts.accountByMobile("13900000012").uid());
    }

    /**
     * A saved login stays at the next start; one whose token the backend forgot ends in the login
     * screen. Logout from the app centre: cancel keeps the user, exit clears it and 我的 shows the
     * login entry.
     */
    @Test
    public void tokenCheckAtStartAndLogout() throws Exception {
        // Logs in so that a saved session exists for the start that follows.
        AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        // The token is kept to prove the start-up check left it unchanged.
        String token = user().getAuth_token();

        // A start with a saved session checks the token with the backend. Waiting for that
        // recorded call ensures the check ran before the token is compared.
        HomeActivity home = AppStart.startToHome(20_000);
        AppStart.await(() -> TestBF8Application.backend().calls().contains("POST /v7/login/loginwithtoken.json"));
        // The extra looper turns let the check's reply be handled, so an unchanged token means the
        // check kept the user.
        AppStart.runMainLooper(50);
        assertEquals(token, user().getAuth_token());
        home.findViewById(R.id.home_fourth_rb_id).performClick();
        AppStart.runMainLooper(10);
        AppStart.await(() -> Accounts.CREATOR_NICK.equals(myTabText(home, R.id.home_user_name_tv)));
        myTabView(home, R.id.ll_my_info).performClick();
        PersonelInfoActivity info = next(home, PersonelInfoActivity.class);
        info.findViewById(R.id.my_info_exit_ll_id).performClick();
        // Cancel in the exit dialog must leave both the screen and the session as they were.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancleId).performClick();
        assertFalse(info.isFinishing());
        assertNotNull(user());
        info.findViewById(R.id.my_info_exit_ll_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exitId).performClick();
        assertTrue(info.isFinishing());
        // Exit clears the session during the click. The backend invalidates the token later, hence
        // the wait.
        assertNull(user());
        AppStart.await(() -> !accounts.isLive(token));
        // RESULT_OK back to home turns 我的 back to the logged-out entry.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_info).getVisibility());

        AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        // accounts.reset makes the backend forget the token just issued, so the start-up check
        // rejects it.
        accounts.reset();
        HomeActivity expired = AppStart.startToHome(20_000);
        // A rejected token clears the session, shows the expiry toast and opens LoginActivity for
        // a result.
        AppStart.await(() -> user() == null);
        AppStart.runMainLooper(10);
        assertTrue(ShadowToast.showedToast("用户信息失效，请重新登录"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(expired).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The app centre: a nickname too short or taken refused, a new one kept and shown; an avatar
     * from the camera and from the album uploaded; the security centre opened with the session's
     * cookies; 我的 shows the publisher card.
     */
    @Test
    public void profileFromTheAppCentre() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        // The 我的 card's counters are filled from a backend reply after login. Waiting on one of
        // them makes the other safe to read.
        AppStart.await(() -> "1280".equals(myTabText(home, R.id.home_user_info_0_number_tv)));
        assertEquals("9万", myTabText(home, R.id.home_user_info_all_play_number_tv));
        myTabView(home, R.id.ll_my_info).performClick();
        PersonelInfoActivity info = next(home, PersonelInfoActivity.class);

        // Three nicknames in order: one character, a name another seeded account already uses,
        // then a new one. The dialog is reopened and the toast cleared each time, so each wait
        // sees only the answer to its own attempt.
        List<String> told = new ArrayList<>();
        for (String nick : new String[]{"a", Accounts.CHECK_NICK, "胡同大爷"}) {
            info.findViewById(R.id.rl_nick_name).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_nickname)).setText(nick);
            ShadowToast.reset();
            dialog.findViewById(R.id.sure).performClick();
            AppStart.await(() -> ShadowToast.getTextOfLatestToast() != null);
            told.add(ShadowToast.getTextOfLatestToast());
        }
        // The first is refused by the 2–12 character rule, the second by the backend as taken, and
        // only the third is stored.
        assertEquals(Arrays.asList("昵称长度应为2-12个字符", "该昵称已被使用", "修改昵称成功"), told);
        assertEquals("胡同大爷", accounts.account(Accounts.CREATOR_PASSPORT).nick());
        AppStart.await(() -> "胡同大爷".equals(text(info, R.id.tv_nick_name)));

        info.findViewById(R.id.rl_head_img).performClick();
        // The avatar choice is a popup window, not a dialog, so it is found through the
        // application shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_picture).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the file it expects the photo in. The test writes a 320×240 JPEG
        // there before returning RESULT_OK, as a camera app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        AppStart.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored photo changes with each upload, which is how the album upload is told apart
        // from this one below.
        String fromCamera = accounts.account(Accounts.CREATOR_PASSPORT).photo();
        assertNotNull(fromCamera);

        info.findViewById(R.id.rl_head_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_album).performClick();
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // the gallery lists the pictures of the store
        // The first image row in the media store is taken as the pick; the moveToFirst assertion
        // requires the store to hold at least one image.
        Cursor pictures = info.getContentResolver().query(gallery, null, null, null, null);
        assertTrue(pictures.moveToFirst());
        Uri picked = ContentUris.withAppendedId(gallery, pictures.getLong(pictures.getColumnIndex(MediaStore.Images.Media._ID)));
        pictures.close();
        // Reset so the next wait can't pass on the camera upload's toast.
        ShadowToast.reset();
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        AppStart.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fromCamera.equals(accounts.account(Accounts.CREATOR_PASSPORT).photo()));

        info.findViewById(R.id.rl_appcenter).performClick();
        // The security centre is a dialog fragment added under the tag passport_app_center. By
        // then, the session's ppinf cookie must be set for the user-centre URL.
        AppStart.await(() -> info.getSupportFragmentManager().findFragmentByTag("passport_app_center") != null);
        assertTrue(info.getSupportFragmentManager().findFragmentByTag("passport_app_center") instanceof PgcDialogFragment);
        assertTrue(CookieManager.getInstance().getCookie(PassportApi.getUserCenterUrl()).contains("ppinf="));
    }

    /**
     * The session's current user; null once logged out, as the logout checks expect.
     */
    private static UserInfoEntity user() {
        return UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
    }

    /**
     * Shared by both OAuth platforms. An unknown identity makes the login screen start
     * BindMobileActivity, the SMS code flow runs there, and the bind screen's result intent is
     * passed back so the login finishes with RESULT_OK.
     */
    private void bindOpenUser(LoginActivity login, int platform, String mobile) throws Exception {
        login.findViewById(platform).performClick();
        BindMobileActivity bind = next(login, BindMobileActivity.class);
        type(bind, R.id.et_phone_num, mobile);
        bind.findViewById(R.id.tv_get_verify_code).performClick();
        AppStart.await(() -> accounts.lastSmsCode(mobile) != null);
        type(bind, R.id.et_verify_code, accounts.lastSmsCode(mobile));
        bind.findViewById(R.id.tv_login).performClick();
        AppStart.await(bind::isFinishing);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        AppStart.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * Fills both fields and taps OK. Rejections show as toasts during the tap, while a valid pair
     * goes to the backend.
     */
    private static void setPassword(SetPasswordActivity screen, String password, String again) {
        type(screen, R.id.et_set_password, password);
        type(screen, R.id.et_repeat_password, again);
        screen.findViewById(R.id.tv_sure).performClick();
    }

    /** The app started as a user starts it, on its 我的 tab. */
    static HomeActivity myTab() throws Exception {
        HomeActivity home = AppStart.startToHome(20_000);
        // The fourth radio button switches to 我的. The looper turns let its fragment attach and lay
        // out before views are looked up.
        home.findViewById(R.id.home_fourth_rb_id).performClick();
        AppStart.runMainLooper(10);
        return home;
    }

    /** The screen that from started last, built as Android would start it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        // The start may come from a backend reply, so it is awaited. peek leaves the intent queued
        // for the get that follows, which takes it off.
        AppStart.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if a different screen was started, rather than later on a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume on an activity built from the real intent, so the
        // screen sees its extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * setText fires the field's text watchers, so screens that enable buttons on input react as to
     * typing.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A view of the 我的 tab (the home tab has views of the same ids). */
    static View myTabView(HomeActivity home, int id) {
        // Only the Home4thFragment's own view tree is searched, so a lookup by id can't land on
        // the home tab's view with the same id. The test fails if 我的 was never created.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof Home4thFragment) {
                return tab.getView().findViewById(id);
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    static String myTabText(HomeActivity home, int id) {
        return ((TextView) myTabView(home, id)).getText().toString();
    }

    /**
     * Text of a view looked up on the whole screen, for views whose ids are unique.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
