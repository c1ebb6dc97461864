/*
 * Plays one VR video in a fullscreen activity with an overlay toolbar that fades out on its own.
 * initView reads the intent extras to build the path and creates the UVMediaPlayer, but setup
 * waits for createEnv, which gets a surface and posts initPlayer and setSource to mWeakHandler.
 * Playback positions from updateProgress pass through handleProgress to the seek bar and time
 * text, and the state and info listeners drive the buffering indicator, the duration display and
 * looping. Errors and network events go through reconnectToPlay, which retries once and arms a
 * 30-second dialog timer. mWeakHandler also carries toasts and the 5-second hide timer, so each
 * removeCallbacksAndMessages(null) call on it touches all of these tasks.
 */
package com.aldano.vr.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.library.dialog.NormalDialog;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.runtime.WeakHandler;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.net.ServerAddressManager;
import com.aldano.vr.ui.popup.SelectPicPop;
import com.aldano.vr.util.DMG;
import com.utovr.player.UVEventListener;
import com.utovr.player.UVInfoListener;
import com.utovr.player.UVMediaPlayer;
import com.utovr.player.UVMediaType;
import com.utovr.player.UVPlayerCallBack;
import com.utovr.player.UVReaderType;

import java.io.File;

public class VRPlayerActivity extends BaseActivity implements UVPlayerCallBack{

	private static final String TAG = VRPlayerActivity.class.getSimpleName();
	private RelativeLayout rlPlayView = null;
	private UVMediaPlayer mMediaplayer = null;
	protected SeekBar time_Seekbar;
	protected Button screenBtn;
	private ImageView playpauseBtn;
	private RelativeLayout rlToolbar,video_rlParent;
	private String videoTimeString = null;
	private PowerManager.WakeLock mWakeLock = null;
	protected TextView time_TextView;
	/**
	 * Starts true so that the first ready state or load completion hides the buffer indicator,
	 * even if no buffering state came first.
	 */
	private boolean bufferResume = true;
	/**
	 * Stays false until createEnv has set a source, so buffering states before then show no
	 * indicator.
	 */
	private boolean needBufferAnim = false;
	private String path="";
	private String title="";

	protected ImageView gyroBtn;
	/**
	 * Matches the play/pause icon; the button and onGyroCtrl both set it.
	 */
	private boolean isPlay = true;
	/**
	 * True while dual screen is off and screenBtn shows resource_film; it starts false because
	 * createEnv turns dual screen on.
	 */
	private boolean isFilm = false;
	/**
	 * Tells onClick whether to fade video_rlParent out or in.
	 */
	private boolean isShow = true;
	private TimeThread timeThread;

	EventListener eventListener = new EventListener() {
		@Override
		public void handleMessage(int what,  int arg1, int arg2, Object dataobj) {
			switch (what) {
				// network state event
				case EventTag.NET_STATE_CHANGE:
					checkNetState();
					break;

			}
		}
	};

	/**
	 * NetUtils type 0 is treated as no network, as the toast in initView shows, so any other type
	 * asks reconnectToPlay to retry. That call does nothing for local files or while a retry is
	 * already pending.
	 */
	private void checkNetState(){
		int netWorkState = NetUtils.getNetWorkType(this);
		if (netWorkState != 0) {
			reconnectToPlay();
		}
	}

	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;

	/**
	 * setFillAfter keeps the view transparent after the fade, but a view animation does not change
	 * hit testing, so a tap on the faded overlay still reaches onClick. screenBtn is disabled so
	 * the invisible button cannot open the popup. Any running hide animation is cancelled first,
	 * and a negative duration or null view does nothing.
	 */
	private void setHideAnimation(final View view, final int duration) {
		if (null == view || duration < 0) {
			return;
		}
		if (mHideAnimation != null) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
		isShow = false;
		screenBtn.setEnabled(false);
	}
	/**
	 * Mirror of setHideAnimation: fades from 0 to 1, keeps the end state and enables screenBtn
	 * again.
	 */
	private void setShowAnimation(final View view, final int duration) {
		if (null == view || duration < 0) {
			return;
		}
		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
		isShow = true;
		screenBtn.setEnabled(true);
	}

	/**
	 * Created while the activity is built, so it runs on the main thread. It records the position
	 * for playEndApi every time, but it only moves the seek bar once setInfo has set
	 * videoTimeString.
	 */
	public Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			// 在这里处理收到的消息，并做相应操作
			int position = msg.arg1;
			currentDuration = position;
			if (position >= 0 && videoTimeString != null) {
				time_Seekbar.setProgress(position);
				String cur = Utils.getShowTime(position);
				time_TextView.setText(cur + "/" + videoTimeString);
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video;
	}

	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
		// requestWindowFeature only takes effect before the content view is set, which is why it
		// is called in this hook.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void initView() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// The full wake lock keeps the screen on during playback; it has no timeout and is only
		// released in onDestroy.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"mytag");
		mWakeLock.acquire();		
		initPlayerControls();
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvElectricity = (TextView) findViewById(R.id.tvElectricity);
		tvTime = (TextView) findViewById(R.id.tvTime);
		iv_back.setOnClickListener(this);
		
		rlPlayView = (RelativeLayout) findViewById(R.id.video_rlPlayView);
		// The player is only constructed here; initPlayer and setSource wait until createEnv
		// supplies a surface.
		mMediaplayer = new UVMediaPlayer(this, rlPlayView);
		rlToolbar = (RelativeLayout)findViewById(R.id.video_rlToolbar);

		video_rlParent = (RelativeLayout) findViewById(R.id.video_rlParent);
		video_rlParent.setOnClickListener(this);
		// is_local must be read before path, because it decides whether the server domain is
		// prepended; a remote path "a.mp4" becomes the video server domain followed by "a.mp4".
		if(getIntent().hasExtra("is_local")){
			isLocal  = getIntent().getBooleanExtra("is_local",false);
		}
		if(getIntent().hasExtra("path")){
			if(isLocal){
				path = getIntent().getStringExtra("path");
			}else{
				path = ServerAddressManager.getVideoServerDomain() + getIntent().getStringExtra("path");

				// With no network this only shows a toast; setup goes on, and later errors reach
				// reconnectToPlay.
				if(NetUtils.getNetWorkType(this) == 0){
					DMG.showToast(RT.getString(R.string.network_no));
				}
			}
		}
		if(getIntent().hasExtra("title")){
			title = getIntent().getStringExtra("title");
			tvTitle.setText(title);
		}
		// removeReceiver and timeThread.interrupt in onDestroy undo these three steps.
		registElectricityReceiver();
		setTimeInfo();
		timeThread = new TimeThread();
		timeThread.start();
        // Starts the 5-second hide timer so the overlay fades soon after the activity opens.
        postDelayedEvent();
        selectPicPop=new SelectPicPop(this);

        // Type 0 switches to single screen, any other type to dual screen. Trace: if isFilm is
        // false and dual screen is on, isScreen becomes false, dual screen is turned off, and the
        // label changes to resource_film with isFilm set to true. In the other branch, if dual
        // screen was off, it is turned on, the gyro is enabled again, the label shows resource_360
        // and isFilm is reset.
        selectPicPop.setListener(new SelectPicPop.SelectListener() {
			@Override
			public void onSelect(int type) {
				if(type==0){
					if(!isFilm){
						if(mMediaplayer!=null){
							boolean isScreen;
							if(!mMediaplayer.isDualScreenEnabled()){
								isScreen=true;
							}else{
								isScreen=false;
							}
							mMediaplayer.setDualScreenEnabled(false);
							if(!isScreen){
								screenBtn.setText(RT.getString(R.string.resource_film));
								isFilm=true;
							}
						}
					}
				}else{
					if(isFilm){
						if (mMediaplayer != null) {
							boolean isScreen;
							if(!mMediaplayer.isDualScreenEnabled()){
								isScreen=true;
							}else{
								isScreen=false;
							}
							mMediaplayer.setDualScreenEnabled(true);
							if(isScreen){
								isFilm=false;
								mMediaplayer.setGyroEnabled(true);
								screenBtn.setText(RT.getString(R.string.resource_360));
							}

						}
					}
				}
			}

		});
        EventManager.ins().registListener(EventTag.NET_STATE_CHANGE,eventListener);
	}

	@Override
	public void initData() {

	}

	/**
	 * Must run before anything uses screenBtn or the seek bar; setHideAnimation depends on
	 * screenBtn, so initView calls this first.
	 */
	public void initPlayerControls() {

		gyroBtn = (ImageView)findViewById(R.id.video_toolbar_btn_gyro);
		screenBtn = (Button)findViewById(R.id.video_toolbar_btn_screen);
		playpauseBtn = (ImageView) findViewById(R.id.ivVideoPlay);
		time_Seekbar = (SeekBar)findViewById(R.id.video_toolbar_time_seekbar);

		screenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

                // Clicking screenBtn toggles the popup. updateSelectStated receives 0 in
                // single-screen mode and 1 in dual-screen mode, and the y offset of -400 lifts the
                // popup from below the button. Every click restarts the hide timer.
                if(selectPicPop.isShowing()){
                    selectPicPop.dismiss();
                }else{
                    if(isFilm){
                        selectPicPop.updateSelectStated(0);
                    }else{
                        selectPicPop.updateSelectStated(1);
                    }
                    selectPicPop.showAsDropDown(screenBtn,0,-400);
                }
				postDelayedEvent();
			}
		});
		
		playpauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps before the player is inited are ignored, so the icon and isPlay stay
				// unchanged.
				if (isPlay) {
					if (mMediaplayer != null && mMediaplayer.isInited()) {
						mMediaplayer.pause();
						playpauseBtn.setImageResource(R.drawable.ic_player_play);
						isPlay = false;
					}
				}else {
					if (mMediaplayer != null && mMediaplayer.isInited()) {
						mMediaplayer.play();
						playpauseBtn.setImageResource(R.drawable.ic_player_pause);
						isPlay = true;
					}
				}
				postDelayedEvent();
			}
		});
		
		time_Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek is only issued when the finger lifts, so dragging does not send a
				// series of seeks; progress uses the duration units that setInfo set as max.
				if (mMediaplayer != null && mMediaplayer.isInited()) {
					mMediaplayer.seekTo(seekBar.getProgress());
				}
				postDelayedEvent();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		imgBuffer = (ImageView)findViewById(R.id.video_imgBuffer);
		
		time_TextView  = (TextView) findViewById(R.id.video_toolbar_time_tv);
		
	}
	
	
	/**
	 * This runs on every ready state, but it only resets the bar when the duration differs from
	 * the current max. Example: with a max of 0 and a duration of 120000, progress is reset, the
	 * max becomes 120000 and the time text is rebuilt; a later ready state with the same duration
	 * changes nothing, so the position survives.
	 */
	public void setInfo() {
		int duration = 0;
		if (mMediaplayer != null)
		   duration = (int) mMediaplayer.getDuration();
		
	    if (duration != time_Seekbar.getMax()) {
			time_Seekbar.setProgress(0);
		    time_Seekbar.setMax(duration);
	        videoTimeString = Utils.getShowTime(duration);
	        time_TextView.setText("00:00:00/" + videoTimeString);
		}
	    
	}
	
	
	private UVEventListener mListener = new UVEventListener() {

		@Override
		public void onRenderTypeChanged(UVReaderType uvReaderType) {
		}

		@Override
		public void onStateChanged(int playbackState) {
			switch(playbackState){
			// buffering
			case 3:
				// bufferResume lets the next ready state or onLoadCompleted hide the indicator; a
				// paused player shows none.
				if (needBufferAnim && mMediaplayer != null && mMediaplayer.isPlaying()) {
					bufferResume = true;
					setBufferVisibility(true);
				}
				break;
			// ready
			case 4:
				setInfo();
				if (bufferResume) {
					bufferResume = false;
					setBufferVisibility(false);
				}
				break;
			// ended
			case 5:
				mMediaplayer.replay();
				//  VR循环播放
				break;
			}
		}


		// Types 1 and 6 try reconnectToPlay, and the other types only toast. All messages go
		// through toast(), which posts them to mWeakHandler.
		@Override
		public void onError(Exception e, int ErrType) {
			switch(ErrType){
			case 1:
				if(!isLocal) {
					toast("网络超时");
				}
				reconnectToPlay();
				break;
			case 2:
			case 3:
			case 4:
				toast("检查代码setSource参数UVMediaType是否正确或不支持该视频格式");
				break;
			case 5:
				toast("WriteError");
				break;
			case 6:
				toast("获得数据失败");
				reconnectToPlay();
				break;
			default:
				toast("onError");
				break;
			}
		}
		
		@Override
		public void onGyroCtrl(int gyrostate, String info) {

			// State 1 sets the pause icon, resets isReconnected and clears mWeakHandler, which
			// drops a pending 30-second dialog, the hide timer and any queued toasts. State 2 only
			// shows the play icon.
			switch (gyrostate) {
			case 1:
				playpauseBtn.setImageResource(R.drawable.ic_player_pause);
				isPlay = true;
				isReconnected=false;
				if (mWeakHandler != null) {
					mWeakHandler.removeCallbacksAndMessages(null);
				}
				break;
			case 2:
				isPlay = false;
				playpauseBtn.setImageResource(R.drawable.ic_player_play);
				break;
			}

		}
		
		@Override
		public void onVideoSizeChanged(int width, int height) {
		}
	};

	private UVInfoListener mInfoListener = new UVInfoListener() {
		
		@Override
		public void onLoadStarted() {
		}
		
		@Override
		public void onLoadCompleted() {
			
			// Hides the indicator in the same way as the ready state, and shows how far the player
			// has buffered as the seek bar's secondary progress.
			if (bufferResume) {
				bufferResume = false;
				setBufferVisibility(false);
			}
			time_Seekbar.setSecondaryProgress((int) mMediaplayer.getBufferedPosition());
		}
		
		@Override
		public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
		}
	};

	private boolean isLocal;
	private WeakHandler mWeakHandler = new WeakHandler();
	
	/**
	 * The message is copied into a final local so the posted Runnable can capture it.
	 */
	private void toast(String msg) {
		final String message = msg;
		mWeakHandler.post(new Runnable() {
			@Override
			public void run() {
				DMG.showToast(message);
			}
		});
	}
	
	private ImageView imgBuffer ,iv_back;
	private TextView tvTitle,tvElectricity,tvTime;
	private RelativeLayout rl_title;
	private SelectPicPop selectPicPop;
	/**
	 * Showing the indicator starts its frame animation; hiding stops the animation before the view
	 * is gone.
	 */
	private void setBufferVisibility(boolean Visible){
		if (Visible) {
			imgBuffer.setVisibility(View.VISIBLE);
			Utils.startImageAnim(imgBuffer, R.anim.play_buffer_anim);
		}else {
			Utils.stopImageAnim(imgBuffer);
			imgBuffer.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (mMediaplayer != null) {
			mMediaplayer.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaplayer != null) {
			mMediaplayer.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs before teardown, while currentDuration and the intent extras can still be read.
		playEndApi();
		super.onDestroy();
		
		mWakeLock.release();

		if (mMediaplayer != null) {
			mMediaplayer.release();
		}
		removeReceiver();
		// The interrupt ends TimeThread through the InterruptedException return in its sleep loop.
		timeThread.interrupt();
		EventManager.ins().removeListener(EventTag.NET_STATE_CHANGE,eventListener);

	}

	/**
	 * The last position stored by handleProgress; playEndApi sends it divided by 1000 with integer
	 * division, so 65432 becomes 65.
	 */
	private long currentDuration;
	private void playEndApi() {
        // Only sent when a user is logged in; vid defaults to 0, and the callback returns false
        // without using the response.
        if(RT.getUser()!=null){
            API_Video.ins().playEnd(getIntent().getIntExtra("vid",0), RT.getUser().getUid(), currentDuration/1000L,"VRPlayerActivity",new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                    return false;
                }
            });
        }
	}

	@Override
	public void createEnv(final Surface surface) {

		// If the player is already initialised, only the new surface is attached. Otherwise full
		// initialisation is posted to the handler and runs later.
		if(mMediaplayer != null && mMediaplayer.isInited())
			mMediaplayer.setSurface(surface);
		else
		mWeakHandler.post(new Runnable() {
			
			@Override
			public void run() {

				// Listeners are attached before setSource so that early state and error events
				// reach mListener and mInfoListener.
				try {
					mMediaplayer.initPlayer();
					mMediaplayer.setListener(mListener);				
					mMediaplayer.setSurface(surface);
					mMediaplayer.setInfoListener(mInfoListener);
					mMediaplayer.setGyroEnabled(true);
					
					// An IllegalStateException from setSource or setDualScreenEnabled is logged
					// here and leaves needBufferAnim false; other exceptions reach the outer
					// catch. A missing local file only shows a toast, and dual screen is still
					// enabled.
					try {
						if (isLocal) {
							File f = new File(path);
							if (f.exists()) {
								mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, path);
							} else {
								toast("文件不存在");
							}
						} else {
							mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, path);
						}
						
						// Dual screen starts on, which matches the initial isFilm = false.
						mMediaplayer.setDualScreenEnabled(true);
						needBufferAnim = true;
					} catch (IllegalStateException t) {
						Log.e("utovr","media setSource failed");
						t.printStackTrace();
					}

				} catch (Exception e) {
					Log.e("utovr",e.getMessage(),e);
				}
			}
		});
	}

	@Override
	public void updateProgress(long CurPostion) {
		
		// The long position is narrowed to int, and the message moves the UI update onto
		// handleProgress's thread.
		Message msg = handleProgress.obtainMessage(0, (int) CurPostion, 0);

		handleProgress.sendMessage(msg);
		
	} 

	@Override
	public void onClick(View v) {
		// Handles the clicks on iv_back and video_rlParent that initView registered.
		int id = v.getId();
		switch (id) {
			case R.id.iv_back:
				finish();
				break;
			// Hiding clears the tinted background. Showing restores black_30 and restarts the
			// 5-second timer; hiding does not, because nothing is left to hide.
			case R.id.video_rlParent: {
				if (isShow) {
					setHideAnimation(video_rlParent, 400);
					video_rlParent.setBackgroundColor(RT.application.getResources().getColor(R.color.transparent));
				} else {
					setShowAnimation(video_rlParent, 400);
					video_rlParent.setBackgroundColor(RT.application.getResources().getColor(R.color.black_30));
					postDelayedEvent();
				}
			}
			break;
			default:
				break;
		}
	}
    /**
     * Clears mWeakHandler first so only one hide timer is live and each interaction restarts the
     * 5-second count. This also drops a pending reconnect dialog and queued toasts. When the timer
     * fires, the overlay hides and an open popup is dismissed.
     */
    private void postDelayedEvent() {
		mWeakHandler.removeCallbacksAndMessages(null);
        mWeakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setHideAnimation(video_rlParent, 400);
                video_rlParent.setBackgroundColor(RT.application.getResources().getColor(R.color.transparent));
                if(selectPicPop!=null&&selectPicPop.isShowing()){
                    selectPicPop.dismiss();
                }
            }
        }, 5000);
    }
	/**
	 * Converts to a percentage, so level 45 with scale 50 shows 90; if the scale extra is missing,
	 * 100 is used.
	 */
	private BroadcastReceiver electricityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				int total = intent.getIntExtra("scale", 100);
				tvElectricity.setText((level * 100 / total) + "%电量");
			}
		}
	};
	/**
	 * Sends message 17 every 1000 ms so mHandler updates the clock on the main thread, until
	 * onDestroy interrupts it.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 17;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;
				}
			} while (true);
		}
	}
	/**
	 * Handles message 17 on the main thread; "hh:mm" is a 12-hour format without AM/PM, so 14:05
	 * shows as 02:05.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 17: {
					long sysTime = System.currentTimeMillis();
					CharSequence sysTimeStr = DateFormat.format("hh:mm",sysTime);
					tvTime.setText(sysTimeStr);

					break;
				}
			}
		}
	};
	/**
	 * Fills in the clock at once, so it is not blank before TimeThread's first tick after one
	 * second.
	 */
	public void setTimeInfo() {
		long sysTime = System.currentTimeMillis();
		CharSequence sysTimeStr = DateFormat.format("hh:mm",sysTime);
		if(sysTimeStr != null) {
			tvTime.setText(sysTimeStr.toString());
		}
	}

	private void registElectricityReceiver() {
		IntentFilter filter_system = new IntentFilter();
		filter_system.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// right away.
		registerReceiver(electricityReceiver, filter_system);
	}
	private void removeReceiver() {
        unregisterReceiver(electricityReceiver);
	}
	/**
	 * Allows one retry at a time; the dialog's continue button or onGyroCtrl state 1 clears it.
	 */
	private boolean isReconnected = false;

	/**
	 * For remote video this sets the source again and schedules the network dialog after 30 s.
	 * Example: an error of type 1 at t=0 retries at once, and the dialog appears at t=30 s unless
	 * onGyroCtrl state 1 or postDelayedEvent clears mWeakHandler first. Calls made in between do
	 * nothing.
	 */
	public void reconnectToPlay() {
		if (!isReconnected && !isLocal) {
			isReconnected = true;
			if (mMediaplayer != null) {
				if (isLocal) {
					File f = new File(path);
					if (f.exists()) {
						mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, path);
					} else {
						toast("文件不存在");
					}
				} else {
					mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, path);
				}

			}
			mWeakHandler.removeCallbacksAndMessages(null);
			mWeakHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showCheckNetworkDialog();
					mWeakHandler.removeCallbacksAndMessages(null);
				}
			}, 30000);
		}
	}
	NormalDialog dialog = null;
	/**
	 * Skipped while the activity is finishing. The dialog is built once and reused: continue
	 * resets the flag and retries, which arms the 30-second timer again, and exit finishes the
	 * activity.
	 */
	private void showCheckNetworkDialog() {
		if (!this.isFinishing()) {
			if (dialog == null) {
				dialog = new NormalDialog(this);
				dialog.setTextDes("请检查网络");
				dialog.setButton1("继续观看", new NormalDialog.DialogButtonOnClickListener() {
					@Override
					public void onClick(View button, NormalDialog dialog) {
						dialog.dismiss();
						isReconnected = false;
						reconnectToPlay();
					}
				});
				dialog.setButton2("退出观看", new NormalDialog.DialogButtonOnClickListener() {
					@Override
					public void onClick(View button, NormalDialog dialog) {
						dialog.dismiss();
						finish();
					}
				});
			}
			// Prevents a second show when the timer fires while the dialog is already open.
			if (!dialog.isShowing())
				dialog.show();
		}
	}

}
