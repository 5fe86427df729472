/*
 * Callbacks reporting whether deleting a bank card succeeded or failed.
 */
package com.dralatec.bf8.presenter;

public interface BankCardDeleteView {
    void deleteBankCardSuccess();
    void deleteBankCardFail();
}
