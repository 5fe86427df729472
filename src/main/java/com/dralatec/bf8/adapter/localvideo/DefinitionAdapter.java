/*
 * Lists the available playback definitions as tappable text labels and highlights the selected
 * one. Each row maps a definition code to a label. A tap notifies the registered listener and then
 * moves the highlight. The selection is kept both as an index, used when rows are rebuilt, and as
 * the set of views currently painted as selected, so a tap can repaint old highlights without a
 * full refresh.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.PlayVideoInfoNew;
import com.dralatec.common.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DefinitionAdapter extends BaseAdapter {
    private static final String TAG = DefinitionAdapter.class.getSimpleName();
    private List<PlayVideoInfoNew> infoList = new ArrayList<PlayVideoInfoNew>();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * A row index, not a definition code. It stays 0 until setPosition or a tap changes it.
     */
    private int selectPosition = 0;
    /**
     * Views painted in the selected colour. setSelectItem repaints them all as unselected and
     * empties the set before highlighting the tapped view.
     */
    HashSet<View> mSelectedContentViewset = new HashSet<>();
    private TextView mDefinitionTv;
    private OnItemClickListener listen;

    public DefinitionAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = layoutInflater.inflate(R.layout.definition_text, null);
        }
        mDefinitionTv = (TextView) contentView.findViewById(R.id.defition_text);
        final PlayVideoInfoNew info = infoList.get(position);
        LogUtils2.debug(TAG,"str="+info.getDefinition());
        if(null!=info){
            String str = "";
            // Codes 31, 21, 1 and 2 have labels. Any other code shows empty text.
            if (info.getDefinition() == 31) {
                str = "原画";
            } else if (info.getDefinition() == 21) {
                str = "超清";
            } else if (info.getDefinition() == 1) {
                str = "高清";
            } else if (info.getDefinition() == 2) {
                str = "流畅";
            }
            mDefinitionTv.setText(str);
            mDefinitionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called without a null check, so a listener must be registered through
                    // setOnChangeItemClickListener before any tap. It runs before the highlight
                    // moves.
                    listen.onItemClick(info);
                    setSelectItem(position, v);
                }
            });
            // Every bind repaints from selectPosition, so a recycled row never keeps a stale
            // colour.
            if (selectPosition == position) {
                adjustSelectedContentView(mDefinitionTv);
            } else {
                adjustUnSelectedContentView(mDefinitionTv);
            }
        }
        return contentView;
    }

    public void setInfoList(List<PlayVideoInfoNew> list) {
        infoList.clear();
        infoList.addAll(list);
        LogUtils2.debug("DefinitionAdapter","listsize="+list.size());
        LogUtils2.debug("DefinitionAdapter","infoListsize="+infoList.size());
        notifyDataSetChanged();
    }

    /**
     * Takes a definition code and stores the index of the matching entry. With duplicates the last
     * match wins, and with no match the old selection stays. It does not refresh, so the change
     * shows on the next bind.
     */
    public void setPosition(int position) {
        for (int i = 0; i < infoList.size(); i++) {
            if (position == infoList.get(i).getDefinition()) {
                this.selectPosition = i;

            }
        }

    }

    /**
     * Receives the tapped TextView itself. findViewById called on a view whose own id matches
     * returns that view, so the adjust helpers work on either a row or its label.
     */
    public void setSelectItem(int selectPosition, View views) {
        LogUtils2.info(TAG,"setSelectItem view ？" + views);
        LogUtils2.info(TAG,"setSelectItem selectPosition ？" + selectPosition);
        this.selectPosition = selectPosition;
        for (View view : mSelectedContentViewset) {
            adjustUnSelectedContentView(view);
        }
        mSelectedContentViewset.clear();
        adjustSelectedContentView(views);
    }

    private void adjustUnSelectedContentView(View view) {
        TextView bgContent_tv = (TextView) view.findViewById(R.id.defition_text);
        bgContent_tv.setTextColor(context.getResources().getColor(R.color.transparent_white));
    }

    private void adjustSelectedContentView(View view) {
        TextView bgContent_tv = (TextView) view.findViewById(R.id.defition_text);
        bgContent_tv.setTextColor(context.getResources().getColor(R.color.definition_color));
        mSelectedContentViewset.add(view);
    }

    /**
     * 自定义接口，用于回调点击事件
     */
    public interface OnItemClickListener {

        void onItemClick(PlayVideoInfoNew info);
    }

    public void setOnChangeItemClickListener(OnItemClickListener listen) {
        this.listen = listen;
    }
}
