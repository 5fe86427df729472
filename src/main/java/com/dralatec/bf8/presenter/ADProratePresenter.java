/*
 * Requests ADProrateFenChengEntity records for a start and end date and hands a non-empty result
 * to ADProrateView. An empty list shows a toast on the application context instead of reaching the
 * view. A failed request sends a fixed message through view.showMessage.
 */
package com.dralatec.bf8.presenter;

import android.util.Log;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.ADProrateFenChengEntity;
import com.dralatec.bf8.model.net.ADProrateNet;
import com.dralatec.bf8.view.ADProrateView;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class ADProratePresenter {
    private static final String TAG = ADProratePresenter.class.getSimpleName();
    private ADProrateView view;
    private ADProrateNet adProrateNet;

    public ADProratePresenter(ADProrateView view) {
        this.view = view;
    }

    public void requestADProrate(String startDate, String endDate) {
        // The dates and callback go to the ADProrateNet constructor and no other call is made on
        // it here. Each request replaces the stored instance.
        adProrateNet = new ADProrateNet(BF8Application.getAppContext(), startDate, endDate, new Callback<List<ADProrateFenChengEntity>>() {
            @Override
            public void onSuccess(List<ADProrateFenChengEntity> result) {
                if (result.size() != 0) {
                    view.showADProrateList(result);
                    // The result is known to be non-empty here, so reading index 0 is in range.
                    Log.i(TAG, "date===" + result.get(0).getDate());
                } else {
                    Toast.makeText(BF8Application.getAppContext(), "没有符合条件的数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                view.showMessage("获取数据异常");
            }
        });
    }
}
