/*
 * Feeds a Gallery that appears to scroll without end through a list of featured videos, styling
 * the item at the selected position larger than the rest. getCount reports Integer.MAX_VALUE, and
 * each gallery position maps onto the list by taking it modulo the list size. setSelectItem
 * records the selected position, returns every view in mSelectedContentViewset to the unselected
 * style and styles the new view. Only a selected view shows a play button, which opens
 * VideoDetailsInfoActivity with the whole list and logs a Umeng event keyed by login state. Covers
 * load through Glide targets kept in each image view's tag.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.VideoDetailsInfoActivity;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.view.FramedPhoto;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HomeVideoImageAdapter extends BaseAdapter {


	private static final String TAG = HomeVideoImageAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * The size of this list is the modulus for every position. It must be non-null, and when
	 * empty, views are returned unbound.
	 */
	private List<MyNewVideoEntity> mCutPictureList = new ArrayList<MyNewVideoEntity>();
	/**
	 * A raw gallery position, not a list index. It is compared with getView's position as is and
	 * reduced modulo the list size only when building the play action.
	 */
	private int selectPosition;
	/**
	 * Holds the views currently styled as selected, so setSelectItem can return each of them to
	 * the unselected style before styling the new one.
	 */
	HashSet<View> mSelectedContentViewset = new HashSet<View>();
	/**
	 * Overwritten on every getView call, so it only holds the index of the last bound position.
	 */
	private int currentIndex;

	public HomeVideoImageAdapter(Context context, List<MyNewVideoEntity> mCutPictureList) {
		this.context = context;
		this.mCutPictureList = mCutPictureList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reports a near-endless count so the gallery can keep scrolling; real items repeat
		// through the modulo in getView.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself rather than a list entry.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.imageview, null);
		}
		if (mCutPictureList.size() != 0) {
			// With 5 entries, position 12 maps to index 12 % 5 = 2, and every fifth position shows
			// the same video.
			currentIndex = position % mCutPictureList.size();
			LogUtils2.info(TAG, "getView  position? " + position + " selectPosition? " + selectPosition + " r? " + currentIndex);
			LogUtils2.info(TAG, "getView convertView ? " + view);
			LogUtils2.info(TAG, "getView mCutPictureList.get(r).getCoverNew() ? " + mCutPictureList.get(currentIndex).getCoverNew());

			ImageView imageView = (ImageView) view.findViewById(R.id.iv);
			TextView textViewTitle = (TextView) view.findViewById(R.id.title);
			TextView textViewUsername = (TextView) view.findViewById(R.id.username);

			// The placeholder is framed at the same size and border argument (10) used for the
			// loaded cover, so the swap keeps the item's size.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.zhangweitu1);
			imageView.setImageBitmap(FramedPhoto.createFramedPhoto(LayoutConstants.tallWidth, LayoutConstants.narrowWidth, bitmap, 10));

			displayVideoCoverImage(imageView, mCutPictureList.get(currentIndex).getCoverNew());
			textViewTitle.setText(mCutPictureList.get(currentIndex).getTitle());
			textViewUsername.setText(mCutPictureList.get(currentIndex).getUsername());
			// The root view is tagged with its gallery position; the image view's tag holds the
			// Glide target separately.
			view.setTag(position);

			// The test uses raw positions, so among repeated copies of the same entry only the
			// exact selected position gets the selected style.
			if (selectPosition == position) {
				adjustSelectedContentView(view);
			} else {
				adjustUnSelectedContentView(view);
			}
		}
		return view;
	}

	/**
	 * 设置选中的类别
	 * 
	 * @param position
	 */
	public void setSelectItem(int position, View view) {

		LogUtils2.info(TAG, "setSelectItem view ？" + view);
		LogUtils2.info(TAG, "setSelectItem selectPosition ？" + position);

		// The new position is stored before restyling, because adjustSelectedContentView derives
		// the play button's list index from selectPosition.
		this.selectPosition = position;
		Iterator<View> iterator = mSelectedContentViewset.iterator();
		while (iterator.hasNext()) {
			View selectview = iterator.next();
			adjustUnSelectedContentView(selectview);
		}
		mSelectedContentViewset.clear();
		adjustSelectedContentView(view);
	}

	/**
	 * adjustUnSelectedContentView 未选中的类别
	 * 
	 * @param convertView
	 */
	private void adjustUnSelectedContentView(View convertView) {
		LogUtils2.info(TAG, "adjustUnSelectedContentView convertView ？" + convertView);
		final View view = convertView;
		if (view != null) {
			RelativeLayout backView_gallery = (RelativeLayout) view.findViewById(R.id.video_back_view);
			RelativeLayout back_layout = (RelativeLayout) view.findViewById(R.id.video_back);
			TextView textViewTitle = (TextView) view.findViewById(R.id.title);
			TextView textViewUsername = (TextView) view.findViewById(R.id.username);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv);
			ImageView play_button = (ImageView) view.findViewById(R.id.play_button);


			// The unselected sizes come from LayoutConstants. The shadow container and the item
			// root add 30 pixels to each side of the inner box.
			int width1 = LayoutConstants.panelHeightLarge;
			int height1 = LayoutConstants.mediumHeight;
			
			int imageViewWidth = LayoutConstants.tabHeight;
			int imageViewHigth = LayoutConstants.ruleHeight;

			backView_gallery.setLayoutParams(new RelativeLayout.LayoutParams(width1 + 30, height1 + 30));
			back_layout.setLayoutParams(new RelativeLayout.LayoutParams(width1, height1));

			// The params are copied into a new RelativeLayout.LayoutParams so CENTER_HORIZONTAL
			// can be added while keeping the size just set.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(back_layout.getLayoutParams());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			back_layout.setLayoutParams(params);
			backView_gallery.setBackgroundResource(R.mipmap.touying);

			imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageViewWidth, imageViewHigth));
			textViewTitle.setTextSize(8);
			((RelativeLayout.LayoutParams) textViewTitle.getLayoutParams()).setMargins(0, 30, 0, 0);
			textViewUsername.setTextSize(5);
			((RelativeLayout.LayoutParams) textViewUsername.getLayoutParams()).setMargins(0, 0, 0, 20);
			play_button.setVisibility(View.GONE);
			if (view != null) {
				LogUtils2.info(TAG, "convertView != null");
				// Existing params are cast to Gallery.LayoutParams, so this method expects the
				// view to be a child of a Gallery.
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(new android.widget.Gallery.LayoutParams((width1 + 30), (height1 + 30)));
				} else {
					LogUtils2.info(TAG, "convertView.getLayoutParams() != null");
					Gallery.LayoutParams params2 = (Gallery.LayoutParams) view.getLayoutParams();
					params2.width = (width1 + 30);
					params2.height = (height1 + 30);
					view.setLayoutParams(params2);
				}
			}
		}
	}

	/**
	 * adjustSelectedContentView 选中的类别
	 * 
	 * @param convertView
	 */
	private void adjustSelectedContentView(View convertView) {
		LogUtils2.info(TAG, "adjustSelectContentView convertView ？" + convertView);
		final View view = convertView;
		if (view != null) {
			final RelativeLayout backView_gallery = (RelativeLayout) view.findViewById(R.id.video_back_view);
			RelativeLayout back_layout = (RelativeLayout) view.findViewById(R.id.video_back);
			backView_gallery.setBackgroundResource(R.mipmap.touying1);

			ImageView imageView = (ImageView) view.findViewById(R.id.iv);
			TextView textViewTitle = (TextView) view.findViewById(R.id.title);
			TextView textViewUsername = (TextView) view.findViewById(R.id.username);
			ImageView play_button = (ImageView) view.findViewById(R.id.play_button);

			// The selected sizes use larger constants with a 90-pixel margin around the inner box,
			// and the image returns to the full cover size used when loading.
			final int width1 = LayoutConstants.tallHeight;
			final int height1 = LayoutConstants.wideHeight;

			backView_gallery.getLayoutParams().width = 90 + width1;
			backView_gallery.getLayoutParams().height = 90 + height1;
			back_layout.getLayoutParams().width = width1;
			back_layout.getLayoutParams().height = height1;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(back_layout.getLayoutParams());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			back_layout.setLayoutParams(params);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params1.width = LayoutConstants.tallWidth;
			params1.height = LayoutConstants.narrowWidth;
			imageView.setLayoutParams(params1);

			textViewTitle.setTextSize(15);
			textViewUsername.setTextSize(12);

			((RelativeLayout.LayoutParams) textViewTitle.getLayoutParams()).setMargins(0, 60, 0, 0);
			((RelativeLayout.LayoutParams) textViewUsername.getLayoutParams()).setMargins(0, 0, 0, 40);

			if (mCutPictureList.size() != 0) {
				// The index is fixed when the view is styled, so the listener opens the entry for
				// the selection at that moment. With 4 entries and selectPosition 10, it opens
				// index 2.
				final int index = (selectPosition % mCutPictureList.size());
				if (view != null) {
					LogUtils2.info(TAG, "convertView != null");
					if (view.getLayoutParams() == null) {
						view.setLayoutParams(new android.widget.Gallery.LayoutParams((90 + width1), (90 + height1)));
					} else {
						LogUtils2.info(TAG, "convertView.getLayoutParams() != null");
						Gallery.LayoutParams params2 = (Gallery.LayoutParams) view.getLayoutParams();
						params2.width = (90 + width1);
						params2.height = (90 + height1);
						view.setLayoutParams(params2);
					}
				}
				play_button.setVisibility(View.VISIBLE);
				play_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, VideoDetailsInfoActivity.class);

						MyNewVideoEntity myNewVideoEntity = mCutPictureList.get(index);
						LogUtils2.debug(TAG, "mCutPictureList.size =" + mCutPictureList.size());
						LogUtils2.debug(TAG, "mCutPictureList.(p1) =" + index);
						intent.putExtra("vid", myNewVideoEntity.getVid());
						intent.putExtra("title", myNewVideoEntity.getTitle());
						intent.putExtra("islogin", "nologin");
						intent.putExtra("continue_play", true);
						// The list is passed whole for continuous playback. The cast requires the
						// runtime list type to implement Serializable, or it throws
						// ClassCastException.
						intent.putExtra("allsee", (Serializable) mCutPictureList);

						// The Umeng event name is split by whether the session has user info and
						// ends with the list index, for example logged_on_video_2.
						if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
							// 未登陆友盟统计
							MobclickAgent.onEvent(context, "logged_off_video_" + index);
							LogUtils2.debug(TAG, "logged_off_video=" + index);
						} else {
							// 已登陆友盟统计
							MobclickAgent.onEvent(context, "logged_on_video_" + index);
							LogUtils2.debug(TAG, "logged_on_video_=" + index);
						}
						context.startActivity(intent);
					}
				});
				// Only views given a play action are recorded, so an empty list leaves the set
				// unchanged.
				mSelectedContentViewset.add(view);
			}
		}
	}

	/**
	 * 展示视频封面图
	 * 
	 * @param imageView
	 * @param coverUrl
	 */
	private void displayVideoCoverImage(final ImageView imageView, String coverUrl) {

		// The untagged getTag of the image view holds only a Glide target. Clearing it stops an
		// earlier request from painting over a reused view.
		Object previousTarget = imageView.getTag();
		if (previousTarget instanceof SimpleTarget) {
			Glide.clear((SimpleTarget<?>) previousTarget);
		}
		// Original-size loading; the arrived bitmap is framed to tallWidth by narrowWidth,
		// matching the placeholder and selected image size. A null bitmap leaves the placeholder.
		SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
			@Override
			public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
				if (bitmap != null) {
					int height = LayoutConstants.narrowWidth;
					int width = LayoutConstants.tallWidth;
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(FramedPhoto.createFramedPhoto(width, height, bitmap, 10));
				}
			}
		};
		imageView.setTag(target);
		Glide.with(context).load(coverUrl).asBitmap().dontAnimate().into(target);

	}
}
