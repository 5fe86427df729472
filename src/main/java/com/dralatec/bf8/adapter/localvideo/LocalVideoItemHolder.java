/*
 * Defines the common contract for row holders in the local video list, plus a factory that picks
 * the concrete holder by view type. A caller creates a holder, calls createView (which runs
 * initViews), hands it the picker listener and the shared selection list, and then calls bindData
 * for each item.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.view.View;

import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfo;

import java.util.List;

public abstract class LocalVideoItemHolder {
    public static final int TYPE_DATE_TITLE = 0;
    public static final int TYPE_VIDEO_LIST = 1;
    public static final int TYPE_EXTRA = 2;

    protected final Context context;

    protected LocalVideoItemHolder(Context context) {
        this.context = context;
    }

    /**
     * Only TYPE_DATE_TITLE and TYPE_VIDEO_LIST produce a holder; TYPE_EXTRA or any other value
     * returns null.
     */
    public static LocalVideoItemHolder create(int viewType, Context context) {
        LocalVideoItemHolder holder = null;
        switch (viewType) {
            case TYPE_DATE_TITLE:
                holder = new DateTitleItemHolder(context);
                break;
            case TYPE_VIDEO_LIST:
                holder = new VideoListItemHolder(context);
                break;
        }
        return holder;
    }

    public abstract View createView();

    public abstract void initViews(View root);

    public abstract void setListener(SelectLocalVideoActivity.LocalVideoPicker listener);

    public abstract void bindData(LocalDataVideoInfo item);

    public abstract void setSelectedList(List<LocalVideoInfo> selectedVideos);
}
