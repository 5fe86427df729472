/*
 * Feeds a list of strings into a popup picker that shows a single wheel. setPicker hides the
 * second and third wheels, loads the list into the first one and selects the starting index.
 * getOption1Data then maps a wheel position back to its string, and the other two columns always
 * yield null.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.view.popup.OptionsAdapter;

import java.util.List;

public class ArrayOptionsAdapter extends OptionsAdapter {

    private List<String> mList;
    private int mIndex;

    public ArrayOptionsAdapter(Context context, List<String> list, int index) {
        super(context);
        mList = list;
        mIndex = index;
    }

    @Override
    public void setPicker() {
        mOption1.setVisibility(View.VISIBLE);
        mOption2.setVisibility(View.GONE);
        mOption3.setVisibility(View.GONE);

        mOption1.setAdapter(new ListWheelAdapter<String>(mList, mList.size()));
        // An index at or past the end of the list falls back to the first entry; for example,
        // index 5 with three items selects item 0.
        if (mIndex < mList.size()) {
            mOption1.setCurrentItem(mIndex);
        } else {
            mOption1.setCurrentItem(0);
        }
    }

    @Override
    public String getOption1Data(int index) {
        // Positions outside the list give null instead of throwing.
        if (index >= 0 && index < mList.size()) {
            return mList.get(index);
        } else {
            return null;
        }
    }

    @Override
    public String getOption2Data(int index) {
        return null;
    }

    @Override
    public String getOption3Data(int index) {
        return null;
    }
}
