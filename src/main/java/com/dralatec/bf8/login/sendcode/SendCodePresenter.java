/*
 * Requests a verification code and runs a 60-second countdown that the view mirrors. sendCode
 * starts the timer and notifies the view before the network call, so the countdown runs while the
 * request is in flight. The callback leaves it running on status 200; every other outcome stops it
 * through cancelTimer and then shows a toast, reloads the captcha or offers voice delivery. One
 * CodeCountDownTimer is built per presenter and reused for every send.
 */
package com.dralatec.bf8.login.sendcode;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import com.dralatec.bf8.login.LoginPresenter;
import com.dralatec.bf8.model.net.passportnet.MobileSendCodeNet;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;

public class SendCodePresenter implements SendCodeContract.Presenter {
    private static final String TAG = LoginPresenter.class.getSimpleName();

    @NonNull
    private final SendCodeContract.View2 view;
    /**
     * Created once in the constructor and restarted on each sendCode, so all sends share one
     * countdown.
     */
    private CodeCountDownTimer timer;

    public SendCodePresenter(@NonNull SendCodeContract.View2 view) {
        this.view = view;
        // Runs 60,000 ms in total and ticks every 1,000 ms.
        timer = new CodeCountDownTimer(60 * 1000, 1000);
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so the explicit onFinish call is what tells
     * the view the countdown ended; each failure path relies on this to reset the view.
     */
    public void cancelTimer() {
        timer.cancel();
        timer.onFinish();
    }

    @Override
    public void sendCode(final boolean isSendVoice, String imgVerifyCode, String phone, String countryCode) {
        LogUtils2.info(TAG, "step 1 phoneNum = ?" + phone);
        LogUtils2.info(TAG, "step 1 picVerifyStr = ? " + imgVerifyCode);
        timer.start();
        // CountDownTimer has no start callback, so notifyStart is called by hand right after start
        // to let the view switch into its counting state.
        timer.notifyStart();
        MobileSendCodeNet net = new MobileSendCodeNet();

        //发送验证码
        net.getMobileSendCode(phone, countryCode, imgVerifyCode, isSendVoice, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                LogUtils2.info(TAG, "onSuccess getMobileSendCode status ? " + status);
                // status arrives as an Integer and is unboxed for each comparison.
                if (status == 200) {
                    // 发送成功, 什么也不用做

                } else if (status == 40201) {
                    // Each non-200 branch calls cancelTimer first, so the view is reset before the
                    // toast, dialog or captcha reload appears.
                    cancelTimer();
                    view.showShortToast("\u64cd\u4f5c\u9891\u7e41\uff0c\u7a0d\u540e\u518d\u8bd5");
                } else if (status == 40105) {
                    cancelTimer();
                    view.showShortToast("\u56fe\u5f62\u9a8c\u8bc1\u7801\u9519\u8bef");
                } else if (status == 40108) {
                    cancelTimer();
                    // This branch shows no toast; it only asks the view to fetch a fresh captcha.
                    view.loadCaptcha();
                } else if (status == 40109) {
                    // The same status is handled by delivery mode: a voice request gets the
                    // generic failure toast, a text request gets the voice-code dialog.
                    // isSendVoice is final so the anonymous callback can read it.
                    if (isSendVoice) {
                        cancelTimer();
                        view.showShortToast("\u53d1\u9001\u5f02\u5e38, \u7a0d\u540e\u518d\u8bd5");
                    } else {
                        cancelTimer();
                        view.showSendVoiceVerifyCodeDialog();
                    }

                } else {
                    // Any status not listed above, e.g. 500, ends here with the generic failure
                    // toast.
                    cancelTimer();
                    view.showShortToast("\u53d1\u9001\u5f02\u5e38, \u7a0d\u540e\u518d\u8bd5");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.info(TAG, "onError getMobileSendCode onError e ? " + e);
                // A transport failure also resets the countdown, so the user can retry at once.
                cancelTimer();
                view.showShortToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        });
    }

    @Override
    public void execute() {

    }


    /**
     * Non-static inner class, so its callbacks can reach the enclosing presenter's view.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void notifyStart(){
            view.onTimeStart();
        }

        @Override
        public void onFinish() {
            view.onTimeFinish();
        }

        @Override
        public void onTick(long unTilFinished) {
            // Integer division truncates the milliseconds left, e.g. 42,800 ms becomes "42".
            view.onTimeTick("" + unTilFinished / 1000);
        }
    }
}
