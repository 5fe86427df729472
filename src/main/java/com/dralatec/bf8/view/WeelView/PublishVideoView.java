/*
 * Declares what a video-publishing view supplies and receives. It provides the video file, file
 * name, title and a Context. It gets callbacks with a message to show, image upload success or
 * failure, the video info result (a scheme id or an SUCreateInfoOutput error), an activity list
 * and an album list.
 */
package com.dralatec.bf8.view.WeelView;

import android.content.Context;

import com.dralatec.bf8.model.bean.ActivityListJson;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.sohu.uploadsdk.model.SUCreateInfoOutput;

import java.util.ArrayList;
import java.util.List;

public interface PublishVideoView {
    /**
     * getVideoFile
     */
    String getVideoFile();

    /**
     *  getFileName
     */
    String getFileName();

    /**
     * getVideoTitle
     */
    String getVideoTitle();


    /**
     *  showMessage
     */
    void showMessage(String message);

    /**
     * uploadImageSuccess
     */
    void uploadImageSuccess(String imageUrl);

    /**
     * uploadImageFail
     */
    void uploadImageFail();


    /**
     *  createVideoInfoSuccess
     */
    void createVideoInfoSuccess(long schemeId);

    /**
     * createVideoInfofail
     * @param error
     */
    void createVideoInfofail(SUCreateInfoOutput error);


    /**
     *  getPublishActivityList
     * @param listJsons
     */
    void  getPublishActivityList(List<ActivityListJson> listJsons);

    Context getmContext();

    void showAlbumList(ArrayList<ColumnEntity> list);
}
