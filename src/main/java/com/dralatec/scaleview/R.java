package com.dralatec.scaleview;

/**
 * 资源字符串的引用界面
 */
public final class R {

    public static final class string {
        public static final int app_name = 2131165302;
    }
}
