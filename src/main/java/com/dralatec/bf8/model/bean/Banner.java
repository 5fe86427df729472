/*
 * Read-only fields filled from the home page answer; field names such as activity_id follow the
 * answer's keys, which is why that getter keeps the underscore.
 */
package com.dralatec.bf8.model.bean;

/**
 * A banner or course of the home page. showType 1 and 2 open a web page, 3 plays a video.
 */
public class Banner {

    private int id;
    private int activity_id;
    private String title;
    private String url;
    private String pic;
    private long vid;
    private int showType;

    public int getId() {
        return id;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }

    public long getVid() {
        return vid;
    }

    public int getShowType() {
        return showType;
    }
}
