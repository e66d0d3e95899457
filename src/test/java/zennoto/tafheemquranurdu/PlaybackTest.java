/*
 * Drives the player screen against a real PlayerService under Robolectric, where every media
 * player reports a one-minute stream that takes one second to prepare. play() wires the bind so
 * that the screen and the test share one binder. The tests then move shadow time on the main
 * looper while real sleeps let the service's threads catch up, and read state back through the
 * binder as the chapter, playing or paused, and whole seconds. They cover streaming, pause and
 * resume, next and previous, seeking, the Wi-Fi lock, replay and autoplay, calls and Exit.
 */
package zennoto.tafheemquranurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import zennoto.tafheemquranurdu.service.IPlayerService;
import zennoto.tafheemquranurdu.service.PlayerService;

public class PlaybackTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PlayerService> service;
	private IPlayerService binder;
	private Activity player;

	@Before
	public void everyStreamLastsAMinuteAndPreparesInASecond() {
		// MediaInfo takes the duration, then the preparation delay: every source lasts 60000 ms
		// and prepares in 1000 ms, which is why tests first play for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1000));
	}

	@After
	public void endService() {
		if (service != null) {
			// Null when a test never called play(); otherwise the service built there is destroyed
			// so it does not outlive the test.
			service.destroy();
		}
	}

	/**
	 * Creates PlayerService for the player's bind and hands it the binder, opens the player from
	 * the intent that the app started, then starts the service with the intent that the player
	 * started.
	 */
	private void play(Intent intent) throws Exception {
		service = Robolectric.buildService(PlayerService.class).create();
		// onBind is called directly with no intent. Its binder is registered below for any bind to
		// PlayerService, so the screen receives this same object.
		binder = IPlayerService.Stub.asInterface(service.get().onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PlayerService.class), binder.asBinder());
		player = open(intent);
		// The first started-service intent must name PlayerService. The next one is delivered to
		// onStartCommand by hand, because Robolectric does not run a service when one is started.
		Intent bind = shadowOf(app).getNextStartedService();
		assertEquals(PlayerService.class.getName(), bind.getComponent().getClassName());
		service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		idle();
	}

	private void playChapter(int volume, int subVolume, int row) throws Exception {
		// Each argument is a list position: volume, sub-volume, then chapter row. The extra second
		// lets preparation end.
		play(tapRow(open(tapRow(open(tapRow(volumeList(), volume)), subVolume)), row));
		playFor(1000);
	}

	private void playFromVolumeList(int buttonId) throws Exception {
		Activity volumes = volumeList();
		volumes.findViewById(buttonId).performClick();
		play(startedBy(volumes));
		playFor(1000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the stream on, then gives the service's playback thread time to report. */
	private static void playFor(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(1200);
		idle();
	}

	private void click(int id) throws InterruptedException {
		player.findViewById(id).performClick();
		// Gives the service's thread 600 ms to act on the click before the main looper runs what
		// it posted.
		Thread.sleep(600);
		idle();
	}

	private String state() throws Exception {
		// Rounds to whole seconds, so a position of 14600 ms reads as 15 s.
		return binder.getChapterID() + (binder.isPlaying() ? " playing at " : " paused at ")
				+ Math.round(binder.getCurrentPosition() / 1000.0) + " s";
	}

	@Test
	public void chapterFromTheListStreamsWithItsTitleTimesAndNotification() throws Exception {
		play(tapRow(open(tapRow(open(tapRow(volumeList(), 0)), 1)), 1));
		assertEquals("Al-Baqarah, verses 40-141", text(player, R.id.titleTextView));
		assertEquals("The Cow", text(player, R.id.translationTextView));
		assertTrue(shown(player, R.id.bufferingTextView));
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(1010));
		playFor(1000);
		assertFalse(shown(player, R.id.bufferingTextView));
		assertEquals("Pause", player.findViewById(R.id.playButton).getContentDescription());
		playFor(15000);
		// Row 1 of Al Baqarah is chapter 2. The second of preparation does not count, so 15 s of
		// play leaves it at 15 s.
		assertEquals("2 playing at 15 s", state());
		assertEquals("00:15 01:00", text(player, R.id.progressTextView) + " "
				+ text(player, R.id.durationTextView));
		SharedPreferences saved = app.getSharedPreferences("chapterId.pref", Context.MODE_PRIVATE);
		// The position is saved in milliseconds; dividing by 1000 keeps the check off exact
		// values.
		assertEquals("2 15", saved.getInt("chapterId", -1) + " "
				+ saved.getInt("lastplayingposition", -1) / 1000);
	}

	@Test
	public void playAfterPauseGoesOnFromThePausedPointEachTime() throws Exception {
		// Volume 2, Al Imran, first row, which is chapter 4.
		playChapter(1, 0, 0);
		for (int round = 1; round <= 2; round++) {
			playFor(10000);
			click(R.id.playButton);
			assertEquals("Play", player.findViewById(R.id.playButton).getContentDescription());
			playFor(5000);
			// The 5 s spent paused must not move the position, so after round n it stays at 10·n
			// s.
			assertEquals("4 paused at " + 10 * round + " s", state());
			click(R.id.playButton);
			assertEquals("4 playing at " + 10 * round + " s", state());
		}
	}

	@Test
	public void nextAndPreviousChangeChapterFromItsStartAndStopAtTheEnds() throws Exception {
		play(tapRow(open(tapRow(volumeList(), 0)), 0));
		playFor(1000);
		playFor(10000);
		click(R.id.rewButton);
		// Previous on the first chapter keeps playing where it was, since there is no earlier
		// chapter.
		assertEquals("0 playing at 10 s", state());
		click(R.id.ffdButton);
		playFor(1000);
		assertEquals("1 playing at 0 s", state());
		assertEquals("Al-Baqarah, verses 1-39", text(player, R.id.titleTextView));
		// From chapter 1, previous goes back to chapter 0 and starts it from zero rather than
		// rewinding chapter 1.
		click(R.id.rewButton);
		playFor(1000);
		assertEquals("0 playing at 0 s", state());
		assertEquals("Al-Fatiha", text(player, R.id.titleTextView));
	}

	/** Touches the seek bar at that fraction of its width and returns the position it gives. */
	private int touchSeekBarAt(float fraction) throws Exception {
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
		long now = SystemClock.uptimeMillis();
		// Touches halfway down the bar, at that fraction of its width: 0.75 of a 60 s stream lands
		// near 45 s.
		float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return binder.getCurrentPosition();
	}

	@Test
	public void touchOnTheSeekBarMovesPlaybackAndPlayAfterPauseGoesOnFromThere() throws Exception {
		playChapter(0, 1, 0);
		playFor(5000);
		int position = touchSeekBarAt(0.75f);
		// About 45 s is expected; it is checked within 40-50 s because the touch maps to a pixel,
		// not an exact fraction.
		assertTrue("at " + position, position > 40000 && position < 50000);
		click(R.id.playButton);
		// Seeks while paused, near 15 s; the next play must resume from this position.
		position = touchSeekBarAt(0.25f);
		click(R.id.playButton);
		assertTrue("at " + position, position > 10000 && position < 20000);
		assertEquals("1 playing at " + Math.round(position / 1000.0) + " s", state());
	}

	@Test
	public void nextAndPreviousBeforeTheServiceConnectsLeaveThePlayerAsItIs() throws Exception {
		// Opens the player without play(), so no binder is registered and the service never
		// connects; next and previous must leave the seek bar at 0.
		player = open(tapRow(open(tapRow(volumeList(), 0)), 0));
		click(R.id.ffdButton);
		click(R.id.rewButton);
		assertEquals(0, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
	}

	@Test
	public void theWifiLockIsFreedAtPauseStopAndResetAndResetPlaysOnInANewPlayer()
			throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
		// wifiLock is private, so it is read by reflection; this string must match the field's
		// name.
		Field lockField = PlayerService.class.getDeclaredField("wifiLock");
		lockField.setAccessible(true);
		// Starts chapter 1; the next click moves to chapter 2 and a later one to chapter 3.
		playChapter(0, 1, 0);
		click(R.id.ffdButton);
		playFor(1000);
		WifiManager.WifiLock lock = (WifiManager.WifiLock) lockField.get(service.get());
		click(R.id.playButton);
		assertFalse(lock.isHeld());
		click(R.id.playButton);
		click(R.id.ffdButton);
		assertTrue(lock.isHeld());
		binder.reset();
		assertFalse(lock.isHeld());
		// The create listener collects every player the shadow builds. reset must take the first
		// one to END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		click(R.id.ffdButton);
		playFor(1000);
		assertEquals("Al-Imran, verses 1-120", text(player, R.id.titleTextView));
		// After reset, next still moves on from chapter 3 to 4, playing from zero in a new
		// MediaPlayer.
		assertEquals("4 playing at 0 s", state());
		binder.unregisterCallback();
		binder.stop();
		assertFalse(binder.isPlaying());
		assertFalse(((WifiManager.WifiLock) lockField.get(service.get())).isHeld());
	}

	@Test
	public void replayLoopsAutoplayMovesOnFromTheLastToTheFirstAndEachUnchecksTheOther()
			throws Exception {
		// Volume 3, Al Anam, row 1, which is chapter 11, the last; next must leave it at 11.
		playChapter(2, 1, 1);
		click(R.id.ffdButton);
		assertEquals(11, binder.getChapterID());
		CheckBox replay = (CheckBox) player.findViewById(R.id.replayCheckBox);
		CheckBox autoplay = (CheckBox) player.findViewById(R.id.autoplayCheckBox);
		replay.performClick();
		assertFalse(autoplay.isChecked());
		playFor(65000);
		// Playing 65 s of a 60 s stream with replay loops the same chapter, ending 5 s into it.
		assertEquals("11 playing at 5 s", state());
		autoplay.performClick();
		assertFalse(replay.isChecked());
		// Pause then play keeps 5 s, so 55 s more reaches the end. The extra second lets the next
		// chapter prepare, and autoplay wraps from 11 to 0.
		click(R.id.playButton);
		click(R.id.playButton);
		playFor(55000);
		playFor(1000);
		assertEquals("0 playing at 0 s", state());
		assertEquals("Al-Fatiha", text(player, R.id.titleTextView));
	}

	@Test
	public void playAllStartsTheFirstChapter() throws Exception {
		playFromVolumeList(R.id.playAllButton);
		assertEquals("0 playing at 0 s", state());
	}

	@Test
	public void resumeStartsTheSavedChapterAtTheSavedPosition() throws Exception {
		// Saves chapter 5 at 30000 ms; the footer's resume button must start there, not at zero.
		app.getSharedPreferences("chapterId.pref", Context.MODE_PRIVATE).edit()
				.putInt("chapterId", 5).putInt("lastplayingposition", 30000).commit();
		playFromVolumeList(R.id.button_resume_last_played);
		assertEquals("5 playing at 30 s", state());
		assertEquals("Al-Imran, verses 121-200", text(player, R.id.titleTextView));
	}

	@Test
	public void ringingCallPausesPlaybackUntilItEnds() throws Exception {
		playChapter(0, 1, 2);
		TelephonyManager phone = (TelephonyManager) service.get()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Real sleeps give the service time to react to each call-state change.
		Thread.sleep(1000);
		assertFalse(binder.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Thread.sleep(2500);
		assertTrue(binder.isPlaying());
	}

	@Test
	public void exitOnThePlayerStopsPlaybackAndClosesEveryScreenDownToMain() throws Exception {
		Activity main = launch();
		Activity volumes = clickOpen(main, R.id.volumeListButton);
		Activity volume1 = open(tapRow(volumes, 0));
		Activity chapters = open(tapRow(volume1, 1));
		play(tapRow(chapters, 0));
		playFor(1000);
		// A long click on the play button opens the player's context menu, which Robolectric shows
		// as a dialog.
		player.findViewById(R.id.playButton).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", menu.getListView().getItemAtPosition(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertFalse(binder.isPlaying());
		assertNull(shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(1010));
		Activity[] screens = {main, volumes, volume1, chapters, player};
		// Walks from the player down to main. Each screen must be finishing with result 10101, and
		// passing that result to the screen below must make it finish the same way.
		for (int i = screens.length - 1; i > 0; i--) {
			assertTrue(screens[i].isFinishing());
			assertEquals(10101, shadowOf(screens[i]).getResultCode());
			shadowOf(screens[i - 1]).receiveResult(screens[i].getIntent(), 10101, null);
		}
		assertTrue(main.isFinishing());
		assertEquals(10101, shadowOf(main).getResultCode());
		// Exit must also stop PlayerService, which the shadow records as a stopped service.
		assertEquals(PlayerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
