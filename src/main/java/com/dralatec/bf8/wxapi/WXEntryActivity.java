package com.dralatec.bf8.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

//微信的回调
public class WXEntryActivity extends WXCallbackActivity{
}
