/*
 * Formats millisecond counts as two-digit minutes and seconds.
 */
package zennoto.tafheemquranurdu.utils;

public class DialogUtils {
	/**
	 * The time as mm:ss, so 75000 milliseconds give "01:15".
	 */
	public static String getTimeString(int milliseconds) {
		// Integer division drops leftover milliseconds, so 75999 still gives 01:15. Minutes are
		// not capped, so 3600000 gives 60:00.
		int seconds = milliseconds / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
