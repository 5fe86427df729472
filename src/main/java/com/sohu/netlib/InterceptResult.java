/*
 * Outcome record filled in by a RequestInterceptor. It holds whether the request was intercepted,
 * the result object or error code produced, and whether processing should proceed.
 */
package com.sohu.netlib;

public class InterceptResult {

    private boolean intercepted;
    private Object result;
    private ErrorCode error;
    /**
     * proceed starts as true, so a new result lets the request continue unless an interceptor
     * clears it.
     */
    private boolean proceed = true;

    
    
    public boolean isIntercepted() {
        return intercepted;
    }
    public void setIntercepted(boolean intercepted) {
        this.intercepted = intercepted;
    }
    public Object getResult() {
        return result;
    }
    public void setResult(Object result) {
        this.result = result;
    }
    public ErrorCode getError() {
        return error;
    }
    public void setError(ErrorCode error) {
        this.error = error;
    }
    public boolean isProceed() {
        return proceed;
    }
    public void setProceed(boolean proceed) {
        this.proceed = proceed;
    }

}
