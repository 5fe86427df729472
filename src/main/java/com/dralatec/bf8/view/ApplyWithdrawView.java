/*
 * Callback contract through which a presenter reports an integer result code or a text message to
 * a view.
 */
package com.dralatec.bf8.view;

public interface ApplyWithdrawView {

    void showApplyWithdrawResult(int operate);

    void showMessage(String message);

}
