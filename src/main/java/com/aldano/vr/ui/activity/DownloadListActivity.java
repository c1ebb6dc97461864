/*
 * Shows the locally stored video resources as a list and ties each row to its download state.
 * initView and initData wire the views and adapter, then initRequestData loads rows from the
 * resource DAO on a worker thread and posts them to the main-thread handler. Each bound row's
 * DownloadInfo gets a Listener tagged with that row's holder, so progress callbacks redraw the
 * holder. The edit ripple toggles isEdit, and the ok ripple deletes checked rows from the DAO, the
 * disk and the download manager before updating the list; onDestroy undoes the listener
 * registrations.
 */
package com.aldano.vr.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.ExecutorWithListener;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.RippleView;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.db.dao.DaoFactory;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.VedioItemView;
import com.aldano.vr.util.DMG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends BaseActivity implements ExecutorWithListener.OnAllTaskEndListener, RippleView.OnRippleCompleteListener {
    private static final String TAG= "DownloadListActivity";
    private WrapRecyclerView rv_home;
    private DownloadListAdapter adapter;
    private List<VideoInfoResult> mData;
    /**
     * Static and bound to the main looper, so the worker threads in initRequestData and
     * deleteDownloaTask post their view updates through it to the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private EmptyLayout emptyView;
    private TextView historyEdit,historyOk;
    /**
     * Edit-mode flag, flipped only by changeEdit; while true, item clicks do nothing and rows are
     * bound with edit mode passed to the item view.
     */
    private boolean isEdit=false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_list;
    }

    @Override
    public void initView() {
        rv_home = (WrapRecyclerView) findViewById(R.id.rv_home);


        historyEdit=(TextView)findViewById(R.id.download_edit);
        ((RippleView)findViewById(R.id.download_edit_ripple)).setOnRippleCompleteListener(this);
        historyOk=(TextView)findViewById(R.id.download_ok);
        ((RippleView)findViewById(R.id.download_ok_ripple)).setOnRippleCompleteListener(this);

        ((RippleView)findViewById(R.id.download_icon)).setOnRippleCompleteListener(this);
        // EmptyLayout wraps the recycler view and switches between loading, empty and content
        // states; its retry button reloads the data through initRequestData.
        emptyView = new EmptyLayout(this,rv_home);
        emptyView.setLoadingText("");
        emptyView.setErrorButtonShow(true);
        emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
        emptyView.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
                initRequestData();
            }
        });

        // Paired with removeListener in onDestroy, which must pass this same listener instance.
        EventManager.ins().registListener(EventTag.NET_STATE_CHANGE, eventListener);
    }

    @Override
    public void initData() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_home.setLayoutManager(mLayoutManager);

        // The adapter starts on this empty list; initRequestData later replaces mData and hands
        // the new list to the adapter through updateData.
        mData = new ArrayList<>();

        adapter = new DownloadListAdapter(mData);
        rv_home.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Playback is reachable only outside edit mode, and only for rows whose data
                // carries a non-empty download URL.
                if(!isEdit) {
                    VideoInfoResult videoInfoResult = mData.get(position);
                    if (videoInfoResult != null && videoInfoResult.getData() != null && !TextUtils.isEmpty(videoInfoResult.getData().getDownloadUrl())) {
                        DownloadInfo downloadInfo = RT.getDownloadManager().getDownloadInfo(videoInfoResult.getData().getDownloadUrl());
                        // Only state 4, the state refresh() draws with showDownloadCompleteState,
                        // opens the player with the task's target path; a missing DownloadInfo or
                        // any other state ignores the click.
                        if (downloadInfo != null&&4==downloadInfo.getState()) {
                            String path=downloadInfo.getTargetPath();
                            // The player title falls back from title to subtitle, and stays empty
                            // when both are empty.
                            String title="";
                            if (!TextUtils.isEmpty(videoInfoResult.getData().getTitle()))
                                title = videoInfoResult.getData().getTitle();
                            else if(!TextUtils.isEmpty(videoInfoResult.getData().getSubtitle()))
                                title=videoInfoResult.getData().getSubtitle();
                            ViewGT.gotoVrPlayerActivity(DownloadListActivity.this,path,videoInfoResult.getData().getVid(),true,title);


                        }

                    }
                }

            }
        });

        initRequestData();
    }

    /**
     * Any network type other than 4 shows a toast and then pauses running tasks through
     * checkTaskState.
     */
    private void checkNetState() {
        if (NetUtils.getNetWorkType(this) != 4)
        {
            DMG.showToast("跳转到2G/3G/4G网络");

            checkTaskState();
        }
    }

    private void checkTaskState() {
        // The loop stops at the first row whose URL has no DownloadInfo, so rows after it are not
        // examined; rows in state 2 are paused by URL.
        for (VideoInfoResult videoInfoResult:mData)
        {
            DownloadInfo downloadInfo = RT.getDownloadManager().getDownloadInfo(videoInfoResult.getData().getDownloadUrl());

            if (downloadInfo == null) {
                break;
            }
            if (downloadInfo.getState() == 2)
                RT.getDownloadManager().pauseTask(videoInfoResult.getData().getDownloadUrl());
        }
    }

    class DownloadListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, VideoInfoResult> {


        public DownloadListAdapter(List<VideoInfoResult> mDataList) {
            super(mDataList);

        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the cell is not attached here; the holder then finds
            // its VedioItemView under R.id.iv_cover.
            BaseRecyclerViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, VideoInfoResult data, VideoInfoResult preData) {
            if (data != null) {
                // A new Listener is made on every bind and tagged with this holder, so the
                // download callbacks know which row to redraw.
                DownloadListener downloadListener = new Listener();
                downloadListener.setUserTag(holder);
                ((VideoViewHolder) holder).refresh(data);
                if(data!=null&&!TextUtils.isEmpty(data.getData().getDownloadUrl())) {
                    DownloadInfo downloadInfo = RT.getDownloadManager().getDownloadInfo(data.getData().getDownloadUrl());
                    if(downloadInfo!=null) {
                        // Setting the listener replaces whatever the DownloadInfo held before, so
                        // callbacks go to the holder most recently bound to this URL.
                        downloadInfo.setListener(downloadListener);
                        ((VideoViewHolder) holder).videoItemView.loadDownload(isEdit, data, downloadListener);
                    }
                }
            }
        }

        public class VideoViewHolder extends BaseRecyclerViewHolder {
            public VedioItemView videoItemView;
            private VideoInfoResult videoInfoResult;
            private DownloadInfo downloadInfo;

            public VideoViewHolder(View itemView) {
                super(itemView);
                videoItemView = (VedioItemView) itemView.findViewById(R.id.iv_cover);

            }

            public void refresh(VideoInfoResult videoInfoResult) {
                this.videoInfoResult = videoInfoResult;
                // The DownloadInfo is looked up only when the row has a download URL; otherwise
                // the field keeps its earlier value.
                if(videoInfoResult != null && !TextUtils.isEmpty(videoInfoResult.getData().getDownloadUrl()))
                    downloadInfo = RT.getDownloadManager().getDownloadInfo(videoInfoResult.getData().getDownloadUrl());
                refresh();
            }

            private void refresh() {
                // States 0, 3 and 5 reload the row with edit mode off; 1 and 2 show a label with a
                // percentage; 4 shows the completed layout using isEdit; any other state leaves
                // the view as it is.
                if(downloadInfo!=null) {
                    if (downloadInfo.getState() == 0) {
                        videoItemView.loadDownload(false, videoInfoResult, downloadInfo.getListener());

                    } else if (downloadInfo.getState() == 3) {
                        videoItemView.loadDownload(false, videoInfoResult, downloadInfo.getListener());

                    } else if (downloadInfo.getState() == 5) {
                        videoItemView.loadDownload(false, videoInfoResult, downloadInfo.getListener());

                    } else if (downloadInfo.getState() == 1) {
                        // The percentage keeps two decimals before integer division drops them:
                        // progress 0.12345 gives 1234.5, rounded to 1235, divided by 100 gives 12,
                        // shown as "12%".
                        videoItemView.updateDownloadUI(RT.getString(R.string.waitForDownload), Math.round(downloadInfo.getProgress() * 10000) / 100 + "%", downloadInfo);

                    } else if (downloadInfo.getState() == 4) {
                        // Duration is scaled by 1000 in long arithmetic so the product cannot
                        // overflow int; a duration of 90 passes 90000 to formatTime2.
                        videoItemView.showDownloadCompleteState(videoInfoResult.getData().getTags(), TimeUtil.formatTime2(videoInfoResult.getData().getDuration() * 1000L), isEdit);

                    } else if (downloadInfo.getState() == 2) {
                        videoItemView.updateDownloadUI(RT.getString(R.string.downloading), Math.round(downloadInfo.getProgress() * 10000) / 100 + "%", downloadInfo);
                    }
                }
            }
        }

    }

    /**
     * Download callback bound to one row: its user tag is the VideoViewHolder set in
     * onBindViewHolder.
     */
    private class Listener extends DownloadListener {


        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // A listener without a holder tag has no row to redraw, so progress is ignored.
            if (getUserTag() == null) return;
            DownloadListAdapter.VideoViewHolder holder = (DownloadListAdapter.VideoViewHolder) getUserTag();
            holder.refresh();
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Toast.makeText(DownloadListActivity.this, "下载完成:" + downloadInfo.getTargetPath(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (errorMsg != null) Toast.makeText(DownloadListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            if (e != null) e.printStackTrace();
        }
    }

    private void deleteDownloaTask() {
            // Runs the DAO and file work off the UI thread; everything that touches views is
            // posted back through the handler.
            new Thread(){
                @Override
                public void run() {
                    final List<VideoInfoResult> temp=new ArrayList<>();
                    for (final VideoInfoResult data:mData) {
                        if(data.getData().isChecked()){
                            // The DAO row is deleted first; the file and download task are removed
                            // only when that succeeds, so a failed row keeps both.
                            boolean result= DaoFactory.getResourceDao().deleteResource(data.getData().getVid());
                            if(result) {
                                temp.add(data);
                                DownloadInfo downloadInfo=RT.getDownloadManager().getDownloadInfo(data.getData().getDownloadUrl());
                                // With no DownloadInfo there is no path, and the file step is
                                // skipped.
                                String path=downloadInfo==null?null:downloadInfo.getTargetPath();
                                if(!TextUtils.isEmpty(path)){
                                    File file=new File(path);
                                    if(file.exists())
                                        file.delete();
                                }
                                RT.getDownloadManager().removeTask(data.getData().getDownloadUrl());
                            }
                            else{
                                // Each failed row posts its own toast naming the video by title,
                                // else subtitle.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String videoName = "";
                                        if (!TextUtils.isEmpty(data.getData().getTitle()))
                                            videoName = data.getData().getTitle();
                                        else if (!TextUtils.isEmpty(data.getData().getSubtitle()))
                                            videoName = data.getData().getSubtitle();
                                        DMG.showToast(videoName+"删除失败，请稍候再试!");
                                    }
                                });
                            }

                        }
                    }
                    // After the loop, one posted runnable applies every successful deletion to the
                    // list in a single pass.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // temp is empty both when nothing was checked and when every checked
                            // delete failed; both show the same bottom toast.
                            if(temp.size()==0){
                                DMG.showBottomToast("请选择要删除的数据");
                            }
                            else {
                                mData.removeAll(temp);
                                adapter.updateData(mData);
                                // An emptied list leaves edit mode, hides the edit button and
                                // shows the empty state.
                                if (mData == null || mData.size() == 0) {
                                    changeEdit();
                                    historyEdit.setVisibility(View.GONE);
                                    emptyView.showEmpty();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }.start();

    }

    @Override
    public void onComplete(RippleView view) {
        // Dispatch by the id of the ripple that finished animating.
        switch (view.getId()) {

            case R.id.download_icon:
                finish();
                break;

            case R.id.download_edit_ripple:
                changeEdit();
                // Rebinding every row lets the new isEdit value reach each item view.
                adapter.notifyDataSetChanged();
                break;
            case R.id.download_ok_ripple:
                deleteDownloaTask();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }



    /**
     * 请求数据
     */
    private void initRequestData() {
        emptyView.showLoading();
         // Loading state first, then the DAO read on a worker thread; the view update is posted
         // back to the main thread.
         new Thread(){
             @Override
             public void run() {
                 mData= DaoFactory.getResourceDao().getVideoResource();
                 // Registers this activity with the download executor; onDestroy removes it.
                 RT.getDownloadManager().getThreadPool().getExecutor().addOnAllTaskEndListener(DownloadListActivity.this);
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         adapter.updateData(mData);
                         // With rows, the content and edit button show; with none, the empty state
                         // shows and the edit button is hidden.
                         if(mData.size()>0) {
                             emptyView.showContent();
                             historyEdit.setVisibility(View.VISIBLE);
                             ((RippleView)findViewById(R.id.download_edit_ripple)).setVisibility(View.VISIBLE);
                         }else{
                             emptyView.showEmpty();
                             historyEdit.setVisibility(View.GONE);
                             ((RippleView)findViewById(R.id.download_edit_ripple)).setVisibility(View.GONE);
                         }
                     }
                 });

             }
         }.start();
    }

    /**
     * Flips edit mode, switches the edit label between cancel and edit, and shows the ok button
     * with its ripple only while editing.
     */
    private void changeEdit(){
        isEdit=!isEdit;
        historyEdit.setText(isEdit?RT.getString(R.string.history_cancel):RT.getString(R.string.history_edit));
        historyOk.setVisibility(isEdit?View.VISIBLE:View.GONE);
        ((RippleView)findViewById(R.id.download_ok_ripple)).setVisibility(isEdit?View.VISIBLE:View.GONE);
        // The edit button stays visible only while there are rows to edit.
        if(mData.size()>0) {
            historyEdit.setVisibility(View.VISIBLE);
            ((RippleView)findViewById(R.id.download_edit_ripple)).setVisibility(View.VISIBLE);
        }
        else{
            historyEdit.setVisibility(View.GONE);
            ((RippleView)findViewById(R.id.download_edit_ripple)).setVisibility(View.GONE);
        }
    }
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int eventClassification, int event, int errorID, Object data) {
        }
    };

    @Override
    public void onAllTaskEnd() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the executor listener from initRequestData and the event listener from
        // initView.
        RT.getDownloadManager().getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
        EventManager.ins().removeListener(EventTag.NET_STATE_CHANGE, eventListener);
        // The downloads outlive the screen, so they drop the listeners that hold it.
        for (VideoInfoResult data : mData) {
            DownloadInfo downloadInfo = RT.getDownloadManager().getDownloadInfo(data.getData().getDownloadUrl());
            // The instanceof check clears only listeners of this activity's Listener type and
            // keeps any other listener set on the same task.
            if (downloadInfo != null && downloadInfo.getListener() instanceof Listener) downloadInfo.setListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on return redraws rows whose download state changed while the screen was
        // hidden and attaches a fresh Listener to each bound DownloadInfo.
        adapter.notifyDataSetChanged();
    }
}
