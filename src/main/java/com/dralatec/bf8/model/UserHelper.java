/*
 * Keeps the current account state in one process-wide instance. Token and passport are held in
 * memory and written through to a LoginCache, while the user, publisher and SSO user records live
 * only in memory. The token and passport getters fall back to the LoginCache when the in-memory
 * value is null or empty. The object getters return whatever was last set and may return null.
 */
package com.dralatec.bf8.model;

import android.text.TextUtils;

import com.dralatec.bf8.model.bean.DynamicLoginEntity;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.SsoUserInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.cache.LoginCache;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.bf8.model.cache.UserCache;

import org.greenrobot.eventbus.Subscribe;

/**
 * 管理账户信息的类,每一个方法都必须要注意空指针问题
 *
 */
public class UserHelper {
    private static final String Tag = "UserHelper";


    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile UserHelper instance;
    private UserInfoEntity user;
    private String token;
    private String passport;
    private LoginCache loginCache = null;
    private UserCache accountCache = null;
    private RedPointCache mRedPointCache = null;

    private PublisherInfoEntity mPublisherInfoEntity = null;
    private SsoUserInfoEntity mSsoUserInfoEntity = null;

    /**
     * The constructor is private, so getInstance is the only way to get the helper; the three
     * caches are created once here.
     */
    private UserHelper() {
        loginCache = new LoginCache();
        accountCache = new UserCache();
        mRedPointCache = new RedPointCache();
    }

    public static UserHelper getInstance() {
        if (instance == null) {
            synchronized (UserHelper.class) {
                if (instance == null) {
                    instance = new UserHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Login state is read from the login cache, not from whether a token or user is held here.
     */
    public boolean isLogin() {
        return loginCache.isLogin();
    }

    /***
     * 设置token
     */
    public void setToken(String t) {
        this.token = t;
        loginCache.setToken(token);
    }

    /***
     * 获取token
     */
    public String getToken() {
        // A null or empty token triggers a reload from the login cache, and the result is kept for
        // later calls.
        if (TextUtils.isEmpty(token)) {
            token = loginCache.getToken();
        }
        return token;
    }

    /***
     * 设置passport  用户手机号或者其他账号
     */
    public void setPassport(String passport) {
        this.passport = passport;
        loginCache.setPassport(passport);
    }

    /***
     * 获取passport  用户手机号或者其他账号
     */
    public String getPassport() {
        // Same lazy reload as the token: an empty value is read back from the login cache.
        if (TextUtils.isEmpty(passport)) {
            passport = loginCache.getPassport();
        }
        return passport;
    }

    /**
     * Held only in memory with no cache behind it, so it stays null until set.
     */
    public void setUser(UserInfoEntity u) {
        this.user = u;
    }

    /**
     * 获取用户信息,注意空指针
     */
    public UserInfoEntity getUser() {
        if (user == null) {
            user = null;
        }
        return user;
    }

    /**
     * Replaces the red-point cache created in the constructor.
     */
    public void setRedPointCache(RedPointCache redPointCache) {
        this.mRedPointCache = redPointCache;
    }

    public RedPointCache getRedPointCache() {
        return mRedPointCache;
    }

    public PublisherInfoEntity getPublisher(){
        return mPublisherInfoEntity;
    }

    public void setPublisher(PublisherInfoEntity pi){
        mPublisherInfoEntity = pi;
    }

    public SsoUserInfoEntity getSsoUser(){
        return mSsoUserInfoEntity;
    }

    public void setmSsoUserInfoEntity(SsoUserInfoEntity mSsoUserInfoEntit){
        mSsoUserInfoEntity =mSsoUserInfoEntit;
    }

    @Subscribe
    public void onEvent(DynamicLoginEntity dynamicLoginEntity) {
    }
}
