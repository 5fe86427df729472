/*
 * Receives a SingleColumnEntity on success, or a failure carrying no detail.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.SingleColumnEntity;

public interface SingleColumnView {
    void getSingleColumnSuccess(SingleColumnEntity entity);
    void getSingleColumnFail();
}
