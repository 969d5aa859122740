/*
 * Receives push callbacks and turns each transparent message payload into a stored Messages
 * record. onReceiveMessageData sends a delivery receipt, decodes the payload bytes to a string and
 * parses it. isMine then decides the path: messages for the current user are saved, announced on
 * the event bus, counted, rung and shown as a notification, while any other message is only saved
 * through saveOtherUserMessage. The other callbacks only log.
 */
package com.up366.mobile.common.service;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.up366.common.global.GB;
import com.up366.common.http.DataCache;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.NewMessageReceived;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.MessageNotificationUtil;
import com.up366.logic.mine.db.Messages;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.messages.IMessageMgr;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.debug("onReceiveServicePid : " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The receipt is sent before the payload is parsed, so a payload that later fails to parse
        // has still been acknowledged with feedback code 90001.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, msg.getTaskId(), msg.getMessageId(), 90001);
        Logger.debug("onReceiveMessageData : " + new String(msg.getPayload()));
        Logger.debug("送达回执 ： " + result);
        // new String(byte[]) decodes with the platform default charset, so the JSON must use that
        // encoding.
        String data = new String(msg.getPayload());
        addMeaagePush(data);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.debug("onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.debug("onReceiveOnlineState : " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.debug("onReceiveCommandResult" + cmdMessage);
    }

    /**
     * Any exception from parsing or from the steps that follow is caught and logged at debug level
     * only, so a bad message is dropped and the service keeps running.
     */
    private void addMeaagePush(String data) {
        try {
            Messages m = new Messages();
            m.initWithJson(data);
            executeMessagePush(m);
        } catch (Exception e) {
            Logger.debug("Exception e:" + e.getMessage());
        }
    }

    private void executeMessagePush(Messages m) {
        if (isMine(m)) {
            // The message is saved before the event is posted, so listeners that reload on
            // NewMessageReceived already find it. The unread count is refreshed after that.
            ContextMgr.getService(IMessageMgr.class).saveMessages(m);
            EventBusUtils.post(new NewMessageReceived());
            ContextMgr.getService(IMessageMgr.class).refreshMessagesCount();
            ring();//铃声
            MessageNotificationUtil.showNotification(m);
        } else {
            ContextMgr.getService(IMessageMgr.class).saveOtherUserMessage(m);
        }
    }

    private void ring() {
        // Playback is gated by DataCache.doIfNoCache on the key "RingtoneManager" with 5 as its
        // argument, and the playing itself is posted as a global task. The sound is the device's
        // default notification sound, loaded through the application context from GB.
        DataCache.doIfNoCache("RingtoneManager", 5, new Runnable() {
            @Override
            public void run() {
                TaskUtils.postGlobleTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(GB.getCallBack().getContext(), notification);
                        ringtone.play();
                    }
                });

            }
        });

    }

    /**
     * A message counts as mine when its uid is empty or null, equals the current UID, or lists
     * the UID as one of its comma-separated entries. With UID 12, "5,12" matches, while "5" and
     * "5,112" do not.
     */
    private boolean isMine(Messages info) {
        boolean result = true;
        String curUid = "" + AuthInfo.getUID();
        if (!StringUtils.isEmptyOrNull(info.getUid()) && !curUid.equals(info.getUid())) {
            // Padding both the uid list and the current UID with commas makes only whole entries
            // match, including the first and last ones.
            String item = "," + curUid + ",";
            if (!("," + info.getUid() + ",").contains(item)) {
                result = false;
            }
        }
        return result;
    }
}
