/*
 * Registers this device's code with the service on a new background thread and reports an outcome
 * code through EntryDeviceCallback.onSuccess. It first checks the code at IMEI_TEST_URL. When that
 * returns -1, it creates a key at CREATE_KEY_URL, then requests the key from VERIFY_URL. It saves
 * the key with the server time under files/adas/SecretKey and passes it to the native verifier.
 */
package com.drarilio.adas;

import android.content.Context;

import com.drarilio.BuildConfig;
import com.drarilio.adas.net.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adas-录入adas设备信息
 */

public class AdasEntryDevice {

    public static void entryDeviceCode(final Context context, final EntryDeviceCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String deviceCode = AdasUtils.getDeviceCode(context);
                Map<String, String> params = new HashMap<>();
                String time = String.valueOf(System.currentTimeMillis());

                params.put("IMEIS", deviceCode);
                params.put(AdasConstants.STR_TIMESTAMP, time);
                params.put(AdasConstants.STR_MERCHANTID, BuildConfig.ADAS_VERSION_MERCHANTID);
                params.put(AdasConstants.STR_SIGN, AdasUtils.getSign(time));

                if (!AdasUtils.isNetworkConnected(context)) {
                    // Outcome codes: -1 no network; -2 the test "data" was not -1; -3 key creation
                    // resultCode was not 0; 0 once the verify request has been made, whatever its
                    // ret.
                    callback.onSuccess(-1);
                } else {
                    //判断该机器码是否可用，已经接入
                    String result = RequestManager.getInstance(context).getReponseByPostMethod(AdasConstants.IMEI_TEST_URL, params);

                    AdasUtils.d(result);
                    try {
                        // "data" holds the integer as a string. A JSONException here or in any
                        // later parse is only printed, and in that case the callback is never
                        // called.
                        int resultCode = Integer.valueOf(new JSONObject(result).getString("data"));
                        if (resultCode == -1) {
                            //创建机器码的秘钥
                            result = RequestManager.getInstance(context).getReponseByPostMethod(AdasConstants.CREATE_KEY_URL, params);
                            AdasUtils.d(result);
                            if (new JSONObject(result).getInt("resultCode") == 0) {
                                Map<String, String> params1 = new HashMap<>();
                                params1.put(AdasConstants.STR_IMEI, deviceCode);
                                params1.put(AdasConstants.STR_VERSION, BuildConfig.ADAS_VERSION_APP);

                                // Takes the part after the last dot of the app version. For
                                // example "23.0.5" gives 5, which is at least 4, so the native
                                // secure code is sent as sign.
                                String subStr = BuildConfig.ADAS_VERSION_APP.substring(BuildConfig.ADAS_VERSION_APP.lastIndexOf(".") + 1);
                                if (Integer.valueOf(subStr) >= 4) {
                                    params1.put(AdasConstants.STR_SIGN, AdasJniInterface.getSecureCode());
                                }
                                //验证该机器码是否有接入秘钥
                                result = RequestManager.getInstance(context).getReponseByPostMethod(AdasConstants.VERIFY_URL, params1);
                                JSONObject jsonObject = new JSONObject(result);
                                int ret = jsonObject.getInt("ret");
                                if (ret == 0) {
                                    String key = jsonObject.getString("key");
                                    String systime = jsonObject.getString("systime");
                                    // Stored as "key,systime" in a file under the app's adas
                                    // directory.
                                    AdasUtils.saveSecretKey(context.getFilesDir().toString() + File.separator
                                            + "adas/SecretKey", key + "," + systime);
                                    AdasJniInterface.verifySecretKey(context, key, "DS3212");
                                }
                                callback.onSuccess(0);
                            } else {
                                callback.onSuccess(-3);
                            }
                        } else {
                            callback.onSuccess(-2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


}
