/*
 * Date picker popup built on DateOptionsAdapter that hides the third wheel after the parent has
 * set up all its columns.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.view.popup.DateOptionsAdapter;

public class DatePopupAdapter extends DateOptionsAdapter {
    public DatePopupAdapter(Context context) {
        super(context);
    }

    public DatePopupAdapter(Context context, int startYear, int endYear) {
        // Builds the picker over the years 2010 to 2030.
        super(context, 2010, 2030);
    }

    @Override
    public void setPicker() {
        super.setPicker();
        // This runs after super.setPicker, so it overrides the parent's visibility setting for
        // this wheel.
        mOption3.setVisibility(View.GONE);
    }
}
