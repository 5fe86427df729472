/*
 * Shows the user's withdrawal records in a list. onCreate sets up the title bar and asks
 * WithdrawHistoryPresenter for records between a fixed start date and today. The presenter answers
 * through showWithdrawHistoryList, which reverses the list and binds it to a new adapter. onResume
 * and onPause report the page to Umeng analytics.
 */
package com.dralatec.bf8.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.WithdrawHistoryAdapter;
import com.dralatec.bf8.model.bean.WithdrawHistoryEntity;
import com.dralatec.bf8.presenter.WithdrawHistoryPresenter;
import com.dralatec.bf8.view.WithdrawHistoryView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WithdrawHistoryActivity extends BaseActivity implements View.OnClickListener,WithdrawHistoryView {

	private static final String TAG = WithdrawHistoryActivity.class.getSimpleName();
	
    private TextView mTitleTv;
    private ImageView mBackIv;
    private WithdrawHistoryPresenter withdrawHistoryPresenter;
    private ListView mListView;
    private WithdrawHistoryAdapter wAdapter;
    /**
     * Fixed start of the queried range; the end is set to today in initData.
     */
    private String fromTime = "2015-04-01";
    private String toTime = null;
	private RelativeLayout ic_back;
    
    List<String> withDrawTimeList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_history);
        initView();
        initData();
    }

    private void initView() {
        mBackIv = (ImageView) getView(R.id.inculde_title_bar_left);
        mTitleTv = (TextView) getView(R.id.inculde_title_bar_middle);
        ic_back = (RelativeLayout) getView(R.id.ic_back);
        mListView = (ListView) getView(R.id.activity_withdraw_history_listview_id);
        mBackIv.setOnClickListener(this);
        ic_back.setOnClickListener(this);
        mTitleTv.setText("提现历史");
    }

    private void initData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in the device time zone, in the same yyyy-MM-dd form as fromTime.
        toTime = format.format(new Date(System.currentTimeMillis()));
        initPresenter();
    }

    private void initPresenter() {
        withdrawHistoryPresenter = new WithdrawHistoryPresenter(this);
        withdrawHistoryPresenter.loadWithdrawHistory(fromTime, toTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inculde_title_bar_left:
                finish();
                break;
			// Both the back icon and its surrounding layout close the screen.
			case R.id.ic_back:
				finish();
				break;
            default:
                break;
        }
    }

    @Override
    public void showWithdrawHistoryList(List<WithdrawHistoryEntity> entityList) {
    	Log.i(TAG, "showWithdrawHistoryList:  list  length===============" + entityList.size());
    	// An empty result shows a toast, but the adapter is still set, so the list is cleared.
    	if (entityList == null || entityList.size() == 0) {
			Toast.makeText(this, "暂无提现记录", Toast.LENGTH_SHORT).show();
		}
    	
		// Reverses the presenter's list in place, so the caller's list object is changed too.
		Collections.reverse(entityList);
		
		wAdapter = new WithdrawHistoryAdapter(this, entityList);
		mListView.setAdapter(wAdapter);
		
	}

	@Override
	public void showMessage(String message) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name must be passed to onPageStart and onPageEnd so the two calls pair up.
		MobclickAgent.onPageStart("tixianjilv");	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("tixianjilv");
	}
	
	
}
