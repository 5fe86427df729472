/*
 * Subclasses supply three hooks and never write getView themselves: the layout id, a holder built
 * from a freshly inflated row, and a bind step that receives the position, the row and its holder.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter base that recycles rows through a holder. A row is inflated from getLayoutId()
 * once, its holder is built by getViewHolder and kept as the row's tag, and every bind goes to
 * updateView. When updateView returns null the recycled row itself is shown.
 */
public abstract class OptimizedAdapter extends BaseAdapter {

    /** Marker for the per-row view holders of subclasses. */
    public interface ItemHolder {
    }

    protected Context mContext;
    private LayoutInflater mInflater;

    public OptimizedAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    protected abstract int getLayoutId();

    protected abstract View updateView(int position, View convertView, ItemHolder holder);

    protected abstract ItemHolder getViewHolder(View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A recycled row whose tag is not an ItemHolder is treated like no row at all and replaced
        // by a fresh inflation, so a holder always matches its row.
        if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the list adds the returned view itself.
            convertView = mInflater.inflate(getLayoutId(), parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        View view = updateView(position, convertView, holder);
        return view != null ? view : convertView;
    }
}
