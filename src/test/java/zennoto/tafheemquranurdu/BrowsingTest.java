/*
 * Walks the volume, sub-volume and chapter screens over the shipped list, checking rows, titles,
 * footers and the intents each button or row starts. extras() flattens an intent to its target
 * class and four int extras, with -1 for any extra that is absent, so one string comparison checks
 * a whole intent.
 */
package zennoto.tafheemquranurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zennoto.tafheemquranurdu.activity.ChapterListActivity;
import zennoto.tafheemquranurdu.activity.MainActivity;

public class BrowsingTest extends AppTest {

	private static String extras(Intent intent) {
		return intent.getComponent().getShortClassName() + " " + intent.getIntExtra("chapterId", -1)
				+ " " + intent.getIntExtra("extra_volume", -1) + " "
				+ intent.getIntExtra("extra_sub_volume", -1) + " "
				+ intent.getIntExtra("lastplayingposition", -1);
	}

	@Test
	public void volumeListShowsEveryVolumeWithHomeAndPlayAll() throws Exception {
		Activity volumes = volumeList();
		assertEquals("[Volume 1, Volume 2, Volume 3]", rows(volumes).toString());
		assertTrue(shown(volumes, R.id.homeButton) && shown(volumes, R.id.playAllButton));
		assertFalse(shown(volumes, R.id.footer_subvolume_list));
		assertFalse(shown(volumes, R.id.last_played_footer));
	}

	@Test
	public void volumeRowOpensItsSubVolumesWithTheNextVolumeFooter() throws Exception {
		// Volume 1 has a next volume, so its footer offers Volume 2, and the home and play-all bar
		// is hidden on this sub-volume screen.
		Activity volume1 = open(tapRow(volumeList(), 0));
		assertEquals("Volume 1", volume1.getTitle().toString());
		assertEquals("[Al Fatiha, Al Baqarah]", rows(volume1).toString());
		assertEquals("Go to Volume 2", text(volume1, R.id.button_next_volume));
		assertFalse(shown(volume1, R.id.home_playall_list));
		Activity volume2 = clickOpen(volume1, R.id.button_next_volume);
		assertEquals("[Al Imran, An Nisa]", rows(volume2).toString());
		Activity volume3 = clickOpen(volume2, R.id.button_next_volume);
		assertEquals("Volume 3", volume3.getTitle().toString());
		// The last volume has no next one, so its next-volume button is hidden and only the button
		// back to the full list remains.
		assertFalse(shown(volume3, R.id.button_next_volume));
		Activity top = clickOpen(volume3, R.id.button_volumelist);
		assertEquals(3, rows(top).size());
	}

	@Test
	public void subVolumeOpensItsChaptersOrItsOnlyChapterInThePlayer() throws Exception {
		Activity volume1 = open(tapRow(volumeList(), 0));
		// A sub-volume with a single chapter goes straight to the player: chapter 0, volume 0,
		// sub-volume 0, and no saved position.
		assertEquals(".activity.MediaPlayerActivity 0 0 0 -1", extras(tapRow(volume1, 0)));
		Activity chapters = open(tapRow(volume1, 1));
		assertEquals("Volume 1 / Al Baqarah", chapters.getTitle().toString());
		assertEquals("[Al-Baqarah, verses 1-39, Al-Baqarah, verses 40-141, "
				+ "Al-Baqarah, verses 142-286]", rows(chapters).toString());
		// Al Fatiha takes chapter 0 and Al Baqarah starts at 1, so row 2 of Al Baqarah is chapter
		// 3.
		assertEquals(".activity.MediaPlayerActivity 3 0 1 -1", extras(tapRow(chapters, 2)));
	}

	@Test
	public void lastPlayedFooterResumesTheSavedChapterAtItsPosition() throws Exception {
		// Saves chapter 7 at 75000 ms. Volume 2 spans chapters 4-7 and An Nisa spans 6-7, so
		// chapter 7 is An Nisa's second chapter, with volume 1 and sub-volume 1 as indices, and
		// 75000 ms shows as 01:15.
		RuntimeEnvironment.getApplication().getSharedPreferences("chapterId.pref",
				Context.MODE_PRIVATE).edit().putInt("chapterId", 7)
				.putInt("lastplayingposition", 75000).commit();
		Activity volumes = volumeList();
		// Reaches Al Anam's chapters in Volume 3, so the footer must show the saved chapter no
		// matter which list is open.
		Activity chapters = open(tapRow(open(tapRow(volumes, 2)), 1));
		for (Activity screen : new Activity[] {volumes, chapters}) {
			assertTrue(shown(screen, R.id.last_played_footer));
			assertEquals("Volume 2 / An Nisa", text(screen, R.id.last_played_volume) + " / "
					+ text(screen, R.id.last_played_subvolume));
			assertEquals("An-Nisa, verses 88-176 01:15", text(screen, R.id.last_played_chapter));
			screen.findViewById(R.id.button_resume_last_played).performClick();
			assertEquals(".activity.MediaPlayerActivity 7 1 1 75000", extras(startedBy(screen)));
		}
	}

	@Test
	public void homeVolumeListAndBackButtonsOpenTheScreensTheyName() throws Exception {
		Activity volumes = volumeList();
		assertTrue(clickOpen(volumes, R.id.homeButton) instanceof MainActivity);
		Activity volume1 = open(tapRow(volumes, 0));
		assertTrue(clickOpen(volume1, R.id.homeButton2) instanceof MainActivity);
		Activity chapters = open(tapRow(volume1, 1));
		assertTrue(clickOpen(chapters, R.id.homeButton) instanceof MainActivity);
		assertEquals(3, rows(clickOpen(chapters, R.id.volumeListButton)).size());
		chapters.findViewById(R.id.backButton).performClick();
		// Back on a chapter list starts the volume screen again with the volume and sub-volume it
		// came from. The player's back does the same for the chapter list.
		assertEquals(".activity.VolumeListActivity -1 0 1 -1", extras(startedBy(chapters)));
		Activity player = open(tapRow(chapters, 0));
		player.findViewById(R.id.backToChapterList).performClick();
		assertEquals(".activity.ChapterListActivity -1 0 1 -1", extras(startedBy(player)));
		assertEquals(3, rows(clickOpen(player, R.id.backToVolumeList)).size());
	}
}
