package zennoto.tafheemquranurdu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zennoto.tafheemquranurdu.AppTest;

public class ChaptersContainerTest extends AppTest {

	private static String ranges(List<Volume> volumes) {
		StringBuilder b = new StringBuilder();
		for (Volume v : volumes) {
			b.append(v.getTitle()).append(' ').append(v.getChapterIdStart()).append('-')
					.append(v.getChapterIdEnd()).append(v.getSubVolumes().isEmpty() ? "" : ": ")
					.append(ranges(v.getSubVolumes())).append("; ");
		}
		return b.toString();
	}

	@Test
	public void shippedListParsesIntoVolumesAndDecodedSubVolumes() {
		ChaptersContainer.setContext(RuntimeEnvironment.getApplication());
		assertEquals(12, ChaptersContainer.getChapters().size());
		assertEquals("Volume 1 0-3: Al Fatiha 0-0; Al Baqarah 1-3; ; "
				+ "Volume 2 4-7: Al Imran 4-5; An Nisa 6-7; ; "
				+ "Volume 3 8-11: Al Maidah 8-9; Al Anam 10-11; ; ",
				ranges(ChaptersContainer.getVolumes()));
		ChapterBean chapter = ChaptersContainer.getChapter(6);
		assertEquals("An-Nisa, verses 1-87", chapter.getTitle());
		assertEquals("The Women", chapter.getMeaning());
		assertEquals("http://audio.example/volume2/An%20Nisa/01.mp3", chapter.getUrl());
		Volume last = ChaptersContainer.getVolume(2);
		assertEquals("[Al-Anam, verses 1-90, Al-Anam, verses 91-165]",
				ChaptersContainer.getChaptersForVolume(last.getSubVolumes().get(1)).toString());
		assertNull(ChaptersContainer.getVolume(3));
		assertNull(ChaptersContainer.getNextVolume(last));
	}
}
