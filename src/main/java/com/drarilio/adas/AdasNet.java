/*
 * Builds the two activation requests as form parameters and posts them through the shared
 * RequestManager, returning its response body, which is "" on any failure. requestUuid reads
 * AdasInterface.sDeviceCode and requestSecretKey reads AdasInterface.sUuid, so those static fields
 * need to be set before the calls. The singleton keeps the context of its first caller.
 */
package com.drarilio.adas;

import android.content.Context;

import com.drarilio.BuildConfig;
import com.drarilio.adas.net.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 与服务器的激活请求：申请 uuid 与接入秘钥，返回应答内容
 */
public class AdasNet {
    private static AdasNet sInstance;
    private Context mContext;

    private AdasNet(Context context) {
        mContext = context;
    }

    public static synchronized AdasNet getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdasNet(context);
        }
        return sInstance;
    }

    /**
     * 以设备码申请 uuid
     */
    public String requestUuid() {
        Map<String, String> params = new HashMap<>();
        // The same timestamp string is both sent and hashed into the sign, so the two always
        // agree.
        String time = String.valueOf(System.currentTimeMillis());
        params.put(AdasConstants.STR_IMEI, AdasInterface.sDeviceCode);
        params.put(AdasConstants.STR_TIMESTAMP, time);
        params.put(AdasConstants.STR_MERCHANTID, BuildConfig.ADAS_VERSION_MERCHANTID);
        params.put(AdasConstants.STR_VERSION, AdasConstants.VERSION);
        params.put(AdasConstants.STR_SIGN, AdasUtils.getSign(time));
        return RequestManager.getInstance(mContext).getReponseByPostMethod(AdasConstants.REQUEST_UUID_URL, params);
    }

    /**
     * 验证该机器码是否有接入秘钥
     */
    public String requestSecretKey(String deviceCode) {
        Map<String, String> params = new HashMap<>();
        params.put(AdasConstants.STR_IMEI, deviceCode);
        params.put(AdasConstants.STR_VERSION, BuildConfig.ADAS_VERSION_APP);
        params.put(AdasConstants.STR_UUID, AdasInterface.sUuid);
        // Unlike requestUuid, this sign comes from the native library rather than
        // AdasUtils.getSign.
        params.put(AdasConstants.STR_SIGN, AdasJniInterface.getSecureCode());
        return RequestManager.getInstance(mContext).getReponseByPostMethod(AdasConstants.VERIFY_URL, params);
    }
}
