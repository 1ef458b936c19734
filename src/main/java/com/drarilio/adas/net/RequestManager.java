/*
 * Sends a map of parameters as a URL-encoded form POST and returns the response body as UTF-8
 * text. Every failure, whether encoding, connecting, a non-200 status or reading, is logged and
 * turned into "", so an empty string is the only failure signal callers get. The singleton holds
 * no state beyond the 30-second timeouts, and the connection is closed on every path.
 */
package com.drarilio.adas.net;

import android.content.Context;

import com.drarilio.adas.AdasConstants;
import com.drarilio.adas.AdasUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求管理：表单 POST，返回应答内容
 */
public class RequestManager {
    private static final int TIME_OUT = 30 * 1000;
    private static RequestManager sInstance;

    private RequestManager(Context context) {
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager(context);
        }
        return sInstance;
    }

    /**
     * @return 应答内容；失败时为 ""
     */
    public String getReponseByPostMethod(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs join in the map's iteration order; for {k="a b", s="x&y"} the body is
            // k=a+b&s=x%26y, and a null value is sent as the text null through String.valueOf.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), AdasConstants.CAHRSET_UTF8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), AdasConstants.CAHRSET_UTF8));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(AdasConstants.CAHRSET_UTF8));
            out.close();
            // getResponseCode sends the request and waits for the status; any status other than
            // 200, even another 2xx, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdasUtils.e("HttpPost Error! " + conn.getResponseCode());
                return "";
            }
            return AdasUtils.readAll(conn.getInputStream());
        } catch (Exception e) {
            AdasUtils.e("HttpPost fail: " + e);
            return "";
        } finally {
            // Runs on every path, including the early return on a bad status and the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
