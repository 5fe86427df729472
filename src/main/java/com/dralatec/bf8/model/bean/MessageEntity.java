/*
 * createTime stays text, so callers who need the day take its leading "yyyy-MM-dd" part
 * themselves.
 */
package com.dralatec.bf8.model.bean;

/**
 * A station message; createTime is "yyyy-MM-dd HH:mm..." text.
 */
public class MessageEntity {

    private String title;
    private String content;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
