/*
 * Empty subclass; all Weibo share callback handling is inherited from the SDK activity.
 */
package com.dralatec.bf8;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
