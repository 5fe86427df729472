/*
 * Base for adapters that configure the three WheelView columns of an options picker.
 * setOptionsView must supply the wheels before any other method is called, since each method uses
 * all three fields. Subclasses provide each column's text and setPicker. The defaults clear the
 * labels, turn off cyclic scrolling and apply one scaled text size.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;

import com.prirotor.app.engine.log.BfLog;
import com.prirotor.picker.WheelView;
import com.prirotor.scaleview.ScaleUtils;

public abstract class OptionsAdapter {
    private static final String TAG = "OptionsAdapter";

    protected WheelView mOption1;
    protected WheelView mOption2;
    protected WheelView mOption3;

    protected Context mContext;

    public OptionsAdapter(Context context) {
        mContext = context;
    }

    public void setOptionsView(WheelView option1, WheelView option2, WheelView option3) {
        mOption1 = option1;
        mOption2 = option2;
        mOption3 = option3;
    }

    public void setLabels() {
        mOption1.setLabel("");
        mOption2.setLabel("");
        mOption3.setLabel("");
    }

    public void setCyclic() {
        mOption1.setCyclic(false);
        mOption2.setCyclic(false);
        mOption3.setCyclic(false);
    }

    /**
     * Scales 35 through ScaleUtils and writes the result into each wheel's TEXT_SIZE field.
     */
    public void setTextSize() {
        int textSize = ScaleUtils.getInstance().scale(35.0F);

        BfLog.debug(TAG, "Wheel text size : " + textSize);

        mOption1.TEXT_SIZE = textSize;
        mOption2.TEXT_SIZE = textSize;
        mOption3.TEXT_SIZE = textSize;
    }

    public abstract String getOption1Data(int index);

    public abstract String getOption2Data(int index);

    public abstract String getOption3Data(int index);

    public abstract void setPicker();
}
