/*
 * Runs the bank card operations through one BankCardNet and forwards each outcome to its own
 * listener interface. Those operations are listing bound cards, saving, updating and deleting a
 * card, and loading the province and city list. initNet must run before any request method,
 * because each one calls straight into bankCardNet. Listeners are set independently through the
 * setters. Every handler except the province and city one skips its listener when it is null, so
 * an unset listener just drops that result.
 */
package com.dralatec.bf8.presenter;

import android.util.Log;

import com.dralatec.bf8.model.bean.BankCardJson;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.bf8.model.net.BankCardNet;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

/**
 * 银行卡绑定接口
 *
 */

public class BankCardPresenter {

    /**
     * Prefix used in the LogUtils2 and Log lines written by the handlers below.
     */
    private String TAG = BankCardPresenter.class.getSimpleName();

    private BankCardNet bankCardNet;

    private BankCardCallback bankCardCallback;              //绑定记录获取
    private BankCardSaveCallback cardSaveCallback;          //银行卡绑定
    private BankCardDeleteCallback cardDeleteCallback;      //银行卡解绑
    private BankCardUpdateCallback cardUpdateCallback;      //银行卡更新
    private BankCardCityCallback cityCallback;              //省市列表获取

    public void setBankCardCallback(BankCardCallback callback){
        this.bankCardCallback = callback;
    }

    public void setCardSaveCallback(BankCardSaveCallback saveCallback){
        this.cardSaveCallback = saveCallback;
    }

    public void setCardDeleteCallback(BankCardDeleteCallback deleteCallback){
        this.cardDeleteCallback = deleteCallback;
    }

    public void setCardUpdateCallback(BankCardUpdateCallback updateCallback){
        this.cardUpdateCallback = updateCallback;
    }

    public void setCityCallback(BankCardCityCallback callback){
        this.cityCallback = callback;
    }

    /**
     * Creates the network helper that every request method uses. Calling it again replaces the
     * helper.
     */
    public void initNet(){
        bankCardNet = new BankCardNet();
    }

    /**
     * 获取省市列表
     */
    public void loadProvinceAndCityList(){
        // Unlike the other handlers, both branches here call cityCallback without a null check, so
        // setCityCallback must be called before loadProvinceAndCityList.
        bankCardNet.getProvinceAndCityList(new Callback<List<BankCardProvinceAndCityData>>() {
            @Override
            public void onSuccess(List<BankCardProvinceAndCityData> data) {
                cityCallback.getBankCardProAndCitySuccess(data);
            }

            @Override
            public void onError(Exception e) {
                cityCallback.getBankCardProAndCityFail();
            }
        });
    }


    public void loadBankCardList(){
        // On success the card data is logged and then handed to the listener unchanged. On failure
        // the exception is dropped and the listener only learns that the load failed.
        bankCardNet.getBankCardList(new Callback<BankCardJson>() {
            @Override
            public void onSuccess(BankCardJson data) {
                if (bankCardCallback != null){
                    LogUtils2.info(TAG + "===bankCardJson===" + data);
                    bankCardCallback.getBankCardSuccess(data);

                }
            }

            @Override
            public void onError(Exception e) {
                if (bankCardCallback != null)
                    bankCardCallback.getBankCardFail();
            }
        });
    }

    public void updateBankCard(String bankUserName, String cardId, String bankName, String bankProvince, String bankCity, long id){

        // All five card fields plus id go to updateBandCard. The raw Callback's payload is
        // ignored, so any success reply counts as an update.
        bankCardNet.updateBandCard(bankUserName, cardId, bankName, bankProvince, bankCity, id, new Callback() {
            @Override
            public void onSuccess(Object data) {
                if (cardUpdateCallback != null){
                    LogUtils2.info(TAG + "===update card success===");
                    cardUpdateCallback.updateCardSucced();
                }
            }

            @Override
            public void onError(Exception e) {
                if (cardUpdateCallback != null){
                    LogUtils2.info(TAG + "===update card fail===");
                    cardUpdateCallback.updateCardFail();
                }
            }
        });
    }


    public void saveBankCard(String bankUserName, String cardId, String bankName, String bankProvince, String bankCity){
        // Same flow as updateBankCard but without an id. Any success reply triggers
        // saveBankCardSuccess, whatever its content.
        bankCardNet.saveBandCard(bankUserName, cardId, bankName, bankProvince, bankCity, new Callback() {
            @Override
            public void onSuccess(Object data) {
                if (cardSaveCallback != null)
                    cardSaveCallback.saveBankCardSuccess();
            }

            @Override
            public void onError(Exception e) {
                if (cardSaveCallback != null)
                    cardSaveCallback.saveBankCardFail();
            }
        });
    }

    public void deleteBankCard(long id){
        // Both outcomes are logged with android.util.Log before the listener, if set, is told.
        bankCardNet.deleteBandCard(id, new Callback() {
            @Override
            public void onSuccess(Object data) {
                Log.i(TAG,"===onSuccess===");
                if (cardDeleteCallback != null)
                    cardDeleteCallback.deleteBankCardSuccess();
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG,"===onError===");
                if (cardDeleteCallback != null)
                    cardDeleteCallback.deleteBankCardFail();
            }
        });
    }

}
