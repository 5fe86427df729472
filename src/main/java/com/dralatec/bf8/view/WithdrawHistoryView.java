/*
 * Screen callbacks for showing a message and a list of WithdrawHistoryEntity items.
 */
package com.dralatec.bf8.view;

import com.dralatec.bf8.model.bean.WithdrawHistoryEntity;

import java.util.List;

public interface WithdrawHistoryView {

	void showMessage(String msg);
	
	void showWithdrawHistoryList(List<WithdrawHistoryEntity> list);
}
