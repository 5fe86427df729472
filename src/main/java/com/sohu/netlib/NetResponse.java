/*
 * Serializable raw HTTP response holding the status, body bytes, headers and a from-cache flag. It
 * also has a slot for a parsed payload and a timestamp/time-to-live pair used to judge staleness.
 * The shorter constructors assume status 200 and a response that did not come from the cache.
 */
package com.sohu.netlib;

import org.apache.http.HttpStatus;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class NetResponse implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public int statusCode;

    public byte[] data;

    public Map<String, String> headers;

    public boolean fromCache;
    
    protected long timestamp;
    /**
     * Time to live is in seconds; isExpired multiplies it by 1000 to compare it with millisecond
     * timestamps.
     */
    protected int ttl;// s
    
    public NetResponse(int statusCode, byte[] data, Map<String, String> headers, boolean fromCache) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.fromCache = fromCache;
    }

    public NetResponse(byte[] data) {
        // Supplies an empty header map, so headers is not null when this constructor is used.
        this(HttpStatus.SC_OK, data, Collections.<String, String>emptyMap(), false);
    }

    public NetResponse(byte[] data, Map<String, String> headers) {
        this(HttpStatus.SC_OK, data, headers, false);
    }
    
    public Object payload;
    
    public boolean isExpired(){
        // Uses the absolute age, so a timestamp in the future also counts toward expiry. Example:
        // a timestamp 10,000 ms old with ttl 10 gives 10,000 >= 10,000, so it is expired. With ttl
        // 0, every response is expired, including one that was never given a timestamp.
        return Math.abs(System.currentTimeMillis() - timestamp) >= ttl*1000;
    }

    public void setTtl(int ttl2) {
        ttl = ttl2;
    }
    
    public void setTimestamp(long timestamp2) {
        timestamp = timestamp2;
    }

    public long getTimestamp(){
        return timestamp;
    }
    
    public int getTtl(){
        return ttl;
    }
    
    public void setPayload(Object t){
        payload = t;
    }
    
    public Object getPayload(){
        return payload;
    }
}
