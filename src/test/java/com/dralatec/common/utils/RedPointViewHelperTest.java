/*
 * Checks that RedPointViewHelper sets a badge's visibility from the red point flags held in
 * UserHelper's singleton, keyed by a type string.
 */
package com.dralatec.common.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import com.dralatec.bf8.model.UserHelper;
import com.dralatec.bf8.model.cache.RedPointCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedPointViewHelperTest {

    @Test
    public void badgeFollowsTheUsersRedPointFlags() {
        RedPointCache flags = new RedPointCache();
        flags.setMessage(true);
        // The helper reads these flags from the UserHelper singleton, so they have to be installed
        // before any call.
        UserHelper.getInstance().setRedPointCache(flags);
        ImageView badge = new ImageView(RuntimeEnvironment.getApplication());
        RedPointViewHelper helper = new RedPointViewHelper();

        // The message flag is set, so this type shows the badge.
        helper.setRedPointVisibility("VersionOrMessage", badge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        helper.setRedPointVisibility("video", badge);
        // When a flag is off the badge is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // An unknown type leaves the badge as it was.
        badge.setVisibility(View.GONE);
        helper.setRedPointVisibility("other", badge);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
