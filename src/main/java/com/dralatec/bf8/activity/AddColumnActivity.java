/*
 * Provides a form for creating a column. The user types a title and a description, and live
 * counters show how many characters remain against limits of 30 and 300. Tapping confirm validates
 * the input and calls ColumnPresenter.addColumn. The publisher level read through UploadSpHelper
 * decides whether a category is needed. With level 0 or no stored publisher, the category row is
 * hidden and a fixed category id is sent. Otherwise the id is looked up from the list that
 * ClassifyPresenter delivers into classifyEntityList and types. The confirm button stays disabled
 * while a request is pending; addColumnFail re-enables it, and addColumnSuccess hands the new
 * column id back to the caller.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.presenter.ClassifyPresenter;
import com.dralatec.bf8.presenter.ColumnPresenter;
import com.dralatec.bf8.login.BindMobileActivity;
import com.dralatec.bf8.model.bean.ClassifyEntity;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AddColumnActivity extends com.dralatec.bf8.activity.BaseTitleActivity
        implements View.OnClickListener, ClassifyPresenter.ClassifyView,
        ColumnPresenter.ColumnAddCallback {

    private EditText mTitleEt, mDescriptionEt;
    private TextView mRightTv,mTitleLeftWords,mDesLeftWords;
    private TextView mTypeTv;
    private RelativeLayout mTypeRl;
    /**
     * mTypeStr holds the text shown in the category row, and mTypeInt holds the category id
     * matched from that text. mTypeInt stays null until some title matches.
     */
    private String mTargetStr,mTypeStr;
    private Integer mTypeInt;

    /**
     * Holds the categories from the last getClassifySuccess call. It is null until that callback
     * arrives, so a null value on confirm means the categories never loaded.
     */
    private List<ClassifyEntity> classifyEntityList;

    private String mTitle;
    private String mDescription;

    private UploadSpHelper spHelper;

    //列表
    private ArrayList<String> types;

    private ColumnPresenter mColumnPresenter;
    private ClassifyPresenter mClassifyPresenter;

    /**
     * Keeps the open category picker so onKeyDown can dismiss it; onKeyDown then sets it back to
     * null.
     */
    private OptionsPopupWindow popupWindow;
    private SingleOptionPickerAdapter arrayAdapter;

    private String TAG = AddColumnActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_add_column);
        setTitle("新增栏目");
        setRightView("确定");

        // initView wires the views and starts loading categories. initData prepares the presenter
        // that is only used when confirm is tapped.
        initView();
        initData();
    }

    private void initView() {
        mRightTv = (TextView) getView(R.id.sfl_title_right);
        mRightTv.setTextColor(Color.rgb(224, 45, 64));

        mTitleEt = (EditText) getView(R.id.et_column_title);

        mTitleLeftWords= (TextView) getView(R.id.tv_title_num_limit);
        // The counter shows 30 minus the current length, so it goes negative past the limit. For
        // example, 32 characters show -2 and open an alert built with 30 and 32. A new alert opens
        // on every further change while the text stays over the limit.
        mTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTitleLeftWords.setText(30-s.length()+"");
                if (30-s.length()>=0) {
                    mTitleLeftWords.setTextColor(Color.parseColor("#000000"));
                }else {
                    mTitleLeftWords.setTextColor(Color.parseColor("#ca2f40"));
                    showAlertDialog(30,s.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mDesLeftWords= (TextView) getView(R.id.tv_des_num_limit);
        mDescriptionEt = (EditText) getView(R.id.et_column_description);

        // Works the same way as the title counter, against a limit of 300. For example, 305
        // characters show -5 and open an alert built with 300 and 305.
        mDescriptionEt.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDesLeftWords.setText(300-s.length()+"");
                if (300-s.length()>=0) {
                    mDesLeftWords.setTextColor(Color.parseColor("#000000"));
                }else {
                    mDesLeftWords.setTextColor(Color.parseColor("#ca2f40"));
                    showAlertDialog(300,s.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTypeTv = (TextView) getView(R.id.tv_column_type);

        mTypeRl = (RelativeLayout) getView(R.id.rl_type);
        spHelper =new UploadSpHelper(BF8Application.getAppContext());
        // The row stays visible only when a publisher is stored and its level is not 0. The
        // confirm handler uses the same test to decide whether a category id must be looked up.
        if (spHelper.getPublisherInfo() !=null){
            if (spHelper.getPublisherInfo().getLevel() ==0){
                mTypeRl.setVisibility(View.GONE);
            }else {
                mTypeRl.setVisibility(View.VISIBLE);
            }
        }else {
            mTypeRl.setVisibility(View.GONE);
        }



        //注册监听
        mRightTv.setOnClickListener(this);
        mTypeRl.setOnClickListener(this);

        // The presenter reports back through this ClassifyView. init runs before loadClassify, and
        // the result arrives in getClassifySuccess or getClassifyFail.
        mClassifyPresenter = new ClassifyPresenter(this);
        mClassifyPresenter.init();
        mClassifyPresenter.loadClassify();
    }

    /**
     * 弹框提示标题和简介长度限制
     * @param max  表示长度
     * @param length  表示输入的长度
     */
    private void showAlertDialog(int max,int length) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setIcon(
                android.R.drawable.stat_notify_error);
        builder.setMessage("限制输入" + max + "字，您已输入" + length + "字");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void initData() {
        mColumnPresenter = new ColumnPresenter();
        // Registers the callback before initNet and before any addColumn call, so results reach
        // addColumnSuccess or addColumnFail.
        mColumnPresenter.setAddCallback(this);
        mColumnPresenter.initNet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sfl_title_right:
                mTitle = mTitleEt.getText().toString();
                mDescription = mDescriptionEt.getText().toString();
                // Checks run in order: the title must be non-blank, the trimmed title must be at
                // most 30 characters, and the untrimmed description must be 20 to 300 characters.
                // The first failed check shows a hint and nothing is sent. For example, a
                // 25-character title with a 10-character description shows only the description
                // hint.
                if (mTitle ==null||mTitle.toString().trim().equals("")){
                    ToastUtils.showHint(this,"标题不能为空");
                }else {
                    if(mTitle.toString().trim().length()>30){
                        ToastUtils.showHint(this,"标题不能多于30字");
                    }else {
                        if (mDescription.toString().length()<20){
                            ToastUtils.showHint(this,"描述不能少于20字");
                        }else if(mDescription.toString().length()>300){
                            ToastUtils.showHint(this,"描述不能多于300字");
                        }else {
                            if (spHelper.getPublisherInfo() !=null){
                                if (spHelper.getPublisherInfo().getLevel() ==0){
                                    mColumnPresenter.addColumn(mTitle, mDescription, 192103);
                                    // Disabling confirm blocks repeat submits until addColumnFail
                                    // re-enables it. On success the screen finishes instead.
                                    mRightTv.setEnabled(false);
                                }else {
                                    if (classifyEntityList == null) {
                                        Toast.makeText(this, "分类不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mTypeStr = mTypeTv.getText().toString();
                                        // Maps the row text back to an id by comparing it with
                                        // each category title. The loop does not stop at the first
                                        // match, so with duplicate titles the last match wins.
                                        for (int i = 0; i < classifyEntityList.size(); i++) {
                                            if (mTypeStr.equals(classifyEntityList.get(i).getTitle())) {
                                                mTypeInt = classifyEntityList.get(i).getId();
                                                LogUtils2.info(TAG + "===mTypeInt===" + mTypeInt);
                                            }
                                        }
                                        // If no title matched the row text, mTypeInt is null and a
                                        // hint is shown instead of sending the request.
                                        if (mTypeInt == null) {
                                            ToastUtils.showHint(this,"分类不能为空");
                                        } else {
                                            mColumnPresenter.addColumn(mTitle, mDescription, mTypeInt);
                                            mRightTv.setEnabled(false);
                                        }
                                    }
                                }
                            }else {
                                mColumnPresenter.addColumn(mTitle, mDescription, 192103);
                                mRightTv.setEnabled(false);
                            }
                        }

                    }

                }
                break;
            case R.id.rl_type:
                // types is null until categories have loaded, so tapping the row before then only
                // shows a toast.
                if (types != null) {
                    popupSelectType(v, types);
                } else {
                    Toast.makeText(this, "获取分类信息失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择分类
     *
     * @param view
     */
    private void popupSelectType(View view, final ArrayList<String> types) {
        // A fresh picker is built on every tap, starting at index 0. The chosen title is written
        // into mTypeTv, which the confirm handler later maps to an id.
        popupWindow = new OptionsPopupWindow(this);

        arrayAdapter = new SingleOptionPickerAdapter(this, types, 0);
        popupWindow.setAdapter(arrayAdapter);
        popupWindow.setTitleTv("栏目分类");

        popupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(View v, int options1, int options2, int options3) {
                // options1 indexes the types field, which getClassifySuccess builds in the same
                // order as classifyEntityList.
                mTargetStr = AddColumnActivity.this.types.get(options1);
                mTypeTv.setText(mTargetStr);
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void addColumnSuccess(String columnId) {

        Toast.makeText(this, "增加栏目成功", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.putExtra("COLUMN_ID", columnId);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void addColumnFail(String errorMessage) {
        Log.i(TAG, "addColumnFail: =======" + errorMessage);
        // A null message gets a fixed text. Other messages are matched by substring: a missing
        // phone binding opens the bind dialog, a host-resolution failure gets a network hint, and
        // anything else is shown as-is. Confirm is re-enabled on this non-null branch.
        if (errorMessage==null){
            ToastUtils.showMessage(this,"视频描述过长");
        }else {
            if (errorMessage.contains("您尚未绑定手机")) {
                showBindDialog();
            } else if (errorMessage.contains("Unable to resolve host")) {
                ToastUtils.showMessage(this, "无法连接网络，请查看网络设置");
            } else {
                ToastUtils.showMessage(this, errorMessage);
            }
            mRightTv.setEnabled(true);
        }

    }

    /**
     * Opens BindMobileActivity on top of this form, so the entered text is still there if the user
     * comes back and confirms again.
     */
    private void showBindDialog() {
        new AlertDialog.Builder(this)
                .setMessage("绑定手机号才可以添加栏目")
                .setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(AddColumnActivity.this,BindMobileActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消",null).show();
    }

    /**
     * 获取栏目分类成功回调
     *
     * @param classifyEntityList
     */
    @Override
    public void getClassifySuccess(List<ClassifyEntity> classifyEntityList) {
        // Rebuilds types from the titles in list order, so picker index i matches
        // classifyEntityList index i. An empty list leaves types empty but not null.
        LogUtils2.info(TAG + "获取栏目分类成功");
        this.classifyEntityList = classifyEntityList;
        LogUtils2.info(TAG + "===classifyEntityList===" + this.classifyEntityList);
        types = new ArrayList<>();
        for (int i = 0; i < this.classifyEntityList.size(); i++) {
            LogUtils2.info("type=========" + this.classifyEntityList.get(i).getTitle());
            types.add(this.classifyEntityList.get(i).getTitle());
        }
    }

    /**
     * 获取分类信息失败
     */
    @Override
    public void getClassifyFail() {
        ToastUtils.showHint(this, "获取栏目分类失败，请检查网络");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.debug("12345", "keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow != null) {
                LogUtils2.debug("12345", "popupWindow != null");
                popupWindow.dismiss();
                popupWindow = null;
                result = true;
            } else {
                LogUtils2.debug("12345", "onKeyDown(keyCode, event)");
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            LogUtils2.debug("12345", "nKeyDown(keyCode, event");
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
