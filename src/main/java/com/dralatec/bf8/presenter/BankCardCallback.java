/*
 * Callback through which a bank card list result, or its failure, reaches the caller.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.BankCardJson;

public interface BankCardCallback {
    void getBankCardSuccess(BankCardJson data);
    void getBankCardFail();
}
