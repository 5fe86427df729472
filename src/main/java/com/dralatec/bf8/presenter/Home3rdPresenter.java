/*
 * Backs an earnings screen covering balance, per-date level and traffic details, yesterday's
 * revenue share and withdrawal requests, each reported to Home3rdView. Every get method first
 * calls initNet, which rebuilds ProfitBalanceNet and starts a BankCardPresenter with this object
 * as its BankCardsView. That callback stores the account type that later decides the wording of
 * withdrawal errors. applyWithDraw reuses the ProfitBalanceNet from the last initNet, so one of
 * the get methods must have run first.
 */
package com.dralatec.bf8.presenter;

import android.content.Context;
import android.util.Log;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.ADProrateFenChengEntity;
import com.dralatec.bf8.model.bean.ApplyWithdrawJson;
import com.dralatec.bf8.model.bean.BankCardJson;
import com.dralatec.bf8.model.bean.ProfitBalanceEntity;
import com.dralatec.bf8.model.bean.ProfitLevelEntity;
import com.dralatec.bf8.model.bean.ProfitTrafficEntity;
import com.dralatec.bf8.model.net.ADProrateNet;
import com.dralatec.bf8.model.net.ProfitBalanceNet;
import com.dralatec.bf8.utils.L;
import com.dralatec.bf8.utils.T;
import com.dralatec.bf8.view.Home3rdView;
import com.prirotor.app.engine.net.TaskCallback;

import java.util.List;

public class Home3rdPresenter implements BankCardsView{
    private static final String TAG = Home3rdPresenter.class.getSimpleName();
    private Context context;
    private Home3rdView home3rdView;
    private ProfitBalanceNet profitBalanceNet;
    private ADProrateNet adProrateNet;
    private BankCardPresenter presenter;
    /**
     * Account type from the bank card reply. It stays -1 until getBankCardSuccess runs, and its
     * value decides which message applyWithDraw shows for code "2".
     */
    private int type=-1;
    public void setView(Context context, Home3rdView home3rdView){
        this.context = context;
        this.home3rdView = home3rdView;
    }
    /**
     * Runs before each fetch, so every fetch also starts a new bank card lookup that refreshes
     * type asynchronously.
     */
    private void initNet() {
        profitBalanceNet = new ProfitBalanceNet(context);
        presenter=new BankCardPresenter();
        presenter.setCardsView(this);
        presenter.init();
        presenter.getBankCard();

    }

    /**
     * Failures show a short Toast through the application context and log the error message.
     */
    public void getProfitBalanceInfo() {
        initNet();
        profitBalanceNet.getProfitBalanceInfo(new TaskCallback<ProfitBalanceEntity>() {
            @Override
            public void onSuccess(ProfitBalanceEntity profitBalanceEntity) {
                home3rdView.showProfitBalanceInfo(profitBalanceEntity);
            }

            @Override
            public void onError(Exception e) {
                T.showShort(BF8Application.getAppContext(), "获取可提现信息失败");
                L.i(TAG+"===error message==="+e.getMessage());
            }
        });
    }

    /**
     * date is passed to the net call unchanged; getProfitTrafficList follows the same pattern.
     */
    public void getProfitLevelList(String date) {
        initNet();
        profitBalanceNet.getProfitLevelDetails(date, new TaskCallback<List<ProfitLevelEntity>>() {
            @Override
            public void onSuccess(List<ProfitLevelEntity> profitLevelEntities) {
                home3rdView.showProfitLevelList(profitLevelEntities);
                Log.i(TAG, "===getProfitLevelList===" + profitLevelEntities.size());
            }

            @Override
            public void onError(Exception e) {
                T.showShort(BF8Application.getAppContext(), "获取稿费补贴信息失败");
                L.i(TAG + "===error message===" + e.getMessage());
            }
        });
    }

    public void getProfitTrafficList(String date) {
        initNet();
        profitBalanceNet.getProfitTrafficDetails(date, new TaskCallback<List<ProfitTrafficEntity>>() {
            @Override
            public void onSuccess(List<ProfitTrafficEntity> profitTrafficEntities) {
                home3rdView.showProfitTrafficList(profitTrafficEntities);
                Log.i(TAG, "===getProfitLevelList===" + profitTrafficEntities.size());
            }

            @Override
            public void onError(Exception e) {
                T.showShort(BF8Application.getAppContext(), "获取流量补贴信息失败");
                L.i(TAG + "===error message===" + e.getMessage());

            }
        });
    }

    /**
     * Status 1 lets the view go on to the withdrawal step; any other status shows the server's
     * message instead.
     */
    public void applyWithDraw() {

        profitBalanceNet.applyWithdraw(new TaskCallback<ApplyWithdrawJson>() {
            @Override
            public void onSuccess(ApplyWithdrawJson applyWithdrawJson) {
                if(applyWithdrawJson.getStatus()!=1){
                    home3rdView.showMessage(applyWithdrawJson.getMessage());
                }else {
                    home3rdView.canGoToWithdraw(applyWithdrawJson.getStatus());
                }

            }

            @Override
            public void onError(Exception e) {
                // Failure codes arrive as the exception message. String.valueOf turns a null
                // message into "null", so the switch does not throw and falls to the default case.
                // For code "2", types 0 and 1 share one message, while -1 (bank card not yet
                // loaded) or any other value gets a different one.
                switch (String.valueOf(e.getMessage())){
                    case "2":
                        Log.i(TAG, "onError:   type========="+type);
                        if (type==0){
                            home3rdView.showMessage("资金不足50元不能提现");
                        }else if (type==1){
                            home3rdView.showMessage("资金不足50元不能提现");
                        }else{
                            home3rdView.showMessage("获取账户类型失败");
                        }
                        break;
                    case "3":
                        home3rdView.showMessage("有未完成的提现申请");
                        break;
                    case "4":
                        home3rdView.showMessage("提现失败");
                        break;
                    case "6":
                        home3rdView.showMessage("公司用户只允许1-10号提现");
                        break;
                    case "8":
                        home3rdView.showMessage("请联系商务QQ:100000000");
                        break;
                    case "15":
                        home3rdView.showMessage("请查看APP下载业务规则");
                        break;
                    default:
                        home3rdView.showMessage("提现失败");
                        break;
                }
            }
        });
    }

    /**
     * The same date is used as both start and end of the range. The view is updated only when
     * exactly one entry returns, so a list of 0 or 2 entries changes nothing, and errors are
     * ignored.
     */
    public void getYestodayMoney(String date) {
        adProrateNet = new ADProrateNet(context, date, date, new TaskCallback<List<ADProrateFenChengEntity>>() {
            @Override
            public void onSuccess(List<ADProrateFenChengEntity> adProrateFenChengEntity) {
                if(adProrateFenChengEntity.size()==1){
                    home3rdView.showYestodayMoney(adProrateFenChengEntity.get(0).getPrice());
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void getBankCardSuccess(BankCardJson bankCardJson) {
        type = bankCardJson.getType();
        Log.i(TAG, "getBankCardSuccess:  type========="+type);
    }

    @Override
    public void getBankCardFail() {
        Log.i(TAG, "getBankCardFail: =======");
    }
}
