package com.sohu.netlib;

/**
 * intercept runs before a request and store after its response. RequestManager2 uses FileDataCache
 * as its default.
 */
public interface RequestInterceptor {

    /**
     * 拦截请求,将结果存入InterceptResult中.
     * 
     * @param request. 待分析的请求
     */
    InterceptResult intercept(Request request);
    
    /** 
     *  缓存请求结果
     *
     *  @param request
     */
    void store(Request request, NetResponse response);

    void flush();
    
}
