/*
 * Receives the server's string reply after saving the device, or a failure without detail.
 */
package com.dralatec.bf8.presenter;

public interface SaveUserDeviceView {
    void saveUserDeviceSuccess(String content);

    void saveUserDeviceFail();
}
