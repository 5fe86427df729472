/*
 * Shows site messages in a paged ListView with pull-to-refresh and load-more. pg holds the current
 * page and size the page length; onLoad asks the presenter for the next page, and onRefresh starts
 * over from page 1. First-page results arrive in getMessageListSuccess and later pages in
 * loadMoreSuccess, and both append to mList, which backs the adapter.
 */
package com.dralatec.bf8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.MessageAdapter;
import com.dralatec.bf8.model.bean.MessageEntity;
import com.dralatec.bf8.presenter.StationMessagePresenter;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 站内消息页面
 */
public class StationMessageActivity extends BaseTitleActivity
		implements StationMessagePresenter.StationMessageView, SwipeRefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener {

	private String TAG = StationMessageActivity.class.getSimpleName();

	private TextView titleTv;
	private List<MessageEntity> mList;
	private ListView mMessageLv;
	private MessageAdapter mAdapter;
	private StationMessagePresenter mPresenter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Current page, starting at 1; it is raised before each load-more request and lowered again if
	 * that request fails.
	 */
	private int pg;
	private int size = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootContentView(R.layout.activity_station_message);
		setTitle("站内消息");
		initView();
		initData();
	}

	private void initView() {

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.station_message_refresh);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setOnRefreshListener(this);
		mMessageLv = (ListView) findViewById(R.id.lv_message_list);
		titleTv = (TextView) findViewById(R.id.inculde_title_bar_middle);
	}

	private void initData() {

		// Every call, including each refresh, resets the page and builds a new presenter, list and
		// adapter. The ListView keeps its old adapter until getMessageListSuccess binds the new
		// one.
		pg = 1;
		mPresenter = new StationMessagePresenter(this);
		mPresenter.init();
		mPresenter.getMessageList(pg, size);
		mList = new ArrayList<MessageEntity>();
		mAdapter = new MessageAdapter(this, mList);
		refreshLayout.setRefreshing(false);
		refreshLayout.setLoading(false);

	}

	@Override
	public void getMessageListSuccess(final List<MessageEntity> data) {

		LogUtils2.info(TAG + "===data===" + data);
		if (data == null || data.size() == 0) {
			ToastUtils.show(this, "没有站内消息");
		}

		// On page 1 the list is replaced; otherwise it is appended to. An empty or null result
		// still shows the no-messages toast.
		if (pg == 1) {
			mList.clear();

		}
		if (data != null) mList.addAll(data);
		mMessageLv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshing(false);
		refreshLayout.setLoading(false);
		mMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
				intent.putExtra("MESSAGE", mList.get(position).getContent());
				intent.putExtra("TITLE", mList.get(position).getTitle());
				// Keeps the first 16 characters of the creation time; a shorter string throws
				// StringIndexOutOfBoundsException.
				String time = mList.get(position).getCreateTime().substring(0, 16);
				intent.putExtra("TIME", time);
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadMoreSuccess(final List<MessageEntity> data) {

		mList.addAll(data);
		mAdapter.notifyDataSetChanged();
		refreshLayout.setLoading(false);
		refreshLayout.setRefreshing(false);
		// A short page means the end has been reached. For example, after onLoad moves pg from 1
		// to 2, a reply of 7 items, fewer than 20, shows the no-more-data toast.
		if (data.size() < size) {
			if (pg > 1) {

				Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void loadMoreFail() {
		// Undoes the increment from onLoad, so the next load-more asks for the same page again.
		pg--;
		refreshLayout.setLoading(false);
	}

	@Override
	public void getMessageListFail() {
		LogUtils2.info(TAG + "===get station message fail===");
	}

	@Override
	public void onLoad() {
		pg++;
		Log.i(TAG, "PG = " + pg);
		mPresenter.loadMoreMessages(pg, size);
	}

	@Override
	public void onRefresh() {
		initData();
	}

}
