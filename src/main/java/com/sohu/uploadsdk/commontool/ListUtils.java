/*
 * Tests a list for contents, counting null as empty.
 */
package com.sohu.uploadsdk.commontool;

import java.util.List;

public class ListUtils {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
