/*
 * Callbacks for a mobile binding: a result code on success, nothing on failure.
 */
package com.dralatec.bf8.presenter;

public interface BindMobileView {
    void bindMobileSuccess(int code);
    void bindMobileFail();
}
