/*
 * Callbacks for reporting a fetched red-point status or a failure.
 */
package com.dralatec.bf8.presenter;

public interface UpdateRedPointView {
    public void updateRedPointSuccess(Integer num);
    public void updateRedPointFail();
}
