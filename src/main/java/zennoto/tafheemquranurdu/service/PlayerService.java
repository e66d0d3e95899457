/*
 * Streams one chapter's audio at a time through a single MediaPlayer and reports play state to one
 * registered client callback. onStartCommand, or the binder's next and previous, picks a chapter.
 * playChapter then resets the player and prepares that chapter's URL asynchronously. onPrepared
 * starts playback and launches a polling thread that seeks, samples the position every half
 * second, pauses during phone calls and, near the end, moves on to the following chapter. The
 * binder calls, the prepare callback and the polling thread all share the player, currentChapter,
 * lastPlayingPosition and playerCallback.
 */
package zennoto.tafheemquranurdu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import zennoto.tafheemquranurdu.data.ChapterBean;
import zennoto.tafheemquranurdu.data.ChaptersContainer;
import zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback;

/**
 * Registers itself as the player's prepared, error and buffering listener, so those three
 * callbacks drive playback of the player it owns.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer player = null;
	/**
	 * -1 means nothing has played yet; onStartCommand never picks a negative chapter, so the first
	 * start always calls playChapter.
	 */
	private int currentChapter = -1;
	/**
	 * Single client, set by registerCallback and cleared to null by unregisterCallback.
	 */
	private IPlayerServiceCallback playerCallback;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Last percentage from onBufferingUpdate (0 to 100), returned by getBufferedPercent.
	 */
	private int bufferedPercent;
	private static final String TAG = "com.dsy.quran.service.PlayerService";
	/**
	 * lastPlayingPosition is the seek target applied after each prepare and each start(): the
	 * resume position, or where pause() or the last seek left the player. playingPosition is the
	 * last sampled position, and onDestroy persists it.
	 */
	private int lastPlayingPosition = 0, playingPosition = 0;
	/**
	 * Polled by the playback thread to detect a ringing or active call.
	 */
	TelephonyManager mTM;
	/**
	 * Set through setAutoplayNext; read by the playback thread once playback stops near the end of
	 * a chapter.
	 */
	private boolean autoplayNext = true;
	/** The playback thread that onPrepared started last; an older one ends at its next check. */
	private volatile Thread monitor;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// Hands the application context to ChaptersContainer, which playChapter and next() then
		// query.
		ChaptersContainer.setContext(getApplicationContext());

		// playChapter's retry calls onCreate again, and the null check keeps the existing player
		// and lock in that case.
		if (player == null) {
			Log.d("mp3", "No media player, creating a new one...");
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnErrorListener(this);
			// Keeps the CPU running while the player plays; the Wi-Fi lock below keeps the network
			// up for streaming.
			player.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"com.dsy.player");
			// Every pause releases it while only playChapter acquires it, so it is not counted.
			wifiLock.setReferenceCounted(false);
			bufferedPercent = 0;
			mTM = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		}
	}

	/**
	 * Saves the chapter (-1 if none played) and the last sampled position under the same keys
	 * onStartCommand reads as extras. Then it stops and releases the player; an exception at any
	 * step is logged and skips the steps after it.
	 */
	public void onDestroy() {
		try {
			SharedPreferences preferences = getSharedPreferences(
					"chapterId.pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("chapterId", currentChapter);
			editor.putInt("lastplayingposition", playingPosition);
			editor.commit();
			player.stop();
			player.release();
			wifiLock.release();
		} catch (Exception e) {
			Log.e("mp3", "ERROR onDestroy():", e);
		}
	}

	/**
	 * Example: with currentChapter 3 and no chapterId extra, chapter is 3, so nothing restarts,
	 * but lastPlayingPosition is still overwritten (0 when the extra is absent).
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			int chapter = intent
					.getIntExtra("chapterId", currentChapter >= 0 ? currentChapter : 0);

			lastPlayingPosition = intent.getIntExtra("lastplayingposition", 0);

			if (chapter < 0) {
				chapter = currentChapter >= 0 ? currentChapter : 0;
			}
			Log.d("mp3", "chapter called: " + chapter + ", crt chapter: "
					+ currentChapter);
			// Only a different chapter triggers playChapter, so repeated starts for the playing
			// chapter do not restart it.
			if (chapter != currentChapter) {
				Log.e("mp3", "Play chapter called from onstart");
				playChapter(chapter);
			}

		} catch (Exception e) {
			Log.e(TAG, "ERROR onStartCommand(): " + e);
		}

		// Asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	/**
	 * The prepare started here completes in onPrepared. currentChapter and the client's
	 * changeChapter are updated unless the lookup, lock, stop or reset threw, even if both prepare
	 * attempts failed.
	 */
	private void playChapter(int id) {
		try {

			ChapterBean chapter = ChaptersContainer.getChapter(id);

			wifiLock.acquire();
			// stop then reset returns the player to the idle state, which setDataSource requires.
			player.stop();
			player.reset();
			try {
				player.setDataSource(chapter.getUrl());
				// Returns at once; onPrepared runs once the stream is ready.
				player.prepareAsync();
				playerCallback.changeBufferingText(true);
			} catch (Exception e) {
				Log.e(TAG,
						"ERROR playChapter(): There was an error, retrying play: "
								+ e);
				try {
					// player is not null here, so onCreate only re-sets the chapters context and
					// the retry reuses the same player.
					onCreate();
					player.reset();
					player.setDataSource(chapter.getUrl());
					player.prepareAsync();
					playerCallback.changeBufferingText(true);
				} catch (Exception ex) {
					Log.e(TAG, "ERROR playChapter(): " + ex, ex);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR playChapter(): " + e, e);
			return;
		}
		this.currentChapter = id;
		try {
			if (playerCallback != null) {
				playerCallback.changeChapter(currentChapter);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		Log.i(TAG, "step3 " + id);
	}

	/**
	 * Binder handed to bound clients; each call acts directly on the shared player and fields.
	 */
	private final IPlayerService.Stub mBinder = new IPlayerService.Stub() {
		@Override
		public void start() throws RemoteException {
			// Reuses onPrepared to start the player and launch a fresh polling thread; that thread
			// seeks to lastPlayingPosition and replaces the previous one.
			onPrepared(player);

			try {
				playerCallback.changePlayButton();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void pause() throws RemoteException {
			try {
				playerCallback.changePauseButton();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			player.pause();
			// start() runs onPrepared, whose seek then plays on from here.
			lastPlayingPosition = player.getCurrentPosition();
			// Because the lock is not reference-counted, this single release drops it however many
			// times playChapter acquired it.
			wifiLock.release();
		}

		@Override
		public void stop() throws RemoteException {
			try {
				playerCallback.changePauseButton();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// Unlike pause, records no resume position.
			player.stop();
			wifiLock.release();
		}

		@Override
		public int getDuration() throws RemoteException {
			// Duration and position values are in milliseconds.
			return player.getDuration();
		}

		@Override
		public int getCurrentPosition() throws RemoteException {
			return player.getCurrentPosition();
		}

		@Override
		public void seekTo(int msec) throws RemoteException {
			player.seekTo(msec);
			// A seek while paused is where start() plays on from.
			lastPlayingPosition = msec;
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return player.isPlaying();
		}

		@Override
		public void registerCallback(IPlayerServiceCallback cb)
				throws RemoteException {
			// Replaces any earlier client; only one callback is kept.
			playerCallback = cb;
		}

		@Override
		public void unregisterCallback() throws RemoteException {
			playerCallback = null;
		}

		@Override
		public void next() throws RemoteException {
			// Example: with 10 chapters, chapter 9 is last and next() does nothing, whereas the
			// polling thread's autoplay wraps to 0.
			if (currentChapter < ChaptersContainer.getChapters().size() - 1) {
				Log.d("mp3", "Next called");
				playChapter(currentChapter + 1);
			}
		}

		@Override
		public void clearPosition() throws RemoteException {
			// The next onPrepared run then seeks to 0.
			lastPlayingPosition = 0;
		}

		@Override
		public void previous() throws RemoteException {
			// Ignored on chapter 0 and while nothing has played (-1).
			if (currentChapter > 0) {
				Log.d("mp3", "Previous called");
				playChapter(currentChapter - 1);
			}
		}

		public void setLooping(boolean loop) throws RemoteException {
			player.setLooping(loop);
		}

		@Override
		public void setAutoplayNext(boolean autoplay) throws RemoteException {
			autoplayNext = autoplay;
		}

		@Override
		public void reset() throws RemoteException {
			// Builds a fresh idle player with the same listeners and wake mode as onCreate, and
			// swaps in a new non-counted Wi-Fi lock. A chapter must be prepared through
			// playChapter before it can play.
			player.release();
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(PlayerService.this);
			player.setOnBufferingUpdateListener(PlayerService.this);
			player.setOnErrorListener(PlayerService.this);
			player.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock.release();
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"com.dsy.player");
			wifiLock.setReferenceCounted(false);
		}

		@Override
		public int getChapterID() throws RemoteException {
			// -1 until a chapter has been selected.
			return currentChapter;
		}

		@Override
		public int getBufferedPercent() throws RemoteException {
			return bufferedPercent;
		}
	};

	/**
	 * Runs when prepareAsync completes, and from start(). It clears the buffering text, starts
	 * playback and assigns a new polling thread to monitor, which makes any earlier thread leave
	 * its loop.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			if (playerCallback != null) {
				playerCallback.changeBufferingText(false);
			}
		} catch (RemoteException e2) {
			Log.e(TAG, e2.getMessage(), e2);
		}
		player.start();
		if (playerCallback != null) {
			try {
				playerCallback.changePlayButton();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		monitor = new Thread() {
			public void run() {
				try {
					// Applied on every prepare and start. clearPosition, and autoplay below, set it
					// to 0 so the next chapter starts from the beginning.
					player.seekTo(lastPlayingPosition);
					// The progress update reports the position read on the previous pass (or here
					// before the first), about half a second older than playingPosition.
					int position = player.getCurrentPosition();
					while (player.isPlaying() && monitor == this) {
						playingPosition = player.getCurrentPosition();

						// --- check income call ---
						if (mTM.getCallState() == TelephonyManager.CALL_STATE_RINGING
								|| mTM.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
							// if there is any incoming call, pause player
							Log.d("mp3", "income call");
							// CALL_STATE_OFFHOOK also covers calls the user places, so outgoing
							// calls pause playback too.
							player.pause();

							while (mTM.getCallState() == TelephonyManager.CALL_STATE_RINGING
									|| mTM.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
								// loop and do not play until income call ends
								// (wait)
								try {
									sleep(500);
								} catch (Exception e) {
									Log.e("mpc.call", e.getLocalizedMessage());
								}

							}
							try {
								// Waits one more second after the call ends before resuming.
								sleep(1000);
							} catch (Exception e) {
								Log.e("mpc.calle1", e.getLocalizedMessage());
							}
							// Resumes from where it paused; the outer loop's isPlaying check then
							// carries on.
							player.start();
						}
						try {
							if (playerCallback != null)
								playerCallback.updateProgressBar(position);
						} catch (Exception e) {
						}
						position = player.getCurrentPosition();

						try {
							// Sets the 500 ms polling interval for position, progress and call
							// state.
							sleep(500);
						} catch (Exception e) {
						}
					}
					Log.d(TAG, "Autoplay set to " + autoplayNext);
					Log.d(TAG, "loop is " + player.isLooping());
					// A newer thread took over, or a position of 0 after the loop means the player
					// was stopped or reset, so there is no autoplay.
					if (monitor != this || player.getCurrentPosition() == 0) {
						return;
					}

					// Near the end of the chapter, continue with the next one,
					// or wrap around to the first after the last one
					Log.i(TAG,
							"Current position is "
									+ player.getCurrentPosition()
									+ " | Duration is " + player.getDuration()
									+ " | Threshold is " + (0.99 * player.getDuration()));
					// Example: for a 300000 ms chapter the threshold is 294000 ms, so stopping at
					// 295000 ms triggers autoplay. Stopping earlier, or with autoplay off, only
					// refreshes the play button.
					if (player.getCurrentPosition() >= 0.98 * player
							.getDuration() && autoplayNext) {
						// Makes the next chapter's onPrepared seek to 0 instead of the old resume
						// position.
						lastPlayingPosition = 0;
						if (currentChapter + 1 < ChaptersContainer.getChapters()
								.size()) {
							Log.d("mp3", "Playing next chapter "
									+ Integer.toString(currentChapter + 1));
							// Runs on this thread; the new chapter's prepare finishes later in
							// onPrepared, which starts another thread.
							playChapter(currentChapter + 1);
						} else {
							try {
								Log.d("mp3", "Playing chapter 0");
								// Wraps to the first chapter after the last.
								playChapter(0);
							} catch (Exception e) {
							}
						}
					} else if (playerCallback != null) {
						try {
							playerCallback.changePlayButton();
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				} catch (IllegalStateException e) {
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			};
		};
		monitor.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("mp3.OnError", "onError");
		// Puts the player back to idle; returning false makes MediaPlayer also call its completion
		// listener, and none is set here.
		mp.reset();
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		try {
			// percent is how much of the stream has been buffered, 0 to 100.
			playerCallback.updateBufferingState(percent);
			bufferedPercent = percent;
		} catch (Exception e) {
		}
	}
}
