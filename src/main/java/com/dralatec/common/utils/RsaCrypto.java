package com.dralatec.common.utils;

/**
 * RSA helper of the set-password screen. The screen only declares a field of this type and
 * encrypts nothing, so the class has no members.
 */
public class RsaCrypto {
}
