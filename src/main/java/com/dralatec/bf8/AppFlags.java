/*
 * Holds fixed build-time switches and a one-shot setup that puts the upload library on its normal
 * address and turns off logging in the upload, network, engine and common libraries.
 * BF8Application calls the setup early in onCreate and passes the experimental switch to the
 * player's debug log.
 */
package com.dralatec.bf8;

import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.log.EngineLog;
import com.sohu.netlib.util.Logger;
import com.sohu.uploadsdk.commontool.LogManager;
import com.sohu.uploadsdk.commontool.LogUtils;
import com.sohu.uploadsdk.util.UrlUtil;

public class AppFlags {

    /**
     * Constants fixed at compile time, so each query below returns the same answer for the whole
     * build.
     */
    private static final boolean PRIMARY_FLAG = true;
    private static final boolean SECONDARY_FLAG = true;
    private static final boolean EXPERIMENTAL_FLAG = false;

    /**
     * 配置所依赖的库的地址和日志开关
     */
    public static void configureLibraries() {
        UrlUtil.setIsNormalAddress(true);
        // 配置上传库（uploadsdk）的日志开关
        LogManager.setShowLog(false);
        LogUtils.setShowLog(false);
        // 配置网络库的日志开关
        Logger.setEnabled(false);
        // 配置引擎库（prirotor-engine）的日志开关
        EngineLog.setEnabled(false);
        // 配置通用库的日志开关
        LogUtils2.setEnabled(false);
    }

    /**
     * 某个功能是否开启
     *
     * @return 对应的开关值
     */
    public static boolean isFeatureEnabled() {
        // Returns PRIMARY_FLAG, which is true here, so callers always get true.
        if (PRIMARY_FLAG) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 是否开启实验功能
     * 
     * @return 对应的开关值
     */
    public static boolean isExperimentalFeature(){
        // EXPERIMENTAL_FLAG is false here, so this returns false; BF8Application passes the result
        // to DLog.setDLog.
        if(EXPERIMENTAL_FLAG){
            return true;
        }else{
            return false;
        }
    }
}
