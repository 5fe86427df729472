/*
 * Callbacks reporting whether saving a bank card succeeded or failed.
 */
package com.dralatec.bf8.presenter;

public interface BankCardSaveView {

    void saveBankCardSuccess();

    void saveBankCardFail();
}
