/*
 * String keys and a preference-file name, implicitly public static final because they are
 * interface fields.
 */
package zennoto.tafheemquranurdu.utils;

public interface Constants {
    String EXTRA_VOLUME = "extra_volume";
    String EXTRA_SUB_VOLUME = "extra_sub_volume";
    String CHAPTER_ID = "chapterId";
    String PREF_NAME = "chapterId.pref";
    String LAST_PLAYING_POSITION = "lastplayingposition";
}
