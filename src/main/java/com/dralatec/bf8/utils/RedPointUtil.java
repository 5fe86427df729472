/*
 * Shows or hides a small badge image from flags kept in the logged-in user's RedPointCache, which
 * is read fresh from UserHelper on every call. The type string picks which flag applies. The view
 * becomes VISIBLE when that flag is set and INVISIBLE otherwise, so the badge keeps its layout
 * space either way.
 */
package com.dralatec.bf8.utils;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dralatec.bf8.model.UserHelper;
import com.dralatec.bf8.model.cache.RedPointCache;

public class RedPointUtil {
    private static final String TAG = RedPointUtil.class.getSimpleName();

    /**
     * 根据不同的type显示小红点
     * <p>
     * type---(视频标识，个人中心信息标识，设置标识)
     *
     * @param type
     * @param viewById
     */
    public void showRedPoint(String type, ImageView viewById) {
        RedPointCache redPointCache = UserHelper.getInstance().getRedPointCache();
        Log.i(TAG, "showRedPoint: ========" + redPointCache.toString());
        // Switching on a String throws NullPointerException for a null type; an unknown type
        // matches no case and leaves the view's visibility as it was.
        switch (type) {
            case "video":
                if (redPointCache.isVideo()) {
                    L.i(TAG + "===is video?===" + redPointCache.isVideo());
                    viewById.setVisibility(View.VISIBLE);
                } else {
                    viewById.setVisibility(View.INVISIBLE);
                }
                break;
            case "message":
                if (redPointCache.isMessage()) {
                    L.i(TAG + "===is message?===" + redPointCache.isMessage());
                    viewById.setVisibility(View.VISIBLE);
                } else {
                    viewById.setVisibility(View.INVISIBLE);
                }
                break;
            case "version":
                if (redPointCache.isVersion()) {
                    L.i(TAG + "===is version?===" + redPointCache.isVersion());
                    viewById.setVisibility(View.VISIBLE);
                } else {
                    viewById.setVisibility(View.INVISIBLE);
                }
                break;
            // Combined case for a view that lights up for either flag; for example, version false
            // with message true still shows it.
            case "VersionOrMessage":
                if (redPointCache.isVersion() || redPointCache.isMessage()) {
                    viewById.setVisibility(View.VISIBLE);
                } else {
                    viewById.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }
}
