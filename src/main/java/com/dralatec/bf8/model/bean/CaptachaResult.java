/*
 * content must be Base64-decoded into image bytes before it can be shown.
 */
package com.dralatec.bf8.model.bean;

/**
 * Captcha image, Base64 text in content.
 */
public class CaptachaResult {

    private String content;

    public String getContent() {
        return content;
    }
}
