/*
 * Checks the launcher's first screen: its heading, image and two buttons are visible, and both the
 * volume-list button and the image open the volume list.
 */
package zennoto.tafheemquranurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import zennoto.tafheemquranurdu.activity.MainActivity;
import zennoto.tafheemquranurdu.activity.VolumeListActivity;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensMainScreenWithItsTwoWaysToTheVolumeList() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertEquals("Tafheem-ul-Quran", text(main, R.id.titleTextView));
		for (int id : new int[] {R.id.quranImage, R.id.volumeListButton, R.id.contactButton}) {
			assertTrue(shown(main, id));
		}
		assertEquals("Volume list", text(main, R.id.volumeListButton));
		assertTrue(clickOpen(main, R.id.volumeListButton) instanceof VolumeListActivity);
		// The same main screen is reused, because clickOpen only consumes the intent each click
		// starts.
		assertTrue(clickOpen(main, R.id.quranImage) instanceof VolumeListActivity);
	}
}
