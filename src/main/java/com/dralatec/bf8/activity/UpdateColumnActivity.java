/*
 * Lets the user edit an existing column's title, description and, for publishers whose level is
 * not 0, its category. Start-up is chained: the category list loads first, and its success or
 * failure callback then calls initData, which fetches the column and fills the fields and
 * fcStatus. Confirm runs the length checks and then sends an update through a fresh
 * ColumnPresenter. The category text is mapped back to an id by matching titles. Publishers at
 * level 0, or with no stored publisher info, always send the fixed code 192103. Back closes an
 * open category picker before it leaves the screen.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.model.bean.ClassifyEntity;
import com.dralatec.bf8.model.bean.SingleColumnEntity;
import com.dralatec.bf8.presenter.ClassifyPresenter;
import com.dralatec.bf8.presenter.ColumnPresenter;
import com.dralatec.bf8.presenter.SingleColumnView;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.dralatec.bf8.view.popup.SelectOptionPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class UpdateColumnActivity extends BaseTitleActivity implements View.OnClickListener, SingleColumnView, ClassifyPresenter.ClassifyView, ColumnPresenter.ColumnUpdateCallback {

    /**
     * Prefix for every log line written by this screen.
     */
    private String TAG = UpdateColumnActivity.class.getSimpleName();
    private EditText mTitleEt, mDescriptionEt;
    private TextView mRightTv, mTypeTv, mTitleLeftWords, mDesLeftWords;
    /**
     * mTypeStr is the category text read at confirm time; mTargetStr is the title last chosen in
     * the picker.
     */
    private String mTitle, mDescription, mTypeStr, mTargetStr;
    /**
     * Boxed so that null can mean no category title has matched yet; a confirm whose text matches
     * nothing leaves the earlier value in place.
     */
    private Integer mTypeInt;
    private SelectOptionPopupWindow mPopWin;
    /**
     * Id of the column being edited, read from the "ALBUMID" extra in initData.
     */
    private long columnid;
    private ColumnPresenter mColumnPresenter;

    /**
     * Titles in the same order as classifyEntityList, so a picker index taken from here also
     * indexes the entity list.
     */
    private ArrayList<String> types;
    private List<ClassifyEntity> classifyEntityList;
    private ClassifyPresenter mClassifyPresenter;
    private RelativeLayout mTypeRl;
    private OptionsPopupWindow popupWindow;
    private SingleOptionPickerAdapter arrayAdapter;
    private UploadSpHelper spHelper;
    /**
     * Copied from the loaded column and stays 0 until then; values 1 and 5 block category changes
     * in onClick.
     */
    private int fcStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_add_column);
        setTitle("修改栏目");
        setRightView("确定");
        initView();

    }

    private void initView() {
        spHelper = new UploadSpHelper(BF8Application.getAppContext());
        mRightTv = (TextView) getView(R.id.sfl_title_right);
        mRightTv.setTextColor(Color.rgb(224, 45, 64));
        mTitleLeftWords = (TextView) getView(R.id.tv_title_num_limit);
        mTitleEt = (EditText) getView(R.id.et_column_title);
        mTitleEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining characters: 30 - length, so a 32-character title shows -2 in red, and
                // every further change while over the limit opens another dialog.
                mTitleLeftWords.setText("" + (30 - s.length()));
                if (30 - s.length() >= 0) {
                    mTitleLeftWords.setTextColor(Color.parseColor("#000000"));
                } else {
                    mTitleLeftWords.setTextColor(Color.parseColor("#ca2f40"));
                    showAlertDialog(30, s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shows the count for the text before the edit; onTextChanged overwrites it right
                // after.
                mTitleLeftWords.setText("" + (30 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mDesLeftWords = (TextView) getView(R.id.tv_des_num_limit);
        mDescriptionEt = (EditText) getView(R.id.et_column_description);
        mDescriptionEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the title, with a 300-character limit; 305 characters shows -5.
                mDesLeftWords.setText("" + (300 - s.length()));
                if (300 - s.length() >= 0) {
                    mDesLeftWords.setTextColor(Color.parseColor("#000000"));
                } else {
                    mDesLeftWords.setTextColor(Color.parseColor("#ca2f40"));
                    showAlertDialog(300, s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mDesLeftWords.setText("" + (300 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTypeTv = (TextView) getView(R.id.tv_column_type);
        mTypeRl = (RelativeLayout) getView(R.id.rl_type);
        mPopWin = new SelectOptionPopupWindow(this);

        // The category row is hidden both for level 0 and when no publisher info is stored, which
        // matches the two branches in onClick that send the fixed code.
        if (spHelper.getPublisherInfo() != null) {// 修改栏目，普通人不可手动修改分类
            if (spHelper.getPublisherInfo().getLevel() == 0) {
                mTypeRl.setVisibility(View.GONE);

            } else {
                mTypeRl.setVisibility(View.VISIBLE);
            }
        } else {
            mTypeRl.setVisibility(View.GONE);
        }
        mRightTv.setOnClickListener(this);
        mTypeRl.setOnClickListener(this);
        // 获取分类
        L.i(TAG + "===init view method===");
        // The column is loaded only from getClassifySuccess, so the category titles exist before
        // the column's category name is shown. If this load fails, getClassifyFail tells the user
        // and fetches the column anyway.
        mClassifyPresenter = new ClassifyPresenter(this);
        mClassifyPresenter.init();
        mClassifyPresenter.loadClassify();
    }

    /**
     * limitedContime is the current text length, shown next to the limit in the message.
     */
    private void showAlertDialog(int limit, int limitedContime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setIcon(android.R.drawable.stat_notify_error);
        builder.setMessage("限制输入" + limit + "字，您已输入" + limitedContime + "字");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void initData() {
        // Falls back to 0 when the extra is missing.
        columnid = getIntent().getLongExtra("ALBUMID", 0);
        // Its callbacks go to getSingleColumnSuccess and getSingleColumnFail.
        mColumnPresenter = new ColumnPresenter();
        mColumnPresenter.setSingleColumnCallback(this);
        mColumnPresenter.initNet();
        mColumnPresenter.loadSingleColumn(columnid);
    }


    /**
     * Scans the whole list, so the last entry with a matching id wins, and returns null if none
     * matches; classifyEntityList must already be set or size() throws.
     */
    public String getTextFromType(int type) {
        String typeStr = null;
        for (int i = 0; i < classifyEntityList.size(); i++) {
            if (type == (classifyEntityList.get(i).getId())) {
                typeStr = classifyEntityList.get(i).getTitle();
            }
        }
        L.i(TAG + "===typeStr===" + typeStr);
        return typeStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_type:
                L.i(TAG + "===fcStatus===" + fcStatus);
                // While fcStatus is 1 or 5, a toast is shown and the picker stays closed.
                if (fcStatus == 1) {
                    ToastUtils.show(this, "分成中，不能修改栏目分类");
                } else if (fcStatus == 5) {
                    ToastUtils.show(this, "分成申请中，不能修改栏目分类");
                } else {
                    popupSelectType(v, types);
                }
                break;
            case R.id.sfl_title_right:
                mTitle = mTitleEt.getText().toString();
                mDescription = mDescriptionEt.getText().toString();
                // Maps the displayed category name back to an id by title; the null check keeps
                // this safe after getClassifyFail, where the list was never set.
                mTypeStr = mTypeTv.getText().toString();
                for (int i = 0; classifyEntityList != null && i < classifyEntityList.size(); i++) {
                    if (mTypeStr.equals(classifyEntityList.get(i).getTitle())) {
                        mTypeInt = classifyEntityList.get(i).getId();
                    }
                }
                // The checks run in order and stop at the first failure. The title is trimmed
                // before its length check but the description is not, so 19 characters of
                // description are rejected even when they are all spaces.
                if (mTitle == null || mTitle.toString().trim().equals("")) {
                    ToastUtils.showWarning(this, "标题不能为空");
                } else {
                    if (mTitle.toString().trim().length() > 30) {
                        ToastUtils.showWarning(this, "标题不能多于30字");
                    } else {
                        if (mDescription.toString().length() < 20) {
                            ToastUtils.showWarning(this, "描述不能少于20字");
                        } else {
                            if (mDescription.toString().length() > 300) {
                                ToastUtils.showWarning(this, "描述不能多于300字");
                            } else {
                                // Both this branch and the else at the end send 192103, so for
                                // these users mTypeInt is ignored.
                                if (spHelper.getPublisherInfo() != null) {// 普通人不可选择分类，传权限外的code
                                    if (spHelper.getPublisherInfo().getLevel() == 0) {
                                        // A new presenter is built for every submit and registered
                                        // for update callbacks only.
                                        mColumnPresenter = new ColumnPresenter();
                                        mColumnPresenter.setUpdateCallback(this);
                                        mColumnPresenter.initNet();
                                        mColumnPresenter.updateColumn(mTitle, mDescription, 192103, columnid);
                                    } else {
                                        // Null when the shown text never matched a category title,
                                        // for example after the category list failed to load.
                                        if (mTypeInt == null) {
                                            ToastUtils.showWarning(this, "分类不能为空");
                                        } else {
                                            mColumnPresenter = new ColumnPresenter();
                                            mColumnPresenter.setUpdateCallback(this);
                                            mColumnPresenter.initNet();
                                            mColumnPresenter.updateColumn(mTitle, mDescription, mTypeInt, columnid);
                                        }
                                    }
                                } else {
                                    mColumnPresenter = new ColumnPresenter();
                                    mColumnPresenter.setUpdateCallback(this);
                                    mColumnPresenter.initNet();
                                    mColumnPresenter.updateColumn(mTitle, mDescription, 192103, columnid);
                                }
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * A new popup and adapter are built on each open, and the reference is kept so onKeyDown can
     * dismiss it. The chosen index is looked up in the types field rather than the parameter, and
     * only the label is updated; the id is resolved on confirm.
     */
    private void popupSelectType(View v, ArrayList<String> types) {
        popupWindow = new OptionsPopupWindow(this);
        arrayAdapter = new SingleOptionPickerAdapter(this, types, 0);
        popupWindow.setAdapter(arrayAdapter);
        popupWindow.setTitleTv("栏目分类");
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(View v, int option1, int option2, int option3) {
                mTargetStr = UpdateColumnActivity.this.types.get(option1);
                mTypeTv.setText(mTargetStr);
            }
        });
    }

    private void refreshData() {
        mTypeTv.setText(mTargetStr);
    }

    @Override
    public void getClassifySuccess(List<ClassifyEntity> classifyEntityList) {
        // Keeps the entity list for id lookups on confirm and builds the title list in the same
        // order.
        this.classifyEntityList = classifyEntityList;
        L.i(TAG + "===classifyEntityList===" + this.classifyEntityList);
        // from entity to list(string)
        types = new ArrayList<String>();
        for (int i = 0; i < this.classifyEntityList.size(); i++) {
            L.i(TAG, "type=========" + this.classifyEntityList.get(i).getTitle());
            types.add(this.classifyEntityList.get(i).getTitle());
        }
        // The column loads only after types is filled, so its category name can be picked again
        // from the same titles.
        initData();

    }

    @Override
    public void getClassifyFail() {
        L.i(TAG + "===获取栏目分类失败");
        ToastUtils.show(this, "获取栏目分类失败");
        // The column still loads, but classifyEntityList stays null, so a user with level above 0
        // gets the empty-category warning on confirm.
        initData();
    }

    @Override
    public void updateColumnSuccess() {
        ToastUtils.show(this, "修改成功");
        // The screen closes only on success; on failure it stays open for a retry with the edited
        // values intact.
        finish();
    }

    @Override
    public void updateColumnFail() {
        ToastUtils.show(this, "栏目修改失败，请重试");


    }


    @Override
    public void getSingleColumnSuccess(SingleColumnEntity columnEntity) {
        mTitleEt.setText(columnEntity.getTitle());
        mDescriptionEt.setText(columnEntity.getDescription());
        // The category name comes straight from the column; confirm turns it back into an id by
        // matching titles.
        mTypeTv.setText(columnEntity.getSecondCateCodeName());
        fcStatus = columnEntity.getFcStatus();
    }

    @Override
    public void getSingleColumnFail() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.debug("12345", "keyCode == KeyEvent.KEYCODE_BACK");
            if (null != popupWindow) {//如果弹出框不为空，则隐藏弹出框，否则销毁当前activity
                LogUtils2.debug("12345", "popupWindow != null");
                popupWindow.dismiss();
                // Clearing the reference lets the next Back press fall through to the default
                // handling.
                popupWindow = null;
                handled = true;
            } else {
                LogUtils2.debug("12345", "onKeyDown(keyCode, event)");
                handled = super.onKeyDown(keyCode, ev);
            }
        } else {
            LogUtils2.debug("12345", "nKeyDown(keyCode, event");
            handled = super.onKeyDown(keyCode, ev);
        }
        return handled;
    }
}
