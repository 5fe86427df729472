/*
 * Persists each UploadPingbackInfo as a Java-serialized file in an "upload_pingback" folder under
 * the app's external files directory, and names every file by the info's log time. initContext
 * must run before any other method, because the directory lookup reads the stored context. Saving,
 * listing and deleting all resolve the same directory and naming rule. A file written by
 * savePingbackInfo is therefore read back by getPingbackInfoList and removed by
 * deletePingbackInfo.
 */
package com.sohu.uploadsdk.pingback;

import android.content.Context;
import android.os.Environment;

import com.sohu.uploadsdk.model.UploadPingbackInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PingbackFileManager {

	private static final String DOWNLOADED_FILE_NAME_LIST_FILE = "downloaded_file_name_file";

	private static final String DOWNLOAD_TASK_INFO_LIST_FILE_NAME = "d_t_i_l_file";
	private static final String MUSIC_DIR_NAME = "upload_pingback";//pingback文件存放目录
	private static Context mContext;

	public static void initContext(Context context) {
		mContext = context;
	}

	//如果获取不到返回null，否则就返回有用路径
	public static File getUploadPingbackDir() {
		File child = null;
		// The directory is only returned while external storage is mounted; otherwise the method
		// returns null, which getPingbackInfoFiles checks for.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 得到根目录
			File dir = mContext.getExternalFilesDir(null);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			child = new File(dir, MUSIC_DIR_NAME);
			if (!child.exists()) {
				child.mkdir();
			}
			return child;
		}
		return child;
	}

	//获取pingback信息存放的文件名，用于存储对象到本地
	public static String getPingbackInfoFilePath(UploadPingbackInfo info) {
		File storePath = getUploadPingbackDir();
		// The log time is the file name, so two infos with the same log time share one file, and a
		// later save overwrites the earlier one.
		return new File(storePath, info.getLogtime()).getAbsolutePath();
	}

	//获取pingback 文件的列表
	public static File[] getPingbackInfoFiles() {
		File fileDir = getUploadPingbackDir();
		if (fileDir == null) {
			return null;
		}
		return fileDir.listFiles();
	}

	//获取pingback info对象的列表
	public static ArrayList<UploadPingbackInfo> getPingbackInfoList() {
		// Always returns a list, which is empty when the folder is unavailable or holds nothing
		// readable.
		ArrayList<UploadPingbackInfo> infoList = new ArrayList<UploadPingbackInfo>();
		File[] files = getPingbackInfoFiles();
		if (files != null && files.length > 0) {//文件列表不为空
			for (File file : files) {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(file);
					ois = new ObjectInputStream(fis);
					// A file that can't be opened or deserialized is logged and skipped, so one
					// bad file doesn't stop the others from loading.
					UploadPingbackInfo info = (UploadPingbackInfo) ois.readObject();
					infoList.add(info);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ois != null) {
						try {
							ois.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		return infoList;
	}

	//将pingback信息保存到文件中
	public static void savePingbackInfo(UploadPingbackInfo info) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(getPingbackInfoFilePath(info));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(info);
			oos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//最后关闭fos
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	//删除某个pingback信息对应的文件
	public static void deletePingbackInfo(UploadPingbackInfo info) {
		File fileDir = getUploadPingbackDir();
		// Rebuilds the same name that savePingbackInfo used, so only the file for this exact log
		// time is removed.
		File file = new File(fileDir, info.getLogtime());
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
