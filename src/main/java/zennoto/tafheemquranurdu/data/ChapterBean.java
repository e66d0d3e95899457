/*
 * Holds one chapter's three strings, set once in the constructor and only read afterwards. None of
 * them is checked for null.
 */
package zennoto.tafheemquranurdu.data;

/**
 * One chapter of quran.xml: its title, the meaning of that title and the link of its MP3.
 */
public class ChapterBean {
	private String title;
	private String meaning;
	private String url;

	public ChapterBean(String title, String meaning, String url) {
		this.title = title;
		this.meaning = meaning;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * A list row shows the chapter's title.
	 */
	@Override
	public String toString() {
		return title;
	}
}
