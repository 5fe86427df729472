/*
 * Keeps a single UserInfoEntity in the GsonFileCache entry named user_entity and reads it back.
 * Neither method lets an exception reach the caller: failures are printed and logged, and a failed
 * load returns null.
 */
package com.dralatec.bf8.model.cache;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.common.utils.GsonFileCache;
import com.prirotor.app.engine.log.BfLog;

public class UserCache {

    private static final String TAG = "UserCache";
    private static final String PATH_USER = "user_entity";
    
    public void saveUserEntity(UserInfoEntity entity) {
        // Stays false when the save throws, so the last log line records the outcome; the caller
        // gets no signal of failure.
        boolean result = false;
        try {
            GsonFileCache.save(BF8Application.getAppContext(), PATH_USER, entity);
            BfLog.debug(TAG, "save entity:" + entity);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        BfLog.debug(TAG, "save result:" + result);
    }
    
    public UserInfoEntity getUserEntity() {
        // Remains null if loading throws, so callers must handle null as well as whatever load
        // itself returns.
        UserInfoEntity result = null;
        try {
            result = GsonFileCache.load(BF8Application.getAppContext(), PATH_USER, UserInfoEntity.class);
            BfLog.debug(TAG, "get entity:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
