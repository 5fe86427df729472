/*
 * A full-screen popup with up to three wheel pickers, a title, and finish and close buttons.
 * setAdapter hands the three wheels to an OptionsAdapter and has it configure them. showAtLocation
 * records the anchor view and plays the enter animations. Finish reports the anchor view and the
 * wheels' current indices to the listener and then dismisses. Close only dismisses.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.prirotor.app.engine.log.BfLog;
import com.prirotor.picker.WheelView;

public class OptionsPopupWindow extends BasePopupWindow implements View.OnClickListener {
	private static final String TAG = "OptionsPopupWindow";

	private OnOptionsSelectListener mOptionsSelectListener;
	private Button mFinishBtn, mCloseBtn;
	private TextView mTitleTv;
	private RelativeLayout mContentRelative, mContainerRelative;
	private WheelView mOption1, mOption2, mOption3;
	private OptionsAdapter mAdapter;
	/**
	 * Set by showAtLocation and passed as the first argument of onOptionsSelect, so it stays null
	 * until this override has shown the popup.
	 */
	private View mShowLocationView;

	public OptionsPopupWindow(Context context) {
		super(context);
		// Both dimensions fill the parent, so the popup spans the whole window while the content
		// panel inside it slides up from the bottom.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The layout is set first so the views looked up below come from it.
		setContentView(R.layout.popup_options);

		mFinishBtn = (Button) getView(R.id.btn_finish);

		mCloseBtn = (Button) getView(R.id.btn_close);

		mTitleTv = (TextView) getView(R.id.tv_tite);

		mContentRelative = (RelativeLayout) getView(R.id.relative_popup_options_content);

		mContainerRelative = (RelativeLayout) getView(R.id.relative_popup_options_container);

		mOption1 = (WheelView) getView(R.id.options1);
		mOption2 = (WheelView) getView(R.id.options2);
		mOption3 = (WheelView) getView(R.id.options3);

		// Both buttons share onClick, which tells them apart by view id.
		mFinishBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);

	}

	/**
	 * Start alpha animation
	 */
	private void startEnterAnimation() {
		BfLog.debug(TAG, "Start enter animation");
		// The container fades while the content panel slides, and both animations start together.
		mContainerRelative.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_anim_enter));

		// Since OptionsPopupWindow is docked on the bottom of the screen. So, we
		// will show back from the bottom.
		mContentRelative.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_enter_bottom));
	}

	private void startExitAnimation() {
		BfLog.debug(TAG, "Start exit animation");

		mContainerRelative.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_anim_exit));

		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_exit_bottom);
		mContentRelative.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.btn_finish:
			if (mOptionsSelectListener != null) {
				// The values passed are positions within each wheel, read at click time, not the
				// option values themselves.
				mOptionsSelectListener.onOptionsSelect(mShowLocationView, mOption1.getCurrentItem(), mOption2.getCurrentItem(), mOption3.getCurrentItem());
			}
			// The popup closes whether or not a listener is set.
			dismiss();
		}

	}

	/**
	 * The wheels must be given to the adapter before setPicker and the other set-up calls run. A
	 * null adapter skips all configuration but is still stored, so getAdapter then returns null.
	 */
	public void setAdapter(OptionsAdapter adapter) {
		if (adapter != null) {
			adapter.setOptionsView(mOption1,mOption2,mOption3);
			adapter.setPicker();
			adapter.setTextSize();
			adapter.setLabels();
			adapter.setCyclic();
		}
		// update() runs even when the adapter is null.
		update();
		mAdapter = adapter;
	}
	
	public OptionsAdapter getAdapter() {
		return mAdapter;
	}

	public void setTitleTv(String title) {

		mTitleTv.setText(title);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The anchor is stored before showing so that a later finish click can hand it to the
		// listener.
		mShowLocationView = parent;
		super.showAtLocation(parent, gravity, x, y);
		// The animations start only after the window has been shown.
		startEnterAnimation();
	}

	public void setOnOptionsSelectListener(OnOptionsSelectListener onOptionsSelectListener) {
		mOptionsSelectListener = onOptionsSelectListener;
	}

	/**
	 * option1 to option3 are the current item indices of the three wheels, in that order.
	 */
	public interface OnOptionsSelectListener {
		void onOptionsSelect(View v, int option1, int option2, int option3);

	}

}
