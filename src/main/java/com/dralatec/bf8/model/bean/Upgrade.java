package com.dralatec.bf8.model.bean;

/**
 * Upgrade notice handed to the login view. It carries nothing the callers read.
 */
public class Upgrade {

}
