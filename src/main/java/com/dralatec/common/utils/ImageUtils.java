/*
 * Bitmap helpers that decode files, resources and byte arrays at reduced size, crop and scale to a
 * target size or a round shape, convert between Bitmap, Drawable and PNG bytes, fetch images over
 * HTTP, and set up Universal Image Loader for views. The decoders share a two-pass pattern: a
 * bounds-only decode fills outWidth and outHeight, a sample-size helper turns those into a factor,
 * and a second decode allocates only the reduced pixels. initImageLoader configures the
 * ImageLoader singleton that displayRoundedImage and displayImage use, so it has to run before
 * either of them.
 */
package com.dralatec.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 常用的图片转换相关工具
 *
 * Static helpers for converting, downloading, decoding, scaling and cropping bitmaps. Most methods
 * return null on missing input or OutOfMemoryError instead of throwing.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();


    /**
     * Fixed name in the app files directory, so each saveCompressedImage call overwrites the
     * previous compressed image.
     */
    private static final String TEMP_FILE_NAME = "temp_compress_image.jpg"; // 压缩后的图片临时文件名


    /** 根据指定大小,解码出一个圆形的图片 */
    public static Bitmap decodeCircleBitmap(File f, int targetSize){
        String pic = f.getAbsolutePath();
        // With targetSize given as both targets, the sample factor comes from the longer side,
        // e.g. 1000x3000 with target 200 gives 3000/200 = 15. The shorter side can then fall below
        // targetSize, and toCircleBitmap scales it back up.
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
        // Center-crops to a square on the shorter side, e.g. 300 wide by 500 high gives
        // heightOffset 100 and keeps rows 100 to 399.
        if(height > width){
            int heightOffset = (height - width) / 2;
            compressed = Bitmap.createBitmap(bitmap, 0, heightOffset, width, width);
        }else if(height < width){
            int widthOffset = (width - height) / 2;
            compressed = Bitmap.createBitmap(bitmap, widthOffset, 0, height, height);
        }
        Bitmap scaled = compressed;
        // The square is resized only when it differs from targetSize, in either direction.
        if(compressed.getWidth() != targetSize || compressed.getHeight() != targetSize){
            scaled = Bitmap.createScaledBitmap(compressed, targetSize, targetSize, true);
        }
        // ARGB_8888 is needed because the pixels outside the circle must stay transparent.
        Bitmap output = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is drawn opaque with the default paint. Its alpha becomes the mask for the
        // SRC_IN pass that follows.
        canvas.drawCircle(scaled.getWidth() / 2, scaled.getHeight() / 2,
                scaled.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, which gives the round
        // result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, rect, rect, paint);
        // The input and the intermediate bitmaps are recycled, so the caller must not use the
        // bitmap it passed in after this call.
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
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        final int origWidth = options.outWidth;
        final int origHeight = options.outHeight;
        // In both orientations sourceMinSize ends up holding the longer side and sourceMaxSize the
        // shorter one. For 1000x3000 or 3000x1000 with targets 200 and 400, the factor is
        // max(3000/200, 1000/400) = 15.
        int sourceMinSize = origWidth;
        int sourceMaxSize = origHeight;
        if(options.outHeight > options.outWidth){
            sourceMinSize = origHeight;
            sourceMaxSize = origWidth;
        }
        // Integer division gives 0 when the image is smaller than both targets, which is why it is
        // clamped to 1 below. A zero target throws ArithmeticException.
        int sampleSize = Math.max(sourceMinSize / targetMinSize,
                sourceMaxSize / targetMaxSize);
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        if(bitmapConfig != null){
            options.inPreferredConfig = bitmapConfig;
        }
        // This second decode uses the same options with inJustDecodeBounds cleared, so it
        // allocates the reduced bitmap.
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to the single temp file and returns that file. Write
     * and close errors are only printed, so the returned file can exist while being incomplete.
     */
    public static File saveCompressedImage(Context context, Bitmap scaledBitmap) {
        File saveFile = getTempImageFile(context);
        if (saveFile == null) {
            return null;
        }
        // The old temp file is removed before the stream reopens the same path.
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
     * Sets four loader threads and LIFO order, so the most recently requested images load first.
     * It also sets a 20 MB LRU memory cache that holds decoded images up to 720x1280, and a
     * size-unlimited disk cache under the app's own cache directory "bf8/pic" with MD5 file names.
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


    /**
     * The placeholder is always the app's white head-image drawable. It is used for loading,
     * failure and empty URIs, and each loaded image is shown through RoundedBitmapDisplayer.
     */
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
        // RGB_565 halves memory per pixel compared with ARGB_8888. Caching in both memory and on
        // disk lets a repeated path skip the network or file read.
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

    /**
     * Same flow as displayRoundedImage, but with the gray drawable as placeholder and the loader's
     * default displayer, so images keep their square corners.
     */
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
    
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }
        byte[] photo = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        photo = baos.toByteArray();
        return photo;
    }
    
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if(bytes == null || bytes.length == 0) {
            return null;
        }
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }
    
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        // Only BitmapDrawable is supported; any other Drawable subclass throws ClassCastException
        // here. The result is the bitmap the drawable holds.
        BitmapDrawable d = (BitmapDrawable) drawable;
        bitmap = d.getBitmap();
        return bitmap;
    }
    
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }
        Drawable drawable = null;
        drawable = new BitmapDrawable(bitmap);
        return drawable;
    }
    
    public static byte[] drawableToBytes(Drawable drawable) {
        // Null flows through both steps, so a null drawable yields null bytes.
        return bitmapToBytes(drawableToBitmap(drawable));
    }
    
    public static Drawable bytesToDrawable(byte[] bytes) {
        return bitmapToDrawable(bytesToBitmap(bytes));
    }
    
    /**
     * Returns an open HTTP input stream, or null after logging a malformed URL or an I/O error.
     * The caller owns the stream and must close it.
     */
    public static InputStream openUrlStream(String urlString, int timeout) {

        InputStream InputStream = null;

        URL url;
        HttpURLConnection httpConnection;
        try {
            url = new URL(urlString);
            httpConnection = (HttpURLConnection)url.openConnection();
            // Only the read timeout is set, and only for a positive value. Zero or a negative
            // value leaves the connection's default read timeout.
            if(timeout > 0)httpConnection.setReadTimeout(timeout);
            InputStream = httpConnection.getInputStream();
        } catch (MalformedURLException e) {
            closeQuietly(InputStream);
            LogUtils2.error("MalformedURLException occurred. ", e.getMessage());
        } catch (IOException e) {
            closeQuietly(InputStream);
            LogUtils2.error("IOException occurred. ", e.getMessage());
        }
        
        return InputStream;
    }

    public static Drawable loadDrawableFromUrl(String urlString, int timeout) {
        
        InputStream inputStream = openUrlStream(urlString, timeout);
        
        // The stream is closed right after decoding, so the whole image is read inside this call.
        Drawable drawable = Drawable.createFromStream(inputStream, "src");
        
        closeQuietly(inputStream);

        return drawable;
    }
    
    public static Bitmap loadBitmapFromUrl(String urlString, int timeout) {
        
        InputStream inputStream = openUrlStream(urlString, timeout);
        
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        
        closeQuietly(inputStream);

        return bitmap;
    }
    
    /**
     * Turns a close failure into an unchecked RuntimeException, so the load methods can throw even
     * after decoding succeeded.
     */
    private static void closeQuietly(InputStream inputStream) {
        if(inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            }
        }
    }
    
    /**
     * 优化图片读取
     */
    public static Bitmap decodeResource(Context context, int resLoadId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options Options = new BitmapFactory.Options();
            // The resource is decoded at full size in ARGB_8888 with no sampling. An
            // OutOfMemoryError is logged and null is returned.
            Options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resLoadId, Options);
        } catch (OutOfMemoryError ce) {
            LogUtils2.error(TAG, "", ce);
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // Zero sizes pass this check. Any IllegalArgumentException or OutOfMemoryError from
        // scaling ends as null below.
        if (bitmap == null || dstWidth < 0 || dstHeight < 0) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        } catch (OutOfMemoryError e) {
        } catch (IllegalArgumentException e) {
        }
        return null;
    }

    /**
     * 从文件读取bitmap，实现了 OOM的优雅控制！
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        // Defaults to RGB_565, which needs two bytes per pixel.
        return decodeSampledFile(file, reqWidth, reqHeight, Bitmap.Config.RGB_565);
    }
    
    /**
     * 从文件读取bitmap，实现了 OOM的优雅控制！
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight, Bitmap.Config inPreferredConfig) {
        Bitmap bitmap = null;
        // A null or missing file returns null before any decode is attempted.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = inPreferredConfig;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError ce) {
            LogUtils2.error(TAG, "getBitmapFromFile OutOfMemoryError :", ce);
        } catch (IllegalArgumentException ce) {
            LogUtils2.error(TAG, "getBitmapFromFile IllegalArgumentException :", ce);
        }
        return bitmap;
    }

    /**
     * 从byte数组读取bitmap，实现了 OOM的优雅控制！
     */
    public static Bitmap decodeSampledBytes(byte[] data, int reqWidth, int reqHeight) {
        // The data array must not be null: data.length would throw a NullPointerException, and
        // that is not one of the caught types.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError ce) {
            LogUtils2.error(TAG, "getBitmapFromByteArray OutOfMemoryError :", ce);
        } catch (IllegalArgumentException ce) {
            LogUtils2.error(TAG, "getBitmapFromByteArray IllegalArgumentException :", ce);
        }
        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps each sampled side above its request. For
     * 4000x3000 with a 1000x1000 request, the half sizes are 2000 and 1500. Factor 2 passes the
     * check (1500 > 1000), factor 4 fails (750), so the result is 2, which decodes to 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // With both requests at or below zero, no sampling is wanted. If only one of them is at or
        // below zero, that side never stops the loop, so the other side alone decides the factor.
        if (reqWidth <= 0 && reqHeight <= 0) {
            return 1;
        }
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // The loop doubles the factor only while both halved sides still exceed their
            // requests. The stop point is therefore the first factor whose double would bring
            // either side to or below its request.
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    /**
     * 从byte数组读取bitmap，实现了 OOM的优雅控制！
     */
    public static Bitmap decodeSampledBytes(byte[] data, int reqSize) {
        // Targets the longer side only, with a plain integer factor instead of a power of two. The
        // data array must not be null.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqSize);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError ce) {
            LogUtils2.error(TAG, "getBitmapFromByteArray OutOfMemoryError :", ce);
        } catch (IllegalArgumentException ce) {
            LogUtils2.error(TAG, "getBitmapFromByteArray IllegalArgumentException :", ce);
        }
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        int max = Math.max(options.outWidth, options.outHeight);

        // Integer division, e.g. a 3000-pixel longer side with reqSize 1000 gives 3, and 2500
        // gives 2. An image smaller than reqSize gives 0, which becomes 1. A reqSize of 0 throws
        // ArithmeticException.
        int inSampleSize = max / reqSize;
        if (inSampleSize == 0) {
            inSampleSize = 1;
        } else {
            if (inSampleSize > 1) {
                if (max > reqSize && (max / inSampleSize) < reqSize) {
                    inSampleSize -= 1;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Scales the bitmap so its shorter side relative to the target fits, then cuts the centered
     * width:height window. The result can be the same object as the input, which matters before
     * recycling either one.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        Bitmap cropped = null;
        try {
            if (bitmap == null || width <= 0 || height <= 0 || bitmap.getHeight() <= 0
                    || bitmap.getWidth() <= 0) {
                return null;
            }
            // 原始图片的宽和高
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();

            // 如果原始图片大小能和预设大小完全匹配，直接返回原始图片
            if (srcWidth == width && srcHeight == height) {
                return bitmap;
            }

            // 原始图片和裁剪后图片的长宽比相同，原始为缩放比例，不需要裁剪了
            if (width * srcHeight == height * srcWidth) {
                // Same aspect ratio: the bitmap is only ever scaled down, so a target larger than
                // the source returns the original unchanged.
                return width < srcWidth ? Bitmap.createScaledBitmap(bitmap, width, height, true)
                        : bitmap;
            }
            int scaledWidth = 0;
            int scaledHeight = 0;
            // Here the target is relatively wider than the source, so the width is fitted and the
            // extra height is cropped later. In the other branch, e.g. 400x300 into 200x200, the
            // height is fitted: 266x200, then a 200x200 crop at x = 33.
            if (width * srcHeight > height * srcWidth) { // 目标比较胖
                if (width < srcWidth) { //目标小于原始宽度
                    scaledHeight = width * srcHeight / srcWidth;
                    scaledWidth = width;
                }
            } else { //目标比较瘦
                if(height < srcHeight){ //目标小于原来的高度
                    scaledWidth = height * srcWidth / srcHeight;
                    scaledHeight = height;

                }
            }
            // When the target exceeds the source on the fitted side, no scaling happens. For
            // 100x100 into 200x150 the crop is then 100x75: same aspect as the target, but not
            // enlarged.
            if(scaledWidth != 0 && scaledHeight != 0){
                //缩放以满足裁剪
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            if (bitmap != null) {
                // 计算裁剪坐标的x,y, cropWidth和cropHeight的值
                int cropWidth = 0;
                int cropHeight = 0;
                int cropX = 0;
                int cropY = 0;

                srcWidth = bitmap.getWidth();
                srcHeight = bitmap.getHeight();

                if (width > 0 && height > 0) {
                    // Compares aspect ratios by cross-multiplying. A source relatively taller than
                    // the target keeps its full width and is trimmed top and bottom; otherwise it
                    // keeps its full height and is trimmed at the sides.
                    if (srcWidth * height < srcHeight * width) {
                        cropWidth = srcWidth;
                        cropHeight = srcWidth * height / width;
                        cropX = 0;
                        cropY = (srcHeight - cropHeight) / 2;
                    } else {
                        cropHeight = srcHeight;
                        cropWidth = srcHeight * width / height;
                        cropX = (srcWidth - cropWidth) / 2;
                        cropY = 0;
                    }
                }
                // With both offsets at 0, the bitmap is returned as is. This also happens when the
                // offset rounds down to 0, e.g. a side that is only one pixel longer than the
                // crop.
                if (cropX != 0 || cropY != 0) {
                    cropped = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
                } else {
                    cropped = bitmap;
                }
            } else {
                cropped = null;
            }
        } catch (OutOfMemoryError e1) {
            LogUtils2.error(TAG, "getCenterInBitmap OutOfMemoryError :", e1);
        }
        return cropped;
    }


    /**
     * Returns a new ARGB_8888 circle whose diameter is the shorter side. The input bitmap is left
     * unrecycled, unlike in toCircleBitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
       if(bitmap == null){
           return null;
       }
       Bitmap newBitmap = null;
       int mW = bitmap.getWidth();
       int mH = bitmap.getHeight();
       float srcRight = 0;
       float srcBottom = 0;
       float dstRight = 0;
       float dstBottom = 0;
       float srcLeft = 0;
       float srcTop = 0;
       float r = 0;
       
       // For a portrait or square source, the top square is used and not a vertically centered
       // one. For 200x300 that means rows 0 to 199.
       if(mW <= mH){
           r = mW >> 1;
           srcLeft = 0;
           srcTop = 0;
           srcRight = mW;
           srcBottom = mW;
           dstRight = mW;
           dstBottom = mW;
           mH = mW;
       }else{
           //这种情况下，截取原图中像素值
           r = mH >> 1;
           // A landscape source is centered horizontally, e.g. 300x200 gives srcLeft 50, srcRight
           // 250, and a 200x200 output with radius 100.
           srcLeft = (mW - mH) >> 1;
           srcTop = 0;
           srcRight = mW - srcLeft;
           srcBottom = mH;
           dstRight = mH;
           dstBottom = mH;
           mW = mH;
           //当前mW == mH
       }
       try{
           //创建新的矩形
           newBitmap = Bitmap.createBitmap(mW,mH,Bitmap.Config.ARGB_8888);
           Canvas canvas = new Canvas(newBitmap);
           final Paint paint = new Paint();
           final Rect src = new Rect((int)srcLeft, (int)srcTop, (int) srcRight, (int) srcBottom);
           final Rect dst = new Rect(0, 0, (int) dstRight, (int) dstBottom);
           final RectF dstF = new RectF(dst);
           //启抗锯齿
           paint.setAntiAlias(true);
           //填充透明
           canvas.drawARGB(0, 0, 0, 0);
           // Only the alpha of this color matters, since SRC_IN keeps the bitmap's own color where
           // the mask is opaque.
           final int color = 0xff424242;
           //填充背景
           paint.setColor(color);
           //画圆角恢复
           canvas.drawRoundRect(dstF, r, r, paint);
           paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
           canvas.drawBitmap(bitmap, src, dst, paint);
       }catch (OutOfMemoryError e) {
           System.gc();
           return null;
       } catch (Throwable e1) {
           System.gc();
           return null;
       }
       return newBitmap;
   }

}
