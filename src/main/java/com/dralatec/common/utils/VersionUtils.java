package com.dralatec.common.utils;

/**
 * Another name of AppUtils: VersionUtils.getVersionName() is AppUtils.getVersionName().
 */
public class VersionUtils extends AppUtils {
}
