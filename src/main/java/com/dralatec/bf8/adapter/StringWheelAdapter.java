/*
 * Supplies a text wheel from a string list. The base class inflates item_content for each row and
 * puts the item text into its tempValue view.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dralatec.bf8.R;
import com.dralatec.bf8.view.WeelView.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class StringWheelAdapter extends AbstractWheelTextAdapter {

    private ArrayList<String> items;

    public StringWheelAdapter(Context context, ArrayList<String> items, int current,int maxSize, int minSize) {
        // The current item and the max and min sizes are passed straight to the base class, and
        // NO_RESOURCE is given in place of a second layout id.
        super(context, R.layout.item_content, NO_RESOURCE ,current, maxSize, minSize);
        this.items = items;
        setItemTextResource(R.id.tempValue);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        return view;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // Concatenating with "" turns a null entry into the text "null" rather than failing.
        return ""+ items.get(index);
    }

}
