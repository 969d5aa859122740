package com.up366.logic.mine.logic.messages;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.MessagesCountEvent;
import com.up366.logic.common.logic.dao.DbConfig;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.db.Messages;
import com.up366.logic.mine.logic.SimpleRequest;
import com.up366.logic.mine.logic.authlogin.AuthInfo;

import java.util.List;

public class MessageMgr extends BaseMgr implements IMessageMgr {

    public MessageMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void saveMessages(Messages messages) {
        saveOrUpdate(messages);
    }

    @Override
    public void saveOtherUserMessage(Messages messages) {
        try {
            DbConfig.getDbUtilsByStuId("0").saveOrUpdate(messages);
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
    }

    @Override
    public void copyFromNoAuthToUser() {
        String uid = "" + AuthInfo.getUID();
        if (!AuthInfo.isAuth()) {
            return;
        }
        try {
            DbUtils shared = DbConfig.getDbUtilsByStuId("0");
            List<Messages> all = shared.findAll(Messages.class);
            for (Messages m : all) {
                if (m.isForUser(uid)) {
                    saveOrUpdate(m);
                    shared.delete(m);
                }
            }
        } catch (DbException e) {
            Logger.error("db error : " + e.getMessage(), e);
        }
        refreshMessagesCount();
    }

    @Override
    public int getNoReadNum() {
        return count(Selector.from(Messages.class).where("readed", "=", 0));
    }

    @Override
    public void refreshMessagesCount() {
        EventBusUtils.post(new MessagesCountEvent(getNoReadNum()));
    }

    @Override
    public List<Messages> getMessages() {
        return findAll(Selector.from(Messages.class).orderBy("time", true));
    }

    @Override
    public void markReaded(Messages messages) {
        messages.setReaded(1);
        update(messages, "readed");
        refreshMessagesCount();
        HttpMgrV10.postString(HttpMgrUtils.updateMarkReaded,
                new SimpleRequest(null, "noticeId", "" + messages.getNoticeId()));
    }
}
