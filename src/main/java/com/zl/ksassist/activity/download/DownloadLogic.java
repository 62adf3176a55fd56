/*
 * Keeps one process-wide object that queues package downloads on a DownloadChannel and tracks them
 * in a list that DownloadActivity reads directly. download and downloadLast work out a local
 * ".tmp" path from the remote link, create its folders, build an entity keyed by a timestamp,
 * broadcast a refresh and submit a UDRequest with this object as its callback. callback finds the
 * matching entry by that indicator. On state 0 it renames and unpacks the database and images
 * archives, and for the main folder it also creates a marker file and changes the database tables.
 * Any other state marks the entry as failed.
 */
package com.zl.ksassist.activity.download;

import SQLite3.Database;

import android.content.Intent;
import android.text.TextUtils;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.activity.home.HomeActivity;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.network.http.file.DownloadChannel;
import com.zl.ksassist.network.http.file.UDCallback;
import com.zl.ksassist.network.http.file.UDRequest;
import com.zl.ksassist.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadLogic implements UDCallback {
    public DownloadChannel downloadChannel =new DownloadChannel(2);
    private List<DownloadEntity> downloads =new ArrayList<>();
    private static DownloadLogic instance= null;

    /**
     * Lazily creates the single instance; synchronized so two threads can't both build it.
     */
    public static synchronized DownloadLogic newInstance(){
        if(instance == null){
            instance = new DownloadLogic();
        }
        return instance;
    }

    private  DownloadLogic(){}

    public List<DownloadEntity> getDownloads(){
        return  downloads;
    }

    /**
     * A link also counts as in progress when its "install_" form matches a queued "installnew_"
     * link, e.g. "…/install_abc.zip" matches a queued "…/installnew_abc.zip".
     */
    public boolean isDownloading(String downlink){
        for(int i=0;i<downloads.size();i++){
            if(downloads.get(i).getRemoteRoute().equals(downlink)
                    || downloads.get(i).getRemoteRoute().equals(downlink.replace("install_","installnew_"))
            ){
                return true;
            }
        }
        return false;
    }

    public void download(String name, String remoteRoute,boolean addToDownload){
        if(TextUtils.isEmpty(remoteRoute)) return ;

        int startIdx =remoteRoute.indexOf("installnew_");
        // Without the marker there is nothing to download.
        if(startIdx == -1) return ;
        // The path is the text after "installnew_" (11 characters long), minus the last four
        // characters, plus the file name: "…installnew_abc/v1.zip" gives
        // "abc/v1/MedicalDB.zip.tmp".
        String localRoute = remoteRoute.substring(startIdx + 11,remoteRoute.length() -4) + "/" +"MedicalDB.zip" + ".tmp";

        String[] routes = localRoute.split("/");
        String curRoute ="";
        // Creates each ancestor folder in turn, leaving out the final file name; for
        // "abc/v1/MedicalDB.zip.tmp" that is "abc", then "abc/v1".
        for(int i=0;i< routes.length-1;i++){
            if(i>0) curRoute+="/";
            curRoute+=routes[i];
            FileUtil.initDir(FileUtil.appendBase(curRoute));
        }

        // The timestamp is the request's indicator.
        downloadTime=System.currentTimeMillis();
        String indicator = String.valueOf(downloadTime);
        DownloadEntity entity = new DownloadEntity(name,localRoute,remoteRoute,indicator);
        // With addToDownload false the entity is still given to the request, but callback can't
        // find it in the list, so nothing is unpacked for it.
        if(addToDownload){
            downloads.add(entity);
        }
        MainApplication.getContext().sendBroadcast(new Intent(DownloadActivity.class.getName()));
        System.out.println("local:"+localRoute+"; remote:"+remoteRoute);
        UDRequest request = new UDRequest(localRoute,remoteRoute,indicator,this,entity);
        downloadChannel.request(request);
    }
    /**
     * These keep the last timestamps issued; callback matches on the indicator stored in each
     * entity instead.
     */
    long downloadTime =0;
    long downloadLastTime =0;

    /**
     * Same as download(), but writes under a "/new/" subfolder, which sends the result to the
     * second branch in callback().
     */
    public void downloadLast(String name, String remoteRoute,boolean addToDownload){
        if(TextUtils.isEmpty(remoteRoute)) return ;

        int startIdx =remoteRoute.indexOf("installnew_");
        if(startIdx == -1) return ;
        String localRoute = remoteRoute.substring(startIdx + 11,remoteRoute.length() -4) + "/new/" +"MedicalDB.zip" + ".tmp";

        String[] routes = localRoute.split("/");
        String curRoute ="";
        for(int i=0;i< routes.length-1;i++){
            if(i>0) curRoute+="/";
            curRoute+=routes[i];
            FileUtil.initDir(FileUtil.appendBase(curRoute));
        }

        downloadLastTime=System.currentTimeMillis();
        String indicator = String.valueOf(downloadLastTime);
        DownloadEntity entity = new DownloadEntity(name,localRoute,remoteRoute,indicator);
        if(addToDownload){
            downloads.add(entity);
        }
        MainApplication.getContext().sendBroadcast(new Intent(DownloadActivity.class.getName()));
        UDRequest request = new UDRequest(localRoute,remoteRoute,indicator,this,entity);
        downloadChannel.request(request);
    }

    @Override
    public void callback(String indicator, int state, byte[] bytes) {
        // Stops at the first match, so removing the entry inside the loop doesn't upset the index.
        for(int i=0;i<downloads.size();i++){
            if(!indicator.equals(downloads.get(i).getIndicator())) continue;
            if(state ==0) {
                // The local route tells the branch: downloadLast() writes under "/new/". A later
                // call overwrites the timestamps, so they can't tell it.
                if (!downloads.get(i).getLocalRoute().contains("/new/")) {
                    DownloadEntity download = downloads.get(i);
                    // Dropping the last four characters strips ".tmp", leaving the path of the
                    // finished zip.
                    String name = download.getLocalRoute().substring(0, download.getLocalRoute().length() - 4);
                    FileUtil.renameFile(download.getLocalRoute(), name);
                    String zipFile = FileUtil.getFileByName(name).getAbsolutePath();
                    // Creates a "sign_new_db.txt" marker next to the database archive before
                    // unpacking it.
                    FileUtil.newFileByName(name.replace("MedicalDB.zip", "sign_new_db.txt"));
                    try {
                        FileUtil.unZip(zipFile, FileUtil.getFileByName(name).getParent());
                        FileUtil.deleteFileByRoute(zipFile);
                        // The entry leaves the list only once the database archive has been
                        // unpacked and deleted; if unpacking throws, it stays listed and the
                        // download screen keeps polling.
                        downloads.remove(i);

                        // Removing 13 characters drops "MedicalDB.zip", so images.zip is looked
                        // for in the same folder and unpacked there.
                        String imgName = name.substring(0,name.length()-13) +"/images.zip";
                        imgName =FileUtil.getFileByName(imgName).getAbsolutePath();
                        FileUtil.unZip(imgName, FileUtil.getFileByName(name.substring(0,name.length()-13) +"/images.zip").getParent());
                        FileUtil.deleteFileByRoute(imgName);

                        //创建练习表字段
                        Database db = MainApplication.getDb();
                        // These table changes share the try with the image step, so if the images
                        // archive fails to unpack, none of the SQL runs.
                        db.exec("alter table " + DatabaseUtil.QueType() + " add count integer default 20", null);
                        db.exec("alter table tCate add remark nvarchar default '1'", null);//是否已计算数量加个标识
                        db.exec("alter table tQueLog add queCount integer default 0", null);
                        db.exec("delete from tQueLog ", null);//tQueLog全部清空
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    DownloadEntity download = downloads.get(i);
                    String name = download.getLocalRoute().substring(0, download.getLocalRoute().length() - 4);
                    FileUtil.renameFile(download.getLocalRoute(), name);
                    // Deletes any earlier "MedicalDB.db" in the "/new/" folder before unpacking
                    // the new archive, e.g. "abc/v1/new/MedicalDB.db".
                    FileUtil.deleteFileByName(name.replace("zip","db"));
                    String zipFile = FileUtil.getFileByName(name).getAbsolutePath();

                    try {
                        FileUtil.unZip(zipFile, FileUtil.getFileByName(name).getParent());
                        FileUtil.deleteFileByRoute(zipFile);
                        downloads.remove(i);

                        String imgName = name.substring(0,name.length()-13) +"/images.zip";
                        imgName =FileUtil.getFileByName(imgName).getAbsolutePath();
                        // Unlike the first branch, the target here is the parent of the package
                        // folder path itself, not of images.zip.
                        FileUtil.unZip(imgName, FileUtil.getFileByName(name.substring(0,name.length()-13)).getParent());
                        FileUtil.deleteFileByRoute(imgName);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }else{
                // Setting curSize to -1 shows the retry button and blanks the percent and size
                // text for this entry.
                downloads.get(i).setCurSize(-1);
                downloads.get(i).setSuccess(false);
            }
            break;
        }
        // Both screens are told to refresh after every callback, even when no entry matched the
        // indicator.
        MainApplication.getContext().sendBroadcast(new Intent(DownloadActivity.class.getName()));
        MainApplication.getContext().sendBroadcast(new Intent(HomeActivity.class.getName()));
    }
}
