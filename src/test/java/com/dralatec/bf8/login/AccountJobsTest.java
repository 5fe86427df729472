package com.dralatec.bf8.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the start, against the backend replacement: password, phone-code and
 * OAuth login, the token check at start and logout, the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Accounts accounts;

    @Before
    public void seeded() {
        accounts = TestBF8Application.backend().accounts();
        accounts.reset();
    }

    /** 我的 → 登录: empty password refused, a wrong one told, the captcha, then the user on 我的. */
    @Test
    public void passwordLoginFromTheMyTab() throws Exception {
        HomeActivity home = AppStart.startToHome(20_000);
        home.findViewById(R.id.home_fourth_rb_id).performClick();
        AppStart.runMainLooper(10);
        home.findViewById(R.id.login_tv).performClick();

        LoginActivity login = AppStart.passwordLogin(home, Accounts.CREATOR_PASSPORT, "");
        login.findViewById(R.id.rl_login).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) {
            ((EditText) login.findViewById(R.id.et_input_password)).setText("wrong" + i);
            AppStart.sendLogin(login, R.id.rl_login);
            AppStart.await(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        ((EditText) login.findViewById(R.id.et_input_password)).setText(Accounts.CREATOR_PASSWORD);
        AppStart.sendLogin(login, R.id.rl_login);
        AppStart.await(() -> login.findViewById(R.id.pic_code_layout).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_pic_code)).setText(accounts.lastCaptcha());
        AppStart.sendLogin(login, R.id.rl_login);
        AppStart.await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfoEntity user = UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
        assertEquals(Accounts.CREATOR_UID, user.getUid());
        assertTrue(accounts.isLive(user.getAuth_token()));
        AppStart.await(() -> accounts.deviceId(Accounts.CREATOR_UID) != null);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppStart.await(() -> Accounts.CREATOR_NICK.equals(text(home, R.id.home_user_name_tv)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_info).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_login).getVisibility());
        assertEquals(String.valueOf(Accounts.CREATOR_UID), text(home, R.id.uid_text));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
