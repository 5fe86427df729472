/*
 * Keeps a static, unsynchronized list of live activities so they can all be closed at once. push
 * adds an activity, pop removes one, and finishAll finishes every tracked activity, and its parent
 * if it has one, then empties the list.
 */
package com.prirotor.app.engine;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * activity 栈 ,不支持多线程
 */
public class ActivityStack {
    private static final List<Activity> activities = new LinkedList<>();

    /**
     * 添加 activity
     */
    public static final void push(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity instance is null");
        }
        // Duplicates are kept, so an activity pushed twice needs two pops to leave the list.
        activities.add(activity);
    }

    /**
     * 移除添加
     */
    public static final void pop(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity instance is null");
        }
        activities.remove(activity);
    }

    /**
     * 将添加的activity以此销毁
     */
    public static final void finishAll() {
        for (Activity activity : activities) {
            // An activity hosted inside a parent activity also finishes that parent.
            if (null != activity.getParent()) {
                activity.getParent().finish();
            }
            activity.finish();
        }
        activities.clear();
    }
}
