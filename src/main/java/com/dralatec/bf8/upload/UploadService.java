package com.dralatec.bf8.upload;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.Counter;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.TimedFlag;
import com.dralatec.common.utils.TimestampHolder;
import com.sohu.uploadsdk.SUUpload;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传服务 实现与宿主组件(Activity、Service)间的交互 实现具体上传业务逻辑的方法 管理和控制上传任务的具体行为
 */
public class UploadService extends Service implements SUUpload.UploadListener {

	final public static String TAG = UploadService.class.getSimpleName();

	// 开始/停止/继续/删除上传
	final public static String START_ACTION = "ACTION_START";
	final public static String STOP_ACTION = "ACTION_STOP";
	final public static String RESUME_ACTION = "ACTION_RESUME";
	final public static String DELETE_ACTION = "ACTION_DELETE";

	public static final int MSG_SHOW_DIALOG = 0;

	private AlertDialog nonWifiDialog;
	private AlertDialog.Builder nonWifiDialogBuilder;
	private AlertDialog pendingDialog;
	private AlertDialog.Builder pendingDialogBuilder;
	public List<UploadVideoTask> taskList = new ArrayList<UploadVideoTask>();
	private UploadBinder binder;
	private NetworkStatusBroadcast networkReceiver;
	private HomeActivity homeActivity;
	/**
	 * Runs on the main looper because the dialog must be shown on the UI thread. sendEmptyMessage
	 * leaves arg1 at 0, which equals MSG_SHOW_DIALOG, so every message shows the dialog.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.arg1 == MSG_SHOW_DIALOG) {
				showNonWifiDialog();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils2.info(TAG, "---onCreate=== this ? " + this);
		// Upload state codes written in this class: 0 stopped by the user, 1 uploading, 2 paused
		// on mobile network, 3 paused with no network, 4 network error, 5 upload exception.
		UploadManager.getInstance(getApplicationContext()).cleanUploadedDataBeforeV130();

		// 恢复活动的任务
		List<UploadVideoInfoEntity> uploadVideoInfoEntityList = UploadManager.getInstance(getApplicationContext()).getUploadVideoList();
		if (uploadVideoInfoEntityList.size() > 0) {
			for (UploadVideoInfoEntity videoInfo : uploadVideoInfoEntityList) {
				int downingState = videoInfo.getIsUploading();
				// 初始化时，更正处于正在传的任务状态
				if (downingState == 1) {
					UploadManager.getInstance(getApplicationContext())
							.updateUploadingState(videoInfo.getId(), 4);

					// 更新状态
					downingState = 4;
				}
				LogUtils2.debug(TAG, "downingState ? " + downingState);
				// 若为激活状态，添加进任务列表
				if (isActiveStatus(downingState)) {
					UploadVideoTask uploadTask = new UploadVideoTask(this, videoInfo);
					taskList.add(uploadTask);
				}
			}
		}

		networkReceiver = new NetworkStatusBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);

		binder = new UploadBinder(this);
	}

	/**
	 * States 2 to 5 are restored into taskList on create. States 0 and 1 are not.
	 */
	private boolean isActiveStatus(int status) {
		return ((status == 2) || (status == 3)
				|| (status == 4) || (status == 5));
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "---onBind=== binder ? " + binder.toString());
		return binder;
	}

	/**
	 * 网络变化的回调:手机网络变化和wifi网络变化
	 */
	public void onNetworkChanged(Context context) {
		LogUtils2.info(TAG, "网络变化");
		boolean isOn = ConfigPreferences.getMobileUploadTip(context);
		LogUtils2.info(TAG, "isOn = " + isOn);
		List<UploadVideoInfoEntity> uploadVideoInfoEntityListMap = UploadManager.getInstance(getApplicationContext())
				.getUploadVideoList();
		LogUtils2.info(TAG, "uploadVideoInfoEntityListMap.size() ? " + uploadVideoInfoEntityListMap.size());
		// Nothing happens unless stored uploads exist. Network types handled: 0 none, 1 wifi, 2
		// mobile.
		if (uploadVideoInfoEntityListMap.size() >= 1) {
			int networkType = PhoneTrafficNet.getNetworkType(getApplicationContext());
			switch (networkType) {
			// 无网络
			case 0:
				LogUtils2.info(TAG, "没有网络 taskList.size() ? " + taskList.size());
				if (taskList.size() > 0) {
					pauseTasksWithStatus(3);
					Toast.makeText(context, "无网络，上传停止", Toast.LENGTH_SHORT).show();
				}
				break;
			// Wifi网络
			case 1:
				LogUtils2.info(TAG, "wifi网络 taskList.size() ? " + taskList.size());
				// 关闭提示
				if (nonWifiDialog != null && nonWifiDialog.isShowing()) {
					nonWifiDialog.dismiss();
				}
				startAllTasksManually();// 恢复wifi网络（相当于再点击一次上传按钮）
				Toast.makeText(context, "WIFI网络", Toast.LENGTH_SHORT).show();
				break;
			// 手机网络
			case 2:
				LogUtils2.info(TAG, "移动网络 taskList.size() ? " + taskList.size());
				// When the mobile upload preference is true, uploads resume on mobile without a
				// dialog.
				if (isOn) {
					startAllTasksManually();// 运营商使用提示关闭则自动上传任务
				} else if (taskList.size() > 0) {
					pauseTasksWithStatus(2);
					// 弹窗提示
					handler.sendEmptyMessage(MSG_SHOW_DIALOG);
					Toast.makeText(context, "移动网络", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param homeActivity
	 *            the homeActivity to set
	 */
	public void setHomeActivity(HomeActivity homeActivity) {
		Log.i(TAG, "---setHomeActivity===");
		if (this.homeActivity != homeActivity) {
			nonWifiDialog = null;
		}
		this.homeActivity = homeActivity;
	}

	/**
	 * activity合理的显示用户手机流量超支提示
	 */
	private void showNonWifiDialog() {
		// The dialog needs a live activity. It is built against the activity set here and reused
		// until a different activity is set.
		if (homeActivity != null && !homeActivity.isFinishing()) {
			if (nonWifiDialog == null) {
				nonWifiDialogBuilder = new AlertDialog.Builder(homeActivity);
				nonWifiDialogBuilder.setTitle("您正在使用非wifi网络");
				nonWifiDialogBuilder.setMessage("继续将产生流量费用");
				nonWifiDialogBuilder.setCancelable(true);
				nonWifiDialogBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				nonWifiDialogBuilder.setNeutralButton("继续", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UploadService.this.startAllTasksManually();
						dialog.dismiss();
					}
				});
				nonWifiDialog = nonWifiDialogBuilder.create();
				nonWifiDialog.setCanceledOnTouchOutside(false);
			}
			if (!nonWifiDialog.isShowing()) {
				nonWifiDialog.show();
			}
		}
	}

	@Override
	public void onUpdateProgress(SUUpload upload, long uploadedSize, long totalSize) {
	}

	@Override
	public void onUploaded(SUUpload uploadItem, int expection) {
	}

	@Override
	public void onCanceled(SUUpload uploadItem) {
	}

	/**
	 * 暂停所有在传视频
	 * 
	 * @param status
	 *            暂停状态
	 */
	private void pauseTasksWithStatus(int status) {
		Log.i(TAG, "---breakUploadTask status? " + status);
		// status must be non-zero. With 0, stopUpload removes tasks from taskList while this loop
		// iterates it, which throws ConcurrentModificationException.
		if (UploadManager.getInstance(getApplicationContext()).getUploadVideoList().size() > 0 && taskList.size() > 0) {
			for (UploadVideoTask task : taskList) {
				Log.i(TAG, "---stopUpload===");
				// 暂停任务
				UploadService.this.stopUpload(task.getVideoId(), status);
				Log.i(TAG, "task.getId ? " + task.getVideoId());
				Log.i(TAG, "---pauseUploadingBtn==STOP=");
			}
		}
	}

	/**
	 * 暂停所有在传任务
	 */
	public void stopAllUploadTasks() {
		Log.i(TAG, "---stopAllUploadTask===");
		if (UploadManager.getInstance(getApplicationContext()).getUploadVideoList().size() > 0 && taskList.size() > 0) {
			// 遍历副本，stopUpload 会从 taskList 中移除任务
			for (UploadVideoTask task : new ArrayList<UploadVideoTask>(taskList)) {
				Log.i(TAG, "---stopUpload===");
				// 暂停任务
				UploadService.this.stopUpload(task.getVideoId(), 0);
				Log.i(TAG, "---pauseUploadingBtn==STOP=");
			}
		}
	}

	/**
	 * 退出登录时调用：取消所有任务并清空任务列表（存储的记录由 UploadManager.clearAllUploadData 清除）
	 */
	public void clearUploadData() {
		Log.i(TAG, "---clearUploadData===");
		for (UploadVideoTask task : taskList) {
			task.cancelUpload();
		}
		taskList.clear();
	}

	/**
	 * 关闭"移动网络上传"开关后调用：若正处于手机网络，按网络变化时的做法暂停任务（状态2）并弹窗提示
	 */
	public void onMobileUploadClosed(Context context) {
		Log.i(TAG, "---onMobileUploadClosed===");
		if (PhoneTrafficNet.getNetworkType(context) == 2 && taskList.size() > 0) {
			pauseTasksWithStatus(2);
			handler.sendEmptyMessage(MSG_SHOW_DIALOG);
		}
	}

	/**
	 * 手动启动所有未停止上传的任务
	 */
	private void startAllTasksManually() {
		LogUtils2.info(TAG, "---startAllnotStopForHand--");
		List<UploadVideoInfoEntity> localVideoList = UploadManager.getInstance(getApplicationContext()).getUploadVideoList();
		if (localVideoList.size() > 0) {
			for (UploadVideoInfoEntity videoInfo : localVideoList) {
				LogUtils2.info(TAG, "id ===" + videoInfo.getId());
				LogUtils2.info(TAG, "videoInfo.getIsUploading() ===" + videoInfo.getIsUploading());
				// States 0 (stopped by the user) and 1 (already uploading) are skipped. Only
				// paused, errored or failed uploads resume.
				if (videoInfo.getIsUploading() != 0
						&& videoInfo.getIsUploading() != 1) {
					// 恢复任务
					resumeUpload(videoInfo);

					UploadManager.getInstance(getApplicationContext())
							.updateUploadingState(videoInfo.getId(), 1);

					EventBus.getDefault().post(new TimestampHolder(videoInfo.getId()));
				}
			}
		}

	}

	/**
	 * 判断当前任务列表是否不为空
	 */
	public boolean hasPendingTasks() {
		return !taskList.isEmpty();
	}

	/**
	 * 服务被开启
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "---onStartCommand===");
		if (intent != null) {
			// A missing video_id reads as 0. STOP and DELETE take their ids from the "stop" and
			// "delete" extras instead.
			long videoId = intent.getLongExtra("video_id", 0);
			Log.i(TAG, "---videoId===" + videoId);
			UploadVideoInfoEntity videoInfoEntity = UploadManager.getInstance(getApplicationContext()).getUploadVideo(videoId);
			if (START_ACTION.equals(intent.getAction())) {
				startUpload(videoInfoEntity);
				Log.i(TAG, "UploadService==ACTION_START===");
				Log.i(TAG, "UploadService=====" + taskList.size());
			} else if (STOP_ACTION.equals(intent.getAction())) {
				Log.i(TAG, "UploadService==ACTION_STOP===");
				long stopId = intent.getLongExtra("stop", 0);
				Log.i(TAG, "ACTION_STOP=====0");
				// 停止上传
				stopUpload(stopId, 0);
			} else if (RESUME_ACTION.equals(intent.getAction())) {
				Log.i(TAG, "UploadService==ACTION_RESUME===");
				resumeUpload(videoInfoEntity);
			} else if (DELETE_ACTION.equals(intent.getAction())) {
				// Deleting cancels and drops every matching task, removes the stored record, and
				// posts TimedFlag so listeners can react.
				long deleteId = intent.getLongExtra("delete", 0);
				Iterator<UploadVideoTask> iterator = taskList.iterator();
				while (iterator.hasNext()) {
					UploadVideoTask task = iterator.next();
					if (deleteId == task.getVideoId()) {
						task.cancelUpload();
						iterator.remove();
					}
				}
				UploadManager.getInstance(getApplicationContext()).removeUploadVideo(deleteId);
				EventBus.getDefault().post(new TimedFlag(deleteId, true));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始上传
	 */
	public void startUpload(UploadVideoInfoEntity videoInfo) {
		// The record is stored before the task starts, so it survives a restart of the service.
		UploadManager.getInstance(getApplicationContext()).addUploadVideo(videoInfo);
		addUploadTask(videoInfo);
	}

	/**
	 * 继续上传
	 */
	public void resumeUpload(UploadVideoInfoEntity videoInfo) {
		LogUtils2.info(TAG, "---startUpload videoInfo.getId() ? " + videoInfo.getId());
		LogUtils2.debug(TAG, "taskList SIZE = " + taskList.size());
		boolean hasTask = false;
		Iterator<UploadVideoTask> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			UploadVideoTask task = iterator.next();
			long taskId = task.getVideoId();
			long currId = videoInfo.getId();
			if (currId == taskId) {
				hasTask = true;
				task.setVideoInfo(videoInfo);
				task.startSdkUpload(videoInfo);
				Log.i(TAG, "hasTask getId ? " + taskId);
				break;
			}
		}
		if (!hasTask) {
			UploadVideoTask task = new UploadVideoTask(this, videoInfo);
			task.startSdkUpload(videoInfo);
			taskList.add(task);
		}
		// The state is set to 1 and TimestampHolder is posted so listeners refresh this video.
		UploadManager.getInstance(getApplicationContext()).updateUploadingState(videoInfo.getId(), 1);
		// 发送更新消息
		EventBus.getDefault().post(new TimestampHolder(videoInfo.getId()));
		Log.i(TAG, "---pauseUploadingBtn==START=" + taskList.size());
	}

	/**
	 * 停止上传任务 停止上传的两种情况：1点击暂停任务时（status为0），将任务移出taskList；2网络改变时，任务保留并设为对应的暂停状态
	 */
	public void stopUpload(long stopId, int status) {
		LogUtils2.info(TAG, "---stopUpload stopId ? " + stopId);
		LogUtils2.debug(TAG, "taskList SIZE = " + taskList.size());
		Iterator<UploadVideoTask> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			UploadVideoTask task = iterator.next();
			long taskId = task.getVideoId();
			if (stopId == taskId) {
				if (status == 0) {
					iterator.remove();
					LogUtils2.info(TAG, " it.remove(); ? " + stopId);
				}
				task.cancelUpload();
				Log.i(TAG, "---pauseUploadingBtn==STOP=");
			}
		}
		UploadManager.getInstance(getApplicationContext()).updateUploadingState(stopId, status);
		EventBus.getDefault().post(new TimestampHolder(stopId));

	}

	/**
	 * 上传成功
	 */
	public void onUploadFinished(long id) {
		Log.i(TAG, "---uploadFinished id ? " + id);
		Iterator<UploadVideoTask> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			UploadVideoTask task = iterator.next();
			if (task.getVideoId() == id) {
				iterator.remove();
			}
		}
		// The finished video leaves both taskList and storage. Counter is posted instead of
		// TimestampHolder.
		UploadManager.getInstance(getApplicationContext()).removeUploadVideo(id);
		EventBus.getDefault().post(new Counter());
	}

	/**
	 * 上传异常
	 */
	public void onUploadException(long id) {
		Log.i(TAG, "---uploadExpection id ? " + id);
		// The task stays in taskList. State 5 is active, so the upload is restored on the next
		// create and resumed on wifi.
		UploadManager.getInstance(getApplicationContext()).updateUploadingState(id, 5);
		EventBus.getDefault().post(new TimestampHolder(id));

	}

	/**
	 * 上传网络异常
	 */
	public void onUploadNetError(long id) {
		Log.i(TAG, "---uploadNetError id ? " + id);
		UploadManager.getInstance(getApplicationContext()).updateUploadingState(id, 4);
		EventBus.getDefault().post(new TimestampHolder(id));
	}

	/**
	 * 销毁服务
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "---onDestroy===");
		super.onDestroy();
		// The receiver is unregistered first so no network change can restart tasks during
		// shutdown. stopAllUploadTasks then stores every listed task as 0, so those are not
		// restored next time.
		unregisterReceiver(networkReceiver);
		stopAllUploadTasks();
	}

	/**
	 * 与客户端断开连接会回调此方法
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "---onUnbind===");
		// 自动停止服务
		this.stopSelf();
		return super.onUnbind(intent);
	}

	private void addUploadTask(UploadVideoInfoEntity videoInfo) {
		LogUtils2.info(TAG, "---startUpload videoInfo.getId() ? " + videoInfo.getId());
		LogUtils2.debug(TAG, "taskList SIZE = " + taskList.size());
		// Both the cache the list reads and the stored copy get the state, as in resumeUpload.
		UploadManager.getInstance(getApplicationContext()).updateUploadingState(videoInfo.getId(), 1);

		boolean hasTask = false;
		Iterator<UploadVideoTask> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			UploadVideoTask task = iterator.next();
			long taskId = task.getVideoId();
			long currId = videoInfo.getId();
			if (currId == taskId) {
				hasTask = true;
				task.setVideoInfo(videoInfo);
				task.startSdkUpload(videoInfo);
				Log.i(TAG, "hasTask getId ? " + taskId);
				break;
			}
		}
		if (!hasTask) {
			UploadVideoTask task = new UploadVideoTask(this, videoInfo);
			task.startSdkUpload(videoInfo);
			taskList.add(task);
		}
		EventBus.getDefault().post(new TimestampHolder(videoInfo.getId()));

		Log.i(TAG, "---pauseUploadingBtn==START=" + taskList.size());
	}

	/**
	 * 服务端与客户端交互的内部类
	 */
	public static class UploadBinder extends Binder {

		UploadService service;

		UploadBinder(UploadService service) {
			this.service = service;
		}

		public UploadService getService() {
			return service;
		}
	}

	/**
	 * 手机网络状态广播接收器
	 */
	public class NetworkStatusBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast is forwarded to onNetworkChanged, which reads the
			// current network type itself.
			UploadService.this.onNetworkChanged(context);
		}

	}

}
