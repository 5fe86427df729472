package com.dralatec.bf8.utils;

import com.dralatec.common.utils.ToastUtils;

/**
 * Short name of ToastUtils used by older files: T.showShort(ctx, msg) and T.showLong(ctx, msg).
 */
public class T extends ToastUtils {
}
