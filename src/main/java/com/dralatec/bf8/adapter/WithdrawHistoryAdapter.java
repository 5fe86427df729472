/*
 * Lists withdrawal records in a ListView, one row per entry. Each row shows the end time, a status
 * label, the amount rounded to two places and, where a new month starts, a month header. Rows are
 * grouped by the first seven characters of each end time. A header appears on the first row and on
 * any row whose key differs from the row above.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.WithdrawHistoryEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class WithdrawHistoryAdapter extends BaseAdapter {
    private List<WithdrawHistoryEntity> withdrawHistoryEntityList;
    private static final String TAG = "WithdrawHistoryAdapter";
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Shared across calls: each getView overwrites these with the views of the row it is binding,
     * so they only describe the current row while that call runs.
     */
    private TextView mMoneyTv;
    private TextView mDateTv;
    private TextView mStatusTv;
    private TextView mMonthTv;
    public WithdrawHistoryAdapter(Context context, List<WithdrawHistoryEntity>  withdrawHistoryEntityList) {
        this.context = context;
        this.withdrawHistoryEntityList = withdrawHistoryEntityList;
        this.layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return withdrawHistoryEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return withdrawHistoryEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            // Recycled rows are reused as they are and only fresh rows are inflated, so every
            // value below must be set again on each bind.
            contentView = layoutInflater.inflate(R.layout.item_day_withdraw_history, null);
        }
        mDateTv = (TextView) contentView.findViewById(R.id.tv_end_time);
        mStatusTv = (TextView) contentView.findViewById(R.id.tv_status);
        mMoneyTv = (TextView) contentView.findViewById(R.id.tv_money);
        mMonthTv = (TextView) contentView.findViewById(R.id.tv_month);

        WithdrawHistoryEntity withdrawHistoryEntity = withdrawHistoryEntityList.get(position);
        if(null!=withdrawHistoryEntity){
            mDateTv.setText(withdrawHistoryEntity.getEndTime());
            // Each known status code maps to a label. Codes not listed clear the label text.
            switch (withdrawHistoryEntity.getSettlement_status()) {
                case 1:
                    mStatusTv.setText("提交中");
                    break;
                case 2:
                    mStatusTv.setText("处理中");
                    break;
                case 3:
                    mStatusTv.setText("打款中");
                    break;
                case 11:
                    mStatusTv.setText("第三方结算公司驳回");
                    break;
                case 4:
                    mStatusTv.setText("提现成功");
                    break;
                case 9:
                    mStatusTv.setText("退回结算单");
                    break;
                default:
                    mStatusTv.setText("");
                    break;
            }
            // For example, an amount of 3 shows as "3.00元".
            mMoneyTv.setText(convertNumber(withdrawHistoryEntity.getSettlementAmount() ) + "元");

            // With keys A, A, B the header shows on rows 0 and 2 and is hidden on row 1. A row
            // whose key cannot be built gets "", so it groups with a neighbour that also has no
            // key.
            if (position == 0) {
                mMonthTv.setVisibility(View.VISIBLE);
                mMonthTv.setText(formatTime(getYMstr(position)));
                notifyDataSetChanged();
            } else {
                // Visibility is set in both directions because a recycled row may still carry the
                // other state.
                if (getYMstr(position - 1).equals(getYMstr(position))) {
                    mMonthTv.setVisibility(View.GONE);
                } else if (!getYMstr(position - 1).equals(getYMstr(position))) {

                    Log.i(TAG, "getView: position======" + position);

                    mMonthTv.setVisibility(View.VISIBLE);
                    mMonthTv.setText(formatTime(getYMstr(position)));
                    notifyDataSetChanged();
                }
            }
        }
        return contentView;
    }

    /**
     * Returns the grouping key, the first seven characters of the end time. A null entry, a null
     * time or a time shorter than seven characters gives "".
     */
    private String getYMstr(int position) {
        String yearMonth = "";
        if (withdrawHistoryEntityList.get(position) == null
                || withdrawHistoryEntityList.get(position).getEndTime() == null
                || withdrawHistoryEntityList.get(position).getEndTime().length() < 7
                ) {
            return yearMonth;
        } else {
            yearMonth = withdrawHistoryEntityList.get(position).getEndTime().substring(0, 7);
        }
        return yearMonth;
    }

    /**
     * Builds the label from the last two characters plus 月, e.g. a key ending "11" gives "11月".
     * Input shorter than two characters gives an empty label.
     */
    private String formatTime(String time) {
        if (time.length() < 2) {
            return "";
        }
        String month = time.substring(time.length() - 2, time.length());
        String strMonth = "";
        if (month.substring(1, 2).equals(0)) {
            strMonth = month.substring(2, 3) + "月";
        } else {
            strMonth = month + "月";
        }
        return strMonth;
    }



    /**
     * 转换数字，把数字四舍五入保留两位小数
     * @param value 原数字
     * @return 转换后的值
     */
    private String convertNumber(double value){
        // new BigDecimal(double) keeps the exact binary value. So 2.675, which is stored just
        // below that, rounds to 2.67, while 1.5 gives 1.50.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(2, RoundingMode.HALF_UP).toString();
    }
}
