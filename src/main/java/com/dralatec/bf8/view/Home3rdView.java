/*
 * Callbacks for the profit tab: the balance or its failure message, the rank and traffic lists,
 * yesterday's income, a general message, and a withdraw status whose values aren't defined here.
 */
package com.dralatec.bf8.view;

import com.dralatec.bf8.model.bean.ProfitBalanceEntity;
import com.dralatec.bf8.model.bean.ProfitLevelEntity;
import com.dralatec.bf8.model.bean.ProfitTrafficEntity;

import java.util.List;

/**
 * What the profit tab (Home3rdFragment) shows: the balance, the month lists by rank or by traffic,
 * yesterday's income and whether a withdrawal may start.
 */
public interface Home3rdView {
    void showProfitBalanceInfo(ProfitBalanceEntity entity);

    void showProfitBalanceInfoFail(String msg);

    void showProfitLevelList(List<ProfitLevelEntity> list);

    void showProfitTrafficList(List<ProfitTrafficEntity> list);

    void showYestodayMoney(double money);

    void showMessage(String msg);

    void canGoToWithdraw(int status);
}
