/*
 * Runs process-wide startup in onCreate, which fills the static context, instance and screen
 * fields, then initializes device info, library logging, screen metrics, the network engine, image
 * loading, share platform keys and the base directory. Only the process whose name matches the
 * package name goes on to bind the upload service, prepare the native player and start the device
 * capability query. The query's result comes back through the presenter view callbacks, which
 * store the H.265 value in ConfigPreferences. Push setup and the image loader configuration run in
 * every process.
 */
package com.dralatec.bf8;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.presenter.H265TypePresenter;
import com.dralatec.bf8.presenter.H265TypeView;
import com.dralatec.bf8.model.bean.H265typtData;
import com.dralatec.bf8.model.bean.PushData;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.NetworkEngine;
import com.prirotor.scaleview.ScaleUtils;
import com.sohu.player.CPUInfo;
import com.sohu.player.DLog;
import com.sohu.player.DecSohuBinaryFile;
import com.sohu.player.SohuMediaPlayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BF8Application extends Application implements H265TypeView{
    private static final String TAG = BF8Application.class.getSimpleName();
    /**
     * 1,048,576 bytes, used as the lower bound for the image memory cache.
     */
    private static final int ONE_MEGABYTE = 1024 * 1024;
	/**
	 * Defaults used until initScreenSize overwrites them; after that screenHeight always holds the
	 * larger side and screenWidth the smaller.
	 */
	public static int screenWidth = 720;
    public static int screenHeight = 1280;
    /**
     * Computed when the class loads; onCreate creates this directory if it does not exist.
     */
    public static String baseDir = Environment.getExternalStorageDirectory() + "/bf8/";
    /**
     * Both stay null until onCreate sets them, so getAppContext and getInstance return null before
     * then.
     */
    private static Context appContext = null;
    private static BF8Application instance;
    /**
     * Created only in the main process, so it stays null in other processes.
     */
    private H265TypePresenter deviceReporter;
    @Override
    public void onCreate() {
        super.onCreate();
        initHooks();
        // Set before the remaining startup steps, so anything those steps reach through
        // getAppContext or getInstance sees non-null values.
        appContext = getApplicationContext();
        instance = this;
        DeviceInfo.getInstance().init(appContext);
        AppFlags.configureLibraries();
        Log.i(TAG,"---onCreate=== this ? " + this);
        MobclickAgent.openActivityDurationTrack(false);
        UploadManager.cleanOldDataAsync(appContext);
        initScreenSize();
        ScaleUtils.initialize(this);
        NetworkEngine.getInstance().init(this, true);
        DeviceInfo.getInstance().initGid(appContext);
        LogUtils2.info("NetworkEngine initialize==============");
        ImageUtils.initImageLoader(this);
        
        //分享平台配置各平台id
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");//qq，腾讯appid
        
        PlatformConfig.setAlipay("YOUR_ALIPAY_APP_ID");
        
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdir();
        }
        String packageName = this.getPackageName();
        // May be null when the running-process list is empty or lacks this pid; the check below
        // treats that as not the main process.
        String processName = getCurrentProcessName(this.getApplicationContext());
        UploadSpHelper uploadSpHelper = new UploadSpHelper(this);
        // Both mobile-network tip preferences are reset to false on every launch, in every
        // process.
        ConfigPreferences.setMobileUploadTip(this.getApplicationContext(), false);
        ConfigPreferences.setMobilePlayTip(this.getApplicationContext(), false);
        // 仅在主进程中初始化上传服务和播放器
        if (processName != null && processName.equalsIgnoreCase(packageName)){
            UploadServiceManager.getInstance().bindService(null);
            // Decoding runs before the native libraries are loaded, and its failures are caught,
            // so startup continues even if decoding throws.
            decodeSohuBinary();
            SohuMediaPlayer.loadSo();
            if (SohuMediaPlayer.isSupportSohuPlayer()) {
                DLog.setDLog(AppFlags.isExperimentalFeature());

            }
            // Runs after the player library is loaded, since it reads the player version code.
            initDeviceReporter();
        }
        initImageLoader();
        
        initPush();
    }
    
    /**
     * Sends three strings to the presenter: the CPU description with spaces and commas replaced by
     * '-', manufacturer_model and the player version with spaces and commas replaced by '_'. For
     * example, manufacturer "Acme" and model "X 1,2" give "Acme_X_1_2". Results arrive at
     * showH265Data or showH265Error.
     */
    private void initDeviceReporter(){
        deviceReporter = new H265TypePresenter();
        deviceReporter.setView(this);
        deviceReporter.initNet();
        String key = CPUInfo.getInstance().getInfomation().replaceAll(" ", "-").replaceAll(",", "-");
        String value = (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll(" ", "_").replaceAll(",", "_");
        String value2 = SohuMediaPlayer.getInstance().getSohuPlayerVersionCode().replaceAll(" ", "_").replaceAll(",", "_");
        deviceReporter.loadH265Data(key, value, value2);
    }
    
    /**
     * 解码SBF文件
     */
    private void decodeSohuBinary() {
        // Catching Error as well as Exception also covers failures such as a missing native
        // library; either one is only printed.
        try {
            DecSohuBinaryFile.dec2SBF(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }
    
    private void initHooks() {
    }
    
    /**
     * Configures push: at most 10 notifications shown, notification sound on, a handler for custom
     * click actions, and a registration whose callbacks only log.
     */
    private void initPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDisplayNotificationNumber(10);//配置通知消息显示条数
		
		// sdk开启通知声音
		mPushAgent.setNotificationPlaySound(1); 
		
		// Copies the recognized extra keys (action, h5_url, pic, title, activity_id, vid) into a
		// PushData and ignores other keys, then opens HomeActivity with it under the bundle key
		// "PushData".
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				PushData pushData = new PushData();
				for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
			        String key = entry.getKey();
			        String value = entry.getValue();
			        LogUtils2.debug(TAG, "KEY=" + key);
			        LogUtils2.debug(TAG, "value=" + value);
			        if(key.equals("action")){
			        	pushData.setAction(value);
			        }
			        if(key.equals("h5_url")){
			        	pushData.setH5_url(value);
			        }
			        if(key.equals("pic")){
			        	pushData.setPic(value);
			        }
			        if(key.equals("title")){
			        	pushData.setTitle(value);
			        }
			        if(key.equals("activity_id")){
			        	pushData.setActivity_id(value);
			        }
			        if(key.equals("vid")){
			        	pushData.setVid(value);
			        }
			    }
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				// Required because the activity is started from a non-Activity context; without a
				// new task Android refuses the launch.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PushData", pushData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};	
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				UmLog.i(TAG, "device token: " + deviceToken);
				LogUtils2.debug(TAG, "deviceToken =" + deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
				UmLog.i(TAG, "register failed: " + s + " " + s1);
				LogUtils2.debug(TAG, "register failed: " + s + " " + s1);
			}
		});
	}  
    

	//初始化图片缓存加载框架
    private void initImageLoader() {
        
        // Memory cache gets one eighth of the heap limit, but at least 1 MB. For example, a 256 MB
        // limit gives 32 MB, while a 4 MB limit gives 512 KB, which is raised to 1 MB.
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        LogUtils2.debug(TAG, "Runtime.getRuntime().maxMemory():" + maxHeapSize);
        long cacheSize = (int) (maxHeapSize / 8);
        if (cacheSize < ONE_MEGABYTE) {
            cacheSize = ONE_MEGABYTE;
        }
        LogUtils2.debug(TAG, "cacheSize:" + cacheSize);

        // Default options cache every image in memory and on disk and scale it to the exact target
        // size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        LRULimitedMemoryCache memoryCache = new LRULimitedMemoryCache(
                (int) cacheSize);
        // Two loader threads, a disk cache capped at 256 files and an LRU memory cache with the
        // size computed above.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPoolSize(2).memoryCacheSize((int) cacheSize)
                .memoryCache(memoryCache).diskCacheFileCount(256)
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);

    }
    
    public static BF8Application getInstance() {
        return instance;
    }

    /**
     * @return the appContext
     */
    public static Context getAppContext() {
        return appContext;
    }
    
    /**
     * Finds the entry whose pid equals this process's pid and returns its name; returns null if
     * the list is null or empty or has no match.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapis = mActivityManager.getRunningAppProcesses();
        if(rapis==null || rapis.size()<=0) return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : rapis) {
             if (appProcess.pid == pid) {
                  return appProcess.processName;
             }
        }
        return null;
   }

    /**
     * 获取屏幕的宽和高
     */
    protected void initScreenSize() {
        // Sorts the metrics so height is the larger side whatever the current orientation: a
        // 1920x1080 landscape display gives screenHeight 1920 and screenWidth 1080.
        // LayoutConstants is then initialized from that width.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > dm.widthPixels) {
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        } else {
            screenHeight = dm.widthPixels;
            screenWidth = dm.heightPixels;
        }
        LogUtils2.info(TAG, "mScreenHeight * mScreenWidth ?" + screenHeight
                + " * " + screenWidth);
        // initialize the layout constants
        LayoutConstants.initialize(getApplicationContext(), screenWidth);
    }
    
    @Override
    public void showH265Data(H265typtData data) {
        // The general value is only logged; only the H.265 value is saved to preferences.
        int value = data.getValue();
        int value_H265 = data.getValue265();
        ConfigPreferences.setH265Type(getApplicationContext(), value_H265);
        LogUtils2.debug(TAG + "_H265", "VALUE_H265=" + value + ",,,,,,value_H265 =" + value_H265);
    }

    @Override
    public void showH265Error() {
        // On error only a log line is written, so any stored H.265 setting stays as it was.
        LogUtils2.debug(TAG, "error!!!!!");
    }
    
}
