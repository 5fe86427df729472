/*
 * Edits one saved bank card. onCreate reads the card, finance type, receiver, mobile, code-to-name
 * maps and the province/city list from the Intent, then initView binds the widgets and initData
 * fills them and creates a BankCardPresenter. Row taps open a bank picker popup or a city dialog,
 * or delete the card. The title's right button checks the fields and sends updateBankCard. Results
 * come back through the presenter callbacks, and the province and city codes in provinceZipcodeStr
 * and cityZipcodeStr are shared by initData, onCityChoose and the submit check.
 */
package com.dralatec.bf8.activity;

import android.content.Intent;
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

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.bf8.model.bean.CardEntity;
import com.dralatec.bf8.model.bean.CityData;
import com.dralatec.bf8.model.bean.SerializableMap;
import com.dralatec.bf8.presenter.BankCardCityCallback;
import com.dralatec.bf8.presenter.BankCardDeleteCallback;
import com.dralatec.bf8.presenter.BankCardPresenter;
import com.dralatec.bf8.presenter.BankCardUpdateCallback;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.popup.CityChooseDialog;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.dralatec.bf8.view.popup.SelectOptionPopupWindow;
import com.prirotor.scaleview.ScaleRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener and the presenter's callback for delete, city-list
 * loading and update, and it also receives the city dialog's choice through onCityChoose.
 */
public class UpdateBankCardActivity extends BaseTitleActivity implements View.OnClickListener, BankCardDeleteCallback,BankCardCityCallback,BankCardUpdateCallback,CityChooseDialog.CityChooseCallback{

    private String TAG = UpdateBankCardActivity.class.getSimpleName();
    private static final String FINANCEPER = "个人";
    private static final String FINANCECOM = "公司";
    private TextView mFinanceTypeTv;
    private EditText mReceiveBankTv_other;
    private TextView mReceiverTv;
    private TextView mPhoneTv;


    private EditText mBranchEt;
    private EditText mAccountEt;
    private EditText mConfAccountEt;

    private TextView mReceiveBankTv;
    private TextView mOpenLocTv;

    private RelativeLayout mReceiveBankRl;
    private RelativeLayout mOpenLocRl;
    private RelativeLayout mDeleteRl;

    /**
     * Read from the "FINANCETYPE" extra, defaulting to 0; initData maps it to the label text.
     */
    private int mFinanceType;
    private CardEntity mCardEntity;
    private String mMobile;
    private String mReceiver;
    /**
     * Id of the card being edited, copied from mCardEntity and sent with both the update and the
     * delete request.
     */
    private long mBankId;
    private TextView mRightTv;
    private SelectOptionPopupWindow mSelectBankPopup;
    private String mTargetStr;
    private SingleOptionPickerAdapter arrayAdapter;
    private OptionsPopupWindow popupWindow;
    /**
     * Order matters: the picker returns an index, and onOptionsSelect looks that index up in this
     * list.
     */
    private ArrayList<String> banks;
    private String mZipcodeStr;
    private TextView mInputReceiverCard;
    private String mProvinceStr;
    private String mCityStr;
    private BankCardPresenter mPresenter;
    /**
     * These start as the card's own province and city values, are replaced by codes split from the
     * dialog's zip string in onCityChoose, and must both be non-null for submit to proceed.
     */
    private String provinceZipcodeStr, cityZipcodeStr;     //开户地省市代码
    String mBankName;          //收款银行名字
    String mBranchName;             //支行名
    String mBankCardNo;             //银行账号

    /**
     * Null means the list has not been loaded; showSelectLocationDialog then asks the presenter
     * for it, and getBankCardProAndCitySuccess stores the result here.
     */
    private List<BankCardProvinceAndCityData> proAndCityList;

    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String[] mProvinceDatas;
    /**
     * initProvinceDatas fills this map and the province and city name-to-code maps below it.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    protected String mCurrentDistrictName = "";
    protected Map<String, String> mProvinceDataMap = new HashMap<>();//省名、编号
    protected Map<String, String> mCityDataMap = new HashMap<>();//城市名、编号
    /**
     * Code-to-name lookups from the Intent, used by getProvinceAndCity to turn the card's stored
     * codes into display names.
     */
    private SerializableMap proMap;
    private SerializableMap cityMap;
    /**
     * Set by the bank picker when the last entry "其他银行" is chosen; submit then takes the bank name
     * from the free-text field instead of the picked label.
     */
    private boolean isOtherbank;

    private ScaleRelativeLayout  rl_branch_bank_other;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils2.info(TAG+"===on create===");
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_edit_bank_card);
        setTitle("修改");
        setRightView("确定");
        Intent intent=getIntent();
        // The card extra must be present, because its id is read on the next lines without a null
        // check, and a missing extra makes that call throw NullPointerException.
        mCardEntity= (CardEntity) intent.getSerializableExtra("CARDINFO");
        mFinanceType=intent.getIntExtra("FINANCETYPE",0);
        mReceiver=intent.getStringExtra("RECEIVER");
        mMobile=intent.getStringExtra("MOBILENO");
        mBankId=mCardEntity.getId();
        Bundle bundle = getIntent().getExtras();
        // Province and city code maps and the province/city list travel in the same extras bundle
        // under "PROVINCEMAP", "CITYMAP" and "list".
        proMap = (SerializableMap)bundle.get("PROVINCEMAP");
        cityMap = (SerializableMap)bundle.get("CITYMAP");
        proAndCityList= (List<BankCardProvinceAndCityData>) bundle.getSerializable("list");
        LogUtils2.info(TAG+"===bank card id===" +mBankId);
        // initView must run first, since initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView(){
        // The title's right-side view is the "确定" button set in onCreate; it gets a red colour and
        // submits through onClick.
        mRightTv = (TextView) getView(R.id.sfl_title_right);
        mRightTv.setTextColor(Color.rgb(224,45,64));
        mFinanceTypeTv= (TextView) getView(R.id.text_finance_type);
        rl_branch_bank_other= (ScaleRelativeLayout) getView(R.id.rl_branch_bank_other);
        mReceiveBankTv_other= (EditText)getView(R.id.et_branch_other);
        mReceiverTv= (TextView) getView(R.id.tv_receiver);
        mPhoneTv= (TextView) getView(R.id.tv_mobile);
        mBranchEt= (EditText) getView(R.id.et_branch);
        mAccountEt= (EditText) getView(R.id.et_account);
        mConfAccountEt= (EditText) getView(R.id.et_confirm_account);
        mReceiveBankTv= (TextView) getView(R.id.tv_receive_bank);
        mOpenLocTv= (TextView) getView(R.id.tv_open_location);
        mReceiveBankRl= (RelativeLayout) getView(R.id.rl_receive_bank);
        mOpenLocRl= (RelativeLayout) getView(R.id.rl_open_location);
        mDeleteRl= (RelativeLayout) getView(R.id.rl_delete_bank_card);
        mInputReceiverCard=(TextView) getView(R.id.tv_input_receiver_card);

        // All four clickable views route to onClick, which dispatches on the view id.
        mReceiveBankRl.setOnClickListener(this);
        mOpenLocRl.setOnClickListener(this);
        mDeleteRl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

    }

    private void  initData(){

        // The second switch below rewrites this label, so the final text is company only for type
        // 1 and personal for every other value, including 0 and 2.
        switch (mFinanceType){
            case 0:
                mFinanceTypeTv.setText(FINANCEPER);
                break;
            case 1:
                mFinanceTypeTv.setText(FINANCECOM);
                break;
            default:
                break;
        }
        mReceiverTv.setText(mReceiver);
        mPhoneTv.setText(mMobile);

        // This presenter only has the update callback at first; the city callback is attached
        // later in showSelectLocationDialog, and initNet runs before any request is sent.
        mPresenter = new BankCardPresenter();
        mPresenter.setCardUpdateCallback(this);
        mPresenter.initNet();

        String uid=UserSession.getInstance(BF8Application.getInstance()).getUserInfo().getUid()+"";

        switch (mFinanceType){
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
        mReceiverTv.setText(mReceiver);
        mPhoneTv.setText(mMobile);
        mReceiveBankTv.setText(mCardEntity.getBankName());
        mOpenLocTv.setText(mCardEntity.getProvince()+"+"+mCardEntity.getCity());
        mBranchEt.setText(mCardEntity.getBranchName());
        mAccountEt.setText(mCardEntity.getBankAccount());
        // Pre-filling the confirmation with the same account lets an unchanged account pass the
        // equality check on submit.
        mConfAccountEt.setText(mCardEntity.getBankAccount());

        //收款银行集合
        banks=new ArrayList<>();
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

        //初始化省市数据
        initProvinceDatas(proAndCityList);
        // The card's province and city are used as codes, looked up in proMap and cityMap, and the
        // two names are joined with no separator; this text replaces the one set earlier in this
        // method.
        provinceZipcodeStr=mCardEntity.getProvince();
        cityZipcodeStr=mCardEntity.getCity();
        getProvinceAndCity(provinceZipcodeStr,cityZipcodeStr);
        mOpenLocTv.setText(mProvinceStr+mCityStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_receive_bank:
                popupSelectBank(v,banks);
                break;
            case R.id.rl_open_location:
                // The dialog answers later through onCityChoose, so the zip string logged right
                // after still holds the previous choice.
                showSelectLocationDialog(v);
                LogUtils2.info(TAG + "===zipcode str===" + mZipcodeStr);

                break;
            case R.id.rl_delete_bank_card:
                // Builds a new presenter with the delete and update callbacks and stores it in
                // mPresenter, replacing the one made in initData.
                mPresenter = new BankCardPresenter();
                mPresenter.setCardDeleteCallback(this);
                mPresenter.setCardUpdateCallback(this);
                mPresenter.initNet();
                mPresenter.deleteBankCard(mBankId);

                break;
            case R.id.sfl_title_right :
                // The checks run in order: bank label, location codes, branch, account,
                // confirmation, matching accounts, then the custom bank name. The first one that
                // fails shows a single toast and nothing is sent.
                if (mReceiveBankTv.getText().toString()!=null  && !TextUtils.isEmpty(mReceiveBankTv.getText().toString())){
                    //选取的收款银行
                    if( provinceZipcodeStr!=null &&  cityZipcodeStr!=null){
                        if(mBranchEt.getText().toString()!=null && !TextUtils.isEmpty(mBranchEt.getText().toString())){
                            //支行名字
                            if(mAccountEt.getText().toString()!=null && !TextUtils.isEmpty(mAccountEt.getText().toString())){
                                if(mConfAccountEt.getText().toString()!=null && !TextUtils.isEmpty(mConfAccountEt.getText().toString())){
                                    //确认银行账户
                                    if(mAccountEt.getText().toString().equals(mConfAccountEt.getText().toString())){
                                        // With "其他银行" picked, the typed name is sent instead of
                                        // the label, and an empty name stops the submit.
                                        if (isOtherbank){
                                            if(mReceiveBankTv_other.getText().toString()!=null && !TextUtils.isEmpty(mReceiveBankTv_other.getText().toString())){
                                                mBankName=mReceiveBankTv_other.getText().toString();
                                            }else {
                                            ToastUtils.showToast(UpdateBankCardActivity.this,"收款银行名称不能为空");
                                                return;
                                            }
                                        }else {
                                            mBankName=mReceiveBankTv.getText().toString();
                                        }
                                            mBranchName=mBranchEt.getText().toString();
                                            mBankCardNo=mAccountEt.getText().toString();
                                        // Sends through whatever presenter mPresenter holds. After
                                        // a delete tap this is the replacement presenter, which
                                        // also carries the update callback.
                                        mPresenter.updateBankCard(mBankName,provinceZipcodeStr,cityZipcodeStr,mBranchName,mBankCardNo,mBankId);
                                    }else{
                                        ToastUtils.showToast(UpdateBankCardActivity.this,"确认账号错误");
                                    }
                                }else{
                                    ToastUtils.showToast(UpdateBankCardActivity.this,"确认账号不能为空");
                                }
                            }else{
                                ToastUtils.showToast(UpdateBankCardActivity.this,"银行账号不能为空");
                            }
                        }else{
                            ToastUtils.showToast(UpdateBankCardActivity.this,"支行名称不能为空");
                        }
                    }else{
                        ToastUtils.showToast(UpdateBankCardActivity.this,"开户地不能为空");
                    }
                }else{
                    ToastUtils.showToast(UpdateBankCardActivity.this,"收款银行不能为空");
                }

                break;
            default:
                break;
        }
    }

    private void showSelectLocationDialog(View v) {
        // Without data the user gets a toast and a background load is started. The dialog appears
        // only on a later tap after getBankCardProAndCitySuccess has stored the list.
        if (proAndCityList == null) {
            Toast.makeText(this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
            mPresenter.setCityCallback(UpdateBankCardActivity.this);
            mPresenter.loadProvinceAndCityList();
        } else {
            // The choice arrives in onCityChoose through the callback set just after show.
            CityChooseDialog dialog=new CityChooseDialog(this,true,null,proAndCityList);
            dialog.show();
            dialog.setCallback(this);
        }
    }

    private void popupSelectBank(View v,ArrayList<String> list){
        // A new popup is built on every tap and kept in popupWindow so the back key handler can
        // dismiss it.
        popupWindow =new OptionsPopupWindow(UpdateBankCardActivity.this);
        arrayAdapter=new SingleOptionPickerAdapter(UpdateBankCardActivity.this,list,0);
        popupWindow.setAdapter(arrayAdapter);
        popupWindow.setTitleTv("请选择银行卡");
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(View view, int options1, int option2, int option3) {
                 // options1 indexes the banks field, which is the same list onClick passes in as
                 // list.
                 mTargetStr= banks.get(options1);
                 mReceiveBankTv.setText(mTargetStr);
                // Choosing "其他银行" shows the free-text bank row and sets isOtherbank; any other
                // bank hides the row and clears the flag.
                if(mTargetStr.equals("其他银行")){
                    rl_branch_bank_other.setVisibility(View.VISIBLE);
                    isOtherbank=true;
                }else{
                    rl_branch_bank_other.setVisibility(View.GONE);
                    isOtherbank=false;

                }
            }
        });
    }

    @Override
    public void deleteBankCardSuccess() {
        LogUtils2.info(TAG+"===delete card success===");
        ToastUtils.showInfoToast(UpdateBankCardActivity.this,"删除成功");
        // Finishing on success returns the user to the previous screen.
        finish();
    }

    @Override
    public void deleteBankCardFail() {
        LogUtils2.info(TAG+"===delete card fail===");
        ToastUtils.showInfoToast(UpdateBankCardActivity.this,"删除失败，请检查网络重试");
    }

    @Override
    public void updateCardSucced() {
        ToastUtils.showToast(UpdateBankCardActivity.this,"修改银行卡成功");
        LogUtils2.info(TAG+"===update card success===");
        finish();
    }

    @Override
    public void updateCardFail() {
        ToastUtils.showToast(UpdateBankCardActivity.this,"修改银行卡失败");
        LogUtils2.info(TAG+"===update card fail===");
        // A failed update also closes the screen, right after its toast.
        finish();
    }


    @Override
    public void onCityChoose(String provinceName,String cityName , String zipCode) {
        LogUtils2.info(TAG+"===zipcode==="+zipCode);
        mProvinceStr=provinceName;
        mCityStr=cityName;
        mZipcodeStr=zipCode;
        String[]  zipCodeArr=mZipcodeStr.split(",");

        provinceZipcodeStr=zipCodeArr[0];
         cityZipcodeStr=zipCodeArr[1];
        // Empty parts are skipped and the names are joined with no separator, so a province-only
        // choice shows just the province name.
        StringBuilder sbd = new StringBuilder();
        if (!TextUtils.isEmpty(mProvinceStr)) {
            sbd.append(mProvinceStr);
        }
        if (!TextUtils.isEmpty(mCityStr)) {
            sbd.append(mCityStr);
        }
        mOpenLocTv.setText(sbd.toString());
    }
    /**
     * Reverse lookup from stored codes to display names. The result lands in mProvinceStr and
     * mCityStr for initData to show.
     */
    public void getProvinceAndCity(String provinceCode,String cityCode){
        mProvinceStr= proMap.getMap().get(provinceCode);
        mCityStr= cityMap.getMap().get(cityCode);
    }

    /**
     * The first province and its first city become the current names. Each province then adds its
     * name to mProvinceDatas, its name-to-code pair, and its array of city names. City
     * name-to-code pairs go into one flat map, so a city name shared by two provinces keeps the
     * code of the later one.
     */
    protected void initProvinceDatas(List<BankCardProvinceAndCityData> pro) {
          List<BankCardProvinceAndCityData> province = pro;
        mCurrentProviceName = province.get(0).getProvinceName();
        List<CityData> firstCitys = province.get(0).getCitys();
        if (firstCitys != null && !firstCitys.isEmpty()) {
            mCurrentCityName = firstCitys.get(0).getCityName();
        }
        mProvinceDatas = new String[province.size()];
        for (int i = 0; i < province.size(); i++) {
            mProvinceDatas[i] = province.get(i).getProvinceName();
            mProvinceDataMap.put(province.get(i).getProvinceName(), province
                    .get(i).getProvinceCode());

            List<CityData> citys = province.get(i).getCitys();
            String[] cityArray = new String[citys.size()];
            for (int j = 0; j < citys.size(); j++) {
                cityArray[j] = citys.get(j).getCityName();
                mCityDataMap.put(citys.get(j).getCityName(), citys.get(j)
                        .getCityCode());
            }
            mCitisDatasMap.put(province.get(i).getProvinceName(), cityArray);

        }
    }

    @Override
    public void getBankCardProAndCitySuccess( List<BankCardProvinceAndCityData> proAndCityList) {
        // Storing the list lets the next tap on the location row open the dialog.
        this.proAndCityList=proAndCityList;
    }

    @Override
    public void getBankCardProAndCityFail() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, an open bank picker is dismissed and cleared and the event is consumed.
        // Otherwise the event goes to the superclass.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.debug("12345", "keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow != null) {
                LogUtils2.debug("12345", "popupWindow != null");
                popupWindow.dismiss();
                popupWindow = null;
                flag = true;
            } else {
                LogUtils2.debug("12345", "onKeyDown(keyCode, event)");
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            LogUtils2.debug("12345", "nKeyDown(keyCode, event");
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

}
