/*
 * Lists the messages from IMessageMgr with their titles and times, and marks unread ones. Tapping
 * a row marks an unread message read, rebuilds the list and shows the message in a dialog.
 */
package com.up366.mobile.mine.user.message;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.mine.db.Messages;
import com.up366.logic.mine.logic.messages.IMessageMgr;
import com.up366.mobile.R;
import com.up366.mobile.mine.user.MineListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The received messages, newest first, unread ones marked; opening one marks it read.
 */
public class MessageActivity extends MineListActivity {
    /**
     * Kept in row order from the last load, so a row's position indexes its message.
     */
    private List<Messages> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("消息中心");
        load();
    }

    private void load() {
        messages = ContextMgr.getService(IMessageMgr.class).getMessages();
        List<String> rows = new ArrayList<>();
        for (Messages m : messages) {
            // A message counts as unread when its readed value is 0, and its row gets the dot
            // prefix.
            rows.add((m.getReaded() == 0 ? "● " : "") + m.getTitle() + "  "
                    + TimeUtils.getTimeStringByMill(m.getTime(), "yyyy-MM-dd HH:mm"));
        }
        show(rows);
    }

    @OnItemClick(R.id.mine_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken before the reload below, so the dialog shows the tapped message even though load
        // replaces the list.
        Messages m = messages.get(position);
        if (m.getReaded() == 0) {
            ContextMgr.getService(IMessageMgr.class).markReaded(m);
            // The reload rebuilds the rows so the dot disappears from this row.
            load();
        }
        new AlertDialog.Builder(this).setTitle(m.getTitle()).setMessage(m.getContent())
                .setPositiveButton("确定", null).show();
    }
}
