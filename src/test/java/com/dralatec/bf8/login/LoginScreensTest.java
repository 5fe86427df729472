package com.dralatec.bf8.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatec.bf8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Input checks of the login screens, made before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /** Password login asks for both fields and sends nothing without them. */
    @Test
    public void passwordLoginNeedsAccountAndPassword() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login_method)).setText("someone@example");

        screen.findViewById(R.id.rl_login).performClick();

        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Binding hands a well-formed mobile number and its code back to the login screen. */
    @Test
    public void bindHandsBackAValidNumberAndItsCode() {
        BindMobileActivity screen = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.et_phone_num);
        ((EditText) screen.findViewById(R.id.et_verify_code)).setText("5678");

        phone.setText("1234567");
        screen.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        phone.setText("13812345678");
        screen.findViewById(R.id.tv_login).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("13812345678", result.getStringExtra(BindMobileActivity.MOBILE_NO_KEY));
        assertEquals("5678", result.getStringExtra(BindMobileActivity.PHONE_VERIFY_CODE));
    }
}
