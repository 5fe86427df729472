/*
 * Wraps Android storage queries: whether external storage is mounted, its path, free space on it,
 * and creation of the app folder named by ROOT. getAppDirectoryAbsolutePath builds on
 * getAppRootAbstolutePath, and both return null when storage is not mounted. The class has only
 * static members and cannot be instantiated.
 */
package com.dralatec.bf8.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {

	public final static String ROOT = "bf8";

	private SDCardUtils() {
		// Throwing here also stops reflective construction from producing an instance.
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * SD卡是否可用
	 * 
	 * @return true:SD卡可用 false：SD卡不可用
	 */
	public static boolean isSDCardEnable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * 获取SD卡路径
	 * 
	 * @return eg:/storage/emulated/0/
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator;
	}

	/**
	 * 获取 sd 卡剩余容量
	 *
	 * @return sd卡剩余容量 or 0
	 */
	public static long getSDCardAllSize() {
		// Stays 0 when storage is not mounted.
		long size = 0;
		if (isSDCardEnable()) {
			StatFs stat = new StatFs(getSDCardPath());
			@SuppressWarnings("deprecation")
			long availableBlocks = (long) stat.getAvailableBlocks() - 4;
			@SuppressWarnings("deprecation")
			long freeBlocks = stat.getAvailableBlocks();
			// Four blocks are held back from the count; for example, 1000 available blocks of 4096
			// bytes gives (1000 - 4) * 4096 = 4,079,616 bytes.
			size = stat.getBlockSize() * availableBlocks;
		}
		return size;
	}

	/**
	 * 获取指定路径所在空间的剩余可用容量字节数
	 *
	 * @param filePath
	 * @return 容量字节 sbyte
	 */
	public static long getFreeBytes(String filePath) {
		// 如果是sd卡的下的路径，则获取sd卡可用容量
		if (filePath.startsWith(getSDCardPath())) {
			// Any path under external storage, such as /storage/emulated/0/bf8/a.mp4, is measured
			// at the storage root, and every other path is measured on the data partition;
			// filePath must not be null.
			filePath = getSDCardPath();
		} else {// 如果是内部存储的路径，则获取内存存储的可用容量
			filePath = Environment.getDataDirectory().getAbsolutePath();
		}
		StatFs stat = new StatFs(filePath);
		// Same four-block reserve as getSDCardAllSize.
		long availableBlocks = (long) stat.getAvailableBlocks() - 4;
		return stat.getBlockSize() * availableBlocks;
	}

	/**
	 * 获取系统存储路径
	 *
	 * @return Environment.getRootDirectory()
	 */
	public static String getRootDirectoryPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}

	/**
	 * 获取应用程序根目录 eg:/storage/emulated/0/bf8，SD卡不可用时返回null
	 *
	 * @return
	 */
	public static String getAppRootAbstolutePath() {
		String directoryPath = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

		} else {
			File file = Environment.getExternalStorageDirectory();
			directoryPath = file + File.separator + ROOT;
			File rootDire = new File(directoryPath);
			// Creates the folder, with any parents, when it is missing or is not a directory; the
			// path is returned whether or not creation succeeds.
			if (!rootDire.exists() || !rootDire.isDirectory()) {
				rootDire.mkdirs();
			}
			directoryPath = rootDire.getAbsolutePath();
		}
		return directoryPath;
	}

	/**
	 * 获取应用的文件目录绝对路径,如文件缓存。SD卡不可用时返回null
	 * 
	 * @param dir
	 *            文件夹路径
	 * @return 返回/storage/emulated/0/bf8/参数dir 指定目录全路径
	 */
	public static String getAppDirectoryAbsolutePath(String dir) {
		String directoryPath = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

		} else {
			// dir is appended with no separator, so it should begin with one: "/cache" gives
			// /storage/emulated/0/bf8/cache.
			directoryPath = getAppRootAbstolutePath() + dir;
			File rootDire = new File(directoryPath);
			if (!rootDire.exists()) {
				rootDire.mkdirs();
			} else if (!rootDire.isDirectory()) {
				rootDire.mkdirs();
			}
			directoryPath = rootDire.getAbsolutePath();
		}
		return directoryPath;
	}

	/**
	 * 获取/bf8/应用程序目录。
	 * 
	 * @param dir
	 *            文件夹名称
	 * @return eg:/bf8/指定目录全路径
	 */
	public static String getAppDierectoryPath(final String dir) {
		// The call creates the folder; its result is then replaced by a path relative to the
		// storage root, so "/cache" yields "bf8/cache" with no leading separator.
		String path = getAppDirectoryAbsolutePath(dir);
		path = ROOT + dir;
		return path;
	}

}
