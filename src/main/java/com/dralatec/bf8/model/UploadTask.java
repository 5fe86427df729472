/*
 * Builds one multipart upload request through chained add calls and queues it on the shared
 * NetworkEngine. The task registers itself as both success and error listener, so results come
 * back to onResponse or onErrorResponse, which pass them on, with the last file added, to an
 * optional UploadListener. Parts and the listener should be set before execute, since the request
 * is handed off there.
 */
package com.dralatec.bf8.model;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prirotor.app.engine.net.NetworkEngine;
import com.prirotor.app.engine.net.multipart.MultipartRequest;

import java.io.File;
import java.util.Map;

public class UploadTask implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Created in the constructor; every add method writes into this same request.
     */
    private MultipartRequest mMultiPartRequest;
    /**
     * Only reported back to the listener; the file content goes into the request through
     * addFilePart.
     */
    private File mUploadFile;
    private UploadListener mListener;

    public interface UploadListener {
        void onUploadError(File f, VolleyError error);
        void onUploadSuccess(File f, String response);
    }

    public UploadTask(Context ctx, String url) {
        mMultiPartRequest = new MultipartRequest(1, url, this, this);
        // Volley DefaultRetryPolicy: 30,000 ms timeout, one retry, backoff multiplier 1, so the
        // retry's timeout grows to 60,000 ms.
        mMultiPartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
    }

    public UploadTask addHeader(Map<String, String> map) {
        mMultiPartRequest.addHeaders(map);
        return this;
    }

    public UploadTask addFile(String key, File file) {
        // Each call replaces the stored file, so with several files the listener gets the last
        // one, and null if no file was added.
        mUploadFile = file;
        mMultiPartRequest.addFilePart(key, file);
        return this;
    }

    public UploadTask addByte(String key, byte[] value) {
        mMultiPartRequest.addBytePart(key, value);
        return this;
    }

    public UploadTask addString(String key, String value) {
        mMultiPartRequest.addStringPart(key, value);
        return this;
    }

    public UploadTask setUploadListener(UploadListener listener){
        mListener = listener;
        return this;
    }

    public void execute() {
        NetworkEngine.getInstance().add(mMultiPartRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without a listener the result is dropped.
        if (mListener != null)
            mListener.onUploadError(mUploadFile, error);
    }

    @Override
    public void onResponse(String response) {
        if (mListener != null)
            mListener.onUploadSuccess(mUploadFile, response);
    }
}
