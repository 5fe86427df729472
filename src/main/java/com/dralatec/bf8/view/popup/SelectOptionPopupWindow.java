/*
 * A bottom popup with a single wheel of strings, a title, and finish and cancel controls.
 * setContent builds a StringWheelAdapter and adds wheel listeners that record the current text and
 * enlarge the label matching it. Finish re-reads the wheel's position and text and passes them,
 * with the caller's popup type, to the listener before dismissing. Cancel and a tap on the
 * category area only dismiss. Showing plays a slide-in from the bottom.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.StringWheelAdapter;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.view.WeelView.OnWheelChangedListener;
import com.dralatec.bf8.view.WeelView.OnWheelScrollListener;
import com.dralatec.bf8.view.WeelView.WheelView;
import com.prirotor.app.engine.log.BfLog;

import java.util.ArrayList;

public class SelectOptionPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private static final String TAG = SelectOptionPopupWindow.class.getSimpleName();

    private OnSelectedListener onSelectedListener;

    private LinearLayout mCategoryLl;
    private RelativeLayout mCategoryRl;
    private TextView mTitle;
    private TextView mFinishTv;
    private TextView mCancelTv;
    private WheelView mContentWv;
    private StringWheelAdapter mWvAdapter;
    private ArrayList<String> mContents; // the contents for selecting


    /**
     * Updated when scrolling finishes and read again from the wheel when finish is pressed.
     */
    private int whichPosition; // the index the wheel stopped at after scrolling
    /**
     * Both fields hold dimension resource ids, not sizes, and go to the adapter as they are.
     */
    private int maxsize = R.dimen.size_30;
    private int minsize = R.dimen.size_45;
    /**
     * Updated on every wheel change and read again from the wheel when finish is pressed.
     */
    private String targetStr = "";
    /**
     * A caller-chosen type that is returned unchanged as the first argument of onSelected. It
     * defaults to 0.
     */
    private int whichPopup = 0;

    public SelectOptionPopupWindow(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.video_info_popupwindow, null, false);
        build(rootView, Gravity.NO_GRAVITY, -20, -20);

        mTitle = (TextView) getView(R.id.tv_title);
        mCategoryLl = (LinearLayout) getView(R.id.ll_video_category);
        mCategoryRl = (RelativeLayout) getView(R.id.rl_video_category);
        mContentWv = (WheelView) getView(R.id.wv_content);

        mFinishTv = (TextView) getView(R.id.tv_finish);
        mCancelTv = (TextView) getView(R.id.tv_cancel);

        // The category area and both text buttons all go to onClick, which tells them apart by id.
        mCategoryRl.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        mContentWv.setCurrentItem(0);
    }

    /**
     * Start Animation
     */
    private void startEnterAnimation() {
        BfLog.debug(TAG, "Start enter animation");

        // Only the inner panel slides in; no fade is applied.
        mCategoryLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_enter_bottom));
    }

    /**
     * Set title of PopupWindow
     *
     * @param cTitle
     */
    public void setTitle(String cTitle) {
        mTitle.setText(cTitle);
        // The title colour is applied again on every call.
        mTitle.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Set which we click ,the type of popupwindow
     *
     * @param type
     */
    public void setWhichPopup(int type) {
        whichPopup = type;
    }

    /**
     * Set the content of SelectOptionPopupWindow
     *
     * @param cContent
     */
    public void setContent(final ArrayList<String> cContent) {
        // The list must not be null, because getContentItem reads its size.
        mContents = cContent;
        LogUtils2.info(TAG, mContents + "");
        mWvAdapter = new StringWheelAdapter(mContext, cContent, getContentItem(), maxsize, minsize);

        // Five rows of the wheel are visible at once.
        mContentWv.setVisibleItems(5);
        mContentWv.setViewAdapter(mWvAdapter);
        mContentWv.setCurrentItem(getContentItem());

        mContentWv.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // On every change, the text at the wheel's current item becomes targetStr and its
                // label is enlarged.
                String currentText = (String) mWvAdapter.getItemText(wheel.getCurrentItem());
                targetStr = currentText;
                setTextviewSize(currentText, mWvAdapter);
            }
        });

        mContentWv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When scrolling stops, whichPosition is updated to the wheel's resting index and
                // the label sizes are refreshed.
                String currentText = (String) mWvAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mWvAdapter);
                whichPosition = wheel.getCurrentItem();
            }
        });
    }

    public interface OnSelectedListener {
        /**
         * whichCate is the wheel index and content is the text at that index.
         */
        void onSelected(int whichPopup, int whichCate, String content);
    }

    public void setSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }


    /**
     * Adds one per element, so the result equals mContents.size(), for example 4 for a four-item
     * list. It throws if no list has been set.
     */
    private int getContentItem() {
        int count = 0;
        int size = mContents.size();
        for (int i = 0; i < size; i++) {
            count = count + 1;
        }
        return count;
    }


    /**
     * Show the popupWindow and start the enter animation
     *
     * @param parent
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        startEnterAnimation();
    }

    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void set1Item() {
        mContentWv.setFocusable(true);
        // Selects the second item, index 1.
        mContentWv.setCurrentItem(1);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_finish) {
            // The position is read from the wheel itself, so the result matches the wheel even if
            // no scroll-finished event has fired.
            whichPosition = mContentWv.getCurrentItem();
            // Without an adapter, targetStr keeps its last value, which starts as "".
            if (mWvAdapter != null)
                targetStr = (String) mWvAdapter.getItemText(whichPosition);
            if (onSelectedListener != null)
                onSelectedListener.onSelected(whichPopup, whichPosition, targetStr);
            // The popup closes after the listener, or when none is set.
            dismiss();

        } else if (i == R.id.tv_cancel) {
            dismiss();

        } else if (i == R.id.rl_video_category) {
            dismiss();

        }

    }

    /**
     * 处理需要设置TextView的size
     *
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, StringWheelAdapter adapter) {
        // Only the label views the adapter currently holds are resized. The match is by text, so
        // labels with the same text as the current item all get size 40 and every other label gets
        // 30, both in sp.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(40);
            } else {
                textvew.setTextSize(30);
            }
        }
    }

}
