/*
 * Declares one no-argument void method, onDone, for callers to implement and invoke.
 */
package com.dralatec.bf8.videoedit.utils.callback;

public interface Callback {

    public void onDone();

}
