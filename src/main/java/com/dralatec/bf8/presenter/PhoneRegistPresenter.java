/*
 * Runs the phone registration flow: it fetches an image captcha, sends SMS or bind verification
 * codes, and submits the registration through a PhoneRegistNet. Each constructor binds one of two
 * view interfaces, and results are delivered only to the view that was bound. init() must be
 * called before any request, because every request method dereferences the network helper.
 */
package com.dralatec.bf8.presenter;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.PhoneRegistNet;
import com.prirotor.app.engine.net.TaskCallback;

public class PhoneRegistPresenter {

    private static final String TAG = "PhoneRegistPresenter";
    /**
     * Stays null until init(), so any request made before init() throws a NullPointerException.
     */
    private PhoneRegistNet mPhoneRegistNet;
    private VerifyCodeView mVerifyCodeView;
    private PhoneRegistView mPhoneRegistView;


    public interface VerifyCodeView {
        void getImgCodeSuccess(Bitmap bitmap);    //获取图片验证码成功

        void getImgCodeFail();      //获取图片验证码失败

        void getPhoneVerifyCodeSuccess();   //获取手机验证码成功

        void getPhoneVerifyCodeFail(Exception e);   //获取手机验证码失败

        void getBindVerifyCodeSuccess(int i);   //获取绑定手机验证码成功

        void getBindVerifyCodeFail();   //获取绑定手机验证码失败

    }

    public interface PhoneRegistView {
        void phoneRegistSuccess(UserInfoEntity userInfoEntity);

        void phoneRegistFail();
    }

    /**
     * Each constructor sets exactly one view field and leaves the other null. The callbacks skip a
     * null view, so a presenter built for registration drops verification-code results, and a
     * presenter built for verification codes drops registration results.
     */
    public PhoneRegistPresenter(PhoneRegistView view) {
        mPhoneRegistView = view;
    }

    public PhoneRegistPresenter(VerifyCodeView view) {
        mVerifyCodeView = view;
    }

    public void init() {
        mPhoneRegistNet = new PhoneRegistNet();
    }

    /**
     * auth_code is handed to the network layer unchanged, and the decoded captcha Bitmap goes to
     * the view.
     */
    public void getImgCode(String auth_code) {
        mPhoneRegistNet.getImgCode(auth_code, new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap data) {
                if (mVerifyCodeView != null) {
                    mVerifyCodeView.getImgCodeSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                if (mVerifyCodeView != null) {
                    mVerifyCodeView.getImgCodeFail();
                    // The stack trace is printed only when a verification view is attached.
                    e.printStackTrace();
                }
            }
        });
    }

    public void getPhoneVerifyCode(String mobile, String auth_code, int type) {
        // auth_code is passed before mobile, the reverse of this method's own parameter order. The
        // raw callback ignores the success payload.
        mPhoneRegistNet.getPhoneVerifyCode(auth_code, mobile, type, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                if (mVerifyCodeView != null) {
                    mVerifyCodeView.getPhoneVerifyCodeSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                if (mVerifyCodeView != null) {
                    mVerifyCodeView.getPhoneVerifyCodeFail(e);
                }
            }
        });
    }

    public void getBindVerifyCode(String mobile, int type, String auth_code) {
        mPhoneRegistNet.getBindVerifyCode(mobile, type, auth_code, new TaskCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (mVerifyCodeView != null) {
                    // The Integer result from the network layer is unboxed into the view's int
                    // parameter.
                    mVerifyCodeView.getBindVerifyCodeSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                if (mVerifyCodeView != null) {
                    mVerifyCodeView.getBindVerifyCodeFail();
                }
            }
        });
    }

    public void phoneRegist(String mobile, String phoneVerifyCode, String pwd) {
        mPhoneRegistNet.phoneRegist(mobile, phoneVerifyCode, pwd, new TaskCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity userInfoEntity) {
                if (mPhoneRegistView != null) {
                    mPhoneRegistView.phoneRegistSuccess(userInfoEntity);
                }
            }

            @Override
            public void onError(Exception e) {
                if (mPhoneRegistView != null) {
                    mPhoneRegistView.phoneRegistFail();
                    // The exception message is parsed as a JSON error body. Text that is not valid
                    // JSON is swallowed and leaves attachmentJson null, and Gson also returns null
                    // for a null message, so no toast appears in either case.
                    Gson gson = new Gson();
                    AttachmentJson attachmentJson = null;
                    try {
                        attachmentJson = gson.fromJson(e.getMessage(), AttachmentJson.class);
                    } catch (JsonSyntaxException ignored) {
                    }
                    if (attachmentJson != null){
                        // The toast uses the application context, so it does not need the hosting
                        // activity. It sits inside the view null check, so it shows only while a
                        // registration view is attached.
                        Toast.makeText(BF8Application.getAppContext(), attachmentJson.getStatusText(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
