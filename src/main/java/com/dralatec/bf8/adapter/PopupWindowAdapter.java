/*
 * Lists plain strings in item_video_category rows for a popup, capped at five rows by getCount.
 * OptimizedAdapter's hooks split the work: getViewHolder finds the one text view in a row view,
 * and updateView writes the string at that position into it.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatec.bf8.R;

import java.util.List;

public class PopupWindowAdapter extends OptimizedAdapter {
    private String TAG = PopupWindowAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied; entries past index four are never shown.
     */
    private List<String> mContents;

    public PopupWindowAdapter(Context context, List<String> contents) {
        super(context);
        this.mContents = contents;
        this.mContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_video_category;
    }

    @Override
    protected View updateView(int position, View convertView, ItemHolder savedHolder) {
        PopupWindowViewHolder holder = (PopupWindowViewHolder) savedHolder;
        // Each row shows the entry at its own index.
        if (position == 0) {
            holder.titleTv.setText(mContents.get(0));
        } else {
            holder.titleTv.setText(mContents.get(position));
        }
        return null;
    }

    @Override
    protected PopupWindowViewHolder getViewHolder(View convertView) {
        // No row view means no views to look up, so no holder is returned.
        if (convertView == null) {
            return null;
        }
        PopupWindowViewHolder holder = new PopupWindowViewHolder();
        holder.titleTv = getViewFromParent((ViewGroup) convertView, R.id.tv_video_category);
        return holder;
    }

    @Override
    public int getCount() {
        // At most five rows are shown, and longer lists are cut to five. getItem(position)
        // returns the text that row shows.
        return mContents.size() < 5 ? mContents.size() : 5;
    }

    @Override
    public Object getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PopupWindowViewHolder implements ItemHolder {
        TextView titleTv;
    }

    /**
     * Unchecked cast whose type comes from the assignment target; a view of another type fails
     * with ClassCastException where the result is assigned.
     */
    private <E> E getViewFromParent(ViewGroup parentView, int id) {
        return (E) parentView.findViewById(id);
    }

}
