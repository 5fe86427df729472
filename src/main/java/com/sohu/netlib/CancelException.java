/*
 * Network error for a canceled request; it carries no response or message.
 */
package com.sohu.netlib;

public class CancelException extends NetworkException {
    private static final long serialVersionUID = 1L;
}
