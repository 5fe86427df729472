/*
 * Lets the user pick a start and an end date from a popup wheel and shows the list for that range.
 * Each pick is turned into a zero-padded yyyy-MM-dd string by buildDate and passed to setTime,
 * which stores it and checks the range. A valid range is sent to the presenter, which calls back
 * into showADProrateList. That callback refills the single list instance the adapter was built on,
 * so onCreate must create the views before initListView attaches the adapter.
 */
package com.dralatec.bf8.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.ADProrateAdapter;
import com.dralatec.bf8.model.bean.ADProrateFenChengEntity;
import com.dralatec.bf8.presenter.ADProratePresenter;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.view.ADProrateView;
import com.dralatec.bf8.view.popup.DateOptionsAdapter;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ADProrateActivity extends BaseTitleActivity implements View.OnClickListener, ADProrateView {

    /**
     * Flags carried from the clicked row through the popup listener into setTime, so the picked
     * date lands in the right field.
     */
    private static final int START_TIME = 1;
    private static final int END_TIME = 2;

    private String TAG = ADProrateActivity.class.getSimpleName();
    private TextView mStartTv;
    private TextView mEndTv;
    private LinearLayout mStartLl;
    private LinearLayout mEndLl;
    private ListView mListView;
    private OptionsPopupWindow popupWindow;
    private ADProrateAdapter adProrateAdapter;
    private List<ADProrateFenChengEntity> fenChengEntityList;
    /**
     * Both bounds start on the same day, so the first pick is checked against this default. For
     * example, picking a start of 2016-03-01 while the end is still 2016-01-01 shows the error
     * toast and sends no request.
     */
    private String mStart = "2016-01-01";
    private String mEnd = "2016-01-01";
    private ADProratePresenter adProratePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_adprorate);
        setTitle("广告分成");
        // initView must run before initListView because mListView is assigned there.
        initView();
        initPresenter();
        initListView();
    }

    private void initView() {
        mStartTv = (TextView) getView(R.id.tv_start_time);
        mEndTv = (TextView) getView(R.id.tv_end_time);
        mStartLl = (LinearLayout) getView(R.id.ll_start_time);
        mEndLl = (LinearLayout) getView(R.id.ll_end_time);
        mListView = (ListView) getView(R.id.lv_ad_prorate);

        mStartLl.setOnClickListener(this);
        mEndLl.setOnClickListener(this);
    }

    private void initPresenter() {
        adProratePresenter = new ADProratePresenter(this);
    }

    private void getADProrateList(String sTime, String eTime) {
        adProratePresenter.requestADProrate(sTime, eTime);
    }

    private void initListView() {
        // This one list object is shared with the adapter for the life of the screen; later
        // updates change its contents in place instead of replacing it.
        fenChengEntityList = new ArrayList<>();
        adProrateAdapter = new ADProrateAdapter(this, fenChengEntityList);
        mListView.setAdapter(adProrateAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_start_time) {
            showDatePickerPopup(START_TIME);
        } else if (id == R.id.ll_end_time) {
            showDatePickerPopup(END_TIME);
        }
    }

    private void setTime(int flag, String time) {
        Log.i(TAG, "===time===" + time);
        if (flag == START_TIME) {
            mStartTv.setText(time);
            mStart = time;
            // Plain string comparison works as date order because buildDate always pads to a fixed
            // width. Equal dates pass, so a one-day range is allowed.
            if (mEnd.compareTo(mStart) >= 0) {
                getADProrateList(mStart, mEnd);
            } else {
                // On a reversed range the stored date is still kept and shown, so the next pick is
                // checked against it.
                doToast();
            }

        } else {
            mEndTv.setText(time);
            mEnd = time;
            if (mEnd.compareTo(mStart) >= 0) {
                getADProrateList(mStart, mEnd);
            } else {
                doToast();
            }
        }
    }

    private void doToast() {
        Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
        // Emptying the list hides rows left over from the last valid range while the range is
        // reversed.
        fenChengEntityList.clear();
        adProrateAdapter.notifyDataSetChanged();

    }

    private void showDatePickerPopup(final int flag) {

        // A new popup is built on every click and kept in the field so that onKeyDown can close
        // it.
        popupWindow = new OptionsPopupWindow(this);

        DateOptionsAdapter adapter = new DateOptionsAdapter(this, 2010, 2030);

        popupWindow.setAdapter(adapter);

        popupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(View v, int options1, int option2, int options3) {
                // The date is built and applied only when a view is passed; with a null view the
                // pick is ignored.
                if (v != null) {
                    DateOptionsAdapter adapter = (DateOptionsAdapter) popupWindow
                            .getAdapter();
                    String time = buildDate(
                            adapter.getOption1Data(options1),
                            adapter.getOption2Data(option2),
                            adapter.getOption3Data(options3));
                    setTime(flag, time);
                }
            }
        });
        popupWindow.showAtLocation(mEndLl, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Pads only one-character month or day values; for example "2016", "3", "7" gives
     * "2016-03-07".
     */
    protected String buildDate(String year, String month, String day) {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-");
        if (month.length() == 1)
            sb.append("0");
        sb.append(month).append("-");
        if (day.length() == 1)
            sb.append("0");
        sb.append(day);
        return sb.toString();
    }


    @Override
    public void showADProrateList(List<ADProrateFenChengEntity> adProrateFenChengEntities) {
        // Clearing and then adding keeps the adapter's list reference intact before it is told to
        // redraw.
        fenChengEntityList.clear();
        fenChengEntityList.addAll(adProrateFenChengEntities);
        adProrateAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String msg) {
        showLongToast(msg);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first closes a tracked popup and consumes the event. The field is then
        // cleared, so the next press goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.debug("12345", "keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow != null) {
                LogUtils2.debug("12345", "popupWindow != null");
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            } else {
                LogUtils2.debug("12345", "onKeyDown(keyCode, event)");
                return super.onKeyDown(keyCode, event);
            }
        } else {
            LogUtils2.debug("12345", "nKeyDown(keyCode, event");
            return super.onKeyDown(keyCode, event);
        }
    }
}
