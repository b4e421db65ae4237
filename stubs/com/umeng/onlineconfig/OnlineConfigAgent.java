// Working replacement of the online-parameter service. updateOnlineConfig fetches a JSON object of
// string params from the URL in the system property "onlineconfig.url" (a server on this
// machine), keeps every param in the app's SharedPreferences and hands the object to the listener
// on the main thread. Unset setting or failed fetch: nothing changes and no call is made.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class OnlineConfigAgent {
    public static final String URL_SETTING = "onlineconfig.url";
    static final String PREFS_NAME = "onlineconfig";
    private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();
    private UmengOnlineConfigureListener mListener;
    private Context mContext;

    public static OnlineConfigAgent getInstance() {
        return sInstance;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        mListener = listener;
    }

    public void updateOnlineConfig(Context context) {
        final SharedPreferences prefs = prefs(context);
        // Unlike Umeng's agent, which asks Umeng's servers, this one contacts only the address in
        // this property.
        final String url = System.getProperty(URL_SETTING);
        if (prefs == null || url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject params;
                try {
                    params = new JSONObject(fetch(url));
                } catch (Exception e) {
                    Log.w("OnlineConfigAgent", "online params fetch failed: " + e);
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    editor.putString(key, params.optString(key));
                }
                editor.commit();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onDataReceived(params);
                        }
                    }
                });
            }
        }, "onlineconfig").start();
    }

    public String getConfigParams(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? "" : prefs.getString(key, "");
    }

    // The last context handed in serves a call without one.
    private synchronized SharedPreferences prefs(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return mContext == null ? null : mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
