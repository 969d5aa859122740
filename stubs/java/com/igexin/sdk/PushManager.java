// Stand-in for the push SDK's PushManager, written for this project: no push server; it keeps a local client id and
// deliver() hands a payload to the registered GTIntentService, as the SDK does when a pass-through message arrives.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();
    private static final AtomicInteger seq = new AtomicInteger();
    private Class<? extends GTIntentService> intentService;
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> userService) {
        SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).apply();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        if (clientId != null) {
            newService(context).onReceiveClientId(context, clientId);
        }
    }

    public synchronized String getClientId(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.d(TAG, "feedback " + taskId + "/" + messageId + " action " + actionId);
        return clientId != null && taskId != null && messageId != null;
    }

    /** Hands the payload to the registered intent service on the calling thread; false when none is registered. */
    public static boolean deliver(Context context, byte[] payload) {
        GTIntentService s = instance.newService(context);
        if (s == null) {
            return false;
        }
        int n = seq.incrementAndGet();
        s.onReceiveMessageData(context, new GTTransmitMessage("task" + n, "msg" + n, payload));
        return true;
    }

    private synchronized GTIntentService newService(Context context) {
        if (intentService == null) {
            return null;
        }
        try {
            GTIntentService s = intentService.getDeclaredConstructor().newInstance();
            s.attach(context.getApplicationContext());
            s.onCreate();
            return s;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
