/*
 * Declares an empty presenter contract and an empty view contract that add no methods to
 * BasePresenter and Marker.
 */
package com.dralatec.bf8.login;

import com.dralatec.bf8.base.BasePresenter;
import com.dralatec.bf8.callback.Marker;

public interface LoginContract {

    interface Presenter extends BasePresenter {

    }

    interface View2 extends Marker {

    }

}
