/*
 * Receives either a QianliyanMethodData item on success or a failure message.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.QianliyanMethodData;

public interface QianliyanMethodView {
    void qianliyanMethodSuccess(QianliyanMethodData item);
    void qianliyanMethodFail(String content);
}
