/*
 * Binds a list of two-video rows to a two-column home-screen grid. Each list entry carries paired
 * left and right fields, and getView fills both halves of one recycled row: it shows a framed
 * placeholder, the title, a play count or level label, the upload date and the cover image.
 * displayVideoCoverImage loads each cover with Glide into a per-view SimpleTarget kept in a view
 * tag, so a reused row drops its earlier request. When the bitmap arrives, it resizes the front
 * image by orientation and either frames it or crops it over a grey backing. Tapping either cover
 * opens VideoDetailsInfoActivity for that side's video.
 */
package com.dralatec.bf8.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.VideoDetailsInfoActivity;
import com.dralatec.bf8.model.bean.MyVideoEntity;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.view.FramedPhoto;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeMyVideoAdapter extends BaseAdapter {

	private static final String				TAG	= HomeMyVideoAdapter.class.getSimpleName();
	private LayoutInflater					layoutInflater;
	private Context							mContext;
	/**
	 * Each entry describes one row of two videos, read through paired _left/_right getters. The
	 * list must be non-null because getCount reads its size directly.
	 */
	private List<MyVideoEntity>				myNewVideoEntityList;
	/**
	 * These view fields are reassigned to the current row's views on every getView call, so they
	 * only point at the most recently bound row. Callbacks and listeners are given views or the
	 * position instead of reading these fields.
	 */
	private ImageView						mImageView_left, mImageView_right;
	private ImageView						mImageView_left_back, mImageView_right_back;
	private TextView						myVideoTitleTv_left, myVideoTipTv_left, myVideoTimeTv_left;
	private TextView						myVideoTitleTv_right, myVideoTipTv_right, myVideoTimeTv_right;
	private TextView						home_my_new_video_dangwei_tv_id_left, home_my_new_video_dangwei_tv_id_right;

	public HomeMyVideoAdapter(Context context, List<MyVideoEntity> list) {
		this.mContext = context;
		this.myNewVideoEntityList = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myNewVideoEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		Log.i(TAG, "===getItem=no==" + myNewVideoEntityList.get(position));
		return myNewVideoEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Every view below is rebound, and its click listeners and
		// load tags are replaced, so nothing from the earlier row is kept.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_home_my_video, null);
		}

		// Upload times are passed to format as Long values, which DateFormat treats as epoch
		// milliseconds in the default time zone. For example, 86400000 prints as 1970-01-02 under
		// UTC.
		SimpleDateFormat getFormat = new SimpleDateFormat("yyyy-MM-dd");
		final String upload_time_left = getFormat.format(Long.valueOf(myNewVideoEntityList.get(position).getUpload_time_left()));
		final String upload_time_right = getFormat.format(Long.valueOf(myNewVideoEntityList.get(position).getUpload_time_right()));

		mImageView_left = (ImageView) convertView.findViewById(R.id.video_pic_left);
		mImageView_right = (ImageView) convertView.findViewById(R.id.video_pic_right);
		mImageView_left_back = (ImageView) convertView.findViewById(R.id.video_pic_left_back);
		mImageView_right_back = (ImageView) convertView.findViewById(R.id.video_pic_right_back);

		// The front views get their panel size first because the createFramedPhoto calls below
		// read width and height back from these layout params.
		mImageView_left.getLayoutParams().width = LayoutConstants.panelWidth;
		mImageView_left.getLayoutParams().height = LayoutConstants.panelHeight;
		mImageView_right.getLayoutParams().width = LayoutConstants.panelWidth;
		mImageView_right.getLayoutParams().height = LayoutConstants.panelHeight;

		// One placeholder bitmap is framed, with 20 passed as the last argument, into all four
		// image views, so the row shows a frame until the covers load.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.zhangweitu2);
		mImageView_left.setImageBitmap(FramedPhoto.createFramedPhoto(mImageView_left.getLayoutParams().width, mImageView_left.getLayoutParams().height, bitmap, 20));
		mImageView_right.setImageBitmap(FramedPhoto.createFramedPhoto(mImageView_right.getLayoutParams().width, mImageView_right.getLayoutParams().height, bitmap, 20));

		// The back views are sized to the full panel even though the front view may later shrink
		// for a portrait cover.
		mImageView_left_back.getLayoutParams().width = LayoutConstants.panelWidth;
		mImageView_left_back.getLayoutParams().height = LayoutConstants.panelHeight;
		mImageView_right_back.getLayoutParams().width = LayoutConstants.panelWidth;
		mImageView_right_back.getLayoutParams().height = LayoutConstants.panelHeight;

		mImageView_left_back.setImageBitmap(FramedPhoto.createFramedPhoto(mImageView_left_back.getLayoutParams().width, mImageView_left_back.getLayoutParams().height, bitmap, 20));
		mImageView_right_back.setImageBitmap(FramedPhoto.createFramedPhoto(mImageView_right_back.getLayoutParams().width, mImageView_right_back.getLayoutParams().height, bitmap, 20));

		LogUtils2.debug(TAG, "mImageView_left.getLayoutParams().width =" + mImageView_left.getLayoutParams().width + "###mImageView_left.getLayoutParams().height =" + mImageView_left.getLayoutParams().height);

		myVideoTitleTv_left = (TextView) convertView.findViewById(R.id.home_my_new_video_title_tv_id_left);
		myVideoTipTv_left = (TextView) convertView.findViewById(R.id.home_my_new_video_tip_tv_id_left);
		myVideoTimeTv_left = (TextView) convertView.findViewById(R.id.home_my_new_video_time_tv_id_left);
		myVideoTitleTv_right = (TextView) convertView.findViewById(R.id.home_my_new_video_title_tv_id_right);
		myVideoTipTv_right = (TextView) convertView.findViewById(R.id.home_my_new_video_tip_tv_id_right);
		myVideoTimeTv_right = (TextView) convertView.findViewById(R.id.home_my_new_video_time_tv_id_right);
		home_my_new_video_dangwei_tv_id_left = (TextView) convertView.findViewById(R.id.home_my_new_video_dangwei_tv_id_left);
		home_my_new_video_dangwei_tv_id_right = (TextView) convertView.findViewById(R.id.home_my_new_video_dangwei_tv_id_right);

		myVideoTitleTv_left.setText(myNewVideoEntityList.get(position).getTitle_left());
		myVideoTitleTv_right.setText(myNewVideoEntityList.get(position).getTitle_right());

		// At level 0 the tier label is hidden and the tip shows the play count. Counts of 10000 or
		// more are divided by 10000 and get 万 appended; smaller counts, such as 9999, show as is.
		if (myNewVideoEntityList.get(position).getLevel_left() == 0) {
			home_my_new_video_dangwei_tv_id_left.setVisibility(View.GONE);
			if (myNewVideoEntityList.get(position).getPlayCount_left() / 10000 >= 1) {
				myVideoTipTv_left.setText(myNewVideoEntityList.get(position).getPlayCount_left() / 10000+"万");
			} else {
				myVideoTipTv_left.setText("" + myNewVideoEntityList.get(position).getPlayCount_left());
			}
		} else {
			// A nonzero level shows the level name as the tip. The tier label appears with a 档
			// suffix only when the sub-level is also nonzero, so sub-level 3 shows 3档.
			if (myNewVideoEntityList.get(position).getSubLevel_left() != 0) {
				home_my_new_video_dangwei_tv_id_left.setVisibility(View.VISIBLE);
				home_my_new_video_dangwei_tv_id_left.setText(myNewVideoEntityList.get(position).getSubLevel_left() + "档");
			} else {
				home_my_new_video_dangwei_tv_id_left.setVisibility(View.GONE);
			}
			myVideoTipTv_left.setText(myNewVideoEntityList.get(position).getLevelName_left());
		}
		if (myNewVideoEntityList.get(position).getLevel_right() == 0) {
			home_my_new_video_dangwei_tv_id_right.setVisibility(View.GONE);
			if (myNewVideoEntityList.get(position).getPlayCount_right() / 10000 >= 1) {
				myVideoTipTv_right.setText(myNewVideoEntityList.get(position).getPlayCount_right() / 10000+"万");
			} else {
				myVideoTipTv_right.setText("" + myNewVideoEntityList.get(position).getPlayCount_right());
			}
		} else {
			if (myNewVideoEntityList.get(position).getSubLevel_right() != 0) {
				home_my_new_video_dangwei_tv_id_right.setVisibility(View.VISIBLE);
				home_my_new_video_dangwei_tv_id_right.setText(myNewVideoEntityList.get(position).getSubLevel_right() + "档");
			} else {
				home_my_new_video_dangwei_tv_id_right.setVisibility(View.GONE);
			}
			myVideoTipTv_right.setText(myNewVideoEntityList.get(position).getLevelName_right());
		}
		myVideoTimeTv_left.setText(upload_time_left);
		myVideoTimeTv_right.setText(upload_time_right);

		//优先使用新封面图，没有时使用原图
		String coverImage_left = "";
		// An empty or missing new cover falls back to the original picture URL, which is then
		// passed to Glide as is.
		if (StringUtils2.isNotEmpty(myNewVideoEntityList.get(position).getCoverNew_left())) {
			coverImage_left = myNewVideoEntityList.get(position).getCoverNew_left();
		} else {
			coverImage_left = myNewVideoEntityList.get(position).getPic_left();
		}
		// The views are passed in rather than read from the fields, so the async callback updates
		// this row even after a later getView reassigns the fields.
		displayVideoCoverImage(mImageView_left, mImageView_left_back, coverImage_left);

		String coverImage_right = "";
		if (StringUtils2.isNotEmpty(myNewVideoEntityList.get(position).getCoverNew_right())) {
			coverImage_right = myNewVideoEntityList.get(position).getCoverNew_right();
		} else {
			coverImage_right = myNewVideoEntityList.get(position).getPic_right();
		}
		displayVideoCoverImage(mImageView_right, mImageView_right_back, coverImage_right);

		// The listener captures the final position and reads the list when tapped.
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
		mImageView_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoDetailsInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("vid", myNewVideoEntityList.get(position).getVid_left());
				intent.putExtra("title", myNewVideoEntityList.get(position).getTitle_left());
				intent.putExtra("islogin", "login");
				mContext.startActivity(intent);
			}

		});
		mImageView_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoDetailsInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("vid", myNewVideoEntityList.get(position).getVid_right());
				intent.putExtra("title", myNewVideoEntityList.get(position).getTitle_right());
				intent.putExtra("islogin", "login");
				mContext.startActivity(intent);
			}

		});
		return convertView;
	}

	/**
	 * 展示视频封面图
	 * 
	 * @param imageView
	 * @param verImageView
	 * @param coverUrl
	 */
	private void displayVideoCoverImage(final ImageView imageView, final ImageView verImageView, String coverUrl) {

		// Any target from an earlier bind of this view is stored under the view's own id. Clearing
		// it cancels that request, so a late bitmap cannot land on a row that has since been
		// rebound to another entry.
		Object previousTarget = imageView.getTag(imageView.getId());
		if (previousTarget instanceof SimpleTarget) {
			Glide.clear((SimpleTarget<?>) previousTarget);
		}
		// In Glide's SimpleTarget, Integer.MIN_VALUE for both sizes requests the bitmap at its
		// original size. Scaling is then done here by the framing and cropping helpers.
		SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
			@Override
			public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
				// If the bitmap is null, nothing changes and the framed placeholder stays.
				if (bitmap != null) {
					LogUtils2.info(TAG, "bitmap.getWidth() = " + bitmap.getWidth());
					LogUtils2.info(TAG, "bitmap.getHight() = " + bitmap.getHeight());

					int verImageView_height = 0;
					int verImageView_width = 0;

					// A portrait cover (width less than height) narrows the front view to
					// panelSmallHeight wide and panelHeight tall. Any other cover, square
					// included, keeps the full panel size.
					if (bitmap.getWidth() < bitmap.getHeight()) {
						// 竖
						LogUtils2.info(TAG, "onLoadingComplete shu");

						verImageView_height = LayoutConstants.panelHeight;
						verImageView_width = LayoutConstants.panelSmallHeight;
					} else {
						verImageView_height = LayoutConstants.panelHeight;
						verImageView_width = LayoutConstants.panelWidth;
					}
					imageView.setVisibility(View.VISIBLE);
					imageView.getLayoutParams().width = verImageView_width;
					imageView.getLayoutParams().height = verImageView_height;

					LogUtils2.debug(TAG, "verImageView_height = " + verImageView_height);
					LogUtils2.debug(TAG, "verImageView_width = " + verImageView_width);

					// When the chosen width exceeds the height, the cover is framed to fill the
					// view. Otherwise it is center-cropped to the view's size, and the back view
					// shows a framed grey panel around it.
					if (verImageView_width > verImageView_height) {

						imageView.setImageBitmap(FramedPhoto.createFramedPhoto(verImageView_width, verImageView_height, bitmap, 20));
					} else {
						imageView.setImageBitmap(ImageUtils.cropCenter(bitmap, verImageView_width, verImageView_height));

						Bitmap backBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.video_pic_bg_grey_blank);
						verImageView.setImageBitmap(FramedPhoto.createFramedPhoto(LayoutConstants.panelWidth, LayoutConstants.panelHeight, backBitmap, 20));

					}

				}
			}
		};
		// The target is stored so the next bind of this view can find and clear it before starting
		// a new load.
		imageView.setTag(imageView.getId(), target);
		Glide.with(mContext).load(coverUrl).asBitmap().dontAnimate().into(target);

	}

}
