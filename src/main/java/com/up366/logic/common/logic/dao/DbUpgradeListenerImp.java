/*
 * Brings a per-student database file from an older schema version up to kDatabaseVersion. It first
 * creates any missing tables, then runs the column changes for every version after the old one.
 * The switch has no breaks, so entering at oldVersion falls through all later cases in order. A
 * schema change therefore needs both a raised kDatabaseVersion and a case for the previous version
 * at the end of the switch. alter treats two SQLite messages as a step already done, which lets
 * steps run again over a partly upgraded file without failing.
 */
package com.up366.logic.common.logic.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.up366.common.log.Logger;
import com.up366.logic.common.compat.ValidZipFileCompat;
import com.up366.logic.flipbook.logic.gjsbook.model.BookTaskWeight;

/**
 * @Description 升级时数据库兼容
 */
public class DbUpgradeListenerImp implements DbUtils.DbUpgradeListener {

    /**
     * The target passed to DbUtils.create in DbConfig. The last case is 31, so a file at version
     * 31 gets only the end_time and start_time columns.
     */
    public static final int kDatabaseVersion = 32;

    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        try {
            // Runs before the alters so tables for newer entity classes exist. When a table has
            // just been created with all its columns, a later alter on it hits "duplicate column
            // name" and is skipped.
            DbConfig.createTables(db);
            // Example: oldVersion 29 runs the case 29 step, then subject_id, then end_time and
            // start_time. oldVersion 0, or 32 and above, matches no case, and only createTables
            // runs.
            switch (oldVersion) {
                // All steps share one try. A column that is already there, or a table that the file
                // lacks, leaves nothing to alter, and the next statement runs. Any other error is
                // rethrown, so the file keeps its old version and the steps run again at next open.
                case 1:
                    alter(db, "alter table flipbook_info add column book_type INTEGER;");
                    alter(db, "alter table flipbook_info add column min_version INTEGER;");
                    alter(db, "alter table flipbook_info add column valid INTEGER;");
                    alter(db, "alter table flipbook_info add column end_date INTEGER;");
                    alter(db, "alter table flipbook_info add column valid_time INTEGER;");
                case 2:
                    alter(db, "alter table book_progress_info add column study_duration INTEGER;");
                case 3:
                    alter(db, "alter table book_progress_info add column study_page INTEGER;");
                case 4:
                    alter(db, "alter table course_live add column gensee_code text;");
                case 5:
                    alter(db, "alter table homework add column paper_status INTEGER;");
                case 6:
                    alter(db, "alter table course_info add column course_code TEXT;");
                    alter(db, "alter table course_info add column owner_id INTEGER;");
                case 7:
                    alter(db, "alter table flipbook_info add column is_in_course INTEGER;");
                    alter(db, "alter table course_flipbook_info add column is_in_course INTEGER;");
                case 8:
                    alter(db, "alter table course_flipbook_info add column percent INTEGER;");
                    alter(db, "alter table tree_chapter_info add column unit_study_percent INTEGER;");
                    alter(db, "alter table course_book_tree_chapter_info add column unit_study_percent INTEGER;");
                    alter(db, "alter table market_book_tree_chapter_info add column unit_study_percent INTEGER;");
                case 9:
                    alter(db, "alter table flipbook_info add column schedule TEXT;");
                    alter(db, "alter table course_flipbook_info add column schedule TEXT;");
                case 10:
                    alter(db, "alter table flipbook_info add column percent INTEGER;");
                // Case 11 has no step of its own and falls into case 12. Case 19 does the same
                // into case 20.
                case 11:
                case 12:
                    alter(db, "alter table tree_chapter_info add column task_id INTEGER;");
                    alter(db, "alter table course_book_tree_chapter_info add column task_id INTEGER;");
                    alter(db, "alter table market_book_tree_chapter_info add column task_id INTEGER;");
                    alter(db, "alter table course_question add column content TEXT;");
                    alter(db, "alter table course_question add column creator_head_photo TEXT;");
                case 13:
                    alter(db, "alter table act_show_reply_info add column attachment_url TEXT;");
                case 14:
                    alter(db, "alter table course_question_reply add column attachment_url TEXT;");
                case 15:
                    alter(db, "alter table flipbook_info add column is_shelf INTEGER;");
                    alter(db, "alter table course_flipbook_info add column is_shelf INTEGER;");
                case 16:
                    alter(db, "alter table book_progress_info add column chapter_task_num INTEGER;");
                case 17:
                    alter(db, "alter table book_progress_info add column chapter_study_task_num INTEGER;");
                case 18:
                    alter(db, "alter table homework add column xot_param TEXT;");
                case 19:
                case 20:
                    // Creates the table through the entity class, not through alter. A DbException
                    // here is not filtered by message and goes straight to the outer catch.
                    db.createTableIfNotExist(BookTaskWeight.class);
                case 21:
                    alter(db, "alter table flipbook_info add column to_mobile INTEGER;");
                    alter(db, "alter table flipbook_info add column to_pc INTEGER;");
                    alter(db, "alter table flipbook_info add column to_ios INTEGER;");
                    alter(db, "alter table course_flipbook_info add column to_mobile INTEGER;");
                    alter(db, "alter table course_flipbook_info add column to_pc INTEGER;");
                    alter(db, "alter table course_flipbook_info add column to_ios INTEGER;");
                case 22:
                    alter(db, "alter table course_activity add column desc TEXT;");
                case 23:
                    alter(db, "alter table homework add column count_finished INTEGER;");
                    alter(db, "alter table homework add column count_marked INTEGER;");
                    alter(db, "alter table homework add column user_join_type INTEGER;");
                case 24:
                    alter(db, "alter table course_activity add column release_time LONG;");
                case 25:
                    alter(db, "alter table homework add column publish_time INTEGER;");
                    alter(db, "alter table homework add column publish_score INTEGER;");
                    alter(db, "alter table homework add column sorce_time INTEGER;");
                case 26:
                    alter(db, "alter table course_statics add column home_work_not_release_num INTEGER;");
                    alter(db, "alter table course_statics add column home_work_doing_num INTEGER;");
                    alter(db, "alter table course_statics add column activity_not_release_num INTEGER;");
                    alter(db, "alter table course_statics add column activity_doing_num INTEGER;");
                case 27:
                    alter(db, "alter table message add column uid TEXT;");
                case 28:
                    alter(db, "alter table act_show_reply_info add column del_flag INTEGER;");
                case 29:
                    // A step outside SQL. It runs for any old version from 1 to 29.
                    new ValidZipFileCompat().compat();
                case 30:
                    alter(db, "alter table book_info add column subject_id INTEGER;");
                case 31:
                    alter(db, "alter table book_info add column end_time INTEGER;");
                    alter(db, "alter table book_info add column start_time INTEGER;");
            }
        } catch (DbException e) {
            Logger.error("updateDB   ... error" + e.getMessage(), e);
            // Wrapped in an unchecked exception after logging, so the failure leaves onUpgrade.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs one statement and swallows only errors whose message contains "duplicate column name"
     * or "no such table". Every other DbException reaches the catch in onUpgrade.
     */
    private static void alter(DbUtils db, String sql) throws DbException {
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            // String.valueOf turns a null message into "null", which matches neither text, so such
            // an error is rethrown.
            String message = String.valueOf(e.getMessage());
            if (!message.contains("duplicate column name") && !message.contains("no such table")) {
                throw e;
            }
        }
    }
}
