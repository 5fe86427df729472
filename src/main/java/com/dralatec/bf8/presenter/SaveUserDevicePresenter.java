/*
 * Builds a device identifier and sends it through SaveUserDeviceNet, reporting the server's string
 * reply or a failure to an optional view. The identifier starts from the IMEI, else the IMSI, when
 * READ_PHONE_STATE is granted. The system serial number is appended, and the result is hashed with
 * Md5Utils and written out by toHex. initNet must run before saveUserDevice.
 */
package com.dralatec.bf8.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dralatec.bf8.model.net.SaveUserDeviceNet;
import com.dralatec.common.utils.Md5Utils;
import com.prirotor.app.engine.net.Callback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SaveUserDevicePresenter {
    private SaveUserDeviceView view;
    private SaveUserDeviceNet saveNet;
    private String TAG = SaveUserDevicePresenter.class.getSimpleName();

    public SaveUserDevicePresenter(SaveUserDeviceView view) {
        this.view = view;
    }

    public void initNet() {
        saveNet = new SaveUserDeviceNet();
    }

    public void saveUserDevice(Context context) {
        String deviceId = getDeviceId(context);
        saveNet.saveUserDevice(deviceId, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                if (view != null) {
                    view.saveUserDeviceSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.saveUserDeviceFail();
                }
            }
        });
    }


    private String getDeviceId(Context context) {
        String md5Result;
        Md5Utils md5 = new Md5Utils();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE neither telephony value is read, and both stay null.
        boolean canReadPhone = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        String imei = canReadPhone ? phone.getDeviceId() : null;
        String imsi = canReadPhone ? phone.getSubscriberId() : null;
        if (imei != null) {
            md5Result = imei;
        } else if (imsi != null) {
            md5Result = imsi;
        } else {
            md5Result = null;
        }

        String serialnum = null;
        try {
            // SystemProperties is reached by reflection; its get takes a key and a default, so an
            // unset serial yields "unknown". Any reflection failure is only printed and leaves
            // serialnum null.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The first argument to invoke is ignored because get is static.
            serialnum = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Java concatenation writes a null part as the text "null". For example, no IMEI or IMSI
        // and serial abc give "nullabc", so the value is non-null and hashing runs in every case.
        md5Result = md5Result + serialnum;
        if (md5Result != null) {
            String md5HexResult = toHex(md5.md5Encode(md5Result));
            md5Result = md5HexResult;
        }

        Log.i(TAG, "getDeviceId: ==========" + md5Result);
        return md5Result;
    }

    /**
     * Appends each char's code in hex without padding, so the width varies per char. For example,
     * "A" (65) gives "41", a char of code 10 gives "a", and "A\n" gives "41a".
     */
    public String toHex(String data) {
        String dd = "";
        for (int i = 0; i < data.length(); i++) {
            dd += Integer.toHexString(data.charAt(i));
        }
        return dd;
    }
}
