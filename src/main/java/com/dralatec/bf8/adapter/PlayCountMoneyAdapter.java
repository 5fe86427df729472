/*
 * Shows one row per PlayCountMoneyEntity with its settlement date and its play fee followed by 元,
 * inflating item_adprorate only when no recycled view is passed in.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.PlayCountMoneyEntity;

import java.util.List;

public class PlayCountMoneyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so getCount and getItem read the caller's list as it is now.
     */
    private List<PlayCountMoneyEntity> PlayCountMoneyList;
    private LayoutInflater layoutInflater;
    private TextView mDateTv, mMoneyTv;

    public PlayCountMoneyAdapter(Context context,
                                 List<PlayCountMoneyEntity> PlayCountMoneyList) {
        this.context = context;
        this.PlayCountMoneyList = PlayCountMoneyList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return PlayCountMoneyList.size();
    }

    @Override
    public Object getItem(int position) {
        return PlayCountMoneyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 通过LayoutInflater加载子布局文件
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_adprorate, null);
        }
        // Views are looked up on every call because no holder is stored; mDateTv and mMoneyTv are
        // shared scratch fields that only hold the row being bound.
        mDateTv = (TextView) convertView.findViewById(R.id.item_adprorate_date_tv);
        mMoneyTv = (TextView) convertView.findViewById(R.id.item_adprorate_money_tv);

        PlayCountMoneyEntity mPlayCountMoneyEntity = PlayCountMoneyList.get(position);
        // A null entry leaves the texts unchanged, so a recycled row keeps whatever the previous
        // entry set.
        if (mPlayCountMoneyEntity != null) {
            mDateTv.setText(mPlayCountMoneyEntity.getSettleDt());
            mMoneyTv.setText(mPlayCountMoneyEntity.getPlayFee() + "元");
        }
        return convertView;
    }
}
