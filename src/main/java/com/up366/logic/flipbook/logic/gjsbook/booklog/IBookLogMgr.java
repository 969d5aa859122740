/*
 * Takes book task logs one at a time and submits the V2 logs to the server.
 */
package com.up366.logic.flipbook.logic.gjsbook.booklog;

import com.up366.logic.common.logic.service.IBaseMgr;
import com.up366.logic.flipbook.db.BookTaskLogV2;

public interface IBookLogMgr extends IBaseMgr {

    void addBookTaskLog(BookTaskLogV2 log);

    void submitBookTasklogV2ToServer();
}
