/*
 * Serves a request by treating its query URL as a video path and returning a micro-size thumbnail
 * Bitmap, which may be null, as the payload.
 */
package com.sohu.netlib;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoThumbnailProcessor implements Transport{
    @Override
    public NetResponse perform(Request request) throws NetworkException {
        NetResponse response = new NetResponse(null);
        Bitmap bit =  ThumbnailUtils.createVideoThumbnail(request.getQueryUrl(),MediaStore.Images.Thumbnails.MICRO_KIND);
        response.setPayload(bit);
        return response;
    }
}
