/*
 * Supplies rows for a list of MessageEntity items through OptimizedAdapter's hooks. getLayoutId
 * names the item_message row layout, getViewHolder looks up the title, message and time views in a
 * row view, and updateView fills that holder for one position. The list is kept by reference, not
 * copied, so later edits to it reach getCount and getItem directly.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.MessageEntity;

import java.util.List;

public class MessageAdapter extends OptimizedAdapter {
    private String TAG = MessageAdapter.class.getSimpleName();
    private List<MessageEntity> mList;
    private String mContent;

    public MessageAdapter(Context context,List<MessageEntity> list) {
        super(context);
        mContext = context;
        mList = list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_message;
    }

    @Override
    protected View updateView(int position, View convertView, ItemHolder savedHolder) {
        MessageViewHolder holder = (MessageViewHolder) savedHolder;
        // mContent is scratch shared by every call and only holds the row being bound. Tag removal
        // runs only when an opening <p> is present, so text holding just </p> keeps it.
        mContent = mList.get(position).getContent();
        if(mContent.contains("<p>")){
            mContent = mContent.replaceAll("<p>", "");
            mContent = mContent.replaceAll("</p>", "");
        }
        holder.messageTv.setText(mContent);
        holder.titleTv.setText(mList.get(position).getTitle());
        // Only the first 16 characters of the time string are shown; a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.createTimeTv.setText(mList.get(position).getCreateTime().substring(0, 16));
        return null;
    }

    @Override
    protected MessageViewHolder getViewHolder(View convertView) {
        // Without a row view there is nothing to search, so no holder is made.
        if (convertView == null) {
            return null;
        }
        MessageViewHolder holder = new MessageViewHolder();
        holder.titleTv = getViewFromParent((ViewGroup) convertView, R.id.tv_title);
        holder.messageTv = getViewFromParent((ViewGroup) convertView, R.id.tv_message);
        holder.createTimeTv = getViewFromParent((ViewGroup) convertView, R.id.tv_create_time);
        return holder;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MessageViewHolder implements ItemHolder {
        TextView titleTv;
        TextView messageTv;
        TextView createTimeTv;
    }

    /**
     * Unchecked cast whose type comes from the assignment target, so a view of another type fails
     * with ClassCastException where the result is assigned.
     */
    private <E> E getViewFromParent(View parentView, int id) {
        return (E) parentView.findViewById(id);
    }
}
