/*
 * Wraps two wrong-note actions on a page's top question: fetching similar questions and deleting
 * the question from the wrong-note book. Both report through IWnHelper with a message and an error
 * flag. Deletion asks for confirmation, calls the wrong-note service, removes the question from
 * the caller's list and posts an event on the event bus.
 */
package com.up366.mobile.homework.exercise.helper;

import android.app.Activity;

import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.DeleteWrongnoteSuccess;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FilePathRootHelper;
import com.up366.logic.homework.logic.engine.page.PageData;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.logic.homework.model.WrongNoteData;
import com.up366.mobile.common.utils.CuDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 错题详情页: 同类题、删除错题
 */
public class WnHelper {

    public interface IWnHelper {
        /**
         * 删除后错题已全部删除时 isError 为 true 且 mes 为空
         */
        void onResult(String mes, boolean isError);
    }

    public void downJsonJumpToSimilarDetail(PageData pageData, final IWnHelper callback) {
        // If there is no page or no top question, the callback gets an error at once and the
        // service is not called.
        if (pageData == null || pageData.getTopData() == null) {
            callback.onResult("没有题目", true);
            return;
        }
        ContextMgr.getService(IWrongnoteMgr.class).getSimilarQuestion(pageData.getTopData().getQuestion().getQuestionId(),
                new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        // Code 0 means success: the service's info is passed through unchanged
                        // with isError false. Any other code adds a failure prefix and sets
                        // isError.
                        callback.onResult(code != 0 ? "获取同类题失败：" + info : info, code != 0);
                    }
                });
    }

    public void deleteWrongQuestion(PageData pageData, Activity activity, final List<WrongNoteData> wrongnotes,
                                    final IWnHelper callback) {
        // Here a missing question returns without any callback.
        if (pageData == null || pageData.getTopData() == null)
            return;
        final String questionId = pageData.getTopData().getQuestion().getQuestionId();
        CuDialog.showDialog(activity, "确定从错题本中删除这道题？", new CommonCallBack<String>() {
            @Override
            public void onResult(int code) {
                // The delete request is made only from inside the confirmation dialog's callback.
                ContextMgr.getService(IWrongnoteMgr.class).deleteWrongQuestion(questionId, new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        if (code != 0) {
                            callback.onResult("删除失败：" + info, true);
                            return;
                        }
                        // Removes every entry with this question id from the caller's list in
                        // place, duplicates included, so the caller sees the shorter list.
                        Iterator<WrongNoteData> it = wrongnotes.iterator();
                        while (it.hasNext()) {
                            if (questionId.equals(it.next().getQuestionId()))
                                it.remove();
                        }
                        // The event carries this question's similar-question directory path,
                        // formed as the root directory plus the id.
                        EventBusUtils.post(new DeleteWrongnoteSuccess(FilePathRootHelper.getSimilarQueRootDir() + questionId));
                        // Success reports an empty message, and isError is true exactly when the
                        // list is now empty. E.g. deleting the only note gives ("", true).
                        callback.onResult("", wrongnotes.isEmpty());
                    }
                });
            }
        });
    }
}
