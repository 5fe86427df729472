/*
 * Builds and fills the date header row of the local video list: createView inflates the header
 * layout, wires a TitleHolder through initViews and stores it as the view's tag, and bindData
 * writes the item's date text into that holder. The listener and selection calls are accepted but
 * do nothing, because a header row has no cells to pick.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfo;

import java.util.List;

public class DateTitleItemHolder extends LocalVideoItemHolder {
    protected TitleHolder titleHolder;


    protected DateTitleItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_local_date_title, null);
        initViews(v);
        v.setTag(titleHolder);
        return v;
    }

    @Override
    public void bindData(LocalDataVideoInfo item) {
        titleHolder.titleView.setText(item.getData());
    }

    @Override
    public void setSelectedList(List<LocalVideoInfo> selectedVideos){}

    @Override
    public void initViews(View root) {
        // A root that already carries a TitleHolder tag is reused without another view lookup; a
        // freshly inflated root has no tag, so a new holder is built.
        if (root.getTag() != null) {
            titleHolder = (TitleHolder) root.getTag();
        } else {
            titleHolder = new TitleHolder();
            titleHolder.titleView = (TextView) root.findViewById(R.id.local_date);
        }
    }

    private class TitleHolder {
        TextView titleView;
    }

    @Override
    public void setListener(SelectLocalVideoActivity.LocalVideoPicker listener){
    }

}
