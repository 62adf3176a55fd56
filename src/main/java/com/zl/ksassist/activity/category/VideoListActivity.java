/*
 * Lists the videos of one category, read from an SQLite table on a background thread, and plays a
 * video after an access check. actionLaunch puts the category id, title and a flag into the
 * Intent. onCreate starts the query through updateData and then builds the list. The worker thread
 * fills tmpData and then, on the UI thread, copies it into infoList, which the adapter reads.
 * Tapping a row asks MainApplication for access and then plays the video, opens the purchase
 * screen or offers a free preview. Rows whose video exists as a local file show a delete button.
 */
package com.zl.ksassist.activity.category;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.video.DownloadManager;
import com.zl.ksassist.video.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener {
    private CategoryInfoAdapter adapter;
    /**
     * The adapter reads this list, and it is changed only on the UI thread, inside the runnable
     * posted by updateData.
     */
    private List<VCInfo> infoList = new ArrayList<>();
    /**
     * The worker thread fills this list, and it is copied into infoList only after the query
     * finishes, so the adapter never reads a half-filled list.
     */
    private List<VCInfo> tmpData = new ArrayList<>();

    /**
     * 启动视频列表
     */
    public static void actionLaunch(int cateId, String title, Activity activity, boolean vten) {
        // These three extras are the only state the screen reads back, through cid(), vten() and
        // the title lookup in onCreate, so the keys must match those getters.
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("cid", cateId);
        intent.putExtra("tt", title);
        intent.putExtra("vten", vten);
        activity.startActivity(intent);
    }

    /**
     * Defaults to false when the extra is absent, which selects getVideoAuth rather than
     * getVideoAuth10 in onItemClick.
     */
    private boolean vten() {
        return getIntent().getBooleanExtra("vten", false);
    }

    /**
     * Defaults to 0 when the extra is absent, and that value is formatted straight into the where
     * clause of the query.
     */
    private int cid() {
        return getIntent().getIntExtra("cid", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query starts before the adapter exists. Its result is posted with runOnUiThread,
        // which runs only after onCreate returns on the UI thread, and it also checks adapter for
        // null.
        updateData();
        setContentView(R.layout.activity_practice);
        initTitleBar(getIntent().getStringExtra("tt"));

        ListView lvCategoryInfo = (ListView) findViewById(R.id.lv_practice);
        CompoundButton switchMain = (CompoundButton) findViewById(R.id.switch_main);
        // The shared practice layout contains a switch that this screen does not use.
        switchMain.setVisibility(View.GONE);
        adapter = new CategoryInfoAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so that the asynchronous access callback can still read the tapped row after this
        // method returns.
        final VCInfo info = adapter.getItem(position);
        Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        boolean show;
        // The Intent flag picks which access check runs. The two callbacks below are identical, so
        // a change to one should be mirrored in the other.
        if (vten()) {
            show = MainApplication.getInstance().getVideoAuth10(curSubject.getId(), new MainApplication.AuthCallback() {
                @Override
                public void callback(MainApplication.AUTH auth) {
                    // Called first so the spinner shown at the end of onItemClick is dismissed on
                    // every result, including the early return below.
                    dismissProgress();
                    // A network error only shows a toast and no dialog.
                    if (auth == MainApplication.AUTH.NETERROR) {
                        Toast.makeText(VideoListActivity.this.getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = null;
                        if (auth == MainApplication.AUTH.NO) {
                            msg = "没有视频权限，是否购买？";
                        } else if (auth == MainApplication.AUTH.YES) {
                            // With YES, msg stays null, so no dialog follows. A row without a
                            // full-video address does nothing.
                            if (TextUtils.isEmpty(info.vid)) return;
                            String vid = info.vid.replace("://", "").split("/")[1];
                            VideoPlayActivity.actionLaunch(VideoListActivity.this, vid, false);
                        } else if (auth == MainApplication.AUTH.TIMEOUT) {
                            msg = "视频会员已过期，是否购买？";
                        }
                        if (msg != null) {
                            // Without a preview address, only a purchase button is offered.
                            // Otherwise a two-button dialog adds the free preview.
                            if (TextUtils.isEmpty(info.fVid)) {
                                new AlertDialog.Builder(VideoListActivity.this).setTitle("提示").setMessage(msg).setPositiveButton("立即购买", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        VideoListActivity.this.startActivity(new Intent(VideoListActivity.this, ValidateBuyActivity.class));
                                    }
                                }).create().show();
                            } else {
                                // The two listeners follow the same order as the two button labels
                                // passed after them: purchase first, preview second.
                                showAlertDialog("提示", msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        VideoListActivity.this.startActivity(new Intent(VideoListActivity.this, ValidateBuyActivity.class));
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (!TextUtils.isEmpty(info.fVid)) {
                                            String fVid = info.fVid.replace("://", "").split("/")[1];
                                            // The true flag marks preview playback, while the full
                                            // video above is launched with false.
                                            VideoPlayActivity.actionLaunch(VideoListActivity.this, fVid, true);
                                        }
                                    }
                                }, "立即购买", "免费试看");
                            }
                        }
                    }
                }
            });
        } else {
            // Same result handling as the branch above, against the other access check.
            show = MainApplication.getInstance().getVideoAuth(curSubject.getId(), new MainApplication.AuthCallback() {
                @Override
                public void callback(MainApplication.AUTH auth) {
                    dismissProgress();
                    if (auth == MainApplication.AUTH.NETERROR) {
                        Toast.makeText(VideoListActivity.this.getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = null;
                        if (auth == MainApplication.AUTH.NO) {
                            msg = "没有视频权限，是否购买？";
                        } else if (auth == MainApplication.AUTH.YES) {
                            if (TextUtils.isEmpty(info.vid)) return;
                            String vid = info.vid.replace("://", "").split("/")[1];
                            VideoPlayActivity.actionLaunch(VideoListActivity.this, vid, false);
                        } else if (auth == MainApplication.AUTH.TIMEOUT) {
                            msg = "视频会员已过期，是否购买？";
                        }
                        if (msg != null) {
                            if (TextUtils.isEmpty(info.fVid)) {
                                new AlertDialog.Builder(VideoListActivity.this).setTitle("提示").setMessage(msg).setPositiveButton("立即购买", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        VideoListActivity.this.startActivity(new Intent(VideoListActivity.this, ValidateBuyActivity.class));
                                    }
                                }).create().show();
                            } else {
                                showAlertDialog("提示", msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        VideoListActivity.this.startActivity(new Intent(VideoListActivity.this, ValidateBuyActivity.class));
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (!TextUtils.isEmpty(info.fVid)) {
                                            String fVid = info.fVid.replace("://", "").split("/")[1];
                                            VideoPlayActivity.actionLaunch(VideoListActivity.this, fVid, true);
                                        }
                                    }
                                }, "立即购买", "免费试看");
                            }
                        }
                    }
                }
            });
        }

        // The spinner is shown only when the access check returns true. Every callback path begins
        // with dismissProgress.
        if (show) showProgress("加载中...");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handed to doBack(false). Any other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateData() {
        // Cleared on the calling thread before the worker starts, so an earlier load's rows are
        // not kept.
        tmpData.clear();
        showProgress("正在加载数据……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query selects name, appVideo and appVideoDemo in that order, which maps to
                // row[0], row[1] and row[2] below. %d is filled with cid(), and rows come back
                // sorted by ord.
                String sql = "select name,appVideo,appVideoDemo from " + DatabaseUtil.CateList() + " where cateId = %d order by ord";
                Database db = MainApplication.getDb();
                TableResult cursor = null;
                // When getDb returns null, the thread ends without posting anything, so neither
                // dismissProgress nor a list refresh runs.
                if (db != null) {
                    try {
                        cursor = db.get_table(String.format(Locale.getDefault(), sql, cid()));
                        if (cursor != null) {
                            for (String[] row : cursor.rows) {
                                VCInfo info = new VCInfo();
                                info.name = row[0];
                                info.vid = row[1];
                                info.fVid = row[2];
                                tmpData.add(info);
                            }
                        }
                    } catch (SQLite3.Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Releases the result rows once they have been copied into VCInfo objects,
                        // whether or not the loop threw.
                        if (cursor != null) cursor.clear();
                    }
                    // infoList and the adapter are touched only on the main thread, which is why
                    // the copy happens here and not in the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            if (adapter != null) {
                                infoList.clear();
                                infoList.addAll(tmpData);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    class CategoryInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public VCInfo getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_category_layout, null);
                holder = new ViewHolder();
                holder.ibtnTika = (ImageButton) convertView.findViewById(R.id.ibtn_tika);
                // A focusable button inside a row would take the touch and stop the ListView from
                // calling onItemClick for the row.
                holder.ibtnTika.setFocusable(false);
                holder.ibtnTika.setFocusableInTouchMode(false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.buttonDelete = ((Button) convertView.findViewById(R.id.buttonDelete));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled row views keep old state, so visibility and text are set again for every
            // position.
            holder.ibtnTika.setTag(getItem(position));
            holder.ibtnTika.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.GONE);
            holder.tvName.setText(getItem(position).name);

            String vid = "";
            if (!TextUtils.isEmpty(getItem(position).vid)) {
                String[] vids = getItem(position).vid.split("/");
                if (vids.length > 2) vid = vids[vids.length - 2];
            }
            String localPath = DownloadManager.instance(MainApplication.getInstance().getApplicationContext()).localPath(vid);
            // Hidden first because convertView may come from a row that showed the button. It is
            // made visible only when the local file exists.
            holder.buttonDelete.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getItem(position).vid) && !TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    holder.buttonDelete.setVisibility(View.VISIBLE);
                    // The path is kept as the tag so the click handler deletes the file of the row
                    // this view is currently bound to.
                    holder.buttonDelete.setTag(localPath);
                    holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String p = (String) view.getTag();
                            showAlertDialog("", "是否删除视频？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Redrawing after the delete runs getView again. The file no
                                    // longer exists there, so the button is hidden.
                                    FileUtil.deleteFileByRoute(p);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views in the view's tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            ImageButton ibtnTika;
            TextView tvName;
            TextView tvCount;
            Button buttonDelete;
        }
    }

    /**
     * Holds one query row: name from the name column, vid from appVideo and fVid from
     * appVideoDemo. An empty vid or fVid disables full playback or the preview for that row.
     */
    public class VCInfo {
        public String name;
        public String vid;
        public String fVid;
    }
}
