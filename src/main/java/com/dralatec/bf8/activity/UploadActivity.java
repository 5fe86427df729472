/*
 * Base screen that takes or picks a photo and uploads it as the user's head image.
 * showImageSelectPopup opens the chooser, whose callbacks start the camera or album activity.
 * onActivityResult turns the result into a File and passes it to startUploadImage.
 * ImageCompressTask resizes large files in the background and then hands the file to UploadHelper,
 * with this activity as listener. On a status-0 reply the new small photo URL is written to the
 * user session and to any stored publisher info, and an "IMGCHANGED" local broadcast is sent.
 */
package com.dralatec.bf8.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.model.UploadTask;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.UserHeadPicJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.UploadHelper;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.ImageSelectPopup;
import com.prirotor.app.engine.log.BfLog;
import com.prirotor.app.engine.net.ParseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadActivity extends BaseTitleActivity implements UploadTask.UploadListener, ImageSelectPopup.OnSelectedListener {

    /**
     * Bounds for decoding files of 500 KB or more before they are uploaded.
     */
    protected static final int IMAGE_COMPRESS_WIDTH = 1280;
    protected static final int IMAGE_COMPRESS_HEIGHT = 720;
    /**
     * Request codes that tell the camera and album results apart in onActivityResult.
     */
    protected static final int REQUEST_CODE_TAKE_PICTURE = 1;
    protected static final int REQUEST_CODE_SELECT_ALBUM = 2;
    private static final String TAG = UploadActivity.class.getSimpleName();
    private ImageSelectPopup mImageSelectPopup;
    private UploadSpHelper spHelper;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mImageSelectPopup = new ImageSelectPopup(getApplicationContext());
        mImageSelectPopup.setListener(this);
        spHelper = new UploadSpHelper(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera writes to the file from getCameraSaveFile, the same path that
                // takePicture handed to the camera intent.
                startUploadImage(UploadHelper.getCameraSaveFile(this));
                break;

            case REQUEST_CODE_SELECT_ALBUM:
                // The album result is a content Uri; when no path can be resolved, a null file
                // reaches startUploadImage's "not found" message.
                String path = UploadHelper.getImageAbsolutePath(this, data.getData());
                startUploadImage(path == null ? null : new File(path));
                break;
        }
    }

    protected void startUploadImage(File file) {
        // The progress dialog doubles as a plain message box here, and it is left open.
        if (file == null || !file.exists()) {
            showProgressDialog(null, "未发现图片文件");
            return;
        }
        showProgressDialog(null, getString(R.string.uploading_picture));

        // Decoding and rotating run off the main thread; the upload starts from onPostExecute.
        new ImageCompressTask(UploadActivity.this).execute(new File[]{file});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to a destroyed window.
        dismissProgressDialog();
    }


    @Override
    public void onUploadError(File file, VolleyError error) {

        dismissProgressDialog();

        Log.i(TAG, "===onUploadError===" + error.getMessage());
        if (error != null) {
            error.printStackTrace();
        }
        Toast.makeText(UploadActivity.this, "上传头像失败，请重试", Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    public void onUploadSuccess(File file, String result) {
        dismissProgressDialog();
        Log.i(TAG, "===response===" + result);
        UserHeadPicJson json = null;
        try {
            // A malformed reply is caught and leaves json null, which falls to the else branch
            // below.
            json = new Gson().fromJson(result, UserHeadPicJson.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (json != null) {
            // Status 0 means the upload was accepted; any other status shows the server's
            // statusText.
            if (json.getStatus() == 0) {
                ToastUtils.show(UploadActivity.this, "上传头像成功");
                String smallPhoto = json.getSmallPhoto();

                // The session user and the stored publisher info are both updated so that each
                // holds the new small photo.
                UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                userInfo.setSmallimg(smallPhoto);
                UserSession.getInstance(BF8Application.getAppContext()).setUserInfo(userInfo);
                if (spHelper.getPublisherInfo() != null) {
                    PublisherInfoEntity infoEntity = spHelper.getPublisherInfo();
                    infoEntity.setSmallPhoto(smallPhoto);
                    spHelper.savePublisherInfo(infoEntity);
                }
                // Local broadcast, seen only by receivers registered in this app for "IMGCHANGED".
                Intent intent = new Intent("IMGCHANGED");
                LocalBroadcastManager.getInstance(UploadActivity.this).sendBroadcast(intent);
            } else {
                ToastUtils.show(UploadActivity.this, json.getStatusText());
            }
        } else {
            try {
                // Only logs a stack trace; the user gets no message when the reply cannot be
                // parsed.
                throw new ParseError("Unkonw");
            } catch (ParseError parseError) {
                parseError.printStackTrace();
            }
        }
        dismissProgressDialog();
    }

    @Override
    public void selectFromAlbum() {
        UploadHelper.selectImageFromStore(this, REQUEST_CODE_SELECT_ALBUM);
    }

    @Override
    public void takePicture() {
        File file = UploadHelper.getCameraSaveFile(this);
        // A null file means there is no save location, so the user is asked to check storage
        // instead of opening the camera.
        if (file != null) {
            UploadHelper.selectImageFromCamer(this, REQUEST_CODE_TAKE_PICTURE, file);
        } else {
            showProgressDialog(null, getString(R.string.please_check_sdcard));
        }
    }

    protected void showImageSelectPopup(View parentView) {

        mImageSelectPopup.showAtLocation(parentView);
    }

    //读取图片属性：旋转的角度
    public static int getBitmapDegree(String path) {
        // Stays 0 for normal, mirrored or unreadable orientation, and when reading the EXIF data
        // fails.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.e("jxf", "orientation" + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static interface ImageSourceListener {


        /**
         * 拍图片
         */
        void takePicture2();

        /**
         * 从相册选择
         */
        void selectFromAlbum2();
    }

    /**
     * Raw AsyncTask: takes a File array and returns the file to upload, or null on failure.
     */
    private class ImageCompressTask extends AsyncTask {
        private Context context;

        private ImageCompressTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressImage((File[]) params);
        }

        @Override
        protected void onPostExecute(Object file) {
            // Runs on the main thread; a null result is handled by uploadImage.
            uploadImage((File) file);
        }

        protected File compressImage(File... files) {
            if (files == null || files.length == 0) {
                return null;
            }
            File file = files[0];

            // available() on a fresh file stream is the file size in bytes; it is 0 if the file
            // cannot be opened.
            int fileSize = getFileSize(file);

            BfLog.debug(TAG, "Original image size :" + getFileSize(file));
            // A 600 KB file (614400 / 1024 = 600) is decoded, rotated and re-saved, while a 499 KB
            // file is uploaded unchanged, with its EXIF rotation not applied.
            if (fileSize / 1024 >= 500) {
                Bitmap bitmap = ImageUtils.decodeSampledBitmapWithConfig(file.getAbsolutePath(), IMAGE_COMPRESS_WIDTH, IMAGE_COMPRESS_HEIGHT, Bitmap.Config.RGB_565);
                if (bitmap == null) {
                    return null;
                }
                int degree = getBitmapDegree(file.getAbsolutePath());

                Matrix matrix = new Matrix();
                // A degree of 0 gives an identity rotation.
                matrix.postRotate(degree);//旋转角度

                Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (bm != null) {
                    File output = ImageUtils.saveCompressedImage(context, bm);

                    // The rotated bitmap is recycled once it is saved, to release its pixel
                    // memory.
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    return output;
                }
                return null;
            }
            return file;
        }

        protected void uploadImage(File file) {
            if (file == null || !file.exists()) {
                // The upload progress dialog is closed and then reopened to show the failure text.
                dismissProgressDialog();
                showProgressDialog(null, "获取图片失败");
                return;
            }
            // Passing UploadActivity.this routes the server reply to onUploadSuccess or
            // onUploadError.
            UploadHelper.uploadFile(context, new File(file.getAbsolutePath()), BF8Api.UPLOAD_HEAD_IMG.getCompleteUrlWithUser(), UploadActivity.this);
        }

        private int getFileSize(File file) {
            FileInputStream fis = null;
            int size = 0;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return size;
        }


    }

}
