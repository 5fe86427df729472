/*
 * Holds timed sound clips, each a SoundData for a file path, and finds the clip at a given
 * position. addSound rejects missing files and bad time ranges before storing.
 */
package com.dralatec.bf8.videoedit.utils.audio.format;

import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.utils.MediaFiles;

import java.util.ArrayList;
import java.util.List;

public class SoundTrack {

    /**
     * Both bounds start at 0; starts below 0 are rejected, so minTime stays 0.
     */
    private long minTime;
    private long maxTime;

    private List<SoundData> sounds = new ArrayList<>();

    /**
     * The file check runs first, so a missing path returns false whatever the times; the bounds
     * are widened only for clips that are accepted.
     */
    public boolean addSound(long startTimeUs, long endTimeUs, long trimStartUs,int bitrate,int channelsize,
            String path){
        if (!MediaFiles.fileExists(path))
            return false;
        if (startTimeUs < 0 || endTimeUs <= startTimeUs)
            return false;
        if (minTime > startTimeUs)
            minTime = startTimeUs;
        if (maxTime < endTimeUs)
            maxTime = endTimeUs;
        sounds.add(new SoundData(startTimeUs, endTimeUs, trimStartUs,bitrate,channelsize, path));
        return true;
    }

    /**
     * When clips overlap, the one added first whose containsTime(posUS) is true is returned; null
     * means no clip covers that position.
     */
    public SoundData getSoundAt(long posUS) {
        if (posUS < minTime || posUS > maxTime)
            return null;
        for (SoundData o : sounds)
            if (o.containsTime(posUS))
                return o;
        return null;
    }

    public boolean isEmpty(){
        return sounds == null || sounds.size() == 0 ;
    }

}
