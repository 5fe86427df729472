/*
 * Receives either H265 type data or a failure signal from H265TypePresenter.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.model.bean.H265typtData;

public interface H265TypeView {
    void showH265Data(H265typtData  h265Data);
    void showH265Error();
}
