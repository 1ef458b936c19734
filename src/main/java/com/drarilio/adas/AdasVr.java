/*
 * Activates the terminal by getting a uuid and then a secret key from a server, caching each as
 * "value,systime" under the app's files directory and checking the key through AdasJniInterface.
 * All network work runs as runnables posted to one background handler thread, and each one reposts
 * itself every ten seconds until it succeeds, reaches a stop condition, or release removes it.
 * requestUuid is the entry point: a cached uuid leads straight to active, otherwise
 * mRequestRunnable asks the server for one and then calls active. active picks
 * mFirstActiveRunnable when no key is cached, or mActiveRunnable, which also re-checks keys older
 * than a week, when one is. verifyResult, xxcz_cnt, mUuid, mCount, mIndex and the static fields of
 * AdasInterface are the state these steps share.
 */
package com.drarilio.adas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责终端的激活工作，从服务器申请激活码
 * 并且实现定时工作，检测当前的激活状态
 */
public class AdasVr {
    // 验证结果：0失败，1成功
    private int verifyResult = 0;
    /**
     * Set by verify to -1 when the server answers ret -2 and to 1 for any other parsed answer.
     * mActiveRunnable treats a nonzero value as a finished recheck, and -1 also revokes the cached
     * key.
     */
    private volatile int xxcz_cnt = 0;

    // 设备唯一随机ID
    private String mUuid;

    private Context mContext;

    private HandlerThread mHandlerThread;
    private Handler mRequestHandler;

    /**
     * Attempt counter shared by mRequestRunnable and mFirstActiveRunnable, reset to 0 by
     * requestUuid and active; mIndex caps failure log uploads and is never reset.
     */
    private int mCount = 0;
    private int mIndex = 0;

    private Runnable mRequestRunnable = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(mUuid)) {
                // A run without network does not increment mCount, so while offline the runnable
                // keeps reposting with no limit.
                if (AdasUtils.isNetworkConnected(mContext) && mCount < 5) {
                    requestNetUuid();
                    if (!TextUtils.isEmpty(mUuid)) {
                        // active resets mCount and schedules the key work, so this runnable
                        // returns without reposting.
                        active();
                        return;
                    }

                    mCount++;
                }

                // After five failed uuid requests the polling stops for good until requestUuid is
                // called again.
                if (mCount >= 5) {
                    return;
                }
            }

            if (TextUtils.isEmpty(mUuid)) {
                mRequestHandler.postDelayed(mRequestRunnable, 10 * 1000);
            }
        }
    };

    private Runnable mFirstActiveRunnable = new Runnable() {
        @Override
        public void run() {
            // 拿到该设备的设备码
            AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);

            // 检查当前是否激活
            AdasUtils.d("verifyResult = " + verifyResult);
            // With verifyResult 0, the post-increment lets runs with mCount 0 to 4 try the server,
            // leaving mCount at 5. The next run fails the test, bumps mCount to 6 and so stops the
            // reposting at the bottom.
            if (verifyResult == 0 && mCount++ < 5) {
                if (!TextUtils.isEmpty(AdasInterface.sDeviceCode) && AdasUtils.isNetworkConnected(mContext)) {
                    String result = AdasNet.getInstance(mContext).requestSecretKey(AdasInterface.sDeviceCode);
                    // verify returns xxcz_cnt, not verifyResult, so any parseable reply with a ret
                    // other than -2 ends this timer, whether or not the key passed.
                    if (!TextUtils.isEmpty(result) && verify(result) == 1) {
                        return;
                    } else {
                        // Only the first failure here uploads a log; mActiveRunnable shares
                        // mIndex, so it can take the remaining upload slot.
                        if (mIndex++ < 1) {
                            uploadVerifyLog(AdasInterface.sDeviceCode);
                        }
                    }
                }
            } else {
                AdasUtils.d("timer cancel verifyResult = " + verifyResult);
            }

            if (mCount <= 5) {
                mRequestHandler.postDelayed(this, 10 * 1000);
            }
        }
    };


    private Runnable mActiveRunnable = new Runnable() {
        @Override
        public void run() {
            // 首先进行一次本地验证
            String[] strsec = AdasUtils.getLocalSecretKey(mContext.getFilesDir().toString() + File.separator + "adas/SecretKey").split(",");
            AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
            if (verifyResult == 0 && !TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                verifyResult = AdasJniInterface.verifySecretKey(mContext, strsec[0], "DS3212");
                if (verifyResult != 1 && AdasUtils.isNetworkConnected(mContext)) {
                    // mIndex is shared, so this and the later recheck upload at most two logs in
                    // total.
                    if (mIndex++ < 2) {
                        AdasUtils.e("Adas verify fail, upload verify message...");
                        // 上传激活失败信息到OSS服务器上
                        uploadVerifyLog(AdasInterface.sDeviceCode);
                    }

                    // 向服务器申请uuid，成功后重新申请激活码
                    requestNetUuid();
                    // requestNetUuid sets mUuid and AdasInterface.sUuid together, and only on a
                    // ret 0 reply.
                    if (!TextUtils.isEmpty(mUuid) && !TextUtils.isEmpty(AdasInterface.sUuid)) {
                        String result = AdasNet.getInstance(mContext).requestSecretKey(AdasInterface.sDeviceCode);
                        if (!TextUtils.isEmpty(result) && verify(result) == 1) {
                            return;
                        }
                    }
                }
            }

            // systime is server seconds and curtime is device seconds. Thirty days is 2,592,000 s
            // and one week is 604,800 s.
            long systime = Long.parseLong(strsec[1]);
            long curtime = System.currentTimeMillis() / 1000;

            AdasUtils.d("recheck = " + xxcz_cnt);
            AdasUtils.d("verifyResult = " + verifyResult);
            // Deleting the file does not affect strsec, which this run already loaded, so the week
            // check below still uses the old timestamp.
            if (curtime - systime > 30 * 24 * 3600 && AdasUtils.isNetworkConnected(mContext)) {
                File fs = new File(mContext.getFilesDir().toString() + File.separator + "adas/SecretKey");
                fs.delete();
                AdasUtils.d("Remove origin secret key file.");
            }

            if (curtime - systime > 24 * 7 * 3600) {
                // A nonzero value means a recheck reply has arrived. For -1 (server ret -2) the
                // key is revoked by clearing verifyResult and deleting the file. In either case
                // the timer stops.
                if (xxcz_cnt != 0) {
                    // 复查失败则清除本地激活码
                    if (xxcz_cnt == -1) {
                        AdasUtils.d("recheck failed = " + xxcz_cnt);
                        verifyResult = 0;
                        File fs = new File(mContext.getFilesDir().toString() + File.separator + "adas/SecretKey");
                        fs.delete();
                    }

                    AdasUtils.d("recheck timer cancel = " + xxcz_cnt);
                    return;
                }

                AdasUtils.d("recheck verify = " + xxcz_cnt);
                // 检查当前是否激活
                if (!TextUtils.isEmpty(AdasInterface.sDeviceCode) && AdasUtils.isNetworkConnected(mContext)) {
                    // If the reply is ret -2, verify returns -1 and the code falls through to
                    // repost. The next run then sees xxcz_cnt -1 and revokes the key.
                    String result = AdasNet.getInstance(mContext).requestSecretKey(AdasInterface.sDeviceCode);
                    AdasUtils.e("key result received: " + !TextUtils.isEmpty(result));
                    if (!TextUtils.isEmpty(result) && verify(result) == 1) {
                        return;
                    } else {
                        if (mIndex++ < 2) {
                            uploadVerifyLog(AdasInterface.sDeviceCode);
                        }
                    }
                }
            } else {
                // 已经激活，取消定时检测工作
                if (verifyResult == 1) {
                    AdasUtils.d("recheck timer.cancel()");
                    return;
                }
            }

            mRequestHandler.postDelayed(this, 10 * 1000);

        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public AdasVr(Context context) {
        // Loads the cached "uuid,systime" and keeps the part before the comma. The handler thread
        // starts here, but nothing is posted until requestUuid or active is called.
        mContext = context;
        mUuid = AdasUtils.getLocalUuid(mContext.getFilesDir().toString() + File.separator + "adas/Uuid");

        if (!TextUtils.isEmpty(mUuid) && mUuid.contains(",") && mUuid.split(",").length > 1) {
            mUuid = mUuid.split(",")[0];
        }

        AdasInterface.sUuid = mUuid;

        mHandlerThread = new HandlerThread("network handler");
        mHandlerThread.start();
        mRequestHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Parses a server reply. On ret 0 it caches "key,systime" and stores the native check result
     * in verifyResult. The return value is xxcz_cnt rather than the check result. A JSONException,
     * for example a missing "ret", or "key" missing when ret is 0, leaves xxcz_cnt at its previous
     * value.
     */
    private int verify(String result) {
        try {
            JSONObject retJsonObject = new JSONObject(result);
            if (retJsonObject.getInt("ret") == 0) {
                // 得到激活码并缓存到永久的文件中，下次可以先判断一次
                String key = retJsonObject.getString("key");
                String systime = retJsonObject.getString("systime");
                AdasUtils.saveSecretKey(mContext.getFilesDir().toString() +
                        File.separator + "adas/SecretKey", key + "," + systime);

                setVerifyResult(AdasJniInterface.verifySecretKey(mContext, key, "DS3212"));
                AdasUtils.d("first verifyResult = " + verifyResult);
            } else {
                AdasUtils.d("get secretKey fail " + retJsonObject.getString("msg"));
            }

            if (retJsonObject.getInt("ret") == -2) {
                xxcz_cnt = -1;
            } else {
                xxcz_cnt = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return xxcz_cnt;
    }

    /**
     * Does nothing without a device code. Any failure leaves mUuid unchanged, so callers detect
     * success by mUuid becoming non-empty.
     */
    private void requestNetUuid() {
        AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
        if (!TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
            String result = AdasNet.getInstance(mContext).requestUuid();
            AdasUtils.e("result: " + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("ret") == 0) {
                        // Caches "uuid,systime" in the same form the constructor and requestUuid
                        // split on the comma.
                        AdasUtils.saveUuid(mContext.getFilesDir().toString() + File.separator + "adas/Uuid", object.getString("uuid") + "," + object.getString("systime"));
                        mUuid = object.getString("uuid");
                        AdasInterface.sUuid = mUuid;
                    } else if (object.getInt("ret") == -1) {
                        AdasUtils.e("Cannot find correct uuid:" + AdasInterface.sDeviceCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询产品是否已经激活
     *
     * @return 1, 已经激活。0, 未激活
     */
    public int getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    public void setXXCZcnt(int cnt) {
        xxcz_cnt = cnt;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Runs on the caller's thread. When the cached value has the "uuid,systime" form it activates
     * at once; otherwise polling starts after ten seconds with a fresh attempt count.
     */
    public void requestUuid() {
        // 每次获取UUID先从本地的缓存中查找，如果可以查找到，那么直接激活，否则才从网络上请求
        mUuid = AdasUtils.getLocalUuid(mContext.getFilesDir().toString() + File.separator + "adas/Uuid");

        if (!TextUtils.isEmpty(mUuid) && mUuid.contains(",") && mUuid.split(",").length > 1) {
            mUuid = mUuid.split(",")[0];
            AdasInterface.sUuid = mUuid;

            // 激活服务器，如果未激活则先从服务器获取密钥
            active();
        } else {
            mCount = 0;
            mRequestHandler.postDelayed(mRequestRunnable, 10 * 1000);
        }
    }

    /**
     * 激活服务器
     */
    public void active() {
        // Resets the shared attempt count. With no usable cached key (empty or no comma), first
        // activation starts after three seconds. Otherwise the key is checked once on the caller's
        // thread, and the timed age checks follow after ten seconds.
        mCount = 0;
        String secretKeyStr = AdasUtils.getLocalSecretKey(mContext.getFilesDir().toString() +
                File.separator + "adas/SecretKey");

        if (TextUtils.isEmpty(secretKeyStr) || !secretKeyStr.contains(",")) {
            mRequestHandler.postDelayed(mFirstActiveRunnable, 3 * 1000);
        } else {
            if (!isTest()) {
                String[] strsec = secretKeyStr.split(",");
                AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
                if (verifyResult == 0 && !TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                    verifyResult = AdasJniInterface.verifySecretKey(mContext, strsec[0], "DS3212");
                }
                mRequestHandler.postDelayed(mActiveRunnable, 10 * 1000);
            }
        }
    }

    private boolean isTest() {
        if ("partner".equals("test2")) {
            SharedPreferences sp = mContext.getSharedPreferences("AdasConfig", Context.MODE_PRIVATE);
            int count = sp.getInt("refs", 0);
            if (count > 50) {
                return true;
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("refs", count + 1);
                editor.commit();
            }
        }

        return false;
    }

    /**
     * Removes all three runnables from the queue. The thread is quit only on API 18 and above,
     * where quitSafely exists; below that only the reference is dropped.
     */
    public void release() {
        if (mRequestHandler != null) {
            mRequestHandler.removeCallbacks(mRequestRunnable);
            mRequestHandler.removeCallbacks(mFirstActiveRunnable);
            mRequestHandler.removeCallbacks(mActiveRunnable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely();
            }
            mHandlerThread = null;
        }
    }

    private void uploadVerifyLog(String deviceCode)
    {
        String error = AdasUtils.verifyFailString(mContext, deviceCode);
        AdasUtils.e(error);
        // The file name carries the device code and a time stamp, so each failure writes a
        // separate log in the files directory.
        File file = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "verify_partner_" + deviceCode + "_" + AdasUtils.getDetailTime() + ".log");
        try {
            PrintWriter pw = new PrintWriter(file);
            pw.write(error);
            pw.flush();
            pw.close();

            // The upload is skipped when the file cannot be created, because the exception is
            // caught above it.
            AdasCrashOSS.getInstance(mContext).uploadLog(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
