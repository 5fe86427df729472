/*
 * Holds one warning on/off flag, which is false until setOpenWarn(true) is called.
 */
package com.dralatec.bf8.model.bean;

public class WarnStateEntity {

    private boolean isOpenWarn;

    public boolean isOpenWarn() {
        return isOpenWarn;
    }

    public void setOpenWarn(boolean openWarn) {
        isOpenWarn = openWarn;
    }
}
