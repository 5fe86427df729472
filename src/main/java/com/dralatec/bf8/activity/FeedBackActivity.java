/*
 * Collects feedback text and a contact, checks both and the network, then submits them through
 * FeedBackPresenter. The presenter reports back through submitFeedBackSuccess, which closes the
 * screen, or submitFeedBackFail, which shows an error.
 */
package com.dralatec.bf8.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.presenter.FeedBackPresenter;
import com.dralatec.common.utils.ToastUtils;

/**
 * 意见反馈页面
 */

public class FeedBackActivity extends BaseTitleActivity implements
        View.OnClickListener, FeedBackPresenter.FeedBackView {

    private EditText mContentEt;
    private EditText mContactEt;
    private RelativeLayout mSubmitRl;
    private String mContent;
    private String mContact;
    private String TAG = FeedBackActivity.class.getSimpleName();
    private FeedBackPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_feedback);
        setTitle("意见反馈");

        initView();
    }

    private void initView() {

        mContentEt = getView(R.id.et_feedback);
        mContactEt = getView(R.id.et_contact_information);
        mSubmitRl = getView(R.id.rl_submit);

        mSubmitRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_submit:
                // Stored in fields so submit can pass them to the presenter.
                mContent = mContentEt.getText().toString();
                mContact = mContactEt.getText().toString();
                // The checks run in order: content, then contact, then network. Only the first one
                // that fails shows its toast, and a whitespace-only entry counts as filled.
                if (mContent == null || TextUtils.isEmpty(mContent)) {
                    Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (mContact == null || TextUtils.isEmpty(mContact)) {
                    Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
                } else if(PhoneTrafficNet.getNetworkType(this) == 0){
                    Toast.makeText(this, "网络异常，请稍后重试 ", Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }
                break;
        }

    }

    /**
     * A new presenter is built for each submit, and init is called before submitFeedback.
     */
    public void submit() {
        mPresenter = new FeedBackPresenter(this);
        mPresenter.init();
        mPresenter.submitFeedback(mContent, mContact);

    }

    @Override
    public void submitFeedBackSuccess() {
        ToastUtils.showToast(this, "提交成功");
        finish();
    }

    @Override
    public void submitFeedBackFail() {
        // The screen and the typed input stay as they are, so the user can correct the contact and
        // submit again.
        ToastUtils.showErrorToast(this, "提交失败，请确认qq或邮箱账号");
    }
}
