/*
 * Fetches H265 type data for the given wifi, mobile and system parameters and hands the result or
 * an error to an H265TypeView. Callers must call setView and initNet before loadH265Data, because
 * the request and both callbacks use those fields without null checks.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.H265typtData;
import com.dralatec.bf8.model.net.H265typeNet;
import com.prirotor.app.engine.net.Callback;

public class H265TypePresenter {
    private String tag = H265TypePresenter.class.getSimpleName();
    private H265typeNet h265Net;
    private H265TypeView view;

    public void setView(H265TypeView view){
        this.view = view;
    }

    public void initNet(){
        h265Net = new H265typeNet();
    }

    public void loadH265Data(String wifi,String mobele,String system){
        h265Net.getH265typtData(new Callback<H265typtData>() {
            @Override
            public void onSuccess(H265typtData response) {

                view.showH265Data(response);
            }

            @Override
            public void onError(Exception error) {
                 view.showH265Error();

            }
        },wifi,mobele,system);
    }
}
