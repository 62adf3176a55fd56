/*
 * Home-screen fragment whose single next button opens PointListActivity only when enter() allows
 * it. enter() checks the application's current subject. With no subject it redirects to
 * SubjectActivity; while its library is downloading it only shows a toast; when a download is
 * needed it asks, through the host's dialog, whether to fetch a new database. The host must be a
 * HomeActivity, because getParent casts to it.
 */
package com.zl.ksassist.activity.point;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.download.DownloadActivity;
import com.zl.ksassist.activity.download.DownloadLogic;
import com.zl.ksassist.activity.home.HomeActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.activity.subject.SubjectActivity;
import com.zl.ksassist.util.FileUtil;

public class FragmentPointList extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentPointList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_layout, container, false);
        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enter() may itself start another activity or show a dialog, so PointListActivity
                // is opened only on a true result.
                if (enter()) {
                    startActivity(new Intent(getActivity().getBaseContext(), PointListActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * Throws ClassCastException if the fragment is attached to anything other than HomeActivity.
     */
    private HomeActivity getParent() {
        return (HomeActivity) getActivity();
    }

    /**
     * Returns true only when a subject exists, is not downloading and needs no download; every
     * other branch gives the user feedback and returns false.
     */
    private boolean enter() {
        boolean canEnter = false;
        final Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        if (null == curSubject) {
            Toast.makeText(getActivity(), R.string.no_lib, Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), SubjectActivity.class));
        } else {
            boolean isDownloading = MainApplication.getInstance().isDownloading(curSubject);
            if (isDownloading) {
                // The name is read again from the application rather than from curSubject,
                // although both come from getCurrentSubject.
                Toast.makeText(getActivity(), getString(R.string.tip_lib_downloading, MainApplication.getInstance().getCurrentSubject().getName()), Toast.LENGTH_LONG).show();
            } else {
                //题库需要下载时，提示重新下载
                boolean needToDownload = MainApplication.getInstance().needToDownload(curSubject);

                if (needToDownload) {
                    // The first listener replaces the local database and starts a download; the
                    // second only closes the dialog.
                    getParent().showAlertDialog(getString(R.string.tip),
                            getString(R.string.tip_download_lib, curSubject.getName()),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Without a local route nothing is deleted or downloaded, but
                                    // the dialog is still dismissed.
                                    if (!TextUtils.isEmpty(curSubject.getLocalRoute())) {
                                        // Deletes the database file named after the zip route; for
                                        // example, "lib.zip" becomes "lib.db".
                                        String localName = curSubject.getLocalRoute().replace(".zip", ".db");
                                        FileUtil.deleteFileByName(localName);
                                        // The download link has "install_" rewritten to
                                        // "installnew_", and the subject is flagged as a new
                                        // database before the download starts; DownloadActivity is
                                        // then opened.
                                        String downlinkNew = curSubject.getDownlink().replace("install_", "installnew_");
                                        curSubject.setIsNewDb(true);
                                        DownloadLogic.newInstance().download(curSubject.getName(), downlinkNew, true);
                                        startActivity(new Intent(getActivity(), DownloadActivity.class));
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
                    // Only this branch allows entry; the dialog branches leave canEnter false even
                    // if the user accepts the download.
                    canEnter = true;
                }
            }
        }

        return canEnter;
    }
}
