/*
 * Callbacks receiving fetched bank card data, or a failure without details.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.BankCardJson;

public interface BankCardsView {
    void getBankCardSuccess(BankCardJson bankCardJson);
    void getBankCardFail();
}
