/*
 * Presents a one-row list whose tap leads into the quanti questions, after a chain of checks on
 * the current subject held by the MainApplication singleton. onItemClick checks in turn that a
 * subject is chosen, that it is not downloading and needs no download, and that it has an id whose
 * quanti authorization is Y. A failed check shows a toast or a confirmation dialog, and may open
 * SubjectActivity, ValidateBuyActivity or, after the user confirms, DownloadActivity. When every
 * check passes, the subject type from QuestionTable and the saved quanti type decide whether
 * ChooseQuestionTypeActivity or YatiCategoryInfoActivity opens.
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
import com.zl.ksassist.activity.category.YatiCategoryInfoActivity;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.ChooseQuestionTypeActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.db.QuestionTable;
import com.zl.ksassist.util.FileUtil;

/**
 * 圈题模块
 */
public class FragmentQuanti extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvYati;
    private YatiAdapter adapter;
    /**
     * Row labels for YatiAdapter; with one entry every tap arrives at position 0, and onItemClick
     * never reads the position.
     */
    private String[] yatiArr = new String[] {"圈题试题"};

    public FragmentQuanti() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_yati, null);
        lvYati = (ListView) view.findViewById(R.id.lv_yati);

        adapter = new YatiAdapter();
        lvYati.setAdapter(adapter);
        lvYati.setOnItemClickListener(this);

        return view;
    }

    /**
     * Only casts getActivity(), so it returns null while the fragment is detached; the host must
     * be a HomeActivity, which supplies showAlertDialog.
     */
    public HomeActivity getParent() {
        return (HomeActivity) getActivity();
    }

    /**
     * Checks run in a fixed order and the first one that fails decides the outcome: no subject,
     * download in progress, download needed, empty id, quanti auth not Y.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        // No subject has been chosen yet, so the user is sent to SubjectActivity to pick one.
        if (curSubject == null) {
            Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), SubjectActivity.class));
        } else {
            boolean downloading = MainApplication.getInstance().isDownloading(
                    curSubject);
            // While this subject is downloading, only a toast is shown and the click does nothing
            // else.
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
                                    // Without a local route there is no file name to derive the
                                    // old database from, so nothing is deleted or downloaded and
                                    // the dialog just closes.
                                    if (!TextUtils.isEmpty(curSubject
                                                    .getLocalRoute())) {
                                        // The database shares the archive's name with .db in place
                                        // of .zip; for example, a route ending in abc.zip gives
                                        // abc.db, which is deleted before the new download.
                                        String dbName = curSubject
                                                .getLocalRoute().replace(
                                                        ".zip", ".db");
                                        FileUtil.deleteFileByName(dbName);

                                        // Every install_ in the link becomes installnew_, so
                                        // install_abc becomes installnew_abc; the subject is
                                        // flagged with setIsNewDb(true) before the download
                                        // starts.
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
                                    // Runs on both paths, whether or not a download was started.
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                } else if (TextUtils.isEmpty(curSubject.getId())) {
                    // A subject with an empty id cannot be looked up by getQuantiAuth, so it is
                    // treated as not purchased.
                    Toast.makeText(getActivity().getBaseContext(),
                            "您尚未购买圈题试题，请先购买！",
                            Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
                } else {
                    // 检查权限，未授权则提示购买
                    String auth = MainApplication.getInstance()
                            .getQuantiAuth(curSubject.getId());
                    // Only the exact string Y grants access; null, y or any other value leads to
                    // the purchase screen.
                    if (!"Y".equals(auth)) {
                        Toast.makeText(getActivity().getBaseContext(),
                                "您尚未购买圈题试题，请先购买！",
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), ValidateBuyActivity.class));
                    } else {
                        String type = QuestionTable.getSubjectType();
                        // Types C, D, H, S and Q, matched ignoring case, go through the saved
                        // quanti type; any other value opens the category screen at once with type
                        // 0, and so does null, because equalsIgnoreCase(null) is false.
                        if (!"C".equalsIgnoreCase(type) && !"D".equalsIgnoreCase(type)
                                && !"H".equalsIgnoreCase(type) && !"S".equalsIgnoreCase(type)
                                && !"Q".equalsIgnoreCase(type)) {
                            YatiCategoryInfoActivity.actionLuanch(getActivity(), 0, YatiCategoryInfoActivity.TYPE_QUANTI);
                        } else {
                            int quantiType = MainApplication.getInstance()
                                    .getQuantiType(curSubject.getId());
                            // Zero means no type saved yet. TYPE_QUANTI and 16 tell the
                            // chooser this request comes from the quanti module.
                            if (quantiType == 0) { // 未设置类型时跳转用户类型选择
                                ChooseQuestionTypeActivity.actionLaunch(getActivity(), ChooseQuestionTypeActivity.TYPE_QUANTI, 16);
                            } else {  // 根据用户类型直接跳转分类
                                YatiCategoryInfoActivity
                                        .actionLuanch(getActivity(), quantiType, YatiCategoryInfoActivity.TYPE_QUANTI);
                            }

                        }

                    }
                }
            }
        }

    }

    class YatiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yatiArr.length;
        }

        @Override
        public String getItem(int position) {
            return yatiArr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is passed in; the ViewHolder stored in
            // its tag saves repeated findViewById calls on reuse.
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
            // item_fragment_more2 has a count label that this list does not use, so it is hidden
            // on every bind, recycled rows included.
            holder.tvCount.setVisibility(View.GONE);
            return convertView;

        }

        class ViewHolder {
            TextView tvMore;
            TextView tvCount;
        }
    }


}
