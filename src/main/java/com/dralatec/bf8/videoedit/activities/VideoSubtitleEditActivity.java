/*
 * Lets the user pick a subtitle template, type its one or two text lines, place it over a still
 * frame of a video segment, and return the rendered subtitle as a PNG file plus its rectangle,
 * type and texts. The flow runs as follows. init reads the launch extras and initView requests the
 * frame thumbnail. The thumbnail callback sizes the preview, creates the SubtitleEditLayout, and
 * wakes any thread waiting on lock. A template click renders a bitmap through the adapter; if the
 * edit layout does not exist yet, a worker thread waits on lock and hands the bitmap to the
 * main-thread handler. With pixel support on, a filter on the GPU image view draws regions that
 * follow the edit rectangle through onUpdate.
 */
package com.dralatec.bf8.videoedit.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.effect.SamsungPixelFilter;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.adapters.SubtitleModuleAdapter;
import com.dralatec.bf8.videoedit.customview.SubtitleEditLayout;
import com.dralatec.bf8.videoedit.customview.SubtitleInputDialog;
import com.dralatec.bf8.videoedit.customview.SubtitleRelativeLayout;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;
import com.dralatec.videoedit.utils.common.SubtitleBitmaps;
import com.dralatec.videoedit.utils.common.SubtitleSizer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as its own listener for the line-choice popup menu, template clicks in the grid and
 * rectangle updates from the edit layout.
 */
public class VideoSubtitleEditActivity extends BaseTitleActivity implements PopupMenu.OnMenuItemClickListener,
        SubtitleModuleAdapter.SubtitleItemClickListener, SubtitleEditLayout.UpdateListener {
    private static final String TAG = "SubtitleEditActivity";
    private RecyclerView recyclerView;
    private SubtitleModuleAdapter segmentRecycleAdapter;
    private SubtitleEditLayout mSubtitleEditLayout;
    private SubtitleRelativeLayout mPreviewImageOverLayout;
    /**
     * Which text line (1 or 2) the open input dialog writes to; the positive button reads it when
     * clicked.
     */
    private int editingLineNum = 1;
    /**
     * Preview size in pixels, set only in the thumbnail callback; it stays 0 until then and is
     * used to lay out template bitmaps.
     */
    private int surfaceWidth, surfaceHeight;
    private VideoThumbnailLoader thumbnailLoader;
    private GPUImageView imageView;
    private String textLineOne;
    private String textLineTwo;

    /**
     * Index of the filter region that tracks the edit rectangle; -1 means none has been added yet.
     */
    private int currentPixelIndex;
    private SubtitleBitmaps.Layout locationSize;
    private SubtitleInputDialog inputDialog;
    /**
     * Subtitle being re-edited, or null when a new one is being created; its bounds and bitmap are
     * restored once the preview is ready.
     */
    private SubtitleData subtitleDataForModify = null;
    private long position;
    /**
     * Monitor that a worker thread started by onItemClick waits on until the thumbnail callback
     * has created mSubtitleEditLayout.
     */
    private final Object lock = new Object();
    /**
     * Read from the WITH_PIXEL extra; when false, pixelFilter is never created and every pixel
     * branch is skipped.
     */
    private boolean supportPixel;
    private SamsungPixelFilter pixelFilter;
    private MediaFormatInfo videoInfo;
    private VideoSegment videoSegment;

    /**
     * 已有的字幕
     */
    private List<SubtitleData> subtitleDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_video_subtitle_edit);
        // The thumbnail loader is fetched before initView, which clears its cache and uses it at
        // once.
        thumbnailLoader = VideoThumbnailLoader.getInstance(getApplicationContext());
        // init must run before initView, which reads videoInfo, videoSegment, position and
        // supportPixel.
        init(getIntent());
        initMetrics();
        initView();
        currentPixelIndex = -1;
    }

    public void initView() {
        mPreviewImageOverLayout = (SubtitleRelativeLayout) findViewById(R.id.preview_image_over_layout);
        // Both the overlay and its container get a fixed height of dialogWidth; the thumbnail
        // callback later narrows the overlay to the frame size.
        mPreviewImageOverLayout.getLayoutParams().height = LayoutConstants.dialogWidth;
        RelativeLayout previewImageContainer = (RelativeLayout) findViewById(R.id.preview_image_container);
        previewImageContainer.getLayoutParams().height = LayoutConstants.dialogWidth;
        setRightView(getString(R.string.ok));
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //运营埋点：选择字幕-确认按钮
                MobclickAgent.onEvent(VideoSubtitleEditActivity.this, "choice_subtitles_ok_button");
                // Does nothing until the thumbnail has loaded, because the edit layout is only
                // created in that callback.
                if (mSubtitleEditLayout != null) {
                    Bitmap bitmap = mSubtitleEditLayout.getBitmap();
                    // A null bitmap means no template has been chosen yet, so there is nothing to
                    // save.
                    if (bitmap == null) {
                        Toast.makeText(VideoSubtitleEditActivity.this, "请选择字幕模板", Toast.LENGTH_SHORT).show();
                    } else {
                        String path = StorageHelper.getPicturesDir();
                        File dir = new File(path);
                        if (!dir.exists()) dir.mkdirs();
                        // Names the file by timestamp inside the pictures directory, which is
                        // created first if missing.
                        path = path + File.separator + MediaFiles.timestamp() + ".png";
                        // Only a successful save sets the result and finishes; on failure the
                        // activity stays open and only logs.
                        boolean save = save(bitmap, path);
                        if (save) {
                            // The selected grid item supplies the subtitle type returned to the
                            // caller.
                            SubtitleModuleAdapter.SubtitleItem item = segmentRecycleAdapter.getItem
                                    (segmentRecycleAdapter.getSelectedPosition());
                            RectF rectF = mSubtitleEditLayout.getRectF();
                            Intent data = new Intent();
                            data.putExtra("KEY_BITMAP_PATH", path);
                            data.putExtra("KEY_BITMAP_RECT", rectF);
                            data.putExtra("KEY_SUBTITLE_TYPE", item.type);
                            // An empty first line falls back to a per-type prompt string; types
                            // not listed in the switch use the adapter's defaultHint.
                            if (TextUtils.isEmpty(textLineOne)) {
                                String text = segmentRecycleAdapter.defaultHint;
                                switch (item.type) {
                                    case 5:
                                        text = getString(R.string.please_edit_subtitle_time);
                                        break;
                                    case 4:
                                        text = getString(R.string.please_edit_subtitle_name);
                                        break;
                                    case 1:
                                        text = getString(R.string.subtitle_sound_source);
                                        break;
                                }
                                data.putExtra("KEY_SUBTITLE_TEXT", text);
                            } else {
                                data.putExtra("KEY_SUBTITLE_TEXT", textLineOne);
                            }
                            // The second line gets the same fallback as the first line, with
                            // different prompt strings for types 5 and 4.
                            if (TextUtils.isEmpty(textLineTwo)) {
                                String text = segmentRecycleAdapter.defaultHint;
                                switch (item.type) {
                                    case 5:
                                        text = getString(R.string.please_edit_subtitle_area);
                                        break;
                                    case 4:
                                        text = getString(R.string.please_edit_subtitle_title);
                                        break;
                                    case 1:
                                        text = getString(R.string.subtitle_sound_source);
                                        break;
                                }
                                data.putExtra("KEY_SUBTITLE_TEXT2", text);
                            } else {
                                data.putExtra("KEY_SUBTITLE_TEXT2", textLineTwo);
                            }
                            // The caller gets the PNG path, the rectangle on the preview, the type
                            // and both texts.
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            Log.i(TAG, "save result false");
                        }
                    }
                }
            }
        });
        setTitle(getString(R.string.please_select_subtitle));
        View titleLeft = getView(R.id.sfl_title_left);
        if (null != titleLeft) {
            titleLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving asks for confirmation only when a template bitmap is on screen;
                    // otherwise the activity closes at once.
                    if (hasChanged()) {
                        showBackDialog();
                    } else {
                        finish();
                    }
                }
            });
        }
        imageView = (GPUImageView) findViewById(R.id.preview_image);
        imageView.getLayoutParams().height = LayoutConstants.dialogWidth;

        // The cache is cleared first, so the frame is decoded again for this segment and position
        // rather than reused.
        thumbnailLoader.clearCache();
        // Loads the frame at the playback position; all set-up that depends on the preview size
        // happens in this callback.
        thumbnailLoader.displaySegment(videoSegment, position, null, false, new VideoThumbnailLoader
                .OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(String url, ImageView targetView, Bitmap bitmap) {
                // If decoding fails, the callback returns early, so the edit layout is never
                // created and the lock is never signalled from here.
                if (bitmap == null) return;
                VideoSubtitleEditActivity.this.imageView.setImage(bitmap);
                // The filter is sized to the source bitmap, not to the scaled view.
                if (supportPixel) {
                    pixelFilter = new SamsungPixelFilter(getApplicationContext());
                    pixelFilter.setSize(bitmap.getWidth(), bitmap.getHeight());
                    VideoSubtitleEditActivity.this.imageView.setFilter(pixelFilter);
                }
                LogUtils2.debug(TAG, "bitmap.getWidth()?" + bitmap.getWidth());
                // Fits the frame into the preview at full height, then narrows it if too wide.
                // Example: a 1920x1080 frame with dialogWidth 600 gives width 1066; if
                // scaledDesignWidth is 1000, width becomes 1000 and height 562.
                float rate = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                int height = LayoutConstants.dialogWidth;
                int width = (int) (height * rate);
                if (width > LayoutConstants.scaledDesignWidth) {
                    width = LayoutConstants.scaledDesignWidth;
                    height = (int) (width / rate);
                }
                LogUtils2.debug(TAG, "width？" + width);
                VideoSubtitleEditActivity.this.imageView.getLayoutParams().width = width;
                VideoSubtitleEditActivity.this.imageView.getLayoutParams().height = height;
                // These values become the coordinate space for template layout and subtitle
                // measurement from here on.
                surfaceHeight = height;
                surfaceWidth = width;

                // The adapter and SubtitleSizer must get the size before any template bitmap is
                // rendered.
                segmentRecycleAdapter.setSurfaceSize(surfaceWidth, surfaceHeight);
                Log.i(TAG, "onThumbnailLoadCompleted: " + surfaceWidth + " " + surfaceHeight);
                SubtitleSizer.resetMeasure(surfaceWidth, surfaceHeight);

                // Negative margins plus textMargin make the overlay stick out past the image on
                // the right and bottom, so the edit frame's border can sit at the edge.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreviewImageOverLayout.getLayoutParams();
                lp.bottomMargin = -LayoutConstants.textMargin;
                lp.rightMargin = -LayoutConstants.textMargin;
                lp.width = width + LayoutConstants.textMargin;
                lp.height = height + LayoutConstants.textMargin;
                // Existing subtitles are drawn by the overlay; the one being modified was removed
                // from this list in init.
                mPreviewImageOverLayout.setSubtitleDataList(subtitleDataList);
                // The edit layout is created only here, so every earlier use of it in the activity
                // is guarded by a null check.
                mSubtitleEditLayout = new SubtitleEditLayout(VideoSubtitleEditActivity.this);
                mSubtitleEditLayout.setOnPositionCallbak(VideoSubtitleEditActivity.this);
                RelativeLayout.LayoutParams subtitleLayoutparams = new RelativeLayout.LayoutParams(width + LayoutConstants.textMargin, height + LayoutConstants.textMargin);
                subtitleLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mPreviewImageOverLayout.addView(mSubtitleEditLayout, subtitleLayoutparams);
                // Hidden until a template is chosen or an existing subtitle is restored.
                mSubtitleEditLayout.setVisibility(View.GONE);

                mSubtitleEditLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the pixel template has no text to edit
                        if (segmentRecycleAdapter.indexOfType(14) != segmentRecycleAdapter.getSelectedPosition()) {
                            // Category 2 offers a menu to choose which of two lines to edit;
                            // category 1 opens the line-one input directly; any other category
                            // ignores the tap.
                            int category = segmentRecycleAdapter.getItemCategory(segmentRecycleAdapter
                                    .getSelectedPosition());
                            if (category == 2) {
                                menu(v);
                            } else if (category == 1) {
                                showInputDialog(1);
                            }
                        }
                    }
                });

                // Restores the subtitle being modified: its saved PNG is decoded, and its bounds
                // are converted into a size and location on the edit layout.
                if (subtitleDataForModify != null) {
                    Bitmap bitmap2 = BitmapFactory.decodeFile(subtitleDataForModify.bitmapPath);
                    RectF bounds = subtitleDataForModify.bounds;
                    LogUtils2.debug(TAG, "onThumbnailLoadCompleted rectF ? " + bounds);
                    SubtitleBitmaps.Layout locationSize = mSubtitleEditLayout.getLocationSizeByRectF(bounds);
                    mSubtitleEditLayout.setSubtitleImageBitmap(bitmap2, locationSize.width, locationSize.height, surfaceWidth);
                    mSubtitleEditLayout.setLocationSize(locationSize);
                    mSubtitleEditLayout.setVisibility(View.VISIBLE);
                    // Queued with post, so the pixel region is added later on the main thread,
                    // after this callback; its index becomes the one onUpdate moves.
                    if (supportPixel)
                        mSubtitleEditLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                RectF bounds = subtitleDataForModify.bounds;
                                currentPixelIndex = pixelFilter.addPixel(bounds.width(), bounds.height(),
                                        bounds.left, bounds.top);
                                imageView.requestRender();
                            }
                        });
                }

                // Existing subtitles have their pixel regions re-added, so they stay obscured in
                // the preview.
                if (subtitleDataList != null && subtitleDataList.size() > 0) {
                    mSubtitleEditLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            final int size = subtitleDataList.size();
                            for (int i = 0; i < size; i++) {
                                SubtitleData subtitleData = subtitleDataList.get(i);
                                // These regions are added without keeping their indexes, so only
                                // currentPixelIndex follows later edits.
                                if (supportPixel && subtitleData.getType() == SubtitleBitmaps.TYPE_PIXEL) {
                                    RectF bounds = subtitleData.bounds;
                                    pixelFilter.addPixel(bounds.width(), bounds.height(),
                                            bounds.left, bounds.top);

                                }
                            }
                            imageView.requestRender();
                        }
                    });
                }

                // Wakes a worker thread from onItemClick that is waiting for mSubtitleEditLayout.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.subtitle_module_recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager
                .VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A 90 or 270 degree container rotation swaps width and height. Example: 1920x1080 with
        // rotation 90 is treated as portrait.
        int codec = videoInfo.getContainerRotation();
        boolean isDegree = videoInfo.getVideoWidth() < videoInfo.getVideoHeight();
        boolean isPortraitVideo;
        if (codec == 90 || codec == 270) {
            isPortraitVideo = !isDegree;
        } else isPortraitVideo = isDegree;
        // The adapter gets the orientation and pixel flag, so it can choose which templates and
        // previews to offer.
        segmentRecycleAdapter = new SubtitleModuleAdapter(getApplicationContext(), LayoutConstants.posterWidth,
                isPortraitVideo, supportPixel);
        recyclerView.setAdapter(segmentRecycleAdapter);

        segmentRecycleAdapter.setItemClickListener(this);

        // Preselect the template matching the stored subtitle's type.
        if (subtitleDataForModify != null) {
            segmentRecycleAdapter.selectByType(subtitleDataForModify.getType());
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanged()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the LOGGER name while the page is in the
        // foreground.
        MobclickAgent.onPageStart(LOGGER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LOGGER);
    }

    @Override
    public void onItemClick(View v, final int position) {
        // Choosing a template resets both text lines, so the new template first renders with empty
        // text.
        textLineTwo = "";
        textLineOne = "";
        // Wakes any worker thread from an earlier click that is still waiting.
        synchronized (lock) {
            lock.notifyAll();
        }
        if (mSubtitleEditLayout != null) {
            // The aspect ratio is locked by default; only the pixel template below turns it off.
            mSubtitleEditLayout.keepRate(true);
        }
        if (mSubtitleEditLayout != null) {
            mSubtitleEditLayout.resetScale();
            // Renders the template at the current preview size with the now empty texts.
            final Bitmap bitmap = segmentRecycleAdapter.renderBitmap(position, textLineOne, textLineTwo);
            if (bitmap != null) {
                SubtitleModuleAdapter.SubtitleItem item = segmentRecycleAdapter.getItem(position);
                // These four types are laid out from the rendered bitmap's own size; every other
                // type is laid out from the preview size.
                if (item.type == 11 || item.type == 9 || item.type == 12 || item.type == 13) {
                    locationSize = SubtitleBitmaps.buildLayoutParams(item.type, bitmap.getWidth(), bitmap.getHeight());
                    mSubtitleEditLayout.setSubtitleImageBitmap(bitmap, locationSize.width,
                            locationSize.height, surfaceWidth);
                    mSubtitleEditLayout.setLocationSize(locationSize);
                } else {
                    locationSize = SubtitleBitmaps.buildLayoutParams(item.type, surfaceWidth, surfaceHeight);
                    mSubtitleEditLayout.setSubtitleImageBitmap(bitmap, locationSize.width,
                            locationSize.height, surfaceWidth);
                    mSubtitleEditLayout.setLocationSize(locationSize);
                }

                // A pixel template creates or moves the tracked region once the layout has
                // settled. Any other template shrinks that region to zero size.
                if (supportPixel) {
                    if (item.type == SubtitleBitmaps.TYPE_PIXEL) {
                        mSubtitleEditLayout.keepRate(false);
                        mSubtitleEditLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                RectF rectF = mSubtitleEditLayout.getRectF();
                                // A new region is added when none is tracked or the index is 60 or
                                // more; otherwise the tracked region is moved to the rectangle.
                                if (currentPixelIndex < 0 || currentPixelIndex >= 60) {
                                    currentPixelIndex = pixelFilter.addPixel(rectF.width(), rectF.height(), rectF
                                            .left, rectF.top);
                                } else {
                                    pixelFilter.setPixel(currentPixelIndex, rectF.width(), rectF.height(), rectF
                                            .left, rectF.top);
                                }
                                imageView.requestRender();
                            }
                        });
                    } else {
                        pixelFilter.setPixel(currentPixelIndex, 0, 0, 0, 0);
                        imageView.requestRender();
                    }
                }
            }
            mSubtitleEditLayout.setVisibility(View.VISIBLE);
        } else {
            // Before the thumbnail loads there is no edit layout, so rendering moves to a worker
            // thread that waits for the callback's notifyAll.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait until the thumbnail has loaded and the edit layout exists
                    if (mSubtitleEditLayout == null) {
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    // Renders with the preview size as it stands when the thread resumes;
                    // locationSize is stored in the field for the handler to read.
                    Bitmap bitmap3 = segmentRecycleAdapter.renderBitmap(position, textLineOne, textLineTwo);
                    SubtitleModuleAdapter.SubtitleItem items = segmentRecycleAdapter.getItem(position);
                    locationSize = SubtitleBitmaps.buildLayoutParams(items.type, surfaceWidth, surfaceHeight);
                    // Bitmap and layout are applied on the main thread by the handler, which skips
                    // them if the edit layout is still null.
                    handler.obtainMessage(MSG_SET_BITMAP, bitmap3).sendToTarget();
                }
            }).start();
        }
        // The selection is stored after the bitmap work, whichever branch ran; confirm and the
        // edit taps read this position.
        segmentRecycleAdapter.setSelectedPosition(position);
    }

    private void showInputDialog(int lineNum) {
        if (lineNum == 1 || lineNum == 2) {
            SubtitleInputDialog.Builder builder = new SubtitleInputDialog.Builder(this);
            builder.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads from the inputDialog field, which is assigned below before the dialog
                    // is shown.
                    String inputText = inputDialog.getInputText();
                    if (editingLineNum == 1) {
                        textLineOne = inputText;
                    } else if (editingLineNum == 2) {
                        textLineTwo = inputText;
                    }

                    if (mSubtitleEditLayout != null) {
                        int selectedPosition = segmentRecycleAdapter.getSelectedPosition();
                        float scaleRate = mSubtitleEditLayout.getScaleRate();
                        // Re-renders with both current lines and the edit layout's scale, so the
                        // text keeps the size the user set.
                        Bitmap bitmap = segmentRecycleAdapter.renderBitmap(selectedPosition, textLineOne,
                                textLineTwo, scaleRate);
                        if (bitmap != null) {
                            SubtitleModuleAdapter.SubtitleItem item = segmentRecycleAdapter.getItem(selectedPosition);
                            // These four types take the new bitmap's own size; other types keep
                            // the image size already on the edit layout.
                            if (item.type == 11
                                    || item.type == 9
                                    || item.type == 12
                                    || item.type == 13) {
                                mSubtitleEditLayout.setSubtitleImageBitmap(bitmap, bitmap.getWidth(),
                                        bitmap.getHeight(), surfaceWidth);
                            } else {
                                mSubtitleEditLayout.setSubtitleImageBitmap(bitmap,
                                        mSubtitleEditLayout.getImgWidth(),
                                        mSubtitleEditLayout.getImgHeight(),
                                        surfaceWidth);
                            }
                        }
                        mSubtitleEditLayout.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            });

            // Pre-fills the dialog with the line's current text when it has any.
            if (lineNum == 1 && !TextUtils.isEmpty(textLineOne)) {
                builder.setText(textLineOne);
            } else if (lineNum == 2 && !TextUtils.isEmpty(textLineTwo)) {
                builder.setText(textLineTwo);
            }
            inputDialog = builder.create();
            inputDialog.show();
            // Set after show, but before the positive button can be pressed, so the callback
            // writes to the right line.
            editingLineNum = lineNum;
        }
    }

    /**
     * True once the edit layout holds a bitmap, whether from a template click or a restored
     * subtitle.
     */
    private boolean hasChanged() {
        return mSubtitleEditLayout != null && mSubtitleEditLayout.getBitmap() != null;
    }

    /**
     * Confirmation dialog: cancel stays on the page, give up finishes without a result being set.
     */
    private void showBackDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_sure_give_up_subtitle));
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.give_up,
                new android.content.DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Popup with two entries, handled by onMenuItemClick.
     */
    private void menu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_subtitle_edit);
        popup.show();
    }

    /**
     * Returns false for any item other than the two line entries, so the event is not treated as
     * handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.subtitle_line_one:
                showInputDialog(1);
                break;
            case R.id.subtitle_line_two:
                showInputDialog(2);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Reads the launch extras. SEGMENT_VIDEO_INFO must be present, because initView reads
     * videoInfo without a null check. When a subtitle is being modified, its line texts come back
     * from the subtitle.
     */
    public void init(Intent intent) {

        // With no extras every field keeps its default, and initView then fails on the null
        // videoInfo.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            supportPixel = bundle.getBoolean("WITH_PIXEL");
            videoSegment = bundle.getParcelable("SEGMENT");
            position = bundle.getLong("SEGMENT_PLAY_POSITION");
            videoInfo = (MediaFormatInfo) bundle.getSerializable("SEGMENT_VIDEO_INFO");
            subtitleDataForModify = bundle.getParcelable("KEY_SUBTITLE_DATA");
            subtitleDataList = bundle.getParcelableArrayList("KEY_SUBTITLE_DATA_LIST");
            // Only the first list entry equal to the modified subtitle is removed, so the overlay
            // does not draw it under the editable copy.
            if (subtitleDataForModify != null) {
                if (subtitleDataList != null) {
                    int size = subtitleDataList.size();
                    for (int i = 0; i < size; i++) {
                        SubtitleData subtitleData = subtitleDataList.get(i);
                        if (subtitleDataForModify.equals(subtitleData)) {
                            subtitleDataList.remove(i);
                            break;
                        }
                    }
                }
                // Restored texts are used until a template click clears them.
                textLineOne = subtitleDataForModify.getTextLineOne();
                textLineTwo = subtitleDataForModify.getTextLineTwo();
            }
        }
    }

    public DisplayMetrics mDisplayMetrics;

    /**
     * Loads the display metrics into mDisplayMetrics and logs them.
     */
    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        Log.i("displayMetrics", mDisplayMetrics.toString());
    }

    /**
     * Page name passed to the analytics page start and end calls.
     */
    public static final String LOGGER = "qingxuanzezimuyemian";
    /**
     * Message code for a bitmap rendered on a worker thread.
     */
    public static final int MSG_SET_BITMAP = 0x54;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_BITMAP:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Uses the locationSize field set by the worker just before it sent the
                    // message.
                    if (mSubtitleEditLayout != null) {
                        mSubtitleEditLayout.setSubtitleImageBitmap(bitmap, locationSize.width, locationSize
                                .height, surfaceWidth);
                        mSubtitleEditLayout.setLocationSize(locationSize);
                        mSubtitleEditLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    public static final String KEY_WITH_PIXEL = "WITH_PIXEL";

    /**
     * Writes the bitmap as PNG, deleting any existing file at the path first; returns false and
     * logs if any step throws.
     */
    public boolean save(Bitmap bitmap, String path) {
        Log.i(TAG, "save() called with: path = [" + path + "]");
        boolean result = false;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) file.delete();
            file = new File(path);
            OutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            result = true;
        } catch (Exception e) {
            Log.i(TAG, "save failed: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onUpdate(RectF rect) {
        int position = segmentRecycleAdapter.getSelectedPosition();
        if (supportPixel && segmentRecycleAdapter.indexOfType(14) == position && currentPixelIndex >= 0) {
            pixelFilter.setPixel(currentPixelIndex, rect.width(), rect.height(), rect.left, rect.top);
            imageView.requestRender();
        }
    }
}
