/*
 * Feeds a list view with folder entries for choosing local videos. updateLocalFileList copies the
 * given entries into the adapter's own list and refreshes the view. getView inflates or recycles a
 * row, sizes its picture area once through updateItemViewHolder, then shows the entry's name,
 * path, video count and a thumbnail taken from its first video. Row clicks go to the
 * FileItemListener: each row except the last reports its entry through onItemClick, and the last
 * row calls fileClick. The listener must be set with setOnFileItemClickListener before any row is
 * clicked.
 */
package com.dralatec.bf8.adapter.localvideo;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.OptimizedAdapter;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectlocalVideoFileAdapter extends BaseAdapter {
    private String TAG = SelectlocalVideoFileAdapter.class.getSimpleName();

    protected LayoutInflater inflater;
    private List<LocalDataVideoInfo> fileList = new ArrayList<>();
    private FileItemListener listener;
    protected Context mContext;


    public SelectlocalVideoFileAdapter(Context context) {
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

    }

    /**
     * Callback for row clicks; onItemClick receives the tapped folder entry, and fileClick carries
     * no data.
     */
    public interface FileItemListener {
        void onItemClick(LocalDataVideoInfo localDataVideoInfo);
        void fileClick();
    }




    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot in the list, not the entry that sits
        // in it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileItemHolder holder = null;
        // A recycled view without a holder tag is treated like a missing one and a new row is
        // inflated, so the cast below only runs on views this adapter has tagged.
        if(convertView == null || convertView.getTag() == null){
            convertView = inflater.inflate(R.layout.item_local_file, null);
            holder = new FileItemHolder();
            updateItemViewHolder(holder, convertView);
            convertView.setTag(holder);
        }else{
            holder = (FileItemHolder)convertView.getTag();
        }
        final LocalDataVideoInfo info = fileList.get(position);
        if(info != null){
            holder.fileNameView.setText(info.getFileName());
            holder.filePathView.setText(info.getFilePath());
            // The count is the size of the entry's video list; for example, a folder with three
            // videos shows 3.
            holder.fileCountView.setText(String.valueOf(info.getList().size()));
            // An entry without a picture path shows the placeholder image and hides both the
            // thumbnail and the count badge.
            if(info.getFilePic().equals("")){
                holder.noFileImageView.setVisibility(View.VISIBLE);
                holder.picImageView.setVisibility(View.GONE);
                holder.countLayout.setVisibility(View.GONE);
            }else {
                holder.noFileImageView.setVisibility(View.GONE);
                holder.picImageView.setVisibility(View.VISIBLE);
                holder.countLayout.setVisibility(View.VISIBLE);
            }
            // Glide loads the entry's first video file as the thumbnail; an empty video list skips
            // the load.
            if(info.getList().size() != 0) {
                Glide.with(mContext).load(Uri.fromFile(new File(info.getList().get(0).getPath()))).into(holder.picImageView);
            }
        }
        // The click listener is replaced on every bind, so a recycled row reports its current
        // position and entry rather than those of an earlier item.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils2.debug(TAG,"fileList.size = "+fileList.size());
                // the last entry opens the file picker instead of a folder
                if(position != fileList.size()-1 ){
                    // With four entries, positions 0 to 2 report their entry and position 3 calls
                    // fileClick; with a single entry, that one row calls fileClick.
                    listener.onItemClick(info);
                }else{
                    listener.fileClick();
                }
            }
        });


        return convertView;
    }
    class FileItemHolder implements OptimizedAdapter.ItemHolder{
        RelativeLayout picLayout;
        TextView fileNameView;
        TextView filePathView;
        TextView fileCountView;
        ImageView picImageView;
        ImageView noFileImageView;
        RelativeLayout countLayout;
        RelativeLayout itemRoot;
    }

    private void updateItemViewHolder(FileItemHolder holder, View convertView) {
        holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.local_video_pic_view);
        holder.fileNameView = (TextView)convertView.findViewById(R.id.local_file_name);
        holder.filePathView = (TextView)convertView.findViewById(R.id.local_file_path);
        holder.fileCountView = (TextView)convertView.findViewById(R.id.local_file_count);
        holder.picImageView = (ImageView)convertView.findViewById(R.id.local_video_pic);
        holder.noFileImageView = (ImageView)convertView.findViewById(R.id.local_video_no_file);
        holder.countLayout = (RelativeLayout)convertView.findViewById(R.id.count_layout);
        holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.video_item_file_root);
        setLayoutParams(holder);
    }
    /**
     * Forces the picture frame and the image to squares of posterShortWidth, creating layout
     * params when a view has none; the image gets RelativeLayout params.
     */
    private void setLayoutParams(FileItemHolder holder) {
        ViewGroup.LayoutParams params0 = holder.picLayout.getLayoutParams();
        ViewGroup.LayoutParams params1 = holder.picImageView.getLayoutParams();
        if(params0 == null){
            params0 = new ViewGroup.LayoutParams(LayoutConstants.posterShortWidth, LayoutConstants.posterShortWidth);
        }else{
            params0.width = LayoutConstants.posterShortWidth;
            params0.height = LayoutConstants.posterShortWidth;
        }
        holder.picLayout.setLayoutParams(params0);
        if(params1 == null){
            params1 = new RelativeLayout.LayoutParams(LayoutConstants.posterShortWidth, LayoutConstants.posterShortWidth);
        }else{
            params1.width = LayoutConstants.posterShortWidth;
            params1.height = LayoutConstants.posterShortWidth;
        }
        holder.picImageView.setLayoutParams(params1);

    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * are not shown until this method is called again.
     */
    public void updateLocalFileList(List<LocalDataVideoInfo> fileList) {
        this.fileList.clear();
        this.fileList.addAll(fileList);
        notifyDataSetChanged();
    }

    public void setOnFileItemClickListener(FileItemListener listen){
        this.listener = listen;
    }

}
