/*
 * Tells the caller whether a bank card update request succeeded or failed.
 */
package com.dralatec.bf8.presenter;

public interface BankCardUpdateCallback {
    void updateCardSucced();
    void updateCardFail();
}
