/*
 * Shows the earnings page: withdrawable balance, after-tax estimate, yesterday's income, a monthly
 * list ranked by earnings or by traffic, and a daily-settlement amount. startInitData runs when
 * the view is created, on pull-to-refresh and after returning from the withdrawal screen. It
 * checks the stored publisher info: with no info or level 0 it clears the data and makes every
 * control show the HomeActivity overlay; otherwise initData creates the presenters and requests
 * all the data. The fragment passes itself to the presenters, and the Home3rdView and
 * PlayCountMoneyView methods take the results into shared lists and switch between the list and
 * its empty-state tips. The year and month header texts act as shared state: the arrows, the date
 * picker and the tabs read them to build the "year-MM" query.
 */
package com.dralatec.bf8.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.ApplyWithdrawActivity;
import com.dralatec.bf8.activity.BankCardListActivity;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.VideoDetailsInfoActivity;
import com.dralatec.bf8.activity.WithdrawHistoryActivity;
import com.dralatec.bf8.adapter.ProfitLevelListAdapter;
import com.dralatec.bf8.adapter.ProfitTrafficListAdapter;
import com.dralatec.bf8.presenter.PlayCountMoneyPresenter;
import com.dralatec.bf8.presenter.ProfitPresenter;
import com.dralatec.bf8.presenter.QianliyanMethodPresenter;
import com.dralatec.bf8.model.bean.PlayCountMoneyEntity;
import com.dralatec.bf8.model.bean.ProfitBalanceEntity;
import com.dralatec.bf8.model.bean.ProfitLevelEntity;
import com.dralatec.bf8.model.bean.ProfitTrafficEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.view.Home3rdView;
import com.dralatec.bf8.view.PlayCountMoneyView;
import com.dralatec.bf8.view.ProfitOverflowPopupWindow;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.popup.DatePopupWindow;
import com.dralatec.bf8.view.popup.OptionsAdapter;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Home3rdFragment extends BaseFragment implements View.OnClickListener, Home3rdView,
		PlayCountMoneyView, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = Home3rdFragment.class.getSimpleName();

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private ImageView titleIbtn;
	private RadioGroup radioGroup;// 单选按钮
	private RadioButton leftRb;// 按排名
	private RadioButton rightRb;// 按流量
	private TextView balanceTv;
	private TextView estimatePayAfterTaxTv;
	private LinearLayout applyGetMoneyRl;// 申请提现
	private LinearLayout mTitleBarRightLl; // 标题上面的箭头
	private TextView yestodayNewTv;
	private ListView listView;
	/**
	 * Backing list handed to profitLevelListAdapter; it is cleared and refilled in place so the
	 * adapter keeps the same list instance.
	 */
	private List<ProfitLevelEntity> profitLevelEntityList;
	private ProfitLevelListAdapter profitLevelListAdapter;
	/**
	 * Backing list for profitTrafficListAdapter, which is created in initListView but attached to
	 * listView only when traffic results arrive while the traffic tab is checked.
	 */
	private List<ProfitTrafficEntity> profitTrafficEntityList;
	private ProfitTrafficListAdapter profitTrafficListAdapter;
	private SwipeRefreshLayout refreshLayout;

	private TextView monthClearTv;
	private RadioButton dayClearRl;
	private LinearLayout day_layout;
	/**
	 * Month key in "year-MM" form, set only in initData and used for the first profit-list
	 * requests.
	 */
	private String mDate;
	private TextView year_count;
	private RelativeLayout arrow_left_layout;
	private RelativeLayout arrow_right_layout;

	private Activity mActivity;// Context

	private UploadSpHelper spHelper;

	private ProfitPresenter home3rdPresenter;
	private QianliyanMethodPresenter qianliyanMethodPresenter;
	private int curYear;
	private int curMonth;
	private int curDay;
	private DatePopupWindow datePopupWindow;
	private ProfitOverflowPopupWindow popupWindow;
	/**
	 * Formatted balance from the last successful balance response, sent as the "MONEY" extra to
	 * the withdrawal screen; a failed balance response leaves it at its earlier value.
	 */
	private String withDrawCount;

	private TextView play_count_text;
	private TextView mListViewTv_fit;
	private TextView mListViewTv_tra;

	private PlayCountMoneyPresenter playCountPresenter;
	/**
	 * Daily-settlement records from the play-count presenter; they are only read when the
	 * day-clearing button is clicked.
	 */
	private List<PlayCountMoneyEntity> playCountMoneyEntitylist;

	private PackageInfo info;
	private PackageManager mPanager;

	public Home3rdFragment() {
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_3rd_home, null);
		initView(view);
		// Must run after initView, because startInitData writes to the views and swaps their click
		// listeners.
		startInitData();
		return view;
	}

	public void startInitData() {
		// Cached here because the anonymous listeners and the presenter setup read mActivity
		// instead of calling getActivity() again.
		mActivity = getActivity();
		spHelper = new UploadSpHelper(BF8Application.getAppContext());
		// Missing publisher info is handled the same way as level 0: data is cleared and the
		// overlay is shown.
		if (spHelper.getPublisherInfo() != null) {
			LogUtils2.debug(TAG, "startInitData");
			if (spHelper.getPublisherInfo().getLevel() == 0)// 无权限
			{
				// The lists are still null before the first initData, so each reset is guarded;
				// when they are non-empty, clearing and notifying empties the visible rows.
				if ((profitLevelEntityList != null)
						&& (profitLevelEntityList.size() != 0)) {
					profitLevelEntityList.clear();
					if (profitLevelListAdapter != null) {
						profitLevelListAdapter.notifyDataSetChanged();
					}
				}
				if ((profitTrafficEntityList != null)
						&& (profitTrafficEntityList.size() != 0)) {
					profitTrafficEntityList.clear();
					if (profitTrafficListAdapter != null) {
						profitTrafficListAdapter.notifyDataSetChanged();
					}
				}
				// Balance and after-tax fields are reset to a zero amount so the earlier figures
				// are not left on screen.
				balanceTv.setText("0.00");
				estimatePayAfterTaxTv.setText("0.00");
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) mActivity).showSohuyiMengceng();
				}
				// Each control's listener is replaced with one that only shows the overlay, so no
				// request can start while access is missing; the else branch puts this fragment
				// back as the listener.
				applyGetMoneyRl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
				dayClearRl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();// 点击日按钮
																			// 要同样显示该方法
						}
					}
				});

				mTitleBarRightLl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});

				arrow_left_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
				arrow_right_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
				monthClearTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
				day_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
				leftRb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
				rightRb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mActivity instanceof HomeActivity) {
							((HomeActivity) mActivity).showSohuyiMengceng();
						}
					}
				});
			} else // 是个有用的情况下
			{
				if (mActivity instanceof HomeActivity) {
					((HomeActivity) mActivity).hideSohuyiMengceng();
				}

				// initData runs before the listeners are bound because onClick relies on
				// home3rdPresenter, which initData creates.
				initData();
				applyGetMoneyRl.setOnClickListener(this);
				dayClearRl.setOnClickListener(this);

				leftRb.setOnClickListener(this);
				rightRb.setOnClickListener(this);
				mTitleBarRightLl.setOnClickListener(this);
				arrow_left_layout.setOnClickListener(this);
				arrow_right_layout.setOnClickListener(Home3rdFragment.this);
				monthClearTv.setOnClickListener(Home3rdFragment.this);
				day_layout.setOnClickListener(Home3rdFragment.this);
			}
		} else {
			LogUtils2.debug(TAG, "startInitData");
			if ((profitLevelEntityList != null)
					&& (profitLevelEntityList.size() != 0)) {
				profitLevelEntityList.clear();
				if (profitLevelListAdapter != null) {
					profitLevelListAdapter.notifyDataSetChanged();
				}
			}
			if ((profitTrafficEntityList != null)
					&& (profitTrafficEntityList.size() != 0)) {
				profitTrafficEntityList.clear();
				if (profitTrafficListAdapter != null) {
					profitTrafficListAdapter.notifyDataSetChanged();
				}
			}
			balanceTv.setText("0.00");
			estimatePayAfterTaxTv.setText("0.00");
			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) mActivity).showSohuyiMengceng();
			}
			applyGetMoneyRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
			dayClearRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();// 点击日按钮
																		// 要同样显示该方法
					}
				}
			});

			mTitleBarRightLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});

			arrow_left_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
			arrow_right_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
			monthClearTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
			day_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
			leftRb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
			rightRb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showSohuyiMengceng();
					}
				}
			});
		}
		// Stops the refresh spinner as soon as the requests have been started, not when their
		// results arrive.
		refreshLayout.setRefreshing(false);
	}

	private void showToast() {
		Toast.makeText(getActivity(), R.string.can_not_use_profit,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each call builds a new presenter and new lists and adapters, resets the header to the
	 * current month and restarts every request, so a refresh discards any month the user had
	 * selected.
	 */
	private void initData() {
		spHelper = new UploadSpHelper(getActivity());
		home3rdPresenter = new ProfitPresenter();
		home3rdPresenter.initView(mActivity.getBaseContext(), this);

		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added; the header and query therefore use months
		// 1 to 12.
		curMonth = calendar.get(Calendar.MONTH) + 1;
		curDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Gives "year-MM-dd" of the day before today (the last day of the month before on the 1st).
		// Month 3 and day 9 become "03" and "09".
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String date = buildDate(calendar.get(Calendar.YEAR) + "", calendar.get(Calendar.MONTH) + 1 + "",
				calendar.get(Calendar.DAY_OF_MONTH) + "");
		// The "0" day argument is ignored by buildMonth, so month 3 of year Y gives "Y-03".
		mDate = buildMonth(curYear + "", curMonth + "", "0");
		// Must run before getProfitList, because the result callbacks write into the lists created
		// here.
		initListView();
		home3rdPresenter.loadYesterdayMoney(date);

		getPlayCountPay();
		getProfitBalanceInfo();
		getProfitList(mDate);
		setMonthHistoryText(curYear + "", curMonth + "");

	}

	public void getPlayCountPay() {
		// A new presenter is made on every call; its result reaches showPlayCountMoneyList, which
		// only stores the list.
		playCountPresenter = new PlayCountMoneyPresenter(this);
		playCountPresenter.loadPlayCountMoney();

	}

	/**
	 * Month is written unpadded (for example "3"), the form that the arrow handlers parse and the
	 * day-clearing check compares against.
	 */
	private void setMonthHistoryText(String year, String month) {
		monthClearTv.setText(month);
		year_count.setText(year);
	}

	// 获取余额数据
	private void getProfitBalanceInfo() {
		// Creates the presenter if initData has not run yet, so the balance can still be
		// requested.
		if (home3rdPresenter == null) {
			home3rdPresenter = new ProfitPresenter();
			home3rdPresenter.initView(mActivity.getBaseContext(), this);
		}
		home3rdPresenter.loadProfitBalance();
	}

	// 获得指定月份的收益数据
	private void getProfitList(String date) {
		// Both lists are requested for the same month so switching tabs can show data already
		// loaded; each callback changes visibility only for its own checked tab.
		home3rdPresenter.loadProfitLevels(date);
		home3rdPresenter.loadProfitTraffic(date);

	}

	private void initView(ViewGroup view) {

		mTitleTv = (TextView) view.findViewById(R.id.inculde_title_bar_middle);
		mTitleBar = (RelativeLayout) view.findViewById(R.id.home_fragment_3rd_bar);
		titleIbtn = (ImageView) view.findViewById(R.id.inculde_title_bar_right);// 标题右边的图标
		mTitleBarRightLl = (LinearLayout) view.findViewById(R.id.ll_title_bar_right);// 标题右边的图标
		// This listener is replaced by startInitData, which runs right after initView.
		mTitleBarRightLl.setOnClickListener(this);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.home_fragment_3rd_refresh);
		refreshLayout.setOnRefreshListener(this);
		balanceTv = (TextView) view.findViewById(R.id.earnings_can_get_money_nubmer_id);
		estimatePayAfterTaxTv = (TextView) view
				.findViewById(R.id.earnings_can_get_true_money_nubmer_id);
		applyGetMoneyRl = (LinearLayout) view.findViewById(R.id.apply_get_money_id);
		yestodayNewTv = (TextView) view.findViewById(R.id.yestoday_new_tv);
		dayClearRl = (RadioButton) view.findViewById(R.id.day_clearing_get_money_id);
		play_count_text = (TextView) view.findViewById(R.id.play_count_text);
		day_layout = (LinearLayout) view.findViewById(R.id.day_layout);
		radioGroup = (RadioGroup) view.findViewById(R.id.fragment_3rd_radio_group_id);
		leftRb = (RadioButton) view.findViewById(R.id.fragment_3rd_radio_left_id);
		rightRb = (RadioButton) view.findViewById(R.id.fragment_3rd_radio_right_id);
		listView = (ListView) view.findViewById(R.id.fragment_3rd_list_view_id);
		monthClearTv = (TextView) view.findViewById(R.id.month_number_id);
		year_count = (TextView) view.findViewById(R.id.year_count);
		mListViewTv_fit = (TextView) view
				.findViewById(R.id.fragment_3st_listview_tip_background_fit);
		mListViewTv_tra = (TextView) view
				.findViewById(R.id.fragment_3st_listview_tip_background_tra);

		mTitleTv.setText(R.string.money);
		arrow_left_layout = (RelativeLayout) view.findViewById(R.id.arrow_left_layout);
		arrow_right_layout = (RelativeLayout) view.findViewById(R.id.arrow_right_layout);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View fisrtView = view.getChildAt(firstVisibleItem);
				// Swipe-to-refresh is enabled only when the list is scrolled fully to the top;
				// with no children, fisrtView is null and refresh stays enabled.
				if ((firstVisibleItem == 0) && (fisrtView == null || fisrtView.getTop() == 0))
					refreshLayout.setEnabled(true);
				else
					refreshLayout.setEnabled(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list of whichever adapter is attached. In daily mode
				// the list is hidden and never clicked.
				if (parent.getAdapter() == profitLevelListAdapter) {
					Intent intent = new Intent(getActivity(), VideoDetailsInfoActivity.class);
					ProfitLevelEntity level = profitLevelEntityList.get(position);
					intent.putExtra("vid", level.getVid());
					intent.putExtra("title", level.getTitle());
					startActivity(intent);

				} else if (parent.getAdapter() == profitTrafficListAdapter) {
					Intent intent = new Intent(getActivity(), VideoDetailsInfoActivity.class);
					ProfitTrafficEntity trafficEntity = profitTrafficEntityList.get(position);
					intent.putExtra("vid", trafficEntity.getVid());
					intent.putExtra("title", trafficEntity.getTitle());
					startActivity(intent);
				}
			}
		});

	}

	private void initListView() {
		profitLevelEntityList = new ArrayList<ProfitLevelEntity>();
		profitLevelListAdapter = new ProfitLevelListAdapter(mActivity,
				profitLevelEntityList);
		listView.setAdapter(profitLevelListAdapter);

		profitTrafficEntityList = new ArrayList<ProfitTrafficEntity>();
		profitTrafficListAdapter = new ProfitTrafficListAdapter(mActivity,
				profitTrafficEntityList);

		// Makes the rank tab the default; setChecked does not fire the click listener, so no extra
		// load starts here.
		leftRb.setChecked(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_right: // 标题右边的点击事件
			showOverflowPopup();
			break;
		case R.id.apply_get_money_id: // 申请提出
			MobclickAgent.onEvent(getActivity(), "cash_application_ok");
			applyWithdraw();
			break;
		case R.id.day_clearing_get_money_id: // 点击日结算
			// A network type of 0 is treated as no connection, and the view is not switched to
			// daily mode.
			if (PhoneTrafficNet.getNetworkType(getActivity()) == 0) {
				Toast.makeText(getActivity(), "网络异常，请稍后重试 ", Toast.LENGTH_SHORT).show();
			} else {
				listView.setVisibility(View.GONE);
				mListViewTv_fit.setVisibility(View.GONE);
				mListViewTv_tra.setVisibility(View.GONE);
				play_count_text.setVisibility(View.VISIBLE);
				// 日结算数据数据
				if ((playCountMoneyEntitylist != null) && (playCountMoneyEntitylist.size() != 0)) {
					for (int i = 0; i < playCountMoneyEntitylist.size(); i++) {
						String date = playCountMoneyEntitylist.get(i).getSettleDt();
						int index = date.indexOf("-");
						int index1 = date.indexOf("月");

						// Takes the text between the first "-" and the first "月"; a settleDt
						// containing "-07月" gives "07", which the next step trims to "7" so it can
						// match the unpadded header month.
						String date1 = date.substring(index + 1, index1);
						if (date1.startsWith("0")) {
							date1 = date1.substring(1);
						}
						LogUtils2.debug(TAG, "date =" + date + "@@@@date1 = " + date1);
						String count1 = year_count.getText().toString();
						String count2 = monthClearTv.getText().toString();
						LogUtils2.debug(TAG, "date =" + date + "@@@@count2 = " + count2);

						// A record matches only if its settleDt contains the header year text and
						// its month part equals the header month text.
						if (date.contains(count1)) {
							if (date1.equals(count2)) {
								play_count_text.setText(playCountMoneyEntitylist.get(i)
										.getPlayFee()
										+ "元");
								// Returns from onClick on the first match; if no record matches,
								// the last value written is the zero amount.
								return;
							} else {

								play_count_text.setText("0" + "元");
							}
						} else {
							play_count_text.setText("0" + "元");
						}
					}
				}
			}
			break;
		case R.id.arrow_left_layout:
			String currentCount = monthClearTv.getText().toString();
			String currentCount_year = year_count.getText().toString();
			// Parses the unpadded header texts; the year is always decremented here but written
			// back only when the month wraps from 1 to 12.
			int pervious_count = Integer.valueOf(currentCount);
			int pervious_count_year = Integer.valueOf(currentCount_year);
			pervious_count--;
			pervious_count_year--;
			if (pervious_count == 0) {
				pervious_count = 12;
				year_count.setText(String.valueOf(pervious_count_year));
			}
			monthClearTv.setText(String.valueOf(pervious_count));
			// Reloads only the checked tab for the new month; in daily mode, performClick runs the
			// day-clearing case again to recompute the amount from the cached records.
			if (leftRb.isChecked()) {
				home3rdPresenter.loadProfitLevels(buildMonth(
						year_count.getText().toString(), monthClearTv.getText().toString(), ""));
			} else if (rightRb.isChecked()) {
				home3rdPresenter.loadProfitTraffic(buildMonth(
						year_count.getText().toString(), monthClearTv.getText().toString(), ""));
			} else if (dayClearRl.isChecked()) {// 如果是点击的
				dayClearRl.performClick();
			}

			break;
		case R.id.arrow_right_layout:
			String nextCount = monthClearTv.getText().toString();
			String nextCount_year = year_count.getText().toString();

			int next_count = Integer.valueOf(nextCount);
			int next_count_year = Integer.valueOf(nextCount_year);
			next_count++;
			next_count_year++;
			// Moving forward from month 12 gives 13, which wraps to 1 and writes the incremented
			// year.
			if (next_count == 13) {
				year_count.setText(String.valueOf(next_count_year));
				next_count = 1;
			}
			monthClearTv.setText(String.valueOf(next_count));
			if (leftRb.isChecked()) {
				home3rdPresenter.loadProfitLevels(buildMonth(
						year_count.getText().toString(), monthClearTv.getText().toString(), ""));
			} else if (rightRb.isChecked()) {
				home3rdPresenter.loadProfitTraffic(buildMonth(
						year_count.getText().toString(), monthClearTv.getText().toString(), ""));

			} else if (dayClearRl.isChecked()) {

				dayClearRl.performClick();
			}
			break;
		// Both the month text and the day layout open the date picker.
		case R.id.month_number_id:
		case R.id.day_layout:
			showDatePickerPopup();
			break;
		case R.id.fragment_3rd_radio_left_id: // 收益按排名
			// Tab clicks reload that tab's list for the month shown in the header.
			Log.i(TAG, "===left===");
			home3rdPresenter.loadProfitLevels(buildMonth(year_count.getText().toString(),
					monthClearTv.getText().toString(), ""));

			break;
		case R.id.fragment_3rd_radio_right_id: // 收益按流量
			home3rdPresenter.loadProfitTraffic(buildMonth(year_count.getText().toString(),
					monthClearTv.getText().toString(), ""));
			break;
		}
	}

	// 申请提现
	private void applyWithdraw() {
		// Starts the withdrawal check; the fragment opens the withdrawal screen only when
		// canGoToWithdraw is called.
		home3rdPresenter.applyWithdraw();
	}

	private void showDatePickerPopup() {
		// A new picker is built on each call, starting at the year and month shown in the header.
		datePopupWindow = new DatePopupWindow(getActivity(), Integer.parseInt(year_count.getText()
				.toString()), Integer.parseInt(monthClearTv.getText().toString()));

		datePopupWindow.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(View v, int option1, int option2, int option3) {
				// options1,options2,options3分别返回选中的日期的下标
				if (v != null) {
					// option3 is passed but buildMonth ignores the day, so the query is "year-MM"
					// from the first two choices.
					String date = buildMonth(
							datePopupWindow.getAdapter()
									.getOption1Data(option1),

							datePopupWindow.getAdapter()
									.getOption2Data(option2),

							datePopupWindow.getAdapter()
									.getOption3Data(option3));

					setMonthHistoryText(
							datePopupWindow.getAdapter()
									.getOption1Data(option1), datePopupWindow
									.getAdapter().getOption2Data(option2));
					// Loads both lists for the picked month, just as getProfitList did on start.
					getProfitList(date);
				}
			}
		});

		// Anchored at the bottom of the screen via the title icon's window.
		datePopupWindow.showAtLocation(titleIbtn, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Pads a one-digit month with a leading zero; the day argument is not used, so ("Y", "3", "9")
	 * gives "Y-03".
	 */
	protected String buildMonth(String year, String month, String day) {
		StringBuilder date = new StringBuilder();
		date.append(year).append("-");
		if (month.length() == 1) {
			date.append("0");
		}
		date.append(month);
		return date.toString();
	}

	/**
	 * Pads month and day to two digits each: ("Y", "3", "9") gives "Y-03-09".
	 */
	protected String buildDate(String year, String month, String day) {
		StringBuilder date = new StringBuilder();
		date.append(year).append("-");
		if (month.length() == 1) {
			date.append("0");
		}
		date.append(month).append("-");
		if (day.length() == 1) {
			date.append("0");
		}
		date.append(day);
		return date.toString();
	}

	// 弹出下拉框
	private void showOverflowPopup() {
		// The popup is created lazily and shown on first use; later calls toggle it between shown
		// and dismissed.
		if (popupWindow == null) {
			popupWindow = new ProfitOverflowPopupWindow(getActivity(),
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.popup_get_money_history:
								Intent intentPull = new Intent();
								intentPull.setClass(getActivity(), WithdrawHistoryActivity.class);
								startActivity(intentPull);
								break;
							case R.id.popup_bank_card:
								Intent intentBankCard = new Intent();
								intentBankCard.setClass(getActivity(), BankCardListActivity.class);
								startActivity(intentBankCard);
								break;
							case R.id.popup_finish:
								// Uses the field, which is assigned by the time a click on the
								// popup can happen.
								popupWindow.dismiss();
								break;
							}
						}
					});
			// Drops down 20 pixels higher than the anchor's bottom edge.
			popupWindow.showAsDropDown(mTitleBarRightLl, 0, -20);
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else
				popupWindow.showAsDropDown(mTitleBarRightLl, 0, -20);
		}
	}

	private String convertNumber(double number) {
		// The BigDecimal takes the exact binary value of the double, then HALF_UP rounding to two
		// places yields a fixed two-decimal string, so 2 gives "2.00" and 3.456 gives "3.46".
		BigDecimal bigDecimal = new BigDecimal(number);
		bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
		return bigDecimal.toString();
	}

	// home3rdview 接口回调
	@Override
	public void showProfitBalanceInfo(ProfitBalanceEntity entity) {
		// The same formatted balance is stored for withdrawal and shown on screen.
		withDrawCount = convertNumber(entity.getBalance());
		balanceTv.setText(convertNumber(entity.getBalance()));
		estimatePayAfterTaxTv.setText(convertNumber(entity.getEstimatePayAfterTax()));
	}

	@Override
	public void showProfitBalanceInfoFail(String message) {
		balanceTv.setText("0.00");
		estimatePayAfterTaxTv.setText("0.00");
	}

	@Override
	public void showProfitLevelList(List<ProfitLevelEntity> list) {
		// The rank data is always stored, even while another tab is shown. The visibility is
		// changed only when the rank tab is checked.
		if (leftRb.isChecked()) {
			listView.setVisibility(View.VISIBLE);
			mListViewTv_fit.setVisibility(View.GONE);
			mListViewTv_tra.setVisibility(View.GONE);
			play_count_text.setVisibility(View.GONE);
		}
		profitLevelEntityList.clear();
		profitLevelEntityList.addAll(list);

		if (leftRb.isChecked()) {
			LogUtils2.debug(TAG, "leftRb.isChecked() = " + leftRb.isChecked());

			if (profitLevelEntityList.size() == 0) {
				LogUtils2.debug(TAG, "leftRb.isChecked() =0 " + profitLevelEntityList.size());
				mListViewTv_fit.setVisibility(View.VISIBLE);
				mListViewTv_tra.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				LogUtils2.debug(TAG, "leftRb.isChecked() = " + profitLevelEntityList.size());
				mListViewTv_fit.setVisibility(View.GONE);
				mListViewTv_tra.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(profitLevelListAdapter);
			}
		}

		if (profitLevelListAdapter != null) {
			profitLevelListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showProfitTrafficList(List<ProfitTrafficEntity> list) {
		// Unlike the rank case, the rank empty-tip is not hidden here, but both branches below
		// hide it when the traffic tab is checked.
		if (rightRb.isChecked()) {
			listView.setVisibility(View.VISIBLE);
			play_count_text.setVisibility(View.GONE);
		}
		profitTrafficEntityList.clear();
		profitTrafficEntityList.addAll(list);

		if (rightRb.isChecked()) {
			LogUtils2.debug(TAG, "!leftRb.isChecked() = " + leftRb.isChecked());

			if (profitTrafficEntityList.size() == 0) {
				LogUtils2.debug(TAG, "profitTrafficEntityList.size() = 0"
						+ profitTrafficEntityList.size());
				mListViewTv_tra.setVisibility(View.VISIBLE);
				mListViewTv_fit.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				LogUtils2.debug(TAG, "profitTrafficEntityList.size() = "
						+ profitTrafficEntityList.size());
				mListViewTv_tra.setVisibility(View.GONE);
				mListViewTv_fit.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The adapter is attached here because initListView attaches only the rank
				// adapter.
				listView.setAdapter(profitTrafficListAdapter);
			}
		}
		if (profitTrafficListAdapter != null) {
			profitTrafficListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showYestodayMoney(double money) {
		// Shows the raw double string, so 1.5 appears as "1.5", unlike the two-decimal balance
		// fields.
		yestodayNewTv.setText("" + money);
	}

	@Override
	public void showPlayCountMoneyList(List<PlayCountMoneyEntity> playCountMoneyEntitylist) {
		// Keeps the list reference given by the presenter; nothing is shown until the day-clearing
		// button is clicked.
		this.playCountMoneyEntitylist = playCountMoneyEntitylist;

	}

	@Override
	public void showMessage(String msg) {
		showShortToast(msg);

	}

	@Override
	public void canGoToWithdraw(int requirement_status) {

		Intent intent = new Intent();
		intent.putExtra("MONEY", withDrawCount);
		intent.setClass(getActivity(), ApplyWithdrawActivity.class);
		startActivityForResult(intent, 1000);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the page for any request and result code, including a cancelled withdrawal.
		startInitData();// 提现完成以后，重新刷新界面

	}

	@Override
	public void onRefresh() {

		// A pull-to-refresh re-runs the full access check and reload, which also resets the header
		// to the current month.
		startInitData();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Opens page tracking under the same name that onPause closes, so the two calls stay
		// paired.
		MobclickAgent.onPageStart("shouyi");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("shouyi");
	}

	public void dissmissPop() {
		// Dismisses the date picker and clears the field; the next showDatePickerPopup always
		// builds a new one.
		if (datePopupWindow != null) {
			LogUtils2.debug("12345", "popupWindow != null");
			datePopupWindow.dismiss();
			datePopupWindow = null;
		}
	}

	public void dissmissDia() {
		// Clearing the field makes showOverflowPopup create and show a new popup on its next call
		// instead of toggling.
		if (popupWindow != null) {
			LogUtils2.debug("12345", "popupWindow_dia != null");

			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * May return null before the date picker is first shown or after dissmissPop.
	 */
	public DatePopupWindow getPopWindow() {
		return datePopupWindow;
	}
	/**
	 * May return null before the overflow popup is first shown or after dissmissDia.
	 */
	public ProfitOverflowPopupWindow getPopWindowDia() {
		return popupWindow;
	}
}
