/*
 * Callbacks reporting whether updating a bank card succeeded or failed.
 */
package com.dralatec.bf8.presenter;

public interface BankCardUpdateView {
    void updateCardSucced();
    void updateCardFail();
}
