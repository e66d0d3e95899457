/*
 * Drives the playback screen for one chapter: it starts and binds a player service, then mirrors
 * the service's state in the views and forwards button presses to it. The service reports back
 * through a callback stub, and most callbacks become a Message whose arg1 holds one of the code
 * constants and arg2 a value, which the handler applies to the views kept in the static
 * ViewHolder. servicecontrol resyncs title, progress and play icon from the service after each
 * progress callback and each accepted buffering change, with a fuller resync once after connecting
 * to a service that is already playing. A download thread copies the chapter's MP3 to external
 * storage, pausing playback and blocking buffering updates until it ends; onPercentChange then
 * restarts playback on the next buffering change. An ongoing notification is posted on create and
 * cleared on exit.
 */
package zennoto.tafheemquranurdu.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import zennoto.tafheemquranurdu.R;
import zennoto.tafheemquranurdu.data.ChaptersContainer;
import zennoto.tafheemquranurdu.service.IPlayerService;
import zennoto.tafheemquranurdu.service.PlayerService;
import zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback;
import zennoto.tafheemquranurdu.utils.DialogUtils;

public class MediaPlayerActivity extends BaseActivity {
	
	private static final String TAG = "zennoto.tafheemquranurdu.activity.MediaPlayerActivity";
	
	/**
	 * Folder under the external storage root where DownloadThread writes chapter files.
	 */
	private static final String SDCARDFOLDER = "MP3TafheemQuranUrdu";
	/**
	 * Id under which triggerNotification posts the notification; the off path cancels all of the
	 * app's notifications rather than only this id.
	 */
	public static final int  NOTIFICATION_ID = 1010; 
	/**
	 * Taken from the intent (-1 if the extra is absent), then refreshed from the service in
	 * servicecontrol and updateBufferingState; it picks the chapter saved to preferences and the
	 * one downloaded.
	 */
	private int chapterId;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; the click handlers
	 * check it before each call.
	 */
	private IPlayerService playerService;
	/**
	 * Read from the intent (default 0), passed to the service on start, and zeroed by the skip
	 * buttons.
	 */
	private int lastPlayingPosition;
	/**
	 * Last buffered percent forwarded to the handler; updateBufferingState skips repeats, so
	 * reports of 40 then 40 send only one PERCENT_CHANGE.
	 */
	private int bufferingstate=0;
	/**
	 * True while a download runs so buffering reports neither post PERCENT_CHANGE nor resync;
	 * DownloadThread resets it when it ends.
	 */
	private boolean stopupdatebuff=false;
	/**
	 * Set when connecting to a service that is already playing; servicecontrol clears it after
	 * doing one full resync.
	 */
	public boolean updateInfoFromPlayer = false;
	/**
	 * Static so the value outlives a single activity instance; read through getLastChapterId.
	 */
	private static int lastChapterId = -1;
	/**
	 * Codes carried in Message.arg1 (not Message.what); each has one case in the handler's switch.
	 */
	private static final int PAUSE2PLAY=0;
	private static final int PLAY2PAUSE=1;
	private static final int CHAPTER_CHANGE=2;
	private static final int PERCENT_CHANGE=3;
	private static final int DISMISS_MP3 = 4;
	private static final int TOAST_MP3 = 5;
	private static final int UPDATE_TIME = 6;
	private static final int DURATION = 7;
	private static final int START_BUFFERING = 8;
	private static final int STOP_BUFFERING = 9;
	
	
	/**
	 * Static fields shared by every instance of the activity; fillViewHolder refills them on each
	 * create, so they point at the views of the most recently created screen.
	 */
	private static class ViewHolder {
	    private static ImageButton rewButton;
	    private static ImageButton playButton;
	    private static ImageButton ffdButton;
	    private static SeekBar progressBar;
	    private static TextView titleTextView;
	    private static TextView translationTextView;
	    private static CheckBox replayCheckBox;
	    private static CheckBox autoplayCheckBox;
	    private static Button backToChapterList;
	    private static Button backToVolumeList;
	    private static TextView saveToSDCard;
	    private static ProgressBar progressBarSaveToSD;
	    private static TextView progressTextView;
	    private static TextView durationTextView;
	    private static TextView bufferingTextView;
	}
	/**
	 * Builds a notification that cannot be cleared and whose tap reopens this activity; with true
	 * it is posted, with false all of the app's notifications are cancelled, and the notification
	 * object is built in both cases.
	 */
	private void triggerNotification(boolean on) {
		CharSequence from = "Tafheem-ul-Quran";
		CharSequence title = "Tafheem-ul-Quran MP3 library";
		int icon = R.drawable.logo;
		String ticker= "Tafheem-ul-Quran";
		NotificationManager mNM=(NotificationManager)
		getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, ticker, System.currentTimeMillis());
		// Assignment replaces any default flags; FLAG_NO_CLEAR keeps the entry through a user's
		// clear-all, so it stays until exitActivity turns it off.
		notification.flags=Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent(this, MediaPlayerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, from,title, contentIntent);
		if (on) {
		mNM.notify(NOTIFICATION_ID, notification);
		}
		else 
		{
		mNM.cancelAll();
		}
		}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the main
	 * looper; codes not listed in the switch are ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.arg1) {
			case PAUSE2PLAY:
				ViewHolder.playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_icon));
				ViewHolder.playButton.setContentDescription(getResources().getString(R.string.play));
				break;
			case PLAY2PAUSE:
				ViewHolder.playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
				ViewHolder.playButton.setContentDescription(getResources().getString(R.string.pause));
				break;
			case CHAPTER_CHANGE:
				// Looks the chapter up by the id in arg2 for both the title and the meaning.
				ViewHolder.titleTextView.setText(ChaptersContainer.getChapter(msg.arg2).getTitle());
				ViewHolder.translationTextView.setText(
					ChaptersContainer.getChapter(msg.arg2).getMeaning());
				break;
			case PERCENT_CHANGE:
				// PERCENT_CHANGE ignores arg2; it only checks whether a download has finished.
				onPercentChange();
				break;
			case DISMISS_MP3:
				ViewHolder.progressBarSaveToSD.setVisibility(View.GONE);
				break;
			case TOAST_MP3:
				// Posted right after DISMISS_MP3 when the download thread ends.
				Toast.makeText(getApplicationContext() ,"MP3 saved to /mnt/sdcard/MP3TafheemQuranUrdu", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_TIME:
				// arg2 holds a time value passed straight to DialogUtils.getTimeString.
				ViewHolder.progressTextView.setText(DialogUtils.getTimeString(msg.arg2));
				break;
			case DURATION:
				ViewHolder.durationTextView.setText(DialogUtils.getTimeString(msg.arg2));
				break;
			case START_BUFFERING:
				ViewHolder.bufferingTextView.setVisibility(TextView.VISIBLE);
			break;
			case STOP_BUFFERING:
				ViewHolder.bufferingTextView.setVisibility(TextView.INVISIBLE);
			break;
			}
			
		}
	};

	/**
	 * The service invokes these methods; each either updates views directly or posts a message to
	 * the handler.
	 */
	private IPlayerServiceCallback callback = new IPlayerServiceCallback.Stub() {
		
		// arg is the current position; the bar's maximum is reset to the service's duration on
		// every call before the position is applied.
		public void updateProgressBar(int arg) throws RemoteException {
			if (playerService != null) {
				ViewHolder.progressBar.setMax(playerService.getDuration());
			}
			ViewHolder.progressBar.setProgress(arg);
			// Persists the chapter and position on every progress report, under keys matching the
			// intent extras "chapterId" and "lastplayingposition".
			saveLastPlayedChapterId(chapterId, arg);
			
			Message msg=handler.obtainMessage();
			msg.arg1=UPDATE_TIME;
			msg.arg2=arg;
			handler.sendMessage(msg);
			
			Message msg1=handler.obtainMessage();
			msg1.arg1=DURATION;
			// Reads the duration again for the DURATION message, after the earlier null check.
			msg1.arg2=playerService.getDuration();
			handler.sendMessage(msg1);
			servicecontrol();
		}

		// Shows the pause icon only when the service confirms it is playing; otherwise the icon is
		// left as it is.
		public void changePlayButton() throws RemoteException {
			if(playerService.isPlaying()){
				Message msg=handler.obtainMessage();
				msg.arg1=PLAY2PAUSE;
				handler.sendMessage(msg);
			}
		}

		// Shows the play icon without asking the service.
		public void changePauseButton() throws RemoteException {
			Message msg=handler.obtainMessage();
			msg.arg1=PAUSE2PLAY;
			handler.sendMessage(msg);
		}

		public void changeChapter(final int arg) throws RemoteException {
			// lastChapterId keeps the newest chapter for getLastChapterId. It stays -1 until an
			// activity has been created.
			MediaPlayerActivity.lastChapterId=arg;
			Message msg=handler.obtainMessage();
			msg.arg1=CHAPTER_CHANGE;
			msg.arg2=arg;
			handler.sendMessage(msg);
		}

		public void updateBufferingState(final int arg) throws RemoteException {
			// Proceeds only when no download is running and the percent differs from the last one
			// forwarded.
			if(stopupdatebuff==false && bufferingstate!=arg){
			// Refreshes chapterId so the resync below uses the service's current chapter.
			chapterId=playerService.getChapterID();
			Message msg1=handler.obtainMessage();
			msg1.arg1=PERCENT_CHANGE;
			msg1.arg2=arg;
			handler.sendMessage(msg1);
			bufferingstate=arg;
			servicecontrol();
			}
			
		}

		public void changeBufferingText(boolean on) throws RemoteException {
			Message msg=handler.obtainMessage();
			// true shows the buffering label; false makes it INVISIBLE, so it keeps its space in
			// the layout.
			msg.arg1=on?START_BUFFERING : STOP_BUFFERING;
			handler.sendMessage(msg);
			
		}
	};
	/**
	 * On connect it wraps the binder, registers the callback and flags a full resync if playback
	 * is already running.
	 */
	private ServiceConnection playerServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			playerService = IPlayerService.Stub.asInterface(service);

			try {
				if (playerService != null) {
					playerService.registerCallback(callback);
					boolean isplaying;
					try{
						isplaying = playerService.isPlaying();
						if(isplaying==true)
						updateInfoFromPlayer = true;
					}catch (Exception e) {
						Log.e("mpc.onservconn",e.getLocalizedMessage());
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only the reference is dropped; callback code reaching playerService after this sees
			// null.
			playerService = null;
		}
	};
	private DownloadThread helper;

	/**
	 * Two paths: a one-time full resync when updateInfoFromPlayer is set, otherwise a
	 * chapter-title and play-icon refresh posted through the handler on every call. Exceptions on
	 * either path are swallowed, so a null service simply skips the update.
	 */
	private void servicecontrol()
	{
		if (updateInfoFromPlayer) {
			Log.w("mp3.sctrl", "updating info from player");
			updateInfoFromPlayer = false;
			try{
		    	if(playerService.isPlaying()){
		    		ViewHolder.playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
		    		ViewHolder.playButton.setContentDescription(getResources().getString(R.string.pause));
		    	}
		    	int dur = playerService.getDuration();
		    	// Storing the service's percent means a following updateBufferingState reporting
		    	// the same value is skipped.
		    	bufferingstate=playerService.getBufferedPercent();
		    	ViewHolder.progressBar.setMax(dur);
				ViewHolder.progressBar.setProgress(playerService.getCurrentPosition());
				chapterId = playerService.getChapterID();
				ViewHolder.titleTextView.setText(ChaptersContainer.getChapter(chapterId).getTitle());
				ViewHolder.translationTextView.setText(ChaptersContainer.getChapter(chapterId).getMeaning());
				Log.w("mp3.sctrl", "last chapter was:" + chapterId);
			}catch(Exception e){}
		    }else
		    {
		    	try{
		     chapterId = playerService.getChapterID();
			 Message msg;
			 msg=handler.obtainMessage();
			 msg.arg1=CHAPTER_CHANGE;
			 msg.arg2=chapterId;
			 handler.sendMessage(msg);
			 if(playerService.isPlaying()){
				 Message msg1;
				 msg1=handler.obtainMessage();
				 msg1.arg1=PLAY2PAUSE;
				 handler.sendMessage(msg1);
			 }
		    	}catch(Exception e){}
		    }
		
	}
	/**
	 * Volume and sub-volume are forwarded only when both are 0 or more; volume 2 with sub-volume
	 * -1 forwards neither. The list's result comes back through onActivityResult.
	 */
	private void returnToChapterList() {
		Intent intent = new Intent(this, ChapterListActivity.class);
		int intentVolume = getIntent().getIntExtra("extra_volume", -1);
		int intentSubVolume = getIntent().getIntExtra("extra_sub_volume", -1);
		if (intentVolume >= 0 && intentSubVolume >= 0) {
			intent.putExtra("extra_volume", intentVolume);
			intent.putExtra("extra_sub_volume", intentSubVolume);
		}
		startActivityForResult(intent, MainActivity.MY_REQUEST);
		finishActivity(0);
	}

	private void returnToVolumeList() {
		Intent intent = new Intent(this, VolumeListActivity.class);
		startActivityForResult(intent, MainActivity.MY_REQUEST);
		finishActivity(0);
	}
	
	/**
	 * When a child started with MY_REQUEST returns EXIT_RESULT_CODE, this screen passes the same
	 * code up and exits, so an exit chain unwinds through it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == MainActivity.MY_REQUEST  &&
		   resultCode == MainActivity.EXIT_RESULT_CODE){
			this.setResult(MainActivity.EXIT_RESULT_CODE);
			exitActivity();
		}
	}
	
	/**
	 * helper.finished is 0 while downloading, 1 once done but not yet handled, 2 once handled, so
	 * playback restarts only once per download. With no download ever started, helper is null and
	 * the outer catch absorbs the exception.
	 */
	public void onPercentChange() {
		try {
		if (helper.finished==1) {
			try {
				playerService.start();
			} catch (RemoteException e) {
			Log.e("mpc.percchg",e.getLocalizedMessage());
			}
			ViewHolder.progressBarSaveToSD.setVisibility(View.GONE);
			helper.finished=2;
		}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Pauses playback, blocks buffering updates, resets the progress bar, then starts a
	 * DownloadThread for the current chapter's URL behind a ProgressDialog that is indeterminate
	 * and cannot be cancelled.
	 */
	private void saveToSDCard() {
		if (playerService != null) {
			try {
				if (playerService.isPlaying()) {
					playerService.pause();
				}
			} catch (RemoteException e) {
				Log.e("mpc.savetosd",e.getLocalizedMessage());
			}
		}
		stopupdatebuff=true;
		ViewHolder.progressBarSaveToSD.setVisibility(View.VISIBLE);
		ViewHolder.progressBarSaveToSD.setProgress(0);
		String fileName = ChaptersContainer.getChapter(chapterId).getUrl();		
		helper = new MediaPlayerActivity.DownloadThread();
		helper.chapterId = chapterId;
		helper.targetUrl = fileName;
		helper.mpa = MediaPlayerActivity.this;
		helper.pd = ProgressDialog.show(
				MediaPlayerActivity.this, 
				"Holy Quran MP3 library", 
				"Downloading MP3 ...", 
				true, 
				false);
		helper.start();		
	}

	/**
	 * Binds without extras and then starts the service with chapterId and lastplayingposition;
	 * BIND_AUTO_CREATE creates the service if needed, and the started state keeps it alive after
	 * unbinding. The parameter shadows the field of the same name.
	 */
	public void onCreateHelper(int chapterId) {
		try {
			Log.d("mp3", "onCreatehelper: " + chapterId);
			fillViewHolder();
			ViewHolder.progressBarSaveToSD.setVisibility(View.GONE);
			Intent intentPlayer=new Intent(MediaPlayerActivity.this,PlayerService.class);
			intentPlayer.putExtra("chapterId", chapterId);
			intentPlayer.putExtra("lastplayingposition", lastPlayingPosition);
			bindService(new Intent(MediaPlayerActivity.this, PlayerService.class), playerServiceConnection,Context.BIND_AUTO_CREATE);
			startService(intentPlayer);
		}catch (Exception e) {
			Log.e(TAG, "ERROR onCreateHelper():", e);	
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields get -1 when the intent carries no chapterId.
		lastChapterId = chapterId = getIntent().getIntExtra("chapterId", -1);
		this.lastPlayingPosition = getIntent().getIntExtra("lastplayingposition", 0);
		setContentView(R.layout.player);
		// The notification is posted before the service is started.
		triggerNotification(true);
		onCreateHelper(chapterId);

		
				
				// Loads a remote page into the web view with JavaScript enabled; it has no link to
				// the player.
				final WebView w = (WebView) findViewById(R.id.webview);
					WebSettings webSettings = w.getSettings();
		            webSettings.setJavaScriptEnabled(true);
					w.loadUrl("https://www.ads-publisher.example/Flash/adsense.html");
					
	            
		     
		registerForContextMenu(findViewById(R.id.playButton));
		// Toggles playback: pause if playing, else start and push the autoplay checkbox state;
		// with no service, nothing happens.
		ViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (playerService != null && playerService.isPlaying()) {
						playerService.pause();
					} else {
						if (playerService != null) {
							playerService.start();
							playerService.setAutoplayNext(ViewHolder.autoplayCheckBox.isChecked());
						}
					}				
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		ViewHolder.backToChapterList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToChapterList();
			}
		});
		ViewHolder.backToVolumeList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToVolumeList();
			}
		});
		ViewHolder.saveToSDCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveToSDCard();
			}
		});
		// Clears the saved position in both the activity and the service, resets both bar layers,
		// then asks for the next chapter; a failure in clearPosition is ignored and next still
		// runs.
		ViewHolder.ffdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					lastPlayingPosition = 0;
					if (playerService != null)
						playerService.clearPosition();
				} catch (RemoteException e) {
				}
				ViewHolder.progressBar.setProgress(0);
				ViewHolder.progressBar.setSecondaryProgress(0);
				try {
					if (playerService != null) {
						playerService.next();
					}
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		// Same sequence as the forward button but moves to the previous chapter.
		ViewHolder.rewButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				try {
					lastPlayingPosition = 0;
					if (playerService != null)
						playerService.clearPosition();
				} catch (RemoteException e) {
				}
				ViewHolder.progressBar.setProgress(0);
				ViewHolder.progressBar.setSecondaryProgress(0);
				try {
					if (playerService != null) {
						playerService.previous();
					}
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		// Seeks on every touch event using the progress the bar held before this event is applied;
		// returning false lets the SeekBar still handle the touch itself.
		ViewHolder.progressBar.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent arg1) {
				try {
					if (playerService != null) {
						playerService.seekTo(ViewHolder.progressBar.getProgress());
					}
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return false;			
			}
		});
		// Replay and autoplay exclude each other: checking replay unchecks autoplay, whose
		// listener then sends setAutoplayNext(false) and, with on false, does not touch replay
		// again.
		ViewHolder.replayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean on) {
				try {
					if (playerService != null) {
						playerService.setLooping(on);
					}
					if (on) {
						ViewHolder.autoplayCheckBox.setChecked(!on);
					}
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		ViewHolder.autoplayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean on) {
				try {
					if (playerService != null) {
						playerService.setAutoplayNext(on);
					}
					if (on) {
						ViewHolder.replayCheckBox.setChecked(!on);
					}
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});		
	}
	/**
	 * saveToSDCard is cast to Button but stored in a TextView field, which works because Button
	 * extends TextView.
	 */
	private void fillViewHolder() {
		ViewHolder.rewButton = (ImageButton) findViewById(R.id.rewButton);
		ViewHolder.playButton = (ImageButton) findViewById(R.id.playButton);
		ViewHolder.ffdButton = (ImageButton) findViewById(R.id.ffdButton);
		ViewHolder.progressBar = (SeekBar) findViewById(R.id.seekBar);
		ViewHolder.titleTextView = (TextView) findViewById(R.id.titleTextView);
		ViewHolder.translationTextView = (TextView) findViewById(R.id.translationTextView);
		ViewHolder.replayCheckBox = (CheckBox) findViewById(R.id.replayCheckBox);
		ViewHolder.autoplayCheckBox = (CheckBox) findViewById(R.id.autoplayCheckBox);
		ViewHolder.backToChapterList = (Button) findViewById(R.id.backToChapterList);
		ViewHolder.backToVolumeList = (Button) findViewById(R.id.backToVolumeList);
		ViewHolder.saveToSDCard = (Button) findViewById(R.id.saveToSDCard);
		ViewHolder.progressBarSaveToSD = (ProgressBar) findViewById(R.id.progressBar1);
		ViewHolder.progressTextView = (TextView) findViewById(R.id.progressTextView);
		ViewHolder.durationTextView = (TextView) findViewById(R.id.durationTextView);
		ViewHolder.bufferingTextView = (TextView) findViewById(R.id.bufferingTextView);
		// Save to SD card button is hidden
		ViewHolder.saveToSDCard.setVisibility(View.GONE);
	}
	
	/**
	 * Only logs; playback and the service binding are left as they are.
	 */
	@Override
	protected void onStop() {
		Log.w("mp3", "Stopping activity");
		super.onStop();
	}
	@Override
	protected void onPause() {
		Log.w("mp3", "Pause activity");
		super.onPause();
	}
	/**
	 * Stops playback if it is running, clears the notification, then finishes with
	 * EXIT_RESULT_CODE so the caller's onActivityResult can continue the exit.
	 */
	@Override
	protected void exitActivity() {
		try {
			if (playerService != null && playerService.isPlaying()) {
				playerService.stop();
			}
		} catch (Exception e) {}
		triggerNotification(false);
		this.setResult(MainActivity.EXIT_RESULT_CODE);
		this.finish();
	}
	
	public static int getLastChapterId() {
		return lastChapterId;
	}
	
	/**
	 * Uses commit, which writes synchronously, and is called on every progress callback; any
	 * failure is only logged.
	 */
	private void saveLastPlayedChapterId(int chapterId, int pos) {
		try {
			SharedPreferences pref = getSharedPreferences("chapterId.pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("chapterId", chapterId);
			editor.putInt("lastplayingposition", pos);
			editor.commit();
		} catch (Exception e) {
			Log.e("saveLastPlayedChapterId", e.getMessage());
		}
	}
	
	// Downloads the chapter's MP3 to external storage
	public class DownloadThread extends Thread {
		/**
		 * These public fields are set by saveToSDCard before start; finished uses the same 0/1/2
		 * states that onPercentChange reads.
		 */
		public int chapterId;
		public String targetUrl;
		public MediaPlayerActivity mpa;
		public ProgressDialog pd;
		int length = 0;
		/**
		 * Read buffer of 1024 * 10 = 10240 bytes.
		 */
		int bufferSize = 1024 * 10;
		URL url = null;
		InputStream inputStream = null;
		int fileSize = 0;
		public int finished = 0;	
		
		@Override
		public void run() {
			finished = 0;
			try {
				url = new URL(targetUrl);
				ViewHolder.progressBarSaveToSD.setMax(fileSize);
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				// URLConnection returns -1 when the server sends no length.
				fileSize = urlConnection.getContentLength();
				ViewHolder.progressBarSaveToSD.setMax(fileSize);
				inputStream = url.openStream();
				File storagePath = Environment.getExternalStorageDirectory();
				// mkdir creates only this one level under the storage root.
				File direct = new File(storagePath + "/" + SDCARDFOLDER);
				if (!direct.exists()) {
					direct.mkdir();
				}
				// Names the file after the chapter title plus ".mp3"; FileOutputStream replaces an
				// existing file of that name.
				OutputStream output = new FileOutputStream(storagePath + "/" + SDCARDFOLDER + "/" +
						ChaptersContainer.getChapter(chapterId).getTitle() + ".mp3");
				try {
					byte[] buffer = new byte[bufferSize];
					int bytesRead = 0;
					// read returns -1 at end of stream; each chunk is written and added to the
					// bar, so three full reads and one of 500 bytes leave progress at 31220.
					while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
						output.write(buffer, 0, bytesRead);
						ViewHolder.progressBarSaveToSD.setProgress(
								ViewHolder.progressBarSaveToSD.getProgress() + bytesRead);
					}
				} finally {
					output.close();
				}
			} catch (Exception e) {
				Log.e("mpc.bw",e.getLocalizedMessage());
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					Log.e("mpc.bw",e.getLocalizedMessage());
				}
			}
			// Whatever the outcome, this dismisses the dialog, re-enables buffering updates, marks
			// finished=1 and posts the hide and toast messages; playback resumes later through
			// onPercentChange.
			pd.dismiss();
			stopupdatebuff=false;
			finished = 1;
			Message msg1=handler.obtainMessage();
			msg1.arg1=DISMISS_MP3;
			msg1.arg2=0;
			handler.sendMessage(msg1);
			Message msg=handler.obtainMessage();
			msg.arg1=TOAST_MP3;
			handler.sendMessage(msg);
			
		}
	}
	
}
