/*
 * Uploads a zipped log file to an OSS bucket, using temporary credentials fetched from the token
 * endpoint. The singleton constructor calls init only when the network is connected. init posts
 * the device code, version, merchant id and uuid through doPost, keeps the server's systime in
 * mTime, and builds an OSS client whose credential provider reads its key fields from that same
 * response. uploadLog does nothing until init has succeeded, then files the zip under a per-day,
 * per-merchant folder.
 */
package com.drarilio.adas;

import android.content.Context;
import android.text.TextUtils;

import com.drarilio.BuildConfig;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash oss
 */
public class AdasCrashOSS {
     private String TAG = AdasCrashOSS.class.getSimpleName();
    private  String bucketName = "mesada";
    private  OSS oss ;
    /**
     * Set only after the OSS client exists, so uploads are skipped if there was no network at
     * construction or the token request failed; init is called only from the constructor, so it is
     * not retried.
     */
    private  boolean isInit = false;
    private  Context mContext;
    private String objectFolder;
    /**
     * The server's systime string from the token response; uploadLog turns it into the day folder,
     * so uploads are filed by the server time at init, not by upload time.
     */
    private String mTime;
    private static final String endpoint = "https://oss-cn-beijing.aliyuncs.com";


    private static AdasCrashOSS sInstance;
    private AdasCrashOSS(Context context){
        mContext = context;
        //在有网的情况下才初始化
        if (AdasUtils.isNetworkConnected(context)){
            init();
        }
    }
    /**
     * Double-checked creation of one instance; the context from the first call is the one kept,
     * and later contexts are ignored.
     */
    public static AdasCrashOSS getInstance(Context context){
        if (sInstance == null) {
            synchronized(AdasCrashOSS.class) {
                if (sInstance == null) {
                    sInstance = new AdasCrashOSS(context);
                }
            }
        }
        return sInstance;
    }

    private void init(){
        try{
            // doPost returns an empty string for any non-200 status; that leaves isInit false and
            // oss null.
            String jsonText = doPost();
            if (!TextUtils.isEmpty(jsonText)){
                final JSONObject retJsonObject = new JSONObject(jsonText);
                mTime = retJsonObject.getString("systime");

                // The provider parses the response captured at init and makes no new request, so
                // every call yields the same key, secret, token and expiration. It returns null
                // when ret is non-zero or a field is missing.
                OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        try {
                            int ret = retJsonObject.getInt("ret");
                            if ( ret== 0) {
                                String keyJsonText = retJsonObject.getString("key");

                                JSONObject jsonObjs = new JSONObject(keyJsonText);
                                String ak = jsonObjs.getString("AccessKeyId");
                                String sk = jsonObjs.getString("AccessKeySecret");
                                String token = jsonObjs.getString("SecurityToken");
                                String expiration = jsonObjs.getString("Expiration");

                                mTime = retJsonObject.getString("systime");

                                return new OSSFederationToken(ak, sk, token, expiration);
                            } else {
                                AdasUtils.d(TAG, "get token fail " + retJsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
                conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
                conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个
                conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
                OSSLog.enableLog();
                oss = new OSSClient(mContext, endpoint, credentialProvider, conf);

                isInit = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private  String doPost() throws Exception {
        String result = "";
        // Stores the device code in AdasInterface.sDeviceCode as a side effect; AdasCrashHandler
        // needs that value before it writes crash files.
        String IMEI = AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(AdasConstants.STR_IMEI, IMEI));
        params.add(new BasicNameValuePair(AdasConstants.STR_VERSION, AdasConstants.VERSION));
        params.add(new BasicNameValuePair("merchantid", BuildConfig.ADAS_VERSION_MERCHANTID));
        params.add(new BasicNameValuePair(AdasConstants.STR_UUID, AdasInterface.sUuid));
        HttpPost httpPost = new HttpPost(AdasConstants.UPLOAD_URL);
        HttpEntity e = new UrlEncodedFormEntity(params,AdasConstants.CAHRSET_UTF8);
        // Logs the encoded request body: imei, version, merchantid and uuid.
        AdasUtils.d(TAG, "request params :" + EntityUtils.toString(e));
        httpPost.setEntity(e);
        HttpClient httpClient = new DefaultHttpClient();
        // Connect and read timeouts are each 30 seconds, twice the 15 seconds given to the OSS
        // client.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
        HttpResponse httpResp = httpClient.execute(httpPost);
        AdasUtils.d(TAG, "HttpPost Return code : "
                + httpResp.getStatusLine().getStatusCode());
        // Only status 200 yields a body. Exceptions from execute propagate to init's catch, which
        // also leaves isInit false.
        if (httpResp.getStatusLine().getStatusCode() == 200) {
            result = EntityUtils.toString(httpResp.getEntity(), AdasConstants.CAHRSET_UTF8);
            // the response carries the OSS credentials, so it is not logged
            AdasUtils.d(TAG, "HttpPost success");
        } else {
            AdasUtils.d(TAG, "HttpPost Error!");
        }
        return result;
    }

    /**
     * Upload info.
     */

    public void uploadLog(File file) {
        if (isInit){

            if (!file.exists()) return;
            try {
                String day = AdasUtils.unix2beijingtime(mTime);

                // For example "log/<day>/YOUR_MERCHANT_ID/", with the zip's name appended to form
                // the object key.
                objectFolder = "log/" + day +"/" +
                        BuildConfig.ADAS_VERSION_MERCHANTID + "/";
                // The source log is zipped and stays on disk; only the zip is deleted, and only
                // after putObject returns without throwing.
                File zip = AdasUtils.zipFile(file);
                // The empty key and path given here are replaced by the setters below before the
                // request is sent.
                PutObjectRequest put = new PutObjectRequest(bucketName, "","");
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentType("application/octet-stream");
                metadata.addUserMetadata("x-oss-meta-name1","value1");
                put.setUploadFilePath(zip.getAbsolutePath());
                put.setObjectKey(objectFolder+zip.getName());
                put.setMetadata(metadata);

                // A synchronous call that blocks the calling thread until the upload finishes or
                // fails; a failure skips the zip deletion.
                PutObjectResult result = oss.putObject(put);
                AdasUtils.d("UploadSuccess:"+result.getServerCallbackReturnBody());
                zip.delete();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
