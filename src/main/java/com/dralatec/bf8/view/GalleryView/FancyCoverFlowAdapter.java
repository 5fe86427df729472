/*
 * Turns each item from getCoverFlowItem into a FancyCoverFlowItemWrapper. A recycled wrapper gives
 * up its child as the reusable view, and the wrapper takes the item's width and height as its
 * layout params.
 */
package com.dralatec.bf8.view.GalleryView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow: each item from getCoverFlowItem is wrapped in a
 * FancyCoverFlowItemWrapper, which the cover flow scales and fades; the wrapper's child is handed
 * back for reuse.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FancyCoverFlowItemWrapper wrapper;
        View reusable = null;
        if (convertView instanceof FancyCoverFlowItemWrapper) {
            wrapper = (FancyCoverFlowItemWrapper) convertView;
            reusable = wrapper.getChildAt(0);
            // The old child is detached first, since a view that still has a parent can't be added
            // to another.
            wrapper.removeAllViews();
        } else {
            wrapper = new FancyCoverFlowItemWrapper(parent.getContext());
        }
        View item = getCoverFlowItem(position, reusable, parent);
        if (item == null) {
            throw new NullPointerException("getCoverFlowItem() returned null");
        }
        wrapper.addView(item);
        // A positive width or height here is measured exactly by
        // FancyCoverFlowItemWrapper.onMeasure; WRAP_CONTENT leaves it to the cover flow's spec.
        wrapper.setLayoutParams(item.getLayoutParams() != null
                ? new FancyCoverFlow.LayoutParams(item.getLayoutParams().width, item.getLayoutParams().height)
                : new FancyCoverFlow.LayoutParams(FancyCoverFlow.LayoutParams.WRAP_CONTENT, FancyCoverFlow.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
