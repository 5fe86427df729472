/*
 * Shows one campaign page in a WebView and lets the user share it or pick a video to take part.
 * Intent extras supply the id, activity id, title, an optional URL and a cover picture; when no
 * URL is given, both the page and the share link are built from the H5 base address plus "?id=".
 * The join button opens SelectVideoPopuWindow, and onActivityResult turns a picked file into a
 * launch of VideoEditActivity carrying the file path, the activity id and a target save path.
 */
package com.dralatec.bf8.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.common.utils.FilePathUtil;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.NetworkUtil;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.view.popup.SelectVideoPopuWindow;
import com.dralatec.bf8.view.popup.SharePopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 展示活动
 */
public class ShowActivity extends WebActivity implements View.OnClickListener {

	private static final String TAG = ShowActivity.class.getSimpleName();
	private RelativeLayout ic_back;
	private WebView webView;
	private int id;
	private int activityId;
	private LinearLayout bottomLl;
	private TextView showAllActivityTv;
	private TextView goToActivityTv;

	private TextView titleTv;
	private ImageView leftTitleButton;
	private ImageView rightTitleButton;
	private String url;
	private String title;
	private SelectVideoPopuWindow window;

	private SharePopupWindow mShareWindow;
	private String pic;

	/**
	 * Launching intent, captured in onCreate so that getIntentData can read its extras.
	 */
	private Intent getIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show);
		// getIntentData must run before initView, which reads activityId and title to set up the
		// bottom bar and the header.
		getIntent = getIntent();
		getIntentData();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放弹窗引用
		window = null;
	}

	private void initView() {
		leftTitleButton = (ImageView) findViewById(R.id.inculde_title_bar_left);
		ic_back = (RelativeLayout) findViewById(R.id.ic_back);
		leftTitleButton.setImageBitmap(null);
		leftTitleButton.setImageResource(R.mipmap.ic_back);

		rightTitleButton = (ImageView) findViewById(R.id.inculde_title_bar_right);
		rightTitleButton.setImageBitmap(null);
		rightTitleButton.setImageResource(R.mipmap.ic_share);

		leftTitleButton.setOnClickListener(this);
		rightTitleButton.setOnClickListener(this);
		ic_back.setOnClickListener(this);
		titleTv = (TextView) getView(R.id.inculde_title_bar_middle);
		showAllActivityTv = (TextView) getView(R.id.show_all_activity_id);
		goToActivityTv = (TextView) getView(R.id.go_to_activity_id);
		bottomLl = (LinearLayout) getView(R.id.show_activity_bottom_button);
		webView = (WebView) getView(R.id.show_activity_web_view);
		initWeb(webView);
		showAllActivityTv.setOnClickListener(this);
		goToActivityTv.setOnClickListener(this);
		// activityId defaults to 0 when the extra is absent; 0 or -1 hides the browse and join
		// buttons.
		if (activityId == -1 || activityId == 0) {
			bottomLl.setVisibility(View.GONE);
		}
		titleTv.setText(title);
	}

	private void initData() {

		// An explicit URL wins. Otherwise an id of 42, for example, loads the base H5 address
		// followed by "?id=42".
		if (url != null) {
			loadUrl(url);
		} else {
			loadUrl(BF8Api.SHOW_ACTIVITY_H5.getCompleteUrl() + "?id=" + id);
		}

	}

	private void getIntentData() {
		id = getIntent.getIntExtra("id", 0);
		activityId = getIntent.getIntExtra("activity_id", 0);
		title = getIntent.getStringExtra("title");
		url = getIntent.getStringExtra("url");
		pic = getIntent.getStringExtra("pic");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ic_back:
			finish();
			break;
		case R.id.show_all_activity_id:
			intent = new Intent(this, ShowAllActivity.class);
			startActivity(intent);
			break;

		case R.id.go_to_activity_id:
			// The popup is kept in a field so that onActivityResult can read its activity id
			// afterwards; this activity is passed to it twice.
			window = new SelectVideoPopuWindow(this, this, activityId);

			LogUtils2.debug(TAG, "activityId =" + activityId);
			window.setFocusable(true);
			window.setTouchable(true);
			window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			window.setOutsideTouchable(true);
			window.showAtLocation(v);
			break;
		case R.id.inculde_title_bar_left:
			finish();
			break;
		case R.id.inculde_title_bar_right:
			// Sharing needs a network; without one, only a toast is shown.
			if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(ShowActivity.this, R.string.net_is_no, Toast.LENGTH_SHORT).show();
				return;
			} else {
				popupShare(v);
			}

			break;
		default:
			break;
		}
	}

	private void popupShare(View v) {
		mShareWindow = new SharePopupWindow(ShowActivity.this);
		// Uses the same URL fallback as initData, so the shared link and the video link both point
		// at the page being shown; the title also serves as the description.
		String shareUrl = url != null ? url : BF8Api.SHOW_ACTIVITY_H5.getCompleteUrl() + "?id=" + id;
		mShareWindow.setVideoUrl(shareUrl);
		mShareWindow.setTargetUrl(shareUrl);
		mShareWindow.setCoverUrl(pic);
		mShareWindow.setTitle(title);
		mShareWindow.setDescription(title);

		mShareWindow.setFocusable(true);
		mShareWindow.setTouchable(true);
		mShareWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		mShareWindow.setOutsideTouchable(true);
		mShareWindow.showAtLocation(v);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Prefers the activity id held by the popup, if one was opened, over the one from the
		// intent; the local variable shadows the field.
		int activityId = window != null ? window.getActivityId() : this.activityId;
		String savedPath = null;

		Intent intent = new Intent();
		intent.putExtra("activity_id", activityId);
		// Nothing is launched unless the result is RESULT_OK. Any other request code with
		// RESULT_OK still opens VideoEditActivity, with only activity_id set.
		if (resultCode == RESULT_OK) {

			intent.setClass(this, VideoEditActivity.class);
			// Request code 6 turns the picked URI into a file path. When that path is non-empty, a
			// save target named "qly" plus a 17-digit yyyyMMddHHmmssSSS stamp plus "edit.mp4" is
			// placed through StorageHelper.getDownloadFile, and KEY_SAVED_PATH is added only if
			// that file is non-null. With null data, VideoEditActivity is still started, without a
			// path.
			if (requestCode == 6) {
				if (data != null) {

					String path = FilePathUtil.getPath(this, data.getData());
					intent.putExtra("FILE_PATH", path);

					String fileName = null;
					if (!TextUtils.isEmpty(path)) {
						String key = "yyyyMMddHHmmssSSS";
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(key);
						Long timeStamp = Long.valueOf(System.currentTimeMillis());
						fileName = "qly" + simpleDateFormat.format(new Date(timeStamp)) + "edit.mp4";

						if (!TextUtils.isEmpty(fileName)) {

							File file = StorageHelper.getDownloadFile(fileName);
							if (file != null) {
								savedPath = file.getAbsolutePath();
							}
						}
					}

					if (!TextUtils.isEmpty(savedPath)) {
						intent.putExtra("KEY_SAVED_PATH", savedPath);
					}

					Log.i(TAG, "---data.getData===" + path);

				} else {
					Log.i(TAG, "onActivityResult: video file is null========");
				}

			} else if (requestCode == 5) {
				// Request code 5 works the same way but tolerates null data, also passes the bare
				// file name under "name", and prefixes the save target with "qianliyan".
				String p = data != null ? FilePathUtil.getPath(this, data.getData()) : null;

				String path = p != null ? getFileName(p) : null;
				intent.putExtra("FILE_PATH", p);

				intent.putExtra("name", path);

				String fileName = null;
				if (!TextUtils.isEmpty(p)) {
					String key = "yyyyMMddHHmmssSSS";
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(key);
					Long timeStamp = Long.valueOf(System.currentTimeMillis());
					fileName = "qianliyan" + simpleDateFormat.format(new Date(timeStamp)) + "edit.mp4";

					if (!TextUtils.isEmpty(fileName)) {

						File file = StorageHelper.getDownloadFile(fileName);
						if (file != null) {
							savedPath = file.getAbsolutePath();
						}
					}
				}

				if (!TextUtils.isEmpty(savedPath)) {
					intent.putExtra("KEY_SAVED_PATH", savedPath);
				}

			}
			startActivity(intent);
		}

	}

	// low-api
	private String getLowApiFileName(Uri uri) {

		// Returns the DATA column of the last row the query yields and shows each value as a toast
		// on the way; "" is returned when the cursor is null or has no rows.
		String p = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {

			while (cursor.moveToNext()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				p = cursor.getString(column_index);
				Toast.makeText(ShowActivity.this, p, Toast.LENGTH_LONG).show();

				Log.i(TAG, "---p===" + p);
			}
			cursor.close();

		}

		return p;

	}

	private String getFileName(String p) {

		Log.i(TAG, "---path===" + p);
		// Takes the text between the last "/" and the last ".". For example, "/sdcard/clip.mp4"
		// gives start 7 and end 12, so the result is "clip". When the dot is not at least two
		// places after the slash, as in "/a.b/clip" or "/x/.hidden", the whole last segment is
		// kept; with no slash at all, start is -1 and the cut begins at index 0.
		int start = p.lastIndexOf("/");
		int end = p.lastIndexOf(".");
		String path = "";
		if (end > start + 1) {
			path = p.substring(start + 1, end);
		} else {
			path = p.substring(start + 1);
		}

		Log.i(TAG, "---path===b===" + path);
		return path;
	}

}
