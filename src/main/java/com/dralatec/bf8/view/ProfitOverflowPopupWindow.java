/*
 * Builds a focusable, wrap-content popup from the overflow layout and routes all three clickable
 * views to one caller-supplied listener.
 */
package com.dralatec.bf8.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralatec.bf8.R;

/**
 * The profit tab's overflow menu: withdrawal history and bank cards. Each entry and the area
 * around them go to the caller's click listener, which tells them apart by id.
 */
public class ProfitOverflowPopupWindow extends PopupWindow {

    public ProfitOverflowPopupWindow(Activity context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_profit_overflow, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        root.findViewById(R.id.popup_get_money_history).setOnClickListener(listener);
        root.findViewById(R.id.popup_bank_card).setOnClickListener(listener);
        root.findViewById(R.id.popup_finish).setOnClickListener(listener);
        // Outside touches plus a non-null background let a tap outside the popup dismiss it;
        // ColorDrawable(0) is fully transparent, so the layout's own look is unchanged.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
