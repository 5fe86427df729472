/*
 * Drives the earnings screen: balance, per-date level and traffic details, withdrawal requests and
 * the previous day's share amount, each reported to a Home3rdView. initView must supply the
 * context and view first. Each balance or detail load rebuilds the network helper and a
 * BankCardPresenter. That presenter loads the bank card list and reports back through the
 * BankCardCallback methods here, which store the card type. applyWithdraw reuses the helper built
 * by an earlier load and uses the stored card type to choose one of its error messages.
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
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.Home3rdView;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class ProfitPresenter implements BankCardCallback {
    private final static String TAG = ProfitPresenter.class.getSimpleName();
    private ProfitBalanceNet balanceNet;
    private Context context;
    private Home3rdView view;
    private ADProrateNet proRateNet;
    private BankCardPresenter loader;
    /**
     * Card type from the last successful bank card load; -1 means no answer has arrived, and it
     * stays -1 if the load fails.
     */
    private int bankCardType = -1;

    public ProfitPresenter() {
    }

    public void initView(Context context, Home3rdView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Replaces both helpers on every call, so each load method also starts a new bank card list
     * request.
     */
    private void initNets() {
        balanceNet = new ProfitBalanceNet(context);
        loader = new BankCardPresenter();
        loader.setBankCardCallback(this);
        loader.initNet();
        loader.loadBankCardList();
    }

    public void loadProfitBalance() {
        initNets();
        balanceNet.getProfitBalanceInfo(new Callback<ProfitBalanceEntity>() {
            @Override
            public void onSuccess(ProfitBalanceEntity response) {
                view.showProfitBalanceInfo(response);

            }

            @Override
            public void onError(Exception error) {
                ToastUtils.show(BF8Application.getAppContext(), "获取可提现信息失败");
                view.showProfitBalanceInfoFail("获取可提现信息失败");
                LogUtils2.info(TAG + "===error message===" + error.getMessage());
            }
        });
    }

    public void loadProfitLevels(String date) {
        initNets();
        balanceNet.getProfitLevelDetails(date, new Callback<List<ProfitLevelEntity>>() {
            @Override
            public void onSuccess(List<ProfitLevelEntity> response) {
                view.showProfitLevelList(response);
                Log.i(TAG, "===getProfitLevelList===" + response.size());
            }

            @Override
            public void onError(Exception error) {
                ToastUtils.show(BF8Application.getAppContext(), "获取稿费补贴信息失败");
                LogUtils2.info(TAG + "===error message===" + error.getMessage());
            }
        });
    }

    public void loadProfitTraffic(String date) {
        initNets();
        balanceNet.getProfitTrafficDetails(date, new Callback<List<ProfitTrafficEntity>>() {
            @Override
            public void onSuccess(List<ProfitTrafficEntity> response) {
                view.showProfitTrafficList(response);
                Log.i(TAG, "===getProfitLevelList===" + response.size());
            }

            @Override
            public void onError(Exception error) {
                ToastUtils.show(BF8Application.getAppContext(), "获取流量补贴信息失败");
                LogUtils2.info(TAG + "===error message===" + error.getMessage());
            }
        });
    }

    /**
     * Needs balanceNet from an earlier load call. A status of 1 lets the view proceed to
     * withdrawal; any other status shows the server's message, or a generic failure text when that
     * message is null.
     */
    public void applyWithdraw() {
        balanceNet.applyWithdraw(new Callback<ApplyWithdrawJson>() {
            @Override
            public void onSuccess(ApplyWithdrawJson response) {
                if (response.getStatus() == 1) {
                    view.canGoToWithdraw(response.getStatus());
                } else {

                    if (response.getMessage() != null) {
                        view.showMessage(response.getMessage());
                    } else {
                        view.showMessage("提现失败");
                    }

                }
            }

            @Override
            public void onError(Exception error) {
                // The failure reason arrives as the exception message and is matched as a code
                // string. String.valueOf turns a null message into "null", which falls to the
                // default. For example, code 2 with bankCardType 0 or 1 shows the minimum-balance
                // message, while with -1 it shows the account-type failure text.
                switch (String.valueOf(error.getMessage())) {
                    case "2":
                        Log.i(TAG, "onError:   type=========" + bankCardType);
                        if (bankCardType == 0) {
                            view.showMessage("资金不足50元不能提现");
                        } else if (bankCardType == 1) {
                            view.showMessage("资金不足50元不能提现");
                        } else {
                            view.showMessage("获取账户类型失败");
                        }
                        break;
                    case "8":
                        view.showMessage("请联系商务QQ:123456789");
                        break;
                    case "15":
                        view.showMessage("请查看APP下载业务规则");
                        break;
                    case "6":
                        view.showMessage("公司用户只允许1-10号提现");
                        break;
                    case "3":
                        view.showMessage("有未完成的提现申请");
                        break;
                    case "4":
                        view.showMessage("提现失败");
                        break;
                    default:
                        view.showMessage("提现失败");
                        break;
                }
            }
        });
    }

    /**
     * Passes the same date as both range bounds, so a single day is requested. The price is shown
     * only when exactly one entry comes back, and errors are ignored.
     */
    public void loadYesterdayMoney(String date) {
        proRateNet = new ADProrateNet(context, date, date, new Callback<List<ADProrateFenChengEntity>>() {
            @Override
            public void onSuccess(List<ADProrateFenChengEntity> response) {
                if (response.size() == 1) {
                    view.showYestodayMoney(response.get(0).getPrice());
                }
            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * get bank card type when getBankCard success
     *
     * @param bankCardJson bankCardJson
     */
    @Override
    public void getBankCardSuccess(BankCardJson bankCardJson) {
        // Stores the type that applyWithdraw's error handling checks for code 2.
        bankCardType = bankCardJson.getType();
        Log.i(TAG, "getBankCardSuccess:  type=========" + bankCardType);

    }

    /**
     * get bank card fail
     */
    @Override
    public void getBankCardFail() {
        Log.i(TAG, "getBankCardFail: =======");
    }

}
