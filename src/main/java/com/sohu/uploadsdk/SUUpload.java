/*
 * Drives a video upload against a remote service in three phases. createVideo checks a local file
 * and registers it, returning the server's record through CreateVideoListener. startUpload asks
 * the server for the video's state and, when the upload is unfinished, queries which parts are
 * stored, sends the rest part by part on a worker thread and then posts a completion request.
 * Network callbacks and the worker thread report only by posting messages to InnerHandler, which
 * calls UploadListener and then records an outcome pingback. The volatile canceled flag is shared
 * between cancelUpload and the worker loop, and mUploadPingbackInfo gathers status, part and URL
 * details until it is sent or saved to a file for later resending.
 */
package com.sohu.uploadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.sohu.uploadsdk.commontool.ListUtils;
import com.sohu.uploadsdk.commontool.LogManager;
import com.sohu.uploadsdk.commontool.LogUtils;
import com.sohu.uploadsdk.commontool.StringUtils;
import com.sohu.uploadsdk.model.CreatUploadData;
import com.sohu.uploadsdk.model.ResultCode;
import com.sohu.uploadsdk.model.SUCreateInfoInput;
import com.sohu.uploadsdk.model.SUCreateInfoOutput;
import com.sohu.uploadsdk.model.SUUploadInfoInput;
import com.sohu.uploadsdk.model.SUUploadInfoOutput;
import com.sohu.uploadsdk.model.SUUploadReport;
import com.sohu.uploadsdk.model.UploadContentData;
import com.sohu.uploadsdk.model.UploadPingbackInfo;
import com.sohu.uploadsdk.model.VideoUploadModel;
import com.sohu.uploadsdk.netlib.CommonDataParser;
import com.sohu.uploadsdk.netlib.DataRequest;
import com.sohu.uploadsdk.netlib.DefaultDataResponse;
import com.sohu.uploadsdk.netlib.ErrorType;
import com.sohu.uploadsdk.netlib.NetworkResponse;
import com.sohu.uploadsdk.netlib.RequestManager;
import com.sohu.uploadsdk.netlib.SyncRequestResult;
import com.sohu.uploadsdk.pingback.PingbackFileManager;
import com.sohu.uploadsdk.upload.FileUtils;
import com.sohu.uploadsdk.upload.UploadExcecutor;
import com.sohu.uploadsdk.util.UrlUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds the state of one upload at a time: startUpload overwrites the listener, the
 * cancel flag, the start time and the pingback record, so running two uploads on the same instance
 * at once would mix their reports.
 */
public class SUUpload {
	public static final String TAG = "SUUpload";

	/**
	 * Shared by createVideo, startUpload, report and the pingback sends; queryUploadVideo and
	 * completeUpload make their own RequestManager instead.
	 */
	RequestManager mRequestManager = new RequestManager();
	/**
	 * Written by cancelUpload on the caller's thread and read by the upload worker thread, so
	 * volatile makes a change visible to the worker without locking; startUpload resets it to
	 * false.
	 */
	public volatile boolean canceled = false;
	private UploadListener uploadListener;

	/**
	 * Message kinds understood by InnerHandler: progress after each part, a final result code in
	 * arg1, a user cancel, and all parts sent so the completion request can run.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_UPLOADED = 2;
	private static final int MSG_UPLOAD_CANCELED = 3;
	private static final int MSG_UPLOAD_END = 4;

	/**
	 * Created with the no-argument Handler constructor during field initialisation, so it binds to
	 * the Looper of the thread that constructs SUUpload; every listener callback of the upload
	 * flow runs on that thread.
	 */
	InnerHandler mInnerHandler = new InnerHandler(this);

	/**
	 * Built fresh in startUpload and filled in step by step (upload message, HTTP status, vto,
	 * part number, percent) before sendCurrentUploadPingback adds the outcome.
	 */
	private UploadPingbackInfo mUploadPingbackInfo;
	/**
	 * Start time in milliseconds; sendCurrentUploadPingback subtracts it from the end time to get
	 * the upload duration.
	 */
	private long mStartUploadTime;
	private long mEndUploadTime;

	/**
	 * Unlike startUpload, every validation failure here calls createVideoListener directly on the
	 * caller's thread before returning, so the listener may run before this method returns.
	 */
	public void createVideo(SUCreateInfoInput sUCreateInfoInput,
			CreateVideoListener createVideoListener) {

		// Checks run in a fixed order (path, login, title, size, size limit) and only the first
		// failure is reported, e.g. an empty path with no token yields VIDEO_FILE_NOT_AVAILABLE,
		// not USER_NOT_LOGIN.
		if (sUCreateInfoInput.getLocalPath() == null
				|| sUCreateInfoInput.getLocalPath().equals("")) {
			// 资源错误
			SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
			sUCreateInfoOutput
					.setResultCode(ResultCode.VIDEO_FILE_NOT_AVAILABLE);
			createVideoListener.onCreatedVideo(this, sUCreateInfoOutput);
			return;
		}

		if (sUCreateInfoInput.getPassport() == null
				|| sUCreateInfoInput.getPassport().equals("")
				|| sUCreateInfoInput.getToken() == null
				|| sUCreateInfoInput.getToken().equals("")) {
			// 需要登录和传token
			SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
			sUCreateInfoOutput
					.setResultCode(ResultCode.USER_NOT_LOGIN);
			createVideoListener.onCreatedVideo(this, sUCreateInfoOutput);
			return;
		}

		if (sUCreateInfoInput.getTitle() == null
				|| "".equals(sUCreateInfoInput.getTitle())) {
			// 标题为空
			SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
			sUCreateInfoOutput
					.setResultCode(ResultCode.VIDEO_TITLE_IS_NULL);
			createVideoListener.onCreatedVideo(this, sUCreateInfoOutput);
			return;
		}

		String localPath = sUCreateInfoInput.getLocalPath();
		File file = new File(localPath);
		// A missing or unreadable file shows up here as a size of zero or less, which is why the
		// size check doubles as an existence check.
		long fileSize = new FileUtils(file).getFileSize();

		LogManager.i(TAG, "SIZE = " + fileSize);
		if (fileSize <= 0) {
			LogManager.i(TAG, "videosize <= 0)");
			SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
			sUCreateInfoOutput
					.setResultCode(ResultCode.VIDEO_FILE_NOT_AVAILABLE);
			createVideoListener.onCreatedVideo(this, sUCreateInfoOutput);
			return;
		}

		// 4294967296 bytes is 4 GiB; a file of exactly that size is still accepted, one byte more
		// is rejected.
		if (fileSize > 4294967296L) {
			LogManager.i(TAG,
					"videosize >  CommonConstants.UPLOAD_SIZE_LIMIT ? 4294967296");
			SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
			sUCreateInfoOutput
					.setResultCode(ResultCode.VIDEO_SIZE_TOO_BIG);
			createVideoListener.onCreatedVideo(this, sUCreateInfoOutput);
			return;
		}

		String url = UrlUtil.getUrlCreateVideoUrl();
		DataRequest dr = new DataRequest(url, 1);

		dr.addEntityStringParam("videosize", fileSize);
		dr.addEntityStringParam("uploadFrom",
				sUCreateInfoInput.getUploadFrom());
		// The earlier title check rejects only null and "", so a whitespace-only title such as "
		// " gets here and is replaced by the file's name.
		if (StringUtils.isBlank(sUCreateInfoInput.getTitle())) {
			dr.addEntityStringParam("title", file.getName());
		} else {
			dr.addEntityStringParam("title", sUCreateInfoInput.getTitle());
		}
		dr.addEntityStringParam("token", sUCreateInfoInput.getToken());
		dr.addEntityStringParam("passport", sUCreateInfoInput.getPassport());
		dr.addEntityStringParam("api_key", "YOUR_API_KEY");
		dr.addEntityStringParam("poid", "29");
		dr.addEntityStringParam("plat", "6");
		dr.addEntityStringParam("sver", "2.0.0");
		dr.addEntityStringParam("partner", sUCreateInfoInput.getPartner());
		dr.addEntityStringParam("isToken", sUCreateInfoInput.getIsToken());
		dr.addEntityStringParam("sysver", sUCreateInfoInput.getSysver());
		dr.addEntityStringParam("gid", sUCreateInfoInput.getGid());

		dr.addEntityStringParam("imei", sUCreateInfoInput.getImei());

		dr.addEntityStringParam("desp", sUCreateInfoInput.getDesp());
		dr.addEntityStringParam("fast", sUCreateInfoInput.getFast());
		dr.addEntityStringParam("plevel", sUCreateInfoInput.getPlevel());
		dr.addEntityStringParam("cateCode", sUCreateInfoInput.getCateCode());
		dr.addEntityStringParam("blocation", sUCreateInfoInput.getBlocation());
		dr.addEntityStringParam("actLabel", sUCreateInfoInput.getActLabel());
		dr.addEntityStringParam("cover", sUCreateInfoInput.getCover());

		dr.addEntityStringParam("pid", sUCreateInfoInput.getPid());
		dr.addEntityStringParam("appver", sUCreateInfoInput.getAppver());

		// appid and ua are sent only when non-blank, whereas the other optional fields are always
		// added, even when their getters return null or empty values.
		if (StringUtils.isNotBlank(sUCreateInfoInput.getAppid())) {
			dr.addEntityStringParam("appid", sUCreateInfoInput.getAppid());
		}

		if (StringUtils.isNotBlank(sUCreateInfoInput.getUa())) {
			dr.addEntityStringParam("ua", sUCreateInfoInput.getUa());
		}

		CommonDataParser<CreatUploadData> parser = new CommonDataParser<CreatUploadData>(
				CreatUploadData.class);
		// The parser turns the response body into a CreatUploadData, which onSuccess receives as
		// its data argument.
		mRequestManager.startDataRequestAsyncNoCache(dr,
				new DefaultDataResponse() {

					@Override
					public void onSuccess(Object data, boolean isUseCache,
							NetworkResponse response) {
						CreatUploadData creatUploadData = (CreatUploadData) data;
						LogManager.d(TAG,
								"getMd5status ? " + creatUploadData.getMd5status());
						LogManager.d(TAG,
								"getStatus ? " + creatUploadData.getStatus());
						LogManager.d(TAG, "getCode ? " + creatUploadData.getCode());
						LogManager.d(TAG,
								"getErrmsg ? " + creatUploadData.getErrmsg());

						// Copies each server field into the output so the caller gets the full
						// record, including the error message, whatever the outcome.
						SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
						sUCreateInfoOutput.setTitle(creatUploadData.getTitle());
						sUCreateInfoOutput.setToken(creatUploadData.getToken());
						sUCreateInfoOutput.setCategoriesId(creatUploadData
								.getCategoriesId());
						sUCreateInfoOutput.setCode(creatUploadData
								.getCode());
						sUCreateInfoOutput.setErrmsg(creatUploadData
								.getErrmsg());
						sUCreateInfoOutput
								.setId(creatUploadData.getId());
						sUCreateInfoOutput
								.setIntroduction(creatUploadData.getIntroduction());
						sUCreateInfoOutput
								.setIsold(creatUploadData.isold());
						sUCreateInfoOutput
								.setMd5status(creatUploadData.getMd5status());
						sUCreateInfoOutput
								.setPlayLimit(creatUploadData.getPlayLimit());
						sUCreateInfoOutput.setPlevel(creatUploadData
								.getPlevel());
						sUCreateInfoOutput
								.setVideostatus(creatUploadData.getVideostatus());
						sUCreateInfoOutput.setVideoType(creatUploadData
								.getVideoType());
						sUCreateInfoOutput
								.setStatus(creatUploadData.getStatus());
						sUCreateInfoOutput.setFwd(creatUploadData.getFwd());

						// The result code is chosen from two server flags: status 1 with md5status
						// 1 means the same file was already registered (VIDEO_IS_CREATED), status
						// 1 with any other md5status is SUCCESS, and any other status is
						// CREATE_VIDEO_FALI.
						if (creatUploadData.getStatus() == 1) {
							if (creatUploadData.getMd5status() == 1) {
								sUCreateInfoOutput
										.setResultCode(ResultCode.VIDEO_IS_CREATED);
								LogManager.i(TAG, "该视频已经创建过");
							} else {
								sUCreateInfoOutput
										.setResultCode(ResultCode.SUCCESS);
							}
						} else {
							// 创建视频失败
							sUCreateInfoOutput
									.setResultCode(ResultCode.CREATE_VIDEO_FALI);
						}

						createVideoListener.onCreatedVideo(SUUpload.this, sUCreateInfoOutput);
					}

					@Override
					public void onFailure(ErrorType errorType,
							NetworkResponse response) {
						// 请求失败
						SUCreateInfoOutput sUCreateInfoOutput = new SUCreateInfoOutput();
						sUCreateInfoOutput
								.setResultCode(ResultCode.NET_ERROR);
						sUCreateInfoOutput.setErrmsg("网络异常，请检查网络设置");
						createVideoListener.onCreatedVideo(SUUpload.this, sUCreateInfoOutput);
						LogManager.i(TAG, "onFailure");
					}
				}, parser);

	}

	public interface CreateVideoListener {
		public void onCreatedVideo(SUUpload upload, SUCreateInfoOutput sUCreateInfoOutput);
	}

	public interface UploadListener {
		public void onCanceled(SUUpload upload);

		public void onUploaded(SUUpload upload, int resultCode);

		public void onUpdateProgress(SUUpload upload, long uploadedSize, long fileSize);
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a discarded SUUpload
	 * alive; once it has been collected, pending messages are dropped without calling any
	 * listener.
	 */
	private static class InnerHandler extends Handler {

		private WeakReference<SUUpload> weakSUUpload;

		public InnerHandler(SUUpload inst) {
			weakSUUpload = new WeakReference<SUUpload>(inst);
		}

		@Override
		public void handleMessage(Message msg) {
			if (weakSUUpload.get() == null) {
				return;
			} else {
				SUUpload instance = weakSUUpload.get();

				switch (msg.what) {
					// msg.obj is the same VideoUploadModel the worker thread keeps changing, so
					// the sizes read here reflect the model when the message is handled, which may
					// be after more parts were sent.
					case MSG_UPDATE_PROGRESS:
						if (instance.uploadListener != null) {
							VideoUploadModel videoUploadModel = (VideoUploadModel) msg.obj;
							instance.uploadListener.onUpdateProgress(instance, videoUploadModel.getUploadedSize(),
									videoUploadModel.getFileSize());
						}
						break;

					// The listener is told first, then the same code in arg1 goes into the
					// pingback; every final outcome of startUpload passes through here, including
					// validation errors.
					case MSG_UPLOADED:
						LogUtils.i(TAG, "MSG_UPLOADED msg.arg1 ? " + msg.arg1);
						if (instance.uploadListener != null) {
							instance.uploadListener.onUploaded(instance, msg.arg1);
						}
						instance.sendCurrentUploadPingback(msg.arg1);
						break;

					case MSG_UPLOAD_CANCELED:
						LogUtils.i(TAG, "MSG_UPLOAD_CANCELED msg.arg1 ? ");
						if (instance.uploadListener != null) {
							instance.uploadListener.onCanceled(instance);
						}
						// Code 37 is what sendCurrentUploadPingback maps to the "userPause" step.
						instance.sendCurrentUploadPingback(37);
						break;

					// Reached only when the worker loop has sent every part; the final result
					// comes later as MSG_UPLOADED from completeUpload.
					case MSG_UPLOAD_END:
						LogUtils.i(TAG, "MSG_UPLOAD_END msg.arg1 ? ");
						instance.completeUpload((VideoUploadModel) msg.obj);
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Resumes or continues an upload for a video already created on the server; it needs the vid
	 * and the server-issued token from that step. All outcomes, including immediate input errors,
	 * arrive through the handler, so uploadListener is always called later, never from inside this
	 * call.
	 */
	public void startUpload(final SUUploadInfoInput sUUploadInfoInput, UploadListener uploadListener,
			Context context) {
		// Must run before any pingback could be saved to or read from a file, which is why it
		// comes first.
		PingbackFileManager.initContext(context);

		mStartUploadTime = System.currentTimeMillis();
		this.uploadListener = uploadListener;
		this.canceled = false;
		// Built before the path checks so that even an early failure produces a pingback with the
		// type, title and passport filled in.
		mUploadPingbackInfo = getPingbackInfoByUploadInfoInput(sUUploadInfoInput);

		if (StringUtils.isBlank(sUUploadInfoInput.getLocalPath())) {
			// 视频资源不存在或无法读取
			Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
			msg.arg1 = ResultCode.VIDEO_FILE_NOT_AVAILABLE;
			msg.sendToTarget();
			LogManager.i(TAG, "视频文件不存在或无法读取");
			return;
		}

		File file = new File(sUUploadInfoInput.getLocalPath());
		long fileSize = new FileUtils(file).getFileSize();

		LogManager.i(TAG, "SIZE = " + fileSize);
		if (fileSize <= 0) {
			LogManager.i(TAG, "videosize <= 0)");
			// 视频资源不存在或无法读取
			Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
			msg.arg1 = ResultCode.VIDEO_FILE_NOT_AVAILABLE;
			msg.sendToTarget();
			LogManager.i(TAG, "视频文件不存在或无法读取");
			return;
		}

		// The reupload request returns whether the video exists and its server status, which
		// decides whether the upload can continue.
		String url = UrlUtil.getUrlReuploadUrl();
		DataRequest dr = new DataRequest(url, 1);

		dr.addEntityStringParam("vid", sUUploadInfoInput.getVid());

		dr.addEntityStringParam("token", sUUploadInfoInput.getToken());
		dr.addEntityStringParam("fast", sUUploadInfoInput.getFast());
		dr.addEntityStringParam("uploadFrom", sUUploadInfoInput.getUploadFrom());
		dr.addEntityStringParam("isToken", sUUploadInfoInput.getIsToken());

		dr.addEntityStringParam("passport", sUUploadInfoInput.getPassport());
		dr.addEntityStringParam("api_key", "YOUR_API_KEY");
		dr.addEntityStringParam("poid", "29");
		dr.addEntityStringParam("plat", "6");
		dr.addEntityStringParam("sver", "2.0.0");
		dr.addEntityStringParam("partner", sUUploadInfoInput.getPartner());
		dr.addEntityStringParam("sysver", sUUploadInfoInput.getSysver());
		dr.addEntityStringParam("gid", sUUploadInfoInput.getGid());
		dr.addEntityStringParam("appver", sUUploadInfoInput.getAppver());

		if (StringUtils.isNotBlank(sUUploadInfoInput.getAppid())) {
			dr.addEntityStringParam("appid", sUUploadInfoInput.getAppid());
		}

		if (StringUtils.isNotBlank(sUUploadInfoInput.getUa())) {
			dr.addEntityStringParam("ua", sUUploadInfoInput.getUa());
		}

		CommonDataParser<SUUploadInfoOutput> parser = new CommonDataParser<SUUploadInfoOutput>(
				SUUploadInfoOutput.class);
		mRequestManager.startDataRequestAsyncNoCache(dr,
				new DefaultDataResponse() {

					@Override
					public void onSuccess(Object data, boolean isUseCache,
							NetworkResponse response) {
						// 得到重新上传接口的返回
						SUUploadInfoOutput reuploadData = (SUUploadInfoOutput) data;
						int status = reuploadData.getStatus();
						// Recorded for every successful response, whatever status follows, so the
						// pingback carries the server's message.
						String pingbackUploadmsg = reuploadData.getPingbackString();
						LogUtils.i(TAG, "pingbackUploadmsg? " + pingbackUploadmsg);
						mUploadPingbackInfo.setUploadmsg(pingbackUploadmsg);
						if (response != null) {
							mUploadPingbackInfo.setHttpStatus(response.statusCode);
						}

						if (status == 1) {
							// 得到数据，但不知是否创建了视频
							int isExist = reuploadData.getData().getIsExist();
							if (isExist == 1) {
								int videoStatus = reuploadData.getData().getVideoStatus();

								switch (videoStatus) {
									// 视频存在，上传未完成，继续上传
									case 9:
									case 10:
									case 11:

										String vto = reuploadData.getData().getVto();
										mUploadPingbackInfo.setVto(vto);
										mUploadPingbackInfo.setCurUrl(vto);
										queryUploadVideo(vto, sUUploadInfoInput.getVid(),
												sUUploadInfoInput.getLocalPath());
										Log.i(TAG, "status = " + status + ",videoStatus = " + videoStatus
												+ ",isExist = " + isExist + ",vto = " + vto);
										break;

									// 上传未完成，超过72小时，请重新创建视频
									case 12: {
										// Sends the literal code 22 rather than a ResultCode
										// constant.
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = 22;
										msg.sendToTarget();
										Log.i(TAG, "上传未完成，超过72小时，请重新创建视频");
										break;
									}
									// 视频存在，正在转码，不可播放
									case 21: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.VIDEO_IS_COVERING_CODE;
										msg.sendToTarget();
										Log.i(TAG, "正在转码，不可播放");
										break;
									}
									// 视频存在，转码失败，不可播放
									case 22: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.VIDEO_IS_COVER_CODE_FAIL;
										msg.sendToTarget();
										Log.i(TAG, "转码失败，不可播放");
										break;
									}
									// 视频存在，转码成功，图片上传未完成，未审核
									case 20: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.VIDEO_IS_COVER_CODE_SUCCESS_PIC_NOTFINISH;
										msg.sendToTarget();
										Log.i(TAG, "转码成功，图片上传未完成，未审核");
										break;
									}
									// 视频存在，转码成功，未审核，用户自己可以播放，其他人不可播放
									case 30: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.VIDEO_IS_COVER_CODE_SUCCESS_MINE_WATCH;
										msg.sendToTarget();
										Log.i(TAG, "转码成功，未审核，用户自已可以播放，其他人不可播放");
										break;
									}
									// 视频存在，视频审核后，用户再次编辑
									case 31: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.VIDEO_IS_REVIEW_USER_EDIT;
										msg.sendToTarget();
										Log.i(TAG, "视频审核后，用户再次编辑");
										break;
									}
									// 视频存在，被用户自己删除，不可播放
									case 36: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.VIDEO_IS_DELETE_NO_WATCH;
										msg.sendToTarget();
										Log.i(TAG, "用户自己删除，不可播放");
										break;
									}
									// 视频存在，监控审核删除，不可播放
									case 37: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.JIANKONG_DELETE_NO_WATCH;
										msg.sendToTarget();
										Log.i(TAG, "监控审核删除，不可播放");
										break;
									}
									// 视频存在，监控审核通过，只能自己，对外不可看
									case 39: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.JIANKONG_IS_PASS_MINE_WATCH;
										msg.sendToTarget();
										Log.i(TAG, "监控审核通过，只能自已，对外不可看");
										break;
									}
									// 视频存在，监控审核通过，可以播放
									case 40: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.JIANKONG_IS_PASS_WATCH;
										msg.sendToTarget();
										Log.i(TAG, "监控审核通过，可以播放");
										break;
									}
									// reupload.do接口返回videoStatus无法解析
									default: {
										Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
										msg.arg1 = ResultCode.SERVER_RESULT_DATA_ERROR;
										msg.sendToTarget();
										Log.i(TAG, "reupload.do接口返回videoStatus无法解析");
										break;
									}
								}
							} else {
								// 视频不存在
								Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
								msg.arg1 = ResultCode.VIDEO_NOT_EXIST_ON_SERVER;
								msg.sendToTarget();
								Log.i(TAG, "/视频不存在 请重新创建视频");
							}
						} else {
							// reupload.do接口返回失败
							Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
							msg.arg1 = ResultCode.SERVER_RESULT_DATA_ERROR;
							msg.sendToTarget();
							Log.i(TAG, "reupload.do接口返回失败");
						}
					}

					@Override
					public void onFailure(ErrorType errorType,
							NetworkResponse response) {
						// The response may be null on failure, so the HTTP status is recorded only
						// when one was received.
						if (response != null) {
							mUploadPingbackInfo.setHttpStatus(response.statusCode);
						}
						// 请求失败
						Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
						msg.arg1 = ResultCode.NET_ERROR;
						msg.sendToTarget();
					}
				}, parser);

	}

	/**
	 * Asks the vto server (type 3) which parts of the video it already holds and starts
	 * resumeUpload from the part it derives; any non-100 code or unparseable part list ends the
	 * upload with SERVER_RESULT_DATA_ERROR.
	 */
	private void queryUploadVideo(String vto, long videoId, final String localPath) {
		String resumeuploadMd5Url = vto;
		DataRequest dr = new DataRequest(resumeuploadMd5Url, 1);
		dr.addEntityStringParam("type", 3);
		dr.addEntityStringParam("id", videoId);
		dr.addEntityStringParam("outType", 3);

		CommonDataParser<UploadContentData> parser = new CommonDataParser<UploadContentData>(UploadContentData.class);
		RequestManager mRequestManager = new RequestManager();
		mRequestManager.startDataRequestAsyncNoCache(dr, new DefaultDataResponse() {
			@Override
			public void onSuccess(Object data, boolean isUseCache, NetworkResponse response) {
				UploadContentData uploadContentData = (UploadContentData) data;
				int code = uploadContentData.getCode();

				if (code != 100) {
					Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
					msg.arg1 = ResultCode.SERVER_RESULT_DATA_ERROR;
					msg.sendToTarget();
				} else {// 得到了可以上传的已经是第几块
					String partNo = uploadContentData.getPartNo();//以逗号分隔
					Log.i(TAG, "partNo = " + partNo);

					// A blank list or a bare "0" means nothing is stored yet, so the upload starts
					// at part 0.
					if (StringUtils.isBlank(partNo) || "0".equals(partNo.trim())) {//从第一块开始
						resumeUpload(videoId, localPath, vto, 0);
					} else {
						// The list is expected to end with a trailing separator, which is cut
						// before taking the last entry, e.g. "1,2,3," becomes "1,2,3", the last
						// comma is at index 3, and "3" is the starting part; "5," becomes "5", has
						// no comma and gives 5.
						String trimmedPartNo = partNo.substring(0, partNo.length() - 1);//去除最后一个字符
						int lastIndex = trimmedPartNo.lastIndexOf(',');
						String lastPartNo;//截取最后一个逗号之后的字符作为续传的起始块

						if (lastIndex > 0) {
							lastPartNo = trimmedPartNo.substring(lastIndex + 1, trimmedPartNo.length());
						} else {
							lastPartNo = trimmedPartNo;
						}
						Log.i(TAG, "CODE = " + code + ",partNo = " + partNo);
						Log.i(TAG, "CODE = " + code + ",LastpartNo = " + lastPartNo);
						// A non-numeric last entry, e.g. from "1,a,", throws here and is reported
						// as a server data error instead of starting at a wrong part.
						try {
							int lastPartNoNum = Integer.parseInt(lastPartNo);
							resumeUpload(videoId, localPath, vto, lastPartNoNum);
						} catch (NumberFormatException e) {
							Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
							msg.arg1 = ResultCode.SERVER_RESULT_DATA_ERROR;
							msg.sendToTarget();
						}
					}
				}
			}

			@Override
			public void onFailure(ErrorType errorType, NetworkResponse response) {
				Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
				msg.arg1 = ResultCode.NET_ERROR;
				msg.sendToTarget();
				Log.i(TAG, "error");
			}
		}, parser);

	}

	/**
	 * @param partid 从第几块
	 */
	private void resumeUpload(final long videoId, String localPath, String vto, int partid) {
		// The file is checked again because it may have been removed or changed between
		// startUpload and the server's reply.
		long fileSize = new FileUtils(localPath).getFileSize();

		LogManager.i(TAG, "SIZE = " + fileSize);
		if (fileSize <= 0) {
			LogManager.i(TAG, "videosize <= 0)");
			// 视频资源不存在或无法读取
			Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
			msg.arg1 = ResultCode.VIDEO_FILE_NOT_AVAILABLE;
			msg.sendToTarget();
			LogManager.i(TAG, "视频文件不存在或无法读取");
			return;
		}

		final VideoUploadModel videoUploadModel = new VideoUploadModel();

		videoUploadModel.setFilePath(localPath);
		videoUploadModel.setVid(videoId);
		videoUploadModel.setVto(vto);
		videoUploadModel.setUploadedPart(partid);

		// Records where the upload resumed, so a pingback sent on failure shows the part reached
		// even if no new part succeeded.
		mUploadPingbackInfo.setPartno(videoUploadModel.getUploadedPart());
		new Thread() {
			@Override
			public void run() {
				int failCount = 0;
				// Each pass first checks for cancel, so a cancel takes effect only between parts:
				// a part already being sent finishes first.
				while (videoUploadModel.getUploadedPart() < videoUploadModel.getTotalParts()) {
					// Integer percent of parts done, e.g. 3 of 10 parts gives 30; it is refreshed
					// at the top of each pass and after each successful part.
					mUploadPingbackInfo.setPercent(videoUploadModel.getUploadedPart() * 100
							/ videoUploadModel.getTotalParts());
					if (canceled) {
						mInnerHandler.obtainMessage(MSG_UPLOAD_CANCELED).sendToTarget();
						break;
					}

					int resultCode;
					try {
						resultCode = UploadExcecutor.uploadVideoNextPart(videoUploadModel);
						Log.i(TAG, "resultCode = " + resultCode);
						// A code of 1 from uploadVideoNextPart means the part was stored; only
						// then does the counter move on and the failure streak reset to 0.
						if (resultCode == 1) {
							videoUploadModel.setUploadedPart(videoUploadModel
									.getUploadedPart() + 1);
							mUploadPingbackInfo.setPartno(videoUploadModel.getUploadedPart());

							mUploadPingbackInfo.setPercent(videoUploadModel.getUploadedPart() * 100
									/ videoUploadModel.getTotalParts());
							Message msg = mInnerHandler.obtainMessage(MSG_UPDATE_PROGRESS);
							msg.obj = videoUploadModel;
							msg.sendToTarget();
							failCount = 0;
						} else {
							failCount++;
						}
					} catch (Exception ex) {
						failCount++;
						LogManager.printStackTrace(ex);
						LogManager.i(TAG, "exception When Upload One Part");
						// An exception counts as a failure with result code 2, which is what the
						// listener receives if this turns out to be the last allowed try.
						resultCode = 2;
					}

					// 连续失败超过3次则结束上传，否则等待3s后重试
					if (failCount > 3) {
						Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
						msg.arg1 = resultCode;
						msg.sendToTarget();
						break;
					}

					// After any failure the loop waits 3 seconds and retries the same part,
					// because the uploaded-part counter did not advance.
					if (failCount > 0) {
						try {
							Thread.currentThread().sleep(3000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// After a cancel or a give-up the counter is below the total, so only a loop that
				// ran through every part asks for completion.
				if (videoUploadModel.getUploadedPart() == videoUploadModel.getTotalParts()) {
					Message msg = mInnerHandler.obtainMessage(MSG_UPLOAD_END);
					msg.obj = videoUploadModel;
					msg.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Tells the vto server (type 7) that all parts are sent, passing the video id and file size;
	 * only code 100 becomes SUCCESS, any other code SERVER_RESULT_DATA_ERROR and a transport
	 * failure NET_ERROR.
	 */
	private void completeUpload(VideoUploadModel model) {
		String vto = model.getVto();
		String resumeuploadMd5Url = vto;
		DataRequest dr = new DataRequest(resumeuploadMd5Url, 1);
		dr.addEntityStringParam("type", 7);// type=7
		dr.addEntityStringParam("id", model.getVid());
		dr.addEntityStringParam("size", model.getFileSize());
		dr.addEntityStringParam("file", ".mp4");
		dr.addEntityStringParam("outType", 3);

		CommonDataParser<UploadContentData> parser = new CommonDataParser<UploadContentData>(
				UploadContentData.class);
		RequestManager mRequestManager = new RequestManager();
		mRequestManager.startDataRequestAsyncNoCache(dr,
				new DefaultDataResponse() {
					@Override
					public void onSuccess(Object data, boolean isUseCache, NetworkResponse response) {
						UploadContentData uploadContentData = (UploadContentData) data;
						int code = uploadContentData.getCode();

						if (code == 100) {
							Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
							msg.arg1 = ResultCode.SUCCESS;
							msg.sendToTarget();
							Log.i(TAG, "completeUpload CODE = SUCCESS");
						} else {
							Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
							msg.arg1 = ResultCode.SERVER_RESULT_DATA_ERROR;
							msg.sendToTarget();
							Log.i(TAG, "completeUpload CODE = ERROR");
						}
					}

					@Override
					public void onFailure(ErrorType errorType, NetworkResponse response) {
						Message msg = mInnerHandler.obtainMessage(MSG_UPLOADED);
						msg.arg1 = ResultCode.NET_ERROR;
						msg.sendToTarget();
					}
				}, parser);

	}

	/**
	 * Only sets the flag the worker thread polls and swaps in the listener that will get
	 * onCanceled; nothing is cancelled if no part loop is running, and the flag is cleared again
	 * by the next startUpload.
	 */
	public void cancelUpload(UploadListener uploadListener) {
		this.canceled = true;
		this.uploadListener = uploadListener;
	}

	/**
	 * Sends a list of report entries as one JSON string in the info field; the listener gets the
	 * server's reply as a string, or "" when the request fails.
	 */
	public void report(List<SUUploadReport> reportData, String uploadFrom,
			String token, String passport, String gid,
			final ReportListener reportListener) {
		String url = UrlUtil.getUrlReportUrl();
		DataRequest dr = new DataRequest(url, 1);

		dr.addEntityStringParam("uploadFrom", uploadFrom);
		dr.addEntityStringParam("token", token);
		dr.addEntityStringParam("passport", passport);
		dr.addEntityStringParam("gid", gid);

		String infoStr = "";
		// If Gson fails, infoStr stays "" and the request is still sent with an empty info field.
		try {
			Gson gson = new Gson();
			infoStr = gson.toJson(reportData);
			LogManager.i(TAG, "report infoGsonStr ? " + infoStr);
		} catch (Exception e) {
			LogUtils.d(CommonDataParser.class.getSimpleName(), e.toString());
		}

		dr.addEntityStringParam("info", infoStr);

		if (LogUtils.isDebug()) {
			LogUtils.i(TAG, "report request.getUrlWithQueryAndEndityString ? "
					+ dr.getUrlWithQueryAndEndityString());
		}

		CommonDataParser<String> parser = new CommonDataParser<String>(
				String.class);
		mRequestManager.startDataRequestAsyncNoCache(dr,
				new DefaultDataResponse() {

					@Override
					public void onSuccess(Object data, boolean isUseCache,
							NetworkResponse response) {
						String result = (String) data;
						LogManager.i(TAG, "onSuccess result ? " + result);
						reportListener.onReportComplete(result);
					}

					@Override
					public void onFailure(ErrorType errorType,
							NetworkResponse response) {
						LogManager.i(TAG, "onFailure errorCode ? " + errorType);
						reportListener.onReportComplete("");
					}
				}, parser);
	}

	public interface ReportListener {
		public void onReportComplete(String result);
	}

	/**
	 * Seeds the pingback with the upload's identity, e.g. an uploadFrom of "3" gives the type
	 * "uf3"; the file size is read only when a path is given, so a null path leaves it unset.
	 */
	private static UploadPingbackInfo getPingbackInfoByUploadInfoInput(SUUploadInfoInput sUUploadInfoInput) {
		UploadPingbackInfo uploadPingbackInfo = new UploadPingbackInfo();

		uploadPingbackInfo.setType("uf" + sUUploadInfoInput.getUploadFrom());
		uploadPingbackInfo.setTitle(sUUploadInfoInput.getTitle());

		String localPath = sUUploadInfoInput.getLocalPath();
		if (localPath != null) {
			File file = new File(localPath);
			long fileSize = new FileUtils(file).getFileSize();

			uploadPingbackInfo.setFilesize(fileSize);
		}
		uploadPingbackInfo.setPassport(sUUploadInfoInput.getPassport());
		uploadPingbackInfo.setVid(sUUploadInfoInput.getVid());
		uploadPingbackInfo.setVersion(sUUploadInfoInput.getAppver());
		return uploadPingbackInfo;
	}

	/**
	 * Completes the pingback with the outcome: code 1 is the step "success", 37 (a user cancel) is
	 * "userPause", and every other code is "error".
	 */
	private void sendCurrentUploadPingback(int resultCode) {
		LogUtils.i(TAG, "sendCurrentUploadPingback resultCode ? " + resultCode);
		if (mUploadPingbackInfo != null) {
			if (resultCode == 1) {
				mUploadPingbackInfo.setStep("success");
			} else if (resultCode == 37) {
				mUploadPingbackInfo.setStep("userPause");
			} else {
				mUploadPingbackInfo.setStep("error");
			}
			mUploadPingbackInfo.setCode(resultCode);
			mEndUploadTime = System.currentTimeMillis();
			mUploadPingbackInfo.setLogtime(String.valueOf(mEndUploadTime));

			// Duration in whole seconds, truncated, e.g. a start at 1000 ms and an end at 62500 ms
			// give 61.
			mUploadPingbackInfo.setUploadOnlyPeriod((mEndUploadTime - mStartUploadTime) / 1000);

			// The sends below are synchronous network calls, so they run on a new thread rather
			// than the handler's thread.
			new Thread() {
				@Override
				public void run() {
					// Stored pingbacks are resent only after a live send succeeds, when the
					// network is known to work; if the live send fails it is saved to a file for a
					// later upload to resend.
					if (uploadPingbackSyc(mUploadPingbackInfo)) {
						sendSavedPingbackSyc();
					} else {
						try {
							PingbackFileManager.savePingbackInfo(mUploadPingbackInfo);
						} catch (Exception e) {
							LogUtils.i(TAG, e.toString());
						}
					}
				}

			}.start();
		}
	}

	/**
	 * Sends one pingback and blocks until the reply arrives; it returns false only when the
	 * synchronous request reports failure, and true otherwise.
	 */
	private boolean uploadPingbackSyc(UploadPingbackInfo uploadPingbackInfo) {
		LogUtils.i(TAG, "uploadPingbackSyc");
		boolean result = true;

		String url = UrlUtil.getUrlUploadPingback();
		DataRequest dr = new DataRequest(url, 1);

		dr.addEntityStringParam("type", uploadPingbackInfo.getType());

		dr.addEntityStringParam("title", uploadPingbackInfo.getTitle());

		dr.addEntityStringParam("filesize", uploadPingbackInfo.getFilesize());
		dr.addEntityStringParam("step", uploadPingbackInfo.getStep());
		dr.addEntityStringParam("passport", uploadPingbackInfo.getPassport());
		dr.addEntityStringParam("vid", uploadPingbackInfo.getVid());
		dr.addEntityStringParam("uploadmsg", uploadPingbackInfo.getUploadmsg());
		dr.addEntityStringParam("code", uploadPingbackInfo.getCode());
		dr.addEntityStringParam("httpStatus", uploadPingbackInfo.getHttpStatus());

		dr.addEntityStringParam("uploadOnlyPeriod", uploadPingbackInfo.getUploadOnlyPeriod());
		dr.addEntityStringParam("logtime", uploadPingbackInfo.getLogtime());
		dr.addEntityStringParam("version", uploadPingbackInfo.getVersion());
		dr.addEntityStringParam("percent", uploadPingbackInfo.getPercent());
		dr.addEntityStringParam("partno", uploadPingbackInfo.getPartno());
		dr.addEntityStringParam("vto", uploadPingbackInfo.getVto());
		dr.addEntityStringParam("curUrl", uploadPingbackInfo.getCurUrl());

		if (LogUtils.isDebug()) {
			LogUtils.i(TAG, "pingback request.getUrlWithQueryAndEndityString ? " + dr.getUrlWithQueryAndEndityString());
		}

		// Synchronous, so this method must only be called from a background thread, as both
		// callers here do.
		SyncRequestResult re = mRequestManager.startDataRequestSyncNoCahce(dr);

		LogManager.i(TAG, "re ? " + re.isSuccess() + "|" + re.getResponse());

		if (!re.isSuccess()) {
			return false;
		}
		return result;
	}

	//同步发送已经记录下来的Pingback
	private void sendSavedPingbackSyc() {
		// Each stored pingback is deleted only after its own resend succeeds, so failed entries
		// stay in the file for the next successful upload pingback.
		LogUtils.i(TAG, "sendSavedPingbackSyc");
		try {
			ArrayList<UploadPingbackInfo> uploadPingbackInfoList = PingbackFileManager
					.getPingbackInfoList();

			if (ListUtils
					.isNotEmpty(uploadPingbackInfoList)) {
				for (UploadPingbackInfo uploadPingbackInfo : uploadPingbackInfoList) {

					if (uploadPingbackInfo != null) {
						LogUtils.i(
								TAG,
								"sendSavedPingbackSyc uploadPingbackInfo.getStep()? "
										+ uploadPingbackInfo.getStep());
					}
					if (uploadPingbackSyc(uploadPingbackInfo)) {
						PingbackFileManager.deletePingbackInfo(uploadPingbackInfo);
					}
				}
			}
		} catch (Exception e) {
			// Any error while reading or deleting the saved list is logged and ends the resend for
			// this round.
			LogUtils.i(TAG, e.toString());
		}
	}
}
