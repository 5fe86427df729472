/*
 * Binds a list of revenue-share entries to rows that each show a date and an amount in yuan.
 * getView inflates item_adprorate only when no recycled row is passed in. It then fills the two
 * text views from the entry at that position and formats the price through convertNumber. The
 * adapter keeps the list it was given rather than a copy, so changes to that list appear after the
 * next refresh.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.ADProrateFenChengEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 *广告分成
 **/
public class ADProrateAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private TextView mDateTv, mMoneyTv;
    private List<ADProrateFenChengEntity> adProrateFenChengEntityList;
    private Context context;

    public ADProrateAdapter(Context context, List<ADProrateFenChengEntity> adProrateFenChengEntityList) {
        this.context = context;
        this.adProrateFenChengEntityList = adProrateFenChengEntityList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adProrateFenChengEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return adProrateFenChengEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_adprorate, null);
        }
        // The views are looked up again on every call because no holder is stored on the row. The
        // two fields only hold the views of the row bound most recently.
        mDateTv = (TextView) convertView.findViewById(R.id.item_adprorate_date_tv);
        mMoneyTv = (TextView) convertView.findViewById(R.id.item_adprorate_money_tv);
        ADProrateFenChengEntity adProrateFenChengEntity = new ADProrateFenChengEntity();
        adProrateFenChengEntity = adProrateFenChengEntityList.get(position);
        // A null entry leaves the row's earlier text as it was.
        if (adProrateFenChengEntity != null) {
            mDateTv.setText(adProrateFenChengEntity.getDate());
            mMoneyTv.setText(convertNumber(adProrateFenChengEntity.getPrice())
                    + "元");
        }
        return convertView;
    }
    private String convertNumber(double objNum) {
        // Rounds to two decimals half-up. For example, 0.125 becomes "0.13" and 7 becomes "7.00".
        BigDecimal number = new BigDecimal(objNum);
        number = number.setScale(2, RoundingMode.HALF_UP);
        return number.toString();
    }
}
