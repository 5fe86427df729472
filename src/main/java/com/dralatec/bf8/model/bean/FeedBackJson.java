/*
 * Only the message text of the answer is read.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to a feedback post.
 */
public class FeedBackJson {

    private String message;

    public String getMessage() {
        return message;
    }
}
