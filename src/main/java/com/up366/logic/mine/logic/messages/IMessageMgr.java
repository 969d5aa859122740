package com.up366.logic.mine.logic.messages;

import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.mine.db.Messages;

import java.util.List;

/**
 * Pushed messages in the user's database; those for other users wait in the shared database
 * (uid "0") until their user logs in.
 */
public interface IMessageMgr extends IBaseMgr {

    void saveMessages(Messages messages);

    void saveOtherUserMessage(Messages messages);

    /** Moves the shared database's messages for the signed-in user into the user's database. */
    void copyFromNoAuthToUser();

    int getNoReadNum();

    /** Posts MessagesCountEvent with the unread count. */
    void refreshMessagesCount();

    /** Newest first. */
    List<Messages> getMessages();

    /** Marks read here and on the server (updateMarkReaded). */
    void markReaded(Messages messages);
}
