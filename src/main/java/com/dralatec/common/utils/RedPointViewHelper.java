/*
 * Holds no state: the type key and ImageView pass straight through, so all behaviour is the
 * inherited showRedPoint.
 */
package com.dralatec.common.utils;

import android.widget.ImageView;

import com.dralatec.bf8.utils.RedPointUtil;

/**
 * RedPointUtil under the name the home screens use: setRedPointVisibility is showRedPoint.
 */
public class RedPointViewHelper extends RedPointUtil {

    public void setRedPointVisibility(String type, ImageView view) {
        showRedPoint(type, view);
    }
}
