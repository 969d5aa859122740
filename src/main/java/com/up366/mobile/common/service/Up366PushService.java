package com.up366.mobile.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK runs its connection in; messages reach PushIntentService.
 */
public class Up366PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
