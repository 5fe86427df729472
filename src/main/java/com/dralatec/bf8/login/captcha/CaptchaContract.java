/*
 * Pairs a presenter that fetches a captcha with a view that receives either the decoded Bitmap or
 * a toast text.
 */
package com.dralatec.bf8.login.captcha;

import android.graphics.Bitmap;

import com.dralatec.bf8.base.BasePresenter;
import com.dralatec.bf8.callback.Marker;

public interface CaptchaContract {

    interface Presenter extends BasePresenter {
        void getCaptcha2();
    }

    interface View2 extends Marker {
        void setCaptcha(Bitmap bitmap);
        void showShortToast(String toast);
    }
}
