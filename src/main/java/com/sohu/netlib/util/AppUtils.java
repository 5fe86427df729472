/*
 * Launches the system install and uninstall screens through intents, and asks PackageManager and
 * ActivityManager whether a package has the system flag, whether a package owns the top task, and
 * which process name matches the current pid. The app's version name and code are cached in static
 * fields that loadPackageInfo fills together on first use, so later getter calls skip
 * PackageManager once a load has succeeded.
 */
package com.sohu.netlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class AppUtils {
	public static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * Returns true as soon as the install intent is sent, not when the install finishes; a path
	 * that is missing, is not a regular file or has zero length returns false and starts nothing.
	 */
	public static boolean installApk(Context context, String apkFilePath){
        boolean success = false;

	    Intent i = new Intent(Intent.ACTION_VIEW);
	    File apkFile = new File(apkFilePath);
	    if (apkFile != null && apkFile.exists() && apkFile.isFile() && apkFile.length() > 0) {
	        i.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
	        // NEW_TASK lets the activity start even when context is not an Activity.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);

	        success = true;
	    }

	    return success;
	}

	public static boolean uninstallApp(Context context, String packageName){
		boolean success = false;

		if (packageName != null && packageName.length() != 0) {
			// The delete action reads which app to remove from a URI of the form package: followed
			// by the name.
			Intent intent = new Intent(Intent.ACTION_DELETE, 
			        Uri.parse(new StringBuilder(32).append("package:").append(packageName).toString()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			success = true;
		}

		return success;
	}
	
	public static boolean isSelfSystemApp(Context context){
		if (context == null) {
			return false;
		}
		
		return isSystemApp(context, context.getPackageName());
	}

	public static boolean isSystemApp(Context context, String packageName){
		if (context == null) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		return isSystemPackage(pm, packageName);
	}

	/**
	 * A null manager, a null or empty name, or an unknown package each yield false; an unknown
	 * package also logs the NameNotFoundException.
	 */
	public static boolean isSystemPackage(PackageManager pm, String packageName){
		boolean rc = false;

		if (pm != null && packageName != null && packageName.length() != 0) {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
				if (appInfo != null) {
					rc = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
				}
			} catch (PackageManager.NameNotFoundException e) {
			    Logger.logException(TAG, e);
			}
		}

		return rc;
	}

	public static boolean isAppOnTop(Context context, String appPackage) {
		if (context == null || TextUtils.isEmpty(appPackage)) {
			return false;
		}

		boolean ret = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the most recent task and compares its top activity's package; any
		// exception while reading it leaves the result false.
		List<ActivityManager.RunningTaskInfo> lsTask = am.getRunningTasks(1);
		if (lsTask != null && lsTask.size() != 0) {
			try {
				ret = appPackage.equals(lsTask.get(0).topActivity.getPackageName());
			} catch (Exception e) {
			    Logger.logException(TAG, e);
			}
		}

		return ret;
	}

	private static String versionName;
	/**
	 * Reloads whenever StringUtils2.isEmpty reports the cached name empty, so a failed load is
	 * retried on the next call.
	 */
	public static String getVersionName(Context context) {
		if (StringUtils2.isEmpty(versionName)) {
			loadPackageInfo(context);
		}
		return versionName;
	}

	/**
	 * -1 marks a code not yet loaded; a failed load keeps it at -1 so the next call retries.
	 */
	private static int versionCode = -1;
	public static int getVersionCode(Context context) {
		if (versionCode == -1) {
			loadPackageInfo(context);
		}
		return versionCode;
	}

	private static void loadPackageInfo(Context context) {
		String pkgName = context.getPackageName();
		try {
			PackageManager pkgManager = context.getPackageManager();
			PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
			versionCode = pkgInfo.versionCode;
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    Logger.logException(TAG, e);
		}
	}

	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager amgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the name of the running process whose pid equals this process's pid, or null
		// when none matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : amgr.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
}
