/*
 * Builds and sends one multipart POST upload through Volley and forwards the outcome to an
 * UploadListener. The constructor creates the MultipartRequest with this object as both the
 * success and the error listener. The add methods append header, file, byte and string parts and
 * return this for chaining. execute queues the request on the NetworkEngine singleton, so all
 * parts should be added before it is called.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prirotor.app.engine.net.NetworkEngine;
import com.prirotor.app.engine.net.multipart.MultipartRequest;

import java.io.File;
import java.util.Map;

public class UploadTask implements Response.ErrorListener,Response.Listener<String> {

    private Context mContext;
    private UploadListener mListener;
    private File mUploadFile;
    private MultipartRequest mMultiPartRequest;


    public UploadTask(Context context, String url) {
        mContext = context;
        mMultiPartRequest = new MultipartRequest(Request.Method.POST, url, this, this);
        // The first attempt waits 30 seconds and the single retry waits 60 seconds, because Volley
        // adds the timeout times the multiplier (1.0) before retrying.
        mMultiPartRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
    }


    public UploadTask addHeader(Map<String, String> headers ){
        mMultiPartRequest.addHeaders(headers);
        return this;
    }

    public UploadTask addFile(String key, File file) {
        // Only the last file added is remembered. Both listener callbacks receive it, and it stays
        // null when only byte or string parts were added.
        mUploadFile = file;
        mMultiPartRequest.addFilePart(key, file);
        return this;
    }

    public UploadTask addByte(String key, byte[] data) {
        mMultiPartRequest.addByteArrayPart(key, data);
        return this;
    }

    public UploadTask addString(String key, String data) {
        mMultiPartRequest.addStringPart(key, data);
        return this;
    }

    public UploadTask setUploadListener(UploadListener listener) {
        mListener = listener;
        return this;
    }

    public void execute(){
        NetworkEngine.getInstance().add(mMultiPartRequest);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener is read when the response arrives, so with no listener set the result is
        // dropped silently.
        if (mListener != null) {
            mListener.onUploadError(mUploadFile, error);
        }
    }

    @Override
    public void onResponse(String response) {
        if (mListener != null) {
            mListener.onUploadSuccess(mUploadFile, response);
        }
    }

    public interface UploadListener{
        public void onUploadSuccess(File file, String response);
        public void onUploadError(File file, VolleyError error);
    }

}
