/*
 * Saves user info as JSON in the "user" string preference through UploadSpHelper and reads it back
 * with Gson. A new helper and Gson instance are made on each call.
 */
package com.dralatec.bf8.session;

import android.content.Context;

import com.google.gson.Gson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.upload.UploadSpHelper;

public class UserInfoStorage
{
    static boolean saveUserInfo(UserInfoEntity userModel, Context context)
    {
        UploadSpHelper spHelper = new UploadSpHelper(context);
        Gson gson = new Gson();
        // Returns whatever putStringPref reports as the result of the write.
        return spHelper.putStringPref("user", gson.toJson(userModel));
    }

    static UserInfoEntity loadUserInfo(Context context)
    {
        UploadSpHelper spHelper = new UploadSpHelper(context);
        Gson gson = new Gson();

        // Gson returns null for a null or "null" string, so an empty preference or a cleared user
        // loads as null.
        UserInfoEntity entity = gson.fromJson(spHelper.getStringPref("user"),UserInfoEntity.class);
        return entity;
    }

}
