/*
 * Full-screen popup offering share, edit-title and change-video actions over a semi-transparent
 * black background. All four clickable views, including the popup_finish container, share the
 * caller's listener, which must tell them apart by view id. The change-video entry is hidden when
 * isLocalORSelf is true, when UserSession has no user info, when no publisher info is stored, or
 * when the publisher level is 0. Each check can only hide the entry, never show it again.
 */
package com.dralatec.bf8.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;

public class VidepDetailOverflowPopupWindow extends PopupWindow {
	private RelativeLayout popupRl;
	private TextView getShareTv,editTitleTv,popup_get_change_video;
	private View popupView;
	private Context mContext;
	public VidepDetailOverflowPopupWindow(Activity context,View.OnClickListener onClickListener, boolean isLocalORSelf) {
		super(context);
		
		this.mContext = context;
		int mContent =R.layout.popup_window_video_detail_overflow;
		// Inflated with no parent, so the root's own layout params are ignored; the popup size
		// comes from the MATCH_PARENT calls below.
		popupView = LayoutInflater.from(mContext).inflate(mContent, null);
		
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(popupView);
		
		
		PaintDrawable drawable = new PaintDrawable(popupView.getResources().getColor(R.color.transparent_black2));// 黑色半透明
		setBackgroundDrawable(drawable);

		getShareTv = (TextView) popupView.findViewById(R.id.popup_get_share);
		editTitleTv = (TextView) popupView.findViewById(R.id.popup_get_edit_title);
		popup_get_change_video = (TextView) popupView.findViewById(R.id.popup_get_change_video);
		popupRl = (RelativeLayout) popupView.findViewById(R.id.popup_finish);
		
		if (isLocalORSelf||null==UserSession.getInstance(BF8Application.getAppContext()).getUserInfo()) {
			popup_get_change_video.setVisibility(View.GONE);
		}
		UploadSpHelper sh=new UploadSpHelper(BF8Application.getAppContext());
		if (null!=sh.getPublisherInfo()) {
			if (0==sh.getPublisherInfo().getLevel()) {//零级制作人不能更改视频
				popup_get_change_video.setVisibility(View.GONE);
			}
		}else{
			popup_get_change_video.setVisibility(View.GONE);
		}
		
		// With a null listener, none of the entries respond to clicks, including popup_finish.
		if (null!=onClickListener) {
			getShareTv.setOnClickListener(onClickListener);
			editTitleTv.setOnClickListener(onClickListener);
			popupRl.setOnClickListener(onClickListener);
			popup_get_change_video.setOnClickListener(onClickListener);
		}
	}
}
