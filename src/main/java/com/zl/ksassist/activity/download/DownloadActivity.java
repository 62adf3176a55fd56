/*
 * Lists the downloads held by the shared DownloadLogic singleton and keeps their rows up to date.
 * A repeating Runnable first fires after two seconds and then every second, redrawing the list
 * until it is empty, at which point the screen closes. Each row shows name, percent and size text
 * taken from its DownloadEntity, plus a retry button for failed entries that starts that download
 * again. Closing the screen by any path that calls finish() broadcasts an intent with the action
 * "com.zl.ksassist.backkfromdownload".
 */
package com.zl.ksassist.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;

public class DownloadActivity extends SecondaryBaseActivity {
    private ListView lvDownload;
    private DownloadLogic logic;
    private DownloadAdapter adapter;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns the same DownloadLogic object that queued the downloads, so this screen reads
        // the live list.
        logic = DownloadLogic.newInstance();

        // Reuses the practice layout: its list shows the downloads, its back button is hidden and
        // the download tip is shown.
        setContentView(R.layout.activity_practice);
        initTitleBar(getString(R.string.download_ing));

        lvDownload=(ListView)findViewById(R.id.lv_practice);
        adapter = new DownloadAdapter();
        lvDownload.setAdapter(adapter);

        // The first poll waits 2 s; later polls are spaced 1 s apart by the Runnable itself.
        handler.postDelayed(notifyer,2000);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.tip_down).setVisibility(View.VISIBLE);
    }

    /**
     * Polling stops when the adapter has been cleared in onDestroy or when no download is left;
     * otherwise the Runnable posts itself again.
     */
    private Runnable notifyer = new Runnable() {
        @Override
        public void run() {
            if(null != adapter){
                if(logic.getDownloads().size() ==0){
                    doFinish();
                }else{
                    adapter.notifyDataSetChanged();
                    handler.postDelayed(notifyer,1000);
                }
            }

        }
    };

    @Override
    protected void onRefresh(Intent intent) {
        if(null != adapter){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the adapter is what stops the pending poll from posting itself again after the
        // screen is gone.
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Sent after super.finish(), so it fires on every close that goes through finish(),
        // including the one made when the list runs empty.
        sendBroadcast(new Intent("com.zl.ksassist.backkfromdownload"));
    }

    /**
     * Reads the DownloadLogic list directly on every call, so count and items follow additions and
     * removals without copying.
     */
    class DownloadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return logic.getDownloads().size();
        }

        @Override
        public DownloadEntity getItem( int position) {
            return logic.getDownloads().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if( null == convertView ){
                convertView= LayoutInflater.from(getBaseContext()).inflate(R.layout.download_view,null);
                holder = new ViewHolder();
                holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
                holder.progressBar=(ProgressBar)convertView.findViewById(R.id.progress_bar);
                holder.tvProgress=(TextView)convertView.findViewById(R.id.tv_size);
                holder.redownload=(Button)convertView.findViewById(R.id.btn_retry);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.tvName.setText(getItem(position).getName());
            holder.progressBar.setProgress(getItem(position).getProgress());
            holder.tvProgress.setText(getItem(position).getTvProgress());
            // The row's entity rides on the button's tag, so one shared listener can tell which
            // download to retry.
            holder.redownload.setTag(getItem(position));
            holder.redownload.setOnClickListener(retryClick);
            // A curSize of -1 is how DownloadLogic.callback marks a failed download, so only
            // failed rows show retry.
            holder.redownload.setVisibility(getItem(position).getCurSize()==-1?View.VISIBLE:View.GONE);

            return  convertView;
        }

        class ViewHolder{
            TextView tvName;
            ProgressBar progressBar;
            TextView tvProgress;
            Button redownload;
        }
    }
    private View.OnClickListener retryClick =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The old entry is removed first; download(..., true) then adds a fresh entity with a
            // new timestamp indicator. Retries go through download(), so the new path never has
            // the "/new/" part.
            DownloadEntity downloadEntity=(DownloadEntity)view.getTag();
            logic.getDownloads().remove(downloadEntity);
            logic.download(downloadEntity.getName(),downloadEntity.getRemoteRoute(),true);
        }
    };
}
