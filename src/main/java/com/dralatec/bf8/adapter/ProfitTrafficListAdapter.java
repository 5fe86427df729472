/*
 * Binds ProfitTrafficEntity items to item_profit_fee rows and shows the traffic fee in 元. getView
 * looks up the row views on every call, then fills sub-level, level badge, title, date and fee,
 * and convertNumber rounds the fee to two decimals. The view fields are shared scratch for the row
 * being bound.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.ProfitTrafficEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;

public class ProfitTrafficListAdapter extends BaseAdapter {
    private Context context;
    private List<ProfitTrafficEntity> profitTrafficEntityList;
    private LayoutInflater layoutInflater;
    private TextView titleTv;
    private TextView dateTv;
    private TextView text1Tv;
    private TextView text2Tv;
    private ImageView level_pic;

    public ProfitTrafficListAdapter(Context context,
                                    List<ProfitTrafficEntity> profitTrafficEntityList) {
        this.context = context;
        this.profitTrafficEntityList = profitTrafficEntityList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return profitTrafficEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return profitTrafficEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 通过LayoutInflater加载子布局文件
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_profit_fee,
                    null);
        }

        // The position must be below the list size, or get throws IndexOutOfBoundsException.
        ProfitTrafficEntity mProfitTrafficEntity = profitTrafficEntityList
                .get(position);
        titleTv = (TextView) convertView
                .findViewById(R.id.item_profit_fee_list_title);
        dateTv = (TextView) convertView
                .findViewById(R.id.item_profit_fee_list_date);
        text1Tv = (TextView) convertView
                .findViewById(R.id.item_profit_fee_list_tv1_id);
        text2Tv = (TextView) convertView
                .findViewById(R.id.item_profit_fee_list_tv2_id);
        level_pic = (ImageView) convertView
                .findViewById(R.id.level_pic);
        // A null entry leaves every field of a recycled row as it was.
        if (mProfitTrafficEntity != null) {
            if (mProfitTrafficEntity.getSubLevel() != 0) {
                text1Tv.setVisibility(View.VISIBLE);
                // Sub-level 2 shows as 2档; zero hides the text with GONE so it takes no layout
                // space.
                text1Tv.setText(mProfitTrafficEntity.getSubLevel() + "档");
            } else {
                text1Tv.setVisibility(View.GONE);
            }
            // Only levels 1 to 4 set a badge image; other values keep what the recycled row
            // showed.
            if (mProfitTrafficEntity.getLevel() == 4) {
                level_pic.setImageResource(R.mipmap.level_teji);
            } else if (mProfitTrafficEntity.getLevel() == 1) {
                level_pic.setImageResource(R.mipmap.level_yiji);
            } else if (mProfitTrafficEntity.getLevel() == 2) {
                level_pic.setImageResource(R.mipmap.level_erji);
            } else if (mProfitTrafficEntity.getLevel() == 3) {
                level_pic.setImageResource(R.mipmap.level_sanji);
            }
            titleTv.setText(mProfitTrafficEntity.getTitle());
            // Built per row; formats the level time as year-month-day without a time part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateTv.setText(sdf.format(mProfitTrafficEntity.getLevelTime()));
            text2Tv.setText(convertNumber(mProfitTrafficEntity.getTraffic_fee())+"元");
        }
        return convertView;
    }

    /**
     * Rounds HALF_UP to two places after converting the exact binary double: 0.1 becomes 0.10 and
     * 3.0 becomes 3.00, while 1.005, stored slightly below itself, gives 1.00.
     */
    private String convertNumber(double number){
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.toString();
    }
}
