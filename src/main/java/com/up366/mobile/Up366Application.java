/*
 * Process-wide setup that runs once in onCreate. It installs the GB callback, which shared code
 * queries for the context, service URLs, push client id, image cache dir and package name. It then
 * configures logging, the HTTP user agent, the error-code handler and the cookie store, builds an
 * AuthMgr, and forwards call-state changes as events. The application context and the last resumed
 * activity are kept in statics.
 */
package com.up366.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.up366.common.global.GB;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.ConsoleLogWriter;
import com.up366.common.log.LogFormatter;
import com.up366.common.log.LogLevel;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.PhoneState;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.common.utils.http.ErrCodeHandleV1;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.authlogin.AuthMgr;

import java.net.CookieManager;
import java.util.Map;

/**
 * Sets up what every screen and manager expects before the first activity: the GB callback, the
 * log writer, the user agent, HTTP error handling and cookies, the managers of the signed-in (or
 * signed-out) user, and the phone-state events.
 */
public class Up366Application extends Application {

    /**
     * Java system property that points every service at another server, e.g.
     * http://127.0.0.1:8366: it replaces scheme and host of each mapped URL.
     */
    public static final String SERVER_PROPERTY = "up366.server";

    private static Context globalContext;
    /**
     * Written by each BaseFragmentActivity on resume and never cleared here, so it names the last
     * resumed activity even after that activity has finished.
     */
    private static Activity currentActivity;

    public static Context getGlobalContext() {
        return globalContext;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the callback is installed, since the callback's getContext returns this
        // field.
        globalContext = getApplicationContext();
        GB.setCallBack(new GB.CallBack() {
            @Override
            public Context getContext() {
                return globalContext;
            }

            @Override
            public String getServiceUrl(String key) {
                String url = HttpMgrUtils.getServiceAddress(key);
                String server = System.getProperty(SERVER_PROPERTY);
                // A missing mapped URL, or an unset or empty property, leaves the URL as mapped.
                if (url == null || server == null || server.isEmpty()) {
                    return url;
                }
                // The leading scheme-and-host part is swapped for the property with its trailing
                // slashes trimmed. For example, a mapped URL with path /a/b and a property of a
                // server plus a trailing slash becomes that server followed by /a/b.
                return url.replaceFirst("^[a-zA-Z]+://[^/]+", server.replaceAll("/+$", ""));
            }

            @Override
            public Map<String, String> getHttpUrlMap() {
                return Up366UrlMapper.getServicesMap();
            }

            @Override
            public void addCommonParam(Map<String, String> params) {
                // The platform needs no parameter on every request.
            }

            @Override
            public String getClientId() {
                return PushManager.getInstance().getClientId(globalContext);
            }

            @Override
            public String getImgCacheDir() {
                return FileHelper.getImgCacheDir();
            }

            @Override
            public String getApplicationId() {
                return getPackageName();
            }

            @Override
            public String addSign(View view, String uri, BitmapDisplayConfig config) {
                // Image URIs are returned unsigned.
                return uri;
            }
        });
        Logger.LOG_LEVEL = LogLevel.LogLevelInfo;
        Logger.addLogWriter(new ConsoleLogWriter("up366", new LogFormatter() {
            @Override
            public String format(long threadId, long timeMillis, int level, String file, LogLevel logLevel, String message) {
                // Lines carry the thread id, source file and message only, with time and level
                // dropped, as in [12] Foo.java loaded.
                return "[" + threadId + "] " + file + " " + message;
            }
        }));
        RequestCommon.setUserAgent("up366-android");
        HttpMgrV10.setCodeHandle(new ErrCodeHandleV1());
        // The store of a java.net CookieManager keeps cookies in memory, so sessions are shared by
        // all requests of the process and lost when it ends.
        HttpMgrV10.setCookieStore(new CookieManager().getCookieStore());
        new AuthMgr();
        listenPhoneState();
    }

    private void listenPhoneState() {
        // Without READ_PHONE_STATE no listener is registered, and only a warning is logged.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.warn("no READ_PHONE_STATE, calls won't pause media");
            return;
        }
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Every call-state change becomes a PhoneState event carrying the TelephonyManager
                // state; the phone number is not forwarded.
                EventBusUtils.post(new PhoneState(state));
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
