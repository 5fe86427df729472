package com.dralatec.bf8.model.bean;

/**
 * Event sent when a dynamic-code login finishes. It carries nothing.
 */
public class DynamicLoginEntity {

}
