/*
 * A dialog that edits the user's nickname. It starts filled with the current name and, on confirm,
 * requires 2 to 12 characters after trimming. It then sends the update through NickUpdatePresenter
 * while a separate progress dialog shows. On the presenter's success callback it writes the new
 * name into the stored publisher info (when some exists) and into the user session, then sends a
 * local "NICKCHANGED" broadcast. On failure it shows the presenter's message. mNick carries the
 * submitted name from onClick to the success callback.
 */
package com.dralatec.bf8.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.presenter.NickUpdatePresenter;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;

public class ChangeNickDialog extends Dialog implements View.OnClickListener,NickUpdatePresenter.NickUpdateView
{
    private String TAG = ChangeNickDialog.class.getSimpleName();
    private EditText mNickEt;
    private TextView mCancelTv;
    private TextView mSureTv;
    /**
     * Starts as the nickname passed in; onClick overwrites it with the untrimmed input, and
     * updateNickSuccess later stores that same value.
     */
    private String mNick;
    private Activity mContext;
    private ProgressDialog progressDialog;
    private UploadSpHelper spHelper;
    private NickUpdatePresenter mUserInfoPresenter;
    public ChangeNickDialog(Activity context, String nickname)
    {
        super(context);
        mNick = nickname;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView()
    {
        setContentView(R.layout.dialog_change_nickname);
        mNickEt = (EditText) findViewById(R.id.et_nickname);
        mCancelTv = (TextView) findViewById(R.id.cancel);
        mSureTv = (TextView) findViewById(R.id.sure);
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
    }

    private void initData()
    {
        mNickEt.setText(mNick);
        // The progress dialog is a separate window, so it stays visible after this dialog
        // dismisses itself on submit.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在修改昵称，请稍候");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                mNick = mNickEt.getText().toString();
                // Length is checked on the trimmed text, while the value sent is the untrimmed
                // mNick. For example, "  a  " trims to "a" (1 character) and is rejected.
                if (mNickEt.getText().toString().trim().length() < 2 || mNickEt.getText().toString().trim().length() > 12)
                {
                    ToastUtils.show(getContext(), "昵称长度应为2-12个字符");
                }
                else
                {
                    // A fresh presenter is made for each submission, and this dialog is attached
                    // as its view before initNet and updateNickname run, so the result callbacks
                    // reach this object.
                    mUserInfoPresenter = new NickUpdatePresenter();
                    mUserInfoPresenter.setView(this);
                    mUserInfoPresenter.initNet();
                    mUserInfoPresenter.updateNickname(mNick);
                    LogUtils2.info(TAG + "===begin update nick===");
                    // This dialog closes at once but remains the presenter's view, so the
                    // callbacks below still run on it and close the progress dialog.
                    dismiss();
                    progressDialog.show();
                }

                break;
        }
    }

    @Override
    public void updateNickSuccess()
    {
        LogUtils2.info(TAG, "change nickname success");
        progressDialog.dismiss();
        ToastUtils.show(getContext(), "修改昵称成功");
        spHelper = new UploadSpHelper(mContext);
        // The stored publisher info is updated only when an entry already exists; no new entry is
        // created.
        if (spHelper.getPublisherInfo() != null)
        {
            PublisherInfoEntity publisherInfoEntity = spHelper.getPublisherInfo();
            publisherInfoEntity.setNickname(mNick);
            spHelper.savePublisherInfo(publisherInfoEntity);
            Log.i(TAG, "nickname:==publisher==user helper===" + spHelper.getPublisherInfo().getNickname());
        }
        // The session user info is changed and written back unconditionally, so getUserInfo must
        // return non-null here.
        UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
        userInfoEntity.setNickname(mNick);
        UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(userInfoEntity);
        // Receivers registered locally for the "NICKCHANGED" action learn that the name changed;
        // the intent carries no extras.
        Intent intent = new Intent("NICKCHANGED");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void updateNickFail(String msg)
    {
        // On failure nothing is stored, and the presenter's message is shown as given.
        progressDialog.dismiss();
        LogUtils2.info(TAG, "change nickname fail");
        ToastUtils.show(getContext(), msg);
    }
}
