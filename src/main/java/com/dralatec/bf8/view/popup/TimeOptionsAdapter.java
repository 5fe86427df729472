/*
 * Sets up a two-wheel hour and minute picker on the OptionsAdapter base. setPicker shows the first
 * two wheels with numeric ranges and hides the third, the getOptionNData methods turn a selected
 * index back into text, and setLabels puts the hour and minute unit names next to the wheels.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.R;
import com.prirotor.picker.NumericWheelAdapter;

/**
 * 用于选择时间
 */
public class TimeOptionsAdapter extends OptionsAdapter {

    public TimeOptionsAdapter(Context context) {
        super(context);
    }

    @Override
    public void setPicker() {
        mOption1.setVisibility(View.VISIBLE);
        mOption2.setVisibility(View.VISIBLE);
        mOption3.setVisibility(View.GONE);
        // Hours run from 0 to 23 and minutes from 0 to 59, and both wheels start at 0, so a wheel
        // index equals the value shown.
        mOption1.setAdapter(new NumericWheelAdapter(0, 23));
        mOption2.setAdapter(new NumericWheelAdapter(0, 59));
    }

    @Override
    public String getOption1Data(int index) {
        // Index 7 gives "7", with no zero padding.
        return "" + index;
    }

    @Override
    public String getOption2Data(int index) {
        return "" + index;
    }

    @Override
    public String getOption3Data(int index) {
        // The third wheel is hidden, so it supplies no text.
        return null;
    }

    @Override
    public void setLabels() {
        mOption1.setLabel(mContext.getString(R.string.hours));
        mOption2.setLabel(mContext.getString(R.string.minutes));
    }

}
