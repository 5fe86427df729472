/*
 * Base listener whose onCancel does nothing; subclasses implement success and error.
 */
package com.sohu.netlib;

public abstract class AbstractResponseListener implements ResponseListener {

    public AbstractResponseListener() {
    }

    @Override
    public void onCancel() {

    }

}
