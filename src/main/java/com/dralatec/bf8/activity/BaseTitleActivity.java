/*
 * Base screen with a fixed title bar (left, center and right areas plus a title text) above a
 * content frame that subclasses fill. onCreate sets the shared layout and looks up every view, so
 * the setters here work only after super.onCreate has run. Tapping the left area always closes the
 * activity.
 */
package com.dralatec.bf8.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.prirotor.scaleview.ScaleFrameLayout;
import com.prirotor.scaleview.ScaleTextView;

public class BaseTitleActivity extends BaseActivity {
	private TextView tvTitle = null;
	private ScaleFrameLayout sflCenter = null;// 标题中间布局控件
	private ScaleFrameLayout sflLeft = null;// 标题左侧布局控件
	private ScaleTextView sflRight = null;// 标题右侧布局控件
	private FrameLayout flRoot = null;// 根布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_title);
		sflLeft = (ScaleFrameLayout) getView(R.id.sfl_title_left);
		sflCenter = (ScaleFrameLayout) getView(R.id.sfl_title_center);
		sflRight = (ScaleTextView) getView(R.id.sfl_title_right);
		tvTitle = (TextView) getView(R.id.tv_title);
		flRoot = (FrameLayout) getView(R.id.fl_root);

		sflLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 初始化布局文件
	 */
	public void setRootContentView(int resId) {
		// Inflating with a null parent drops the layout parameters of the resource's root view;
		// the frame is cleared first so that it holds only the new content.
		View inflate = LayoutInflater.from(this).inflate(resId, null, false);
		flRoot.removeAllViews();
		flRoot.addView(inflate);

	}

	/**
	 * 向fl_root添加控件
	 */
	public void setRootContentView(View view) {
		flRoot.removeAllViews();
		flRoot.addView(view);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setCenterView(View view) {
		// A null view leaves the current center content in place.
		if (view == null) {
			return;
		} else {
			sflCenter.removeAllViews();
			sflCenter.addView(view);
		}
	}

	/**
	 * 设置右边控件，只有文字
	 */
	public void setRightView(String text) {
		sflRight.setText(text);
	}

	public TextView getRightView() {
		return sflRight;
	}

	public ScaleFrameLayout getLeftView() {
		return sflLeft;
	}

	@Override
	public void showShortToast(String args) {
		// Uses the application context rather than the activity for the toast.
		Toast toast = Toast.makeText(getApplicationContext(), args, Toast.LENGTH_SHORT);
		toast.show();
	}
}
