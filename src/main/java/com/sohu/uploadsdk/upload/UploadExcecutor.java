/*
 * Uploads the next fixed-size slice of a video file and reports the outcome as a small integer
 * code. The model supplies the upload URL, video id, file path and the count of parts already
 * sent. The method reads the next part from the file and wraps it with the upload parameters in a
 * multipart form. It posts the form through UploadHttpConnection and, when the server answers with
 * code 100, advances the model's uploaded size. The return values are 1 for success, 2 for a
 * failed post or an empty reply, 3 for a reply without code 100, and 4 when the part could not be
 * read.
 */
package com.sohu.uploadsdk.upload;

import com.sohu.uploadsdk.commontool.LogManager;
import com.sohu.uploadsdk.commontool.StringUtils;
import com.sohu.uploadsdk.model.VideoUploadModel;
import com.sohu.uploadsdk.netlib.DataRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadExcecutor {

    private static final int OUT_TYPE = 3;
    private static final int UPLOAD_TYPE = 6;

    public static int uploadVideoNextPart(VideoUploadModel videoUploadModel) {
        int resultFlag;

        FileUtils fileUtils = null;
        FileInputStream in = null;
        ByteArrayOutputStream temp = null;

        try {
            DataRequest request = new DataRequest(videoUploadModel.getVto());
            request.addQueryParam("type", UPLOAD_TYPE);
            request.addQueryParam("id", videoUploadModel.getVid());
            // partNo is one-based: with 3 parts already uploaded, this request sends part 4.
            request.addQueryParam("partNo", videoUploadModel.getUploadedPart() + 1);
            request.addQueryParam("partsize", VideoUploadModel.PART_VIDEO_SIZE);
            request.addQueryParam("outType", OUT_TYPE);

            UploadHttpConnection uploadConnection = new UploadHttpConnection(request.getUrlWithQueryString());
            if (LogManager.canShow()) {
                LogManager.i("vto_url", request.getUrlWithQueryString());
            }


            fileUtils = new FileUtils(videoUploadModel.getFilePath());
            MultipartFormData form = new MultipartFormData();
            temp = new ByteArrayOutputStream();


            byte[] buffer = new byte[VideoUploadModel.PART_VIDEO_SIZE];
            // The product is computed in long so that large part counts don't overflow int; with 3
            // parts uploaded, reading starts at 3 × PART_VIDEO_SIZE.
            long offset = (long) videoUploadModel.getUploadedPart() * VideoUploadModel.PART_VIDEO_SIZE;
            try {
                in = fileUtils.getFileInputStreamNeedClose(offset);
                // 2 is provisional here; it reaches the return only if the post throws or the
                // reply is blank.
                resultFlag = 2;
            } catch (IOException e) {
                resultFlag = 4;
                LogManager.printStackTrace(e);
            }

            // read the part starting at offset, then send it to the server using post method.

            int readLen = 0;
            try {
                if (in != null) {
                    // A single read fills at most one part. The file's last part may be shorter,
                    // and readLen then holds its real length.
                    readLen = in.read(buffer);
                }
            } catch (IOException e) {
                resultFlag = 4;
                LogManager.printStackTrace(e);
            }

            // Zero or -1 means nothing remains past the offset or the stream never opened, so
            // nothing is posted.
            if (readLen <= 0) {
                resultFlag = 4;
            } else {
                temp.write(buffer, 0, readLen);

                // The same parameters travel both in the query string and as form fields.
                form.setfileData(fileUtils.getFileName(), temp.toByteArray());
                form.setPostData("type", String.valueOf(UPLOAD_TYPE));
                form.setPostData("id", String.valueOf(videoUploadModel.getVid()));
                form.setPostData("partNo", String.valueOf(videoUploadModel.getUploadedPart() + 1));
                form.setPostData("partsize", String.valueOf(VideoUploadModel.PART_VIDEO_SIZE));
                form.setPostData("outType", String.valueOf(OUT_TYPE));

                String resultString = null;
                HashMap<String, String> headmap = new HashMap<String, String>();
                // Content-Type comes from the same form object that builds the body, so the
                // declared multipart format matches the bytes sent.
                headmap.put("Content-Type", form.getContentType());

                byte[] postData = form.buildMultipartFormDataPostBody();

                try {
                    resultString = uploadConnection.post(headmap, postData);
                } catch (IOException e) {
                    LogManager.printStackTrace(e);
                    resultFlag = 2;
                }

                LogManager.i("upload", "result = " + resultString);

                if (StringUtils.isNotBlank(resultString)) {
                    // Stays -1 when the reply has no integer "code", which then falls through to
                    // the rejection code 3.
                    int result = -1;
                    try {
                        JSONObject resultObj = new JSONObject(resultString);
                        result = resultObj.getInt("code");
                    } catch (JSONException e) {
                        LogManager.printStackTrace(e);
                    }
                    if (result == 100) {
                        // The uploaded size counts the bytes actually read, so a short last part
                        // advances it by less than a full part.
                        videoUploadModel.setUploadedSize(offset + readLen);
                        resultFlag = 1;
                    } else {
                        resultFlag = 3;
                    }
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogManager.printStackTrace(e);
                }
            }

            if (temp != null) {
                try {
                    temp.close();
                } catch (Exception e) {
                    LogManager.printStackTrace(e);
                }
            }
            if (fileUtils != null) {
                fileUtils.close();
            }
        }

        return resultFlag;
    }


}
