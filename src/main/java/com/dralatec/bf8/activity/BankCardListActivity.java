/*
 * Shows the user's bank cards in a list with an add-card footer and an edit toggle, and opens the
 * add or update screens with the data they need. Each resume builds a fresh BankCardPresenter and
 * chains two loads: the province and city list first, then the card list, which is requested
 * whether the first load succeeds or fails. The region list fills two code-to-name maps that are
 * passed to the update screen. The card response sets mName, mPhone, mType and mList before
 * processData binds the adapter. isEdit is the flag shared by the edit button, the back key and
 * the adapter.
 */
package com.dralatec.bf8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.BankCardListAdapter;
import com.dralatec.bf8.presenter.BankCardCallback;
import com.dralatec.bf8.presenter.BankCardCityCallback;
import com.dralatec.bf8.presenter.BankCardDeleteCallback;
import com.dralatec.bf8.presenter.BankCardPresenter;
import com.dralatec.bf8.model.bean.BankCardJson;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.bf8.model.bean.CardEntity;
import com.dralatec.bf8.model.bean.CityData;
import com.dralatec.bf8.model.bean.SerializableMap;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BankCardDeleteCallback, BankCardCityCallback, BankCardCallback {

	private String TAG = BankCardListActivity.class.getSimpleName();
	private ImageView mLeftIv;// 返回键
	private TextView mTitleTv;// 中间文本
	private ListView mLv;// 展示银行卡的列表
	private TextView mEditTextTv;// 编辑按钮
	private LinearLayout mAddBankCardLl;// 添加银行卡布局
	private TextView mAddTv;// 添加银行卡文字

	private CheckBox mRightCb;// 右侧的选择框
	private List<CardEntity> mList;// data
	private BankCardListAdapter mAdapter;// adapter

	private BankCardPresenter mPresenter;// presenter

	/**
	 * True means normal mode, with the button reading 编辑; false means edit mode, with 确定. It
	 * starts true, and only the edit button sets it false.
	 */
	private boolean isEdit = true;// 是否编辑状态

	private String mName;
	private String mIdNo;
	private String mPhone;
	private int mType;

	/**
	 * Filled by initAdressData and never cleared, so each reload overwrites entries that have the
	 * same code; handed to the update screen wrapped in a SerializableMap.
	 */
	protected Map<String, String> mProvinceCodeToNameMap = new HashMap<String, String>();
	protected Map<String, String> mCityCodeToNameMap = new HashMap<String, String>();
	private List<BankCardProvinceAndCityData> proAndCityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_list);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so returning from the add or update screen
		// reloads the cards.
		initData();
		MobclickAgent.onPageStart("yinhangkayemian"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("yinhangkayemian");
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mLeftIv = (ImageView) getView(R.id.title_bar_left);
		mTitleTv = (TextView) getView(R.id.title_bar_middle_text);
		mTitleTv.setText(R.string.band_card);

		mLv = (ListView) getView(R.id.lv_column);
		mEditTextTv = (TextView) getView(R.id.edit_status_text);

		mLeftIv.setOnClickListener(this);
		mEditTextTv.setOnClickListener(this);

		// The footer row is inflated with mLv as its parent but not attached, then added as a
		// footer so that it sits after the last card.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		View view = getLayoutInflater().inflate(R.layout.footer_button, mLv, false);
		mAddBankCardLl = (LinearLayout) view.findViewById(R.id.ll_add_column);
		mAddTv = (TextView) view.findViewById(R.id.add_text_id);
		mAddTv.setText(R.string.add_bank_card);
		mAddBankCardLl.setOnClickListener(this);

		view.setLayoutParams(lp);
		mLv.addFooterView(view);
	}

	/**
	 * 初始化网络数据
	 */
	private void initData() {

		// A new presenter is created on every call and only the card and city callbacks are
		// registered on it; the city list is loaded first because both its success and its failure
		// callbacks start the card list load.
		mPresenter = new BankCardPresenter();
		mPresenter.setBankCardCallback(this);
		mPresenter.setCityCallback(this);
		mPresenter.initNet();
		mPresenter.loadProvinceAndCityList();

		// Dismissed only in getBankCardSuccess or getBankCardFail, so the dialog stays up across
		// both requests.
		showProgressDialog("", "正在加载数据，请稍候");
	}

	@Override
	public void getBankCardSuccess(BankCardJson cardJson) {
		dismissProgressDialog();
		Gson gson = new Gson();
		// Each field is converted with Gson from its toString form; the bank list goes through a
		// JsonArray and a TypeToken so that its elements become CardEntity objects.
		mName = gson.fromJson(cardJson.getName().toString(), String.class);
		mPhone = gson.fromJson(cardJson.getPhone().toString(), String.class);
		mType = gson.fromJson(cardJson.getType().toString(), Integer.class);
		JsonArray array = gson.fromJson(cardJson.getBankList().toString(), JsonArray.class);
		mList = gson.fromJson(array.toString(), new TypeToken<List<CardEntity>>() {
		}.getType());
		LogUtils2.info(TAG + "===cardEntityList===" + mList);
		processData(mList);

	}

	@Override
	public void getBankCardFail() {
		dismissProgressDialog();
		ToastUtils.showToast(this, "请求失败，请检查网络");
	}

	// 处理数据逻辑
	public void processData(List<CardEntity> list) {
		mAdapter = new BankCardListAdapter(this, list);
		// The second setIsEdit call wins, so a reload after a delete keeps whatever mode the
		// button set.
		mAdapter.setIsEdit(true);
		mAdapter.setName(mName);
		mAdapter.setIsEdit(isEdit);
		mAdapter.notifyDataSetChanged();
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The footer also counts as a list position: with three cards it sits at position
				// 3, fails this check, and is handled by onClick instead.
				if (position < mList.size()) {
					MobclickAgent.onEvent(BankCardListActivity.this, "add_cash_button");

					Intent intent = new Intent(BankCardListActivity.this, UpdateBankCardActivity.class);
					Bundle bundle = new Bundle();
					// The selected card, the region maps and the region list go into the bundle,
					// while the holder's type, name, id number and phone go in as plain extras.
					bundle.putSerializable("CARDINFO", (Serializable) (mList.get(position)));
					SerializableMap sMap = new SerializableMap();
					SerializableMap cSMap = new SerializableMap();

					sMap.setMap(mProvinceCodeToNameMap);
					cSMap.setMap(mCityCodeToNameMap);

					bundle.putSerializable("PROVINCEMAP", sMap);
					bundle.putSerializable("CITYMAP", cSMap);
					bundle.putSerializable("list", (Serializable) proAndCityList);

					intent.putExtra("FINANCETYPE", mType);
					intent.putExtra("RECEIVER", mName);
					intent.putExtra("IDNO", mIdNo);
					intent.putExtra("MOBILENO", mPhone);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转到添加银行卡页面
		case R.id.ll_add_column:
			// 监测网络状况
			if (PhoneTrafficNet.getNetworkType(this) == 0) {
				Toast.makeText(this, "网络异常，请稍后重试 ", Toast.LENGTH_SHORT).show();
			}
			MobclickAgent.onEvent(BankCardListActivity.this, "add_cash_button");

			Intent intent = new Intent(BankCardListActivity.this, AddBankCardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (Serializable) proAndCityList);
			intent.putExtras(bundle);

			startActivity(intent);
			break;
		case R.id.title_bar_left:
			finish();
			break;
		// 编辑按钮监听事件
		case R.id.edit_status_text:
			// Without a network the mode does not change; if no adapter exists yet, nothing
			// happens.
			if (PhoneTrafficNet.getNetworkType(this) == 0) {
				Toast.makeText(this, R.string.net_is_no, Toast.LENGTH_SHORT).show();
			} else if (mAdapter != null) {
				if (isEdit) {
					mEditTextTv.setText("确定");
					isEdit = false;
					// 设置Adapter 页面改为编辑状态
					mAdapter.setIsEdit(isEdit);
					mAdapter.notifyDataSetChanged();
				} else {
					mEditTextTv.setText("编辑");
					isEdit = true;
					// 设置Adapter 点击确定后界面改为不可编辑状态
					mAdapter.setIsEdit(isEdit);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		LogUtils2.debug(TAG, "isEdit = " + isEdit);
		// Back first leaves edit mode, and only a press in normal mode closes the screen. mAdapter
		// is non-null here, since isEdit can only turn false after the adapter exists.
		if (!isEdit) {
			// 处于编辑状态时返回则恢复为非编辑状态
			mEditTextTv.setText("编辑");
			isEdit = true;
			mAdapter.setIsEdit(isEdit);
			mAdapter.notifyDataSetChanged();
		} else {
			LogUtils2.debug(TAG, "isEdit = true!!!");
			// 否则执行默认返回
			super.onBackPressed();
		}
	}

	@Override
	public void deleteBankCardSuccess() {
		// Reloads the region list and then the cards, so the deleted card drops out of the list.
		initData();
		if (mRightCb != null) {
			mRightCb.setChecked(false);
		}
		LogUtils2.info(TAG + "===delete success===");
		ToastUtils.showToast(this, "删除成功");
	}

	@Override
	public void deleteBankCardFail() {
		LogUtils2.info(TAG + "===delete fail===");
		ToastUtils.showToast(this, "删除失败，请检查网络");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Log.i(TAG, "isCheck");
			// 显示确定 编辑按钮
			mEditTextTv.setText(R.string.sure);
		} else {
			Log.i(TAG, "isNotCheck");
			// 显示确定 编辑按钮
			mEditTextTv.setText(R.string.edit_column);
		}
		// Passes the checkbox state straight to the adapter after updating the button text.
		mAdapter.setEditCondition(isChecked);
	}

	@Override
	public void getBankCardProAndCitySuccess(List<BankCardProvinceAndCityData> list) {
		// The card request is started first, then the region list is stored for the add and update
		// screens and indexed into the two maps.
		mPresenter.loadBankCardList();// 加载银行卡列表
		proAndCityList = list;
		initAdressData(list);
	}

	/**
	 * 根据省市 ，code获取对应地区名称
	 */
	private void initAdressData(List<BankCardProvinceAndCityData> list) {
		// For example, a province with two cities adds one province entry and two city entries; a
		// repeated code replaces the earlier name.
		for (int i = 0; i < list.size(); i++) {
			mProvinceCodeToNameMap.put(list.get(i).getProvinceCode(), list.get(i).getProvinceName());
			List<CityData> content = list.get(i).getCitys();
			for (int j = 0; j < content.size(); j++) {
				mCityCodeToNameMap.put(content.get(j).getCityCode(), content.get(j).getCityName());
			}
		}
	}

	@Override
	public void getBankCardProAndCityFail() {
		// Card loading goes on without region data; proAndCityList keeps its earlier value, which
		// is null on a first load.
		mPresenter.loadBankCardList();// 加载银行卡列表
	}
}
