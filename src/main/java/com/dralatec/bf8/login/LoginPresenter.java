/*
 * Keeps the non-null view it is built with and implements execute as a no-op, so calling it has no
 * effect.
 */
package com.dralatec.bf8.login;

import android.support.annotation.NonNull;

public class LoginPresenter implements LoginContract.Presenter {

    private static final String TAG = LoginPresenter.class.getSimpleName();

    @NonNull
    private final LoginContract.View2 view;

    public LoginPresenter(@NonNull LoginContract.View2 view) {
        this.view = view;
    }

    @Override
    public void execute() {

    }



}
