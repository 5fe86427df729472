/*
 * Builds and fills a row of up to four video cells in the local video picker, and decides whether
 * a tapped video may be added to the selection. initViews finds four row containers and builds one
 * sized cell holder per container. bindData shows the first four videos of an item, hides unused
 * cells and attaches click handlers. A click checks the shared selection list set through
 * setSelectedList and reads the video's resolution. On success it appends the video to that list
 * and reports it to the listener from setListener, so both must be set before any cell is clicked.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.view.CustomToastUtil;

import java.io.File;
import java.util.List;

public class VideoListItemHolder extends LocalVideoItemHolder {
    private String TAG = VideoListItemHolder.class.getSimpleName();

    protected VideoCellHolder cellHolder;
    private LinearLayout[] rowLayouts;
    private VideoCellHolder[] cellHolders;
    private SelectLocalVideoActivity.LocalVideoPicker listener;
    /**
     * This is the same list object the caller passed in, not a copy, so additions made on click
     * land in the caller's list.
     */
    private List<LocalVideoInfo> selectedVideos;
    protected VideoListItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_local_video_list, null);
        initViews(v);
        v.setTag(cellHolder);
        return v;
    }

    @Override
    public void bindData(final LocalDataVideoInfo info) {
        int infoCount = info.getList().size();
        // Each row has four cells: with two videos, cells 0 and 1 are shown and filled while cells
        // 2 and 3 are hidden, and any video past the fourth is not shown in this row.
        for (int i = 0; i < 4; i++) {
            if(i < infoCount){
                cellHolders[i].rootView.setVisibility(View.VISIBLE);
                    cellHolders[i].timeView.setText(info.getList().get(i).getLenrth());
                // When a thumbnail path is set, Glide decodes the picture from the video file path
                // itself; otherwise a bundled placeholder bitmap is shown.
                if(info.getList().get(i).getThumbPath()!= null && !info.getList().get(i).getThumbPath().equals("")){
                    Glide.with(context).load(Uri.fromFile(new File(info.getList().get(i).getPath()))).centerCrop().into(cellHolders[i].picView);
                }else{
                   Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.zhangweitu2);
                    cellHolders[i].picView.setImageBitmap(bitmap);
                }
                // The loop index is copied to a final local so the click handler can tell which
                // video its cell holds.
                final int finalI = i;
                cellHolders[i].rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils2.debug(TAG,"checkList.size="+selectedVideos.size());
                        // A click is refused with a toast once the list holds ten or more videos;
                        // at nine, the tap still adds a tenth.
                        if(selectedVideos.size() > 9){
                            CustomToastUtil.makeShortText(context,"视频个数超出限制！");
                            return;
                        }


                        if(MediaFiles.fileExists(info.getList().get(finalI).getPath())){
                            for(int i =0; i < selectedVideos.size(); i++){
                                // Any video already in the selection that is flagged as high
                                // resolution blocks every further addition.
                                if(selectedVideos.get(i).is4k()){
                                    CustomToastUtil.makeShortText(context, context.getString(R.string.video_px_too_high_to_add_tip));
                                    return;
                                }
                            }
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(info.getList().get(finalI).getPath());
                                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                // If either dimension is missing or not numeric, the exception is
                                // caught below, the size check is skipped and the video is still
                                // added.
                                int width = Integer.valueOf(w);
                                int height = Integer.valueOf(h);
                                LogUtils2.debug(TAG,"width="+w+"!!!height="+h);
                                // above 1080p is only allowed as the first and single pick
                                if(Math.max(width,height) > 1920 ||Math.min(width,height) > 1080){
                                    if(selectedVideos.size() == 0){
                                        info.getList().get(finalI).setIs4k(true);
                                    }else{
                                        CustomToastUtil.makeShortText(context,context.getResources().getString(R.string.video_px_too_high_to_add));
                                        return;
                                    }
                                }
                            } catch (Exception e){
                                e.getMessage();
                            } finally {
                                try { retriever.release(); } catch (java.io.IOException ignored) { } // release() throws IOException since API 29
                            }
                            // The video is added to the shared list before the listener is told
                            // about it, so a listener that reads that list already finds the new
                            // entry.
                            selectedVideos.add(info.getList().get(finalI));
                            listener.onVideoPicked(info.getList().get(finalI));
                            return;
                        } else {
                            CustomToastUtil.makeShortText(context,"文件不存在！");
                            return;
                        }

                    }
                });
            } else {
                cellHolders[i].rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initViews(View root) {
        // Each of the four row containers holds one cell whose views share the same ids, so the
        // lookups run inside that container rather than on the root.
        rowLayouts = new LinearLayout[4];
        cellHolders = new VideoCellHolder[4];

        rowLayouts[0] = (LinearLayout) root.findViewById(R.id.video_listview1);
        rowLayouts[1] = (LinearLayout) root.findViewById(R.id.video_listview2);
        rowLayouts[2] = (LinearLayout) root.findViewById(R.id.video_listview3);
        rowLayouts[3] = (LinearLayout) root.findViewById(R.id.video_listview4);

        for (int i = 0; i < 4; i++) {
            cellHolders[i] = new VideoCellHolder();
            initCell(cellHolders[i], rowLayouts[i]);
        }
        root.setTag(cellHolders);
    }

    @Override
    public void setSelectedList(List<LocalVideoInfo> selectedVideos){
        this.selectedVideos = selectedVideos;
    }

    @Override
    public void setListener(SelectLocalVideoActivity.LocalVideoPicker listener){
        this.listener = listener;
    }


    private class VideoCellHolder {
        ViewGroup rootView;
        TextView timeView;
        ImageView picView;
    }


    private void initCell(VideoCellHolder cell, View root) {
        cell.rootView = (ViewGroup) root.findViewById(R.id.video_item_root);
        cell.timeView = (TextView) root.findViewById(R.id.local_video_time);
        cell.picView = (ImageView) root.findViewById(R.id.local_video_pic);
        applyCellLayout(cell);
    }

    /**
     * Each cell root becomes a square of posterWidth and its picture a square of posterShortWidth;
     * layout params are created when a view has none.
     */
    private void applyCellLayout(VideoCellHolder cell) {
        ViewGroup.LayoutParams rootLP = cell.rootView.getLayoutParams();
        ViewGroup.LayoutParams picLP = cell.picView.getLayoutParams();
        if(rootLP==null){
            rootLP = new ViewGroup.LayoutParams(LayoutConstants.posterWidth, LayoutConstants.posterWidth);
        }else{
            rootLP.width = LayoutConstants.posterWidth;
            rootLP.height = LayoutConstants.posterWidth;
        }
        cell.rootView.setLayoutParams(rootLP);
        if(picLP == null){
            picLP = new RelativeLayout.LayoutParams(LayoutConstants.posterShortWidth, LayoutConstants.posterShortWidth);
        }else{
            picLP.width = LayoutConstants.posterShortWidth;
            picLP.height = LayoutConstants.posterShortWidth;
        }
        cell.picView.setLayoutParams(picLP);
    }


}
