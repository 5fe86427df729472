/*
 * Serializable state of one video upload: its id, source file details, title, thumbnail path and
 * running counters (progress, uploaded size, finished parts, mobile data used, pause time, start
 * time). Every field is a plain get/set pair, and no method ties one field to another. Callers
 * must therefore keep progress, uploadedSize and uploadFinishPart consistent themselves. Java
 * serialization writes and restores the whole record, counters included.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

public class UploadVideoInfoEntity implements Serializable  {

    /**
     * 0 until set; nothing here makes the id unique across records.
     */
    private long id;
    private float progress;//上传进度
    private String vto;
    private String path;//视频地址
    private String title;//视频标题
    private String pictureUrl;//视频图片地址名字
    private String videoPictruePath;//视频截图保存地址
    /**
     * Count of finished parts; this class does not update it when uploadedSize changes.
     */
    private int uploadFinishPart;
    private String fileTime;//视频时间 00：00：00
    private long videoLength;//视频时常
    private long videoFileSize;//视频原始大小
    /**
     * Raw long with no fixed unit or clock in this class; combined with uploadPausePeriodTime only
     * by whatever code reads both.
     */
    private long startTime;
    /**
     * The explicit 0 equals the long default, so a new record reports no bytes uploaded.
     */
    private long uploadedSize = 0;//上传文件得到的切片位置
    /**
     * Only changes through setUsePhoneData; the class adds nothing to it by itself.
     */
    private long usePhoneData;//上传使用掉的手机流量
    private long uploadPausePeriodTime;// 上传暂停的时间段

    /**
     * An int rather than a boolean, so callers compare it against their own values; a new record
     * reads 0.
     */
    private int isUploading ;//是否正在上传

    public long getUploadPausePeriodTime() {
        return uploadPausePeriodTime;
    }

    public void setUploadPausePeriodTime(long uploadPausePeriodTime) {
        this.uploadPausePeriodTime = uploadPausePeriodTime;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoPictruePath() {
        return videoPictruePath;
    }

    public void setVideoPictruePath(String videoPictruePath) {
        this.videoPictruePath = videoPictruePath;
    }

    public long getUsePhoneData() {
        return usePhoneData;
    }

    public void setUsePhoneData(long usePhoneData) {
        this.usePhoneData = usePhoneData;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getVto() {
        return vto;
    }

    public void setVto(String vto) {
        this.vto = vto;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getUploadFinishPart() {
        return uploadFinishPart;
    }

    public void setUploadFinishPart(int uploadFinishPart) {
        this.uploadFinishPart = uploadFinishPart;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVideoFileSize() {
        return videoFileSize;
    }

    public void setVideoFileSize(long videoFileSize) {
        this.videoFileSize = videoFileSize;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public int getIsUploading() {
        return isUploading;
    }

    public void setIsUploading(int isUploading) {
        this.isUploading = isUploading;
    }
}
