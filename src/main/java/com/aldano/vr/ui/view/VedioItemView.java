/*
 * Video list row shared by several screens: plain video lists (loadData), watch history
 * (loadHistory), collections (loadCollection) and downloads (loadDownload, updateDownloadUI and
 * showDownloadCompleteState). The history, collection and download loaders also switch edit mode,
 * which shows a check box tied to the item's checked flag and swaps the text colours and
 * background through initBack or initDownloadBack. Download rows look up their task by URL in RT's
 * download manager and map states 0, 2, 3, 4 and 5 to a label, a percentage, a progress bar and a
 * button icon. The button then pauses, restarts or re-adds the task. Collection and download rows
 * skip reloading the cover when the poster matches the one already shown.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.aldano.library.util.TimeUtil;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.entry.CollectionListResult;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.server.entry.WatchHistoryListResult;
import com.aldano.vr.util.BitmapLoader;

public class VedioItemView extends RelativeLayout {

    private ImageView cviBackImage;
    private TextView cviTitle;
    private TextView cviDesLeft;
    private TextView cviCenter;
    private TextView cviDesRight;
    private View cviWrap;
    /**
     * Edit-mode selection box. Each loader reconnects it to the current item's checked flag.
     */
    private CheckBox cviCheck;
    private RelativeLayout cviSelectBack;
    /**
     * Download button whose background shows the next action: a pause icon while downloading, and
     * the download icon when paused, stopped or failed.
     */
    private ImageView cviDownloading;
    /**
     * The item last bound by loadDownload. Its poster is compared with the next item's poster so
     * the same image is not loaded twice.
     */
    private VideoInfoResult videoInfoResult;

    /**
     * Download progress bar, fed whole percentages computed from the task's fractional progress.
     */
    private ProgressBar progressBar;

    public VedioItemView(Context context) {
        this(context, null);
    }

    public VedioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void animOpen() {
        cviTitle.setVisibility(VISIBLE);
        cviWrap.setVisibility(VISIBLE);
    }

    private void animClose() {
        cviTitle.setVisibility(GONE);
        cviWrap.setVisibility(GONE);
    }

    private void initView() {
        // Inflates into this view itself, so the lookups below find the children that were just
        // added.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_vedio_item, this);
        cviBackImage = (ImageView) findViewById(R.id.cvi_cover);
        cviTitle = (TextView) findViewById(R.id.cvi_title);
        cviDesLeft = (TextView) findViewById(R.id.cvi_des_left);
        cviCenter = (TextView) findViewById(R.id.cvi_center);
        cviDesRight = (TextView) findViewById(R.id.cvi_des_right);
        cviWrap = findViewById(R.id.cvi_wrap);
        cviSelectBack = (RelativeLayout) findViewById(R.id.video_select_back);
        cviDownloading = (ImageView) findViewById(R.id.cvi_downloading);
        cviCheck = (CheckBox) findViewById(R.id.cvi_check);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }


    public void loadData(VideoResult.Item.Video data, VideoResult.Item.Video preData) {
        // Uses the title and falls back to the subtitle. The tags and the duration in seconds are
        // formatted the same way as in the grid cell.
        if (!TextUtils.isEmpty(data.getTitle())) {
            cviTitle.setText(RT.getString(R.string.title_pre, data.getTitle()));
        } else if (!TextUtils.isEmpty(data.getSubtitle())) {
            cviTitle.setText(RT.getString(R.string.title_pre, data.getSubtitle()));
        }
        cviDesLeft.setText(RT.getString(R.string.tag_pre, data.getTags()));
        cviDesRight.setText(TimeUtil.formatTime2(data.getDuration() * 1000L));
        BitmapLoader.ins().loadImage(data.getVideoPoster(), R.drawable.ic_def_video_cover, cviBackImage, data.getUploadStatus());
    }

    public void loadHistory(boolean isEdit, final WatchHistoryListResult.Item.History data, WatchHistoryListResult.Item.History preData) {

        cviTitle.setText(RT.getString(R.string.title_pre, data.getTitle()));
        cviDesLeft.setText(RT.getString(R.string.tag_pre, data.getTags()));
        // History rows wrap the formatted duration in the time_pre string, while collection rows
        // show it bare.
        cviDesRight.setText(RT.getString(R.string.time_pre, TimeUtil.formatTime2(data.getDuration() * 1000L)));

        // Edit mode shows the check box, and initBack switches the colours and background to
        // match.
        cviCheck.setVisibility(isEdit ? VISIBLE : GONE);
        initBack(isEdit);

        if (isEdit) {
            // The old listener is removed before setChecked, so restoring the saved state cannot
            // write into the item this view showed before. The new listener then copies each
            // toggle into data.isCheck.
            cviCheck.setOnCheckedChangeListener(null);
            cviCheck.setChecked(data.isCheck);
            cviCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    data.isCheck = b;
                }
            });

        }

        BitmapLoader.ins().loadImage(data.getVideoPoster(), R.drawable.ic_def_video_cover, cviBackImage, data.getUploadStatus());
    }

    /**
     * Edit mode uses white text and the disabled holo selector as background. Otherwise the text
     * uses the boman_text_selector colours and the background uses boman_selector.
     */
    private void initBack(boolean isEdit){
        if (isEdit) {
            cviTitle.setTextColor(getResources().getColorStateList(R.color.white));
            cviDesLeft.setTextColor(getResources().getColorStateList(R.color.white));
            cviCenter.setTextColor(getResources().getColorStateList(R.color.white));
            cviDesRight.setTextColor(getResources().getColorStateList(R.color.white));
            cviSelectBack.setBackgroundResource(com.aldano.vr.R.drawable.abc_list_selector_disabled_holo_dark);
        } else {
            cviTitle.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviDesLeft.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviCenter.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviDesRight.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviSelectBack.setBackgroundResource(com.aldano.vr.R.drawable.boman_selector);
        }
    }

    public void loadCollection(boolean isEdit, final CollectionListResult.Item.History data, CollectionListResult.Item.History preData) {

        // Same binding as loadHistory, except that the duration has no time_pre wrapper and the
        // cover reload is guarded by the image's tag.
        cviTitle.setText(RT.getString(R.string.title_pre, data.getTitle()));
        cviDesLeft.setText(RT.getString(R.string.tag_pre, data.getTags()));
        cviDesRight.setText(TimeUtil.formatTime2(data.getDuration() * 1000L));
        cviCheck.setVisibility(isEdit ? VISIBLE : GONE);

        initBack(isEdit);
        if (isEdit) {

            // Detaches the listener before restoring the stored flag, for the same reason as in
            // loadHistory, then reattaches one bound to this item.
            cviCheck.setOnCheckedChangeListener(null);
            cviCheck.setChecked(data.isCheck);
            cviCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    data.isCheck = b;
                }
            });
        }
        // only reload the poster when it differs from the one already shown
        if (cviBackImage.getTag() == null || (cviBackImage.getTag() instanceof String &&
                !TextUtils.equals((String) cviBackImage.getTag(), data.getVideoPoster()))) {
            BitmapLoader.ins().loadImage(data.getVideoPoster(), R.drawable.ic_def_video_cover, cviBackImage, data.getUploadStatus());
        }
        // The tag is written after the check, so the next binding compares against this poster. A
        // tag that holds a non-String object makes the condition false, and no load happens.
        cviBackImage.setTag(data.getVideoPoster());
    }

    /**
     * Switches a row to the finished look: the progress bar and the button are hidden, the tags
     * and the given time are shown, and the colours are chosen as for state 4.
     */
    public void showDownloadCompleteState(String tags, String time, boolean isEdit) {
        // TextUtils.isEmpty is true for null as well, so missing tags show as an empty string.
        String subTitle = "";
        if (!TextUtils.isEmpty(tags)) {
            subTitle = tags;
        }
        progressBar.setVisibility(GONE);
        // Passing state 4 gives the selector colours outside edit mode and the white ones in edit
        // mode.
        initDownloadBack(isEdit, 4);
        cviDesLeft.setText(subTitle);
        cviDesRight.setText(time);
        cviDownloading.setVisibility(View.GONE);
    }

    // download states: 2 downloading, 3 paused, 4 finished, 5 error
    public void updateDownloadUI(String text, String process, DownloadInfo downloadInfo) {
        // The given text and process are shown first, then overwritten for states 5, 2 and 3, so
        // they stay visible only for other states.
        cviDesLeft.setText(text);
        cviDesRight.setText(process);

        progressBar.setVisibility(View.VISIBLE);
        // Progress is a fraction. It is multiplied by 10000, rounded, then divided by 100 as an
        // integer, so 0.4567 becomes 4567 and then 45.
        progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
        // Error, downloading and paused each set their own label and repeat the percentage. Only
        // downloading shows the pause icon.
        if (downloadInfo.getState() == 5) {
            cviDesLeft.setText(RT.getString(R.string.downloadError));
            cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
            cviDownloading.setBackgroundResource(R.drawable.ic_download);
        } else if (downloadInfo.getState() == 2) {
            cviDesLeft.setText(RT.getString(R.string.downloading));
            cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
            cviDownloading.setBackgroundResource(R.drawable.ic_player_pause);
        } else if (downloadInfo.getState() == 3) {
            cviDesLeft.setText(RT.getString(R.string.downloadPause));
            cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
            cviDownloading.setBackgroundResource(R.drawable.ic_download);
        }
    }

    /**
     * Any unfinished state, or edit mode, gives white text. The background is then the disabled
     * selector in edit mode and transparent otherwise. Only a finished row outside edit mode gets
     * the selector colours and background.
     */
    private void initDownloadBack(boolean isEdit,int state){
        if (isEdit || state != 4) {
            cviTitle.setTextColor(getResources().getColorStateList(R.color.white));
            cviDesLeft.setTextColor(getResources().getColorStateList(R.color.white));
            cviCenter.setTextColor(getResources().getColorStateList(R.color.white));
            cviDesRight.setTextColor(getResources().getColorStateList(R.color.white));

            if(isEdit) {
                cviSelectBack.setBackgroundResource(R.drawable.abc_list_selector_disabled_holo_dark);
            }else {
                cviSelectBack.setBackgroundResource(R.color.transparent);
            }
        } else {
            cviTitle.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviDesLeft.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviCenter.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviDesRight.setTextColor(getResources().getColorStateList(R.color.boman_text_selector));
            cviSelectBack.setBackgroundResource(com.aldano.vr.R.drawable.boman_selector);
        }
    }

    public void loadDownload(final boolean isEdit, final VideoInfoResult videoInfoResult, final DownloadListener listener) {
        // The title falls back to the subtitle, and is left unchanged when both are empty.
        if (!TextUtils.isEmpty(videoInfoResult.getData().getTitle())) {
            cviTitle.setText(RT.getString(R.string.title_pre, videoInfoResult.getData().getTitle()));
        } else if (!TextUtils.isEmpty(videoInfoResult.getData().getSubtitle())) {
            cviTitle.setText(RT.getString(R.string.title_pre, videoInfoResult.getData().getSubtitle()));
        }

        // The poster is reloaded only when it differs from the previously bound item's poster. An
        // empty poster shows the default cover.
        if (!(this.videoInfoResult != null && TextUtils.equals(this.videoInfoResult.getData().getVideoPoster(), videoInfoResult.getData().getVideoPoster()))) {
            if (!TextUtils.isEmpty(videoInfoResult.getData().getVideoPoster())) {
                BitmapLoader.ins().loadImage(videoInfoResult.getData().getVideoPoster(), R.drawable.ic_def_video_cover, cviBackImage, videoInfoResult.getData().getUploadStatus());
            } else {
                // An empty address shows the default cover and drops a load still running here.
                BitmapLoader.ins().loadImage("", R.drawable.ic_def_video_cover, cviBackImage);
            }
        }

        // Stored only after the poster comparison, so the next call compares against this item.
        this.videoInfoResult = videoInfoResult;
        DownloadInfo downloadInfo;

        // Without a download URL the state display and the button handler are skipped. The lookup
        // further down still runs with the same URL and decides visibility and colours from its
        // result.
        if (!TextUtils.isEmpty(videoInfoResult.getData().getDownloadUrl())) {
            downloadInfo = RT.getDownloadManager().getDownloadInfo(videoInfoResult.getData().getDownloadUrl());
            // A URL with no task returns here, leaving the check box, the button visibility and
            // the colours as an earlier binding set them.
            if(downloadInfo==null){
                return;
            }
            // Finished: the progress bar and the button are hidden, and the tags and formatted
            // duration replace any status text.
            if (downloadInfo.getState() == 4) {
                progressBar.setVisibility(GONE);
                cviDesLeft.setText(videoInfoResult.getData().getTags());
                cviDesRight.setText(TimeUtil.formatTime2(videoInfoResult.getData().getDuration() * 1000L));
                cviDownloading.setVisibility(View.GONE);
            } else if (downloadInfo.getState() == 5) {
                cviDesLeft.setText(RT.getString(R.string.downloadError));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
                // A negative progress shows "0%" in the label, while the bar is still set from the
                // raw value. For example, -0.01 gives -1 on the bar.
                if(downloadInfo.getProgress()>=0){
                    cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
                }else{
                    cviDesRight.setText("0%");
                }
                cviDownloading.setBackgroundResource(R.drawable.ic_download);
            } else if (downloadInfo.getState() == 2) {
                cviDesLeft.setText(RT.getString(R.string.downloading));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
                if (downloadInfo.getProgress() >= 0) {
                    cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
                } else {
                    cviDesRight.setText("0%");
                }
                cviDownloading.setBackgroundResource(R.drawable.ic_player_pause);
            } else if (downloadInfo.getState() == 3) {
                cviDesLeft.setText(RT.getString(R.string.downloadPause));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
                if (downloadInfo.getProgress() >= 0) {
                    cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
                } else {
                    cviDesRight.setText("0%");
                }
                cviDownloading.setBackgroundResource(R.drawable.ic_download);
            } else if (downloadInfo.getState() == 0) {
                cviDesLeft.setText(RT.getString(R.string.downloadPause));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
                if (downloadInfo.getProgress() >= 0) {
                    cviDesRight.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
                } else {
                    cviDesRight.setText("0%");
                }
                cviDownloading.setBackgroundResource(R.drawable.ic_download);
            }

            // The handler keeps the info object fetched now and reads its state at click time to
            // choose the action.
            final DownloadInfo info = downloadInfo;
            cviDownloading.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new GET request for the URL is built on each click. Only the addTask
                    // branches use it.
                    GetRequest request = OkHttpUtils.get(videoInfoResult.getData().getDownloadUrl());
                    // State 4 only recolours the row. State 5 restarts the task. States 2 and 1
                    // pause it. States 3 and 0 add it again with the listener passed to
                    // loadDownload.
                    if (info.getState() == 4) {
                        initDownloadBack(isEdit, 4);
                    } else if (info.getState() == 5) {
                        RT.getDownloadManager().restartTask(videoInfoResult.getData().getDownloadUrl());
                    } else if (info.getState() == 2) {
                        RT.getDownloadManager().pauseTask(videoInfoResult.getData().getDownloadUrl());
                    } else if (info.getState() == 3) {
                        RT.getDownloadManager().addTask(videoInfoResult.getData().getDownloadUrl(), request, listener);
                    } else if (info.getState() == 1) {
                        RT.getDownloadManager().pauseTask(videoInfoResult.getData().getDownloadUrl());
                    } else if (info.getState() == 0) {
                        RT.getDownloadManager().addTask(videoInfoResult.getData().getDownloadUrl(), request, listener);
                    }
                }
            });

        }
        // Edit mode always shows the check box, whatever the download state.
        cviCheck.setVisibility(isEdit ? VISIBLE : View.GONE);
        // The info is looked up again to decide the button and colours. The button is hidden when
        // there is no download, when it is finished or when the cell is in edit mode.
        downloadInfo = RT.getDownloadManager().getDownloadInfo(videoInfoResult.getData().getDownloadUrl());
        // For example, with a task in state 2 the button is visible outside edit mode. With a
        // finished task, or none at all, it is hidden in both modes.
        if (downloadInfo == null || downloadInfo.getState() == 4) {
            cviDownloading.setVisibility(View.GONE);
        } else {
            cviDownloading.setVisibility(isEdit ? GONE : VISIBLE);
        }
        // A missing task is passed as state 0, which counts as unfinished and so gives white text.
        initDownloadBack(isEdit, downloadInfo == null ? 0 : downloadInfo.getState());

        if (isEdit) {
            // Detaches the old listener before restoring the checked flag, then writes later
            // toggles back through setChecked on this item's data.
            cviCheck.setOnCheckedChangeListener(null);
            cviCheck.setChecked(videoInfoResult.getData().isChecked());
            cviCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    videoInfoResult.getData().setChecked(b);
                }
            });
        }
    }
}
