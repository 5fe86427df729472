/*
 * Binds ProfitLevelEntity items to item_profit_fee rows showing title, date, sub-level, a level
 * badge and the level fee in 元. getView looks up the row views on each call, and convertNumber
 * formats the fee to two decimals. The view fields are shared scratch, valid only while one row is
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
import com.dralatec.bf8.model.bean.ProfitLevelEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;

public class ProfitLevelListAdapter extends BaseAdapter {
    private Context context;
    private List<ProfitLevelEntity> profitLevelEntityList;
    private LayoutInflater layoutInflater;
    private TextView titleTv;
    private TextView dateTv;
    private TextView text1Tv;
    private TextView text2Tv;
    private ImageView level_pic;

    public ProfitLevelListAdapter(Context context,
                                  List<ProfitLevelEntity> profitLevelEntityList) {
        this.context = context;
        this.profitLevelEntityList = profitLevelEntityList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return profitLevelEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return profitLevelEntityList.get(position);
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
        // With an empty list the row is returned without being filled.
        if(profitLevelEntityList.size() != 0){
            ProfitLevelEntity mProfitLevelEntity = profitLevelEntityList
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
            // A null entry leaves the row's previous texts and badge in place.
            if (mProfitLevelEntity != null) {
                titleTv.setText(mProfitLevelEntity.getTitle());
                // A new formatter is built for each row, giving a year-month-day string with no
                // time part.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dateTv.setText( sdf.format(mProfitLevelEntity.getLevelTime()));
                // A sub-level of 3 shows as 3档; zero hides the text with GONE so it takes no
                // layout space.
                if (mProfitLevelEntity.getSubLevel() != 0) {
                    text1Tv.setVisibility(View.VISIBLE);
                    text1Tv.setText(mProfitLevelEntity.getSubLevel() + "档");
                } else {
                    text1Tv.setVisibility(View.GONE);
                }
                // Levels 1 to 4 pick a badge; any other value sets nothing, so a recycled row
                // keeps the previous badge.
                if (mProfitLevelEntity.getLevel() == 4) {
                    level_pic.setImageResource(R.mipmap.level_teji);
                } else if (mProfitLevelEntity.getLevel() == 1) {
                    level_pic.setImageResource(R.mipmap.level_yiji);
                } else if (mProfitLevelEntity.getLevel() == 2) {
                    level_pic.setImageResource(R.mipmap.level_erji);
                } else if (mProfitLevelEntity.getLevel() == 3) {
                    level_pic.setImageResource(R.mipmap.level_sanji);
                }
                text2Tv.setText(convertNumber(mProfitLevelEntity.getLevel_fee()) + "元");
            }
        }
        return convertView;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so HALF_UP acts on that value: 1.5
     * gives 1.50, but 2.675 is stored just below itself and gives 2.67, not 2.68.
     */
    private String convertNumber(double number) {
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return  bigDecimal.toString();
    }
}
