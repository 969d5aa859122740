/*
 * Static holder for the app-supplied CallBack, through which common code reaches the context,
 * service URLs, client data and the image cache folder.
 */
package com.up366.common.global;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.Map;

/**
 * Global hooks the common layer needs from the app; the Application installs the callback.
 */
public final class GB {

    public interface CallBack {
        Context getContext();

        String getServiceUrl(String key);

        Map<String, String> getHttpUrlMap();

        void addCommonParam(Map<String, String> params);

        String getClientId();

        String getImgCacheDir();

        String getApplicationId();

        String addSign(View view, String uri, BitmapDisplayConfig config);
    }

    /**
     * This is null until setCallBack runs; callers such as MyBitmapUtils.cacheFile and
     * HttpMgrV10.upload dereference it directly.
     */
    private static CallBack callBack;

    public static void setCallBack(CallBack cb) {
        callBack = cb;
    }

    public static CallBack getCallBack() {
        return callBack;
    }
}
