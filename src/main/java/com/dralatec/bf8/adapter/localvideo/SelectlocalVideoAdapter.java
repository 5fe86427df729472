/*
 * Lists local video rows of two kinds in a ListView and hands row building and binding to
 * LocalVideoItemHolder. Each getView makes a fresh holder for the row's type and attaches it to a
 * new or recycled view. It then passes the holder the row data, the current checked list and the
 * picker callback.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectlocalVideoAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    protected Context mContext;
    protected LayoutInflater inflater;
    private List<LocalDataVideoInfo> rowModelList = new ArrayList<>();
    /**
     * Copied in by setCheckList and given to every holder, so each row can see which videos are
     * checked.
     */
    private List<LocalVideoInfo> checkList = new ArrayList<>();
    private SelectLocalVideoActivity.LocalVideoPicker back;
    private LocalVideoItemHolder localVideoItemHolder;
    private String TAG = SelectlocalVideoAdapter.class.getSimpleName();
    public SelectlocalVideoAdapter(Context Mcontext, SelectLocalVideoActivity.LocalVideoPicker back) {
        inflater = (LayoutInflater) Mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = Mcontext;
        this.back = back;
    }
    public void updateLocalVideo(List<LocalDataVideoInfo> list) {
        rowModelList.clear();
        rowModelList.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return rowModelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row model.
        return position;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, and this field keeps only the most recent one.
        localVideoItemHolder = LocalVideoItemHolder.create(getItemViewType(position),mContext);
        // A null convertView is replaced by the view createView returns. A recycled view is handed
        // to initViews instead.
        if (convertView == null) {
            convertView = localVideoItemHolder.createView();
        }else{
            localVideoItemHolder.initViews(convertView);
        }
        LocalDataVideoInfo localDataVideoInfo = rowModelList.get(position);
        localVideoItemHolder.bindData(localDataVideoInfo);
        localVideoItemHolder.setSelectedList(checkList);
        localVideoItemHolder.setListener(back);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which only yields 0 or 1, so each recycled view comes back
        // for a row of its own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Model types other than 0 and 1 fall back to type 0.
        int type = 0;
        LocalDataVideoInfo model = rowModelList.get(position);
        if(model.getType()==0){
            type = 0;
        }
        if(model.getType()==1){
            type = 1;
        }
        return type;
    }

    public void setCheckList(List<LocalVideoInfo> checkList) {
        this.checkList.clear();
        this.checkList.addAll(checkList);
        notifyDataSetChanged();
    }
}
