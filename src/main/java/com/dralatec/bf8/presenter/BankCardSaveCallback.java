/*
 * Tells the caller whether saving a bank card succeeded or failed.
 */
package com.dralatec.bf8.presenter;

public interface BankCardSaveCallback {
    void saveBankCardSuccess();
    void saveBankCardFail();
}
