/*
 * Lists all campaigns in a pull-to-refresh ListView and opens the chosen one.
 * ActivityListPresenter fetches the list and reports back through refreshSuccess or refreshFail,
 * and a swipe simply repeats the request. Each result replaces both the local list, which resolves
 * clicks by position, and the adapter's data, so the two stay in the same order. A tap is routed
 * by the item's show type either to the campaign page or to a video player.
 */
package com.dralatec.bf8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.QianliyanActivityAdapter;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.presenter.ActivityListPresenter;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.NetworkUtil;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示全部活动
 */
public class ShowAllActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ActivityListPresenter.ActivityListView, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = ShowAllActivity.class.getSimpleName();
	private RelativeLayout ic_back;
	private QianliyanActivityAdapter allActivityAdapter;
	private ListView allActivityListView;
	private ActivityListPresenter showAllActivityPresenter;
	/**
	 * Empty until the first refreshSuccess, so a click position can only refer to an item that has
	 * been loaded.
	 */
	private List<Banner> allActivityList;

	private SwipeRefreshLayout refreshLayout;

	private TextView titleTv;
	private ImageView titleLeftIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_all);
		initView();
		initData();
	}

	private void initView() {

		titleTv = (TextView) getView(R.id.inculde_title_bar_middle);
		titleTv.setText(getString(R.string.all_activity));
		ic_back = (RelativeLayout) getView(R.id.ic_back);
		allActivityListView = (ListView) getView(R.id.all_activity_list_id);
		refreshLayout = (SwipeRefreshLayout) getView(R.id.all_activity_refresh_layout_id);
		titleLeftIv = (ImageView) getView(R.id.inculde_title_bar_left);
		refreshLayout.setOnRefreshListener(this);

		allActivityListView.setOnItemClickListener(this);

		// Both the back area and the title's left icon close the screen; the second listener is
		// attached in initData.
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void initData() {

		// Constructed only for the effect of its constructor; the instance is not kept.
		new UploadSpHelper(this);
		showAllActivityPresenter = new ActivityListPresenter(this);
		// initNet is called before the first request; the list and the adapter are created right
		// after the request is issued.
		showAllActivityPresenter.initNet();
		showAllActivityPresenter.requestAllActivity();
		allActivityList = new ArrayList<Banner>();
		allActivityAdapter = new QianliyanActivityAdapter(this);
		allActivityListView.setAdapter(allActivityAdapter);

		titleLeftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		showAllActivityPresenter.requestAllActivity();
	}

	@Override
	public void refreshSuccess(List<Banner> banners) {
		// Clears and refills the list rather than replacing it, so the same list object stays in
		// use. The adapter receives the same banners, which keeps click positions aligned.
		allActivityList.clear();
		allActivityList.addAll(banners);
		allActivityAdapter.updateActivityList(banners);
		// Stops the refresh spinner; refreshFail does the same.
		refreshLayout.setRefreshing(false);
		Toast.makeText(getBaseContext(), "列表已更新", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void refreshFail() {
		refreshLayout.setRefreshing(false);
		Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Types 1 and 2 take the same path: with a network, they open ShowActivity with the id,
		// activity id, title, URL and cover. Type 3 opens PlayVideoWithSohuActivity with the video
		// id. Any other type does nothing.
		if (allActivityList.get(position).getShowType() == 1) {

			Log.i(TAG, "imageView===" + allActivityList.get(position).getId());

			if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(this, R.string.net_is_no, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ShowActivity.class);
				intent.putExtra("id", allActivityList.get(position).getId());
				intent.putExtra("activity_id", allActivityList.get(position).getActivity_id());
				intent.putExtra("title", allActivityList.get(position).getTitle());
				intent.putExtra("url", allActivityList.get(position).getUrl());
				intent.putExtra("pic", allActivityList.get(position).getPic());
				startActivity(intent);
			}

		} else if (allActivityList.get(position).getShowType() == 2) {

			if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(this, R.string.net_is_no, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ShowActivity.class);
				intent.putExtra("id", allActivityList.get(position).getId());
				intent.putExtra("activity_id", allActivityList.get(position).getActivity_id());
				intent.putExtra("title", allActivityList.get(position).getTitle());
				intent.putExtra("url", allActivityList.get(position).getUrl());
				intent.putExtra("pic", allActivityList.get(position).getPic());
				startActivity(intent);
			}

		} else if (allActivityList.get(position).getShowType() == 3) {
			// Uses a different network check from types 1 and 2; a network type of 0 is treated as
			// no network.
			if (PhoneTrafficNet.getNetworkType(this) == 0) {
				Toast.makeText(this, R.string.net_is_no, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, PlayVideoWithSohuActivity.class);
				intent.putExtra("videoId", allActivityList.get(position).getVid());
				startActivity(intent);
			}
		}



	}
}
