/*
 * Tracks one video file being uploaded in fixed-size parts. setFilePath reads the file's name and
 * size through FileUtils and derives the part count. uploadedPart and uploadedSize start at 0 and
 * change only through their setters. Call setFilePath before relying on getTotalParts or
 * getFileSize.
 */
package com.sohu.uploadsdk.model;

import com.sohu.uploadsdk.upload.FileUtils;

/**
 * 视频的model
 */
public class VideoUploadModel {

    /**
     * Part size in bytes, 102400. It is static but not final, so changing it affects every later
     * setFilePath call in all instances, while totalParts values already computed stay as they
     * were.
     */
    public static int PART_VIDEO_SIZE = 100 * 1024; //上传视频文件时，分块的大小


    private long vid; //视频id

    private String vto; //要上传的视频的vto


    private int totalParts; //视频块的总数

    private int uploadedPart; //上传的part数量

    private String filePath; //要上传的视频文件的路径

    private long fileSize; //要上传的视频文件的大小

    private String fileName; //要上传的视频文件的名称

    private long uploadedSize = 0;  //已经上传的视频文件的size

    public VideoUploadModel(){
        uploadedPart = 0 ;
        uploadedSize = 0 ;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public String getVto() {
        return vto;
    }

    public void setVto(String vto) {
        this.vto = vto;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath ;

        FileUtils fileUtils = new FileUtils(filePath) ;
        this.fileName = fileUtils.getFileName();
        this.fileSize = fileUtils.getFileSize();
        if( fileSize > 0 ) {
            // Ceiling division: a 250000-byte file gives 250000 / 102400 = 2 with a remainder, so
            // 3 parts, while 204800 bytes gives exactly 2. When the size is 0 or less, totalParts
            // keeps its previous value.
            totalParts = (int) ( fileSize % PART_VIDEO_SIZE == 0 ? fileSize / PART_VIDEO_SIZE : fileSize / PART_VIDEO_SIZE + 1) ;
        }
    }

    public int getUploadedPart() {
        return uploadedPart;
    }

    public void setUploadedPart(int uploadedPart) {
        this.uploadedPart = uploadedPart;
    }


    public int getTotalParts() {
        return totalParts;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Setting the size directly does not recompute totalParts; only setFilePath derives it.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }
}
