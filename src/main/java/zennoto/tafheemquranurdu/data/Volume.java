/*
 * Holds a volume or sub volume: a title, a volume number and an inclusive range of chapter ids
 * into ChaptersContainer's chapter list, plus child sub volumes. It is Parcelable so it can pass
 * between Android components; the parent link is not written to the parcel, so a restored object
 * has a null parent.
 */
package zennoto.tafheemquranurdu.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Volume implements Parcelable {
	private String title = null;
	private int volume = 0;
	private int chapterIdStart = -1;
	private int chapterIdEnd = -1;
	private List<Volume> subVolumes = new ArrayList<Volume>();
	private Volume parent = null;


	/**
	 * The parser passes 0 for chapterIdEnd and sets it when the range closes.
	 */
	public Volume(int volume, Volume  parent, String title, int chapterIdStart, int chapterIdEnd){
		this.volume = volume;
		this.parent = parent;
		this.title = title;
		this.chapterIdStart = chapterIdStart;
		this.chapterIdEnd = chapterIdEnd;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them; changing one order without the
	 * other corrupts the values.
	 */
	private Volume(Parcel parcel) {
		volume = parcel.readInt();
		title = parcel.readString();
		chapterIdStart = parcel.readInt();
		chapterIdEnd = parcel.readInt();
		subVolumes = parcel.createTypedArrayList(Volume.CREATOR);
	}
	public String getTitle() {
		return title;
	}
	public int getVolume()  {
		return volume;
	}
	public int getChapterIdStart()  {
		return chapterIdStart;
	}

	public int getChapterIdEnd()  {
		return chapterIdEnd;
	}

	/**
	 * Maps a list position within this range to a chapter id: with start 10 and end 14, position 3
	 * gives 13 and position 5 gives 15, which is past the end and throws.
	 */
	public int getChapterIdFromPosition(int position)  {
		int chapterId = chapterIdStart + position;
		if(chapterId>chapterIdEnd) {
			throw new IllegalArgumentException("Position exceeds the volume");
		}
		return chapterId;
	}

	public void setChapterIdStart(int chapterIdStart) {
		this.chapterIdStart = chapterIdStart;
	}
	public void setChapterIdEnd(int chapterIdEnd) {
		this.chapterIdEnd = chapterIdEnd;
	}

	public int describeContents() {
		return 0;
	}
	
	public void addSubVolume(Volume v) {
		// A parent passed to the constructor is kept; otherwise this volume becomes the parent.
		if(v.parent==null) {
			v.parent = this;
		}
		subVolumes.add(v);		
	}
	public List<Volume> getSubVolumes() { 
		// The live internal list is returned, not a copy.
		return subVolumes;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(volume);
		parcel.writeString(title);
		parcel.writeInt(chapterIdStart);
		parcel.writeInt(chapterIdEnd);
		parcel.writeTypedList(subVolumes);
	}

	public static final Creator<Volume> CREATOR = new Creator<Volume>() {
		public Volume createFromParcel(Parcel source) {
			return new Volume(source);
		}
		public Volume[] newArray(int size) {
			return new Volume[size];
		}
	};
	@Override
	public String toString() { 
		// ArrayAdapter rows display this title.
		return title;
	}
}
