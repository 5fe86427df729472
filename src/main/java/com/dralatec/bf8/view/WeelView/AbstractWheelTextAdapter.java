/*
 * Serves the wheel's rows as text views. getItem inflates or reuses a row, finds its TextView,
 * fills it from the subclass's getItemText and sizes it by whether the index equals currentIndex.
 * The wheel updates currentIndex through setCurrentIndex before rebuilding, which is how the
 * selected row grows. Text sizes are resolved once in the constructor, and registered observers
 * are only stored here, never notified.
 */
package com.dralatec.bf8.view.WeelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the wheel's text adapters: each item is a layout (or a bare TextView) showing
 * getItemText(index). The item at the current index is drawn at the large size, the others at
 * the small one. Every text view handed out is kept, so a caller can restyle them (getTestViews).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int currentIndex;
    private final float maxSize;
    private final float minSize;
    /**
     * Holds the text views handed out by getItem, each added once; reused views are not added a
     * second time.
     */
    private final ArrayList<View> arrayList = new ArrayList<View>();
    /**
     * Created on the first registration, so it stays null for an adapter nobody observes.
     */
    private List<DataSetObserver> observers;

    /**
     * maxSize and minSize are text sizes in sp, or dimen resource ids whose value is used.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxSize, int minSize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxSize = toSp(context, maxSize);
        this.minSize = toSp(context, minSize);
        inflater = LayoutInflater.from(context);
    }

    private static float toSp(Context context, int size) {
        // Values with any of the top eight bits set are taken as resource ids, since plain sp
        // sizes are small numbers. The dimension in pixels is converted back to sp by the scaled
        // density, e.g. 36 px at density 2.0 gives 18.
        if ((size >>> 24) != 0) {
            android.content.res.Resources r = context.getResources();
            return r.getDimension(size) / r.getDisplayMetrics().scaledDensity;
        }
        return size;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ArrayList<View> getTestViews() {
        return arrayList;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            // contains is a linear search that keeps the list free of duplicates as the wheel
            // passes views back for reuse.
            if (!arrayList.contains(textView)) {
                arrayList.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // With currentIndex 2, item 2 gets maxSize and items 1 and 3 get minSize; setTextSize
            // with one argument takes sp.
            textView.setTextSize(index == currentIndex ? maxSize : minSize);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Padding rows above the first item and below the last get no view unless one is passed
        // in; the wheel passes null, so those rows stay empty.
        return convertView;
    }

    private TextView getTextView(View view, int textResource) {
        // With NO_RESOURCE the row layout itself must be the TextView; otherwise the id is looked
        // up inside it, and anything that isn't a TextView gives null.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        }
        View v = textResource != NO_RESOURCE ? view.findViewById(textResource) : null;
        return v instanceof TextView ? (TextView) v : null;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == NO_RESOURCE) {
            return null;
        }
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
