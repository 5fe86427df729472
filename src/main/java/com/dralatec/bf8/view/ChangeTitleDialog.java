/*
 * A dialog that edits a video's title. It starts filled from the VideoDetailsInfoEntity and shows
 * how many of 50 characters remain as the user types, turning the count red once it goes negative.
 * On confirm the text must be non-empty, at most 50 characters after trimming, and different from
 * the current title. It is then encoded with StringEncoder and sent with the video id through
 * VideoUploadPresenter while a progress dialog shows. Success sends a local "TITLECHANGED"
 * broadcast and failure shows a fixed toast; the two video-replacement callbacks of the shared
 * view interface do nothing.
 */
package com.dralatec.bf8.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.bean.VideoInfoJson;
import com.dralatec.bf8.presenter.VideoUploadPresenter;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringEncoder;
import com.dralatec.common.utils.ToastUtils;

public class ChangeTitleDialog extends Dialog implements View.OnClickListener,VideoUploadPresenter.VideoUploadView {
    private String TAG = ChangeTitleDialog.class.getSimpleName();
    private EditText mTitleEt;
    private TextView mCancelTv;
    private TextView mSureTv;
    private VideoDetailsInfoEntity entity;
    private ProgressDialog progressDialog;
    private TextView size_count;
    private VideoUploadPresenter updateVidepTitlePresenter;
    private Activity mContext;
    public ChangeTitleDialog(Activity context, VideoDetailsInfoEntity videoDetailsInfoEntity) {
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

    private void initView() {
        setContentView(R.layout.dialog_edit_title);
        mTitleEt = (EditText) findViewById(R.id.et_title);
        mCancelTv = (TextView) findViewById(R.id.cancel);
        mSureTv = (TextView) findViewById(R.id.sure);
        size_count= (TextView) findViewById(R.id.size_count);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);

    }

    private void initData() {

        mTitleEt.setText(entity.getTitle());
        // Initial counter: a 12-character title, for example, shows "38/50".
        int title =  50 - mTitleEt.getText().toString().length();
        size_count.setText(title+"/50");
        mTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the full text after every edit. For example, 53 characters give
                // -3 and the text "-3/50".
                int title =  50 - s.length();

                size_count.setText(title+"/50");

                // A minus sign appears only when the count is negative, so this detects input
                // longer than 50 characters.
                if (size_count.getText().toString().contains("-"))
                {

                    SpannableString spannableString=new SpannableString(size_count.getText().toString());

                    ForegroundColorSpan foregroundColorSpan =new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_text));

                    // The span covers the number including its sign, for example offsets 0 to 2
                    // for "-3", and leaves "/50" in the normal color.
                    spannableString.setSpan(foregroundColorSpan,0,String.valueOf(title).length()+0,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    size_count.setText(spannableString);

                }
            }
        });

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在修改昵称，请稍候");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // The empty check uses the raw text, so whitespace-only input passes it, while the
                // length check trims. The unchanged check compares the raw text with the stored
                // title.
                if ("".equals(mTitleEt.getText().toString())) {
                    ToastUtils.show(getContext(), "标题为空");
                } else if (mTitleEt.getText().toString().trim().length()> 50) {
                    ToastUtils.show(getContext(), "标题大于50个字符");
                } else if (mTitleEt.getText().toString().equals(entity.getTitle())) {
                    ToastUtils.show(getContext(), "标题无更改");
                }else {
                    // A new presenter is created for each submission and given this dialog as its
                    // view before the request starts.
                    updateVidepTitlePresenter = new VideoUploadPresenter();
                    updateVidepTitlePresenter.setView(this);
                    updateVidepTitlePresenter.updateVideoTitle(StringEncoder.encode(mTitleEt.getText().toString()), entity.getId());
                    LogUtils2.info(TAG + "===begin update title===" + mTitleEt.getText().toString());
                    dismiss();
                    // The progress dialog outlives this dismissed dialog and is closed by the
                    // success or failure callback.
                    progressDialog.show();
                }
                break;
        }
    }

    /**
     * The returned title is not used here, and the "TITLECHANGED" broadcast carries no extras.
     */
    @Override
    public void updateVidepTitleSuccess(String videoTitle) {
        progressDialog.dismiss();
        ToastUtils.show(getContext(), "修改标题成功");
        Intent intent = new Intent("TITLECHANGED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void updateVidepTitleFail(String message) {
        // The presenter's message is ignored in favor of a fixed retry prompt.
        progressDialog.dismiss();
        ToastUtils.show(getContext(), "修改标题失败，请重试");
    }

    /**
     * These video-replacement callbacks come from the shared VideoUploadView interface and do
     * nothing in this dialog.
     */
    @Override
    public void changeVideoUrlSuccess(VideoInfoJson videoInfoJson) {

    }

    @Override
    public void changeVideoFail() {

    }
}
