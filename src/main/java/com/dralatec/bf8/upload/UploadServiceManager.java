/*
 * Process-wide holder for a bound UploadService. The first bindService call binds with
 * BIND_AUTO_CREATE using the application context. The connection callback then caches the service
 * and hands it to the stored listener. Later calls get the cached service at once until the system
 * reports a disconnect; that clears it, so the next call binds again.
 */
package com.dralatec.bf8.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dralatec.bf8.BF8Application;
import com.dralatec.common.utils.LogUtils2;

public class UploadServiceManager {

    private final static String TAG = UploadServiceManager.class.getSimpleName();

    private static volatile UploadServiceManager instance = null;

    private UploadService uploadService = null;
    private ServiceBindListener bindListener;
    private Context context;

    private UploadServiceManager(){
    }

    /**
     * The method-level lock serializes all callers, and the application context is stored before
     * the instance is returned. As a result, bindService never sees an instance without a context.
     */
    public static synchronized UploadServiceManager getInstance() {
        if (instance == null) {
            synchronized (UploadServiceManager.class) {
                if (instance == null) {
                    instance = new UploadServiceManager();
                    instance.context = BF8Application.getAppContext();
                }
            }
        }
        return instance;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils2.debug(TAG, "onServiceConnected service ? " + service.toString());
            // Only a binder of this local type yields the service object; any other binder is
            // ignored and the listener is not called.
            if (service instanceof UploadService.UploadBinder) {
                UploadService.UploadBinder uploadServiceBinder = (UploadService.UploadBinder) service;
                uploadService = uploadServiceBinder.getService();
                // The listener is kept after this callback, so a later reconnect delivers the new
                // service object to it again.
                if (bindListener != null) {
                    bindListener.onUploadServiceBound(uploadService);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG,"onServiceDisconnected");
            uploadService = null;

        }
    };

    /** ......................................业务接口..........................................*/

    /**
     * 尝试绑定Service，如果Service已经启动则直接回调<code>onUploadServiceBound()</code>方法
     */
    public void bindService(ServiceBindListener listener){
        Log.i(TAG, "bindService");
        // While no service is cached, each call issues a bind request. A null listener does not
        // replace one already stored, so the earlier caller still gets the callback.
        if (uploadService == null) {
            if (context != null) {
                Intent intent = new Intent(context, UploadService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (listener != null) {
                    this.bindListener = listener;
                }
            }
        } else {
            if (listener != null) {
                listener.onUploadServiceBound(uploadService);
            }
        }
    }

    /**
     * 获取已经启动的上传服务
     */
    public UploadService getUploadService() {
        return uploadService;
    }

    /** ......................安卓组件接口...............................*/

    /**
     * 上传服务绑定结果监听器
     */
    public interface ServiceBindListener {
        void onUploadServiceBound(UploadService uploadService);
    }
}
