/*
 * One field, filled from the answer's gid key.
 */
package com.dralatec.bf8.model.bean;

/**
 * The gid the server gives a device.
 */
public class GidObj {

    private String gid;
}
