/*
 * Receives the number from a red-point update, or a failure without detail.
 */
package com.dralatec.bf8.presenter;

public interface RedPointUpdateView {
    void updateRedPointSuccess(Integer result);
    void updateRedPointFail();
}
