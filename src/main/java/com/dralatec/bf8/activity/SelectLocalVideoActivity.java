/*
 * Lets the user pick MP4 clips from device storage for editing. A worker thread started in
 * onCreate reads the video MediaStore into sysVideoList (getVideo, then makeDeleteList). mHandler
 * then renders it on the main thread as a date-grouped grid (makeDateTmpVideoList, then
 * makeDateVideoList), or on request as a folder list (getVideoFile). Picks from the grid, the
 * selection strip and the system file chooser all go into the shared checkList. The next button
 * either returns checkList as this activity's result or hands it to VideoEditActivity. view_state
 * tracks whether a single folder's grid is open, so back steps out of it first.
 */
package com.dralatec.bf8.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.localvideo.ChooseVideoNewAdapter;
import com.dralatec.bf8.adapter.localvideo.SelectlocalVideoAdapter;
import com.dralatec.bf8.adapter.localvideo.SelectlocalVideoFileAdapter;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfoComparator;
import com.dralatec.common.utils.FilePathUtil;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.view.CustomToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectLocalVideoActivity extends Activity implements
		android.view.View.OnClickListener,
		SelectlocalVideoFileAdapter.FileItemListener {

	private final static String TAG = SelectLocalVideoActivity.class
			.getSimpleName();

	/**
	 * Date-grouped grid, fed by makeDateVideoList; it shows either every scanned video or only one
	 * folder's videos.
	 */
	private ListView listView_show;
	/**
	 * Folder list built by getVideoFile; it is visible while the second tab or the main state of
	 * the folder view is shown.
	 */
	private ListView listView_file;
	private SelectlocalVideoAdapter adapter;
	private SelectlocalVideoFileAdapter fileAdapter;
	/**
	 * Horizontal strip of the current selection, backed by chooseAdapter.
	 */
	private RecyclerView listView_select;
	public LinearLayoutManager linearLayoutManager;
	private ChooseVideoNewAdapter chooseAdapter;
	/**
	 * Filled once by the worker thread in makeDeleteList; read on the main thread only after
	 * mHandler gets message 1, which is sent after the last add.
	 */
	private List<LocalVideoInfo> sysVideoList = new ArrayList<LocalVideoInfo>();

	private RelativeLayout loading_layout;

	private LinearLayout video_title_1, video_title_2;
	private RelativeLayout back_layout;
	private ImageView close_button;
	private TextView title_text;
	private TextView sys_dicm, other_dicm;
	private ImageView sys_dicm_line, other_dicm_line;
	private RelativeLayout select_video_view;
	private RelativeLayout next_view;
	private RelativeLayout next_view_0;
	private TextView video_count;
	private LinearLayout title_view;

	/**
	 * Either "main" or "file"; "file" means one folder's grid is open, and back or back_layout
	 * then return to the folder list instead of finishing.
	 */
	private String view_state = "main";
	/**
	 * Ordered selection shared with adapter and chooseAdapter and passed on as the "check_video"
	 * extra.
	 */
	private List<LocalVideoInfo> checkList = new ArrayList<LocalVideoInfo>();

	/**
	 * Direction flag for performAnim, flipped on each call.
	 */
	private boolean show = true;

	/**
	 * Request code for the system file chooser started in fileClick.
	 */
	public static final int CHOOSE_VIDEO_SUCCESS = 5;

	/**
	 * Forwarded unchanged to VideoEditActivity; it defaults to 0 when the caller gives none.
	 */
	private int activityId;

	/**
	 * When true, next returns checkList as a result instead of starting the editor.
	 */
	private boolean is_segment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video);
		// Extras are read before the views and the scan start, so the click handlers always see
		// their final values.
		activityId = getIntent().getIntExtra("activity_id", 0);
		is_segment = getIntent().getBooleanExtra("segment", false);
		initView();
		// The scan makes one thumbnail query per video, so it runs off the main thread; its result
		// comes back through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e("1111", "111111111");
				getVideo();
			}
		}).start();
	}

	public void initView() {
		listView_show = (ListView) findViewById(R.id.list_video);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		listView_file = (ListView) findViewById(R.id.list_file);
		listView_select = (RecyclerView) findViewById(R.id.select_video_list);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(
				LinearLayoutManager.HORIZONTAL);
		listView_select.setLayoutManager(linearLayoutManager);
		video_title_1 = (LinearLayout) findViewById(R.id.video_title_1);
		video_title_2 = (LinearLayout) findViewById(R.id.video_title_2);
		sys_dicm = (TextView) findViewById(R.id.sys_dicm);
		other_dicm = (TextView) findViewById(R.id.other_dicm);
		video_title_1.setOnClickListener(this);
		video_title_2.setOnClickListener(this);
		// back is a field initialized at construction, so it is already set when the adapters
		// receive it here.
		adapter = new SelectlocalVideoAdapter(SelectLocalVideoActivity.this,
				back);
		fileAdapter = new SelectlocalVideoFileAdapter(
				SelectLocalVideoActivity.this);
		chooseAdapter = new ChooseVideoNewAdapter(SelectLocalVideoActivity.this, back);
		fileAdapter.setOnFileItemClickListener(this);
		listView_file.setAdapter(fileAdapter);
		listView_show.setAdapter(adapter);
		listView_select.setAdapter(chooseAdapter);
		select_video_view = (RelativeLayout) findViewById(R.id.select_video);
		video_count = (TextView) findViewById(R.id.video_count);
		next_view = (RelativeLayout) findViewById(R.id.next_view);
		next_view_0 = (RelativeLayout) findViewById(R.id.next_view_0);
		next_view.setOnClickListener(this);
		next_view_0.setOnClickListener(this);
		sys_dicm_line = (ImageView) findViewById(R.id.sys_dicm_line);
		other_dicm_line = (ImageView) findViewById(R.id.other_dicm_line);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_view = (LinearLayout) findViewById(R.id.title_view);
		close_button = (ImageView) findViewById(R.id.close_button);
		back_layout.setOnClickListener(this);
	}

	/**
	 * Builds one LocalVideoInfo per MediaStore video row and passes the list to makeDeleteList for
	 * filtering.
	 */
	public void getVideo() {
		LogUtils2.debug(TAG, "sysVideoList=" + sysVideoList.size());
		List<LocalVideoInfo> s = new ArrayList<LocalVideoInfo>();
		String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.VIDEO_ID };
		String[] mColumns = new String[] {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_TAKEN};
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mColumns, null,
				null, null);

		// With no cursor, message 1 is still sent, so the loading view is hidden and an empty grid
		// is rendered.
		if (cursor == null) {
			// getVideo runs on its own thread: the toast is shown, and the loading view hidden, on
			// the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SelectLocalVideoActivity.this, "没有找到可播放视频文件",
							Toast.LENGTH_SHORT).show();
				}
			});
			mHandler.sendEmptyMessage(1);
			return;
		}

		// These decode options are set but not passed to any decode call in this method.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (cursor.moveToFirst()) {
			do {

				LocalVideoInfo videoInfo = new LocalVideoInfo();

				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media._ID));

				// Looks up the stored thumbnail for this video id. If no row matches, the thumb
				// path is left unset.
				Cursor thumbCursor = managedQuery(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID
								+ "=" + id, null, null);
				// A row is added only when this thumbnail query returns a cursor; otherwise the
				// video is skipped.
				if (thumbCursor != null) {
					if (thumbCursor.moveToFirst()) {
						videoInfo
								.setThumbPath(thumbCursor.getString(thumbCursor
										.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
					}
					videoInfo.setPath(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
					videoInfo.setMimeType(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
					// A video with no date taken reads as 0, so it sorts last instead of stopping the scan.
					videoInfo.setData(String.valueOf(cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN))));
					// A null duration becomes "", which makeDeleteList drops; otherwise the
					// millisecond value is formatted, for example 65000 becomes "0:1:5".
					if (cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) == null) {
						videoInfo.setLenrth("");
					} else {
						videoInfo.setLenrth(formatTime(Long.valueOf(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)))));
					}
					s.add(videoInfo);
				}

			} while (cursor.moveToNext());
		}
		LogUtils2.debug(TAG, "sysVideoList=" + s.size());
		makeDeleteList(s);
	}

	/**
	 * Filters, sorts and date-formats the scanned list, then appends it to sysVideoList and
	 * signals the main thread.
	 */
	private void makeDeleteList(List<LocalVideoInfo> s) {
		Iterator<LocalVideoInfo> it = s.iterator();
		while (it.hasNext()) {
			LocalVideoInfo i = it.next();
			String tPath = i.getThumbPath();
			String type = i.getMimeType();
			String time = i.getLenrth();
			// Keeps only rows with a thumbnail, MIME type exactly "video/mp4" and a non-empty
			// length.
			if (tPath == null || !type.equals("video/mp4") || time.equals("")) {
				it.remove();
			}
		}
		// Sorting happens while getData still holds the raw millisecond string; the loop below
		// then overwrites it with a day-level date.
		Collections.sort(s, new LocalVideoInfoComparator());
		for (int i = 0; i < s.size(); i++) {
			LocalVideoInfo c = s.get(i);
			// After this, videos from the same calendar day share one identical data string, which
			// makeDateTmpVideoList uses as its grouping key.
			c.setData(new SimpleDateFormat("yyyy年MM月dd日").format(Long
					.valueOf(c.getData())));
			sysVideoList.add(c);
		}
		// what == 1 is the only code mHandler handles: it hides the loading view and renders
		// sysVideoList.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Groups videos by their date string in first-seen order. Each video is compared against every
	 * group so far, so equal dates merge even when not adjacent. Example: dates [A, A, B, A] give
	 * A:[v0, v1, v3] and B:[v2]. An empty input gives no groups.
	 */
	private void makeDateTmpVideoList(List<LocalVideoInfo> list) {
		List<LocalDataVideoInfo> dateList = new ArrayList<LocalDataVideoInfo>();
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				LocalDataVideoInfo c = new LocalDataVideoInfo();
				List<LocalVideoInfo> infos = new ArrayList<LocalVideoInfo>();
				c.setData(list.get(0).getData());
				infos.add(list.get(0));
				c.setList(infos);
				dateList.add(c);
			} else {
				boolean isReplace = false;
				for (int item = 0; item < dateList.size(); item++) {
					if (list.get(i).getData()
							.equals(dateList.get(item).getData())) {
						dateList.get(item).getList().add(list.get(i));
						isReplace = true;
					}
				}
				if (!isReplace) {
					LocalDataVideoInfo infos1 = new LocalDataVideoInfo();
					List<LocalVideoInfo> infos2 = new ArrayList<LocalVideoInfo>();
					infos1.setData(list.get(i).getData());
					infos2.add(list.get(i));
					infos1.setList(infos2);
					dateList.add(infos1);
				}
			}
		}
		LogUtils2.debug(TAG, "dateList.size=" + dateList.size());
		makeDateVideoList(dateList);
	}

	/**
	 * Flattens the groups into list rows: one type 0 header carrying the whole group list, then
	 * type 1 rows. Example: a group of 6 gives a header, a row of 4 and a row of 2, so 3 entries.
	 */
	private void makeDateVideoList(List<LocalDataVideoInfo> list) {
		List<LocalDataVideoInfo> allDateList = new ArrayList<LocalDataVideoInfo>();
		for (int i = 0; i < list.size(); i++) {
			LocalDataVideoInfo infos1 = new LocalDataVideoInfo();
			infos1.setType(0);
			infos1.setData(list.get(i).getData());
			// The header reuses the group's own list object rather than a copy.
			infos1.setList(list.get(i).getList());
			allDateList.add(infos1);
			int count = list.get(i).getList().size();
			LogUtils2.debug(TAG, "count=" + count);
			// split each date group into rows of up to 4 videos
			for (int item = 0; item < count; item += 4) {
				List<LocalVideoInfo> childVideos = new ArrayList<LocalVideoInfo>();
				// Index item + j runs past count only in the last row; the check leaves that row
				// short instead of failing.
				for (int j = 0; j < 4; j++) {
					if (item + j < count) {
						childVideos.add(list.get(i).getList().get(item + j));
					}
				}
				LocalDataVideoInfo infos2 = new LocalDataVideoInfo();
				infos2.setList(childVideos);
				infos2.setType(1);
				infos2.setData(list.get(i).getData());
				allDateList.add(infos2);
			}

		}
		LogUtils2.debug(TAG, "allDateList.size()=" + allDateList.size());
		adapter.updateLocalVideo(allDateList);
	}

	/**
	 * Turns milliseconds into "h:m:s" without zero padding, and drops whole days from the output.
	 * Example: 3725000 gives hour 1, minute 2, second 5, so "1:2:5". A zero second appends
	 * nothing, so 120000 gives "0:2:".
	 */
	public static String formatTime(Long time) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		// 86,400,000 still fits in an int. Each subtraction below then runs in long arithmetic,
		// because time is a Long.
		Integer dd = hh * 24;

		Long day = time / dd;
		Long hour = (time - day * dd) / hh;
		Long minute = (time - day * dd - hour * hh) / mi;
		Long second = (time - day * dd - hour * hh - minute * mi) / ss;

		StringBuffer sb = new StringBuffer();
		if (hour > 0) {
			sb.append(hour + ":");
		} else {
			sb.append("0" + ":");
		}
		if (minute > 0) {
			sb.append(minute + ":");
		} else {
			sb.append("0" + ":");
		}
		if (second > 0) {
			sb.append(second);
		}
		return sb.toString();
	}

	/**
	 * Callback the grid and strip adapters use to report selection changes back to this activity.
	 */
	public interface LocalVideoPicker {
		void onVideoPicked(LocalVideoInfo videoInfo);

		void onVideosPicked(List<LocalVideoInfo> videoInfos);
	}

	private LocalVideoPicker back = new LocalVideoPicker() {

		@Override
		public void onVideoPicked(LocalVideoInfo videoInfo) {
			LogUtils2.debug(TAG, "getVideo=" + videoInfo.getPath());
			next_view.setVisibility(View.VISIBLE);
			next_view_0.setVisibility(View.GONE);
			checkList.add(videoInfo);
			chooseAdapter.updateLocalFileList(checkList);
			adapter.setCheckList(checkList);
			video_count.setText(String.valueOf(checkList.size()));
		}

		@Override
		public void onVideosPicked(List<LocalVideoInfo> newChooseList) {
			checkList.clear();
			checkList.addAll(newChooseList);
			adapter.setCheckList(checkList);
			video_count.setText(String.valueOf(checkList.size()));
			if (checkList.size() == 0) {
				next_view_0.setVisibility(View.VISIBLE);
				next_view.setVisibility(View.GONE);
			} else {
				next_view.setVisibility(View.VISIBLE);
				next_view_0.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Folder tab: rebuilds the folder list from sysVideoList each time it is shown.
		case R.id.video_title_2:
			listView_show.setVisibility(View.GONE);
			listView_file.setVisibility(View.VISIBLE);
			getVideoFile(sysVideoList);
			sys_dicm.setTextColor(getResources()
					.getColor(R.color.text_info_gray));
			sys_dicm_line.setVisibility(View.GONE);
			other_dicm.setTextColor(getResources().getColor(
					R.color.text_select_black));
			other_dicm_line.setVisibility(View.VISIBLE);
			break;
		// Date tab: re-renders the full grid, which replaces any single-folder grid shown before.
		case R.id.video_title_1:
			listView_show.setVisibility(View.VISIBLE);
			listView_file.setVisibility(View.GONE);
			makeDateTmpVideoList(sysVideoList);
			other_dicm.setTextColor(getResources()
					.getColor(R.color.text_info_gray));
			other_dicm_line.setVisibility(View.GONE);
			sys_dicm.setTextColor(getResources().getColor(
					R.color.text_select_black));
			sys_dicm_line.setVisibility(View.VISIBLE);
			break;
		case R.id.next_view:
			if (checkList.size() == 0) {
				CustomToastUtil.makeShortText(SelectLocalVideoActivity.this,
						"请选择视频文件");
			} else if (is_segment) {
				Intent intent = new Intent(SelectLocalVideoActivity.this, VideoEditActivity.class);
				Bundle bundle = new Bundle();
				// The cast holds because checkList is created as an ArrayList.
				bundle.putSerializable("check_video", (Serializable) checkList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				startVideoEditActivity();
			}
			break;
		case R.id.back_layout:
			if (view_state.equals("file")) {
				showMainview();
			} else {
				finish();
			}
			break;
		case R.id.next_view_0:
			CustomToastUtil.makeShortText(SelectLocalVideoActivity.this,
					"请选择视频文件");
			break;
		}
	}
	/**
	 * Opens the editor with the selection and the forwarded activity id. finish() removes this
	 * picker from the back stack.
	 */
	private void startVideoEditActivity(){
		Intent intent = new Intent(SelectLocalVideoActivity.this, VideoEditActivity.class);
		intent.putExtra("check_video", (Serializable) checkList);
		intent.putExtra("activity_id", activityId);
		startActivity(intent);
		finish();
	}

	/**
	 * Groups videos by parent directory, the path up to the last '/'. For example,
	 * "/sdcard/DCIM/Camera/a.mp4" gives path "/sdcard/DCIM/Camera" and name "Camera". Each folder
	 * takes its date and picture from its first video.
	 */
	private void getVideoFile(List<LocalVideoInfo> list) {
		List<LocalDataVideoInfo> fileList = new ArrayList<LocalDataVideoInfo>();
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				LocalDataVideoInfo c = new LocalDataVideoInfo();
				List<LocalVideoInfo> infos = new ArrayList<LocalVideoInfo>();
				c.setData(list.get(0).getData());
				infos.add(list.get(0));
				c.setList(infos);
				String path = list.get(0).getPath()
						.substring(0, list.get(0).getPath().lastIndexOf("/"));
				String fileName = path
						.substring(path.lastIndexOf("/") + 1, path.length());
				c.setFilePath(path);
				c.setFileName(fileName);
				c.setFilePic(list.get(0).getThumbPath());
				fileList.add(c);
			} else {
				boolean isReplace = false;
				for (int item = 0; item < fileList.size(); item++) {
					if (list.get(i)
							.getPath()
							.substring(
									0,
									list.get(i).getPath()
											.lastIndexOf("/"))
							.equals(fileList.get(item).getFilePath())) {
						fileList.get(item).getList().add(list.get(i));
						isReplace = true;
					}
				}
				if (!isReplace) {
					LocalDataVideoInfo infos1 = new LocalDataVideoInfo();
					List<LocalVideoInfo> infos2 = new ArrayList<LocalVideoInfo>();
					infos1.setData(list.get(i).getData());
					infos2.add(list.get(i));
					infos1.setList(infos2);
					String path = list.get(i).getPath()
							.substring(0, list.get(i).getPath().lastIndexOf("/"));
					String fileName = path.substring(path.lastIndexOf("/") + 1,
							path.length());
					infos1.setFilePath(path);
					infos1.setFileName(fileName);
					infos1.setFilePic(list.get(i).getThumbPath());
					fileList.add(infos1);
				}
			}
		}

		// An entry with an empty video list is always added last, after all real folders. That is
		// also why the get(0) logs below cannot fail on an empty scan.
		LocalDataVideoInfo c = new LocalDataVideoInfo();
		List<LocalVideoInfo> infos = new ArrayList<LocalVideoInfo>();
		c.setList(infos);
		c.setFilePath("找不到视频？");
		c.setFileName("文件管理");
		c.setFilePic("");
		fileList.add(c);

		LogUtils2.debug(TAG, "fileList.size=" + fileList.size());
		LogUtils2.debug(TAG,
				"fileList.path = " + fileList.get(0).getFilePath());
		LogUtils2.debug(TAG,
				"fileList.name = " + fileList.get(0).getFileName());

		fileAdapter.updateLocalFileList(fileList);
	}

	@Override
	public void onItemClick(LocalDataVideoInfo info) {
		LogUtils2.debug(TAG,
				"info=" + info.getList().size() + "!!" + info.getFilePath());
		view_state = "file";
		title_view.setVisibility(View.GONE);
		title_text.setText(info.getFileName());
		listView_file.setVisibility(View.GONE);
		listView_show.setVisibility(View.VISIBLE);
		// View.setBackground exists only from API 16 on, hence the guard.
		if (Build.VERSION.SDK_INT >= 16)
			close_button.setBackground(null);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_back);
		close_button.setImageBitmap(bmp);
		makeDateTmpVideoList(info.getList());
	}

	@Override
	public void fileClick() {
		Intent intent = new Intent();
		intent.setType("video/mp4");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, CHOOSE_VIDEO_SUCCESS);
	}

	@Override
	public void onBackPressed() {
		// Same two-step back behaviour as back_layout in onClick.
		if (view_state.equals("file")) {
			showMainview();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Leaves a folder's grid for the folder list, not the date grid, because "file" state is
	 * entered only from that list. It restores the tab bar, the title and the close icon.
	 */
	private void showMainview() {
		view_state = "main";
		title_view.setVisibility(View.VISIBLE);
		title_text.setText("视频");
		listView_file.setVisibility(View.VISIBLE);
		listView_show.setVisibility(View.GONE);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.mipmap.close_button);
		close_button.setImageBitmap(bmp);
	}

	/**
	 * Animates select_video_view's height between 500 and 1500 px over one second, alternating
	 * direction on each call by way of show.
	 */
	private void performAnim() {
		ValueAnimator valueAnimator;
		if (show) {
			valueAnimator = ValueAnimator.ofInt(500, 1500);
			show = false;
		} else {
			valueAnimator = ValueAnimator.ofInt(1500, 500);
			show = true;
		}
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						int animatedValue = (Integer) animator
								.getAnimatedValue();
						select_video_view.getLayoutParams().height = animatedValue;
						select_video_view.requestLayout();
					}
				});

		valueAnimator.setDuration(1000);
		valueAnimator.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_VIDEO_SUCCESS
				&& resultCode == Activity.RESULT_OK) {
			if (data == null) {
				LogUtils2.debug("data=null");
				return;
			}
			Uri uri = data.getData();
			LogUtils2.info(TAG, "---uri===" + uri);
			String path = FilePathUtil.getPathFromUri(this, uri);
			LogUtils2.info(TAG, "---path===" + path);

			if (!(MediaFiles.fileExists(path))) {
				CustomToastUtil.makeShortText(SelectLocalVideoActivity.this,
						"文件不存在！");
				return;
			}
			if (!path.toLowerCase().endsWith(".mp4")) {
				CustomToastUtil.makeShortText(SelectLocalVideoActivity.this,
						"只支持mp4视频剪辑");
				return;
			}
			// Once a high-resolution clip is selected, no further file-chooser pick is accepted.
			for (int i = 0; i < checkList.size(); i++) {
				if (checkList.get(i).is4k()) {
					CustomToastUtil.makeShortText(this,getResources().getString(R.string.video_px_too_high_to_add_tip));
					return;
				}
			}
			LocalVideoInfo localVideoInfo = new LocalVideoInfo();
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			try {
				retr.setDataSource(path);
				String duration = retr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //取得视频的长度(单位为毫秒)

				String width = retr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = retr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				// A missing or non-numeric width or height throws here, and the catch below then
				// drops the pick without a message.
				int ww = Integer.valueOf(width);
				int hh = Integer.valueOf(height);
				LogUtils2.debug(TAG, "width=" + width + "!!!height=" + height);
				// Above 1920 on the long side or 1080 on the short side counts as high resolution.
				// For example, 3840x2160 qualifies, while 1080x1920 portrait does not. Such a clip
				// is accepted only as the first pick, and is then flagged.
				if (Math.max(ww, hh) > 1920
						|| Math.min(ww, hh) > 1080) {
					if (checkList.size() == 0) {
						localVideoInfo.setIs4k(true);
					} else {
						CustomToastUtil.makeShortText(
								SelectLocalVideoActivity.this,getResources().getString(R.string.video_px_too_high_to_add));
						return;
					}

				}
				localVideoInfo.setLenrth(formatTime(Long.valueOf(duration)));
				localVideoInfo.setPath(path);
			} catch (Exception e) {
				String ex = e.getMessage();
				return;
			} finally {
				try { retr.release(); } catch (java.io.IOException ignored) { } // release() throws IOException since API 29
			}

			// Adds only while at most 9 items are selected, so this path stops at ten; later picks
			// are dropped without a message.
			if (checkList.size() <= 9) {
				checkList.add(localVideoInfo);
				chooseAdapter.updateLocalFileList(checkList);
				adapter.setCheckList(checkList);
				video_count.setText(String.valueOf(checkList.size()));
				next_view.setVisibility(View.VISIBLE);
				next_view_0.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages, including those
	 * sent from the scan thread, are handled on the main thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loading_layout.setVisibility(View.GONE);
				makeDateTmpVideoList(sysVideoList);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
