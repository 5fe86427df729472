/*
 * Fetches a captcha as a string over the network and hands the decoded Bitmap to the view. Each
 * getCaptcha2 call makes a new CaptchaNet and passes it an anonymous callback that keeps the view.
 * A non-empty result goes through BitmapScaler.stringToBitmap to view.setCaptcha, while an empty
 * result or an error shows the same fixed toast. execute does nothing.
 */
package com.dralatec.bf8.login.captcha;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.dralatec.bf8.login.LoginPresenter;
import com.dralatec.bf8.model.net.passportnet.CaptchaNet;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.videoedit.utils.BitmapScaler;
import com.prirotor.app.engine.net.Callback;

public class CaptchaPresenter implements CaptchaContract.Presenter{

    private static final String TAG = LoginPresenter.class.getSimpleName();

    @NonNull
    private final CaptchaContract.View2 view;

    public CaptchaPresenter(@NonNull CaptchaContract.View2 view) {
        this.view = view;
    }

    @Override
    public void execute() {

    }

    @Override
    public void getCaptcha2() {
        LogUtils2.info(TAG, "getCaptcha");
        CaptchaNet net = new CaptchaNet();
        net.getCaptcha(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // isNotEmpty keeps an empty reply from reaching the decoder and routes it to the
                // toast instead.
                if (StringUtils2.isNotEmpty(result)) {
                    Bitmap bitmap = BitmapScaler.stringToBitmap(result);
                    view.setCaptcha(bitmap);
                } else {
                    view.showShortToast("\u83b7\u53d6\u56fe\u7247\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                }
            }

            @Override
            public void onError(Exception e) {
                // A request failure shows the same text as an empty reply, so the user sees no
                // difference between the two.
                view.showShortToast("\u83b7\u53d6\u56fe\u7247\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            }
        });

    }
}
