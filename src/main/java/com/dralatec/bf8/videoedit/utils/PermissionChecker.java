/*
 * Reports whether any of a set of runtime permissions is denied to the app, using the support
 * library's permission check against the application context.
 */
package com.dralatec.bf8.videoedit.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context rather than the given one, so this object holds no
        // reference to the caller's Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 权限是否缺失，有一个则返回，否则返回false
     */
    public boolean hasMissingPermission(String... manifestPermissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String manifestPermission : manifestPermissions) {
            if (isPermissionMissing(manifestPermission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPermissionMissing(String manifestPermission) {
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(context, manifestPermission);
        return result == PackageManager.PERMISSION_DENIED;
    }
}
