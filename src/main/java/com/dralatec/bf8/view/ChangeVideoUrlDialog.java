/*
 * A dialog that replaces a video by asking for a new numeric vid. It sends the current entity id
 * and the new vid through VideoUploadPresenter while a progress dialog shows. Input must be
 * non-empty, differ from the current id, contain only digits and fit in a long. On success the vid
 * is read again from the field and passed to the callback registered with setCallback; on failure
 * a retry toast shows. The title-update callbacks of the shared view interface do nothing.
 */
package com.dralatec.bf8.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.bean.VideoInfoJson;
import com.dralatec.bf8.presenter.VideoUploadPresenter;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class ChangeVideoUrlDialog extends Dialog implements View.OnClickListener, VideoUploadPresenter.VideoUploadView {
    private String TAG = ChangeVideoUrlDialog.class.getSimpleName();
    private EditText mTitleEt;
    private TextView mCancelTv;
    private TextView mSureTv;
    private VideoDetailsInfoEntity entity;
    private ProgressDialog progressDialog;
    private VideoUploadPresenter updateVidepTitlePresenter;
    private Activity mContext;

    /**
     * This must be set through setCallback before a success arrives, because changeVideoUrlSuccess
     * calls it without a null check.
     */
    private  changeVideoUrlSuccessCallBack callback ;

    public ChangeVideoUrlDialog(Activity context, VideoDetailsInfoEntity videoDetailsInfoEntity) {
        super(context);
        entity = videoDetailsInfoEntity;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在替换视频，请稍候");

    }

    private void initView() {
        setContentView(R.layout.dialog_change_video);
        mTitleEt = (EditText) findViewById(R.id.et_title);
        mCancelTv = (TextView) findViewById(R.id.cancel);
        mSureTv = (TextView) findViewById(R.id.sure);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // The analytics event is recorded on every confirm tap, before and regardless of
                // validation.
                MobclickAgent.onEvent(mContext, "detail_replace_ok");
                if ("".equals(mTitleEt.getText().toString())) {
                    ToastUtils.show(getContext(), "视频vid为空");
                } else if (mTitleEt.getText().toString().equals(String.valueOf(entity.getId()))) {
                    ToastUtils.show(getContext(), "视频vid无更改");
                } else if (!isAllNum(mTitleEt.getText().toString()) || !fitsLong(mTitleEt.getText().toString())) {
                    ToastUtils.show(getContext(), "视频vid有误，请重新输入");
                } else {
                    updateVidepTitlePresenter = new VideoUploadPresenter();
                    updateVidepTitlePresenter.setView(this);
                    // Long.valueOf cannot throw here, because fitsLong has already parsed the same
                    // text.
                    updateVidepTitlePresenter.changeVideoUrl(entity.getId(), Long.valueOf(mTitleEt.getText().toString()));

                    LogUtils2.info(TAG + "entity.getId()===" + entity.getId() + "mTitleEt.getText() ="+Long.valueOf(mTitleEt.getText().toString()));
                    dismiss();
                    // This dialog closes but remains the presenter's view, so the result callbacks
                    // still reach it.
                    progressDialog.show();
                }
                break;
        }
    }

    /**
     * 判断字符串是否为全数字
     */
    public boolean isAllNum(String str) {
        // Pattern.matches requires the whole string to match, so an empty string, a sign or spaces
        // all fail.
        return Pattern.matches("^\\d+$",str);
    }

    /**
     * Parses only to test for a NumberFormatException; the parsed value is discarded.
     */
    private boolean fitsLong(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    @Override
    public void updateVidepTitleSuccess(String videoTitle) {

    }

    @Override
    public void updateVidepTitleFail(String message) {

    }

    @Override
    public void changeVideoUrlSuccess(VideoInfoJson videoInfoJson) {
        progressDialog.dismiss();
        ToastUtils.show(getContext(), "视频替换成功" );
        // The EditText keeps its validated text after dismiss, so parsing it again yields the
        // submitted vid.
        callback.changeVideoUrlSuccessVid(Long.valueOf(mTitleEt.getText().toString()));
    }

    @Override
    public void changeVideoFail() {
        progressDialog.dismiss();
        ToastUtils.show(getContext(), "视频替换失败，请重试");
    }
    /**
     * Lets the owner learn the new vid once replacement succeeds; it is not told about failures.
     */
    public interface changeVideoUrlSuccessCallBack {
        void changeVideoUrlSuccessVid(long vid);
    }
    public void setCallback(changeVideoUrlSuccessCallBack callback) {
        this.callback = callback;
    }
}
