/*
 * Defines the send-code contract: the presenter takes the delivery mode, captcha text, phone and
 * country code, and the view exposes countdown hooks, toasts, a voice-code dialog and a captcha
 * reload.
 */
package com.dralatec.bf8.login.sendcode;

import com.dralatec.bf8.base.BasePresenter;
import com.dralatec.bf8.callback.Marker;

public interface SendCodeContract {
    interface Presenter extends BasePresenter {
        /**
         * 发送验证码
         *
         * @param isSendVoice   true 表示语音
         * @param imgVerifyCode 图形验证码
         * @param phone         手机
         */
        void sendCode(boolean isSendVoice, String imgVerifyCode, String phone, String countryCode);
    }

    interface View2 extends Marker {

        void showShortToast(String toast);

        void onTimeStart();

        /**
         * Receives the remaining whole seconds as text, e.g. "42", as SendCodePresenter's timer
         * formats them.
         */
        void onTimeTick(String date);

        void onTimeFinish();

        void showSendVoiceVerifyCodeDialog();

        void loadCaptcha();
    }
}
