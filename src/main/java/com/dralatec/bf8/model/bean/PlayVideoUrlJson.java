/*
 * Holds playback details: two m3u8 URLs, a download URL, names, counts and sizes, plus four fields
 * kept as untyped Gson JsonElement trees. Each field has a plain getter and setter with no checks
 * or conversion, so unset strings and JsonElements read null and unset numbers read 0.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

public class PlayVideoUrlJson {
    /**
     * Stored next to m3u8PlayUrl; when both are set, choosing between them is up to the caller.
     */
    private String efficientM3u8PlayUrl;
    private String m3u8PlayUrl;
    private int versionCode;

    private String ch;
    private String downloadurl;

    private int cateCode;
    private String tv_name;
    /**
     * version is an untyped JsonElement, separate from the int versionCode above; the two are
     * never reconciled here.
     */
    private JsonElement version;
    /**
     * These JsonElement fields keep their JSON as parsed, so callers must check isJsonArray,
     * isJsonObject or isJsonPrimitive before reading.
     */
    private JsonElement clipsDuration_high;
    private JsonElement clipsBytes_high;
    private JsonElement wm_data;
    /**
     * fee, totalDuration and cateCode are ints, while file_size_high is a long, so large sizes fit
     * without overflow here.
     */
    private int fee;
    private long file_size_high;
    private int totalDuration;

    public String getEfficientM3u8PlayUrl() {
        return efficientM3u8PlayUrl;
    }

    public void setEfficientM3u8PlayUrl(String efficientM3u8PlayUrl) {
        this.efficientM3u8PlayUrl = efficientM3u8PlayUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getM3u8PlayUrl() {
        return m3u8PlayUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setM3u8PlayUrl(String m3u8PlayUrl) {
        this.m3u8PlayUrl = m3u8PlayUrl;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public JsonElement getVersion() {
        return version;
    }

    public void setVersion(JsonElement version) {
        this.version = version;
    }

    public JsonElement getClipsDuration_high() {
        return clipsDuration_high;
    }

    public void setClipsDuration_high(JsonElement clipsDuration_high) {
        this.clipsDuration_high = clipsDuration_high;
    }

    public JsonElement getClipsBytes_high() {
        return clipsBytes_high;
    }

    public void setClipsBytes_high(JsonElement clipsBytes_high) {
        this.clipsBytes_high = clipsBytes_high;
    }

    public JsonElement getWm_data() {
        return wm_data;
    }

    public void setWm_data(JsonElement wm_data) {
        this.wm_data = wm_data;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public long getFile_size_high() {
        return file_size_high;
    }

    public void setFile_size_high(long file_size_high) {
        this.file_size_high = file_size_high;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public int getCateCode() {
        return cateCode;
    }

    public void setCateCode(int cateCode) {
        this.cateCode = cateCode;
    }

    public String getTv_name() {
        return tv_name;
    }

    public void setTv_name(String tv_name) {
        this.tv_name = tv_name;
    }
}
