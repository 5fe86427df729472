/*
 * Turns the three-wheel options picker into a single-list picker. setPicker shows only the first
 * wheel, fills it from the string list and selects the stored index. The data getters answer only
 * for that wheel.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.view.popup.OptionsAdapter;

import java.util.List;

public class SingleOptionPickerAdapter extends OptionsAdapter {
    private List<String> items;
    private int selectedIndex;

    public SingleOptionPickerAdapter(Context context, List<String> items, int selectedIndex) {
        super(context);
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void setPicker() {
        mOption1.setVisibility(View.VISIBLE);
        mOption2.setVisibility(View.GONE);
        mOption3.setVisibility(View.GONE);
        // The visible count equals the list size, so the whole list is offered as visible rows.
        mOption1.setAdapter(new ListWheelAdapter<>(items,items.size()));

        // An index at or past the end falls back to the first entry. A negative index is passed on
        // unchanged.
        if((selectedIndex) < items.size()){
            mOption1.setCurrentItem(selectedIndex);
        }else {
            mOption1.setCurrentItem(0);
        }
    }

    @Override
    public String getOption1Data(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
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
