/*
 * Shows a date picker popup. It hands a DatePickerAdapter built for the given year range to
 * OptionsPopupWindow and sets both sizes to -1, which is ViewGroup.LayoutParams.MATCH_PARENT.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;

import com.dralatec.bf8.adapter.DatePickerAdapter;

import java.util.Calendar;

public class DatePopupWindow extends OptionsPopupWindow {
    private DatePickerAdapter adapter;

    public DatePopupWindow(Context context, final int START_YEAR, final int END_YEAR) {
        super(context);

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);

        adapter = new DatePickerAdapter(mContext,START_YEAR,END_YEAR);
        setAdapter(adapter);

        setWidth(-1);
        setHeight(-1);
    }
}
