/*
 * Narrows the base date picker to year and month: setPicker builds the wheels through the
 * superclass, hides the third wheel and scrolls the first two to the stored selection.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.view.popup.DateOptionsAdapter;

public class DatePickerAdapter extends DateOptionsAdapter {
    private int selectedYear;
    private int selectedMonth;

    public DatePickerAdapter(Context context) {
        super(context);
    }

    public DatePickerAdapter(Context context, int selectedYear, int selectedMonth) {
        super(context, 2010, 2030);

        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
    }

    @Override
    public void setPicker() {
        super.setPicker();

        mOption3.setVisibility(View.GONE);
        // Index 0 is taken to be 2010, the first bound given to super, so 2015 lands on 5. The
        // month is 1-based, so 3 becomes index 2.
        mOption1.setCurrentItem(selectedYear - 2010);
        mOption2.setCurrentItem(selectedMonth - 1);
    }
}
