/*
 * Routes the upload SDK's request calls to RequestManager2: the async form passes on the request,
 * parser and listener, and the sync form wraps the result as a SyncRequestResult.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.RequestManager2;

/**
 * The upload SDK's name for com.sohu.netlib.RequestManager2; "NoCache" means no interceptor.
 */
public class RequestManager extends RequestManager2 {

    public void startDataRequestAsyncNoCache(DataRequest request, DefaultDataResponse response,
            CommonDataParser<?> parser) {
        // send takes the parser before the listener, the reverse of this method's parameter order.
        send(request, parser, response);
    }

    public SyncRequestResult startDataRequestSyncNoCahce(DataRequest request) {
        return new SyncRequestResult(sendSync(request));
    }
}
