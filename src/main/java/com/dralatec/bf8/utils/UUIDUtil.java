package com.dralatec.bf8.utils;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device uuid: a name-based UUID of the build's fixed hardware and firmware fields, so it is
 * the same on every call and after a reinstall, and needs no permission or context.
 */
public class UUIDUtil {

    public String getUUID() {
        // The fields are joined with no separator and hashed with UUID.nameUUIDFromBytes, an
        // MD5-based version 3 UUID. The order above is part of the id, so reordering or changing a
        // field gives every device a new uuid.
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // 32 lowercase hex digits, without the dashes.
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
