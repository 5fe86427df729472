/*
 * Lets the user request a withdrawal. It shows the amount passed in through the MONEY extra, loads
 * the user's bank cards through BankCardPresenter, and lets one card be picked. Submitting sends
 * the picked card's id through ApplyWithdrawPresenter. getBankCardSuccess fills cardList and
 * simpleCardsList in the same order, so one picker index yields both the label and bankId. Results
 * arrive in showApplyWithdrawResult, which finishes the screen, or in showMessage, which maps
 * status keys to toasts; page start and end are reported to MobclickAgent.
 */
package com.dralatec.bf8.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.presenter.ApplyWithdrawPresenter;
import com.dralatec.bf8.presenter.BankCardCallback;
import com.dralatec.bf8.presenter.BankCardPresenter;
import com.dralatec.bf8.model.bean.BankCardJson;
import com.dralatec.bf8.model.bean.CardEntity;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.view.ApplyWithdrawView;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.dralatec.bf8.view.popup.SelectOptionPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ApplyWithdrawActivity extends com.dralatec.bf8.activity.BaseTitleActivity implements View.OnClickListener, BankCardCallback, ApplyWithdrawView {

    private TextView mWithDrawNumTv,mBankNameTv;
    private RelativeLayout mSubmitApplyRl;

    private LinearLayout mSelectCardll;

    private SelectOptionPopupWindow mPopWin;
    //银行卡列表
    private ArrayList<String> cards;
    /**
     * Holds display labels for the cards, one per cardList entry and in the same order.
     */
    private ArrayList<String> simpleCardsList;
    private String mTargetStr;
    private ApplyWithdrawPresenter applyWithdrawPresenter;
    /**
     * Set from the bank card response and consulted only in the cashFail case of showMessage.
     */
    private int mType;

    private OptionsPopupWindow popupWindow;
    private SingleOptionPickerAdapter arrayAdapter;

    private BankCardPresenter bankCardPresenter;
    private List<CardEntity> cardList;//返回的银行卡信息列表

    private String TAG = ApplyWithdrawActivity.class.getSimpleName();
    /**
     * Holds the id of the picked card, set only by the picker listener. It keeps its default of 0
     * until a card is chosen.
     */
    private int bankId;
    private String money;//从上一个页面获取到的提现金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRootContentView(R.layout.activity_apply_get_money);

        // Null when the extra is missing. The value is shown as-is and is not sent with the
        // request.
        money = getIntent().getStringExtra("MONEY");
        Log.i(TAG, "onCreate: money======" +money);

        setTitle("提现申请");

        initView();
        initData();
    }

    private void initView() {
        mWithDrawNumTv = (TextView) getView(R.id.tv_withdraw_num);
        mBankNameTv = (TextView) getView(R.id.tv_bank_name);
        mSelectCardll = (LinearLayout) getView(R.id.ll_select_card);
        mSubmitApplyRl = (RelativeLayout) getView(R.id.rl_submit_apply);

        mSelectCardll.setOnClickListener(this);
        mSubmitApplyRl.setOnClickListener(this);

        mPopWin = new SelectOptionPopupWindow(this);
    }

    private void initData() {

        // The list is created before loading starts so getBankCardSuccess can append to it.
        // Opening the picker before cards arrive shows an empty list.
        simpleCardsList = new ArrayList<>();
        mWithDrawNumTv.setText(money);

        //获取银行卡列表
        bankCardPresenter = new BankCardPresenter();
        bankCardPresenter.setBankCardCallback(this);
        bankCardPresenter.initNet();
        bankCardPresenter.loadBankCardList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_card:
                popupSelectCard(v,simpleCardsList);
                break;
            case R.id.rl_submit_apply:
                submitApplyWithdraw();
                break;
            default:
                break;
        }
    }

    /**
     * 选择银行卡
     */
    private void popupSelectCard(View view, final ArrayList<String> cards) {
        popupWindow = new OptionsPopupWindow(this);

        arrayAdapter = new SingleOptionPickerAdapter(this, cards, 0);
        popupWindow.setAdapter(arrayAdapter);
        popupWindow.setTitleTv("收款银行");

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The listener is attached after the picker is shown but still handles later selections.
        // options1 indexes both the label list and cardList.
        popupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(View v, int options1, int options2, int options3) {
                mTargetStr = cards.get(options1);
                bankId = cardList.get(options1).getId();
                mBankNameTv.setText(mTargetStr);
            }
        });
    }

    /**
     * 提交提现申请
     */
    private void submitApplyWithdraw() {
        // Empty label text means no card has been picked yet, because the label is only set by the
        // picker.
        if (mBankNameTv.getText().toString().equals("")||mBankNameTv.getText().toString()==null){
            Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show();
        }else {
            // A new presenter is created for each submit, with this activity as its view.
            applyWithdrawPresenter = new ApplyWithdrawPresenter(this);
            applyWithdrawPresenter.applyWithdraw(bankId);
        }
    }

    @Override
    public void showApplyWithdrawResult(int code) {
        ToastUtils.showMessage(this,"提现成功");
        finish();
    }

    @Override
    public void showMessage(String message) {
        // Matches the status key as a string, and any unknown key shows a generic failure toast. A
        // null message would throw NullPointerException from the string switch.
        switch (message) {
            case "success":
                Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
                break;
            case "countFail":
                Toast.makeText(this, "有未完成的提现申请", Toast.LENGTH_SHORT).show();
                break;
            case "cashFail":
                if (mType == 1) {
                    Toast.makeText(this, "金额不足50元，无法提现", Toast.LENGTH_SHORT).show();
                } else if (mType == 2) {
                    Toast.makeText(this, "金额不足50元，无法提现", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(this, "提现失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void getBankCardSuccess(BankCardJson bankCardJson) {
        Gson gson1 = new Gson();
        // Converts the bank list to text and parses it as a Gson JsonArray. That array's text is
        // then deserialized into a List<CardEntity>. The type value is parsed the same way, from
        // its string form into an Integer.
        String cardEntityStr = gson1.fromJson(bankCardJson.getBankList().toString(), JsonArray.class).toString();
        cardList = gson1.fromJson(cardEntityStr, new TypeToken<List<CardEntity>>() {
        }.getType());
        LogUtils2.info(TAG+"===cardEntityList==="+cardList);
        mType = gson1.fromJson(bankCardJson.getType().toString(),Integer.class);

        // Each label is the bank name plus the last four characters of the account. For example,
        // an account of 12345678 gives the suffix 5678, and an account shorter than four
        // characters is used whole.
        for (CardEntity card:cardList) {
            if (card.getBankAccount().length()<4){
                simpleCardsList.add(card.getBankName()+"  尾号"+card.getBankAccount());
            }else {
                simpleCardsList.add(card.getBankName()+"  尾号"+card.getBankAccount().substring(card.getBankAccount().length()-4,card.getBankAccount().length()));
            }
        }
    }

    @Override
    public void getBankCardFail() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("shenqingtixianyemian");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("shenqingtixianyemian");
    }
    /**
     * Back first closes an open picker and consumes the key. The next Back goes to the base class
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            LogUtils2.debug("12345","keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow!=null){
                LogUtils2.debug("12345","popupWindow != null");
                popupWindow.dismiss();
                popupWindow=null;
                result=true;
            }else{
                LogUtils2.debug("12345","onKeyDown(keyCode, event)");
                result= super.onKeyDown(keyCode, event);
            }
        }else {
            LogUtils2.debug("12345","nKeyDown(keyCode, event");
            result= super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
