/*
 * Process-wide, lazily created holder of the current user that observers can watch. The first
 * instance loads the stored user from UserInfoStorage. Each setUserInfo call both persists the
 * value and notifies observers.
 */
package com.dralatec.bf8.session;

import android.content.Context;

import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.UserInfoEntity;

import java.util.Observable;

public class UserSession extends Observable
{
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UserSession instance;

    private UserInfoEntity userInfo;
    private Context context;
    private LoginPwdResult loginResult;

    private UserSession(Context context)
    {
        // Only the context from the first getInstance call is kept; contexts passed to later calls
        // are ignored.
        this.context = context;
        userInfo = UserInfoStorage.loadUserInfo(this.context);
    }

    public static UserSession getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (UserSession.class)
            {
                // The check is repeated inside the lock so that two threads passing the outer
                // check create only one instance.
                if (instance == null)
                    instance = new UserSession(context);
            }
        }
        return instance;
    }


    public void setUserInfo(UserInfoEntity userInfo)
    {
        this.userInfo = userInfo;
        UserInfoStorage.saveUserInfo(userInfo, context);

        // setChanged must come first, otherwise notifyObservers does nothing.
        setChanged();
        notifyObservers();

    }

    public void clearUserInfo()
    {
        // Persists null as well, which Gson writes as "null" and loads back as null.
        setUserInfo(null);
    }

    ;

    public UserInfoEntity getUserInfo()
    {
        return userInfo;
    }

}
