/*
 * Builds a unicast push request: the constructor sets the app secret plus appkey and type
 * parameters, and setDeviceTokens adds the target device tokens.
 */
package com.dralatec.bf8.push;

public class UnicastPush extends PushBase {

    /**
     * 单播设备
     *
     */
    public UnicastPush(String appKey, String appSecret) throws Exception {
        super();

        this.setAppSecret(appSecret);

        this.putParam("appkey", (Object) appKey);
        this.putParam("type", (Object) "unicast");
    }


    /**
     * 设置device_token
     */
    public void setDeviceTokens(String deviceTokens) throws Exception {
        this.putParam("device_tokens", (Object) deviceTokens);
    }


}
