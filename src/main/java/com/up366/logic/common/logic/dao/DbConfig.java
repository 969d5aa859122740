/*
 * Opens one SQLite database per student through xUtils DbUtils, naming the file after the student
 * id and falling back to id "0" when the id is blank. Each open runs three steps in order:
 * DbUtils.create with the version and upgrade listener from DbUpgradeListenerImp, createTables to
 * add any missing entity table, and copyOldRecord to carry speech data and log rows over from two
 * older file names. createTables is public because DbUpgradeListenerImp.onUpgrade calls it too. A
 * preference flag per student stops the copy from running again once it has succeeded.
 */
package com.up366.logic.common.logic.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.up366.common.download.DownloadInfo;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.utils.EncryptUtil;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.config.Constants;
import com.up366.logic.common.logic.log.model.CommonLog;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.course.db.BookCourseInfo;
import com.up366.logic.course.db.BookCourseMapper;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseLive;
import com.up366.logic.course.db.CourseQuestion;
import com.up366.logic.course.db.CourseQuestionInfo;
import com.up366.logic.course.db.CourseQuestionReply;
import com.up366.logic.course.db.CourseStatics;
import com.up366.logic.course.db.show.ActShowReplyInfo;
import com.up366.logic.course.db.urge.UrgedUserInfo;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.BookTaskLogHistory;
import com.up366.logic.flipbook.db.BookTaskLogV2;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.db.SpeechDataInfo;
import com.up366.logic.flipbook.logic.gjsbook.model.BookTaskWeight;
import com.up366.logic.flipbook.logic.listenbook.model.TreeChapterWithPictureInfo;
import com.up366.logic.homework.db.dictdata.DictData;
import com.up366.logic.homework.db.dictdata.GradeInfo;
import com.up366.logic.homework.db.dictdata.QuestionType;
import com.up366.logic.homework.db.dictdata.StageInfo;
import com.up366.logic.homework.db.dictdata.SubjectInfo;
import com.up366.logic.homework.db.dictdata.SubjectVCInfo;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.db.wrongnote.AnswerRecoder;
import com.up366.logic.homework.db.wrongnote.QuestionsKnowledge;
import com.up366.logic.homework.db.wrongnote.WnKnowledge;
import com.up366.logic.homework.db.wrongnote.WrongReason;
import com.up366.logic.homework.db.wrongnote.Wrongnote;
import com.up366.logic.mine.db.Coupon;
import com.up366.logic.mine.db.Messages;
import com.up366.logic.mine.db.Product;
import com.up366.logic.mine.db.Transaction;
import com.up366.logic.vcourse.db.VCourseInfo;

import java.io.File;
import java.util.List;

public class DbConfig {
    /**
     * Fallback id, which gives the file name "up366v3_0.db".
     */
    public static final String defaultStuId = "0";

    /**
     * Prefixes of the two older files read by copyOldRecord. kDatabasePrefix_old2 already ends in
     * an underscore and another is added, so student 42 gives "up366_42.db" and "up366v3__42.db",
     * the second with two underscores.
     */
    private static final String kDatabasePrefix_old = "up366";
    private static final String kDatabasePrefix_old2 = "up366v3_";
    /**
     * Current name is prefix, "_", id and suffix, e.g. "up366v3_42.db".
     */
    private static final String kDatabasePrefix = "up366v3";
    private static final String kDatabaseSuffix = ".db";

    /**
     * Only an id that is empty after trimming picks the default, e.g. "  " opens "up366v3_0.db"
     * while "42" opens "up366v3_42.db".
     */
    public static DbUtils getDbUtilsByStuId(String stuId) {
        if (StringUtils.isEmptyOrNull(stuId.trim())) {
            return getDefaultDbUtils();
        }
        return DbConfig.createDbUtils(stuId);
    }

    private static DbUtils getDefaultDbUtils() {
        return createDbUtils(defaultStuId);
    }

    private static DbUtils createDbUtils(String stuId) {
        EncryptUtil.enc(Constants.sign, 1235);
        String dbName = kDatabasePrefix + "_" + stuId + kDatabaseSuffix;
        // An existing file at a lower version is handed to DbUpgradeListenerImp.onUpgrade with
        // kDatabaseVersion as the target.
        DbUtils db = DbUtils.create(GB.getCallBack().getContext(), dbName, DbUpgradeListenerImp.kDatabaseVersion, new DbUpgradeListenerImp());
        // Tables must exist before copyOldRecord runs, because it saves SpeechDataInfo and
        // CommonLog rows into this database.
        DbConfig.createTables(db);
        copyOldRecord(db, stuId);
        return db;
    }

    /**
     * Any entity class that needs a table must be listed here, since both fresh opens and upgrades
     * rely on this list. createTableIfNotExist leaves a table that is already there, and its rows,
     * as they are, so calling this on every open is harmless.
     */
    public static void createTables(DbUtils db) {
        try {
            db.createTableIfNotExist(BookInfo.class);
            db.createTableIfNotExist(ChapterInfo.class);
            db.createTableIfNotExist(ActShowReplyInfo.class);
            db.createTableIfNotExist(AnswerRecoder.class);
            db.createTableIfNotExist(BookCourseInfo.class);
            db.createTableIfNotExist(BookCourseMapper.class);
            db.createTableIfNotExist(BookTaskWeight.class);
            db.createTableIfNotExist(CommonLog.class);
            db.createTableIfNotExist(Coupon.class);
            db.createTableIfNotExist(CourseAct.class);
            db.createTableIfNotExist(CourseInfo.class);
            db.createTableIfNotExist(CourseLive.class);
            db.createTableIfNotExist(CourseQuestion.class);
            db.createTableIfNotExist(CourseQuestionInfo.class);
            db.createTableIfNotExist(CourseQuestionReply.class);
            db.createTableIfNotExist(CourseStatics.class);
            db.createTableIfNotExist(DictData.class);
            db.createTableIfNotExist(DownloadInfo.class);
            db.createTableIfNotExist(GradeInfo.class);
            db.createTableIfNotExist(Homework.class);
            db.createTableIfNotExist(Messages.class);
            db.createTableIfNotExist(Product.class);
            db.createTableIfNotExist(QuestionsKnowledge.class);
            db.createTableIfNotExist(QuestionType.class);
            db.createTableIfNotExist(SpeechDataInfo.class);
            db.createTableIfNotExist(StageInfo.class);
            db.createTableIfNotExist(SubjectInfo.class);
            db.createTableIfNotExist(SubjectVCInfo.class);
            db.createTableIfNotExist(Transaction.class);
            db.createTableIfNotExist(TreeChapterWithPictureInfo.class);
            db.createTableIfNotExist(VCourseInfo.class);
            db.createTableIfNotExist(WnKnowledge.class);
            db.createTableIfNotExist(Wrongnote.class);
            db.createTableIfNotExist(WrongReason.class);
            db.createTableIfNotExist(BookTaskLogV2.class);
            db.createTableIfNotExist(BookTaskLogHistory.class);
            db.createTableIfNotExist(UrgedUserInfo.class);
        } catch (DbException e) {
            Logger.error("errorRepair : " + e.getMessage(), e);
        }
    }

    /**
     * Copies SpeechDataInfo and CommonLog rows from both older files into db. It repeats on each
     * open until one run completes without a DbException for this student.
     */
    private static void copyOldRecord(DbUtils db, String stuId) {
        String dbName = kDatabasePrefix_old + "_" + stuId + kDatabaseSuffix;
        String dbName2 = kDatabasePrefix_old2 + "_" + stuId + kDatabaseSuffix;
        // The key is "has_copy_old_datas" plus the id, e.g. "has_copy_old_datas42", so each
        // student's files are tracked on their own.
        boolean hasCopyData = PreferenceUtils.getBoolean("has_copy_old_datas" + stuId, false);

        if (!hasCopyData) {
            try {
                File dbPath = GB.getCallBack().getContext().getDatabasePath(dbName);
                // A missing old file is not an error. The second file is still checked and the
                // flag is still set afterwards.
                if (!dbPath.exists()) {
                    Logger.info("旧数据库不存在！");
                } else {
                    DbUtils dbOld = DbUtils.create(GB.getCallBack().getContext(), dbName, 1, new DbUpgradeListenerImp());
                    try {
                        // Both tables are created first so findAll works on an old file that never
                        // had them, returning no rows instead of failing.
                        dbOld.createTableIfNotExist(SpeechDataInfo.class);
                        dbOld.createTableIfNotExist(CommonLog.class);
                        List<SpeechDataInfo> oldDatas = dbOld.findAll(SpeechDataInfo.class);
                        // Rows are saved as soon as they are read, so a failure on the log table
                        // leaves the speech rows already written.
                        db.saveOrUpdateAll(oldDatas);
                        List<CommonLog> oldLogDatas = dbOld.findAll(CommonLog.class);
                        db.saveOrUpdateAll(oldLogDatas);
                    } finally {
                        // Closes the old file whether or not the copy threw.
                        dbOld.close();
                    }
                }
                File dbPath2 = GB.getCallBack().getContext().getDatabasePath(dbName2);
                if (!dbPath2.exists()) {
                    Logger.info("旧数据库2不存在！");
                } else {
                    DbUtils dbOld2 = DbUtils.create(GB.getCallBack().getContext(), dbName2, 1, new DbUpgradeListenerImp());
                    try {
                        dbOld2.createTableIfNotExist(SpeechDataInfo.class);
                        dbOld2.createTableIfNotExist(CommonLog.class);
                        List<SpeechDataInfo> oldDatas2 = dbOld2.findAll(SpeechDataInfo.class);
                        db.saveOrUpdateAll(oldDatas2);
                        List<CommonLog> oldLogDatas2 = dbOld2.findAll(CommonLog.class);
                        db.saveOrUpdateAll(oldLogDatas2);
                    } finally {
                        dbOld2.close();
                    }
                }
                // Reached only if both files were handled without DbException. Otherwise the flag
                // stays false and the next open of this student's database tries the whole copy
                // again, including rows already copied.
                PreferenceUtils.putBoolean("has_copy_old_datas" + stuId, true);
                Logger.info("旧数据迁移完毕！");
            } catch (DbException e) {
                // Logged only, so the open still returns the new database.
                Logger.error("迁移旧数据时出错！", e);
            }
        }
    }
}
