/*
 * Shows the signed-in user's columns in a pull-to-refresh list and sends the user on to add or
 * edit one. initData runs on every onStart and on pull-to-refresh: it resets to page 1, builds a
 * new presenter and entity list, and asks for the first page, which comes back through
 * getColumnListSuccess or getColumnListFail. Pull-up loading raises pg and receives later pages
 * through loadMoreSuccess or loadMoreFail. Adding a column needs a bound phone; otherwise a
 * passport cookie is fetched and set for a bind page shown in a dialog fragment, and the phone is
 * read back from the WebView cookie when that fragment's dismiss event arrives on the event bus.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.ColumnAdapter;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.fragment.PgcDialogFragment;
import com.dralatec.bf8.presenter.ColumnPresenter;
import com.dralatec.bf8.login.BindMobileActivity;
import com.dralatec.bf8.model.BaseSubscribeEvent;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.dralatec.bf8.model.bean.PassportCookieResult;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.model.net.passportnet.PassportCookieNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.common.utils.CookieUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 栏目管理页
 */

public class ColumnManageActivity extends BaseActivity implements
        View.OnClickListener, ColumnPresenter.ColumnListView, SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView mTitleTv;
    private ImageView mLeftIv;
    private LinearLayout ic_back;
    private ListView mColumnList;
    private LinearLayout mAddColumnLl;
    private UploadSpHelper spHelper;
    private TextView mAddTv;
    private TextView mEditTv;
    private String TAG = ColumnManageActivity.class.getSimpleName();
    private ColumnPresenter mColumnPresenter;
    private ColumnAdapter mColumnAdapter;
    private List<ColumnEntity> mEntityList;
    /**
     * Current page number, starting at 1: initData sets it to 1, onLoad raises it before each
     * request, and loadMoreFail lowers it again.
     */
    private int pg;
    /**
     * Page size sent with every first-page and load-more request.
     */
    private int size = 20;
    /**
     * Handed to ColumnAdapter each time the adapter is built; true is the starting state, where
     * the toggle reads edit_column and back press leaves the screen.
     */
    private boolean isEdit = true;
    /**
     * Read from the session in initData and reused by onLoad for later pages.
     */
    private long userid;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Only the views are set up here; loading is left to onStart so the list is fetched again each
     * time the screen becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_manage);
        initView();

    }

    /**
     * Opts this activity into event bus delivery, which subscribeEvent relies on.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Reloading here means that coming back from AddColumnActivity or UpdateColumnActivity shows
     * an up-to-date list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initView() {
        mLeftIv = getView(R.id.title_bar_left);
        ic_back = getView(R.id.ic_back);
        mTitleTv = getView(R.id.title_bar_middle_text);
        mColumnList = getView(R.id.lv_column);
        mEditTv = getView(R.id.edit_status_text);
        refreshLayout = getView(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        mTitleTv.setText("栏目管理");
        mLeftIv.setOnClickListener(this);
        mEditTv.setOnClickListener(this);
        ic_back.setOnClickListener(this);

        // The footer is a ListView child, so it needs AbsListView.LayoutParams: full width, height
        // from its content.
        ViewGroup.LayoutParams layouParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // mAddColumnLl is still null at this point, so the inflated root gets no layout params
        // from a parent; they are supplied at 116.
        View footerView = getLayoutInflater().inflate(R.layout.footer_button, mAddColumnLl, false);
        mAddColumnLl = (LinearLayout) footerView.findViewById(R.id.ll_add_column);
        mAddTv = (TextView) footerView.findViewById(R.id.add_text_id);
        mAddTv.setText(R.string.add_column);
        mAddColumnLl.setOnClickListener(this);
        footerView.setLayoutParams(layouParams);

        // The footer sits after every item, so its position equals mEntityList.size(), which the
        // item click listener excludes.
        mColumnList.addFooterView(footerView);

    }

    private void initData() {
        // The add footer stays hidden until the first page has answered, success or failure.
        mAddColumnLl.setVisibility(View.INVISIBLE);
        mAddTv.setVisibility(View.INVISIBLE);

        pg = 1;
        userid = UserSession.getInstance(BF8Application.getAppContext())
                .getUserInfo().getUid();
        // A new presenter and a new list are made on every call, so initList below must build a
        // new adapter to point at the new list.
        mColumnPresenter = new ColumnPresenter();
        mEntityList = new ArrayList<>();
        mColumnPresenter.setListView(this);
        mColumnPresenter.initNet();
        showProgressDialog("", "正在加载，请稍候");
        // Requests page 1; the answer arrives through getColumnListSuccess or getColumnListFail,
        // and both of them also dismiss the progress dialog.
        mColumnPresenter.loadColumns(userid, size, pg);

        dismissProgressDialog();

        initList();

    }

    /**
     * Builds a new adapter over the current list with the current isEdit value, so changing edit
     * mode takes effect by replacing the adapter. It also ends any running refresh spinner.
     */
    private void initList() {

        mColumnAdapter = new ColumnAdapter(this, mEntityList, isEdit);
        mColumnList.setAdapter(mColumnAdapter);
        mColumnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on the footer gives i == mEntityList.size() and is ignored here, because
                // the footer has its own click listener.
                if (i < mEntityList.size()){
                    MobclickAgent.onEvent(ColumnManageActivity.this, "lanmu_add_button");
                    Intent intent = new Intent(ColumnManageActivity.this,
                            UpdateColumnActivity.class);
                    LogUtils2.info(TAG +"===description===" +  mEntityList.get(i).getDescription());
                    // The tapped column's id goes to UpdateColumnActivity under the key ALBUMID.
                    intent.putExtra("ALBUMID", mEntityList.get(i).getId());
                    LogUtils2.info(TAG + "ALBUMID" + mEntityList.get(i).getId());
                    startActivity(intent);
                }
            }
        });
        mColumnAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Handles the first-page answer. A null or empty result shows a toast and still empties the
     * list. For example, a refresh that returns 3 columns clears the old rows and leaves exactly
     * those 3.
     */
    @Override
    public void getColumnListSuccess(final List<ColumnEntity> columnEntityList) {
        dismissProgressDialog();
        LogUtils2.info(TAG + "===column list size===" + (columnEntityList == null ? 0 : columnEntityList.size()));
        if (columnEntityList == null || columnEntityList.size() == 0) {
            ToastUtils.showToast(this, "栏目列表为空");
        }
        // Rows are replaced only on page 1; later pages are appended in loadMoreSuccess instead.
        if (pg == 1){
            mEntityList.clear();
            if (columnEntityList != null) {
                mEntityList.addAll(columnEntityList);
            }
        }
        mColumnAdapter.notifyDataSetChanged();

        // The add footer appears only once an answer has arrived.
        mAddColumnLl.setVisibility(View.VISIBLE);
        mAddTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void getColumnListFail() {
        dismissProgressDialog();
        // The footer is shown on failure too, so a column can still be added when loading fails.
        mAddColumnLl.setVisibility(View.VISIBLE);
        mAddTv.setVisibility(View.VISIBLE);

        LogUtils2.info(TAG + "===get columnlist fail===");
        Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add_column:
                // A network type of 0 is treated as no connection, and the tap stops before any
                // session or dialog work.
                if(PhoneTrafficNet.getNetworkType(this) == 0){
                    Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                final UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                // Binding is asked for only when the mobile is empty and the bound flag is false;
                // either one alone is enough to go straight to AddColumnActivity.
                if(StringUtils2.isEmpty(userInfo.getMobile()) && !userInfo.isBindMobile()){
                    new AlertDialog.Builder(this).setTitle("请先绑定手机号")
                            .setNegativeButton("取消", null).setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLoginCookie(userInfo);
                        }
                    })
                            .show();
                } else {

                    Intent intent = new Intent(ColumnManageActivity.this,
                            AddColumnActivity.class);

                    startActivity(intent);
                }
                // This analytics event is sent for every footer tap that passes the network check,
                // whether it opens the dialog or AddColumnActivity.
                MobclickAgent.onEvent(this, "lanmu_add_button");

                break;
            case R.id.title_bar_left:
                finish();
                break;
            case R.id.edit_status_text:
                // The label and the flag flip together, then the adapter is rebuilt. From the
                // start state, a tap shows "sure", sets isEdit to false and builds the adapter in
                // that mode.
                if (isEdit) {
                    mEditTv.setText(R.string.sure);
                    isEdit = false;
                    initList();
                } else {
                    mEditTv.setText(R.string.edit_column);
                    isEdit = true;
                    initList();
                }

                break;
            case R.id.ic_back:
                finish();
                break;
        }
    }

    /**
     * Exchanges the user's passport and auth token for login cookies, sets them for the quick-bind
     * URL, then shows that URL in a PgcDialogFragment.
     */
    private void getLoginCookie(final UserInfoEntity userInfo){
        PassportCookieNet passportCookieNet = new PassportCookieNet();
        passportCookieNet.getCookie(userInfo.getPassport(), userInfo.getAuth_token(), new Callback<PassportCookieResult>() {
            @Override
            public void onSuccess(PassportCookieResult result) {
                // Status 40110 stops the flow with an expired-login toast, and no cookies are
                // written.
                if(result.getStatus() == 40110){
                    Toast.makeText(ColumnManageActivity.this, "登录用户过期，请重新登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> cookies = new HashMap<String, String>();
                // Path and Domain go into the same map as the cookie values and are passed to
                // CookieUtils.setCookies together.
                cookies.put("Path", "/");
                cookies.put("Domain", ".sohu.com");
                cookies.put("sstoken", userInfo.getAuth_token());
                cookies.put("gidinf", DeviceInfo.getInstance().getGid2());
                cookies.put("ppinf", result.getPpinf());
                cookies.put("pprdig", result.getPprdig());
                cookies.put("ppsmu", result.getPpsmu());
                CookieUtils.setCookies(PassportApi.getQuickBindPhoneUrl(), cookies);

                // subscribeEvent reads the bind result back when a DISMISS_DIALOG_FRAGMENT_EVENT
                // arrives.
                PgcDialogFragment.newInstanceAndShow(ColumnManageActivity.this, PassportApi.getQuickBindPhoneUrl(),
                        false, "");
            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(ColumnManageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void subscribeEvent(BaseSubscribeEvent event){
        LogUtils2.info(TAG, "subscribeEvent event.getTag() ? " + event.getTag());

        // Events with any other tag are logged and ignored.
        if(event.getTag() == BaseSubscribeEvent.Tag.DISMISS_DIALOG_FRAGMENT_EVENT){
            setMobileFromWebViewCookie();
        }
    }

    /**
     * Reads the bind result from the WebView's cookie for the quick-bind URL. On success it marks
     * the in-memory session user as bound, so the next add tap skips the bind dialog.
     */
    private void setMobileFromWebViewCookie() {
        String cookie = CookieManager.getInstance().getCookie(PassportApi.getQuickBindPhoneUrl());

        String secMobile = CookieUtils.getSecMobileCookie(cookie);
        // Cookies are cleared before the result is checked, so a failed bind leaves none behind
        // either.
        CookieUtils.clearCookies();
        LogUtils2.info(TAG, "secMobile ? " + secMobile);
        if(StringUtils2.isEmpty(secMobile)){
            Toast.makeText(getApplicationContext(), "绑定手机号失败", Toast.LENGTH_SHORT).show();
        } else {
            UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
            if(userInfo != null){
                userInfo.setSecMobile(secMobile);
                userInfo.setBindMobile(true);

                Toast.makeText(getApplicationContext(), "绑定手机号成功", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Offers binding through BindMobileActivity instead of the web bind flow.
     */
    private void showBindDialog() {

        new AlertDialog.Builder(this).setMessage("绑定手机号才可以添加栏目").
                setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = new Intent();
                        intent.setClass(ColumnManageActivity.this,
                                BindMobileActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void deleteColumnSuccess() {

    }

    @Override
    public void deleteColumnFail(String columnId) {
        Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null result is taken to mean no more pages and shows a toast, while pg keeps its raised
     * value. For example, with pg at 2, twenty new columns are appended after the first twenty.
     * The loading spinner stops in both cases.
     */
    @Override
    public void loadMoreSuccess(List<ColumnEntity> columnEntityList) {

        if (columnEntityList != null) {
            Log.i(TAG, "loadMoreSuccess: ===========");
            mEntityList.addAll(columnEntityList);
            mColumnAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "没有更多", Toast.LENGTH_SHORT).show();
        }
        refreshLayout.setLoading(false);

    }

    @Override
    public void loadMoreFail() {
        // Undoes the raise made in onLoad, so the next pull-up asks for the same page again: a
        // failed page 2 sets pg back to 1, and the next onLoad asks for 2.
        pg--;
        refreshLayout.setLoading(false);
        Toast.makeText(this, "请稍后刷新重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoad() {
        // pg is raised before the request, and loadMoreFail lowers it again if the request fails.
        pg++;
        mColumnPresenter.loadMoreColumns(userid, size, pg);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh is a full reload from page 1, with a new presenter and a new adapter.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics can time the stay on this page.
        MobclickAgent.onPageStart("lanmuguanliyemian");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("lanmuguanliyemian");
    }

    @Override
    public void onBackPressed() {
        LogUtils2.debug(TAG,"isEdit = " + isEdit);
        // Outside the starting mode, the first back press returns to edit_column mode and rebuilds
        // the list instead of leaving.
        if (isEdit){
            LogUtils2.debug(TAG,"isEdit = true!!!");
            super.onBackPressed();
        }else {
            mEditTv.setText(R.string.edit_column);
            isEdit = true;
            LogUtils2.debug(TAG,"isEdit = false!!!");
            initList();
        }
    }
}
