/*
 * Checks the shape of GIDUtil's id for the test device, and that UUIDUtil gives the same id from
 * two separate instances.
 */
package com.dralatec.bf8.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dralatec.common.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GIDUtilTest {

    @Test
    public void gidIsHeaderMaskAndMacHash() {
        String gid = new GIDUtil(RuntimeEnvironment.getApplication()).getGid();
        // os type 02, model ffff, app 1074, then the 4-character mask and the MAC's MD5.
        assertTrue(gid, gid.startsWith("02ffff1074"));
        // The total length pins the mask at exactly four characters between the fixed header and
        // the 32-character hash.
        assertEquals(10 + 4 + 32, gid.length());
        assertTrue(gid.endsWith(Md5Utils.md5(
                android.net.wifi.WifiManager.class.cast(RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress())));
        // Two new instances must agree, so the UUID is not generated afresh for each instance.
        assertEquals(new UUIDUtil().getUUID(), new UUIDUtil().getUUID());
    }
}
