/*
 * Locates the app's storage folders under the external storage camera directory, creating each on
 * demand. Every directory getter goes through getAppDir, so all folders share one parent. It also
 * builds file names from an MD5 hex digest of the current time plus a random suffix.
 */
package com.dralatec.bf8.videoedit.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class StorageHelper {

    public static final String TAG = "StorageEngine";
    public static final String LOG_DIR_NAME = "qllog";

    /**
     * Created lazily with the fixed seed 86, so each process draws the same sequence of suffixes.
     */
    static Random random;

    /**
     * 生成唯一的文件名：当前时间的MD5加随机数后缀
     *
     * @return 生成格式化的文件名
     */
    public static synchronized String generateUniqueName() {
        // Calls in the same millisecond hash to the same 32 hex characters, leaving only the 0–99
        // suffix to tell them apart. The suffix is not padded, so names are 33 or 34 characters
        // long.
        String timestamp = md5Hex(Long.toString(System.currentTimeMillis()));
        //拼接一个随机数
        return timestamp + nextRandomSuffix();
    }

    /**
     * @return 生成随机后缀数字
     */
    public static int nextRandomSuffix() {
        if (random == null) {
            random = new Random(86);
        }
        return random.nextInt(100);
    }

    /**
     * Integer.toHexString drops a leading zero, so one is added for bytes below 0x10: 0x0A becomes
     * "0a", keeping two characters per byte and 32 in all. Returns null if the digest or encoding
     * is unavailable.
     */
    public static String md5Hex(String string) {
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            if ((b & 0xFF) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }


    /**
     * A null or empty name returns null after a debug log; otherwise the File sits directly in the
     * app directory and is not created here.
     */
    public static synchronized File getDownloadFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File parent = getAppDir();
            return parent != null ? new File(parent, fileName) : null;
        } else {
            Log.d(TAG, "StorageEngine.getDownloadFile()  forderName or fileName is empty!");
            return null;
        }
    }

    /**
     * @return 获取应用目录（相机目录下）
     */
    public static File getAppDir() {
        // The result of mkdirs is ignored, so the returned File may not exist if creation failed.
        File parent = new File(getCameraDir() + File.separator + "qianliyan");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent;
    }

    public static String getCameraDir() {
        // Built by string concatenation on the external storage root, so it is never null.
        String pparent = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        return pparent;
    }

    /**
     * 获取图片存储目录（应用目录下）
     */
    public static String getPicturesDir() {
        // Each subfolder getter builds on getAppDir and returns an absolute path, creating the
        // folder on first use.
        File parent = new File(getAppDir(), "qianliyanpictures");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent.getAbsolutePath();
    }

    /**
     * 获取音频存储目录（应用目录下）
     */
    public static String getAudiosDir() {
        File parent = new File(getAppDir(), "audios");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent.getAbsolutePath();
    }

    public static String getLogDir() {
        File parent = new File(getAppDir(), LOG_DIR_NAME);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        return parent.getAbsolutePath();
    }

}
