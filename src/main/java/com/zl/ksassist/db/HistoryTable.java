/*
 * Reads and writes per-question progress through the SQLite3 wrapper, usually through the shared
 * instance. The five count methods query tQue through MainApplication.getDb() and return the first
 * result cell as text. collect, answer and saveNote update a question row and then insert a row
 * into the log table with a type code, while unrecord only updates. These methods take table names
 * from DatabaseUtil, so its mode must be set first. queryHistory and updateHistory move tQueLog
 * and tQue data to and from HistoryModel lists, and act only when tikuValidate() returns 3.
 */
package com.zl.ksassist.db;

import SQLite3.Database;
import SQLite3.TableResult;

import android.text.TextUtils;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.history.HistoryModel;
import com.zl.ksassist.util.DateUtil;

import java.util.List;
import java.util.Locale;

public class HistoryTable {
    /**
     * These are type codes for the log table's type column; answer, saveNote and collect write the
     * literals '001', '004' and '005', which equal HISTORY_ANSWER, HISTORY_NOTE and
     * HISTORY_COLLECT.
     */
    public static final String HISTORY_ANSWER = "001";
    public static final String HISTORY_REBACK = "002";
    public static final String HISTORY_ERROR = "003";
    public static final String HISTORY_NOTE = "004";
    public static final String HISTORY_COLLECT = "005";

    public static HistoryTable instance = new HistoryTable();

    /**
     * Counts tQue rows whose IsDel is not '1', reading tQue whatever DatabaseUtil's mode is. The
     * count is the text of row 0, column 0. It stays "0" when there is no database or no row, or
     * when the query throws, because the exception is printed and swallowed; the finally block
     * clears the cursor in every case.
     */
    public String getTotalQueCount() {
        String result = "0";
        Database database = MainApplication.getDb();
        if (database != null) {
            String sql = "select count(queId) from tQue where IsDel <> '1'";
            TableResult cursor = null;
            try {
                cursor = database.get_table(sql);
                if (cursor != null && cursor.rows != null && cursor.rows.size() > 0) {
                    result = cursor.rows.get(0)[0];
                }
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.clear();
                }
            }
        }
        return result;
    }

    /**
     * Counts only rows whose userStatus is above '0'; the statuses '1', '2' and '3' counted below
     * all fall in this set.
     */
    public String getDoneQueCount() {
        String result = "0";
        Database database = MainApplication.getDb();
        if (database != null) {
            String sql = "select count(queId) from tQue where userStatus > '0' and IsDel <> '1'";
            TableResult cursor = null;
            try {
                cursor = database.get_table(sql);
                if (cursor != null && cursor.rows != null && cursor.rows.size() > 0) {
                    result = cursor.rows.get(0)[0];
                }
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.clear();
                }
            }
        }
        return result;
    }

    /**
     * Counts undeleted questions with userStatus '3', defaulting to "0" like the total.
     */
    public String getRightQueCount() {
        String result = "0";
        Database database = MainApplication.getDb();
        if (database != null) {
            String sql = "select count(queId) from tQue where userStatus == '3' and IsDel <> '1'";
            TableResult cursor = null;

            try {
                cursor = database.get_table(sql);
                if (cursor != null && cursor.rows != null && cursor.rows.size() > 0) {
                    result = cursor.rows.get(0)[0];
                }
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.clear();
                }
            }
        }
        return result;
    }

    /**
     * Counts undeleted questions with userStatus '2', defaulting to "0".
     */
    public String getWrongQueCount() {
        String result = "0";
        Database database = MainApplication.getDb();
        if (database != null) {
            String sql = "select count(queId) from tQue where userStatus == '2' and IsDel <> '1'";
            TableResult cursor = null;

            try {
                cursor = database.get_table(sql);
                if (cursor != null && cursor.rows != null && cursor.rows.size() > 0) {
                    result = cursor.rows.get(0)[0];
                }
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.clear();
                }
            }
        }
        return result;
    }

    /**
     * Counts undeleted questions with userStatus '1', defaulting to "0".
     */
    public String getZhuguanQueCount() {
        String result = "0";
        Database database = MainApplication.getDb();
        if (database != null) {
            String sql = "select count(queId) from tQue where userStatus == '1' and IsDel <> '1'";
            TableResult cursor = null;

            try {
                cursor = database.get_table(sql);
                if (cursor != null && cursor.rows != null && cursor.rows.size() > 0) {
                    result = cursor.rows.get(0)[0];
                }
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.clear();
                }
            }
        }
        return result;
    }

    public void record(Database database, int questionId, int optionId,
                       int categoryId, int listId) {
    }

    /**
     * Sets userStatus to '0' for every question whose cateListId belongs to a cate-list row with
     * this cateId, in the current mode's tables; for example, categoryId 7 ends the SQL with
     * "where cateId = 7)". Those questions then pass the userStatus < '1' test in
     * getFirstUnAnsweredQueId again. A failure is printed and ignored.
     */
    public void unrecord(Database database, int categoryId) {
        String sql = "update " + DatabaseUtil.Que()
                + " set userStatus = '0' where  cateListId in (select cateListId from "
                + DatabaseUtil.CateList() + " where cateId = " + categoryId
                + ")";
        try {
            database.exec(sql, null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the count in row 0 is above zero, meaning some row has this queId and
     * userFav = 1. If get_table throws, the cursor stays null and the result is false.
     */
    public boolean isCollect(Database database, int questionId) {
        String sql = "select count(*) from %s where queId = %d and userFav = 1";
        TableResult cursor = null;
        boolean result = false;
        try {
            cursor = database.get_table(String.format(Locale.getDefault(), sql, DatabaseUtil.Que(), questionId));
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.rows.size() > 0) {
            String[] row = cursor.rows.get(0);
            if (row != null) {
                if (Integer.valueOf(row[0]) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            cursor.clear();
        }
        return result;
    }

    /**
     * categoryId is not used. The update and the log insert run
     * separately, so a failed update still writes a log row.
     */
    public void collect(Database database, int categoryId, int questionId,
                        boolean isCollectIndex) {
        // The flag becomes the text '1' or '0'. For example, questionId 42 with true in MODE_TIKU
        // gives: update tQue set userFav = '1' where queId = 42.
        String sql = "update " + DatabaseUtil.Que() + " set userFav = '%s' where queId = %d ";
        try {
            database.exec(String.format(sql, isCollectIndex ? "1" : "0",
                    questionId), null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        // The log row carries type '005', the same flag, and the current time formatted by
        // DateUtil.formatLogTime.
        sql = "insert into " + DatabaseUtil.QueLog()
                + " (queId, type,userTime, userFav) values(" + questionId
                + ",'005','%s','%s')";
        try {
            database.exec(String.format(sql,
                    DateUtil.formatLogTime(System.currentTimeMillis()),
                    isCollectIndex ? "1" : "0"), null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole method is skipped in the hospital version. medicalId is the queId used in both
     * statements, and questionId is not used. userStatus is written as text, so 3 becomes '3', and
     * a null userAnswer is formatted as the text null. Each statement catches its own failure, so
     * one can succeed without the other.
     */
    public void answer(Database database, int medicalId, int userStatus,
                       int questionId, String userAnswer) {
        if(!MainApplication.isHospitalVersion()) {
            // quotes doubled so the answer text stays inside the SQL literal
            String safeAnswer = userAnswer == null ? null : userAnswer.replace("'", "''");
            String sql = "update " + DatabaseUtil.Que()
                    + " set userStatus = '%s' ,userAnswer = '%s' where queId = %d";
            try {
                database.exec(String.format(sql, userStatus, safeAnswer, medicalId),
                        null);
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
            try {
                sql = "insert into " + DatabaseUtil.QueLog()
                        + " (queId,type,userStatus,userTime, userAnswer) values(%d,'001','%s','%s','%s')";
                database.exec(
                        String.format(sql, medicalId, userStatus,
                                DateUtil.formatLogTime(System.currentTimeMillis()), safeAnswer),
                        null);
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes userNote for queId = medicalId and then logs it with type '004'; questionId is not
     * used. As in answer, each statement catches its own failure, and a null note is formatted as
     * the text null.
     */
    public void saveNote(Database database, int medicalId, int questionId, String note) {
        // quotes doubled so the note text stays inside the SQL literal
        String safeNote = note == null ? null : note.replace("'", "''");
        String sql = "update " + DatabaseUtil.Que()
                + " set userNote = '%s' where queId = %d";
        try {
            database.exec(String.format(sql, safeNote,
                    medicalId), null);
        } catch (SQLite3.Exception e2) {
            e2.printStackTrace();
        }

        sql = "insert into " + DatabaseUtil.QueLog()
                + " (queId,userNote,type,userTime) values(%d,'%s','004','%s')";
        try {
            database.exec(String.format(sql, medicalId, safeNote,
                    DateUtil.formatLogTime(System.currentTimeMillis())),
                    null);
        } catch (SQLite3.Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns userNote from the first row with queId = medicalId, or null when the query throws,
     * no row matches, or the cell is null.
     */
    public String getNote(Database database, int medicalId) {
        String sql = "select userNote from " + DatabaseUtil.Que()
                + " where queId = %d";
        TableResult cursor = null;
        String note = null;
        try {
            cursor = database.get_table(String.format(sql, medicalId));
        } catch (SQLite3.Exception e2) {
            note = null;
            e2.printStackTrace();
        }
        if (cursor != null && cursor.rows.size() > 0) {
            if (cursor.rows.get(0)[0] != null) {
                note = cursor.rows.get(0)[0];
            }
            cursor.clear();
        }
        return note;
    }

    /**
     * 获取指定分类的第一个"未答"(userStatus "小于" 1)的试题ID
     *
     * @param categoryId 试题分类ID
     * @return "未答"的第一个试题ID
     */
    public int getFirstUnAnsweredQueId(int categoryId) {
        Database database = MainApplication.getDb();
        if (database == null) {
            return 0;
        }
        // Keeps undeleted questions in cate-list rows of this cateId whose userStatus is below
        // '1'. It orders them by cate-list ord, then queTypeId, then question ord, and limit 0, 1
        // keeps only the first. The result is 0 when there is no database, no match, or a failure.
        String sql = "select a.queId  from " + DatabaseUtil.Que()
                + " a, " + DatabaseUtil.CateList() + " b where a.IsDel <> '1' "
                + "and b.cateId = %d "
                + "and a.cateListId = b.cateListId "
                + "and a.userStatus < '1' order by b.ord, b.queTypeId, a.ord limit 0, 1";
        TableResult cursor = null;
        int result = 0;

        try {
            cursor = database.get_table(String.format(Locale.getDefault(), sql, categoryId));
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.rows.size() > 0) {
                result = Integer.valueOf(cursor.rows.get(0)[0]);
            }
            cursor.clear();
        }
        return result;
    }

    /**
     * Appends each tQueLog row whose lsh exceeds index, in ascending lsh order, and returns the
     * lsh of the last row added. The result is -1 when tikuValidate() is not 3, the query throws,
     * or no row is newer. A caller can pass the result back as index to fetch only later rows; for
     * example, lsh 4, 5 and 6 with index 3 add three models and return 6.
     */
    public int queryHistory(int index, List<HistoryModel> history) {
        int result = -1;
        int tikuValidate = MainApplication.getInstance().tikuValidate();
        if (3 == tikuValidate) {
            // <editor-fold desc="查询所有做题情况">
            String sql = "select * from tQueLog where lsh > '" + index + "' order by lsh asc";
            Database database = MainApplication.getDb();
            TableResult cursor = null;
            try {
                cursor = database.get_table(sql);
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                for (String[] row : cursor.rows) {
                    HistoryModel model = new HistoryModel();
                    // Columns are read by position from select *, assuming the order lsh, queId,
                    // type, userStatus, userAnswer, userTime, userNote, userFav; row[0] must parse
                    // as an int.
                    model.index = Integer.parseInt(row[0]);
                    model.questionId = row[1];
                    model.type = row[2];
                    model.userStatus = row[3];
                    model.userAnswer = row[4];
                    model.userTime = row[5];
                    model.userNote = row[6];
                    model.userFav = row[7];
                    // Rows arrive in ascending lsh order, so after the loop this holds the largest
                    // lsh read.
                    result = model.index;
                    history.add(model);
                }
                cursor.clear();
            }
            // </editor-fold>
        }
        return result;
    }

    /**
     * Returns the sysConfig value under key 'sysKeMu', or an empty string when there is no
     * database, no row, or the query throws.
     */
    public String queryKemu() {
        String result = "";
        String sql = "select value from sysConfig where key ='sysKeMu'";
        Database database = MainApplication.getDb();
        if(database!=null){
            TableResult cursor = null;
            try {
                cursor = database.get_table(sql);
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                if (cursor.rows.size() > 0) {
                    result = cursor.rows.get(0)[0];
                }
                cursor.clear();
            }
        }

        return result;
    }

    /**
     * Writes each model's non-empty fields back to the tQue row with its questionId, only when
     * tikuValidate() returns 3; index and type are not written. Each model gets its own update,
     * and a failing one is printed without stopping the rest.
     */
    public void updateHistory(List<HistoryModel> history) {
        if (history != null) {
            int tikuValidate = MainApplication.getInstance().tikuValidate();
            if (3 == tikuValidate) {
                Database database = MainApplication.getDb();
                for (int i = 0; i < history.size(); i++) {
                    HistoryModel model = history.get(i);
                    // Only digit-only ids get through, because the id is appended to the where
                    // clause without quotes.
                    if (model.questionId == null || !TextUtils.isDigitsOnly(model.questionId)) {
                        continue;
                    }
                    try {
                        String sql = "update tQue set ";
                        // hasUpdate decides whether a comma precedes the next assignment. For
                        // example, id 17 with userStatus "2", userNote "ok" and the other fields
                        // empty gives: update tQue set  userStatus ='2', userNote ='ok' where
                        // queId = 17. The userFav branch leaves hasUpdate unchanged because
                        // nothing follows it.
                        boolean hasUpdate = false;

                        if (!TextUtils.isEmpty(model.userStatus)) {
                            hasUpdate = true;
                            sql = sql + " userStatus ='" + quoteLiteral(model.userStatus) + "'";
                        }

                        if (!TextUtils.isEmpty(model.userAnswer)) {
                            if (hasUpdate) {
                                sql = sql + ", userAnswer ='" + quoteLiteral(model.userAnswer) + "'";
                            } else {
                                sql = sql + " userAnswer ='" + quoteLiteral(model.userAnswer) + "'";
                            }
                            hasUpdate = true;
                        }
                        if (!TextUtils.isEmpty(model.userTime)) {
                            if (hasUpdate) {
                                sql = sql + ", userTime ='" + quoteLiteral(model.userTime) + "'";
                            } else {
                                sql = sql + " userTime ='" + quoteLiteral(model.userTime) + "'";
                            }
                            hasUpdate = true;
                        }
                        if (!TextUtils.isEmpty(model.userNote)) {
                            if (hasUpdate) {
                                sql = sql + ", userNote ='" + quoteLiteral(model.userNote) + "'";
                            } else {
                                sql = sql + " userNote ='" + quoteLiteral(model.userNote) + "'";
                            }
                            hasUpdate = true;
                        }
                        if (!TextUtils.isEmpty(model.userFav)) {
                            if (hasUpdate) {
                                sql = sql + ", userFav ='" + quoteLiteral(model.userFav) + "'";
                            } else {
                                sql = sql + " userFav ='" + quoteLiteral(model.userFav) + "'";
                            }
                        }

                        sql = sql + " where queId = " + model.questionId;
                        System.out.print("sql:" + sql);
                        database.exec(sql, null);
                    } catch (SQLite3.Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // quotes doubled so the text stays inside the SQL literal
    private static String quoteLiteral(String value) {
        // Callers pass only values that TextUtils.isEmpty has already rejected as null or empty,
        // so value is non-null here.
        return value.replace("'", "''");
    }
}
