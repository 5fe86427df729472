/*
 * Receives fetched RedPointCache data, or a failure reported without detail.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.cache.RedPointCache;

public interface RedPointView {
    void getUpdateSuccess(RedPointCache cache);
    void getUpdateFail();
}
