/*
 * Base for push requests: subclasses add top-level fields to the shared JSONObject body through
 * putParam, and the app secret that the request is signed with is stored beside it.
 */
package com.dralatec.bf8.push;

import org.json.JSONObject;

/**
 * A push request to the push server: the JSON body its subclasses fill key by key, and the app
 * secret the request is signed with.
 */
public class PushBase {

    /** The request body. */
    protected final JSONObject rootJson = new JSONObject();

    protected String appSecret;

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Sets a top-level key of the body; a null value removes the key.
     *
     * @throws Exception when the key is null or the value is a non-finite number
     */
    public void putParam(String key, Object value) throws Exception {
        // Putting an existing key again replaces its old value; nested data has to be passed in as
        // a JSONObject or JSONArray value.
        rootJson.put(key, value);
    }
}
