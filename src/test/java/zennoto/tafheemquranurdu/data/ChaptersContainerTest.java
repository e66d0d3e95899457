/*
 * Tests how ChaptersContainer parses the R.xml.quran chapter list into volumes, sub-volumes and
 * chapter index ranges. The container keeps one parsed list in a singleton, so a test sets a
 * context and clears that list by reflection. The @After step restores the shipped list for later
 * tests. listOf builds a context whose resources return an in-memory parser, letting a test supply
 * its own items.
 */
package zennoto.tafheemquranurdu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import zennoto.tafheemquranurdu.AppTest;

public class ChaptersContainerTest extends AppTest {

	/**
	 * Prints each volume as its title and first-last chapter index, then its sub-volumes after a
	 * colon. Every entry ends with "; ", so a finished sub-list leaves a lone "; ".
	 */
	private static String ranges(List<Volume> volumes) {
		StringBuilder b = new StringBuilder();
		for (Volume v : volumes) {
			b.append(v.getTitle()).append(' ').append(v.getChapterIdStart()).append('-')
					.append(v.getChapterIdEnd()).append(v.getSubVolumes().isEmpty() ? "" : ": ")
					.append(ranges(v.getSubVolumes())).append("; ");
		}
		return b.toString();
	}

	/** Makes the next getter parse again, from the context given last. */
	private static void forgetParsedList() throws Exception {
		// The nested holder class and both field names must match ChaptersContainer's private
		// ones, or this reflection fails.
		Class<?> holder = Class.forName(ChaptersContainer.class.getName() + "$SingletonHolder");
		Field instance = holder.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		Field chapters = ChaptersContainer.class.getDeclaredField("chapters");
		chapters.setAccessible(true);
		chapters.set(instance.get(null), null);
	}

	@After
	public void parseTheShippedListAgain() throws Exception {
		ChaptersContainer.setContext(RuntimeEnvironment.getApplication());
		forgetParsedList();
	}

	/** A context whose R.xml.quran holds the given items' links. */
	private static Context listOf(String... links) throws Exception {
		StringBuilder xml = new StringBuilder("<chapters>");
		for (String link : links) {
			xml.append("<item><title>").append(link.substring(link.lastIndexOf('/') + 1))
					.append("</title><link>").append(link).append("</link></item>");
		}
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml.append("</chapters>").toString()));
		// The proxy forwards every call to the plain pull parser but ignores close, which
		// XmlPullParser does not have.
		final XmlResourceParser resource = (XmlResourceParser) Proxy.newProxyInstance(
				XmlResourceParser.class.getClassLoader(), new Class<?>[] {XmlResourceParser.class},
				(proxy, method, args) -> method.getName().equals("close") ? null
						: method.invoke(parser, args));
		final Application app = RuntimeEnvironment.getApplication();
		final Resources shipped = app.getResources();
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				// The new Resources shares the shipped assets and changes only getXml, which
				// returns the test parser for every id.
				return new Resources(shipped.getAssets(), shipped.getDisplayMetrics(),
						shipped.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						return resource;
					}
				};
			}
		};
	}

	@Test
	public void aLinkWithoutAVolumeStaysInTheVolumeBeforeIt() throws Exception {
		ChaptersContainer.setContext(listOf("http://audio.example/volume1/A/01.mp3",
				"http://audio.example/B/01.mp3", "http://audio.example/volume2/C/01.mp3"));
		forgetParsedList();
		// The link without a volume folder becomes sub-volume B of Volume 1, so Volume 1 spans
		// chapters 0-1 and Volume 2 starts at 2.
		assertEquals("Volume 1 0-1: A 0-0; B 1-1; ; Volume 2 2-2: C 2-2; ; ",
				ranges(ChaptersContainer.getVolumes()));
	}

	@Test
	public void shippedListParsesIntoVolumesAndDecodedSubVolumes() {
		ChaptersContainer.setContext(RuntimeEnvironment.getApplication());
		assertEquals(12, ChaptersContainer.getChapters().size());
		assertEquals("Volume 1 0-3: Al Fatiha 0-0; Al Baqarah 1-3; ; "
				+ "Volume 2 4-7: Al Imran 4-5; An Nisa 6-7; ; "
				+ "Volume 3 8-11: Al Maidah 8-9; Al Anam 10-11; ; ",
				ranges(ChaptersContainer.getVolumes()));
		// Index 6 is An Nisa's first chapter, since An Nisa spans 6-7. The URL keeps the folder's
		// space percent-encoded, while the sub-volume title shows it decoded.
		ChapterBean chapter = ChaptersContainer.getChapter(6);
		assertEquals("An-Nisa, verses 1-87", chapter.getTitle());
		assertEquals("The Women", chapter.getMeaning());
		assertEquals("http://audio.example/volume2/An%20Nisa/01.mp3", chapter.getUrl());
		Volume last = ChaptersContainer.getVolume(2);
		assertEquals("[Al-Anam, verses 1-90, Al-Anam, verses 91-165]",
				ChaptersContainer.getChaptersForVolume(last.getSubVolumes().get(1)).toString());
		// An index past the last volume, and the volume after the last one, both give null.
		assertNull(ChaptersContainer.getVolume(3));
		assertNull(ChaptersContainer.getNextVolume(last));
	}
}
