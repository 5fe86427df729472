/*
 * Built in code rather than parsed: setters let the scan fill one object per list row. A header
 * row uses type 0 and a group row uses type 1 with its videos in list. The file fields describe a
 * single file for rows that need one.
 */
package com.dralatec.bf8.model.bean;

import java.util.List;

/**
 * A row of the local video list: a date header (type 0) or a group of videos (type 1).
 */
public class LocalDataVideoInfo {

    /**
     * Selects the row kind; since an int starts at 0, a new object counts as a header until
     * setType changes it.
     */
    private int type;
    private String data;
    /**
     * Null until setList is called.
     */
    private List<LocalVideoInfo> list;
    private String filePath;
    private String fileName;
    private String filePic;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<LocalVideoInfo> getList() {
        return list;
    }

    public void setList(List<LocalVideoInfo> list) {
        this.list = list;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePic() {
        return filePic;
    }

    public void setFilePic(String filePic) {
        this.filePic = filePic;
    }
}
