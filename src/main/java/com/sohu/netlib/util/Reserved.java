/*
 * Declares a public class with no members.
 */
package com.sohu.netlib.util;

public class Reserved {}
