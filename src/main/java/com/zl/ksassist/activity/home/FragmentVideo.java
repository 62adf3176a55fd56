/*
 * Lists the video sets that the host HomeActivity reports as available, and on a tap opens the
 * matching video category screen once the current subject passes the subject and download checks.
 * onCreateView rebuilds the row labels from hasVideo and hasVideo10 and shows the subject's video
 * authorization text when MainApplication provides one. onItemClick maps the tapped label to a v10
 * flag, shows a progress message and runs VideoVersionUtil.checkVersion. Its onEnd callback then
 * closes the progress and launches VideoCategoryInfoActivity. When a download is needed, a
 * confirmation dialog deletes the old database, switches to the installnew_ link and starts
 * DownloadLogic.
 */
package com.zl.ksassist.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.category.VideoCategoryInfoActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.video.VideoVersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频模块
 */
public class FragmentVideo extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvYati;
    /**
     * Holds the video authorization text for the current subject; onCreateView only ever makes it
     * visible, never hides it.
     */
    private TextView tvExpire;
    private YatiAdapter adapter;
    /**
     * Filled again in onCreateView each time the view is created.
     */
    private List<String> yatiArr = new ArrayList<String>();

    public FragmentVideo() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Clearing first keeps labels from doubling when the view is rebuilt on the same instance;
        // the list ends with zero, one or two labels, and when both flags are set the 历年病例精讲 row
        // comes first.
        yatiArr.clear();
        if (getParent().hasVideo()) {
            yatiArr.add("历年病例精讲");
        }
        if (getParent().hasVideo10()) {
            yatiArr.add("考点透析通关");
        }

        View view = inflater.inflate(R.layout.fragment_yati, null);
        lvYati = (ListView) view.findViewById(R.id.lv_yati);

        adapter = new YatiAdapter();
        lvYati.setAdapter(adapter);
        lvYati.setOnItemClickListener(this);

        tvExpire = (TextView) view.findViewById(R.id.tvVideoExpire);
        Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        // The text is fetched only for a subject with a non-empty id; when it is skipped or comes
        // back empty, tvExpire keeps the visibility set in the layout.
        if (curSubject != null && !TextUtils.isEmpty(curSubject.getId())) {
            String expire = MainApplication.getInstance().getVideoAuthForShow(curSubject.getId());
            if (!TextUtils.isEmpty(expire)) {
                tvExpire.setVisibility(View.VISIBLE);
                tvExpire.setText(expire);
            }
        }
        return view;
    }

    /**
     * Only casts getActivity(), so it is null while the fragment is detached; the host must be a
     * HomeActivity for hasVideo, showAlertDialog and showProgress.
     */
    public HomeActivity getParent() {
        return (HomeActivity) getActivity();
    }

    private void videoCheckVersion() {
    }


    /**
     * After the subject and download checks a tap goes straight to the version check; this path
     * has no purchase or subject-type check.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        // No subject has been chosen yet, so the user is sent to SubjectActivity.
        if (curSubject == null) {
            Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), SubjectActivity.class));
        } else {
            boolean downloading = MainApplication.getInstance().isDownloading(
                    curSubject);
            if (downloading) {
                Toast.makeText(getActivity(),
                        getString(R.string.tip_lib_downloading,
                                MainApplication.getInstance().getCurrentSubject()
                                        .getName()), Toast.LENGTH_LONG).show();
            } else {
                boolean needDownload = MainApplication.getInstance().needToDownload(
                        curSubject);
                if (needDownload) {
                    getParent().showAlertDialog(getString(R.string.tip),
                            getString(R.string.tip_download_lib,
                                    curSubject.getName()),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // An empty local route leaves nothing to derive the database
                                    // name from, so the dialog just closes.
                                    if (!TextUtils.isEmpty(curSubject
                                            .getLocalRoute())) {
                                        // For example, a route ending in abc.zip names abc.db,
                                        // which is deleted before the new download.
                                        String dbName = curSubject
                                                .getLocalRoute().replace(
                                                ".zip", ".db");
                                        FileUtil.deleteFileByName(dbName);

                                        // install_abc in the link becomes installnew_abc, and the
                                        // subject is marked with setIsNewDb(true) before
                                        // DownloadLogic starts the download.
                                        String link = curSubject.getDownlink()
                                                .replace("install_",
                                                        "installnew_");
                                        curSubject.setIsNewDb(true);
                                        DownloadLogic
                                                .newInstance()
                                                .download(curSubject.getName(),
                                                        link, true);
                                        startActivity(new Intent(getActivity(),
                                                DownloadActivity.class));
                                    }
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // The video set is chosen by the row's label, not its position: if only
                    // hasVideo10 is true, the single row at position 0 gives v10 = true.
                    final boolean v10 = adapter.getItem(position).equals("考点透析通关");
                    getParent().showProgress("正在升级视频库...", false);
                    // The progress shown just above stays up until checkVersion calls onEnd.
                    VideoVersionUtil.checkVersion(curSubject.getId(), v10, new VideoVersionUtil.VersionCallback() {

                        @Override
                        public void onEnd() {
                            // onEnd can run after the fragment is detached; there is then no
                            // screen to go on from.
                            if (getActivity() == null) {
                                return;
                            }
                            // The category screen opens only after the progress is closed, and it
                            // receives the same v10 flag that the version check used.
                            getParent().dismissProgress();
                            VideoCategoryInfoActivity.actionLaunch(getActivity(), v10);
                        }
                    });
                }
            }
        }

    }

    class YatiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows yatiArr, so the list is empty when the host reports neither
            // video set.
            return yatiArr.size();
        }

        @Override
        public String getItem(int position) {
            return yatiArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in their tag instead of inflating again.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        getActivity().getBaseContext()).inflate(
                        R.layout.item_fragment_more2, null);
                holder = new ViewHolder();
                holder.tvMore = (TextView) convertView
                        .findViewById(R.id.tv_more);
                holder.tvCount = (TextView) convertView
                        .findViewById(R.id.tv_download_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvMore.setText(getItem(pos));
            // The layout's count label is not used here, so it is hidden on every bind.
            holder.tvCount.setVisibility(View.GONE);
            return convertView;

        }

        class ViewHolder {
            TextView tvMore;
            TextView tvCount;
        }
    }


}
