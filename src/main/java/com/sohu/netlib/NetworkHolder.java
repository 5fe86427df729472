/*
 * Creates one RequestDispatcher when the class loads and hands that same instance to every caller.
 */
package com.sohu.netlib;

public class NetworkHolder {
    private static RequestDispatcher instance = new RequestDispatcher();

    private NetworkHolder() {}

    public static synchronized RequestDispatcher getInstance() {
        return instance;
    }
}
