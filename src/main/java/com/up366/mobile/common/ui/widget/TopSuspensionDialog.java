package com.up366.mobile.common.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.up366.common.log.LogLevel;
import com.up366.common.log.Logger;
import com.up366.common.utils.PackageUtils;
import com.up366.mobile.Up366Application;

/**
 * A strip floating at the top of the screen that marks a verbose-logging build; shown only at
 * LogLevelVerbose and when the app may draw over other apps.
 */
public class TopSuspensionDialog {

    private static TextView view;

    public static void showDebugDialog() {
        Context context = Up366Application.getGlobalContext();
        if (view != null || Logger.LOG_LEVEL != LogLevel.LogLevelVerbose || !Settings.canDrawOverlays(context)) {
            return;
        }
        view = new TextView(context);
        view.setText("调试版 " + PackageUtils.getVersionName());
        view.setBackgroundColor(0x80FF0000);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
    }

    public static void hideDebugDialog() {
        if (view != null) {
            ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            view = null;
        }
    }
}
