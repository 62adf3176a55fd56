/*
 * Repairs a subject's local question database by merging it with a newly downloaded one, doing the
 * work on a background thread and reporting progress through a Handler on the UI thread. The
 * repair backs up MedicalDB.db to MedicalDBCopy.db and adds to the copy any tables and columns
 * that only the new database has. It then overwrites most tables in the copy with the new rows,
 * merging tQue so that old values from column 10 onward survive for matching ids, and copies the
 * result back over MedicalDB.db before deleting the download and the copy. The worker and the
 * Handler share text, text1, progress and msg.what, which the Handler renders each time an empty
 * message arrives. A repair starts only when both the marker file sign_new_db.txt and
 * new/MedicalDB.db exist in the subject's folder; otherwise the user is sent to download the new
 * database.
 */
package com.zl.ksassist.activity.datarecovery;

import SQLite3.Database;
import SQLite3.TableResult;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.TableType;
import com.zl.ksassist.db.TypeData;
import com.zl.ksassist.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so onClick receives both the repair button and the
 * btn_back id.
 */
public class DataRecoveryActivity extends SecondaryBaseActivity implements View.OnClickListener {
    /**
     * This message is never sent itself; only its what field is used, as a shared status code that
     * the worker sets and passes to handler.sendEmptyMessage. Code 0 is a normal progress refresh,
     * 1 a failed repair, 2 a failed file copy, and 3 to 6 are the toast cases in handleMessage.
     */
    private Message msg = new Message();
    private Button btn;
    private ProgressBar bar;
    private TextView textView, textView1;
    /**
     * Progress percentage (0 to 100) and two status lines, written by the worker thread and copied
     * into the bar and text views by the Handler on code 0.
     */
    private int progress = 0;
    private String text = "", text1 = "";
    /**
     * Read once when the activity object is built, so a subject chosen later is not seen here; a
     * null subject stops each action with the choose-subject toast.
     */
    private Subject curSubject = MainApplication.getInstance().getCurrentSubject();

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
     * is where the views are updated while the worker runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 renders the shared fields. The button is re-enabled and takes the completion
            // text only once the worker has set text to the completion string, and onClick later
            // recognizes that text to finish the activity.
            if (msg.what == 0) {
                textView.setText(text);
                textView1.setText(text1);
                bar.setProgress(progress);
                if ("修复完成".equals(text)) {
                    btn.setEnabled(true);
                    btn.setText(text);
                }
            } else if (msg.what == 1) {
                // Codes 1 and 2 overwrite the status line but leave the button disabled, so after
                // a failure the screen stays as it is until the user leaves.
                textView.setText("修复失败");
                textView1.setText("");
                bar.setProgress(progress);

            } else if (msg.what == 2) {
                textView.setText("备份失败");
                textView1.setText("");

            } else if (msg.what == 3) {
                // Codes 3 to 6 show toasts; code 6 also resets the status lines in the same way as
                // code 1.
                Toast.makeText(MainApplication.getContext(), "请确定已下载最新库！", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                Toast.makeText(MainApplication.getContext(), "请确定科目是否下载！", Toast.LENGTH_LONG).show();
            } else if (msg.what == 6) {
                Toast.makeText(getBaseContext(), "修复失败！", Toast.LENGTH_LONG).show();
                textView.setText("修复失败");
                textView1.setText("");
                bar.setProgress(progress);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_recovery);
        initTitleBar(getString(R.string.data_recovery));
        bar = (ProgressBar) findViewById(R.id.progressbar_updown);
        textView = (TextView) findViewById(R.id.progress_tx);
        textView1 = (TextView) findViewById(R.id.progress_tx1);
        btn = (Button) findViewById(R.id.data_recovery_btn);
        btn.setOnClickListener(this);

        // This dialog runs on every launch. Confirming starts the download only when the marker
        // file exists. Declining deletes any earlier new/MedicalDB.db, so the repair button then
        // leads to the download dialog instead of starting a repair.
        showAlertDialog(getString(R.string.tip), "数据修复必须下载最新题库，是否下载最新题库！",
                new DialogInterface.OnClickListener() {
                    // 确定按钮
                    public void onClick(DialogInterface dialog, int which) {
                        if (curSubject == null) {
                            Toast.makeText(getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
                        } else {
                            // Without the marker file, the subject is treated as needing no
                            // repair, as the toast says, and nothing is downloaded.
                            File file = FileUtil.getFileByName(curSubject.getKey() + "/sign_new_db.txt");
                            if (file.exists()) {
                                downNewDb();
                            } else {
                                Toast.makeText(getBaseContext(), "旧版数据库无需更新修复！", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    // 取消按钮
                    public void onClick(DialogInterface dialog, int which) {
                        if (curSubject == null) {
                            Toast.makeText(getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
                        } else {
                            if (FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db") != null && FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
                                FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").delete();
                            }
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views, and repair clicks that start the thread or open the download
        // dialog, fall through to super.onClick; the early returns skip it.
        if (v.getId() == R.id.btn_back) {
            doBack(true);
        } else {
            if (v.getId() == R.id.data_recovery_btn) {
                // A press after a success sees the completion text set by the Handler, so it saves
                // the current subject and closes the screen instead of repairing again.
                if ("修复完成".equals(btn.getText())) {
                    MainApplication.getInstance().saveCurrentSubject(MainApplication.getInstance().getCurrentSubject());
                    doFinish();
                    return;
                }
                if (curSubject == null) {
                    Toast.makeText(getBaseContext(), "请选择科目！", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = FileUtil.getFileByName(curSubject.getKey() + "/sign_new_db.txt");
                if (file.exists()) {
                    // The thread resets the status code to 0, runs the repair, then sends whatever
                    // code dataRecovery left behind. After a success that code is 0, with text set
                    // to the completion string, which makes the Handler re-enable the button.
                    Thread thread = new Thread() {
                        public void run() {
                            msg.what = 0;
                            dataRecovery();
                            handler.sendEmptyMessage(msg.what);
                        }
                    };

                    // The button is disabled before the thread starts, so a second click cannot
                    // launch another repair on the same files while this one runs.
                    if (FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db") != null && FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
                        btn.setText("正在修复……");
                        btn.setEnabled(false);
                        thread.start();
                    } else {
                        // Without a downloaded new database the user is offered the download
                        // instead, and the repair must be started again after the file is in
                        // place.
                        showAlertDialog(getString(R.string.tip), "数据修复必须下载最新题库，是否确定下载最新题库！", new DialogInterface.OnClickListener() {
                                    // 确定按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        downNewDb();
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    // 取消按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                } else {
                    Toast.makeText(getBaseContext(), "旧版数据库无需更新修复！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            super.onClick(v);
        }
    }

    /**
     * Runs on the worker thread and makes every change in the backup copy. MedicalDB.db is deleted
     * and replaced only at the end, after every table step has finished without returning -1. On
     * failure the method sets msg.what and returns; some codes are sent here, and the others are
     * left for the thread's closing send.
     */
    private void dataRecovery() {
        // Counts tables for the status text. It becomes 1 after the sqlite_sequence reset and is
        // read before each increment, so the first table is shown as number 1.
        int tableFlag = 0;
        if (curSubject == null) {
            msg.what = 4;
            handler.sendEmptyMessage(msg.what);
            return;
        } else {
            File file = FileUtil.getFileByName(curSubject.getKey() + "/MedicalDB.db");
            if (!file.exists()) {
                msg.what = 5;
                handler.sendEmptyMessage(msg.what);
                return;
            }
        }

        // If the new database cannot be opened, code 3 is set and left for the thread's closing
        // send, which shows the download toast.
        Database NewDb = MainApplication.getInstance().getDatabaseByName("/new/MedicalDB.db");
        if (NewDb == null) {
            msg.what = 3;
            return;
        } else {
            // 清除旧的备份文件
            if (FileUtil.newFileByName(curSubject.getKey() + "/MedicalDBCopy.db").exists()) {
                FileUtil.getFileByName(curSubject.getKey() + "/MedicalDBCopy.db").delete();
            }
            text = "正在备份数据库";
            text1 = "";
            // msg.what is still 0 at this point, so each send is a plain progress refresh;
            // copyFile also sends one refresh for every 512-byte block.
            handler.sendEmptyMessage(msg.what);
            if (-1 == copyFile(curSubject.getKey() + "/MedicalDB.db", curSubject.getKey() + "/MedicalDBCopy.db")) {
                msg.what = 2;
                handler.sendEmptyMessage(msg.what);
                return;
            } else {
                text = "数据备份完成";
                handler.sendEmptyMessage(msg.what);
            }
            // Every schema and data change below goes into this copy, not into the original file.
            Database OldDb = MainApplication.getInstance().getDatabaseByName("/MedicalDBCopy.db");
            // If the copy has no sysConfig table, the method returns with code 0 and the backup
            // status text. Nothing is changed, and the button stays disabled.
            if (tabbleIsExist("sysConfig", OldDb)) {
                progress = 0;
                text = "开始数据修复";
                handler.sendEmptyMessage(msg.what);
            } else {
                return;
            }
            //1.比较新库与旧库的数据表格式，对新增的做相应的处理
            if (-1 == compareOldDBAndNewDB(OldDb, NewDb)) {
                msg.what = 1;
                return;
            }
            List<TableType> OldListSql = new ArrayList<TableType>();
            //Get all table name and type info;
            if (-1 == getTableNameAndTypeInfo(OldDb, OldListSql)) {
                msg.what = 1;
                handler.sendEmptyMessage(msg.what);
                return;
            }
            // Sets every autoincrement counter in the copy to 0 before the tables are emptied and
            // refilled; the counters are replaced from the new database after the loop.
            String deleteSql = "update sqlite_sequence set seq = 0 ";
            try {
                OldDb.exec(deleteSql, null);
                tableFlag++;
            } catch (SQLite3.Exception el) {
                el.printStackTrace();
                msg.what = 1;
                handler.sendEmptyMessage(msg.what);
                return;
            }
            // Each table in the copy is handled by name, compared ignoring case. tQue is merged
            // row by row; tQueLog, ConfigTable and sqlite_sequence are skipped; every other table
            // is emptied and refilled with the new database's rows. A table that the new database
            // lacks makes getAllTypeByTable return -1, and the repair ends with code 1.
            for (int mm = 0; mm <= OldListSql.size() - 1; mm++) {
                int flag = 0;
                text = "修复表" + tableFlag;
                text1 = "";
                progress = 0;
                if ("tQue".equalsIgnoreCase(OldListSql.get(mm).getTableName())) {
                    tableFlag++;
                    // A -1 from the tQue merge sets code 6, which shows the failure toast through
                    // the thread's closing send.
                    flag = updateTQueData(OldDb, NewDb);
                    if (-1 == flag) {
                        msg.what = 6;
                        return;
                    } else {
                        msg.what = 0;
                    }
                } else {
                    if ("tQueLog".equalsIgnoreCase(OldListSql.get(mm).getTableName()) || "ConfigTable".equalsIgnoreCase(OldListSql.get(mm).getTableName()) || "sqlite_sequence".equalsIgnoreCase(OldListSql.get(mm).getTableName())) {
                        continue;
                    } else {
                        tableFlag++;
                        List<TypeData> newListType = new ArrayList<TypeData>();
                        //Get all column name and value
                        flag = getAllTypeByTable(NewDb, OldListSql.get(mm).getTableName(), newListType);
                        // Each step runs only if the previous one returned 0, so a read failure
                        // leaves the copy's rows in place. The first -1 ends the repair with code
                        // 1.
                        if (0 == flag) {
                            flag = getOneTableValue(NewDb, OldListSql.get(mm).getTableName(), newListType);
                        }
                        //2.插入最新题库的value值
                        if (0 == flag) {
                            flag = deleteTableData(OldDb, OldListSql.get(mm).getTableName());
                        }
                        if (0 == flag) {
                            // Rows are inserted only when the first column has at least one value,
                            // so a table that is empty in the new database ends up emptied in the
                            // copy.
                            if (newListType.size() > 0 && newListType.get(0).getTypeValue() != null && newListType.get(0).getTypeValue().size() > 0) {
                                flag = insertInfoOneTable(OldDb, OldListSql.get(mm).getTableName(), newListType);
                            }
                        }
                        if (-1 == flag) {
                            msg.what = 1;
                            return;
                        } else {
                            msg.what = 0;
                        }
                    }
                }
            }

            /*用新库的sqlite_sequence替换旧库的*/
            text = "修复表" + (tableFlag + 1);
            text1 = "";
            progress = 0;
            // sqlite_sequence goes through the same read, delete and insert steps after every
            // other table has been refilled, so the copy ends with the new database's counters.
            List<TypeData> newListType = new ArrayList<TypeData>();
            //Get all column name and value
            int flag1 = getAllTypeByTable(NewDb, "sqlite_sequence", newListType);
            if (0 == flag1) {
                flag1 = getOneTableValue(NewDb, "sqlite_sequence", newListType);
            }
            //2.插入最新题库的value值
            if (0 == flag1) {
                flag1 = deleteTableData(OldDb, "sqlite_sequence");
            }
            if (0 == flag1) {
                if (newListType.size() > 0 && newListType.get(0).getTypeValue() != null && newListType.get(0).getTypeValue().size() > 0) {
                    flag1 = insertInfoOneTable(OldDb, "sqlite_sequence", newListType);
                }
            }
            // Both databases are closed before any file is deleted or copied; close errors are
            // only logged and do not stop the replacement.
            try {
                OldDb.close();
                NewDb.close();
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
            // A failure in the sqlite_sequence step is checked only after closing. The copy is
            // left on disk and MedicalDB.db is not touched.
            if (-1 == flag1) {
                msg.what = 1;
                return;
            }
            /*替换数据库*/
            if (FileUtil.getFileByName(curSubject.getKey() + "/MedicalDB.db").exists()) {
                FileUtil.getFileByName(curSubject.getKey() + "/MedicalDB.db").delete();
            }
            text = "数据库恢复";
            text1 = "";
            // If copying back fails, code 2 is sent and the cleanup below is skipped, so
            // MedicalDBCopy.db is still on disk.
            if (-1 == copyFile(curSubject.getKey() + "/MedicalDBCopy.db", curSubject.getKey() + "/MedicalDB.db")) {
                msg.what = 2;
                handler.sendEmptyMessage(msg.what);
                return;
            } else {/*清除多余的文件*/
                // On success the code stays 0 and the completion text waits for the thread's
                // closing send. The download and the backup are removed, so another repair needs a
                // new download first.
                msg.what = 0;
                text = "修复完成";
                text1 = "";
                if (FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
                    FileUtil.getFileByName(curSubject.getKey() + "/new/MedicalDB.db").delete();
                }
                if (FileUtil.getFileByName(curSubject.getKey() + "/MedicalDBCopy.db").exists()) {
                    FileUtil.getFileByName(curSubject.getKey() + "/MedicalDBCopy.db").delete();
                }
            }
        }
    }

    /**
     * 下载最新题库
     */
    private void downNewDb() {
        // Needs an active network. On a connection whose type name is not WIFI the user must
        // confirm first; on WIFI the download starts at once; with no active network only a toast
        // is shown.
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isHttp = false;
        if (cwjManager.getActiveNetworkInfo() != null)
            isHttp = cwjManager.getActiveNetworkInfo().isAvailable();
        if (isHttp) {
            if (!cwjManager.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("WIFI")) {
                showAlertDialog(getString(R.string.tip), "最新题库数据大，请确定是否在非wifi情况下下载！", new DialogInterface.OnClickListener() {
                            // 确定按钮
                            public void onClick(DialogInterface dialog, int which) {
                                getNewCurSubjectDb(curSubject);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            // 取消按钮
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            } else {
                getNewCurSubjectDb(curSubject);
            }
        } else {
            Toast.makeText(getBaseContext(), "请检查网络是否连接！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取最新版的题库
     *
     * @param curSubject 当前科目
     */
    private void getNewCurSubjectDb(Subject curSubject) {
        // An empty local route means the subject cannot be downloaded yet, so only the toast is
        // shown.
        if (TextUtils.isEmpty(curSubject.getLocalRoute())) {
            Toast.makeText(getBaseContext(), "当前科目未上线，敬请期待！", Toast.LENGTH_LONG).show();
        } else {
            // An earlier new database is deleted first, so the repair button later finds the
            // result of this download and not an older file.
            if (FileUtil.newFileByName(curSubject.getKey() + "/new/MedicalDB.db") != null && FileUtil.newFileByName(curSubject.getKey() + "/new/MedicalDB.db").exists()) {
                FileUtil.newFileByName(curSubject.getKey() + "/new/MedicalDB.db").delete();
            }
            String downUrl = curSubject.getDownlink();
            // The new-format link differs from the subject's normal link only by prefix: every
            // install_ becomes installnew_, so a file named install_x becomes installnew_x.
            String downUrlNew = downUrl.replace("install_", "installnew_");
            // The download is handed to DownloadLogic and DownloadActivity, and this screen does
            // not wait. The user comes back and presses the repair button once the file is in
            // place.
            DownloadLogic.newInstance().downloadLast(curSubject.getName(), downUrlNew, true);
            Intent intent = new Intent(this, DownloadActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true when the count query on sqlite_master yields a count above 0. A null tableName
     * returns false before any query, and a query error is logged and also gives false.
     */
    private boolean tabbleIsExist(String tableName, Database db) {
        boolean result = false;
        String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='sysConfig'";
        if (tableName == null) {
            return false;
        }
        TableResult cursor = null;
        try {
            cursor = db.get_table(sql, null);
            if (cursor != null && cursor.rows.size() > 0) {
                for (String[] s : cursor.rows) {
                    int count = Integer.valueOf(s[0]);
                    if (count > 0) {// 如果查询结果大于0，表明存在这个表
                        result = true;
                    }
                }
            }
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取表的类型列表
     *
     * @param db        数据库
     * @param tableName 表名
     * @param newType   数据类型
     * @return 获取表的类型列表成功返回0,否则返回-1
     */
    private int getAllTypeByTable(Database db, String tableName, List<TypeData> newType) {
        String sql = "PRAGMA table_info('%s') ";
        TableResult cursor = null;
        try {
            cursor = db.get_table(String.format(sql, tableName), null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (cursor != null && cursor.rows.size() > 0) {
            // 列顺序：cid, name, type, notnull, dflt_value, pk
            for (String[] s : cursor.rows) {
                TypeData lbData = new TypeData();
                lbData.setCid(Integer.valueOf(s[0]));
                lbData.setTypeName(s[1]);
                lbData.setType(s[2]);
                lbData.setNotnull(Integer.valueOf(s[3]));
                lbData.setDefaultvalue(s[4]);
                lbData.setPk(Integer.valueOf(s[5]));
                newType.add(lbData);
            }
            cursor.clear();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 获取表的值
     *
     * @param db        数据库
     * @param tableName 表名
     * @param newType   数据类型
     * @return 获取表的值成功返回0, 否则返回-1
     */
    private static int getOneTableValue(Database db, String tableName, List<TypeData> newType) {
        // Transposes the result: for column index m, the m-th field of every row is added to
        // newType.get(m)'s value list, so each list holds one entry per row in the same row order.
        // newType must already hold this table's columns from getAllTypeByTable. An empty table
        // sets no lists and still returns 0; only a query error returns -1.
        String sql = "select * from '%s'";
        TableResult cursor = null;
        try {
            cursor = db.get_table(String.format(sql, tableName), null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Logging only; this has no effect on the values read.
        if (tableName.equals("vCateList")) {
            Log.i("dev", "vCateList");
        }
        if (cursor != null && cursor.rows.size() > 0) {
            for (int m = 0; m <= newType.size() - 1; m++) {
                List<String> values = new ArrayList<String>();
                for (String[] s : cursor.rows) {
                    values.add(s[m]);
                }
                newType.get(m).setTypeValue(values);
            }
            cursor.clear();
        }
        return 0;
    }

    /**
     * 向表中插入值
     *
     * @param OldDb       数据库
     * @param tableName   表名
     * @param getListType 列及其值
     * @return 没有失败返回0，失败返回-1
     */
    private int insertInfoOneTable(Database OldDb, String tableName, List<TypeData> getListType) {
        // A refresh with progress 0 is sent first, so the bar restarts for each table.
        progress = 0;
        handler.sendEmptyMessage(msg.what);
        if (getListType.size() <= 0) {
            return 0;
        }
        if (getListType.size() <= 0) {
            return 0;
        }
        // Joins the column names with commas and drops the trailing one, for example
        // id,name,score; the values of each row are added in this same order below.
        String column = "";
        for (int col = 0; col <= getListType.size() - 1; col++) {
            column += getListType.get(col).getTypeName() + ",";
        }
        column = column.substring(0, column.length() - 1);
        //至少要有一行数据
        if (getListType.get(0).getTypeValue() != null && getListType.get(0).getTypeValue().size() <= 0) {
            return 0;
        }
        // All rows go into one transaction opened here and committed after the loop; a failing
        // insert returns -1 before the commit line.
        try {
            OldDb.exec("begin;", null);
        } catch (SQLite3.Exception e2) {
            e2.printStackTrace();
        }
        // The row count comes from the first column's list, so every column list must be at least
        // that long.
        for (int row = 0; row <= getListType.get(0).getTypeValue().size() - 1; row++) {
            String rowValue = "(";
            for (int col = 0; col <= getListType.size() - 1; col++) {
                // Null and empty values are written as '' rather than NULL. Single quotes inside a
                // value are doubled, so the SQL literal stays closed.
                if (getListType.get(col).getTypeValue().get(row) != null && getListType.get(col).getTypeValue().get(row) != "") {
                    rowValue += "'" + getListType.get(col).getTypeValue().get(row).replaceAll("'", "''") + "',";
                } else {
                    rowValue += "'',";
                }
            }
            // Worked example: columns id and name with a row of 7 and O'Neil build insert into
            // T(id,name) values ('7','O''Neil'. The next two lines cut the trailing comma of the
            // values and add the closing bracket.
            String SqlString = "insert into " + tableName;
            SqlString += "(" + column + ") values " + rowValue;
            SqlString = SqlString.substring(0, SqlString.length() - 1);
            SqlString += ")";
            try {
                OldDb.exec(SqlString, null);
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
                return -1;
            }
            // Progress is computed before counting the current row: with 250 rows, row index 124
            // gives 12400/250 = 49 and the last row gives 99. The value 100 is set after the
            // commit.
            progress = (row * 100) / getListType.get(0).getTypeValue().size();
            text1 = "的第" + (row + 1) + "/" + getListType.get(0).getTypeValue().size() + "条数据";
            handler.sendEmptyMessage(msg.what);
        }
        try {
            OldDb.exec("commit;", null);
        } catch (SQLite3.Exception e1) {
            e1.printStackTrace();
        }
        progress = 100;
        handler.sendEmptyMessage(msg.what);
        return 0;
    }

    /**
     * 更新旧数据库中表的类型
     *
     * @param dbOld     旧数据库
     * @param dbNew     新数据库
     * @param tableName 表的名字
     * @return -1为更新失败，0为更新成功
     */
    private int updateOneTableType(Database dbOld, Database dbNew, String tableName) {
        // Reads the column lists of the same table in both databases and compares them by name,
        // ignoring case. A matched old column is removed from the old list so that it cannot match
        // a second time.
        List<TypeData> newlistTypeData = new ArrayList<TypeData>();
        List<TypeData> oldlistTypeData = new ArrayList<TypeData>();
        getAllTypeByTable(dbOld, tableName, oldlistTypeData);
        getAllTypeByTable(dbNew, tableName, newlistTypeData);
        //旧表中没有并且新表中有的类型需要修补
        List<TypeData> typeDataShortList = new ArrayList<TypeData>();
        for (int m = 0; m <= newlistTypeData.size() - 1; m++) {
            boolean isHaveType = false;
            TypeData temType = new TypeData();
            temType = newlistTypeData.get(m);
            for (int k = oldlistTypeData.size() - 1; k >= 0; k--) {
                if (newlistTypeData.get(m).getTypeName().equalsIgnoreCase(oldlistTypeData.get(k).getTypeName())) {
                    isHaveType = true;
                    oldlistTypeData.remove(k);
                    break;
                }
                if (isHaveType) {
                    TypeData tDataShort = new TypeData();
                    tDataShort.setCid(temType.getCid());
                    tDataShort.setDefaultvalue(temType.getDefaultvalue());
                    tDataShort.setNotnull(temType.getNotnull());
                    tDataShort.setPk(temType.getPk());
                    tDataShort.setType(temType.getType());
                    tDataShort.setTypeName(temType.getTypeName());
                    tDataShort.setTypeValue(temType.getTypeValue());
                    typeDataShortList.add(tDataShort);
                }
            }
        }
        String SqlString = "";
        boolean iserror = false;
        // Each collected column is added by ALTER TABLE, with a DEFAULT clause only when the
        // stored default is non-empty. A failing plain ALTER stops the loop, while a failure with
        // DEFAULT is recorded and the loop goes on; either way the result is -1.
        for (int z = 0; z <= typeDataShortList.size() - 1; z++) {
            if ("".equals(typeDataShortList.get(z).getDefaultvalue())) {
                SqlString = "ALTER TABLE '%s' ADD '%s' %s ";
                try {
                    dbOld.exec(String.format(SqlString, tableName,
                            typeDataShortList.get(z).getTypeName(),
                            typeDataShortList.get(z).getType()), null);
                } catch (SQLite3.Exception el) {
                    el.printStackTrace();
                    iserror = true;
                    break;
                }
            } else {
                SqlString = "ALTER TABLE '%s' ADD '%s' %s DEFAULT '%s'";
                try {
                    dbOld.exec(String.format(SqlString, tableName,
                            typeDataShortList.get(z).getTypeName(),
                            typeDataShortList.get(z).getType(),
                            typeDataShortList.get(z).getDefaultvalue()), null);
                } catch (SQLite3.Exception el) {
                    el.printStackTrace();
                    iserror = true;
                }
            }
        }

        return iserror ? -1 : 0;
    }

    /**
     * 更新旧版本中的tQue表
     *
     * @param dbOld 旧数据库
     * @param dbNew 新数据库
     * @return 成功返回0
     */
    private int updateTQueData(Database dbOld, Database dbNew) {
        // Loads the tQue columns and every row of both databases into memory, then writes each new
        // row into the old table with insert or replace inside one transaction. Before a row is
        // written, if its first-column value matches an old row's (ignoring case), it takes the
        // old row's values for columns 10 onward, matched by position in each list.
        String tableName = "tQue";
        List<TypeData> newlistTypeData = new ArrayList<TypeData>();
        List<TypeData> oldlistTypeData = new ArrayList<TypeData>();
        getAllTypeByTable(dbOld, tableName, oldlistTypeData);
        getAllTypeByTable(dbNew, tableName, newlistTypeData);
        getOneTableValue(dbOld, tableName, oldlistTypeData);
        getOneTableValue(dbNew, tableName, newlistTypeData);
        // Column names come from the new table, so every inserted row carries exactly the new
        // table's columns.
        String column = "";
        for (int col = 0; col <= newlistTypeData.size() - 1; col++) {
            column += newlistTypeData.get(col).getTypeName() + ",";
        }
        column = column.substring(0, column.length() - 1);
        try {
            dbOld.exec("begin;", null);
        } catch (SQLite3.Exception e2) {
            e2.printStackTrace();
        }
        for (int row = 0; row <= newlistTypeData.get(0).getTypeValue().size() - 1; row++) {
            text1 = "的第" + (row + 1) + "/" + newlistTypeData.get(0).getTypeValue().size() + "条数据";
            // Progress counts the current row: with 250 rows, row 0 gives 100/250 = 0 and row 249
            // gives 100.
            progress = ((row + 1) * 100) / newlistTypeData.get(0).getTypeValue().size();
            handler.sendEmptyMessage(msg.what);
            // This check runs for every row. If the old tQue had no columns or no rows loaded, the
            // first pass returns -1 before any insert.
            if (oldlistTypeData.isEmpty() || oldlistTypeData.get(0).getTypeValue() == null) {
                return -1;
            }
            // The search starts at the same row index in the old table and runs to its last row.
            for (int orow = row; orow < oldlistTypeData.get(0).getTypeValue().size(); orow++) {
                //新库里面的id不在旧库的表里就会使用新库的那条记录，否则保留旧库记录中第10列以后的数据
                if (newlistTypeData.get(0).getTypeValue().get(row).equalsIgnoreCase(oldlistTypeData.get(0).getTypeValue().get(orow))) {
                    // Worked example: new row 3 with id A17 and old row 5 with id a17 match, so
                    // new columns 10, 11 and onward take old row 5's values at those positions,
                    // while columns 0 to 9 keep the new values.
                    for (int n = 10; n < newlistTypeData.size(); n++) {
                        newlistTypeData.get(n).getTypeValue().set(row, oldlistTypeData.get(n).getTypeValue().get(orow));
                    }
                    break;
                }
            }
            String rowValue = "";
            for (int col = 0; col <= newlistTypeData.size() - 1; col++) {
                // Null or empty values are written as '' and single quotes are doubled, in the
                // same way as in insertInfoOneTable.
                if (!TextUtils.isEmpty(newlistTypeData.get(col).getTypeValue().get(row))) {
                    rowValue += "'" + newlistTypeData.get(col).getTypeValue().get(row).replaceAll("'", "''") + "',";
                } else {
                    rowValue += "'',";
                }
            }
            rowValue = rowValue.substring(0, rowValue.length() - 1);
            // insert or replace replaces an existing row that has the same primary or unique key,
            // so matching rows in the old table are overwritten instead of duplicated.
            String SqlString = "insert or replace into " + tableName;
            SqlString += "  (" + column + ") values " + "(" + rowValue + ")";
            try {
                dbOld.exec(SqlString, null);
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
                // An insert failure sets code 1 on the shared status, but dataRecovery changes it
                // to 6 when it sees the -1.
                msg.what = 1;
                return -1;
            }
        }
        try {
            dbOld.exec("commit;", null);
        } catch (SQLite3.Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除数据库中某个表的所有数据
     *
     * @param db        数据库
     * @param tableName 表名
     * @return 成功为0,失败为-1
     */
    private int deleteTableData(Database db, String tableName) {
        // The table name goes into the statement unquoted. where 1=1 matches every row, so the
        // table is emptied while its schema stays in place.
        String sql = "delete from " + tableName + " where 1=1 ";
        try {
            db.exec(sql, null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 获取表的名字和类型
     *
     * @param db
     * @param listSql 要储存数据的集合
     * @return 成功为0,失败为-1
     */
    private int getTableNameAndTypeInfo(Database db, List<TableType> listSql) {
        // Lists every table in sqlite_master with its CREATE statement and, through
        // getAllTypeByTable, its columns. Each entry is marked type 0, which compareOldDBAndNewDB
        // treats as a whole table to create. A column read failure leaves that table's column list
        // empty without failing, while a database with no tables gives -1.
        String sql = "select name,sql from sqlite_master where type = 'table'";
        TableResult cursor = null;
        try {
            cursor = db.get_table(sql, null);
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (cursor != null && cursor.rows.size() > 0) {
            for (String[] s : cursor.rows) {
                TableType tbSql = new TableType();
                tbSql.setTableName(s[0]);
                tbSql.setSql(s[1]);
                List<TypeData> itemTypeDatas = new ArrayList<TypeData>();
                getAllTypeByTable(db, s[0], itemTypeDatas);
                tbSql.setTypeList(itemTypeDatas);
                tbSql.setType(0);
                listSql.add(tbSql);
            }
            cursor.clear();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * 比较旧数据库和新数据库
     *
     * @param OldDb
     * @param NewDb
     * @return 成功为0,失败为-1
     */
    private int compareOldDBAndNewDB(Database OldDb, Database NewDb) {
        // Builds AddComplementTables from two cases, matching table names ignoring case. A
        // new-database table absent from the old one is taken whole as type 0, with its CREATE
        // statement. A table present in both but with columns only the new one has is recorded as
        // type 1, holding just those columns. Tables whose columns all exist in the old database
        // are not added.
        List<TableType> OldListSql = new ArrayList<TableType>();
        List<TableType> NewListSql = new ArrayList<TableType>();
        List<TableType> AddComplementTables = new ArrayList<TableType>();
        List<TypeData> typeDataShortList = null;
        //Get all table name and type info;
        boolean isError = false;
        if (-1 == getTableNameAndTypeInfo(OldDb, OldListSql)) {
            return -1;
        }
        //Get new db table name and type info;
        if (-1 == getTableNameAndTypeInfo(NewDb, NewListSql)) {
            return -1;
        }
        for (int kk = 0; kk <= NewListSql.size() - 1; kk++) {
            boolean isHaveTable = false;
            for (int mm = 0; mm <= OldListSql.size() - 1; mm++) {
                typeDataShortList = new ArrayList<TypeData>();
                if (NewListSql.get(kk).getTableName().equalsIgnoreCase(OldListSql.get(mm).getTableName())) {
                    isHaveTable = true;
                    TableType tt = new TableType();
                    tt.setType(1);
                    tt.setTableName(NewListSql.get(kk).getTableName());
                    for (int j = 0; j <= NewListSql.get(kk).getTypeList().size() - 1; j++) {
                        //检测表结构主要是检测类型(typenames)
                        boolean isHaveType = false;
                        TypeData temType = new TypeData();
                        temType = NewListSql.get(kk).getTypeList().get(j);
                        for (int n = 0; n <= OldListSql.get(mm).getTypeList().size() - 1; n++) {
                            TypeData tData = OldListSql.get(mm).getTypeList().get(n);
                            if (temType.getTypeName().equalsIgnoreCase(tData.getTypeName())) {
                                isHaveType = true;
                                break;
                            }
                        }
                        if (!isHaveType) {
                            TypeData tDataShort = new TypeData();
                            tDataShort.setCid(temType.getCid());
                            tDataShort.setDefaultvalue(temType.getDefaultvalue());
                            tDataShort.setNotnull(temType.getNotnull());
                            tDataShort.setPk(temType.getPk());
                            tDataShort.setType(temType.getType());
                            tDataShort.setTypeName(temType.getTypeName());
                            tDataShort.setTypeValue(temType.getTypeValue());
                            typeDataShortList.add(tDataShort);
                        }
                    }
                    tt.setTypeList(typeDataShortList);
                    if (tt != null && tt.getTypeList() != null && tt.getTypeList().size() > 0) {
                        AddComplementTables.add(tt);
                    }
                    break;
                }
            }
            if (!isHaveTable) {
                //检测表结构主要是检测表名(tableNames)
                AddComplementTables.add(NewListSql.get(kk));
            }
        }
        for (int h = 0; h <= AddComplementTables.size() - 1; h++) {
            text = "完善第" + (h + 1) + "/" + AddComplementTables.size() + "张表的表结构";
            text1 = "";
            // Progress counts finished tables: with 3 tables to complete, h = 0, 1 and 2 give 33,
            // 66 and 100.
            progress = ((h + 1) * 100) / AddComplementTables.size();
            // Type 0 runs the new database's own CREATE statement on the old database, so the
            // added table has the new schema.
            if (AddComplementTables.get(h).getType() == 0) {
                String insSql = AddComplementTables.get(h).getSql();
                try {
                    // If creating a table fails, the method returns -1 and the repair fails.
                    OldDb.exec(insSql, null);
                } catch (SQLite3.Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                if (AddComplementTables.get(h).getTypeList().get(0).getTypeValue() != null) {
                    for (int x = 0; x <= AddComplementTables.get(h).getTypeList().get(0).getTypeValue().size() - 1; x++) {
                        String SqlTable = AddComplementTables.get(h).getTableName();
                        insertInfoOneTable(OldDb, SqlTable, AddComplementTables.get(h).getTypeList());
                    }
                }
            } else if (1 == AddComplementTables.get(h).getType()) {
                String SqlString = "";
                for (int j = 0; j <= AddComplementTables.get(h).getTypeList().size() - 1; j++) {
                    if ("".equals(AddComplementTables.get(h).getTypeList().get(j).getDefaultvalue())) {
                        SqlString = "ALTER TABLE '%s' ADD '%s' %s ";
                        try {
                            OldDb.exec(String.format(SqlString, AddComplementTables.get(h).getTableName(),
                                    AddComplementTables.get(h).getTypeList().get(j).getTypeName(),
                                    AddComplementTables.get(h).getTypeList().get(j).getType()), null);
                        } catch (SQLite3.Exception e) {
                            e.printStackTrace();
                            isError = true;
                            break;
                        }
                    } else {
                        SqlString = "ALTER TABLE '%s' ADD '%s' %s DEFAULT '%s'";
                        try {
                            OldDb.exec(String.format(SqlString, AddComplementTables.get(h).getTableName(),
                                    AddComplementTables.get(h).getTypeList().get(j).getTypeName(),
                                    AddComplementTables.get(h).getTypeList().get(j).getType(),
                                    AddComplementTables.get(h).getTypeList().get(j).getDefaultvalue()), null);
                        } catch (SQLite3.Exception e) {
                            e.printStackTrace();
                            isError = true;
                        }
                    }
                }
            }
            // An error in any column of this table sets code 1 and ends the method; tables
            // completed before it keep their changes.
            if (isError) {
                msg.what = 1;
                return -1;
            }
            // One refresh per completed table shows the table count text and the progress.
            handler.sendEmptyMessage(msg.what);
        }
        // The lists are cleared once every table is complete; the last one's columns are in
        // typeDataShortList.
        if (NewListSql != null && !typeDataShortList.isEmpty()) {
            typeDataShortList.clear();
            typeDataShortList = null;
        }
        if (NewListSql != null && !NewListSql.isEmpty()) {
            NewListSql.clear();
            NewListSql = null;
        }
        if (NewListSql != null && !OldListSql.isEmpty()) {
            OldListSql.clear();
            OldListSql = null;
        }
        return 0;
    }

    @Override
    protected void doBack(boolean hard) {
        super.doBack(hard);
    }

    /**
     * 复制文件
     *
     * @param oldFileName 原文件
     * @param newFileName 复制文件
     * @return 复制成功返回0，复制失败返回-1
     */
    private int copyFile(String oldFileName, String newFileName) {
        // Copies in 512-byte blocks and sends a refresh after each one, with progress as the share
        // of bytes read. Worked example: a 1000-byte file gives 51 after the first block
        // (51200/1000) and 100 after the second. The length is converted to int through its
        // decimal text, so the source must be shorter than 2^31 bytes. An empty file reads -1 at
        // once, so no division by zero runs. A missing source or an IOException returns -1.
        int byteread = 0;
        // 读入原文件
        File oldfile = FileUtil.getFileByName(oldFileName);
        if (oldfile != null && oldfile.exists()) {
            File newFile = FileUtil.newFileByName(newFileName);
            FileInputStream inStream = null;
            FileOutputStream outStream = null;
            try {
                inStream = new FileInputStream(oldfile);
                outStream = new FileOutputStream(newFile);
                byte[] buffer = new byte[512];
                int leftByteCount = 0;
                int leng = Integer.valueOf(String.valueOf(oldfile.length()));
                while ((byteread = inStream.read(buffer)) != -1) {
                    leftByteCount += byteread;
                    progress = Integer.valueOf(String.valueOf((long) leftByteCount * 100 / leng));
                    outStream.write(buffer, 0, byteread);
                    handler.sendEmptyMessage(msg.what);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.flush();
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return -1;
        }
        return 0;
    }
}
