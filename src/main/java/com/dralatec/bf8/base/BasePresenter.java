package com.dralatec.bf8.base;

/**
 * The presenter type of the login contracts: one entry point that starts the presenter's work.
 */
public interface BasePresenter {

    void execute();
}
