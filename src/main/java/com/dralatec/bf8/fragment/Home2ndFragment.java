/*
 * Hosts four video-bank child fragments in a ViewPager and keeps a group of four radio buttons in
 * step with it in both directions: checking a button moves the pager, and selecting a page checks
 * the matching button. The host must be HomeActivity. It is used to hide one overlay on resume and
 * to show a refresh overlay whenever the first tab is checked; a handler message hides that
 * overlay 5 seconds later. Arguments choose the starting page: "UPLOADING" set to "uploading"
 * opens the fourth page, and anything else opens the first. Page views are reported to
 * MobclickAgent between onResume and onPause.
 */
package com.dralatec.bf8.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.adapter.FragmentListPagerAdapter;
import com.dralatec.common.utils.LogUtils2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 -看视频
 */

public class Home2ndFragment extends Fragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = Home2ndFragment.class.getSimpleName();
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    /**
     * Built in onCreateView, so it stays null before the view exists; reflashData checks for that.
     */
    private FragmentListPagerAdapter bankAdapter;

    private RadioGroup videoBankRg;
    private RadioButton videoBand1stRb;
    private RadioButton videoBank2ndRb;
    private RadioButton videoBank3rdRb;
    private RadioButton videoBank4thRb;

    /**
     * The only what-code mHandler handles; it hides the refresh overlay.
     */
    private static final int MSG_FADE_OUT = 1;

    public HomeActivity homeActivity;

    private VideoBank4thFragment mVideoBank4thFragment;

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the hosting activity is not a HomeActivity.
        this.homeActivity = (HomeActivity) activity;
        super.onAttach(activity);
        LogUtils2.debug(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.debug(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils2.debug(TAG, "onCreateView");

        // To inflate the layout for this fragment
        ViewGroup updateRelativeLayout = (ViewGroup) inflater.inflate(R.layout.fragment_2nd_home, null);
        videoBankRg = (RadioGroup) updateRelativeLayout.findViewById(R.id.video_bank_radio_group_id);
        videoBand1stRb = (RadioButton) updateRelativeLayout.findViewById(R.id.video_bank_radio_button_1st_id);
        videoBank2ndRb = (RadioButton) updateRelativeLayout.findViewById(R.id.video_bank_radio_button_2nd_id);
        videoBank3rdRb = (RadioButton) updateRelativeLayout.findViewById(R.id.video_bank_radio_button_3rd_id);
        videoBank4thRb = (RadioButton) updateRelativeLayout.findViewById(R.id.video_bank_radio_button_4th_id);
        videoBankRg.setOnCheckedChangeListener(this);
        // The pager and adapter must exist before any radio button is checked, because checking
        // calls onCheckedChanged, which moves viewPager.
        getAdapter(updateRelativeLayout);
        // This fires onCheckedChanged for the first button, which selects page 0, shows the
        // refresh overlay and queues its hide 5000 ms later.
        videoBand1stRb.setChecked(true);

        // Runs after the default selection, so the arguments may still move the pager to the
        // fourth page.
        updateArguments(getArguments());
        return updateRelativeLayout;
    }

    public void updateArguments(Bundle args) {
        // Example: args {"UPLOADING": "uploading"} selects page 3. Null args, a missing key or any
        // other value selects page 0. The value is compared through toString, so any object that
        // prints as "uploading" also matches.
        if (!(args != null && args.get("UPLOADING") != null && args.get("UPLOADING").toString().equals("uploading"))) {
            showUploadedFragment();
        } else {
            showUploadingFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        homeActivity.hideSohuyiMengceng();
        LogUtils2.debug(TAG, "onResume");
        // Paired with onPageEnd("shipinku") in onPause, so the time on this page is measured
        // between resume and pause.
        MobclickAgent.onPageStart("shipinku");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils2.debug(TAG, "onPause");
        MobclickAgent.onPageEnd("shipinku");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils2.debug(TAG, "onDetach");
    }

    private void getAdapter(ViewGroup view) {
        viewPager = (ViewPager) view.findViewById(R.id.video_bank_view_pager);
        viewPager.setOnPageChangeListener(this);
        // List order sets page indexes. Indexes 0 to 3 match the 1st to 4th radio buttons in
        // showRadioGroupStatus and onCheckedChanged.
        fragmentList = new ArrayList<>();
        fragmentList.add(new VideoBank1stFragment());
        fragmentList.add(new VideoBank2ndFragment());
        fragmentList.add(new VideoBank3rdFragment());
        mVideoBank4thFragment = new VideoBank4thFragment();
        fragmentList.add(mVideoBank4thFragment);
        bankAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(bankAdapter);
    }

    public void showUploadingFragment() {
        showFragment(3);
    }

    public void showUploadedFragment() {
        showFragment(0);
    }

    /**
     * setCurrentItem reports onPageSelected only when the page actually changes. That checks the
     * matching button, whose listener asks for the page that is already current, so the two
     * listeners do not loop.
     */
    private void showFragment(int index) {
        this.viewPager.setCurrentItem(index);
    }

    /**
     * Indexes outside 0 to 3 leave every button unchanged.
     */
    private void showRadioGroupStatus(int index) {
        switch (index) {
            case 0:
                videoBand1stRb.setChecked(true);
                break;
            case 1:
                videoBank2ndRb.setChecked(true);
                break;
            case 2:
                videoBank3rdRb.setChecked(true);
                break;
            case 3:
                videoBank4thRb.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Also runs when the user swipes to page 0, since onPageSelected checks this button. Each
        // check queues another delayed hide message.
        if (checkedId == R.id.video_bank_radio_button_1st_id) {
            showFragment(0);
            homeActivity.showShuaxinMengceng();
            mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, 5000);
        } else if (checkedId == R.id.video_bank_radio_button_2nd_id) {
            showFragment(1);
        } else if (checkedId == R.id.video_bank_radio_button_3rd_id) {
            showFragment(2);
        } else if (checkedId == R.id.video_bank_radio_button_4th_id) {
            showFragment(3);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        showRadioGroupStatus(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Created during field initialization, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_FADE_OUT:
                    homeActivity.hideShuaxinMengceng();
                    break;
            }
        }

    };

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void reflashData() {
        if (bankAdapter != null) {
            this.bankAdapter.reloadData();
        }
    }

}
