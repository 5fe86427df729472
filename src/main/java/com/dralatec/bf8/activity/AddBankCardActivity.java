/*
 * Android screen for adding a bank card that money is paid out to. It shows the card owner's name,
 * phone and account type, which it loads through BankCardPresenter. The user picks a bank from a
 * fixed list, or types a name when the last entry is picked, and picks a province and city from a
 * dialog. The form is then checked and submitted. The presenter reports back through the card,
 * city and save callback methods, which write into shared fields such as proAndCityList,
 * mZipcodeStr and the owner fields. The confirm button stays disabled from submit until the save
 * fails, or until the screen finishes after a successful save.
 */
package com.dralatec.bf8.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.presenter.BankCardCallback;
import com.dralatec.bf8.presenter.BankCardCityCallback;
import com.dralatec.bf8.presenter.BankCardPresenter;
import com.dralatec.bf8.presenter.BankCardSaveCallback;
import com.dralatec.bf8.model.bean.BankCardJson;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.popup.CityChooseDialog;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.prirotor.scaleview.ScaleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles clicks, the presenter callbacks and the city dialog callback, so every
 * result lands in the same fields.
 */
public class AddBankCardActivity extends BaseTitleActivity implements View.OnClickListener, BankCardCityCallback, BankCardSaveCallback, BankCardCallback, CityChooseDialog.CityChooseCallback {

    private String TAG = AddBankCardActivity.class.getSimpleName();

    private BankCardPresenter mPresenter;

    private TextView mRightTv;

    private TextView mFinanceTypeTv;
    private TextView mReceiverTv;
    private TextView mPhoneTv;

    private RelativeLayout mReceiveBankRl;
    private TextView mReceiveBankTv;
    private EditText mReceiveBankTv_other;
    private RelativeLayout mOpenLocRl;
    private TextView mOpenLocTv;
    private RelativeLayout mDeleteRl;

    private EditText mBranchEt;
    private EditText mAccountEt;
    private EditText mConfAccountEt;

    /**
     * Order matters: the picker returns an index into this list, and only the last entry turns on
     * the free-text bank field.
     */
    private ArrayList<String> banks;

    private static final String FINANCECOM = "公司";
    private static final String FINANCEPER = "个人";

    private String mName;         // 收款人姓名
    private String mPhone;        // 收款人手机
    private int mType;            // 账户类型 1为公司，2为个人


    private List<BankCardProvinceAndCityData> proAndCityList;

    private String mTargetStr;               // 收款银行
    /**
     * mZipcodeStr is split on commas at submit, so it must hold at least two parts; those parts
     * overwrite mProvinceStr and mCityStr from onCityChoose.
     */
    private String mProvinceStr, mCityStr, mZipcodeStr; // 开户所在地省、市、邮编
    private String mBranchName;              // 支行名称
    private String mAccountNo;               // 收款银行账号
    private String mBankName;                // 银行名称
    private SingleOptionPickerAdapter arrayAdapter;
    /**
     * Chooses which view supplies mBankName at submit: the typed field when true, the picked bank
     * otherwise.
     */
    private boolean isOtherbank = false;
    private ScaleRelativeLayout rl_branch_bank_other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_edit_bank_card);
        setTitle("添加");
        setRightView("确定");

        // If the "list" extra is missing, proAndCityList is null. showSelectLocationDialog treats
        // null as not yet loaded and fetches the list.
        proAndCityList = (List<BankCardProvinceAndCityData>) getIntent().getExtras().getSerializable("list");
        initView();
        initData();
    }

    private void initView() {
        mRightTv = (TextView) getView(R.id.sfl_title_right);
        mRightTv.setTextColor(Color.rgb(224, 45, 64));

        mFinanceTypeTv = (TextView) getView(R.id.text_finance_type);
        mReceiverTv = (TextView) getView(R.id.tv_receiver);
        mPhoneTv = (TextView) getView(R.id.tv_mobile);

        mBranchEt = (EditText) getView(R.id.et_branch);
        mAccountEt = (EditText) getView(R.id.et_account);
        mConfAccountEt = (EditText) getView(R.id.et_confirm_account);

        mReceiveBankTv = (TextView) getView(R.id.tv_receive_bank);
        mReceiveBankTv_other = (EditText) getView(R.id.et_branch_other);
        mOpenLocTv = (TextView) getView(R.id.tv_open_location);

        mFinanceTypeTv = (TextView) getView(R.id.text_finance_type);
        mReceiverTv = (TextView) getView(R.id.tv_receiver);
        mPhoneTv = (TextView) getView(R.id.tv_mobile);

        mReceiveBankRl = (RelativeLayout) getView(R.id.rl_receive_bank);
        mOpenLocRl = (RelativeLayout) getView(R.id.rl_open_location);
        mDeleteRl = (RelativeLayout) getView(R.id.rl_delete_bank_card);

        // The delete row in this layout is never shown on this screen.
        mDeleteRl.setVisibility(View.GONE);
        rl_branch_bank_other = (ScaleRelativeLayout) getView(R.id.rl_branch_bank_other);

        mOpenLocRl.setOnClickListener(this);
        mReceiveBankRl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);


    }

    private void initData() {

        // The card and save callbacks are registered before initNet and the first load so their
        // results reach this activity. The city callback is only registered on demand in
        // showSelectLocationDialog.
        mPresenter = new BankCardPresenter();
        mPresenter.setBankCardCallback(this);
        mPresenter.setCardSaveCallback(this);
        mPresenter.initNet();

        // 获取银行卡拥有者信息
        mPresenter.loadBankCardList();

        banks = new ArrayList<>();
        banks.add("中国银行");
        banks.add("农业银行");
        banks.add("工商银行");
        banks.add("建设银行");
        banks.add("招商银行");
        banks.add("民生银行");
        banks.add("中信银行");
        banks.add("中国邮政储蓄银行");
        banks.add("交通银行");
        banks.add("兴业银行");
        banks.add("浦发银行");
        banks.add("华夏银行");
        banks.add("邯郸银行");
        banks.add("广东发展银行");
        banks.add("中国光大银行");
        banks.add("平安银行");
        banks.add("北京银行");
        banks.add("其他银行");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_open_location: //开户省市
                showSelectLocationDialog(v);
                break;
            case R.id.rl_receive_bank: //选择收款银行
                popupSelectCard(v, banks);
                break;
            case R.id.sfl_title_right:	// 点击 [确定] 按钮

                // Each check shows its own toast and returns at the first failure, so nothing is
                // sent until every field passes.
                if (isOtherbank) {
                    if (mReceiveBankTv_other.getText().toString() == null || TextUtils.isEmpty(mReceiveBankTv_other.getText().toString())) {
                        ToastUtils.show(this, "其他银行名称不能为空");
                        return;
                    } else {
                        mBankName = mReceiveBankTv_other.getText().toString();
                    }
                } else {
                    if (mReceiveBankTv.getText().toString() == null || TextUtils.isEmpty(mReceiveBankTv.getText().toString())) {
                        ToastUtils.show(this, "收款银行不能为空");
                        return;
                    } else {
                        mBankName = mReceiveBankTv.getText().toString();
                    }
                }

                // mZipcodeStr is only set by onCityChoose, so this fails until a location has been
                // chosen in the dialog.
                if (mZipcodeStr == null || TextUtils.isEmpty(mZipcodeStr)) {
                    ToastUtils.show(this,"开户地不能为空");
                    return;
                }
                if (mBranchEt.getText().toString() == null || TextUtils.isEmpty(mBranchEt.getText().toString())) {
                    ToastUtils.show(this,"支行名称不能为空");
                    return;
                }
                if (mAccountEt.getText().toString() == null || TextUtils.isEmpty(mAccountEt.getText().toString())) {
                    ToastUtils.show(this,"银行账号不能为空");
                    return;
                }
                if (mConfAccountEt.getText().toString() == null || TextUtils.isEmpty(mConfAccountEt.getText().toString())) {
                    ToastUtils.show(this,"确认账号不能为空");
                    return;
                }
                // Exact string comparison, so "6222" and "6222 " count as a mismatch.
                if (!mAccountEt.getText().toString().equals(mConfAccountEt.getText().toString())) {
                    ToastUtils.show(this, "确认账号错误");
                    return;
                }

                // For example, a value of "A,B" gives province "A" and city "B"; a value with no
                // comma has no second element to read.
                String str = mZipcodeStr;
                String[] sourceStrArray = str.split(",");
                mProvinceStr = sourceStrArray[0];
                mCityStr = sourceStrArray[1];
                LogUtils2.info(TAG + "===mProvinceStr===" + mProvinceStr);
                LogUtils2.info(TAG + "===mCityStr===" + mCityStr);
                mBranchName = mBranchEt.getText().toString();
                mAccountNo = mAccountEt.getText().toString();

                mPresenter.saveBankCard(mBankName, mProvinceStr, mCityStr, mBranchName, mAccountNo);
                // Blocks repeat submits while the request is pending; only saveBankCardFail turns
                // the button back on.
                mRightTv.setEnabled(false);

                break;
        }

    }


    private OptionsPopupWindow popupWindow;

    /**
     * Each call builds a new popup. The field keeps it so onKeyDown can dismiss it with the back
     * key.
     */
    private void popupSelectCard(View v, ArrayList<String> items) {
        popupWindow = new OptionsPopupWindow(this);

        // The adapter is built from the list that is passed in; the only caller passes banks, so
        // the selected index lines up with banks in the listener.
        arrayAdapter = new SingleOptionPickerAdapter(this, items, 0);

        popupWindow.setAdapter(arrayAdapter);

        popupWindow.setTitleTv("开户行");
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(View v, int options1, int option2, int option3) {
                // options1 is the selected row; for example, picking the last row yields "其他银行"
                // and shows the free-text bank row.
                mTargetStr = banks.get(options1);
                mReceiveBankTv.setText(mTargetStr);
                if (mTargetStr.equals("其他银行")) {
                    rl_branch_bank_other.setVisibility(View.VISIBLE);
                    isOtherbank = true;
                } else {
                    rl_branch_bank_other.setVisibility(View.GONE);
                    isOtherbank = false;

                }
            }
        });
    }



    private void showSelectLocationDialog(View v) {
        // When the list is missing, the user gets a toast and a request goes out. The dialog only
        // opens on a later tap, once getBankCardProAndCitySuccess has filled the list.
        if (proAndCityList == null) {
            Toast.makeText(this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
            mPresenter.setCityCallback(this);
            mPresenter.loadProvinceAndCityList();
        } else {
            CityChooseDialog cityChooseDialog = new CityChooseDialog(this, true, null, proAndCityList);
            cityChooseDialog.show();
            cityChooseDialog.setCallback(this);
        }
    }



    @Override
    public void saveBankCardSuccess() {
        ToastUtils.show(this,"添加银行卡成功");
        finish();
    }

    @Override
    public void saveBankCardFail() {
        ToastUtils.show(this,"添加银行卡失败，请检查网络");
        mRightTv.setEnabled(true);
    }

    @Override
    public void onCityChoose(String mProvinceStr, String mCityStr, String mZipcodeStr) {
        this.mProvinceStr = mProvinceStr;
        this.mCityStr = mCityStr;
        LogUtils2.debug(TAG, "mProvinceStr = " + this.mProvinceStr + "," + "mCityStr = " + this.mCityStr + "zipcode = " + mZipcodeStr);

        // Province and city are joined with no separator for display, and an empty part is
        // skipped.
        StringBuilder locationSb = new StringBuilder();
        if (!TextUtils.isEmpty(mProvinceStr)) {
            locationSb.append(mProvinceStr);
        }
        if (!TextUtils.isEmpty(mCityStr)) {
            locationSb.append(mCityStr);
        }
        mOpenLocTv.setText(locationSb.toString());
        LogUtils2.debug(TAG, "mOpenLocTv = " + locationSb.toString());
        // Storing the zipcode string is what lets the submit check for a location pass.
        this.mZipcodeStr = mZipcodeStr;
    }

    @Override
    public void getBankCardSuccess(BankCardJson data) {
        // Each field is turned into a string and parsed again with Gson, so name and phone come
        // out as Strings and type as an Integer.
        Gson gson = new Gson();
        mName = gson.fromJson(data.getName().toString(), String.class);
        mPhone = gson.fromJson(data.getPhone().toString(), String.class);
        mType = gson.fromJson(data.getType().toString(), Integer.class).intValue();

        mReceiverTv.setText(mName);
        mPhoneTv.setText(mPhone);
        // For example, type 1 shows the company label, and type 2 or any other value shows the
        // personal label.
        switch (mType) {
            case 1:
                mFinanceTypeTv.setText(FINANCECOM);
                break;
            case 2:
                mFinanceTypeTv.setText(FINANCEPER);
                break;
            default:
                mFinanceTypeTv.setText(FINANCEPER);
                break;
        }
    }

    @Override
    public void getBankCardFail() {
        ToastUtils.show(this,"获取银行卡信息失败");
    }

    @Override
    public void getBankCardProAndCitySuccess(List<BankCardProvinceAndCityData> datas) {
        // Stores the list only; the user must tap the location row again to open the dialog.
        proAndCityList = datas;
    }

    @Override
    public void getBankCardProAndCityFail() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.debug("12345", "keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow != null) {
                LogUtils2.debug("12345", "popupWindow != null");
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            } else {

                LogUtils2.debug("12345", "onKeyDown(keyCode, event)");
                return super.onKeyDown(keyCode, event);
            }

        } else {
            LogUtils2.debug("12345", "nKeyDown(keyCode, event");
            return super.onKeyDown(keyCode, event);
        }
    }

}
