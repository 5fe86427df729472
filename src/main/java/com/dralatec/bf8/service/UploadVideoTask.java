/*
 * Uploads one video file in 100 KB parts, one request per part, and then asks the server to finish
 * the upload. The constructor starts a thread that reads the part following the count of finished
 * parts. Each successful part response saves that count and the progress to SpHelper, posts
 * progress on EventBus and reads the next part, so the chain runs through callbacks rather than a
 * loop. Once every byte is sent, UploadFinishTask confirms the upload and uploadFinish records
 * 100%, tells the owning MyService and reports mobile data use. stopUpload or any error sets
 * isPause, which ends the chain.
 */
package com.dralatec.bf8.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.UploadTask;
import com.dralatec.bf8.model.bean.UploadResponseJson;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.utils.EventBusMessageFromService;
import com.dralatec.bf8.utils.SpHelper;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class UploadVideoTask implements UploadTask.UploadListener{
    private static final String TAG = UploadVideoTask.class.getSimpleName();
    private String videoDirectory = BF8Application.BF8_PATH;// 视频切片文件位置
    public long id;
    private String videoPath;
    private String videoVto;
    private File videoFile;
    private long videoFileSize;
    private UploadVideoInfoEntity videoInfo;
    /**
     * Checked before each next part; MyService also reads it to see whether every task is paused.
     */
    public boolean isPause = false;
    private int byteread = 0;
    /**
     * Bytes up to the end of the current part; it is compared with videoFileSize to choose between
     * the next part and the finish request.
     */
    private int bytesum = 0;
    /**
     * Part size of 102400 bytes. It is used for file offsets, for the partsize query value and for
     * the progress part count.
     */
    private int readMax = 100 * 1024;
    private String outTemp;
    private UploadTheard uploadTheard;
    /**
     * Number of parts the server has accepted; the next request sends this plus one as partNo.
     */
    private int uploadFinishNumber;
    private Context mContext;
    private String fileTime;
    private int uploadProgress;
    private EventBus eventBus;
    private MyService myService;

    public UploadVideoTask(Context context, UploadVideoInfoEntity videoInfo) {
        Log.i(TAG, "---UploadVideoTask===");
        // The context must be MyService, or the cast throws.
        this.myService = (MyService) context;
        this.mContext = context;
        this.videoInfo = videoInfo;
        id = videoInfo.getId();
        this.videoPath = videoInfo.getPath();
        this.videoVto = videoInfo.getVto();
        eventBus = EventBus.getDefault();
        // Creating a task starts its upload at once.
        startUpload();
    }
    public long getId() {
        return this.id;
    }

    public void startUpload() {
        videoFile = new File(videoPath);
        // This length, taken once, is the size that bytesum is checked against.
        videoFileSize = videoFile.length();
        fileTime = videoInfo.getFileTime();
        uploadTheard = new UploadTheard(videoInfo);
        uploadTheard.start();
    }
    public void stopUpload() {
        isPause = true;
    }
    private class UploadTheard extends Thread {
        public UploadTheard(UploadVideoInfoEntity videoInfo) {
            // The resume point comes from the saved record, so an upload continues after the last
            // accepted part.
            uploadFinishNumber = videoInfo.getUploadFinishPart();
        }
        @Override
        public void run() {
            readVideoFile();
            Log.i(TAG, "---新线程===" + this.getName());
        }
    }
    /*********************************
     * outTemp是录像文件输出路径和位置
     * readVideoFile()向服务器上传文件*
     *********************************/
    private void readVideoFile() {
        outTemp = videoDirectory + "_" + fileTime + "_";
        try {
            Log.i(TAG, "---readVideoFile===");
            FileInputStream inVideoFile = new FileInputStream(videoFile);
            // 字节流文件，每次读取100KB
            byte[] b = new byte[readMax];
            // Example: 3 finished parts give bytesum 307200, the stream skips 307200 bytes and
            // part 4 is read.
            bytesum = uploadFinishNumber * readMax;
            inVideoFile.skip(uploadFinishNumber * readMax);
            byteread = inVideoFile.read(b);
            inVideoFile.close();
            // -1 means the offset is already at or past the end, so the task is treated as
            // finished without sending a finish request.
            if (byteread != -1) {
                bytesum += byteread;
                // A short last part is trimmed so that only the bytes read are sent; 50000 bytes
                // read give a 50000-byte array.
                uploadVideo(byteread < readMax ? Arrays.copyOf(b, byteread) : b);
            } else {
                uploadFinish();
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }
    /*********************************
     * uploadVideo(b)向服务器上传文件  *
     *********************************/
    private void uploadVideo(byte[] file) {

        Log.i(TAG, "---uploadVideo===");

        // partNo is 1-based, and partsize is always readMax, even for a short last part.
        String url = videoVto + "&type=6&outType=3&varname=sohu&id=" + id
                + "&partNo=" + (uploadFinishNumber + 1) + "&partsize="
                + readMax;
        UploadTask task = new UploadTask(mContext, url);
        task.addByte("file", file);
        task.setUploadListener(this);
        task.execute();

    }

    @Override
    public void onUploadSuccess(File file, String response) {

        Log.i(TAG, "---onUploadSuccess=--" + response);
        if (response != null && !response.isEmpty()) {
            // Text before the first brace is dropped before JSON parsing; a response without a
            // brace counts as an error.
            int n = response.indexOf("{");
            if (n < 0) {
                onUploadError(file, null);
                return;
            }
            String res = response.substring(n);
            Gson gson = new Gson();
            UploadResponseJson json = gson.fromJson(res,
                    UploadResponseJson.class);
            if(json != null) {
                // Code 100 with bytes left continues with the next part; code 100 with everything
                // sent goes to the finish request.
                if (json.getCode() == 100 && bytesum < videoFileSize) {

                    uploadFinishNumber++;
                    SpHelper spHelper = new SpHelper(mContext);
                    UploadVideoInfoEntity videoInfo = spHelper
                            .getVideoIdInfo(id);
                    videoInfo.setUploadFinishPart(uploadFinishNumber);
                    // The progress saved here is the value computed after the previous part; the
                    // new value is computed below.
                    videoInfo.setProgress(uploadProgress);

                    // Type 2 is mobile data, so the bytes of this part are added to the video's
                    // mobile usage.
                    if (PhoneTrafficNet.getNetworkType(mContext) == 2) {
                        long use = videoInfo.getUsePhoneData();
                        videoInfo.setUsePhoneData(byteread + use);
                    }
                    spHelper.saveVideoIdInfo(id, videoInfo);
                    videoInfo.setUploadFinishPart(uploadFinishNumber);
                    // Example: a 1000000-byte file gives 1000000 / 102400 = 9, plus 1, so 10
                    // parts; after 4 parts the progress is 40.
                    int uploaded = (int) (videoFileSize / readMax) + 1;
                    uploadProgress = uploadFinishNumber * 100 / uploaded;

                    // A paused task ends the chain here and posts no further progress.
                    if (!isPause) {
                        readVideoFile();
                        try {
                            eventBus.post(new EventBusMessageFromService(id, uploadProgress));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, id + " is cancel ");
                    }

                } else if (json.getCode() == 100 && bytesum >= videoFileSize) {
                    UploadFinishTask task = new UploadFinishTask(mContext,
                            videoVto, id, new TaskCallback<String>() {

                                @Override
                                public void onSuccess(String data) {

                                    uploadFinish();
                                }

                                // A failed finish request pauses the task, as a lost network
                                // does; the next start sends the last part and the finish again.
                                @Override
                                public void onError(Exception e) {
                                    stopUpload();
                                }
                            });
                    task.execute();
                } else {
                    // A part answered with another code pauses the task as a failed part does.
                    stopUpload();
                }
            }
        }
    }

    /**
     * Dequeues the id in MyService, posts 100, saves the record as complete and reports mobile
     * data in whole megabytes.
     */
    public void uploadFinish() {

        myService.uploadFinished(id);
        eventBus.post(new EventBusMessageFromService(id, 100));
        SpHelper spHelper = new SpHelper(mContext);
        UploadVideoInfoEntity videoInfo = spHelper.getVideoIdInfo(id);
        videoInfo.setUploadFinishPart(uploadFinishNumber);

        videoInfo.setProgress(100);
        spHelper.saveVideoIdInfo(id, videoInfo);
        // Integer division by 1048576 truncates, so 3500000 bytes report as 3.
        int usePhoneData = (int) (videoInfo.getUsePhoneData() / 1048576);
        Log.i(TAG, "---usePhoneData===" + usePhoneData);
        Log.i(TAG, "---id===" + id);
        PhoneTrafficTask task = new PhoneTrafficTask(mContext, usePhoneData, id);
        task.execute();
    }

    @Override
    public void onUploadError(File file, VolleyError error) {
        // A failed part pauses the task, so the next start sends it again.
        stopUpload();
    }

    /**
     * Posts the finish request. parse throws ParseException unless the code is 100, and that
     * exception reaches the callback's onError, which pauses the task.
     */
    private class UploadFinishTask extends BaseNetworkTask<String> {
        String vto;
        long id;

        public UploadFinishTask(Context context, String vto, long id,
                                TaskCallback<String> callback) {
            super(context);
            this.vto = vto;
            this.id = id;
            setCallback(callback);
        }

        @Override
        public Class<String> getType() {

            return String.class;
        }

        @Override
        public NetworkRequest buildRequest() {

            Log.i(TAG, "---upload===finist===");
            // bytesum / 1024 is integer division before the float cast; 250000 bytes send
            // "244.0kb".
            return getRequestBuilder().setUrl(vto).setPostBody("id=" + id
                    + "&type=7&file=.mp4&vername=liuv&outType=3&size=" + (float) (bytesum
                    / 1024) + "kb").setMethod(1).build();
        }

        @Override
        public String parse(NetworkResponse response, String parsed)
                throws ParseException {

            Gson gson = new Gson();
            UploadResponseJson json = gson.fromJson(parsed,
                    UploadResponseJson.class);
            if (json == null) {
                throw new ParseException("unknow");
            }
            if (json.getCode() != 100) {
                throw new ParseException(json.getCode() + "");
            }
            return parsed;
        }
    }

    /**
     * Reports the megabytes of mobile data and the video id as query values on the VIDEO_TRAFFIC
     * address. No callback is set, so the result is not handled here.
     */
    public class PhoneTrafficTask extends BaseNetworkTask {

        int traffic;
        long videoId;

        public PhoneTrafficTask(Context context, int t, long id) {
            super(context);
            traffic = t;
            videoId = id;
        }

        @Override
        public Class getType() {

            return null;
        }

        @Override
        public NetworkRequest buildRequest() {

            Log.i(TAG, "流量上报");
            return getRequestBuilder()
                    .setUrl(
                            BF8Api.VIDEO_TRAFFIC.getCompleteUrlWithUser()
                                    + "&traffic=" + traffic + "&videoId="
                                    + videoId)
                    .setMethod(BF8Api.VIDEO_TRAFFIC.getMethod()).build();
        }
    }

}
