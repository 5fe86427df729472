/*
 * Sorts LocalVideoInfo objects in reverse order of getData(), comparing the second argument to the
 * first; as a raw Comparator it throws ClassCastException for other types.
 */
package com.dralatec.bf8.model.bean;

import java.util.Comparator;

/**
 * 按 getData() 倒序排列
 */
public class LocalVideoInfoComparator implements Comparator {



    @Override
    public int compare(Object lhs, Object rhs) {

        LocalVideoInfo a=(LocalVideoInfo)lhs;

        LocalVideoInfo b=(LocalVideoInfo)rhs;

        return b.getData().compareTo(a.getData());

    }


}
