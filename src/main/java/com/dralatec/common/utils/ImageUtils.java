package com.dralatec.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.utils.image.RoundedBitmapDisplayer;
import com.prirotor.app.engine.log.BfLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 常用的图片转换相关工具
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();


    private static final String TEMP_FILE_NAME = "temp_compress_image.jpg"; // 压缩后的图片临时文件名


    /** 根据指定大小,解码出一个圆形的图片 */
    public static Bitmap decodeCircleBitmap(File f, int targetSize){
        String pic = f.getAbsolutePath();
        // RGB_565 halves the memory of this decode; the circle output is ARGB_8888 anyway, so the
        // corners can be transparent.
        Bitmap bitmap = decodeSampledBitmapWithConfig(pic, targetSize, targetSize, Bitmap.Config.RGB_565);
        if(bitmap == null){
            return null;
        }
        return toCircleBitmap(bitmap, targetSize);
    }

    /** 图片转为圆形 */
    public static Bitmap toCircleBitmap(Bitmap bitmap, final int targetSize){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap compressed = bitmap;
        if(height > width){
            // Centre crop to a square: a 400x600 bitmap gives offset 100, so the 400x400 crop
            // starts at y=100.
            int heightOffset = (height - width) / 2;
            compressed = Bitmap.createBitmap(bitmap, 0, heightOffset, width, width);
        }else if(height < width){
            int widthOffset = (width - height) / 2;
            compressed = Bitmap.createBitmap(bitmap, widthOffset, 0, height, height);
        }
        Bitmap scaled = compressed;
        if(compressed.getWidth() != targetSize || compressed.getHeight() != targetSize){
            scaled = Bitmap.createScaledBitmap(compressed, targetSize, targetSize, true);
        }
        Bitmap output = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The output starts fully transparent, so only the circle drawn next has any coverage.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(scaled.getWidth() / 2, scaled.getHeight() / 2,
                scaled.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn; drawing the circle
        // first is what makes this work.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, rect, rect, paint);
        bitmap.recycle();
        compressed.recycle();
        scaled.recycle();
        return output;
    }

    /** 根据指定大小,解码一个缩小的图片 */
    public static Bitmap decodeSampledBitmap(String pathName, int targetMinSize, int targetMaxSize) {
        return decodeSampledBitmapWithConfig(pathName, targetMinSize, targetMaxSize, null);
    }

    /** 根据指定大小,解码一个缩小的图片,并指定色彩模式 */
    public static Bitmap decodeSampledBitmapWithConfig(String pathName, int targetMinSize, int targetMaxSize, Bitmap.Config bitmapConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        final int origWidth = options.outWidth;
        final int origHeight = options.outHeight;
        int sourceMinSize = origWidth;
        int sourceMaxSize = origHeight;
        if(options.outHeight > options.outWidth){
            sourceMinSize = origHeight;
            sourceMaxSize = origWidth;
        }
        // Integer ratios of source to target, taking the larger: 4000x3000 with targets 500 and
        // 1000 gives max(8, 3) = 8. Both targets must be above zero, or this division throws.
        int sampleSize = Math.max(sourceMinSize / targetMinSize,
                sourceMaxSize / targetMaxSize);
        // A ratio of 0 means the source is already smaller than the target, so decode at full
        // size; the decoder rounds other values down to a power of two.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        if(bitmapConfig != null){
            options.inPreferredConfig = bitmapConfig;
        }
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Always writes the same temp file as JPEG at quality 70, so each call replaces the previous
     * image. The file is returned even when the write failed, since errors are only printed.
     */
    public static File saveCompressedImage(Context context, Bitmap scaledBitmap) {
        File saveFile = getTempImageFile(context);
        if (saveFile == null) {
            return null;
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveFile;
    }

    private static File getTempImageFile(Context context) {
        return new File(context.getFilesDir(), TEMP_FILE_NAME);
    }

    /**
     * Must run once before either display method; the 20 MB memory cache and LIFO order make the
     * most recently requested images load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(720, 1280)
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, "bf8/pic")))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }


    public static void displayRoundedImage(String imgPath, Drawable errorRes, ImageView img){
        BfLog.debug(TAG, "setImageDrawableRoundByUrl: " + imgPath);
        Drawable errorDrawable = BF8Application.getAppContext().getResources().getDrawable(R.mipmap.head_img_bg_white);
        if(imgPath != null && !imgPath.equals("")){
            if(!(imgPath.startsWith("http://") || imgPath.startsWith("file://") || imgPath.startsWith("https://"))){
                imgPath = "file://" + imgPath;
            }
        }else{
            img.setImageDrawable(errorDrawable);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(errorDrawable)
                .showImageOnLoading(errorDrawable)
                .showImageForEmptyUri(errorDrawable)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(imgPath, img, options);
    }

    public static void displayImage(String imgPath, Drawable errorRes, ImageView img){
        BfLog.debug(TAG, "setImageDrawableRoundByUrl: " + imgPath);
        Drawable errorDrawable = BF8Application.getAppContext().getResources().getDrawable(R.drawable.gray);
        if(imgPath != null && !imgPath.equals("")){
            if(!(imgPath.startsWith("http://") || imgPath.startsWith("file://") || imgPath.startsWith("https://"))){
                imgPath = "file://" + imgPath;
            }
        }else{
            img.setImageDrawable(errorDrawable);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(errorDrawable)
                .showImageOnLoading(errorDrawable)
                .showImageForEmptyUri(errorDrawable)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(imgPath, img, options);
    }

}
