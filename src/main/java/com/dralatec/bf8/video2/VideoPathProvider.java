/*
 * Builds a path under external storage DCIM/Camera named "qlyquick" plus a local yyyyMMddHHmmssSSS
 * timestamp and ".mp4"; calls within one millisecond return identical paths.
 */
package com.dralatec.bf8.video2;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPathProvider {
    
    public static String newVideoFilePath() {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
        String picName = "qlyquick" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + ".mp4";
        
        return baseDir + picName;
    }
}
