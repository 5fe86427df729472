/*
 * Loads the classify list through ClassifyNet and reports it to a ClassifyView. init must run
 * before loadClassify, because init creates the network helper. The view is kept both by the base
 * class's weak reference and by the direct field here, and the handlers use only the direct field.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.ClassifyEntity;
import com.dralatec.bf8.model.net.ClassifyNet;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

/**
 * presenter业务处理类，通过请求获取数据，然后通知View更新UI显示
 */

public class ClassifyPresenter extends BasePresenter {

    private String TAG = ClassifyPresenter.class.getSimpleName();

    private ClassifyView view;
    private ClassifyNet classifyNet;

    public ClassifyPresenter(ClassifyView mView) {
        super(mView);
        this.view = mView;
        LogUtils2.info(TAG + "===mView===" +  view);
    }

    @Override
    public void init() {
        classifyNet = new ClassifyNet();
    }

    public void loadClassify(){
        classifyNet.getClassify(new Callback<List<ClassifyEntity>>() {
            @Override
            public void onSuccess(List<ClassifyEntity> data) {
                LogUtils2.info("classify success===data===" + data);
                // A null list shows a long toast but still goes on to the view, so
                // getClassifySuccess must accept null.
                if (data == null){
                    LogUtils2.info(TAG + "classify is null");
                    ToastUtils.showLong(BF8Application.getAppContext(),"没有栏目分类");
                }
                LogUtils2.info(TAG + "===mView===" +  view);
                if (view != null) {
                    view.getClassifySuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                // The failure reason is logged only when a view exists, and the view itself gets
                // no detail.
                if (view != null) {
                    LogUtils2.info("error reason==========" + e.getMessage());
                    view.getClassifyFail();
                }
            }
        });
    }


    public interface ClassifyView{
        void getClassifySuccess(List<ClassifyEntity> classifyData);
        void getClassifyFail();
    }


}
