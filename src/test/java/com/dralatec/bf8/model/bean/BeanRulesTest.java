/*
 * Checks that LocalVideoInfoComparator orders LocalVideoInfo records by their date text, latest
 * first.
 */
package com.dralatec.bf8.model.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The order SelectLocalVideoActivity lists local videos in. */
public class BeanRulesTest {

    /**
     * Only the date is set, so only the date can decide the order.
     */
    private static LocalVideoInfo video(String date) {
        LocalVideoInfo info = new LocalVideoInfo();
        info.setData(date);
        return info;
    }

    @Test
    public void localVideosSortNewestDateFirst() {
        List<LocalVideoInfo> list = new ArrayList<>();
        list.add(video("2017-01-02"));
        list.add(video("2018-05-01"));
        list.add(video("2017-12-31"));
        // The three inputs are neither ascending nor descending, so leaving them as they are or
        // reversing them would both fail.
        Collections.sort(list, new LocalVideoInfoComparator());
        assertEquals("2018-05-01", list.get(0).getData());
        assertEquals("2017-12-31", list.get(1).getData());
        assertEquals("2017-01-02", list.get(2).getData());
    }
}
