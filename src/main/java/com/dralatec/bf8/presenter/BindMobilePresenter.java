/*
 * Sends a mobile-number binding request with its auth code through BindMobileNet and hands the
 * result to an optional BindMobileView. init must run before bindMobile, because bindMobile uses
 * the net object that init creates.
 */
package com.dralatec.bf8.presenter;

import android.content.Context;
import android.util.Log;

import com.dralatec.bf8.model.net.BindMobileNet;
import com.prirotor.app.engine.net.TaskCallback;

public class BindMobilePresenter {
    private BindMobileView bindMobileView;
    private Context context;
    private BindMobileNet net;
    private static final String TAG = "BindMobilePresenter";
    public void setBindMobileView(BindMobileView bindMobileView) {
        this.bindMobileView = bindMobileView;
    }

    /**
     * bindMobile needs the net object created here.
     */
    public void init(){
        net = new BindMobileNet(context);
    }


    public void bindMobile(String mobile,String auth_code){
        net.bindMobile(mobile, auth_code, new TaskCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                Log.i(TAG, "onSuccess: ======"+data);
                if (bindMobileView != null){
                    // The Integer result is unboxed into the int parameter, so a null result would
                    // throw here.
                    bindMobileView.bindMobileSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, "onError: =====fail");
                if (bindMobileView != null){
                    bindMobileView.bindMobileFail();
                }
            }
        });

    }
}
