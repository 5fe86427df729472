/*
 * Offers a choice between a personnel button and a company button in a popup sized to match its
 * parent. The constructor inflates the layout and calls build before looking up children, because
 * getView searches the root that build installs. A click on either button dismisses the popup and
 * then reports the choice through OnSelectedListener. With no listener set, clicks do nothing.
 * Each time the popup is shown, it starts the alpha enter animation on the container and the
 * bottom enter animation on the content.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dralatec.bf8.R;
import com.prirotor.app.engine.log.BfLog;

public class FinanceTypePopupWindow extends BasePopupWindow implements View.OnClickListener {
    private static final String TAG = FinanceTypePopupWindow.class.getSimpleName();

    private RelativeLayout mContainerRelative;
    private LinearLayout mContentLinear;

    private Button mPerBtn,mComBtn;

    private OnSelectedListener mListener;

    public FinanceTypePopupWindow(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_finance_type, null, false);

        // Animation id 0 keeps the default style. This call must come before getView, which needs
        // the root view set here.
        build(view, 0, BasePopupWindow.LAYOUT_PARAMS_MATCH, BasePopupWindow.LAYOUT_PARAMS_MATCH);
        mContentLinear = getView(R.id.ll_popup_finance_type);
        mContainerRelative = getView(R.id.relative_popup_options_sex_container);

        mPerBtn = getView(R.id.btn_personnel);
        mComBtn = getView(R.id.btn_company);

        mPerBtn.setOnClickListener(this);
        mComBtn.setOnClickListener(this);
    }

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_personnel:
                // Dismisses first, then calls back, and only when a listener exists.
                if (mListener != null) {
                    dismiss();
                    mListener.selectPer();
                }
                break;

            case R.id.btn_company:
                if (mListener != null) {
                    dismiss();
                    mListener.selectCom();
                }
                break;

            default:
                break;
        }
    }

    public interface OnSelectedListener {
        public void selectPer();
        public void selectCom();
    }

    private void startEnterAnimation() {
        BfLog.debug(TAG, "Start enter animation");
        mContainerRelative.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.popup_alpha_anim_enter));
        mContentLinear.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.popup_anim_enter_bottom));
    }

    private void startExitAnimation() {
        BfLog.debug(TAG, "Start exit animation");
        mContainerRelative.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.popup_alpha_anim_exit));

        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.popup_anim_exit_bottom);
        mContentLinear.startAnimation(animation);
    }


    /**
     * The enter animation starts after super has shown the window. Because the inherited show
     * helpers call showAtLocation, they animate too.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        startEnterAnimation();
    }

    /**
     * Places the popup at the bottom of the parent's window with no offset.
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
