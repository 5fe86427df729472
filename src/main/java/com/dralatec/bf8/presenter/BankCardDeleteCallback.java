/*
 * Tells the caller whether a bank card delete request succeeded or failed.
 */
package com.dralatec.bf8.presenter;

public interface BankCardDeleteCallback {
    void deleteBankCardSuccess();
    void deleteBankCardFail();
}
