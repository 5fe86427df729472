/*
 * Shows a cover frame taken from a video in the directory named by the PATH extra, along with
 * cancel, select and play controls. onClick handles only cancel, which closes the screen.
 */
package com.dralatec.bf8.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.common.utils.LogUtils2;

import java.io.File;

/**
 * 视频压缩
 */

public class CompressVideoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCancelTv;
    private TextView mSelectTv;
    private ImageView mPlayIv;
    private ImageView mVideoCov;
    private String path;
    private File[] files;
    private String[] paths;
    private String TAG = CompressVideoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);

        path = getIntent().getStringExtra("PATH");
        LogUtils2.info("path===========" + path);

        // listFiles returns null when the path is not a readable directory, so PATH must name one.
        files = new File(path).listFiles();
        int length = files.length;
        paths = new String[length];
        // Copies every file's path in the order listFiles returned them.
        for(int i = 0; i < length; i++){
            File file = files[i];
            paths[i] = file.getPath();
        }

        initView();
    }

    private void initView() {

        mCancelTv = getView(R.id.tv_cancel);
        mSelectTv = getView(R.id.tv_select);
        mPlayIv = getView(R.id.iv_play);
        mVideoCov = getView(R.id.iv_video);

        // The last path in the listing supplies the cover; listFiles gives no guaranteed order, so
        // which file that is depends on the file system.
        Bitmap videoIcon = ThumbnailUtils.createVideoThumbnail(paths[files.length -1],
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        LogUtils2.info("videoIcon=============" + videoIcon);
        mVideoCov.setImageBitmap(videoIcon);

        mCancelTv.setOnClickListener(this);
        mSelectTv.setOnClickListener(this);
        mPlayIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
