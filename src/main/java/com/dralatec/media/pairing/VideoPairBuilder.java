/*
 * Builds one two-slot entity from a list by copying eleven fields of the first element into the
 * "_left" setters and the same fields of the second element into the "_right" setters. Elements
 * after the second are ignored. An empty list yields a fresh entity with nothing set, and a
 * one-element list leaves every right-side field unset.
 */
package com.dralatec.media.pairing;

import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.model.bean.MyVideoEntity;

import java.util.List;

public class VideoPairBuilder {

    /**
     * A null list throws NullPointerException at size(), and a null element throws at its first
     * getter call.
     */
    static public MyVideoEntity combinePair(List<MyNewVideoEntity> entities) {
        MyVideoEntity pair = new MyVideoEntity();
        for (int i = 0; i < entities.size(); i++) {
            // The index selects the slot: index 0 fills the left side and index 1 fills the right
            // side, so input order decides which video appears on which side.
            if (i == 0) {
                pair.setCoverNew_left(entities.get(i).getCoverNew());
                pair.setLevel_left(entities.get(i).getLevel());
                pair.setPlayCount_left(entities.get(i).getPlayCount());
                pair.setTitle_left(entities.get(i).getTitle());
                pair.setUpload_time_left(entities.get(i).getUpload_time());
                pair.setPic_left(entities.get(i).getPic());
                pair.setVid_left(entities.get(i).getVid());
                pair.setUsername_left(entities.get(i).getUsername());
                pair.setVideoLength_left(entities.get(i).getVideoLength());
                pair.setSubLevel_left(entities.get(i).getSubLevel());
                pair.setLevelName_left(entities.get(i).getLevelName());
            } else if (i == 1) {
                pair.setCoverNew_right(entities.get(i).getCoverNew());
                pair.setLevel_right(entities.get(i).getLevel());
                pair.setPlayCount_right(entities.get(i).getPlayCount());
                pair.setTitle_right(entities.get(i).getTitle());
                pair.setUpload_time_right(entities.get(i).getUpload_time());
                pair.setPic_right(entities.get(i).getPic());
                pair.setVid_right(entities.get(i).getVid());
                pair.setUsername_right(entities.get(i).getUsername());
                pair.setVideoLength_right(entities.get(i).getVideoLength());
                pair.setSubLevel_right(entities.get(i).getSubLevel());
                pair.setLevelName_right(entities.get(i).getLevelName());
            }
        }
        return pair;
    }
}
